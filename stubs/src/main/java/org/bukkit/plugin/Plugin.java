// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

/** A plugin loaded by the server. */
public interface Plugin {

	String getName();

	Server getServer();

	File getDataFolder();

	void onEnable();

	void onDisable();
}
