/*
 * Drives the plug-in through text commands given to run and checks its output, the arena file,
 * kits.file and language.file. Here creating and saving need permission, and each kit needs its
 * own ctf.kits.<name> permission. Join opens a game when none is open, and [ctf-kit] and
 * [ctf-arena] signs choose kits and start or join games. Every text comes from Language, and tests
 * replace texts by editing language.file with write and restarting. noGames empties the static
 * games, arenas and chosen kits in CTFLoader before each test.
 */
package com.live.nicilas0301.ctf;

import static org.junit.Assert.assertEquals;

import org.bukkit.StandInTest;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays version 0.3 (004_ctf with 003_ctf's listener) in the server stand-in, one feature a test, then
 * the rules in which it differs from 001_ctf.
 */
public class CTFTest extends StandInTest {
	@Before
	public void noGames() {
		CTFLoader.runningGames.clear();
		CTFLoader.runningArenas.clear();
		CTFLoader.chosenKits.clear();
	}

	@Test
	public void enablesAnswersHelpAndDisables() throws Exception {
		// A bare /ctf answers with the help hint behind the [CTF] prefix.
		assertHas(run("join alice", "op alice", "chat alice /ctf", "chat alice /ctf help"),
				"[INFO] [CTF] CTF has been enabled successfully.", "§6[CTF] §cIf you need help, use §6/ctf help§c.",
				"[alice] §6[CTF] §cHelp", "[alice] §6[CTF] §c/ctf leave - §6leaves the game.");
		// The console may read help, but start needs a player.
		assertHas(run("console ctf help", "console ctf start a"), "[console] §6[CTF] §cHelp",
				"[console] §6[CTF] §cOnly players can use this command.");
		// The disable text goes to the sender and the log line to the server, after which /ctf is
		// unknown.
		assertHas(run("chat alice /disable", "chat alice /ctf"), "[alice] §6[CTF] §cCTF has been disabled.",
				"CTF has been disabled successfully.", "[alice] Unknown command.");
	}

	@Test
	public void savesArenaWithSortedBorders() throws Exception {
		run("join alice", "op alice");
		assertHas(arena("a"), "§6[CTF] §cThe arena has been created successfully.");
		assertHas(file("arenas/a.file"), "borderX1=0\nborderX2=20\nborderY1=64\nborderY2=70\nborderZ1=-20\nborderZ2=0\n",
				"redFlagX=2\nredFlagY=64\nredFlagZ=-3\n", "specSpawnX=30.0", "world=world");
	}

	@Test
	public void refusesArenasThatCannotBeSaved() throws Exception {
		run("join alice", "join bob");
		// bob is not opped, so save is refused before the name is looked at.
		assertHas(run("chat bob /ctf save b"), "You don't have permission to execute this command!");
		run("op alice");
		arena("a");
		assertHas(run("chat alice /ctf save a"), "The arena does already exist!");
		// Both names get the .file text, so a path name is refused with the same message.
		assertHas(run("chat alice /ctf save b.file", "chat alice /ctf save a/../../b"), "The arena name can't contain .file!\n[alice] §6[CTF] §cThe arena name can't contain .file!");
		assertHas(run("chat alice /ctf create", "chat alice /ctf save b"), "You forgot to set the first border location");
		// Borders are set in world and the other points in the nether; one message covers any mix
		// of worlds.
		assertHas(run("chat alice /ctf set border 1", "chat alice /ctf set border 2", "move alice nether 0 64 0",
				"chat alice /ctf set flag red", "chat alice /ctf set flag blue", "chat alice /ctf set spawn red",
				"chat alice /ctf set spawn blue", "chat alice /ctf set spectate", "chat alice /ctf save c"),
				"The arena points are in different worlds!");
	}

	@Test
	public void savesDeletesAndChoosesKitsWithTheirPermission() throws Exception {
		// bob holds ctf.choosekit but not the permission for the kit itself.
		run("join alice", "op alice", "join bob", "perm bob ctf.choosekit");
		assertHas(run("chat alice /ctf setkit Warrior 276x1 364X16", "chat alice /ctf choosekit warrior"),
				"Your kit has been saved.", "[alice] §6[CTF] §cKit warrior chosen.");
		assertEquals("warrior=276x1 364x16", file("kits.file"));
		// Without ctf.kits.warrior, the kit is refused even with ctf.choosekit.
		assertHas(run("chat bob /ctf choosekit warrior"), "[bob] §6[CTF] §cYou don't have permission to use this kit!");
		// Once the permission is granted, bob can choose the kit, and Warrior matches the stored
		// warrior.
		assertHas(run("perm bob ctf.kits.warrior", "chat bob /ctf choosekit Warrior"), "[bob] §6[CTF] §cKit warrior chosen.");
		// 276 lacks the x<amount> part and is rejected.
		assertHas(run("chat alice /ctf setkit warrior 276"), "Incorrect kit data!");
		// choosekit with no name gets the syntax text plus its usage.
		assertHas(run("chat alice /ctf choosekit"), "Wrong command syntax. Use it as following: §6/ctf choosekit <name>");
		assertHas(run("chat alice /ctf setkit warrior", "chat alice /ctf choosekit warrior"),
				"The kit has been deleted.", "The kit you have chosen does not exist!");
	}

	@Test
	public void startsAGameThatGivesKitsAndTeleportsAfterTheCountdown() throws Exception {
		assertHas(game(), "[alice] §6[CTF] §cThe game has been started.", "[bob] §6[CTF] §cYou have joined the game.",
				"[alice] §6[CTF] §cYou were teleported to the §cred", "[bob] §6[CTF] §cYou were teleported to the §9blue");
		assertHas(run("inv bob", "where alice"), "inventory of bob: 276 x 1, 364 x 16", "alice is at world 3.0 64.0 -3.0 90.0 10.0");
	}

	@Test
	public void refusesStartsAndJoins() throws Exception {
		run("join alice", "op alice");
		// Checks run in order: arena exists, kits defined, empty inventory, kit chosen, then
		// already in a game and arena in use.
		assertHas(run("chat alice /ctf start a"), "The arena you have chosen does not exist!");
		arena("a");
		assertHas(run("chat alice /ctf start a"), "Error: There are no kits defined!");
		run("chat alice /ctf setkit warrior 276x1", "give alice 276 1");
		assertHas(run("chat alice /ctf start a"), "Your inventory must be empty!");
		run("drop alice");
		assertHas(run("chat alice /ctf start a"), "You have no kit chosen.");
		run("chat alice /ctf choosekit warrior", "chat alice /ctf start a", "join bob", "op bob", "chat bob /ctf choosekit warrior");
		assertHas(run("chat alice /ctf join a"), "You are already in a game!");
		assertHas(run("chat bob /ctf start a"), "The arena you have chosen is in use!");
		run("chat bob /ctf join a");
		countdown();
		run("join carol", "op carol", "chat carol /ctf choosekit warrior");
		// After the countdown, joins are refused.
		assertHas(run("chat carol /ctf join a"), "The game has already started!");
	}

	@Test
	public void joinStartsAGameWhenNoneIsOpen() throws Exception {
		run("join alice", "op alice");
		arena("a");
		run("chat alice /ctf setkit warrior 276x1", "chat alice /ctf choosekit warrior");
		// With no game open on a, join starts one, and alice becomes its creator.
		assertHas(run("chat alice /ctf join a"), "[alice] §6[CTF] §cThe game has been started.");
		run("join bob", "op bob", "chat bob /ctf choosekit warrior", "join carol", "op carol", "chat carol /ctf choosekit warrior");
		assertHas(run("chat bob /ctf join a", "chat carol /ctf join a"), "[carol] §6[CTF] §cYou have joined the game.");
		// Both joiners are placed on blue.
		assertHas(countdown(), "[bob] §6[CTF] §cYou were teleported to the §9blue", "[carol] §6[CTF] §cYou were teleported to the §9blue");
	}

	@Test
	public void endsAGameLeftWithOnePlayerAndFreesTheArena() throws Exception {
		game("carol");
		// carol's leaving leaves two players, so the game goes on; bob's quit then leaves alice
		// alone and interrupts it.
		assertHas(run("chat carol /ctf leave"), "[carol] §6[CTF] §cYou have left the game.", "[bob] §6[CTF] §6carol §chas left the game.");
		assertHas(run("quit bob"), "The game on arena §ca §6has been interrupted");
		// After the interrupt alice is in no game, and the arena can be started again.
		assertHas(run("chat alice /ctf leave"), "[alice] §6[CTF] §cYou are in no game!");
		assertHas(run("chat alice /ctf start a"), "The game has been started.");
		// carol is no longer a player, so her quit does not touch alice's new game.
		assertLacks(run("quit carol"), "interrupted");
	}

	@Test
	public void winsByBringingTheOtherFlagToTheOwnFlag() throws Exception {
		game();
		// Taking the red flag gives bob two stacks of item 35 x 64.
		assertHas(run("break bob 2 64 -3", "inv bob"), "[bob] §6[CTF] §cYou got the red flag! Run to your base!", "inventory of bob: 35 x 64, 35 x 64");
		assertHas(run("click bob 18 64 -18"), "[alice] §6[CTF] §cThe blue team won!", "cancelled");
		// The carrier is emptied, and the players go to the spectator spot.
		assertHas(run("inv bob", "where alice"), "inventory of bob: nothing", "alice is at world 30.0 64.0 30.0 45.0 0.0");
		assertHas(run("chat alice /ctf start a"), "The game has been started.");
	}

	@Test
	public void returnsTheFlagOfACarrierWhoDiesAndRespawnsWithTheKit() throws Exception {
		game("carol");
		run("break alice 18 64 -18");
		// alice dies with the blue flag: it returns, nothing drops, and she respawns at the red
		// spawn.
		assertHas(run("die alice"), "[alice] §6[CTF] §cYou lost the blue flag.", "[bob] §6[CTF] §cThe blue flag returned.",
				"alice died, dropping: nothing", "alice respawned at world 3.0 64.0 -3.0 90.0 10.0");
		// The kit is given again on respawn.
		assertHas(run("inv alice"), "inventory of alice: 276 x 1, 364 x 16");
		assertLacks(run("click alice 2 64 -3"), "won");
		// bob takes the red flag and quits, after which carol can take it.
		assertHas(run("break bob 2 64 -3", "quit bob", "break carol 2 64 -3"), "[carol] §6[CTF] §cYou got the red flag!");
	}

	@Test
	public void keepsOutsidersOutAndPlayersFromChangingTheArena() throws Exception {
		game();
		// carol logs in during the game and is moved to the spectator spot.
		assertHas(run("join carol", "where carol"), "[carol] §6[CTF] §cYou logged into a running game so you got teleported out.",
				"carol is at world 30.0 64.0 30.0 45.0 0.0");
		// Moving into the arena as an outsider is refused.
		assertHas(run("move carol world 1 64 -1"), "[carol] §6[CTF] §cYou're not allowed to go in a running game!");
		assertHas(run("break alice 5 64 -5"), "§6[CTF] §cYou can't break blocks while you're playing!", "cancelled");
		// The place message is expected without the [CTF] prefix.
		assertHas(run("place bob 5 64 -5 wool"), "[bob] §6You can't place blocks while you're playing!", "cancelled");
		assertHas(run("drop bob"), "[bob] §6[CTF] §cYou can't drop items while you're playing!", "cancelled");
	}

	@Test
	public void writesEveryTextToTheLanguageFileAndUsesEditedOnes() throws Exception {
		String texts = file("language.file");
		// The 65 lines are the version line plus one line for each of the 64 texts.
		assertEquals(65, texts.split("\n").length);
		assertHas(texts, "version=4\n", "noPermission=You don't have permission", "placeBlocks=", "noSignPermission=");
		// noGameJoined is edited and invalidCommand is blanked; restart reads the file again.
		write("language.file", texts.replace("noGameJoined=You are in no game!", "noGameJoined=Nowhere.")
				.replace("invalidCommand=The command you tried to use could not be found.", "invalidCommand="));
		restart();
		// The edited text is used, and the blank one falls back to its built-in text.
		assertHas(run("join alice", "chat alice /ctf leave", "chat alice /ctf bogus"), "[alice] §6[CTF] §cNowhere.",
				"[alice] §6[CTF] §cThe command you tried to use could not be found.");
	}

	@Test
	public void upgradesOlderLanguageFilesByAddingOnlyNewerKeys() throws Exception {
		write("language.file", "version=1\nleftGame=Bye.");
		restart();
		String texts = file("language.file");
		// The version becomes 4, leftGame keeps its edited text, and the keys added after version
		// 1 are appended from dropItemsInGame on.
		assertHas(texts, "version=4\nleftGame=Bye.\ndropItemsInGame=", "\nnoKitPermission=");
		// Keys that existed at version 1 but are missing from the file are not restored.
		assertLacks(texts, "noPermission=");
		write("language.file", "version=2\ngotRedFlag=Red!");
		restart();
		// A version-2 file gets exactly the three newer keys, after its own line.
		assertEquals("version=4\ngotRedFlag=Red!\nnoKitPermission=You don't have permission to use this kit!\n"
				+ "noSignPermission=You don't have permission to do that!\nonlyPlayers=Only players can use this command.", file("language.file"));
	}

	@Test
	public void formatsSignsForPermittedPlayersAndUsesThemOnClick() throws Exception {
		run("join alice", "op alice", "join bob", "perm bob ctf.choosekit", "perm bob ctf.kits.warrior");
		arena("a");
		run("chat alice /ctf setkit warrior 276x1");
		// bob holds only the kit permissions, and his sign text stays unformatted.
		assertHas(run("sign bob 40 64 40 [ctf-kit] warrior"), "sign at 40 64 40: [ctf-kit] | warrior |  | ");
		// alice's signs get a gold title and a red lower-cased name, so A becomes a.
		assertHas(run("sign alice 41 64 40 [CTF-Kit] Warrior", "sign alice 42 64 40 [ctf-arena] A"),
				"sign at 41 64 40: §6[CTF-Kit] | §cwarrior |  | ", "sign at 42 64 40: §6[CTF-Arena] | §ca |  | ");
		// Clicking a formatted kit sign chooses the kit as choosekit would.
		assertHas(run("click bob 41 64 40"), "[bob] §6[CTF] §cKit warrior chosen.");
		// alice has no kit chosen, so the arena sign refuses her; bob, holding join and start,
		// opens a game since none runs.
		assertHas(run("click alice 42 64 40", "perm bob ctf.join", "perm bob ctf.start", "click bob 42 64 40"),
				"[alice] §6[CTF] §cYou have no kit chosen.", "[bob] §6[CTF] §cThe game has been started.");
	}

	@Test
	public void breaksSignsOnlyWithPermissionWhileSneaking() throws Exception {
		run("join alice", "op alice", "sign alice 40 64 40 [ctf-kit] warrior", "join bob");
		// Without ctf.signs.break, the break is cancelled.
		assertHas(run("break bob 40 64 40"), "cancelled");
		// With the permission but without sneaking, the break is still cancelled.
		assertHas(run("perm bob ctf.signs.break", "break bob 40 64 40"), "cancelled");
		// Sneaking with the permission breaks the sign silently, and clicking the spot afterwards
		// gives no reply.
		assertEquals("", run("sneak bob on", "break bob 40 64 40", "click alice 40 64 40"));
		run("sign alice 40 64 40 [ctf-kit] warrior", "sneak alice on");
		// Neither a sneaking nor a normal click on the rebuilt sign is expected to reply.
		assertEquals("", run("click alice 40 64 40", "sneak alice off", "click alice 40 64 40"));
	}
}
