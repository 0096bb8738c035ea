// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** The meta of the four leather armour pieces: their dye colour. */
public interface LeatherArmorMeta extends ItemMeta {

	/** The colour; undyed leather has the default leather colour. */
	Color getColor();

	/** Sets the colour; null gives back the default leather colour. */
	void setColor(Color color);
}
