// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event;

/**
 * The per-event-class holder that Bukkit's event classes expose through getHandlers() and a static
 * getHandlerList(). The stand-in server finds listeners through @EventHandler and keeps them itself.
 */
public class HandlerList {

	/**
	 * Does nothing; Bukkit's constructor adds the list to a global registry.
	 */
	public HandlerList() {
	}
}
