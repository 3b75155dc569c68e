// Stand-in for the Bukkit server and API: the base of the plug-in tests. Each test starts a
// server on an empty server folder, enables the plug-in of the test's module from its own
// plugin.yml, and types console lines as a user would.
package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

public abstract class StandInTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Console console;

	@Before
	public void startServer() throws Exception {
		delete(new File("plugins"));
		server = new Server(new PrintStream(out, true, "UTF-8"));
		console = new Console(server);
		console.load(getClass().getClassLoader());
	}

	@After
	public void stopServer() throws Exception {
		countdown();
		console.line("stop");
	}

	// Disables the plug-in and enables a new one, on the server folder as it is.
	protected String restart() throws Exception {
		console.line("stop");
		console.load(getClass().getClassLoader());
		return run();
	}

	// Runs the console lines and returns all the server printed since the last call.
	protected String run(String... lines) throws Exception {
		for (String line : lines) console.line(line);
		synchronized (server) {
			String text = out.toString("UTF-8");
			out.reset();
			return text;
		}
	}

	// Ends the 30 s wait of every game that is counting down, as its comment allows, and returns
	// once kits are given and players teleported.
	protected String countdown() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.live.nicilas0301.ctf.CTFGame$")) {
				thread.interrupt();
				thread.join();
			}
		}
		return run();
	}

	// The op alice builds and saves an arena around the world spawn: blocks 0..20, 64..70, -20..0,
	// red flag block 2 64 -3, blue flag block 18 64 -18, red spawn 3 64 -3, blue spawn 17 64 -17,
	// spectator point 30 64 30. The borders are set max first.
	protected String arena(String name) throws Exception {
		return run("chat alice /ctf create", "move alice world 20.7 70 0", "chat alice /ctf set border 1",
				"move alice world 0 64 -20", "chat alice /ctf set border 2",
				"move alice world 2.5 64 -2.5", "chat alice /ctf set flag red",
				"move alice world 18 64 -18", "chat alice /ctf set flag blue",
				"move alice world 3 64 -3 90 10", "chat alice /ctf set spawn red",
				"move alice world 17 64 -17 270 5", "chat alice /ctf set spawn blue",
				"move alice world 30 64 30 45 0", "chat alice /ctf set spectate", "chat alice /ctf save " + name);
	}

	// The ops alice (red, who starts), bob (blue) and the other players join a game on arena "a"
	// with kit warrior (276x1 364x16); the countdown is over.
	protected String game(String... others) throws Exception {
		run("join alice", "op alice", "join bob", "op bob");
		arena("a");
		String out = run("chat alice /ctf setkit warrior 276x1 364x16", "chat alice /ctf choosekit warrior",
				"chat bob /ctf choosekit warrior", "chat alice /ctf start a", "chat bob /ctf join a");
		for (String name : others) {
			out += run("join " + name, "op " + name, "chat " + name + " /ctf choosekit warrior", "chat " + name + " /ctf join a");
		}
		return out + countdown();
	}

	// The text of a file under plugins/CTF/.
	protected static String file(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get("plugins/CTF", path)), "UTF-8");
	}

	protected static void write(String path, String text) throws Exception {
		Files.write(Paths.get("plugins/CTF", path), text.getBytes("UTF-8"));
	}

	protected static void assertHas(String output, String... parts) {
		for (String part : parts) {
			if (!output.contains(part)) throw new AssertionError("expected \"" + part + "\" in:\n" + output);
		}
	}

	protected static void assertLacks(String output, String part) {
		if (output.contains(part)) throw new AssertionError("did not expect \"" + part + "\" in:\n" + output);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}
}
