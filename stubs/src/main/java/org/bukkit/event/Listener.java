// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event;

/** A class holding @EventHandler methods. */
public interface Listener {
}
