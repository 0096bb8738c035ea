// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.plugin;

/** A plugin loaded by the server. */
public interface Plugin {

	String getName();

	void onEnable();

	void onDisable();
}
