// Stand-in for the Bukkit server and API: runs a plug-in's tasks as the server's main thread. The
// host handles every console line but "wait" while it holds this scheduler's lock, so a task that
// runs under the same lock never runs beside a command or an event handler.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Server server;
	private int lastTaskId;

	public BukkitScheduler(Server server) {
		this.server = server;
	}

	// Runs the task as soon as no console line is being handled, and returns its id; a task of a
	// disabled plug-in (null) does not run, and gives -1.
	public synchronized int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		if (plugin == null) return -1;
		try {
			task.run();
		}
		catch (RuntimeException ex) {
			server.print("Task #" + (lastTaskId + 1) + " generated an exception");
			server.printStackTrace(ex);
		}
		return ++lastTaskId;
	}
}
