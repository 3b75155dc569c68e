// Stand-in for the Bukkit server and API: a world, holding the blocks that are not air and the
// text of its signs.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public class World {
	private final String name;
	private final Map<String, Material> types = new HashMap<String, Material>();
	private final Map<String, String[]> signs = new HashMap<String, String[]>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized Material getType(int x, int y, int z) {
		Material type = types.get(x + " " + y + " " + z);
		return type == null ? Material.AIR : type;
	}

	// Setting a block drops any sign text that stood there.
	public synchronized void setType(int x, int y, int z, Material type) {
		types.put(x + " " + y + " " + z, type);
		signs.remove(x + " " + y + " " + z);
	}

	public synchronized String[] getSignLines(int x, int y, int z) {
		String[] lines = signs.get(x + " " + y + " " + z);
		return lines == null ? new String[] { "", "", "", "" } : lines.clone();
	}

	public synchronized void setSignLines(int x, int y, int z, String[] lines) {
		signs.put(x + " " + y + " " + z, lines.clone());
	}
}
