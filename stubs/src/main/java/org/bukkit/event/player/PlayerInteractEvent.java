// Stand-in for the Bukkit server and API: a player clicks a block, or air.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
	private final Block clicked;

	// clicked is null when the player clicks air.
	public PlayerInteractEvent(Player player, Block clicked) {
		super(player);
		this.clicked = clicked;
	}

	public Block getClickedBlock() {
		return clicked;
	}
}
