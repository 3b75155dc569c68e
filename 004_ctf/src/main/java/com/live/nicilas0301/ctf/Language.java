/*
 * Holds every message the plug-in sends, as a package-level static String that other classes read
 * when sending and CTFLoader.onEnable may overwrite. The tests expect language.file to hold a
 * version=4 line plus one key per field, named after it: 64 texts in 65 lines. A blank value falls
 * back to the built-in text. Field order matters on upgrade: a file with an older version gets
 * only the keys of texts added after that version, appended in this order.
 */
package com.live.nicilas0301.ctf;

/**
 * The texts the plug-in sends. Each holds its built-in text, the default that CTFLoader.onEnable
 * writes to plugins/CTF/language.file; onEnable replaces it with the non-blank text of that file.
 */
public class Language {
	/**
	 * If a version-1 file lacks this key, the upgrade does not add it back, since only newer keys
	 * are appended.
	 */
	static String noPermission = "You don't have permission to execute this command!";
	static String disable = "CTF has been disabled.";
	/**
	 * Each text is sent behind "§6[CTF] §c", so the §c after the gold span returns to the prefix
	 * colour.
	 */
	static String ctfMain = "If you need help, use §6/ctf help§c.";
	/**
	 * Help texts start with §6, so the description shows gold after the red command, as in "/ctf
	 * leave - §6leaves the game.".
	 */
	static String help_create = "§6starts the creation of a new arena.";
	static String help_save = "§6saves the arena with the given name.";
	static String help_start = "§6starts a game on the arena.";
	static String help_join = "§6joins a game which hasn't started yet.";
	static String help_setkit = "§6creates, changes or removes a kit.";
	static String help_choosekit = "§6chooses a kit";
	static String help_leave = "§6leaves the game.";
	static String help_set = "§6creation command.";
	static String creationStarted = "The creation has been started.";
	/**
	 * The usage of the command follows this text, as in "§6/ctf choosekit <name>".
	 */
	static String wrongSyntax = "Wrong command syntax. Use it as following:";
	static String spectatorLocationSaved = "The spectator location has been saved.";
	static String firstBorderSaved = "The first border location has been saved.";
	static String secondBorderSaved = "The second border location has been saved.";
	static String redFlagSaved = "The red flag location has been saved.";
	static String blueFlagSaved = "The blue flag location has been saved.";
	static String redSpawnSaved = "The red spawn location has been saved.";
	static String blueSpawnSaved = "The blue spawn location has been saved.";
	/**
	 * The tests expect this same text for a path name such as a/../../b.
	 */
	static String illegalArenaName = "The arena name can't contain .file!";
	static String arenaAlreadyExists = "The arena does already exist!";
	static String forgotFirstBorder = "You forgot to set the first border location: §6/ctf set border 1";
	static String forgotSecondBorder = "You forgot to set the second border location: §6/ctf set border 2";
	static String forgotRedSpawn = "You forgot to set the red spawn: §6/ctf set spawn red";
	static String forgotBlueSpawn = "You forgot to set the blue spawn: §6/ctf set spawn blue";
	static String forgotRedFlag = "You forgot to set the red flag location: §6/ctf set flag red";
	static String forgotBlueFlag = "You forgot to set the blue flag location: §6/ctf set flag blue";
	static String forgotSpectate = "You forgot to set the spectator location: §6/ctf set spectate";
	static String differentWorld = "The arena points are in different worlds!";
	static String arenaCreated = "The arena has been created successfully.";
	static String alreadyJoined = "You are already in a game!";
	static String arenaDoesNotExist = "The arena you have chosen does not exist!";
	static String arenaInUse = "The arena you have chosen is in use!";
	static String noKitsDefined = "Error: There are no kits defined!";
	static String inventoryNotEmpty = "Your inventory must be empty!";
	static String noKitChosen = "You have no kit chosen. Choose a kit with §6/ctf choosekit <name>";
	static String gameStarted = "The game has been started.";
	/**
	 * %kit is replaced by the lower-cased kit name, so choosing Warrior gives "Kit warrior
	 * chosen.".
	 */
	static String kitChosen = "Kit %kit chosen.";
	static String kitDoesNotExist = "The kit you have chosen does not exist!";
	static String alreadyStarted = "The game has already started!";
	static String arenaNotOpened = "The arena you have chosen is not opened yet. Open the arena with §6/ctf start";
	static String kitDeleted = "The kit has been deleted.";
	/**
	 * Each item is <id>x<amount>, as in 276x1; a bare 276 gets this text.
	 */
	static String incorrectKitData = "Incorrect kit data! Use the command as following: §6/ctf setkit <kitname> <item-id>x<item-amount> <item-id>x<item-amount> ...";
	static String kitSaved = "Your kit has been saved.";
	static String leftGame = "You have left the game.";
	/**
	 * A blank value in language.file keeps this text rather than sending nothing.
	 */
	static String invalidCommand = "The command you tried to use could not be found.";
	static String noGameJoined = "You are in no game!";
	/**
	 * This is the first key a version-1 file gets on upgrade; it and every field below it are
	 * appended to such a file.
	 */
	static String dropItemsInGame = "You can't drop items while you're playing!";
	static String goInRunningGame = "You're not allowed to go in a running game!";
	static String redTeamWon = "The red team won!";
	static String blueTeamWon = "The blue team won!";
	static String lostBlueFlag = "You lost the blue flag.";
	static String blueFlagReturned = "The blue flag returned.";
	static String lostRedFlag = "You lost the red flag.";
	static String redFlagReturned = "The red flag returned.";
	static String loggedIntoRunningGame = "You logged into a running game so you got teleported out.";
	static String gotBlueFlag = "You got the blue flag! Run to your base!";
	static String gotRedFlag = "You got the red flag! Run to your base!";
	static String breakBlocks = "You can't break blocks while you're playing!";
	static String placeBlocks = "You can't place blocks while you're playing!";
	/**
	 * This is the first of the three keys, with noSignPermission and onlyPlayers, that a version-2
	 * file gets on upgrade.
	 */
	static String noKitPermission = "You don't have permission to use this kit!";
	static String noSignPermission = "You don't have permission to do that!";
	/**
	 * This is the last key written, so it ends language.file.
	 */
	static String onlyPlayers = "Only players can use this command.";
}
