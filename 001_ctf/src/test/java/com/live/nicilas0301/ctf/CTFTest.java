/*
 * Drives the plug-in with text commands given to run (join, op, perm, chat, move, break, place,
 * click, die, quit, inv, where) and checks the returned output. assertHas and assertLacks check it
 * by substring, and assertEquals checks exact text, including files the plug-in writes. Most tests
 * rely on the layout the assertions expect from arena: borders 0..20, 64..70 and -20..0, red flag
 * at 2 64 -3, blue flag at 18 64 -18, red spawn 3 64 -3, blue spawn 17 64 -17 and spectator spot
 * 30 64 30, all in world. Each test opens with noGames because games, arenas and chosen kits live
 * in static fields of CTFLoader that outlive a single test.
 */
package com.live.nicilas0301.ctf;

import static org.junit.Assert.assertEquals;

import org.bukkit.StandInTest;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays version 0.2 (001_ctf) in the server stand-in, one feature a test, then the rules they rest on.
 */
public class CTFTest extends StandInTest {
	/**
	 * Without this reset, an arena left in runningArenas by an earlier test would answer "in use",
	 * and a kit left in chosenKits would make the "No kit chosen" check depend on test order.
	 */
	@Before
	public void noGames() {
		CTFLoader.runningGames.clear();
		CTFLoader.runningArenas.clear();
		CTFLoader.chosenKits.clear();
	}

	@Test
	public void enablesAnswersHelpAndDisables() throws Exception {
		// Opping alice first lets the op-only replies appear; a bare /ctf answers with the
		// developer line, and /ctf help lists the sub-commands.
		assertHas(run("join alice", "op alice", "chat alice /ctf", "chat alice /ctf help"),
				"[INFO] [CTF] CTF has been enabled successfully.", "[alice] §6[CTF] §cCTF has been developed by",
				"[alice] §6== CTF command help ==", "[alice] §c/ctf leave §6- leaves the game");
		// The console may read help, but start needs a player, so it gets the only-players reply
		// instead of an arena error.
		assertHas(run("console ctf help", "console ctf start a"), "[console] §6== CTF command help ==",
				"[console] §6[CTF] §cOnly players can use this command.");
		// After /disable the plug-in no longer answers ctf, so the server's own Unknown command
		// reply shows.
		assertHas(run("chat alice /disable", "chat alice /ctf"), "CTF has been disabled successfully.",
				"[alice] Unknown command.");
	}

	@Test
	public void savesArenaWithSortedBordersBlockFlagsAndSpawns() throws Exception {
		run("join alice", "op alice");
		assertHas(arena("a"), "The arena has been created successfully.");
		// Each border axis is stored as the smaller value and then the larger, whatever order the
		// two border points were set in; flags are stored as whole numbers, and spawns as decimals
		// with yaw and pitch.
		assertHas(file("arenas/a.file"), "borderX1=0\nborderX2=20\nborderY1=64\nborderY2=70\nborderZ1=-20\nborderZ2=0\n",
				"redFlagX=2\nredFlagY=64\nredFlagZ=-3\n", "blueSpawnX=17.0\nblueSpawnY=64.0\nblueSpawnZ=-17.0\nblueSpawnYaw=270.0\nblueSpawnPitch=5.0",
				"specSpawnYaw=45.0", "world=world");
	}

	@Test
	public void refusesArenasThatCannotBeSaved() throws Exception {
		// bob may start games but lacks the right to create an arena, so create is refused before
		// any arena work.
		run("join alice", "join bob", "perm bob ctf.start");
		assertHas(run("chat bob /ctf create"), "[bob] §6[CTF] §cYou don't have permission");
		run("op alice");
		arena("a");
		assertHas(run("chat alice /ctf save a"), "This arena does already exist!");
		// The name may not contain the .file ending used for arena files.
		assertHas(run("chat alice /ctf save b.file"), "The arena name can't contain §6.file");
		// Both path-step names get the not-valid reply, which is separate from the .file check
		// above.
		assertHas(run("chat alice /ctf save ../b", "chat alice /ctf save ."), "The arena name is not valid!");
		// Only border 1 is set, so save reports the second border as the first missing point.
		assertHas(run("chat alice /ctf create", "chat alice /ctf set border 1", "chat alice /ctf save b"),
				"You forgot to set the second arena border");
		// Every point except the spectator spot is set in world; the spectator spot is then taken
		// in the nether, and save names that spot as the one in a different world.
		assertHas(run("chat alice /ctf set border 2", "chat alice /ctf set flag red", "chat alice /ctf set flag blue",
				"chat alice /ctf set spawn red", "chat alice /ctf set spawn blue", "move alice nether 0 64 0",
				"chat alice /ctf set spectate", "chat alice /ctf save c"), "The spectator location is in a different world!");
		// Setting only the spectator spot again in world lets c save, so the points set before the
		// failed save were kept.
		assertHas(run("move alice world 30 64 30", "chat alice /ctf set spectate", "chat alice /ctf save c"), "The arena has been created successfully.");
		// An unknown border number or flag colour answers with the usage line for that set target.
		assertHas(run("chat alice /ctf set border 3", "chat alice /ctf set flag green"),
				"§6/ctf set border 1/2", "§6/ctf set flag blue/red");
	}

	@Test
	public void savesDeletesAndChoosesKits() throws Exception {
		run("join alice", "op alice");
		// Kit name and item text are lower-cased on save, so "Warrior 276X1" is stored as
		// warrior=276x1 and WARRIOR still finds it.
		assertHas(run("chat alice /ctf setkit Warrior 276X1 364x16", "chat alice /ctf choosekit WARRIOR"),
				"Your kit has been saved.", "§6Kit §cwarrior§6 chosen.");
		assertEquals("warrior=276x1 364x16", file("kits.file"));
		// One bad item, here sword, rejects the whole kit; the next check shows the file left as
		// it was.
		assertHas(run("chat alice /ctf setkit warrior 276x1 sword"), "Incorrect data!");
		assertEquals("warrior=276x1 364x16", file("kits.file"));
		// setkit with a name and no items deletes the kit, after which choosing it fails.
		assertHas(run("chat alice /ctf setkit warrior", "chat alice /ctf choosekit warrior"),
				"The kit §6warrior §chas been deleted.", "The kit you have chosen does not exist!");
	}

	@Test
	public void startsAGameThatGivesKitsAndTeleportsAfterTheCountdown() throws Exception {
		String out = game();
		assertHas(out, "[alice] §6Game started.", "[bob] §6[CTF] §cYou have joined the game.",
				"Game on arena §6a §cstarts in 30 seconds.", "Game on arena §6a §cstarted.",
				"[alice] §6[CTF] §cYou were teleported to the §cred", "[bob] §6[CTF] §cYou were teleported to the §9blue");
		// Items 276 x 1 and 364 x 16 are the kit; alice stands on the red spawn and bob on the
		// blue one, each with that spawn's yaw and pitch.
		assertHas(run("inv alice", "where alice", "where bob"), "inventory of alice: 276 x 1, 364 x 16",
				"alice is at world 3.0 64.0 -3.0 90.0 10.0", "bob is at world 17.0 64.0 -17.0 270.0 5.0");
	}

	@Test
	public void refusesStarts() throws Exception {
		run("join alice", "op alice");
		// Checks come in this order: arena exists, kits defined, empty inventory, kit chosen, not
		// already in a game, arena free. Each setup step below clears one check to reach the next.
		assertHas(run("chat alice /ctf start a"), "The arena you have chosen does not exist!");
		// The arena is created as A but started as a, so arena names match without regard to case.
		arena("A");
		assertHas(run("chat alice /ctf start a"), "There are no kits defined.");
		run("chat alice /ctf setkit warrior 276x1", "give alice wool 1");
		assertHas(run("chat alice /ctf start a"), "Your inventory must be empty!");
		run("drop alice");
		assertHas(run("chat alice /ctf start a"), "No kit chosen.");
		run("chat alice /ctf choosekit warrior", "chat alice /ctf start a");
		assertHas(run("chat alice /ctf start a"), "You are already in a game!");
		run("join bob", "op bob", "chat bob /ctf choosekit warrior");
		assertHas(run("chat bob /ctf start a"), "The arena you have chosen is in use.");
	}

	@Test
	public void joinBalancesTeamsUntilTheGameStarts() throws Exception {
		run("join alice", "op alice");
		arena("a");
		run("chat alice /ctf setkit warrior 276x1");
		for (String name : new String[] { "bob", "carol", "dave" }) {
			run("join " + name, "op " + name, "chat " + name + " /ctf choosekit warrior");
		}
		// Joining before anyone has started the arena is refused.
		assertHas(run("chat bob /ctf join a"), "The arena is not opened yet.");
		run("chat alice /ctf choosekit warrior", "chat alice /ctf start a", "chat bob /ctf join a", "chat carol /ctf join a");
		assertHas(run("chat bob /ctf join a"), "You have already joined a game!");
		run("chat dave /ctf join a");
		// The expected split is two a side: alice and dave on red, bob and carol on blue.
		assertHas(countdown(), "[alice] §6[CTF] §cYou were teleported to the §cred", "[bob] §6[CTF] §cYou were teleported to the §9blue",
				"[carol] §6[CTF] §cYou were teleported to the §9blue", "[dave] §6[CTF] §cYou were teleported to the §cred");
		run("join erin", "op erin", "chat erin /ctf choosekit warrior");
		// Once the countdown has run out, joins are refused.
		assertHas(run("chat erin /ctf join a"), "The game has already started!");
	}

	@Test
	public void endsAGameLeftWithOnePlayerAndFreesTheArena() throws Exception {
		game("carol");
		// carol takes the red flag; after she leaves, bob can take it, so leaving gives up a
		// carried flag.
		run("break carol 2 64 -3");
		assertHas(run("chat carol /ctf leave"), "[carol] §6[CTF] §cYou have left the game.", "[alice] §6[CTF] §6carol §chas left the game.");
		assertHas(run("break bob 2 64 -3"), "You got the red flag!");
		// bob's quit leaves alice alone, which interrupts the game; alice then stands on the
		// spectator spot with an empty inventory.
		assertHas(run("quit bob"), "The game on arena §ca §6has been interrupted");
		assertHas(run("where alice", "inv alice"), "alice is at world 30.0 64.0 30.0 45.0 0.0", "inventory of alice: nothing");
		assertHas(run("chat alice /ctf leave", "chat carol /ctf leave"), "You are not in a game!");
		run("chat carol /ctf start a");
		assertHas(run("chat alice /ctf leave"), "You are not in a game!");
		// An outsider's quit leaves the creator's game alone; a game interrupted in its countdown never starts.
		assertHas(run("chat alice /ctf start a"), "§6Game started.");
		assertLacks(run("quit carol"), "interrupted");
		assertHas(run("join bob", "chat bob /ctf join a", "quit bob"), "has been interrupted");
		assertLacks(countdown(), "teleported");
	}

	@Test
	public void winsByBringingTheOtherFlagToTheOwnFlag() throws Exception {
		game();
		// alice, on red, takes the blue flag at 18 64 -18; the break is cancelled, so the flag
		// block stays.
		assertHas(run("break alice 18 64 -18"), "[alice] §6[CTF] §cYou got the blue flag! Run to your base!", "cancelled");
		// The carrier's inventory is filled with 36 stacks of item 35 x 64: the first stack plus
		// 35 repeats.
		assertHas(run("inv alice"), "inventory of alice: 35 x 64" + repeat(", 35 x 64", 35) + "\n");
		// Clicking her own flag while carrying the blue one wins for red.
		assertHas(run("click alice 2 64 -3"), "[bob] §6[CTF] §cThe red team won!", "cancelled");
		assertHas(run("inv alice", "inv bob", "where alice", "where bob"), "inventory of alice: nothing", "inventory of bob: nothing",
				"alice is at world 30.0 64.0 30.0 45.0 0.0", "bob is at world 30.0 64.0 30.0 45.0 0.0");
		// The arena is free again after a win.
		assertHas(run("chat alice /ctf start a"), "§6Game started.");
	}

	@Test
	public void returnsTheFlagOfACarrierWhoDiesAndRespawnsWithTheKit() throws Exception {
		game("carol");
		run("break bob 2 64 -3");
		// Death returns the flag, drops nothing and respawns bob, on blue, at the blue spawn.
		assertHas(run("die bob"), "[bob] §6[CTF] §cYou lost the red flag.", "[alice] §6[CTF] §cThe red flag returned.",
				"bob died, dropping: nothing", "bob respawned at world 17.0 64.0 -17.0 270.0 5.0");
		// The kit is back after respawn and is still there after a move inside the arena.
		assertHas(run("inv bob", "move bob world 17 64 -16", "inv bob"), "inventory of bob: 276 x 1, 364 x 16\ninventory of bob: 276 x 1, 364 x 16\n");
		// Clicking his own flag without the enemy flag is no win.
		assertLacks(run("click bob 18 64 -18"), "won");
		assertHas(run("break bob 2 64 -3"), "You got the red flag!");
		// bob quits while carrying the flag again, and carol can take it next, so quitting frees
		// the flag too.
		assertHas(run("quit bob", "break carol 2 64 -3"), "You got the red flag!");
	}

	@Test
	public void keepsOutsidersOutAndPlayersFromChangingTheArena() throws Exception {
		game();
		assertHas(run("join carol", "where carol"), "[carol] §6[CTF] §cYou logged into a running game so you got teleported out.",
				"carol is at world 30.0 64.0 30.0 45.0 0.0");
		// An outsider moving into the arena bounds is turned back to the spectator spot, while a
		// player moves freely inside.
		assertHas(run("move carol world 10 65 -10", "where carol"), "[carol] §6[CTF] §cYou're not allowed to go into a running game!",
				"carol is at world 30.0 64.0 30.0 45.0 0.0");
		assertHas(run("move alice world 10 65 -10", "where alice"), "alice is at world 10.0 65.0 -10.0");
		// Breaking, placing and dropping by players are each cancelled with a message.
		assertHas(run("break alice 5 64 -5"), "You can't break blocks while you're playing!", "cancelled");
		assertHas(run("place bob 5 64 -5 wool"), "You can't place blocks while you're playing!", "cancelled");
		assertHas(run("drop alice"), "You can't drop items while you're playing!", "cancelled");
		// carol is in no game, so her place at 40 64 40 gives no message and drop only reports she
		// has nothing.
		assertHas(run("place carol 40 64 40 wool", "drop carol"), "carol has nothing to drop");
	}

	/**
	 * Concatenates text the given number of times; zero or fewer gives the empty string.
	 */
	private static String repeat(String text, int times) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < times; i++) all.append(text);
		return all.toString();
	}
}
