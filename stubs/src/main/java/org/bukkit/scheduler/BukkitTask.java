// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {
}
