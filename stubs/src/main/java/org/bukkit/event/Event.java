// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners registered for it. */
public abstract class Event {

	public abstract HandlerList getHandlers();
}
