// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event;

/** An event whose action the server skips when a listener cancels it. */
public interface Cancellable {

	boolean isCancelled();

	void setCancelled(boolean cancel);
}
