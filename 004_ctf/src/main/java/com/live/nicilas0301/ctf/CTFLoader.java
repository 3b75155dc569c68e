/*
 * Runs the plugin's lifecycle and its disable and ctf commands. On enable it registers the event
 * listener, creates or upgrades a versioned language file, and copies that file's texts into
 * Language's static fields, which every message below then reads. Building an arena takes calls in
 * order on shared instance fields: create clears seven locations, set fills them from the player's
 * position, and save checks them and writes them to an arena file. Running games, arena names in
 * use and each player's chosen kit are held in static collections. The start, join, choosekit and
 * leave subcommands read and change those collections, and join falls back to start when no game
 * exists for the arena.
 */
package com.live.nicilas0301.ctf;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance handles both commands, so the arena-building fields below are shared by every
 * sender who uses create, set and save, not kept per player.
 */
public class CTFLoader extends JavaPlugin {
	/**
	 * Registers the listener and then loads the language file in the two-argument form, which this
	 * code uses where it only needs the exists flag. If the file is absent or has no version, it
	 * is reopened in the one-argument form and filled with the version 1 texts. The version blocks
	 * that follow run one after another, so a version 1 file passes through all three and ends at
	 * 4. A file already at 4 skips them all. A version value that is not a number makes parseInt
	 * throw.
	 */
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(new CTFEventListener(), this);
		getLogger().info("CTF has been enabled successfully.");
		Props lang = new Props("language", false);
		if(!lang.exists || lang.get("version").isEmpty()) {
			lang = new Props("language");
			lang.set("version", "1");
			lang.set("noPermission", "You don't have permission to execute this command!");
			lang.set("disable", "CTF has been disabled.");
			lang.set("ctfMain", "If you need help, use §6/ctf help§c.");
			lang.set("help_create", "§6starts the creation of a new arena.");
			lang.set("help_save", "§6saves the arena with the given name.");
			lang.set("help_start", "§6starts a game on the arena.");
			lang.set("help_join", "§6joins a game which hasn't started yet.");
			lang.set("help_setkit", "§6creates, changes or removes a kit.");
			lang.set("help_choosekit", "§6chooses a kit");
			lang.set("help_leave", "§6leaves the game.");
			lang.set("help_set", "§6creation command.");
			lang.set("creationStarted", "The creation has been started.");
			lang.set("wrongSyntax", "Wrong command syntax. Use it as following:");
			lang.set("spectatorLocationSaved", "The spectator location has been saved.");
			lang.set("firstBorderSaved", "The first border location has been saved.");
			lang.set("secondBorderSaved", "The second border location has been saved.");
			lang.set("redFlagSaved", "The red flag location has been saved.");
			lang.set("blueFlagSaved", "The blue flag location has been saved.");
			lang.set("redSpawnSaved", "The red spawn location has been saved.");
			lang.set("blueSpawnSaved", "The blue spawn location has been saved.");
			lang.set("illegalArenaName", "The arena name can't contain .file!");
			lang.set("arenaAlreadyExists", "The arena does already exist!");
			lang.set("forgotFirstBorder", "You forgot to set the first border location: §6/ctf set border 1");
			lang.set("forgotSecondBorder", "You forgot to set the second border location: §6/ctf set border 2");
			lang.set("forgotRedSpawn", "You forgot to set the red spawn: §6/ctf set spawn red");
			lang.set("forgotBlueSpawn", "You forgot to set the blue spawn: §6/ctf set spawn blue");
			lang.set("forgotRedFlag", "You forgot to set the red flag location: §6/ctf set flag red");
			lang.set("forgotBlueFlag", "You forgot to set the blue flag location: §6/ctf set flag blue");
			lang.set("forgotSpectate", "You forgot to set the spectator location: §6/ctf set spectate");
			lang.set("differentWorld", "The arena points are in different worlds!");
			lang.set("arenaCreated", "The arena has been created successfully.");
			lang.set("alreadyJoined", "You are already in a game!");
			lang.set("arenaDoesNotExist", "The arena you have chosen does not exist!");
			lang.set("arenaInUse", "The arena you have chosen is in use!");
			lang.set("noKitsDefined", "Error: There are no kits defined!");
			lang.set("inventoryNotEmpty", "Your inventory must be empty!");
			lang.set("noKitChosen", "You have no kit chosen. Choose a kit with §6/ctf choosekit <name>");
			lang.set("gameStarted", "The game has been started.");
			lang.set("kitChosen", "Kit %kit chosen.");
			lang.set("kitDoesNotExist", "The kit you have chosen does not exist!");
			lang.set("alreadyStarted", "The game has already started!");
			lang.set("arenaNotOpened", "The arena you have chosen is not opened yet. Open the arena with §6/ctf start");
			lang.set("kitDeleted", "The kit has been deleted.");
			lang.set("incorrectKitData", "Incorrect kit data! Use the command as following: §6/ctf setkit <kitname> <item-id>x<item-amount> <item-id>x<item-amount> ...");
			lang.set("kitSaved", "Your kit has been saved.");
			lang.set("leftGame", "You have left the game.");
			lang.set("invalidCommand", "The command you tried to use could not be found.");
			lang.set("noGameJoined", "You are in no game!");
		}
		// Each block adds only the keys its version brought in and then raises the number. Keys
		// that are already in the file are not written again, so edits to them survive the
		// upgrade.
		if(Integer.parseInt(lang.get("version")) <= 1) {
			lang.set("version", "2");
			lang.set("dropItemsInGame", "You can't drop items while you're playing!");
			lang.set("goInRunningGame", "You're not allowed to go in a running game!");
			lang.set("redTeamWon", "The red team won!");
			lang.set("blueTeamWon", "The blue team won!");
			lang.set("lostBlueFlag", "You lost the blue flag.");
			lang.set("blueFlagReturned", "The blue flag returned.");
			lang.set("lostRedFlag", "You lost the red flag.");
			lang.set("redFlagReturned", "The red flag returned.");
			lang.set("loggedIntoRunningGame", "You logged into a running game so you got teleported out.");
			lang.set("gotBlueFlag", "You got the blue flag! Run to your base!");
			lang.set("gotRedFlag", "You got the red flag! Run to your base!");
			lang.set("breakBlocks", "You can't break blocks while you're playing!");
			lang.set("placeBlocks", "You can't place blocks while you're playing!");
		}
		if(Integer.parseInt(lang.get("version")) <= 2) {
			lang.set("version", "3");
			lang.set("noKitPermission", "You don't have permission to use this kit!");
			lang.set("noSignPermission", "You don't have permission to do that!");
		}
		if(Integer.parseInt(lang.get("version")) <= 3) {
			lang.set("version", "4");
			lang.set("onlyPlayers", "Only players can use this command.");
		}
		// A key whose value is empty leaves the matching Language field holding whatever it held
		// before, so blanking a line in the file never turns that message into empty text.
		if(!lang.get("noKitPermission").isEmpty()) Language.noKitPermission = lang.get("noKitPermission");
		if(!lang.get("noSignPermission").isEmpty()) Language.noSignPermission = lang.get("noSignPermission");
		if(!lang.get("dropItemsInGame").isEmpty()) Language.dropItemsInGame = lang.get("dropItemsInGame");
		if(!lang.get("goInRunningGame").isEmpty()) Language.goInRunningGame = lang.get("goInRunningGame");
		if(!lang.get("redTeamWon").isEmpty()) Language.redTeamWon = lang.get("redTeamWon");
		if(!lang.get("blueTeamWon").isEmpty()) Language.blueTeamWon = lang.get("blueTeamWon");
		if(!lang.get("lostBlueFlag").isEmpty()) Language.lostBlueFlag = lang.get("lostBlueFlag");
		if(!lang.get("blueFlagReturned").isEmpty()) Language.blueFlagReturned = lang.get("blueFlagReturned");
		if(!lang.get("lostRedFlag").isEmpty()) Language.lostRedFlag = lang.get("lostRedFlag");
		if(!lang.get("redFlagReturned").isEmpty()) Language.redFlagReturned = lang.get("redFlagReturned");
		if(!lang.get("loggedIntoRunningGame").isEmpty()) Language.loggedIntoRunningGame = lang.get("loggedIntoRunningGame");
		if(!lang.get("gotBlueFlag").isEmpty()) Language.gotBlueFlag = lang.get("gotBlueFlag");
		if(!lang.get("gotRedFlag").isEmpty()) Language.gotRedFlag = lang.get("gotRedFlag");
		if(!lang.get("breakBlocks").isEmpty()) Language.breakBlocks = lang.get("breakBlocks");
		if(!lang.get("placeBlocks").isEmpty()) Language.placeBlocks = lang.get("placeBlocks");
		if(!lang.get("noPermission").isEmpty()) Language.noPermission = lang.get("noPermission");
		if(!lang.get("disable").isEmpty()) Language.disable = lang.get("disable");
		if(!lang.get("ctfMain").isEmpty()) Language.ctfMain = lang.get("ctfMain");
		if(!lang.get("help_create").isEmpty()) Language.help_create = lang.get("help_create");
		if(!lang.get("help_save").isEmpty()) Language.help_save = lang.get("help_save");
		if(!lang.get("help_start").isEmpty()) Language.help_start = lang.get("help_start");
		if(!lang.get("help_join").isEmpty()) Language.help_join = lang.get("help_join");
		if(!lang.get("help_setkit").isEmpty()) Language.help_setkit = lang.get("help_setkit");
		if(!lang.get("help_choosekit").isEmpty()) Language.help_choosekit = lang.get("help_choosekit");
		if(!lang.get("help_leave").isEmpty()) Language.help_leave = lang.get("help_leave");
		if(!lang.get("help_set").isEmpty()) Language.help_set = lang.get("help_set");
		if(!lang.get("creationStarted").isEmpty()) Language.creationStarted = lang.get("creationStarted");
		if(!lang.get("wrongSyntax").isEmpty()) Language.wrongSyntax = lang.get("wrongSyntax");
		if(!lang.get("spectatorLocationSaved").isEmpty()) Language.spectatorLocationSaved = lang.get("spectatorLocationSaved");
		if(!lang.get("firstBorderSaved").isEmpty()) Language.firstBorderSaved = lang.get("firstBorderSaved");
		if(!lang.get("secondBorderSaved").isEmpty()) Language.secondBorderSaved = lang.get("secondBorderSaved");
		if(!lang.get("redFlagSaved").isEmpty()) Language.redFlagSaved = lang.get("redFlagSaved");
		if(!lang.get("blueFlagSaved").isEmpty()) Language.blueFlagSaved = lang.get("blueFlagSaved");
		if(!lang.get("redSpawnSaved").isEmpty()) Language.redSpawnSaved = lang.get("redSpawnSaved");
		if(!lang.get("blueSpawnSaved").isEmpty()) Language.blueSpawnSaved = lang.get("blueSpawnSaved");
		if(!lang.get("illegalArenaName").isEmpty()) Language.illegalArenaName = lang.get("illegalArenaName");
		if(!lang.get("arenaAlreadyExists").isEmpty()) Language.arenaAlreadyExists = lang.get("arenaAlreadyExists");
		if(!lang.get("forgotFirstBorder").isEmpty()) Language.forgotFirstBorder = lang.get("forgotFirstBorder");
		if(!lang.get("forgotSecondBorder").isEmpty()) Language.forgotSecondBorder = lang.get("forgotSecondBorder");
		if(!lang.get("forgotRedFlag").isEmpty()) Language.forgotRedFlag = lang.get("forgotRedFlag");
		if(!lang.get("forgotBlueFlag").isEmpty()) Language.forgotBlueFlag = lang.get("forgotBlueFlag");
		if(!lang.get("forgotRedSpawn").isEmpty()) Language.forgotRedSpawn = lang.get("forgotRedSpawn");
		if(!lang.get("forgotBlueSpawn").isEmpty()) Language.forgotBlueSpawn = lang.get("forgotBlueSpawn");
		if(!lang.get("forgotSpectate").isEmpty()) Language.forgotSpectate = lang.get("forgotSpectate");
		if(!lang.get("differentWorld").isEmpty()) Language.differentWorld = lang.get("differentWorld");
		if(!lang.get("arenaCreated").isEmpty()) Language.arenaCreated = lang.get("arenaCreated");
		if(!lang.get("alreadyJoined").isEmpty()) Language.alreadyJoined = lang.get("alreadyJoined");
		if(!lang.get("arenaDoesNotExist").isEmpty()) Language.arenaDoesNotExist = lang.get("arenaDoesNotExist");
		if(!lang.get("arenaInUse").isEmpty()) Language.arenaInUse = lang.get("arenaInUse");
		if(!lang.get("noKitsDefined").isEmpty()) Language.noKitsDefined = lang.get("noKitsDefined");
		if(!lang.get("inventoryNotEmpty").isEmpty()) Language.inventoryNotEmpty = lang.get("inventoryNotEmpty");
		if(!lang.get("noKitChosen").isEmpty()) Language.noKitChosen = lang.get("noKitChosen");
		if(!lang.get("gameStarted").isEmpty()) Language.gameStarted = lang.get("gameStarted");
		if(!lang.get("kitChosen").isEmpty()) Language.kitChosen = lang.get("kitChosen");
		if(!lang.get("alreadyStarted").isEmpty()) Language.alreadyStarted = lang.get("alreadyStarted");
		if(!lang.get("arenaNotOpened").isEmpty()) Language.arenaNotOpened = lang.get("arenaNotOpened");
		if(!lang.get("kitDeleted").isEmpty()) Language.kitDeleted = lang.get("kitDeleted");
		if(!lang.get("incorrectKitData").isEmpty()) Language.incorrectKitData = lang.get("incorrectKitData");
		if(!lang.get("kitSaved").isEmpty()) Language.kitSaved = lang.get("kitSaved");
		if(!lang.get("leftGame").isEmpty()) Language.leftGame = lang.get("leftGame");
		if(!lang.get("invalidCommand").isEmpty()) Language.invalidCommand = lang.get("invalidCommand");
		if(!lang.get("noGameJoined").isEmpty()) Language.noGameJoined = lang.get("noGameJoined");
		if(!lang.get("kitDoesNotExist").isEmpty()) Language.kitDoesNotExist = lang.get("kitDoesNotExist");
		if(!lang.get("onlyPlayers").isEmpty()) Language.onlyPlayers = lang.get("onlyPlayers");
	}

	@Override
	public void onDisable() {
		getLogger().info("CTF has been disabled successfully.");
	}

	/**
	 * Arena points gathered by set for the next save. Each stays null until set stores the
	 * player's location, and create puts all seven back to null.
	 */
	private Location arenaBorder1 = null;
	private Location arenaBorder2 = null;
	
	private Location redFlag = null;
	private Location blueFlag = null;
	
	/**
	 * The spawns and the spectator point are saved with exact coordinates plus yaw and pitch. The
	 * flags and borders are reduced to block coordinates on save.
	 */
	private Location redSpawn = null;
	private Location blueSpawn = null;
	
	private Location specLocation = null;
	
	/**
	 * Games at the index each CTFGame was given by start. A slot holds null while its game is
	 * being constructed, and every loop in this class skips null entries.
	 */
	static ArrayList<CTFGame> runningGames = new ArrayList<CTFGame>();
	
	/**
	 * Lower-cased names of arenas that have a game; start refuses any name that is already in this
	 * set.
	 */
	static HashSet<String> runningArenas = new HashSet<String>();
	
	/**
	 * Maps a player's UUID string to the lower-cased kit name picked with choosekit. Both start
	 * and join require an entry whose value is not empty.
	 */
	static HashMap<String, String> chosenKits = new HashMap<String, String>();
	
	/**
	 * Resolves the name under a normalized arenas path and requires the result to stay below it.
	 * For example, "red" gives arenas/red and is accepted, and "a/b" gives arenas/a/b and is also
	 * accepted. "../x" normalizes to x and is refused, and "" or "." resolves to arenas itself and
	 * is refused. A name the file system cannot parse as a path throws InvalidPathException, which
	 * also counts as outside.
	 */
	private static boolean isInsideArenaFolder(String name) {
		try {
			Path base = Paths.get("arenas").normalize();
			Path target = base.resolve(name).normalize();
			return target.startsWith(base) && !target.equals(base);
		}
		catch(InvalidPathException e) {
			return false;
		}
	}
	
	
	/**
	 * Dispatches on the command name and then on the first argument, ignoring case. Every path
	 * returns true, so Bukkit never falls back to printing a usage message for these commands.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Needs ctf.disable. After disablePlugin there is no return, so control reaches the ctf
		// name check, which cannot match this command, and then the final return true.
		if(cmd.getName().equalsIgnoreCase("disable")) {
			if(!sender.hasPermission("ctf.disable")) {
				sender.sendMessage("§6[CTF] §c" + Language.noPermission);
				return true;
			}
			sender.sendMessage("§6[CTF] §c" + Language.disable);
			this.getServer().getPluginManager().disablePlugin(this);
		}
		if (cmd.getName().equalsIgnoreCase("ctf")) {
			// Console senders get a null player. Help is answered for them because its branch
			// comes before the one that rejects a null player. Every later branch reads the
			// player's location, inventory or UUID, so this order is what keeps those branches
			// from seeing null.
			Player player = sender instanceof Player ? (Player) sender : null;
			// With no arguments, only the credit line and the help hint are sent.
			if(args.length == 0) {
				sender.sendMessage("§6[CTF] §cCTF has been developed by §6Example_Dev\n§6[CTF] §c" + Language.ctfMain);
				return true;
			}
			if(args[0].equalsIgnoreCase("help")) {
				String[] msg = new String[] {
						"",
						"§6[CTF] §cHelp",
						"§6[CTF] §c/ctf create - " + Language.help_create,
						"§6[CTF] §c/ctf save <arena name> - " + Language.help_save,
						"§6[CTF] §c/ctf start <arena name> - " + Language.help_start,
						"§6[CTF] §c/ctf join <arena name> - " + Language.help_join,
						"§6[CTF] §c/ctf setkit <kit name> <kit data> - " + Language.help_setkit,
						"§6[CTF] §c/ctf choosekit <kit name> - " + Language.help_choosekit,
						"§6[CTF] §c/ctf leave - " + Language.help_leave,
						"§6[CTF] §c/ctf set - " + Language.help_set,
						
				};
				// The array form sends each element as its own chat line, so the leading empty
				// string shows as a blank line above the header.
				sender.sendMessage(msg);
				
			}
			else if(player == null) {
				sender.sendMessage("§6[CTF] §c" + Language.onlyPlayers);
				return true;
			}
			else if(args[0].equalsIgnoreCase("create")) {
				if(!sender.hasPermission("ctf.create")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				// Clears all seven points, so the next save needs every one set again. Because the
				// fields are shared, this also clears points that another sender had already set.
				arenaBorder1 = null;
				arenaBorder2 = null;
				
				redFlag = null;
				blueFlag = null;
				
				redSpawn = null;
				blueSpawn = null;
				
				specLocation = null;
				sender.sendMessage("§6[CTF] §c" + Language.creationStarted);
				
			}
			else if(args[0].equalsIgnoreCase("set")) {
				if(!sender.hasPermission("ctf.create")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				// The second word is matched ignoring case, but the third word (1 or 2, red or
				// blue) must match exactly. For example, "Red" gets the syntax message.
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set spectate/border/flag/spawn");
					return true;
				}
				else if(args[1].equalsIgnoreCase("spectate")) {
					// This branch does not return. The if/else-if chain after it cannot match
					// "spectate", so control reaches the final return true.
					specLocation = player.getLocation();
					sender.sendMessage("§6[CTF] §c" + Language.spectatorLocationSaved);
				}
				if(args[1].equalsIgnoreCase("border")) {
					if(args.length == 2) {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set border 1/2");
						return true;
					}
					else if(args[2].equals("1")) {
						// Keeps the Location object that getLocation returned. Save later
						// overwrites its coordinates with the sorted corner values.
						arenaBorder1 = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.firstBorderSaved);
						return true;
					}
					else if(args[2].equals("2")) {
						arenaBorder2 = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.secondBorderSaved);
						return true;
					}
					else {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set border 1/2");
						return true;
					}
				}
				else if(args[1].equalsIgnoreCase("flag")) {
					if(args.length == 2) {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set flag blue/red");
						return true;
					}
					else if(args[2].equals("red")) {
						redFlag = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.redFlagSaved);
						return true;
					}
					else if(args[2].equals("blue")) {
						blueFlag = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.blueFlagSaved);
						return true;
					}
					else {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set flag blue/red");
						return true;
					}
				}
				else if(args[1].equalsIgnoreCase("spawn")) {
					if(args.length == 2) {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set spawn blue/red");
						return true;
					}
					else if(args[2].equals("red")) {
						redSpawn = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.redSpawnSaved);
						return true;
					}
					else if(args[2].equals("blue")) {
						blueSpawn = player.getLocation();
						sender.sendMessage("§6[CTF] §c" + Language.blueSpawnSaved);
						return true;
					}
					else {
						sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf set spawn blue/red");
						return true;
					}
				}
				
			}
			else if(args[0].equalsIgnoreCase("save")) {
				if(!sender.hasPermission("ctf.create")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf save <name>");
					return true;
				}
				// Lower-casing here is what lets start and join find the arena by a lower-cased
				// name. A name that contains .file, or that resolves outside the arenas folder,
				// gets the same refusal message.
				String name = args[1].toLowerCase();
				if(name.contains(".file") || !isInsideArenaFolder(name)) {
					sender.sendMessage("§6[CTF] §c" + Language.illegalArenaName);
					return true;
				}
				// Opened only to test the exists flag, so save never writes over an arena file
				// that is already there.
				Props props = new Props("arenas/" + name, false);
				if(props.exists) {
					sender.sendMessage("§6[CTF] §c" + Language.arenaAlreadyExists);
					return true;
				}
				// The seven points are checked in a fixed order and only the first missing one is
				// reported. A sender who set nothing is told about the first border first, then
				// about each later point on each retry.
				if(arenaBorder1 == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotFirstBorder);
					return true;
				}
				if(arenaBorder2 == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotSecondBorder);
					return true;
				}
				if(redFlag == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotRedFlag);
					return true;
				}
				if(blueFlag == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotBlueFlag);
					return true;
				}
				if(redSpawn == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotRedSpawn);
					return true;
				}
				if(blueSpawn == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotBlueSpawn);
					return true;
				}
				if(specLocation == null) {
					sender.sendMessage("§6[CTF] §c" + Language.forgotSpectate);
					return true;
				}
				
				// Both borders are reduced to block coordinates and sorted per axis, so index 1
				// holds the minimum corner and index 2 the maximum. For example, borders at blocks
				// (10, 70, -5) and (3, 64, 2) become x 3..10, y 64..70 and z -5..2.
				int x1 = arenaBorder1.getBlock().getX();
				int y1 = arenaBorder1.getBlock().getY();
				int z1 = arenaBorder1.getBlock().getZ();
				int x2 = arenaBorder2.getBlock().getX();
				int y2 = arenaBorder2.getBlock().getY();
				int z2 = arenaBorder2.getBlock().getZ();
				if(x1 > x2) {
					int x = x2;
					x2 = x1;
					x1 = x;
				}
				if(y1 > y2) {
					int y = y2;
					y2 = y1;
					y1 = y;
				}
				if(z1 > z2) {
					int z = z2;
					z2 = z1;
					z1 = z;
				}
				// Writes the sorted integers back into both stored border locations, so the fields
				// now hold the two corners rather than the places where set was used. This happens
				// before the world checks, so a save refused below still leaves the borders
				// rewritten.
				arenaBorder1.setX(x1);
				arenaBorder2.setX(x2);
				arenaBorder1.setY(y1);
				arenaBorder2.setY(y2);
				arenaBorder1.setZ(z1);
				arenaBorder2.setZ(z2);
				// Every point is compared by world name against the first border's world, so all
				// seven must be in one world, and the first mismatch ends the save.
				if(!arenaBorder1.getWorld().getName().equals(arenaBorder2.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				if(!arenaBorder1.getWorld().getName().equals(redFlag.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				if(!arenaBorder1.getWorld().getName().equals(blueFlag.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				if(!arenaBorder1.getWorld().getName().equals(redSpawn.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				if(!arenaBorder1.getWorld().getName().equals(blueSpawn.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				if(!arenaBorder1.getWorld().getName().equals(specLocation.getWorld().getName())) {
					sender.sendMessage("§6[CTF] §c" + Language.differentWorld);
					return true;
				}
				// Reopened in the one-argument form, the same form onEnable uses before writing
				// defaults. Every value, numeric or not, is stored as a string.
				props = new Props("arenas/" + name);
				props.set("borderX1", x1 + "");
				props.set("borderX2", x2 + "");
				props.set("borderY1", y1 + "");
				props.set("borderY2", y2 + "");
				props.set("borderZ1", z1 + "");
				props.set("borderZ2", z2 + "");
				// Flags keep only their integer block coordinates, while the spawn and spectator
				// entries below store the exact double coordinates and the yaw and pitch.
				props.set("redFlagX", redFlag.getBlock().getX() + "");
				props.set("redFlagY", redFlag.getBlock().getY() + "");
				props.set("redFlagZ", redFlag.getBlock().getZ() + "");
				props.set("blueFlagX", blueFlag.getBlock().getX() + "");
				props.set("blueFlagY", blueFlag.getBlock().getY() + "");
				props.set("blueFlagZ", blueFlag.getBlock().getZ() + "");
				props.set("redSpawnX", redSpawn.getX() + "");
				props.set("redSpawnY", redSpawn.getY() + "");
				props.set("redSpawnZ", redSpawn.getZ() + "");
				props.set("redSpawnYaw", redSpawn.getYaw() + "");
				props.set("redSpawnPitch", redSpawn.getPitch() + "");
				props.set("blueSpawnX", blueSpawn.getX() + "");
				props.set("blueSpawnY", blueSpawn.getY() + "");
				props.set("blueSpawnZ", blueSpawn.getZ() + "");
				props.set("blueSpawnYaw", blueSpawn.getYaw() + "");
				props.set("blueSpawnPitch", blueSpawn.getPitch() + "");
				props.set("specSpawnX", specLocation.getX() + "");
				props.set("specSpawnY", specLocation.getY() + "");
				props.set("specSpawnZ", specLocation.getZ() + "");
				props.set("specSpawnYaw", specLocation.getYaw() + "");
				props.set("specSpawnPitch", specLocation.getPitch() + "");
				// The world name comes from the spectator point, which the checks above proved is
				// in the same world as every other point.
				props.set("world", specLocation.getWorld().getName());
				sender.sendMessage("§6[CTF] §c" + Language.arenaCreated);
			}
			else if(args[0].equalsIgnoreCase("start")) {
				if(!sender.hasPermission("ctf.start")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf start <arena>");
					return true;
				}
				// Loops over an array copy of the list and skips null slots. A player counts as in
				// a game when their UUID string is in either team list.
				for(Object gameObject : runningGames.toArray()) {
					CTFGame game = (CTFGame) gameObject;
					 if(game != null && (game.playersRed.contains(player.getUniqueId().toString()) || game.playersBlue.contains(player.getUniqueId().toString()))) {
							sender.sendMessage("§6[CTF] §c" + Language.alreadyJoined);
							return true;
						}
				}
				// The path check runs before the file is opened, so a name that would leave the
				// arenas folder is reported as a missing arena.
				String name = args[1].toLowerCase();
				if(!isInsideArenaFolder(name)) {
					sender.sendMessage("§6[CTF] §c" + Language.arenaDoesNotExist);
					return true;
				}
				Props props = new Props("arenas/" + name, false);
				if(!props.exists) {
					sender.sendMessage("§6[CTF] §c" + Language.arenaDoesNotExist);
					return true;
				}
				// Arena names are lower-cased, as save stores them, so the arena file, the
				// running-arena check and the game all use the same name.
				if(runningArenas.contains(name)) {
					sender.sendMessage("§6[CTF] §c" + Language.arenaInUse);
					return true;
				}
				// Only the presence of at least one key in the kits file is checked here. The
				// player's own kit choice is checked further down.
				Props kitsProps = new Props("kits");
				String[] kitlist = kitsProps.getKeys();
				if(kitlist.length == 0) {
					sender.sendMessage("§6[CTF] §c" + Language.noKitsDefined);
					return true;
				}
				// A null slot makes getType throw, and the catch turns that into a skip. Air is
				// skipped as well, and any other item stops the start with inventoryNotEmpty. The
				// armor slots then get the same test.
				for(ItemStack item : player.getInventory().getContents()) {
					try {
						if(item.getType() == Material.AIR) continue;
						sender.sendMessage("§6[CTF] §c" + Language.inventoryNotEmpty);
						return true;
					}
					catch(Exception e) {
						continue;
					}
				}
				for(ItemStack item : player.getInventory().getArmorContents()) {
					try {
						if(item.getType() == Material.AIR) continue;
						sender.sendMessage("§6[CTF] §c" + Language.inventoryNotEmpty);
						return true;
					}
					catch(Exception e) {
						continue;
					}
				}
				// The kit only has to be chosen and not empty; it is not looked up in the kits
				// file again at this point.
				if(!chosenKits.containsKey(player.getUniqueId().toString())) {
					sender.sendMessage("§6[CTF] §c" + Language.noKitChosen);
					return true;
				}
				if(chosenKits.get(player.getUniqueId().toString()).isEmpty() || chosenKits.get(player.getUniqueId().toString()) == null) {
					sender.sendMessage("§6[CTF] §c" + Language.noKitChosen);
					return true;
				}
				// reserve the slot first so the game knows its own index
				int nextFreeIndex = runningGames.size();
				// Appending at size() puts the placeholder at the end. For example, with two games
				// listed the new one gets index 2. The arena name is marked as in use before the
				// game is built.
				runningGames.add(nextFreeIndex, null);
				runningArenas.add(name);
				// The starting player is passed to the constructor together with the lower-cased
				// name and the reserved index. This branch itself never calls addPlayer.
				CTFGame game = new CTFGame(name, player, nextFreeIndex);
				runningGames.set(nextFreeIndex, game);
				sender.sendMessage("§6[CTF] §c" + Language.gameStarted);
				return true;
				
			}
			else if(args[0].equalsIgnoreCase("choosekit")) {
				if(!sender.hasPermission("ctf.choosekit")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}						
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf choosekit <name>");
					return true;
				}
				Props p = new Props("kits");
				// The lower-cased name is written back into args, then used for the permission
				// node ctf.kits.<name>, for the lookup and for the stored choice.
				args[1] = args[1].toLowerCase();
				if(!sender.hasPermission("ctf.kits." + args[1])) {
					sender.sendMessage("§6[CTF] §c" + Language.noKitPermission);
					return true;
				}
				String data = p.get(args[1]);
				// An empty value, which setkit stores when it deletes a kit, counts the same as a
				// kit that does not exist.
				if(data.length() == 0) {
					sender.sendMessage("§6[CTF] §c" + Language.kitDoesNotExist);
					return true;
				}
				chosenKits.put(player.getUniqueId().toString(), args[1]);
				// %kit in the language text is replaced by the kit name, e.g. "Kit %kit chosen."
				// becomes "Kit archer chosen.".
				sender.sendMessage("§6[CTF] §c" + Language.kitChosen.replace("%kit", args[1]));
				return true;
			}
			else if(args[0].equalsIgnoreCase("join")) {
				if(!sender.hasPermission("ctf.join")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf join <arena>");
					return true;
				}
				for(Object gameObject : runningGames.toArray()) {
					CTFGame game = (CTFGame) gameObject;
					if(game != null && (game.playersRed.contains(player.getUniqueId().toString()) || game.playersBlue.contains(player.getUniqueId().toString()))) {
						sender.sendMessage("§6[CTF] §c" + Language.alreadyJoined);
						return true;
					}
				}
				// Only the first non-null game whose name equals the lower-cased argument is used,
				// and the method returns from inside that match in every case.
				args[1] = args[1].toLowerCase();
				for(Object gameObject : runningGames.toArray()) {
					CTFGame game = (CTFGame) gameObject;
					if(game != null && game.getName().equals(args[1])) {
						if(game.started) {
							sender.sendMessage("§6[CTF] §c" + Language.alreadyStarted);
							return true;
						}
						// The empty-inventory and chosen-kit checks from start run here only after
						// a matching game that has not started is found.
						for(ItemStack item : player.getInventory().getContents()) {
							try {
								if(item.getType() == Material.AIR) continue;
								sender.sendMessage("§6[CTF] §c" + Language.inventoryNotEmpty);
								return true;
							}
							catch(Exception e) {
								continue;
							}
						}
						for(ItemStack item : player.getInventory().getArmorContents()) {
							try {
								if(item.getType() == Material.AIR) continue;
								sender.sendMessage("§6[CTF] §c" + Language.inventoryNotEmpty);
								return true;
							}
							catch(Exception e) {
								continue;
							}
						}
						if(!chosenKits.containsKey(player.getUniqueId().toString())) {
							sender.sendMessage("§6[CTF] §c" + Language.noKitChosen);
							return true;
						}
						if(chosenKits.get(player.getUniqueId().toString()).isEmpty() || chosenKits.get(player.getUniqueId().toString()) == null) {
							sender.sendMessage("§6[CTF] §c" + Language.noKitChosen);
							return true;
						}
						// Balances the teams by passing true only when red has fewer players than
						// blue. For example, 2 red against 3 blue passes true, while a tie of 3
						// and 3 passes false.
						int red = game.playersRed.size();
						int blue = game.playersBlue.size();
						if(red < blue) {
							game.addPlayer(player.getUniqueId().toString(), true);
						}
						else game.addPlayer(player.getUniqueId().toString(), false);
						sender.sendMessage("§6[CTF] §cYou have joined the game.");
						return true;
					}
				}
				// no open game on this arena yet, so start one
				player.chat("/ctf start " + args[1]);
				return true;
			}
			else if(args[0].equalsIgnoreCase("setkit")) {
				if(!sender.hasPermission("ctf.setkit")) {
					sender.sendMessage("§6[CTF] §c" + Language.noPermission);
					return true;
				}
				if(args.length == 1) {
					sender.sendMessage("§6[CTF] §c" + Language.wrongSyntax + " §6/ctf setkit <kitname> [kitdata]");
					return true;
				}
				Props p = new Props("kits");
				args[1] = args[1].toLowerCase();
				// With only a kit name, the kit's value is set to empty. Choosekit then treats
				// that kit as not existing, though its key stays in the file.
				if(args.length == 2) {
					p.set(args[1], "");
					sender.sendMessage("§6[CTF] §c´" + Language.kitDeleted);
					return true;
				}
				String data = "";
				// Each item argument is lower-cased, so an upper-case X also passes, and the whole
				// token must be digits, x, then digits. One bad token ends the command before
				// anything is saved. A space is added before every token, e.g. 276x1 and 364X16
				// build " 276x1 364x16".
				for(int c = 2; c < args.length; c++) {
					data += " ";
					args[c] = args[c].toLowerCase();
					if(!Pattern.matches("[0-9]+[x][0-9]+", args[c])) {
						sender.sendMessage("§6[CTF] §c" + Language.incorrectKitData);
						return true;
					}
					data += args[c];
					
				}
				// Removes the space added before the first token, so the example becomes "276x1
				// 364x16".
				data = data.replaceFirst(" ", "");
				p.set(args[1], data);
				sender.sendMessage("§6[CTF] §c" + Language.kitSaved);
				return true;
			}
			else if(args[0].equalsIgnoreCase("leave")) {
				// Leave needs no permission and no arguments. The player's UUID string is looked
				// for in both team lists of every non-null game.
				for(Object gameObject : runningGames.toArray()) {
					CTFGame game = (CTFGame) gameObject;
					if(game != null) {
						if(game.playersRed.contains(player.getUniqueId().toString())) {
							// The order is removePlayer, then checkToContinue, then the message to
							// the leaver and the game-wide message, which uses the name read from
							// the Player object.
							game.removePlayer(player.getUniqueId().toString());
							game.checkToContinue();
							sender.sendMessage("§6[CTF] §c" + Language.leftGame);
							game.sendMessage("§6[CTF] §6" + player.getName() + " §chas left the game.");
							return true;
						}
						// Same steps as the red branch. A player found in neither list of any game
						// falls through to noGameJoined.
						if(game.playersBlue.contains(player.getUniqueId().toString())) {
							game.removePlayer(player.getUniqueId().toString());
							game.checkToContinue();
							sender.sendMessage("§6[CTF] §c" + Language.leftGame);
							game.sendMessage("§6[CTF] §6" + player.getName() + " §chas left the game.");
							return true;
						}
					}
				}
				sender.sendMessage("§6[CTF] §c" + Language.noGameJoined);
				return true;
			}
			else {
				// Any other first word, including an empty one, gets the invalidCommand text.
				sender.sendMessage("§6[CTF] §c" + Language.invalidCommand);
			}
		}
		return true;
	}
}
