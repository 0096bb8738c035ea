// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

/** Who runs a command: a player, the console or a command block. */
public interface CommandSender {

	void sendMessage(String message);

	String getName();

	/** Whether the permission is granted; one that is not set follows operator status. */
	boolean hasPermission(String permission);

	boolean isOp();
}
