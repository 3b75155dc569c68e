// Stand-in for the Bukkit server and API: loads the one plug-in, and routes commands and events
// to it until it is disabled.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private JavaPlugin plugin;
	private String name;

	public PluginManager(Server server) {
		this.server = server;
	}

	// Reads plugin.yml through the loader, creates its main class, takes its commands and enables it.
	public synchronized JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		name = (String) description.get("name");
		plugin.init(server, name);
		Map<?, ?> names = (Map<?, ?>) description.get("commands");
		if (names != null) {
			for (Object name : names.keySet()) commands.put(name.toString().toLowerCase(), new Command(name.toString()));
		}
		plugin.onEnable();
		return plugin;
	}

	// The plug-in of this name while it is enabled, or null.
	public synchronized JavaPlugin getPlugin(String name) {
		return name.equals(this.name) ? plugin : null;
	}

	public synchronized void registerEvents(Listener listener, JavaPlugin owner) {
		listeners.add(listener);
	}

	// Calls onDisable once, then drops the plug-in's listeners and commands.
	public synchronized void disablePlugin(JavaPlugin owner) {
		if (owner == null || owner != plugin) return;
		plugin = null;
		listeners.clear();
		commands.clear();
		owner.onDisable();
	}

	// A command line without its "/": the first word names the command, the rest are its arguments.
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command;
		JavaPlugin target;
		synchronized (this) {
			command = commands.get(words[0].toLowerCase());
			target = plugin;
		}
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			target.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		catch (RuntimeException ex) {
			server.print("An internal error occurred while running /" + line.trim());
			server.printStackTrace(ex);
		}
	}

	// Hands the event to every @EventHandler method that takes it, in the order of their names.
	public <T extends Event> T callEvent(T event) {
		Listener[] targets;
		synchronized (this) {
			targets = listeners.toArray(new Listener[0]);
		}
		for (Listener listener : targets) {
			Method[] methods = listener.getClass().getMethods();
			Arrays.sort(methods, new Comparator<Method>() {
				@Override
				public int compare(Method a, Method b) {
					return a.getName().compareTo(b.getName());
				}
			});
			for (Method method : methods) {
				Class<?>[] parameters = method.getParameterTypes();
				if (!method.isAnnotationPresent(EventHandler.class) || parameters.length != 1 || !parameters[0].isInstance(event)) continue;
				try {
					method.invoke(listener, event);
				}
				catch (InvocationTargetException ex) {
					server.print("Could not pass " + event.getClass().getSimpleName() + " to " + method.getName());
					server.printStackTrace(ex.getCause());
				}
				catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return event;
	}
}
