// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** A scheduled task: when it runs next and, for a timer, its period. */
public class CraftTask implements BukkitTask {

	private final int id;
	private final Plugin owner;
	private final Runnable task;
	/** Ticks between runs; 0 for a task that runs once. */
	private final long period;
	long nextRun;
	private boolean cancelled;

	CraftTask(int id, Plugin owner, Runnable task, long nextRun, long period) {
		this.id = id;
		this.owner = owner;
		this.task = task;
		this.nextRun = nextRun;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public Plugin getOwner() {
		return owner;
	}

	long getPeriod() {
		return period;
	}

	void run() {
		task.run();
	}
}
