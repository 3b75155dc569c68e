package com.live.nicilas0301.ctf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * One capture-the-flag game on one named arena. Arena bounds, flags and spawns are read once from
 * the "arenas/<name>" file, and players are kept per team as UUID strings.
 */
public class CTFGame {
	private int xBorder1 = -1, yBorder1 = -1, zBorder1 = -1; // X/Y/Z-coordinates of arena border 1 (must be lower)
	private int xBorder2 = -1, yBorder2 = -1, zBorder2 = -1; // X/Y/Z-coordinates of arena border 2 (must be higher)
	private int redFlagX = -1, redFlagY = -1, redFlagZ = -1; // X/Y/Z-coordinates of the red flag
	private int blueFlagX = -1, blueFlagY = -1, blueFlagZ = -1; // X/Y/Z-coordinates of the blue flag
	private double redSpawnX = -1, redSpawnY = -1, redSpawnZ = -1, redSpawnYaw = -1, redSpawnPitch = -1; // Red spawn point
	private double blueSpawnX = -1, blueSpawnY = -1, blueSpawnZ = -1, blueSpawnYaw = -1, blueSpawnPitch = -1; // Blue spawn point
	private double specSpawnX = -1, specSpawnY = -1, specSpawnZ = -1, specSpawnYaw = -1, specSpawnPitch = -1; // Spectator spawn point
	private Server server = null; // The game's server
	private int index = -1; // The game's index
	private String name = null; // The game's name
	public boolean started = false; // If the game has started
	private String world = null; // The arena's world (only the same world will be checked for a player/flag)
	private String redFlagHolder = null; // UUID of red flag holder
	private String blueFlagHolder = null; // UUID of blue flag holder
	
	HashSet<String> playersRed = new HashSet<String>(); // Red team (saved by UUID)
	HashSet<String> playersBlue = new HashSet<String>(); // Blue team (saved by UUID)
	HashSet<String> noKitList = new HashSet<String>(); // Players on the no-kit list
	
	/**
	 * Every arena key must parse as a number. Props.get returns "" for a missing key, and parsing
	 * "" throws, which disables the game. The creator joins the red team and the countdown starts
	 * at once.
	 */
	public CTFGame(final String name, Player sender, int index) {
		this.server = sender.getServer();
		this.index = index;
		this.name = name;
		Props props = new Props("arenas/" + name);
		try {
			xBorder1 = Integer.parseInt(props.get("borderX1")); xBorder2 = Integer.parseInt(props.get("borderX2"));
			yBorder1 = Integer.parseInt(props.get("borderY1")); yBorder2 = Integer.parseInt(props.get("borderY2"));
			zBorder1 = Integer.parseInt(props.get("borderZ1")); zBorder2 = Integer.parseInt(props.get("borderZ2"));
			redFlagX = Integer.parseInt(props.get("redFlagX")); redFlagY = Integer.parseInt(props.get("redFlagY")); redFlagZ = Integer.parseInt(props.get("redFlagZ"));
			blueFlagX = Integer.parseInt(props.get("blueFlagX")); blueFlagY = Integer.parseInt(props.get("blueFlagY")); blueFlagZ = Integer.parseInt(props.get("blueFlagZ"));
			redSpawnX = Double.parseDouble(props.get("redSpawnX")); redSpawnY = Double.parseDouble(props.get("redSpawnY")); redSpawnZ = Double.parseDouble(props.get("redSpawnZ"));
			redSpawnYaw = Double.parseDouble(props.get("redSpawnYaw")); redSpawnPitch = Double.parseDouble(props.get("redSpawnPitch"));
			blueSpawnX = Double.parseDouble(props.get("blueSpawnX")); blueSpawnY = Double.parseDouble(props.get("blueSpawnY")); blueSpawnZ = Double.parseDouble(props.get("blueSpawnZ"));
			blueSpawnYaw = Double.parseDouble(props.get("blueSpawnYaw")); blueSpawnPitch = Double.parseDouble(props.get("blueSpawnPitch"));
			specSpawnX = Double.parseDouble(props.get("specSpawnX")); specSpawnY = Double.parseDouble(props.get("specSpawnY")); specSpawnZ = Double.parseDouble(props.get("specSpawnZ"));
			specSpawnYaw = Double.parseDouble(props.get("specSpawnYaw")); specSpawnPitch = Double.parseDouble(props.get("specSpawnPitch"));
			world = props.get("world");
			// A blank world falls back to "world" and is written back, so the next load reads it
			// directly.
			if(world.length() == 0) {
				props.set("world", "world");
				world = "world";
			}
			redFlagHolder = null; blueFlagHolder = null;
			addPlayer(sender.getUniqueId().toString(), true);
			
			// This is the part where the game starts
			(new Thread() {
				@Override
				public void run() {
					server.broadcastMessage("\u00A76[CTF] \u00A7cGame on arena \u00A76" + name + " \u00A7cstarts in 30 seconds.");
					try {
						Thread.sleep(30000);
					}
					catch(InterruptedException ex) {}
					// The rest runs on the server's main thread, and only while the game still runs.
					server.getScheduler().scheduleSyncDelayedTask(server.getPluginManager().getPlugin("CTF"), new Runnable() {
						@Override
						public void run() {
							if(!CTFLoader.runningGames.contains(CTFGame.this)) return;
							server.broadcastMessage("\u00A76[CTF] \u00A7cGame on arena \u00A76" + name + " \u00A7cstarted.");
							// Kits are handed out before startGame teleports anyone.
							for(Object uuid : playersRed.toArray())
								giveKit((String) uuid);
							for(Object uuid : playersBlue.toArray())
								giveKit((String) uuid);
							startGame();
						}
					});
				}
			}).start();
		}
		catch(Exception ex) { // Stop the game, if the arena file is corrupted.
			sender.sendMessage("\u00A76[CTF] \u00A7cArena file corrupted, disabling game.");
			CTFLoader.runningGames.set(index, null);
			done();
		}		
	}
	
	// Sends a message to all players of the game.
	public void sendMessage(String msg) {
		// Each stored UUID must belong to an online player, because getPlayer returns null
		// otherwise.
		for(Object uuid : playersRed.toArray())
			server.getPlayer(UUID.fromString((String) uuid)).sendMessage(msg);
		for(Object uuid : playersBlue.toArray())
			server.getPlayer(UUID.fromString((String) uuid)).sendMessage(msg);
	}
	
	// Gives a player from this game his/her kit.
	public void giveKit(String playerUUID) {
		Player player = server.getPlayer(UUID.fromString(playerUUID));
		PlayerInventory inv = player.getInventory();
		// The old inventory is cleared first. A kit that fails partway leaves only the items added
		// before the bad entry.
		inv.clear();
		int id = -1, amount = -1;
		Props kitProps = new Props("kits");
		String data = kitProps.get(CTFLoader.chosenKits.get(playerUUID));
		// Kit data is space-separated "IDxamount" entries, and the extra space ends the last one
		// too. Example: "5x10 7x1" becomes "5x10 7x1 ", which gives 10 of item 5, then 1 of item
		// 7, then leaves "" and ends the loop.
		data += " ";
		while(data.contains(" ")) {
			try {
				String subdata = data.substring(0, data.indexOf(" ") + 1); // Each substring looks like IDxamount
				data = data.replaceFirst(subdata, "");
				subdata = subdata.replace(" ", "");
				id = Integer.parseInt(subdata.substring(0, subdata.indexOf("x")));
				amount = Integer.parseInt(subdata.substring(subdata.indexOf("x") + 1, subdata.length()));
				inv.addItem(new ItemStack(id, amount));
			}
			catch(Exception ex) {
				// An unknown kit yields "", which leaves a lone " " entry with no "x" and lands
				// here. The player then keeps an empty inventory.
				player.sendMessage("\u00A76[CTF] \u00A7cCan't give you your kit! Please contact an administrator.");
				return;
			}
		}
	}
	
	// Adds a new player to the red/blue team of this game.
	public void addPlayer(String uuid, boolean red) {
		// The other team is not checked. removePlayer drops the UUID from both sets either way.
		if(red)
			playersRed.add(uuid);
		else
			playersBlue.add(uuid);
	}
	
	// Removes a player from this game.
	public void removePlayer(String uuid) {
		playersRed.remove(uuid);
		playersBlue.remove(uuid);
		// A flag the player carried goes back.
		if(uuid.equals(redFlagHolder)) redFlagHolder = null;
		if(uuid.equals(blueFlagHolder)) blueFlagHolder = null;
	}
	
	// Teleports all players of this game to their respective spawn locations.
	public void startGame() {
		started = true;
		for(Object uuid : playersRed.toArray()) {
			Player player = server.getPlayer(UUID.fromString((String) uuid));
			Location loc = new Location(server.getWorld(world), redSpawnX, redSpawnY, redSpawnZ);
			loc.setYaw((float) redSpawnYaw);
			loc.setPitch((float) redSpawnPitch);
			player.teleport(loc);
			player.sendMessage("\u00A76[CTF] \u00A7cYou were teleported to the \u00A7cred \u00A7cspawn location.");
		}
		for(Object uuid : playersBlue.toArray()) {
			Player player = server.getPlayer(UUID.fromString((String) uuid));
			Location loc = new Location(server.getWorld(world), blueSpawnX, blueSpawnY, blueSpawnZ);
			loc.setYaw((float) blueSpawnYaw);
			loc.setPitch((float) blueSpawnPitch);
			player.teleport(loc);
			player.sendMessage("\u00A76[CTF] \u00A7cYou were teleported to the \u00A79blue \u00A7cspawn location.");
		}
	}
	
	// Returns the red or blue spawn location.
	public Location getRespawnLocation(boolean red) {
		Location respawn = null;
		if(red) {
			Location loc = new Location(server.getWorld(world), redSpawnX, redSpawnY, redSpawnZ);
			loc.setYaw((float) redSpawnYaw);
			loc.setPitch((float) redSpawnPitch);
			respawn = loc;
		}
		else {
			Location loc = new Location(server.getWorld(world), blueSpawnX, blueSpawnY, blueSpawnZ);
			loc.setYaw((float) blueSpawnYaw);
			loc.setPitch((float) blueSpawnPitch);
			respawn = loc;
		}
		return respawn;
	}
	
	// Check if the game should continue, ends the game otherwise.
	public void checkToContinue() {
		// Both teams are counted together, so a single remaining player is enough to end the game.
		if(playersRed.size() + playersBlue.size() <= 1) {
			server.broadcastMessage("\u00A76[CTF] The game on arena \u00A7c" + name + " \u00A76has been interrupted (too less players).");
			// A started game sends the one left to the spectator spawn, as done() does after a win.
			if(started) {
				done();
				return;
			}
			CTFLoader.runningGames.set(index, null);
			CTFLoader.runningArenas.remove(name);
			clearGames();
		}
	}
	
	// Resets the list of running games if no game is left in it.
	public static void clearGames() {
		// Finished games leave a null in their slot instead of being removed, so every other
		// game's stored index stays valid. Only when all slots are null is the list replaced, so
		// indices start from zero again.
		boolean allNull = true;
		for(Object game : CTFLoader.runningGames.toArray()) {
			if(game != null)
				allNull = false;
		}
		if(allNull)
			CTFLoader.runningGames = new ArrayList<>();
	}
	
	// Returns true if the player's location is inside the arena area.
	public boolean isAtIllegalLocation(Player player) {
		boolean inside = false;
		// getBlockX floors the position, so x = 10.9 counts as block 10.
		int x = player.getLocation().getBlockX();
		int y = player.getLocation().getBlockY();
		int z = player.getLocation().getBlockZ();
		// Players in another world are never inside.
		if(!player.getLocation().getWorld().getName().equals(world))
			return false;
		// Bounds are inclusive and assume border1 <= border2 on every axis. With x borders 0 and
		// 10, x = 10 is inside and x = 11 is not.
		if(x >= xBorder1 && x <= xBorder2 &&
		   y >= yBorder1 && y <= yBorder2 &&
		   z >= zBorder1 && z <= zBorder2)
			inside = true;
		return inside;
	}
	
	// Teleports a player to his/her team's spawn, or to the spectator spawn if not in a team.
	public void kickOutPlayer(Player player) {
		// Team members go back to their own team's spawn; anyone else goes to the spectator spawn.
		if(playersRed.contains(player.getUniqueId().toString()) || playersBlue.contains(player.getUniqueId().toString())) {
			if(playersRed.contains(player.getUniqueId().toString())) {
				Location loc = new Location(server.getWorld(world), redSpawnX, redSpawnY, redSpawnZ);
				loc.setYaw((float) redSpawnYaw);
				loc.setPitch((float) redSpawnPitch);
				player.teleport(loc);
			}
			else {
				Location loc = new Location(server.getWorld(world), blueSpawnX, blueSpawnY, blueSpawnZ);
				loc.setYaw((float) blueSpawnYaw);
				loc.setPitch((float) blueSpawnPitch);
				player.teleport(loc);
			}
		}
		else {
			Location loc = new Location(server.getWorld(world), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
	}
	
	// Returns the location of the red or blue flag.
	public Location getFlagLocation(boolean red) {
		// Flag coordinates are whole block numbers, so the location is the block's corner rather
		// than its centre.
		if(red)
			return new Location(server.getWorld(world), redFlagX, redFlagY, redFlagZ);
		else
			return new Location(server.getWorld(world), blueFlagX, blueFlagY, blueFlagZ);
	}
	
	public String getName() {
		return name;
	}
	
	// Teleport all players to the spectator room, reset this CTF game. FIN.
	public void done() {
		for(Object uuid : playersRed.toArray()) {
			Player player = server.getPlayer(UUID.fromString((String) uuid));
			// The inventory is cleared before the teleport to the spectator spawn, for both teams
			// alike.
			player.getInventory().clear();
			Location loc = new Location(server.getWorld(world), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
		for(Object uuid : playersBlue.toArray()) {
			Player player = server.getPlayer(UUID.fromString((String) uuid));
			player.getInventory().clear();
			Location loc = new Location(server.getWorld(world), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
		// Frees this game's slot and arena name. This also runs from the constructor when the
		// arena file fails to parse.
		CTFLoader.runningGames.set(index, null);
		CTFLoader.runningArenas.remove(name);
		clearGames();
	}
	
	// Sets the red/blue flag holder's UUID.
	public void setFlagHolder(String uuid, boolean red) {
		// Passing null clears the holder.
		if(red)
			redFlagHolder = uuid;
		else
			blueFlagHolder = uuid;
	}
	
	// Gets the flag holder's UUID (or null).
	public String getFlagHolder(boolean red) {
		if(red)
			return redFlagHolder;
		return blueFlagHolder;
	}
	
	// Returns the block of the red/blue flag.
	public Block getFlagBlock(boolean red) {
		Block b = null;
		if(red)
			b = new Location(server.getWorld(world), redFlagX, redFlagY, redFlagZ).getBlock();
		else
			b = new Location(server.getWorld(world), blueFlagX, blueFlagY, blueFlagZ).getBlock();
		return b;
	}

}
