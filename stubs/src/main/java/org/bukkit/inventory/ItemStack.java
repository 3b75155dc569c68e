// Stand-in for the Bukkit server and API: a stack of items of one id.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final int id;
	private int amount;

	public ItemStack(Material type, int amount) {
		this(type.getId(), amount);
	}

	public ItemStack(int id, int amount) {
		this.id = id;
		this.amount = amount;
	}

	// null for an id that the stand-in's Material does not name.
	public Material getType() {
		return Material.getMaterial(id);
	}

	public int getTypeId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return id + " x " + amount;
	}
}
