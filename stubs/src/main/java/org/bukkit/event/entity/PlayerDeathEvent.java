// Stand-in for the Bukkit server and API: a player has died; what stays in the drops falls to the ground.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
	private final List<ItemStack> drops;

	public PlayerDeathEvent(Player player, List<ItemStack> drops) {
		super(player);
		this.drops = drops;
	}

	public Player getEntity() {
		return getPlayer();
	}

	public List<ItemStack> getDrops() {
		return drops;
	}
}
