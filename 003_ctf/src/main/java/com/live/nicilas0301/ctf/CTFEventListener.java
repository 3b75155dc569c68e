/*
 * Enforces capture-the-flag rules for every game in CTFLoader.runningGames by reacting to Bukkit
 * player, block and sign events. Each handler walks an array copy of that list and decides by
 * whether the player's UUID string is in a game's playersRed or playersBlue list. Breaking the
 * enemy flag block makes a player the flag holder, dying clears that holder, and clicking the
 * matching flag block while holding ends the game. A death puts the player on noKitList, and their
 * next move gives the kit and takes them off. Signs are formatted when written, guarded when
 * broken, and turned into /ctf commands when clicked.
 */
package com.live.nicilas0301.ctf;

import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class CTFEventListener implements Listener{

	/**
	 * Sends a team member back to their team's respawn point and gives the kit again. Exceptions
	 * are swallowed per game, so a failing game does not stop the loop over the rest.
	 */
	@EventHandler
	public void playerRespawn (PlayerRespawnEvent evt) {
		String uuid = evt.getPlayer().getUniqueId().toString();
		// Looping over a toArray copy means changes that called methods make to runningGames do
		// not disturb this loop.
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			try {
				if(game.playersRed.contains(uuid)){
					evt.setRespawnLocation(game.getRespawnLocation(true));
					game.giveKit(uuid);
				}
				if(game.playersBlue.contains(uuid)){
					evt.setRespawnLocation(game.getRespawnLocation(false));
					game.giveKit(uuid);
				}
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Any member of any running game is blocked from dropping items. The message goes out once for
	 * each game whose lists hold the player.
	 */
	@EventHandler
	public void playerDropsKit(PlayerDropItemEvent evt){
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			String uuid = evt.getPlayer().getUniqueId().toString();
			if(game.playersRed.contains(uuid) || game.playersBlue.contains(uuid)){
				evt.setCancelled(true);
				evt.getPlayer().sendMessage("§6[CTF] §c" + Language.dropItemsInGame);
			}
		}
	}
	
	/**
	 * On quit, the player is taken out of whichever team list holds them and their inventory is
	 * cleared. Only then are checkToContinue and clearGames run for that game.
	 */
	@EventHandler
	public void playerLeave(PlayerQuitEvent evt){
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			// Only the game the player was in is checked.
			if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) continue;
			if (game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) {
				game.playersBlue.remove(evt.getPlayer().getUniqueId().toString());
				evt.getPlayer().getInventory().clear();
			}
			if (game.playersRed.contains(evt.getPlayer().getUniqueId().toString())) {
				game.playersRed.remove(evt.getPlayer().getUniqueId().toString());
				evt.getPlayer().getInventory().clear();
			}
			// Also returns a flag the player carried.
			game.removePlayer(evt.getPlayer().getUniqueId().toString());
			game.checkToContinue();
			CTFGame.clearGames();
		}
	}
	
	/**
	 * Moving into a game's illegal area without being on either of its teams gets the player
	 * kicked from it. This runs on every movement event.
	 */
	@EventHandler
	public void playerMove(PlayerMoveEvent evt){
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			if (game.isAtIllegalLocation(evt.getPlayer())){
				if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
					game.kickOutPlayer(evt.getPlayer());
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.goInRunningGame);
				}
			}
		}
	}
	
	/**
	 * A win happens when the flag holder clicks the block from getFlagBlock on the same side. For
	 * example, a red player who broke the blue flag is stored as getFlagHolder(true), and clicking
	 * getFlagBlock(true) announces a red win. Clicks on air leave getClickedBlock null, and the
	 * catch turns that into a plain return.
	 */
	@EventHandler
	public void playerInteractWithOwnFlag(PlayerInteractEvent evt){
		try {
			String uuid = evt.getPlayer().getUniqueId().toString();
			int x1 = evt.getClickedBlock().getX(), y1 = evt.getClickedBlock().getY(), z1 = evt.getClickedBlock().getZ();
			for (Object gameObject:CTFLoader.runningGames.toArray()){
				CTFGame game = (CTFGame) gameObject;
				if(game == null) continue;
				// When nobody holds the flag, getFlagHolder returns null and equals is false, so
				// this branch is skipped.
				if(uuid.equals(game.getFlagHolder(true))){
					int x2 = game.getFlagBlock(true).getX(), y2 = game.getFlagBlock(true).getY(), z2 = game.getFlagBlock(true).getZ();
					if(x1 == x2 && y1 == y2 && z1 == z2){
						game.sendMessage("§6[CTF] §c" + Language.redTeamWon);
						game.done();
						evt.setCancelled(true);
						// Returning here ends the handler, so no later game is checked after a
						// win.
						return;
					}
				}
				if(uuid.equals(game.getFlagHolder(false))){
					int x2 = game.getFlagBlock(false).getX(), y2 = game.getFlagBlock(false).getY(), z2 = game.getFlagBlock(false).getZ();
					if(x1 == x2 && y1 == y2 && z1 == z2){
						game.sendMessage("§6[CTF] §c" + Language.blueTeamWon);
						game.done();
						evt.setCancelled(true);
						return;
					}
				}
			}
		} catch (Exception ex) {
			return;
		}
	}
	
	/**
	 * A dying holder loses the flag and the whole game is told it went back. Team members also
	 * lose their drops, so kit items are not left on the ground.
	 */
	@EventHandler
	public void playerDies(PlayerDeathEvent evt){
		String uuid = evt.getEntity().getUniqueId().toString();
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			try {
				if(uuid.equals(game.getFlagHolder(true))){
					game.setFlagHolder(null, true);
					evt.getEntity().sendMessage("§6[CTF] §c" + Language.lostBlueFlag);
					game.sendMessage("§6[CTF] §c" + Language.blueFlagReturned);
				}
				if(uuid.equals(game.getFlagHolder(false))){
					game.setFlagHolder(null, false);
					evt.getEntity().sendMessage("§6[CTF] §c" + Language.lostRedFlag);
					game.sendMessage("§6[CTF] §c" + Language.redFlagReturned);
				}
			} catch (Exception ex) {}
			// This check sits outside the try, so it still runs when the flag calls throw.
			if(game.playersBlue.contains(uuid) || game.playersRed.contains(uuid)){
				evt.getDrops().clear();
				// Queues the player for a new kit, which playerMoves hands out on their next
				// movement.
				game.noKitList.add(uuid);
			}
		}
	}
	
	/**
	 * Consumes noKitList. The UUID is removed right after giveKit, so each death gives only one
	 * extra kit this way.
	 */
	@EventHandler
	public void playerMoves(PlayerMoveEvent evt){
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			String uuid = evt.getPlayer().getUniqueId().toString();
			if(game.noKitList.contains(uuid)){
				game.giveKit(uuid);
				game.noKitList.remove(uuid);
			}
		}
	}
	
	@EventHandler
	public void playerJoin(PlayerJoinEvent evt){
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			if (game.isAtIllegalLocation(evt.getPlayer())){
				if(!game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())){
					game.kickOutPlayer(evt.getPlayer());
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.loggedIntoRunningGame);
				}
			}
		}
	}
	
	/**
	 * Team members may break only the enemy flag block, and only while their team's holder slot is
	 * empty. Any other break is cancelled with a message, and the handler returns.
	 */
	@EventHandler
	public void blockBreak(BlockBreakEvent evt){
		String uuid = evt.getPlayer().getUniqueId().toString();
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			if(game.playersRed.contains(uuid)){
				// A red player breaking the block at getFlagLocation(false) while
				// getFlagHolder(true) is null becomes the blue flag carrier.
				if(game.getFlagHolder(true) == null && evt.getBlock().getX() == game.getFlagLocation(false).getBlockX() && evt.getBlock().getY() == game.getFlagLocation(false).getBlockY() && evt.getBlock().getZ() == game.getFlagLocation(false).getBlockZ()){
					// The event is cancelled even on a capture, so the flag block stays in the
					// world.
					evt.setCancelled(true);
					game.setFlagHolder(uuid, true);
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.gotBlueFlag);
					evt.getPlayer().getInventory().clear();
					// 36 additions of 64 wool match the 36 slots of the main player inventory,
					// replacing the cleared kit.
					for(int t = 0; t != 36; t++) evt.getPlayer().getInventory().addItem(new ItemStack(Material.WOOL, 64));
				} else {
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.breakBlocks);
					evt.setCancelled(true);
					return;
				}
			}
			if(game.playersBlue.contains(uuid)){
				if(game.getFlagHolder(false) == null && evt.getBlock().getX() == game.getFlagLocation(true).getBlockX() && evt.getBlock().getY() == game.getFlagLocation(true).getBlockY() && evt.getBlock().getZ() == game.getFlagLocation(true).getBlockZ()){
					evt.setCancelled(true);
					game.setFlagHolder(uuid, false);
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.gotRedFlag);
					evt.getPlayer().getInventory().clear();
					for(int t = 0; t != 36; t++) evt.getPlayer().getInventory().addItem(new ItemStack(Material.WOOL, 64));
				} else {
					evt.getPlayer().sendMessage("§6[CTF] §c" + Language.breakBlocks);
					evt.setCancelled(true);
					return;
				}
			}
		}
	}
	
	/**
	 * Lines typed as [ctf-arena] or [ctf-kit] (any letter case) are rewritten, if the player has
	 * permission and line two is not empty. The result is the exact coloured header that signBreak
	 * and signInteract later match, with line two lowercased after a §c prefix. Each block has its
	 * own try, so a failure in one does not skip the other.
	 */
	@EventHandler
	public void signPlace(SignChangeEvent evt){
		try {
			if(evt.getLines()[0].equalsIgnoreCase("[ctf-arena]")){
				if(evt.getPlayer().hasPermission("ctf.signs.arena")){
					if(evt.getLines()[1].length() > 0 && evt.getLines()[1] != null){
						evt.setLine(0, "§6[CTF-Arena]");
						evt.setLine(1, "§c" + evt.getLines()[1].toLowerCase());
					}
				}
			}
		} catch (Exception ex) {}
		try {
			if(evt.getLines()[0].equalsIgnoreCase("[ctf-kit]")){
				if(evt.getPlayer().hasPermission("ctf.signs.kit")){
					if(evt.getLines()[1].length() > 0 && evt.getLines()[1] != null){
						evt.setLine(0, "§6[CTF-Kit]");
						evt.setLine(1, "§c" + evt.getLines()[1].toLowerCase());
					}
				}
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Plugin signs can be broken only with ctf.signs.break while sneaking, and then they drop as
	 * items. Without sneaking, or without the permission, the break is cancelled.
	 */
	@EventHandler
	public void signBreak(BlockBreakEvent evt){
		// The cast to Sign relies on the block type being one of the three sign materials checked
		// here.
		if(evt.getBlock().getType() == Material.SIGN || evt.getBlock().getType() == Material.WALL_SIGN || evt.getBlock().getType() == Material.SIGN_POST){
			Sign sign = (Sign) evt.getBlock().getState();
			if(sign.getLines()[0].equals("§6[CTF-Arena]") || sign.getLines()[0].equals("§6[CTF-Kit]")){
				if(!evt.getPlayer().hasPermission("ctf.signs.break")) {
					evt.setCancelled(true);
					return;
				}
				if(evt.getPlayer().isSneaking()) evt.getBlock().breakNaturally();
				else evt.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void signInteract(PlayerInteractEvent evt){
		// Clicks on air give a null block, and the catch ends the handler quietly.
		try{
			if(evt.getClickedBlock().getType() == Material.SIGN || evt.getClickedBlock().getType() == Material.WALL_SIGN || evt.getClickedBlock().getType() == Material.SIGN_POST){
				Sign sign = (Sign) evt.getClickedBlock().getState();
				if(sign.getLines()[0].equals("§6[CTF-Arena]")){
					// Line two is lowercased and its first §c is stripped, so "§cArena1" becomes
					// "/ctf join arena1". Sending it through chat runs it as a command from this
					// player. Sneaking players with break permission break the sign instead.
					if(evt.getPlayer().hasPermission("ctf.signs.break") && evt.getPlayer().isSneaking()) evt.getClickedBlock().breakNaturally();
					else evt.getPlayer().chat("/ctf join " + sign.getLines()[1].toLowerCase().replaceFirst("§c", ""));
				}
				if(sign.getLines()[0].equals("§6[CTF-Kit]")){
					if(evt.getPlayer().hasPermission("ctf.signs.break") && evt.getPlayer().isSneaking()) evt.getClickedBlock().breakNaturally();
					else evt.getPlayer().chat("/ctf choosekit " + sign.getLines()[1].toLowerCase().replaceFirst("§c", ""));
				}
			}
		} catch (Exception ex) {
			return;
		}
	}
	
	/**
	 * Team members of any running game may not place blocks. The first matching game cancels the
	 * event and ends the handler.
	 */
	@EventHandler
	public void blockPlace(BlockPlaceEvent evt){
		String uuid = evt.getPlayer().getUniqueId().toString();
		for (Object gameObject:CTFLoader.runningGames.toArray()){
			CTFGame game = (CTFGame) gameObject;
			if(game == null) continue;
			if(game.playersRed.contains(uuid)){
				evt.getPlayer().sendMessage("§6" + Language.placeBlocks);
				evt.setCancelled(true);
				return;
			}
			if(game.playersBlue.contains(uuid)){
				evt.getPlayer().sendMessage("§6" + Language.placeBlocks);
				evt.setCancelled(true);
				return;
			}
		}
	}
}
