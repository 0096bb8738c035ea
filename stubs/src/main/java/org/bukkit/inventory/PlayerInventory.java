// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

/** A player's inventory. */
public interface PlayerInventory {

	/** Puts the items into the inventory. */
	void addItem(ItemStack... items);
}
