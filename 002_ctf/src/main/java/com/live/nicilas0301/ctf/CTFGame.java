/*
 * Holds one capture-the-flag match on a named arena: its border box, flag blocks and team spawns
 * loaded from the arena file, the red and blue UUID sets, and which player carries each enemy
 * flag. The constructor loads the arena, adds the creator to red, and starts a 30-second countdown
 * that ends in giveKit for every member and then startGame. The game is tied to its slot in
 * CTFLoader.runningGames by index; done and checkToContinue end it by nulling that slot and
 * dropping the arena name from runningArenas, and clearGames resets the list once every slot is
 * null. The event listener drives play through the flag-holder accessors, removePlayer and
 * checkToContinue.
 */
package com.live.nicilas0301.ctf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CTFGame {
	/**
	 * Inclusive arena box in block coordinates; -1 until the arena file is read.
	 */
	private int xBorder1, yBorder1, zBorder1;
	private int xBorder2, yBorder2, zBorder2;
	/**
	 * Block coordinates of each team's flag: the other team breaks it to take the flag, and the
	 * team's own carrier clicks it to win.
	 */
	private int redFlagX, redFlagY, redFlagZ;
	private int blueFlagX, blueFlagY, blueFlagZ;
	/**
	 * Spawn positions and view angles, kept as doubles and cast to float when set on a Location.
	 */
	private double redSpawnX, redSpawnY, redSpawnZ, redSpawnYaw, redSpawnPitch;
	private double blueSpawnX, blueSpawnY, blueSpawnZ, blueSpawnYaw, blueSpawnPitch;
	private double specSpawnX, specSpawnY, specSpawnZ, specSpawnYaw, specSpawnPitch;
	private Server server;
	/**
	 * Position of this game in CTFLoader.runningGames; that slot is set to null when the game
	 * ends.
	 */
	private int index;
	private String name;
	/**
	 * Set by startGame; checkToContinue uses it to choose between done and freeing the slot
	 * without teleports.
	 */
	public boolean started;
	/**
	 * UUID of the red player carrying the blue flag and of the blue player carrying the red flag;
	 * null while that flag is at its base.
	 */
	private String redFlagHolder, blueFlagHolder;
	HashMap<String, PlayerInventory> playerInventory;
	/**
	 * Team membership as UUID strings; a duplicate add is ignored by the set.
	 */
	HashSet<String> playersRed, playersBlue;
	public CTFGame(String name, Player sender, int index){
		xBorder1 = -1;
		yBorder1 = -1;
		zBorder1 = -1;
		xBorder2 = -1;
		yBorder2 = -1;
		zBorder2 = -1;
		redFlagX = -1;
		redFlagY = -1;
		redFlagZ = -1;
		blueFlagX = -1;
		blueFlagY = -1;
		blueFlagZ = -1;
		redSpawnX = -1;
		redSpawnY = -1;
		redSpawnZ = -1;
		redSpawnYaw = -1;
		redSpawnPitch = -1;
		blueSpawnX = -1;
		blueSpawnY = -1;
		blueSpawnZ = -1;
		blueSpawnYaw = -1;
		blueSpawnPitch = -1;
		specSpawnX = -1;
		specSpawnY = -1;
		specSpawnZ = -1;
		specSpawnYaw = -1;
		specSpawnPitch = -1;
		started = false;
		redFlagHolder = null;
		blueFlagHolder = null;
		playerInventory = new HashMap<String, PlayerInventory>();
		playersRed = new HashSet<String>();
		playersBlue = new HashSet<String>();
		server = sender.getServer();
		this.index = index;
		this.name = name;
		// A missing or malformed value throws inside the try and the catch disables the game;
		// fields parsed before the failure keep their values, the rest stay -1.
		Props props = new Props("arenas/" + name);
		try{
			xBorder1 = Integer.parseInt(props.get("borderX1"));
			xBorder2 = Integer.parseInt(props.get("borderX2"));
			yBorder1 = Integer.parseInt(props.get("borderY1"));
			yBorder2 = Integer.parseInt(props.get("borderY2"));
			zBorder1 = Integer.parseInt(props.get("borderZ1"));
			zBorder2 = Integer.parseInt(props.get("borderZ2"));
			redFlagX = Integer.parseInt(props.get("redFlagX"));
			redFlagY = Integer.parseInt(props.get("redFlagY"));
			redFlagZ = Integer.parseInt(props.get("redFlagZ"));
			blueFlagX = Integer.parseInt(props.get("blueFlagX"));
			blueFlagY = Integer.parseInt(props.get("blueFlagY"));
			blueFlagZ = Integer.parseInt(props.get("blueFlagZ"));
			redSpawnX = Double.parseDouble(props.get("redSpawnX"));
			redSpawnY = Double.parseDouble(props.get("redSpawnY"));
			redSpawnZ = Double.parseDouble(props.get("redSpawnZ"));
			redSpawnYaw = Double.parseDouble(props.get("redSpawnYaw"));
			redSpawnPitch = Double.parseDouble(props.get("redSpawnPitch"));
			blueSpawnX = Double.parseDouble(props.get("blueSpawnX"));
			blueSpawnY = Double.parseDouble(props.get("blueSpawnY"));
			blueSpawnZ = Double.parseDouble(props.get("blueSpawnZ"));
			blueSpawnYaw = Double.parseDouble(props.get("blueSpawnYaw"));
			blueSpawnPitch = Double.parseDouble(props.get("blueSpawnPitch"));
			specSpawnX = Double.parseDouble(props.get("specSpawnX"));
			specSpawnY = Double.parseDouble(props.get("specSpawnY"));
			specSpawnZ = Double.parseDouble(props.get("specSpawnZ"));
			specSpawnYaw = Double.parseDouble(props.get("specSpawnYaw"));
			specSpawnPitch = Double.parseDouble(props.get("specSpawnPitch"));
			redFlagHolder = null;
			blueFlagHolder = null;
			// Reached only after every value parsed; the creator always starts on red.
			addPlayer(sender.getUniqueId().toString(), true);
			// The constructor returns at once. A separate thread waits 30000 ms, then has the main
			// thread give kits and teleport. An interrupt only shortens the wait.
			new Thread(){
				public void run(){
					server.broadcastMessage("§6Game on arena §c" + name + " §6starts in 30 seconds.");
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {

					}
					// The rest runs on the server's main thread, and only while the game still runs.
					server.getScheduler().scheduleSyncDelayedTask(server.getPluginManager().getPlugin("CTF"), new Runnable(){
						public void run(){
							// Fails once the slot was nulled or clearGames replaced the list, so
							// an interrupted countdown gives no kits and teleports no one.
							if(!CTFLoader.runningGames.contains(CTFGame.this)){
								return;
							}
							server.broadcastMessage("§6Game on arena §c" + name + " §6started.");
							for(Object playerObject : playersRed.toArray()){
								String uuid = (String) playerObject;
								// Kits are given before the teleports; a kit error only messages
								// that player and does not stop the start.
								giveKit(uuid);
							}
							for(Object playerObject : playersBlue.toArray()){
								String uuid = (String) playerObject;
								giveKit(uuid);
							}
							startGame();
						}
					});
				}
			}.start();
		}
		catch(Exception ex){
			sender.sendMessage("§6Arena file corrupted, disabling game.");
			// No player was added on this path, so done teleports no one and only frees the slot
			// again.
			CTFLoader.runningGames.set(index, null);
			done();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void sendMessage(String msg){
		for(Object playerObject : playersRed.toArray()){
			String uuid = (String) playerObject;
			server.getPlayer(UUID.fromString(uuid)).sendMessage(msg);
		}
		for(Object playerObject : playersBlue.toArray()){
			String uuid = (String) playerObject;
			server.getPlayer(UUID.fromString(uuid)).sendMessage(msg);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void giveKit(String playerUUID){
		Player player = server.getPlayer(UUID.fromString(playerUUID));
		PlayerInventory inv = player.getInventory();
		inv.clear();
		int id, amount;
		id = -1;
		amount = -1;
		Props kitProps = new Props("kits");
		// The player's chosen kit name keys a line in the kits file; a null result would turn into
		// the text "null " below, fail to parse and send the error.
		String data = kitProps.get(CTFLoader.chosenKits.get(playerUUID));
		// The trailing space ends the last token, so each pass takes one token. Example: "1x64 5x3
		// " gives id 1 amount 64, then id 5 amount 3, and data is then empty.
		data += " ";
		while(data.contains(" ")){
			try{
				String subdata = data.substring(0, (data.indexOf(" ") + 1));
				// replaceFirst takes a regular expression; a token of digits and x matches itself,
				// so the leading token is removed.
				data = data.replaceFirst(subdata, "");
				subdata = subdata.replace(" ", "");
				// Each token is an item id and an amount, split at the first x.
				id = Integer.parseInt(subdata.substring(0, subdata.indexOf("x")));
				amount = Integer.parseInt(subdata.substring((subdata.indexOf("x") + 1), (subdata.length())));
				inv.addItem(new ItemStack(id, amount));
			}
			catch(Exception ex){
				player.sendMessage("§6Can't give you your kit! Please contact an administrator.");
				return;
			}
		}
	}
	
	/**
	 * Does not take the player out of the other team.
	 */
	public void addPlayer(String uuid, boolean red){
		if(red){
			playersRed.add(uuid);
		}
		else{
			playersBlue.add(uuid);
		}
	}
	
	/**
	 * A UUID in neither set changes only the flag slots it holds; uuid must not be null, since
	 * equals is called on it.
	 */
	public void removePlayer(String uuid){
		playersRed.remove(uuid);
		playersBlue.remove(uuid);
		// A flag the player carried goes back.
		if(uuid.equals(redFlagHolder)){
			redFlagHolder = null;
		}
		if(uuid.equals(blueFlagHolder)){
			blueFlagHolder = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void startGame(){
		started = true;
		for(Object playerObject : playersRed.toArray()){
			String uuid = (String) playerObject;
			Player player = server.getPlayer(UUID.fromString(uuid));
			// Spawns are always in the world named world; the arena file holds only coordinates.
			Location loc = new Location(server.getWorld("world"), redSpawnX, redSpawnY, redSpawnZ);
			loc.setYaw((float) redSpawnYaw);
			loc.setPitch((float) redSpawnPitch);
			player.teleport(loc);
			player.sendMessage("§6You were teleported to the §cred §6spawn location.");
		}
		for(Object playerObject : playersBlue.toArray()){
			String uuid = (String) playerObject;
			Player player = server.getPlayer(UUID.fromString(uuid));
			Location loc = new Location(server.getWorld("world"), blueSpawnX, blueSpawnY, blueSpawnZ);
			loc.setYaw((float) blueSpawnYaw);
			loc.setPitch((float) blueSpawnPitch);
			player.teleport(loc);
			player.sendMessage("§6You were teleported to the §9blue §6spawn location.");
		}
	}
	
	public Location getRespawnLocation(boolean red){
		Location respawn = null;
		if(red){
			Location loc = new Location(server.getWorld("world"), redSpawnX, redSpawnY, redSpawnZ);
			loc.setYaw((float) redSpawnYaw);
			loc.setPitch((float) redSpawnPitch);
			respawn = loc;
		}
		else{
			Location loc = new Location(server.getWorld("world"), blueSpawnX, blueSpawnY, blueSpawnZ);
			loc.setYaw((float) blueSpawnYaw);
			loc.setPitch((float) blueSpawnPitch);
			respawn = loc;
		}
		return respawn;
	}
	
	public void checkToContinue(){
		// Needs at least two players across both teams. A started game sends the one left to the
		// spectator spawn, as done() does after a win.
		if((playersRed.size() + playersBlue.size()) <= 1){
			server.broadcastMessage("§6Game on arena §c" + name + " §6interrupted (too less players).");
			if(started){
				done();
				return;
			}
			CTFLoader.runningGames.set(index, null);
			CTFLoader.runningArenas.remove(name);
			clearGames();
		}
	}
	
	/**
	 * An empty list also counts as all null.
	 */
	public static void clearGames(){
		boolean allNull = true;
		for(Object gameObject : CTFLoader.runningGames.toArray()){
			if(gameObject != null){
				allNull = false;
			}
		}
		if(allNull){
			// A new list is assigned instead of clearing the old one, so loops over an earlier
			// toArray copy keep running unaffected.
			CTFLoader.runningGames = new ArrayList<CTFGame>();
		}
	}
	
	public boolean isAtIllegalLocation(Player player){
		boolean inside = false;
		int x = player.getLocation().getBlockX();
		int y = player.getLocation().getBlockY();
		int z = player.getLocation().getBlockZ();
		// Any other world is never inside. The test is inclusive and needs border1 ≤ border2 per
		// axis: x borders 0 and 10 admit block x 0 through 10, while 10 and 0 admit none.
		if(!player.getLocation().getWorld().getName().equals("world")){
			return false;
		}
		if((x >= xBorder1) && (x <= xBorder2) && (y >= yBorder1) && (y <= yBorder2) && (z >= zBorder1) && (z <= zBorder2)){
			inside = true;
		}
		return inside;
	}
	
	public void kickOutPlayer(Player player){
		// Outsiders go to the spectator spawn; members go to their team's spawn, blue for anyone
		// not in red.
		if((!playersRed.contains(player.getUniqueId().toString())) && (!playersBlue.contains(player.getUniqueId().toString()))){
			Location loc = new Location(server.getWorld("world"), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
		else{
			if(playersRed.contains(player.getUniqueId().toString())){
				Location loc = new Location(server.getWorld("world"), redSpawnX, redSpawnY, redSpawnZ);
				loc.setYaw((float) redSpawnYaw);
				loc.setPitch((float) redSpawnPitch);
				player.teleport(loc);
			}
			else{
				Location loc = new Location(server.getWorld("world"), blueSpawnX, blueSpawnY, blueSpawnZ);
				loc.setYaw((float) blueSpawnYaw);
				loc.setPitch((float) blueSpawnPitch);
				player.teleport(loc);
			}
		}
	}
	
	public Location getFlagLocation(boolean red){
		if(red){
			// Integer coordinates give the block's corner, matched by getBlockX/Y/Z in the
			// listener.
			return new Location(server.getWorld("world"), redFlagX, redFlagY, redFlagZ);
		}
		else{
			return new Location(server.getWorld("world"), blueFlagX, blueFlagY, blueFlagZ);
		}
	}
	
	public String getName(){
		return name;
	}
	
	@SuppressWarnings("deprecation")
	public void done(){
		// Both team sets and started are left unchanged; once the slot is nulled the listener no
		// longer sees this game.
		for(Object playerObject : playersRed.toArray()){
			String uuid = (String) playerObject;
			Player player = server.getPlayer(UUID.fromString(uuid));
			Location loc = new Location(server.getWorld("world"), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
		for(Object playerObject : playersBlue.toArray()){
			String uuid = (String) playerObject;
			Player player = server.getPlayer(UUID.fromString(uuid));
			Location loc = new Location(server.getWorld("world"), specSpawnX, specSpawnY, specSpawnZ);
			loc.setYaw((float) specSpawnYaw);
			loc.setPitch((float) specSpawnPitch);
			player.teleport(loc);
		}
		CTFLoader.runningGames.set(index, null);
		CTFLoader.runningArenas.remove(name);
		clearGames();
	}
	
	public void setFlagHolder(String uuid, boolean red){
		// Passing null returns the flag to its base; the red slot holds the red team's carrier of
		// the blue flag.
		if(red){
			redFlagHolder = uuid;
		}
		else{
			blueFlagHolder = uuid;
		}
	}
	
	public String getFlagHolder(boolean red){
		if(red){
			return redFlagHolder;
		}
		else{
			return blueFlagHolder;
		}
	}
	
	public Block getFlagBlock(boolean red){
		Block b = null;
		if(red){
			// Looks up the live block at the team's flag coordinates; the listener compares only
			// its x, y and z.
			b = new Location(server.getWorld("world"), redFlagX, redFlagY, redFlagZ).getBlock();
		}
		else{
			b = new Location(server.getWorld("world"), blueFlagX, blueFlagY, blueFlagZ).getBlock();
		}
		return b;
	}
}
