// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The base class of a plugin's main class. */
public abstract class JavaPlugin implements Plugin {

	private Server server;
	private File dataFolder;
	private String name;

	/** Stand-in hook: the server calls this once, after creating the main class and before onEnable. */
	public final void initialize(Server server, File dataFolder, String name) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.name = name;
	}

	public final Server getServer() {
		return server;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	@Override
	public final String getName() {
		return name;
	}

	/** The command of this name from plugin.yml, or null when plugin.yml does not declare it. */
	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
