// Stand-in for the Bukkit server and API: the console host. It loads one plug-in jar and plays
// the server's part, one line of standard input at a time, until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
	private final Server server;
	private final PluginManager plugins;
	private JavaPlugin plugin;
	// The server console: it holds every permission, and what it is sent prints as "[console] text".
	private final CommandSender sender = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			server.print("[console] " + message);
		}

		@Override
		public void sendMessage(String[] messages) {
			for (String message : messages) sendMessage(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};

	public Console(Server server) {
		this.server = server;
		this.plugins = server.getPluginManager();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar bukkit-stand-in.jar <plugin jar>");
			System.exit(2);
		}
		Console console = new Console(new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8")));
		console.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Console.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) console.line(line);
		console.line("stop");
		System.exit(0);
	}

	// Enables the plug-in whose plugin.yml the loader finds.
	public void load(ClassLoader loader) throws Exception {
		plugin = plugins.load(loader);
	}

	public void line(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].isEmpty()) return;
		try {
			// Every line but a wait is handled as the server's main thread: no plug-in task runs beside it.
			if (words[0].equals("wait")) Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
			else synchronized (server.getScheduler()) {
				run(words, line.trim());
			}
		}
		catch (Exception ex) {
			server.print("cannot run \"" + line.trim() + "\": " + ex);
		}
	}

	private void run(String[] w, String line) throws Exception {
		String verb = w[0];
		if (verb.equals("stop")) {
			plugins.disablePlugin(plugin);
			return;
		}
		if (verb.equals("console")) {
			plugins.dispatchCommand(sender, line.split(" +", 2)[1]);
			return;
		}
		if (verb.equals("join")) {
			Player player = server.findPlayer(w[1], true);
			player.setOnline(true);
			server.print(player.getName() + " joined the game");
			plugins.callEvent(new PlayerJoinEvent(player));
			return;
		}
		Player player = server.findPlayer(w[1], false);
		if (verb.equals("op")) player.setOp(true);
		else if (verb.equals("perm")) player.addPermission(w[2]);
		else if (!player.isOnline()) server.print(player.getName() + " is not online");
		else if (verb.equals("quit")) {
			plugins.callEvent(new PlayerQuitEvent(player));
			player.setOnline(false);
			server.print(player.getName() + " left the game");
		}
		else if (verb.equals("chat")) player.chat(line.split(" +", 3)[2]);
		else if (verb.equals("move")) {
			Location to = new Location(server.getWorld(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
			if (w.length > 7) {
				to.setYaw(Float.parseFloat(w[6]));
				to.setPitch(Float.parseFloat(w[7]));
			}
			// The player is moved before PlayerMoveEvent is called, and a cancelled event moves
			// nothing back, whereas in Bukkit the event comes before the move and cancelling it
			// keeps the player where they were.
			player.teleport(to);
			plugins.callEvent(new PlayerMoveEvent(player));
		}
		else if (verb.equals("break")) {
			Block block = block(player, w);
			if (!cancelled(plugins.callEvent(new BlockBreakEvent(player, block)))) block.setType(Material.AIR);
		}
		else if (verb.equals("place")) {
			Material type = Material.valueOf(w[5].toUpperCase());
			if (!cancelled(plugins.callEvent(new BlockPlaceEvent(player)))) block(player, w).setType(type);
		}
		else if (verb.equals("click")) cancelled(plugins.callEvent(new PlayerInteractEvent(player, w.length > 4 ? block(player, w) : null)));
		else if (verb.equals("sign")) {
			Block block = block(player, w);
			block.setType(Material.SIGN_POST);
			String[] lines = { w[5], w.length > 6 ? w[6] : "", "", "" };
			// A cancelled SignChangeEvent still writes its lines to the world below, whereas in
			// Bukkit cancelling it leaves the sign's text unchanged.
			plugins.callEvent(new SignChangeEvent(player, lines));
			player.getLocation().getWorld().setSignLines(block.getX(), block.getY(), block.getZ(), lines);
			server.print("sign at " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + String.join(" | ", lines));
		}
		else if (verb.equals("sneak")) player.setSneaking(w[2].equals("on"));
		else if (verb.equals("give")) {
			int id = w[2].matches("[0-9]+") ? Integer.parseInt(w[2]) : Material.valueOf(w[2].toUpperCase()).getId();
			player.getInventory().addItem(new ItemStack(id, Integer.parseInt(w[3])));
		}
		else if (verb.equals("drop")) drop(player);
		else if (verb.equals("die")) die(player);
		else if (verb.equals("inv")) server.print("inventory of " + player.getName() + ": " + stacks(player.getInventory().getContents()));
		else if (verb.equals("where")) server.print(player.getName() + " is at " + player.getLocation());
		else server.print("unknown line: " + line);
	}

	private Block block(Player player, String[] w) {
		return new Block(player.getLocation().getWorld(), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
	}

	private boolean cancelled(Event event) {
		if (event.isCancelled()) server.print("cancelled");
		return event.isCancelled();
	}

	private void drop(Player player) {
		ItemStack[] contents = player.getInventory().getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			if (contents[slot] == null) continue;
			if (!cancelled(plugins.callEvent(new PlayerDropItemEvent(player)))) {
				player.getInventory().setItem(slot, null);
				server.print(player.getName() + " dropped " + contents[slot]);
			}
			return;
		}
		server.print(player.getName() + " has nothing to drop");
	}

	// The inventory falls as drops unless a handler keeps them, then the player respawns.
	private void die(Player player) {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (ItemStack stack : player.getInventory().getContents()) if (stack != null) drops.add(stack);
		for (ItemStack stack : player.getInventory().getArmorContents()) if (stack != null) drops.add(stack);
		plugins.callEvent(new PlayerDeathEvent(player, drops));
		server.print(player.getName() + " died, dropping: " + stacks(drops.toArray(new ItemStack[0])));
		player.getInventory().clear();
		Location spawn = new Location(server.getWorld("world"), 0, 64, 0);
		player.teleport(plugins.callEvent(new PlayerRespawnEvent(player, spawn)).getRespawnLocation());
		server.print(player.getName() + " respawned at " + player.getLocation());
	}

	private static String stacks(ItemStack[] stacks) {
		List<String> shown = new ArrayList<String>();
		for (ItemStack stack : stacks) if (stack != null) shown.add(stack.toString());
		return shown.isEmpty() ? "nothing" : String.join(", ", shown);
	}
}
