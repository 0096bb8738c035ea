// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory.meta;

/** The meta of a skull item: the player whose head it is. */
public interface SkullMeta extends ItemMeta {

	boolean hasOwner();

	/** The owner's name, or null. */
	String getOwner();

	/** Sets the owner's name (null removes it); always true here. */
	boolean setOwner(String owner);
}
