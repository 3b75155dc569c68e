/*
 * Enforces capture-the-flag rules for the games in CTFLoader.runningGames by reacting to server
 * events. Each handler loops over a snapshot array of that list, skips null slots left by ended
 * games, and matches the player by UUID string against the game's red and blue sets. Breaking the
 * enemy flag block makes a player the carrier, the carrier clicking their own flag block wins and
 * ends the game, and dying or quitting drops the carried flag. Outsiders who move or join inside
 * an arena are sent to its spectator spawn, and team members may not break other blocks or place
 * any.
 */
package com.live.nicilas0301.ctf;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class CTFEventListener implements Listener{
	@EventHandler
	public void playerRespawn(PlayerRespawnEvent evt){
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				String uuid = evt.getPlayer().getUniqueId().toString();
				// If building the spawn location throws, the catch swallows it and the event keeps
				// the respawn location it already had.
				try{
					if(game.playersRed.contains(uuid)){
						evt.setRespawnLocation(game.getRespawnLocation(true));
					}
					if(game.playersBlue.contains(uuid)){
						evt.setRespawnLocation(game.getRespawnLocation(false));
					}
				}
				catch(Exception ex){
					
				}
			}
		}
	}
	
	@EventHandler
	public void playerLeave(PlayerQuitEvent evt){
		// toArray gives a fixed copy, so this loop is unaffected when checkToContinue, done or
		// clearGames null a slot or replace the list mid-loop.
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				// Only the game the player was in is checked.
				if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
					continue;
				}
				if(game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
					game.playersBlue.remove(evt.getPlayer().getUniqueId().toString());
					// Clearing here means the game kit does not leave the game with the player.
					evt.getPlayer().getInventory().clear();
				}
				if(game.playersRed.contains(evt.getPlayer().getUniqueId().toString())){
					game.playersRed.remove(evt.getPlayer().getUniqueId().toString());
					evt.getPlayer().getInventory().clear();
				}
				// Also returns a flag the player carried.
				game.removePlayer(evt.getPlayer().getUniqueId().toString());
				// A game left with one or zero players is ended.
				game.checkToContinue();
				// Runs after checkToContinue may have freed this game's slot; an all-null list is
				// then replaced with an empty one.
				CTFGame.clearGames();
			}
		}
	}
	
	@EventHandler
	public void playerMove(PlayerMoveEvent evt){
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				// The started flag is not checked, so this applies from the moment a game is
				// listed, including its countdown; team members inside the box are left alone.
				if(game.isAtIllegalLocation(evt.getPlayer())){
					if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString())){
						if(!game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
							game.kickOutPlayer(evt.getPlayer());
							evt.getPlayer().sendMessage("§6You're not allowed to go into a running game!");
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void playerInteractWithOwnFlag(PlayerInteractEvent evt){
		try{
			String uuid = evt.getPlayer().getUniqueId().toString();
			// A click on air has no clicked block, so these calls throw and the catch below ends
			// the handler quietly.
			int x1 = evt.getClickedBlock().getX();
			int y1 = evt.getClickedBlock().getY();
			int z1 = evt.getClickedBlock().getZ();
			for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
				CTFGame game = (CTFGame) CTFGameObject;
				if(game != null){
					// The red slot holds the red player carrying the blue flag; only x, y and z
					// are compared, not the world. Example: the carrier clicks (3,70,8) while the
					// red flag sits at (3,70,8), so red wins.
					if(uuid.equals(game.getFlagHolder(true))){
						int x2 = game.getFlagBlock(true).getX();
						int y2 = game.getFlagBlock(true).getY();
						int z2 = game.getFlagBlock(true).getZ();
						if((x1 == x2) && (y1 == y2) && (z1 == z2)){
							game.sendMessage("§6The red team won!");
							game.done();
							// Cancelling keeps the click from acting on the flag block, and
							// returning stops the scan so only this game is ended.
							evt.setCancelled(true);
							return;
						}
					}
					if(uuid.equals(game.getFlagHolder(false))){
						int x2 = game.getFlagBlock(false).getX();
						int y2 = game.getFlagBlock(false).getY();
						int z2 = game.getFlagBlock(false).getZ();
						if((x1 == x2) && (y1 == y2) && (z1 == z2)){
							game.sendMessage("§6The blue team won!");
							game.done();
							evt.setCancelled(true);
							return;
						}
					}
				}
			}
		}
		catch(Exception ex){
			return;
		}
	}
	
	@EventHandler
	public void playerWithFlagDies(PlayerDeathEvent evt){
		String uuid = evt.getEntity().getUniqueId().toString();
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				if(uuid.equals(game.getFlagHolder(true))){
					// Clearing the holder is all a return takes, since the flag block itself was
					// never broken.
					game.setFlagHolder(null, true);
					evt.getEntity().sendMessage("§6You lost the blue flag.");
					game.sendMessage("§6The blue flag returned.");
				}
				if(uuid.equals(game.getFlagHolder(false))){
					game.setFlagHolder(null, false);
					evt.getEntity().sendMessage("§6You lost the red flag.");
					game.sendMessage("§6The red flag returned.");
				}
			}
		}
	}
	
	@EventHandler
	public void playerJoin(PlayerJoinEvent evt){
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				// Same check as on move, so a player who logs in inside a running arena is moved
				// out at once.
				if(game.isAtIllegalLocation(evt.getPlayer())){
					if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString())){
						if(!game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
							game.kickOutPlayer(evt.getPlayer());
							evt.getPlayer().sendMessage("§6You're not allowed to go into a running game!");
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void blockBreak(BlockBreakEvent evt){
		String uuid = evt.getPlayer().getUniqueId().toString();
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				if(game.playersRed.contains(uuid)){
					// A red player becomes carrier only if red has no carrier yet and the block is
					// at the blue flag's coordinates, e.g. blue flag at (10,64,-5) and broken
					// block at (10,64,-5). The break is cancelled so the flag block stays in
					// place.
					if((game.getFlagHolder(true) == null) && (evt.getBlock().getX() == (game.getFlagLocation(false).getBlockX())) && (evt.getBlock().getY() == (game.getFlagLocation(false).getBlockY())) && (evt.getBlock().getZ() == (game.getFlagLocation(false).getBlockZ()))){
						evt.setCancelled(true);
						game.setFlagHolder(uuid, true);
						evt.getPlayer().sendMessage("§6You got the blue flag! Run to your base!");
					}
					else{
						evt.getPlayer().sendMessage("§6You can't break blocks while you're playing!");
						evt.setCancelled(true);
						// Any other block a team member breaks is refused, and returning stops the
						// scan of further games.
						return;
					}
				}
				if(game.playersBlue.contains(uuid)){
					if((game.getFlagHolder(false) == null) && (evt.getBlock().getX() == (game.getFlagLocation(true).getBlockX())) && (evt.getBlock().getY() == (game.getFlagLocation(true).getBlockY())) && (evt.getBlock().getZ() == (game.getFlagLocation(true).getBlockZ()))){
						evt.setCancelled(true);
						game.setFlagHolder(uuid, false);
						evt.getPlayer().sendMessage("§6You got the red flag! Run to your base!");
					}
					else{
						evt.getPlayer().sendMessage("§6You can't break blocks while you're playing!");
						evt.setCancelled(true);
						return;
					}
				}
			}
		}
	}
	
	@EventHandler
	public void blockPlace(BlockPlaceEvent evt){
		String uuid = evt.getPlayer().getUniqueId().toString();
		for(Object CTFGameObject : CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) CTFGameObject;
			if(game != null){
				if(game.playersRed.contains(uuid)){
					evt.getPlayer().sendMessage("§6You can't place blocks while you're playing!");
					evt.setCancelled(true);
					// There is no location check, so members can't place blocks anywhere, inside
					// the arena or not.
					return;
				}
				if(game.playersBlue.contains(uuid)){
					evt.getPlayer().sendMessage("§6You can't place blocks while you're playing!");
					evt.setCancelled(true);
					return;
				}
			}
		}
	}
}
