// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Converts item stacks between Bukkit and the server, by copy. Air or nothing is no server stack (null). */
public final class CraftItemStack {

	private CraftItemStack() {
	}

	public static net.minecraft.server.v1_7_R4.ItemStack asNMSCopy(ItemStack original) {
		if (original == null || original.getType() == Material.AIR) {
			return null;
		}
		return new net.minecraft.server.v1_7_R4.ItemStack(original);
	}

	/** A Bukkit copy of the server stack; air for null. */
	public static ItemStack asBukkitCopy(net.minecraft.server.v1_7_R4.ItemStack original) {
		if (original == null) {
			return new ItemStack(Material.AIR);
		}
		return original.toBukkit();
	}
}
