// Stand-in for the Bukkit server and API: the materials the plug-in names, with their old ids.
package org.bukkit;

public enum Material {
	AIR(0), WOOL(35), SIGN(323), WALL_SIGN(68), SIGN_POST(63);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	// The material with this id, or null for an id the stand-in does not name.
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) return material;
		}
		return null;
	}
}
