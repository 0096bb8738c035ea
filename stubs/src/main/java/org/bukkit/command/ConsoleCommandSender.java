// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
