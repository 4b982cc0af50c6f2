/* Stand-in for the Bukkit API (no registry serves it): delayed and repeating tasks, counted in ticks of the stand-in server. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's is an interface without tick(); here time passes only through tick().
 */
public class BukkitScheduler {
	private static final class Task {
		private final JavaPlugin plugin;
		private final Runnable runnable;
		private final long period;
		private long due;

		private Task(JavaPlugin plugin, Runnable runnable, long due, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final Logger logger;
	private final Map<Integer, Task> tasks = new TreeMap<>();
	private int lastId;
	private long currentTick;

	public BukkitScheduler(Logger logger) {
		this.logger = logger;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, Math.max(period, 1));
	}

	/**
	 * Bukkit rejects a disabled plugin; this accepts any.
	 */
	private int schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(plugin, task, currentTick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.values().removeIf(task -> task.plugin == plugin);
	}

	/** One tick passes: each task that is due runs; one that throws is logged and the server goes on. */
	public void tick() {
		currentTick++;
		for (Integer id : new ArrayList<>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task == null || task.due > currentTick) {
				continue;
			}
			if (task.period == 0) {
				tasks.remove(id);
			} else {
				task.due += task.period;
			}
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Task #" + id + " generated an exception", e);
			}
		}
	}
}
