// Stand-in for the Bukkit server and API: one block position in a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	public Material getType() {
		return world.getType(x, y, z);
	}

	public void setType(Material type) {
		world.setType(x, y, z, type);
	}

	// The stand-in keeps state only for signs: the lines written on this block.
	public Sign getState() {
		return new Sign(world.getSignLines(x, y, z));
	}

	// Turns the block to air; the stand-in drops no item for it.
	public boolean breakNaturally() {
		world.setType(x, y, z, Material.AIR);
		return true;
	}
}
