// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

import org.bukkit.block.Block;

/** A command block running a command. */
public interface BlockCommandSender extends CommandSender {

	/** The command block. */
	Block getBlock();
}
