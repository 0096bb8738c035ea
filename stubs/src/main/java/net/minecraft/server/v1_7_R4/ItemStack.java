// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/**
 * An item stack on the server side. The stand-in keeps the item's whole data as a private copy of
 * the Bukkit stack instead of an item id and NBT tag; CraftItemStack converts both ways by copy.
 */
public final class ItemStack {

	private final org.bukkit.inventory.ItemStack data;

	public ItemStack(org.bukkit.inventory.ItemStack data) {
		this.data = data.clone();
	}

	/** A copy of the item as a Bukkit stack. */
	public org.bukkit.inventory.ItemStack toBukkit() {
		return data.clone();
	}
}
