// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Registers listeners, fires events and disables plugins. */
public interface PluginManager {

	/** Registers the listener's @EventHandler methods for the plugin. */
	void registerEvents(Listener listener, Plugin plugin);

	/** Calls every registered handler whose parameter type accepts the event. */
	void callEvent(Event event);

	void disablePlugin(Plugin plugin);
}
