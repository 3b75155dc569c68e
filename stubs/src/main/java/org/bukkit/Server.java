// Stand-in for the Bukkit server and API: the server's worlds, players and output.
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new HashMap<String, Player>();

	public Server(PrintStream out) {
		this.out = out;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	// Every world name exists: a world is made when it is first asked for.
	public synchronized World getWorld(String name) {
		World world = worlds.get(name);
		if (world == null) {
			world = new World(name);
			worlds.put(name, world);
		}
		return world;
	}

	public void broadcastMessage(String message) {
		print("[broadcast] " + message);
	}

	// The online player with this id, or null.
	public synchronized Player getPlayer(UUID id) {
		for (Player player : players.values()) {
			if (player.isOnline() && player.getUniqueId().equals(id)) return player;
		}
		return null;
	}

	// The player of this name who has joined before; with create, a new one stands at world 0 64 0.
	public synchronized Player findPlayer(String name, boolean create) {
		Player player = players.get(name);
		if (player == null && create) {
			player = new Player(this, name, new Location(getWorld("world"), 0, 64, 0));
			players.put(name, player);
		}
		if (player == null) throw new IllegalArgumentException("no player " + name + " has joined");
		return player;
	}

	public synchronized void print(String line) {
		out.println(line);
		out.flush();
	}

	public synchronized void printStackTrace(Throwable error) {
		error.printStackTrace(out);
		out.flush();
	}
}
