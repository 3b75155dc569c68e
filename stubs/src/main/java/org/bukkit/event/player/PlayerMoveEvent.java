// Stand-in for the Bukkit server and API: a player has moved; the player already stands at the new place.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerMoveEvent extends Event {
	public PlayerMoveEvent(Player player) {
		super(player);
	}
}
