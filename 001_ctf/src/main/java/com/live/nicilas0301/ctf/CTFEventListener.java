/*
 * Enforces capture-the-flag rules as a Bukkit listener across every game in
 * CTFLoader.runningGames, matching players by their UUID string against each game's playersRed and
 * playersBlue lists. Flags are taken in blockBreak: a red player breaking the blue flag location
 * becomes getFlagHolder(true), and a blue player breaking the red one becomes
 * getFlagHolder(false). A holder wins by clicking their own team's flag block, and loses the flag
 * on death. Death also adds the player to noKitList, which playerMoves empties by giving a kit on
 * the next move.
 */
package com.live.nicilas0301.ctf;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class CTFEventListener
implements Listener {
    /**
     * Respawns a team member at their side's respawn point and gives a kit; players on no team are
     * left alone.
     */
    @EventHandler
    public void playerRespawn(PlayerRespawnEvent evt) {
        String uuid = evt.getPlayer().getUniqueId().toString();
        // Iterating a toArray copy means changes to runningGames during the loop do not affect it.
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            // Exceptions from one game are swallowed so the remaining games are still checked; if
            // a player were in both lists, the blue location would be the one that sticks.
            try {
                if (game.playersRed.contains(uuid)) {
                    evt.setRespawnLocation(game.getRespawnLocation(true));
                    game.giveKit(uuid);
                }
                if (game.playersBlue.contains(uuid)) {
                    evt.setRespawnLocation(game.getRespawnLocation(false));
                    game.giveKit(uuid);
                }
            }
            catch (Exception e) {
            }
        }
    }

    @EventHandler
    public void playerDropsKit(PlayerDropItemEvent evt) {
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            String uuid = evt.getPlayer().getUniqueId().toString();
            // Each game the player belongs to cancels the drop and sends its own message.
            if (!game.playersRed.contains(uuid) && !game.playersBlue.contains(uuid)) continue;
            evt.setCancelled(true);
            evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou can't drop items while you're playing!");
        }
    }

    @EventHandler
    public void playerLeave(PlayerQuitEvent evt) {
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            // Only the game the player was in is checked.
            if (!game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) continue;
            if (game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) {
                game.playersBlue.remove(evt.getPlayer().getUniqueId().toString());
                // The inventory is cleared so kit items are not kept after quitting.
                evt.getPlayer().getInventory().clear();
            }
            if (game.playersRed.contains(evt.getPlayer().getUniqueId().toString())) {
                game.playersRed.remove(evt.getPlayer().getUniqueId().toString());
                evt.getPlayer().getInventory().clear();
            }
            // Also returns a flag the player carried.
            game.removePlayer(evt.getPlayer().getUniqueId().toString());
            // Runs only after the player is gone from both team lists, so the check sees the
            // reduced teams.
            game.checkToContinue();
            CTFGame.clearGames();
        }
    }

    @EventHandler
    public void playerMove(PlayerMoveEvent evt) {
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            // Team members are exempt; anyone else at a location the game forbids is moved out on
            // every move event.
            if (game != null && game.isAtIllegalLocation(evt.getPlayer()) && !game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) {
                game.kickOutPlayer(evt.getPlayer());
                evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou're not allowed to go into a running game!");
            }
        }
    }

    @EventHandler
    public void playerInteractWithOwnFlag(PlayerInteractEvent evt) {
        // getClickedBlock returns null when no block was clicked, such as a click in the air; the
        // resulting exception is caught and the event is ignored.
        try {
            String uuid = evt.getPlayer().getUniqueId().toString();
            int x1 = evt.getClickedBlock().getX();
            int y1 = evt.getClickedBlock().getY();
            int z1 = evt.getClickedBlock().getZ();
            for (Object gameObject : CTFLoader.runningGames.toArray()) {
                CTFGame game = (CTFGame)gameObject;
                if (game == null) continue;
                // A red player carrying the blue flag who clicks the red flag block
                // (getFlagBlock(true)) ends the game as a red win; positions are compared by whole
                // block coordinates.
                if (uuid.equals(game.getFlagHolder(true))) {
                    int x2 = game.getFlagBlock(true).getX();
                    int y2 = game.getFlagBlock(true).getY();
                    int z2 = game.getFlagBlock(true).getZ();
                    if (x1 == x2 && y1 == y2 && z1 == z2) {
                        game.sendMessage("\u00a76[CTF] \u00a7cThe red team won!");
                        game.done();
                        evt.setCancelled(true);
                        // The interaction is cancelled and the loop stops after the first game
                        // that ends.
                        break;
                    }
                }
                // Same check for a blue player carrying the red flag clicking the blue flag block.
                if (!uuid.equals(game.getFlagHolder(false))) continue;
                int x2 = game.getFlagBlock(false).getX();
                int y2 = game.getFlagBlock(false).getY();
                int z2 = game.getFlagBlock(false).getZ();
                if (x1 != x2 || y1 != y2 || z1 != z2) continue;
                game.sendMessage("\u00a76[CTF] \u00a7cThe blue team won!");
                game.done();
                evt.setCancelled(true);
                break;
            }
        }
        catch (Exception ex) {
        }
    }

    @EventHandler
    public void playerDies(PlayerDeathEvent evt) {
        String uuid = evt.getEntity().getUniqueId().toString();
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            try {
                // The carrier drops the flag, which returns. Any exception here is caught so the
                // drop clearing below still runs.
                if (uuid.equals(game.getFlagHolder(true))) {
                    game.setFlagHolder(null, true);
                    evt.getEntity().sendMessage("\u00a76[CTF] \u00a7cYou lost the blue flag.");
                    game.sendMessage("\u00a76[CTF] \u00a7cThe blue flag returned.");
                }
                if (uuid.equals(game.getFlagHolder(false))) {
                    game.setFlagHolder(null, false);
                    evt.getEntity().sendMessage("\u00a76[CTF] \u00a7cYou lost the red flag.");
                    game.sendMessage("\u00a76[CTF] \u00a7cThe red flag returned.");
                }
            }
            catch (Exception e) {
            }
            // Only team members lose their drops and are queued for a fresh kit.
            if (game.playersBlue.contains(uuid) || game.playersRed.contains(uuid)) {
                evt.getDrops().clear();
                game.noKitList.add(uuid);
            }
        }
    }

    /**
     * Handles the kit queue filled by playerDies: e.g. a player dies, is added to noKitList, and
     * on their first move after that gets a kit and is removed, so each death yields one kit from
     * here.
     */
    @EventHandler
    public void playerMoves(PlayerMoveEvent evt) {
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            String uuid = evt.getPlayer().getUniqueId().toString();
            if (!game.noKitList.contains(uuid)) continue;
            game.giveKit(uuid);
            game.noKitList.remove(uuid);
        }
    }

    @EventHandler
    public void playerJoin(PlayerJoinEvent evt) {
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game != null && game.isAtIllegalLocation(evt.getPlayer()) && !game.playersRed.contains(evt.getPlayer().getUniqueId().toString()) && !game.playersBlue.contains(evt.getPlayer().getUniqueId().toString())) {
                game.kickOutPlayer(evt.getPlayer());
                evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou logged into a running game so you got teleported out.");
            }
        }
    }

    @EventHandler
    public void blockBreak(BlockBreakEvent evt) {
        // Team members may break only the enemy flag block; every other break by a team member is
        // cancelled.
        String uuid = evt.getPlayer().getUniqueId().toString();
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            if (game.playersRed.contains(uuid)) {
                // A red player may take the blue flag, at getFlagLocation(false), only while no
                // red player holds it.
                if (game.getFlagHolder(true) == null && evt.getBlock().getX() == game.getFlagLocation(false).getBlockX() && evt.getBlock().getY() == game.getFlagLocation(false).getBlockY() && evt.getBlock().getZ() == game.getFlagLocation(false).getBlockZ()) {
                    // Cancelling keeps the flag block in place while the player is recorded as
                    // holder.
                    evt.setCancelled(true);
                    game.setFlagHolder(uuid, true);
                    evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou got the blue flag! Run to your base!");
                    evt.getPlayer().getInventory().clear();
                    // Thirty-six stacks of 64 wool fill the 36 main storage slots of a player
                    // inventory.
                    for (int t = 0; t != 36; t++) {
                        evt.getPlayer().getInventory().addItem(new ItemStack(Material.WOOL, 64));
                    }
                } else {
                    // Returning here stops the scan of the other games after the first rejected
                    // break.
                    evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou can't break blocks while you're playing!");
                    evt.setCancelled(true);
                    return;
                }
            }
            if (!game.playersBlue.contains(uuid)) continue;
            // Mirror of the red case: a blue player may take the red flag, at
            // getFlagLocation(true), only while no blue player holds it.
            if (game.getFlagHolder(false) == null && evt.getBlock().getX() == game.getFlagLocation(true).getBlockX() && evt.getBlock().getY() == game.getFlagLocation(true).getBlockY() && evt.getBlock().getZ() == game.getFlagLocation(true).getBlockZ()) {
                evt.setCancelled(true);
                game.setFlagHolder(uuid, false);
                evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou got the red flag! Run to your base!");
                evt.getPlayer().getInventory().clear();
                for (int t = 0; t != 36; t++) {
                    evt.getPlayer().getInventory().addItem(new ItemStack(Material.WOOL, 64));
                }
                // After a pickup the loop goes on to the remaining games instead of returning.
                continue;
            }
            evt.getPlayer().sendMessage("\u00a76[CTF] \u00a7cYou can't break blocks while you're playing!");
            evt.setCancelled(true);
            return;
        }
    }

    @EventHandler
    public void blockPlace(BlockPlaceEvent evt) {
        // Team members can never place blocks; the first game that lists the player cancels the
        // event and ends the handler.
        String uuid = evt.getPlayer().getUniqueId().toString();
        for (Object gameObject : CTFLoader.runningGames.toArray()) {
            CTFGame game = (CTFGame)gameObject;
            if (game == null) continue;
            if (game.playersRed.contains(uuid)) {
                evt.getPlayer().sendMessage("\u00a76You can't place blocks while you're playing!");
                evt.setCancelled(true);
                return;
            }
            if (!game.playersBlue.contains(uuid)) continue;
            evt.getPlayer().sendMessage("\u00a76You can't place blocks while you're playing!");
            evt.setCancelled(true);
            return;
        }
    }
}
