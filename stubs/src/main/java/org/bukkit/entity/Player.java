// Stand-in for the Bukkit server and API: a player, online or not, with where they stand, what
// they carry and the permissions they hold.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final UUID uuid = UUID.randomUUID();
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<String> permissions = new HashSet<String>();
	private Location location;
	private boolean op, sneaking, online;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public Server getServer() { return server; }
	public String getName() { return name; }
	public UUID getUniqueId() { return uuid; }
	public PlayerInventory getInventory() { return inventory; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
	public boolean isOnline() { return online; }
	public void setOnline(boolean online) { this.online = online; }
	public void setOp(boolean op) { this.op = op; }

	public void addPermission(String node) {
		permissions.add(node);
	}

	// Ops hold every permission, others only the nodes granted to them.
	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	// A copy: changing it does not move the player.
	public synchronized Location getLocation() {
		return location.clone();
	}

	public synchronized boolean teleport(Location to) {
		location = to.clone();
		return true;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String message : messages) sendMessage(message);
	}

	// A leading "/" runs a command as this player; other text is said to everyone.
	public void chat(String message) {
		if (message.startsWith("/")) server.getPluginManager().dispatchCommand(this, message.substring(1));
		else server.broadcastMessage("<" + name + "> " + message);
	}
}
