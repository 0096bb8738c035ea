// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player on the server. */
public interface Player extends LivingEntity, CommandSender {

	/** The item the player holds. */
	ItemStack getItemInHand();

	PlayerInventory getInventory();

	/**
	 * The first block along the player's line of sight that is not transparent, within maxDistance
	 * blocks. transparent holds the block ids to look through; null means air only.
	 */
	Block getTargetBlock(HashSet<Byte> transparent, int maxDistance);
}
