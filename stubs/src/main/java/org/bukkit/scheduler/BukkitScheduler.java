// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs plugin tasks on server ticks. Delays and periods are in ticks. */
public interface BukkitScheduler {

	/** Runs the task on the next tick. */
	BukkitTask runTask(Plugin plugin, Runnable task);

	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

	BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

	BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
