// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;

/**
 * A command block running a command. Like the game's, it runs with operator rights; what it
 * receives is kept (a command block shows only its last output).
 */
public class CraftBlockCommandSender implements BlockCommandSender {

	private final Block block;
	private final List<String> messages = new ArrayList<String>();

	public CraftBlockCommandSender(Block block) {
		this.block = block;
	}

	@Override
	public Block getBlock() {
		return block;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	/** The messages received so far. */
	public List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	@Override
	public String getName() {
		return "@";
	}

	@Override
	public boolean hasPermission(String permission) {
		// Every permission here; CraftBukkit refuses an operator the permissions that default to
		// false.
		return isOp();
	}

	@Override
	public boolean isOp() {
		return true;
	}
}
