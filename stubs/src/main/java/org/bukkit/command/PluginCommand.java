// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command a plugin declared; the server hands it to the executor the plugin set. */
public final class PluginCommand extends Command {

	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(Plugin owner) {
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** The executor set by the plugin, or null. */
	public CommandExecutor getExecutor() {
		// Null when unset in this stub; Bukkit falls back to the owning plugin.
		return executor;
	}

	public Plugin getPlugin() {
		return owner;
	}
}
