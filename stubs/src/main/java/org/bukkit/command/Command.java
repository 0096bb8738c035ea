// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

/** A command. */
public abstract class Command {
}
