// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's inventory, over the server player's slots (the first 9 are the hotbar). */
public class CraftInventoryPlayer implements PlayerInventory {

	private final EntityPlayer player;

	public CraftInventoryPlayer(EntityPlayer player) {
		this.player = player;
	}

	/** Each item goes to the first empty slot (hotbar first); items that do not fit are lost. */
	@Override
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			net.minecraft.server.v1_7_R4.ItemStack nms = CraftItemStack.asNMSCopy(item);
			if (nms == null) {
				continue;
			}
			// Unlike CraftBukkit, never merges into an existing matching stack.
			for (int i = 0; i < player.items.length; i++) {
				if (player.items[i] == null) {
					player.items[i] = nms;
					break;
				}
			}
		}
	}

	public ItemStack getItemInHand() {
		return CraftItemStack.asBukkitCopy(player.items[player.itemInHandIndex]);
	}

}
