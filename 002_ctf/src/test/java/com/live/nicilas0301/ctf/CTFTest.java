/*
 * Drives the plug-in through text commands given to run and checks the output, the arena file and
 * kits.file. Here anyone can create arenas without op, and messages carry gold and yellow codes
 * without a [CTF] prefix. A /list command prints the running arenas and games, and malformed
 * sub-commands answer Wrong syntax. noGames empties the static games, arenas and chosen kits in
 * CTFLoader before each test, so no state leaks from one test to the next.
 */
package com.live.nicilas0301.ctf;

import static org.junit.Assert.assertEquals;

import org.bukkit.StandInTest;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays version 0.1 (002_ctf) in the server stand-in, one feature a test, then the rules in which it
 * differs from 001_ctf.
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
		// alice is never opped, yet the plug-in answers her.
		assertHas(run("join alice", "chat alice /ctf", "chat alice /ctf help"), "[INFO] [CTF] CTF enabled.",
				"[alice] §eCTF has been developed by: §6Samplecrafter", "[alice] §6== CTF command help ==",
				"[alice] §c/ctf kit add <kit name> <item>");
		// Disabling replies to the sender and logs, after which /ctf is unknown.
		assertHas(run("chat alice /disable", "chat alice /ctf"), "[alice] §eDisabled.", "[INFO] [CTF] CTF disabled.",
				"[alice] Unknown command.");
	}

	@Test
	public void anyoneSavesAnArenaWithSortedBorders() throws Exception {
		run("join alice");
		String out = arena("a");
		assertHas(out, "[alice] §6The creation has been started.", "[alice] §6Spectator location saved.", "[alice] §6Arena created.");
		// None of the set and save commands behind arena fell through to the Wrong syntax reply.
		assertLacks(out, "Wrong syntax.");
		assertHas(file("arenas/a.file"), "borderX1=0\nborderX2=20\nborderY1=64\nborderY2=70\nborderZ1=-20\nborderZ2=0\n",
				"blueFlagX=18\nblueFlagY=64\nblueFlagZ=-18\n", "redSpawnYaw=90.0\nredSpawnPitch=10.0");
	}

	@Test
	public void refusesArenasThatCannotBeSaved() throws Exception {
		run("join alice");
		arena("a");
		assertHas(run("chat alice /ctf save a"), "This arena does already exist!");
		assertHas(run("chat alice /ctf save b.file"), "The arena name can't contain §e.file");
		// An absolute path is refused as an invalid name.
		assertHas(run("chat alice /ctf save /tmp/b"), "§6Invalid arena name.");
		// With nothing set after create, save names the first border as missing.
		assertHas(run("chat alice /ctf create", "chat alice /ctf save b"), "You forgot to set the first arena border");
		// Border 1 stays in world while every later point is set in the nether, so save reports
		// the borders in different worlds.
		assertHas(run("chat alice /ctf set border 1", "move alice nether 0 64 0", "chat alice /ctf set border 2",
				"chat alice /ctf set flag red", "chat alice /ctf set flag blue", "chat alice /ctf set spawn red",
				"chat alice /ctf set spawn blue", "chat alice /ctf set spectate", "chat alice /ctf save c"),
				"The borders are in different worlds!");
		// Re-setting border 1 in the nether puts all points in one world, and c saves.
		assertHas(run("move alice nether 5 70 5", "chat alice /ctf set border 1", "chat alice /ctf save c"), "§6Arena created.");
	}

	@Test
	public void savesDeletesAndChoosesKits() throws Exception {
		run("join alice");
		// Item text is lower-cased, so 364X16 is stored as 364x16.
		assertHas(run("chat alice /ctf setkit Warrior 276x1 364X16", "chat alice /ctf choosekit warrior"),
				"§6Your kit has been saved.", "§6Kit §cwarrior§6 chosen.");
		assertEquals("warrior=276x1 364x16", file("kits.file"));
		// An item with no id before the x is rejected.
		assertHas(run("chat alice /ctf setkit warrior x1"), "§cIncorrect data!");
		assertHas(run("chat alice /ctf setkit warrior", "chat alice /ctf choosekit warrior"),
				"The kit §6warrior §chas been deleted.", "§6The kit you have chosen does not exist!");
	}

	@Test
	public void startsAGameThatGivesKitsAndTeleportsAfterTheCountdown() throws Exception {
		String out = game();
		assertHas(out, "[alice] §6Game started.", "[bob] §cYou have joined the game.", "Game on arena §ca §6starts in 30 seconds.",
				"[alice] §6You were teleported to the §cred §6spawn location.", "[bob] §6You were teleported to the §9blue §6spawn location.");
		assertLacks(out, "Wrong syntax.");
		assertHas(run("inv bob", "where bob"), "inventory of bob: 276 x 1, 364 x 16", "bob is at world 17.0 64.0 -17.0 270.0 5.0");
	}

	@Test
	public void refusesStartsAndJoins() throws Exception {
		run("join alice", "join bob");
		// Checks run in order: arena exists, kits defined, empty inventory, kit chosen; each setup
		// step clears one check.
		assertHas(run("chat alice /ctf start a"), "§6Arena does not exist.");
		arena("A");
		assertHas(run("chat alice /ctf start a"), "§cError: No kits defined.");
		run("chat alice /ctf setkit warrior 276x1", "give alice 276 1");
		assertHas(run("chat alice /ctf start a"), "§cYour inventory must be empty!");
		run("drop alice");
		assertHas(run("chat alice /ctf start a"), "§cNo kit chosen.");
		String out = run("chat bob /ctf choosekit warrior", "chat bob /ctf join a");
		// Joining an arena no one has started is refused.
		assertHas(out, "§cThe arena is not opened yet.");
		assertLacks(out, "Wrong syntax.");
		run("chat alice /ctf choosekit warrior", "chat alice /ctf start a");
		// alice created the game, so a second start says she is already in one; bob's start finds
		// the arena in use.
		assertHas(run("chat alice /ctf start a"), "§cYou are already in a game!.");
		assertHas(run("chat bob /ctf start a"), "§6Arena in use.");
		assertHas(run("chat alice /ctf join a"), "§cYou have already joined a game!");
		countdown();
		// After the countdown, joins are refused.
		assertHas(run("chat bob /ctf join a"), "§cThe game has already started!");
	}

	@Test
	public void answersWrongSyntaxToAnUnknownSubCommandOnly() throws Exception {
		run("join alice");
		// An unknown sub-command and set border with no number each get exactly one Wrong syntax
		// line, but an unknown set target gets no reply at all.
		assertEquals("[alice] §6Wrong syntax.\n", run("chat alice /ctf bogus"));
		assertEquals("[alice] §6Wrong syntax.\n", run("chat alice /ctf set border"));
		assertEquals("", run("chat alice /ctf set bogus"));
	}

	@Test
	public void endsAGameLeftByQuittingWithOnePlayer() throws Exception {
		game("carol");
		// carol quits while carrying the red flag; with two players left the game goes on, and bob
		// can take the flag.
		run("break carol 2 64 -3");
		assertLacks(run("quit carol"), "interrupted");
		assertHas(run("break bob 2 64 -3"), "You got the red flag!");
		// bob's quit leaves one player, so the interruption is broadcast and alice is sent to the
		// spectator spot.
		assertHas(run("quit bob"), "[broadcast] §6Game on arena §ca §6interrupted (too less players).");
		assertHas(run("where alice"), "alice is at world 30.0 64.0 30.0 45.0 0.0");
		// Arena a is gone from the running arenas list.
		assertLacks(run("chat alice /list"), "[alice] a\n");
		// An outsider's quit leaves the creator's game alone; a game interrupted in its countdown never starts.
		assertHas(run("join bob", "chat bob /ctf start a"), "[bob] §6Game started.");
		assertLacks(run("quit alice"), "interrupted");
		assertHas(run("join carol", "chat carol /ctf join a", "quit carol"), "interrupted");
		assertLacks(countdown(), "teleported");
	}

	@Test
	public void winsByBringingTheOtherFlagToTheOwnFlag() throws Exception {
		game();
		assertHas(run("break bob 2 64 -3"), "[bob] §6You got the red flag! Run to your base!", "cancelled");
		// bob, on blue, carries the red flag to the blue flag at 18 64 -18, and blue wins.
		assertHas(run("click bob 18 64 -18"), "[alice] §6The blue team won!", "cancelled");
		assertHas(run("where alice", "where bob"), "alice is at world 30.0 64.0 30.0 45.0 0.0", "bob is at world 30.0 64.0 30.0 45.0 0.0");
		assertLacks(run("chat alice /list"), "[alice] a\n");
	}

	@Test
	public void returnsTheFlagOfACarrierWhoDiesAndRespawnsAtTheTeamSpawn() throws Exception {
		game();
		run("break alice 18 64 -18");
		// alice dies with the blue flag: the flag returns, her kit items drop, and she respawns at
		// the red spawn.
		assertHas(run("die alice"), "[alice] §6You lost the blue flag.", "[bob] §6The blue flag returned.",
				"alice died, dropping: 276 x 1, 364 x 16", "alice respawned at world 3.0 64.0 -3.0 90.0 10.0");
		// Without the flag, clicking her own flag is no win.
		assertLacks(run("click alice 2 64 -3"), "won");
	}

	@Test
	public void keepsOutsidersOutAndPlayersFromChangingTheArena() throws Exception {
		game();
		// carol logs in during the game and is put on the spectator spot with the not-allowed
		// message.
		assertHas(run("join carol", "where carol"), "[carol] §6You're not allowed to go into a running game!",
				"carol is at world 30.0 64.0 30.0 45.0 0.0");
		// 0 70 -20 is a border corner, and moving there counts as entering the arena, so the
		// bounds include their edges.
		assertHas(run("move carol world 0 70 -20", "where carol"), "carol is at world 30.0 64.0 30.0");
		assertHas(run("break alice 5 64 -5"), "§6You can't break blocks while you're playing!", "cancelled");
		assertHas(run("place bob 5 64 -5 wool"), "§6You can't place blocks while you're playing!", "cancelled");
	}

	@Test
	public void listsRunningArenasAndGames() throws Exception {
		run("join alice");
		// With no games, /list prints both headers with blank lines and nothing else.
		assertEquals("[alice] Running arenas:\n\n\n[alice] \nRunning games:\n\n\n", run("chat alice /list"));
		game();
		// Games are listed by the default class-name-and-hash text of CTFGame.
		assertHas(run("chat alice /list"), "[alice] a\n", "[alice] com.live.nicilas0301.ctf.CTFGame@");
	}
}
