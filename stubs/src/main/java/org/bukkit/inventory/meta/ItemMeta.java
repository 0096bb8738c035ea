// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory.meta;

import java.util.List;

/** The extra data of an item: display name and lore. ItemStack.getItemMeta() hands out a copy. */
public interface ItemMeta {

	boolean hasDisplayName();

	String getDisplayName();

	/** Sets the display name; null removes it. */
	void setDisplayName(String name);

	boolean hasLore();

	/** A copy of the lore lines, or null when there is none. */
	List<String> getLore();

	/** Sets the lore lines (copied); null or an empty list removes the lore. */
	void setLore(List<String> lore);
}
