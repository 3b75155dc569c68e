// Stand-in for the Bukkit server and API: a dead player comes back, at the location the handlers leave.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerRespawnEvent extends Event {
	private Location respawn;

	public PlayerRespawnEvent(Player player, Location respawn) {
		super(player);
		this.respawn = respawn;
	}

	public Location getRespawnLocation() {
		return respawn;
	}

	public void setRespawnLocation(Location respawn) {
		this.respawn = respawn;
	}
}
