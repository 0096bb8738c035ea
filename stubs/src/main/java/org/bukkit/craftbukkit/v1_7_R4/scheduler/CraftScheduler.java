// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs plugin tasks on server ticks. The "asynchronous" tasks run in the tick as well, in their
 * turn, so that runs are repeatable. A delay below one tick means the next tick.
 */
public class CraftScheduler implements BukkitScheduler {

	private final List<CraftTask> tasks = new ArrayList<CraftTask>();
	private final Logger logger;
	private long currentTick;
	private int nextId = 1;

	public CraftScheduler(Logger logger) {
		this.logger = logger;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0L, 0L);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0L);
	}

	@Override
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		// Runs on the ticking thread like runTaskLater, unlike CraftBukkit, which hands an
		// asynchronous task to a worker thread.
		return schedule(plugin, task, delay, 0L);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, Math.max(1L, period));
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, Math.max(1L, period));
	}

	private synchronized CraftTask schedule(Plugin plugin, Runnable task, long delay, long period) {
		if (plugin == null) {
			throw new IllegalArgumentException("Plugin cannot be null");
		}
		if (task == null) {
			throw new IllegalArgumentException("Task cannot be null");
		}
		CraftTask t = new CraftTask(nextId++, plugin, task, currentTick + Math.max(1L, delay), period);
		tasks.add(t);
		return t;
	}

	/** Cancels every task of the plugin (when it is disabled). */
	public synchronized void cancelTasks(Plugin plugin) {
		for (CraftTask t : tasks) {
			if (t.getOwner() == plugin) {
				t.cancel();
			}
		}
	}

	/** Advances one tick and runs the tasks due in it, in order of due tick, then of scheduling. */
	public void tick() {
		List<CraftTask> due = new ArrayList<CraftTask>();
		synchronized (this) {
			currentTick++;
			Iterator<CraftTask> it = tasks.iterator();
			while (it.hasNext()) {
				CraftTask t = it.next();
				if (t.isCancelled()) {
					it.remove();
				} else if (t.nextRun <= currentTick) {
					due.add(t);
				}
			}
		}
		Collections.sort(due, new Comparator<CraftTask>() {
			@Override
			public int compare(CraftTask a, CraftTask b) {
				if (a.nextRun != b.nextRun) {
					return a.nextRun < b.nextRun ? -1 : 1;
				}
				return a.getTaskId() - b.getTaskId();
			}
		});
		for (CraftTask t : due) {
			if (t.isCancelled()) {
				continue;
			}
			try {
				t.run();
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Task #" + t.getTaskId() + " for " + t.getOwner().getName()
						+ " generated an exception", e);
			}
			synchronized (this) {
				if (t.getPeriod() > 0L) {
					t.nextRun = currentTick + t.getPeriod();
				} else {
					t.cancel();
				}
			}
		}
	}
}
