// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {

	/** Returns false when the usage was wrong. */
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
