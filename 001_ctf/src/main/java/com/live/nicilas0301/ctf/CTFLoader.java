/*
 * Handles the /ctf and /disable commands of a capture-the-flag plugin. Operators record arena
 * corners, flags, spawns and a spectator point, write them to an arena file and define kits;
 * players choose a kit, then start, join or leave a game on a saved arena. Arena setup lives in
 * instance fields: create clears them, set fills them one at a time, and save reads and validates
 * them, so the expected order is create, each set, then save. Running games, arenas in use and kit
 * choices are static collections shared by every command, and each CTFGame is given its own list
 * index. Every branch replies to the sender, and onCommand always returns true.
 */
package com.live.nicilas0301.ctf;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CTFLoader
  extends JavaPlugin
{
  public void onEnable()
  {
    // The listener is registered on each enable; onDisable only logs and leaves the static game
    // collections as they are.
    getServer().getPluginManager().registerEvents(new CTFEventListener(), this);
    getLogger().info("CTF has been enabled successfully.");
  }
  
  public void onDisable()
  {
    getLogger().info("CTF has been disabled successfully.");
  }
  
  /**
   * The seven setup locations are shared by every sender with ctf.create, since one plugin
   * instance serves all commands. Two people building arenas at once overwrite each other's
   * points, which is what the help text warns about.
   */
  private Location arenaBorder1 = null;
  private Location arenaBorder2 = null;
  private Location redFlag = null;
  private Location blueFlag = null;
  private Location redSpawn = null;
  private Location blueSpawn = null;
  private Location specLocation = null;
  
  /**
   * Holds one entry per started game. A slot can hold null while its game is being built, so every
   * loop over this list skips null entries. The position of each game is passed to CTFGame as its
   * index.
   */
  static ArrayList<CTFGame> runningGames = new ArrayList<CTFGame>();
  /**
   * Holds the lower-cased names of arenas that have a game. start adds the name before building
   * the game and refuses any name already present.
   */
  static HashSet<String> runningArenas = new HashSet<String>();
  /**
   * Maps a player's UUID string to the lower-cased kit name chosen with choosekit. Both start and
   * join require an entry here.
   */
  static HashMap<String, String> chosenKits = new HashMap<String, String>();
  
  /**
   * Accepts a name only if resolving it under the relative "arenas" directory and normalizing the
   * result stays inside that directory without landing on the directory itself. Examples: "forest"
   * gives arenas/forest and passes; "../forest" normalizes to forest and fails; "." normalizes to
   * arenas and fails; "a/b" stays inside and passes. Characters the file system rejects raise
   * InvalidPathException, which yields false.
   */
  private static boolean isArenaName(String name)
  {
    try
    {
      Path base = Paths.get("arenas");
      Path file = base.resolve(name).normalize();
      return (file.startsWith(base)) && (!file.equals(base));
    }
    catch (InvalidPathException e)
    {
      return false;
    }
  }
  
  /**
   * Dispatches on the command name and then on args[0], both compared case-insensitively. Because
   * every branch returns true, Bukkit never prints the plugin.yml usage text.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    if (cmd.getName().equalsIgnoreCase("disable"))
    {
      if (!sender.hasPermission("ctf.disable"))
      {
        sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
        return true;
      }
      sender.sendMessage("§6[CTF] §cCTF has been disabled.");
      // There is no return after disabling. The ctf branch below does not match "disable", so
      // control reaches the final return true.
      getServer().getPluginManager().disablePlugin(this);
    }
    if (cmd.getName().equalsIgnoreCase("ctf"))
    {
      // Non-players get null here. They can still use the bare command and help, but every later
      // subcommand is refused.
      Player player = sender instanceof Player ? (Player)sender : null;
      if (args.length == 0)
      {
        sender.sendMessage("§6[CTF] §cCTF has been developed by §6ExampleDev\n§cIf you need help, use §6/ctf help");
        return true;
      }
      if (args[0].equalsIgnoreCase("help"))
      {
        sender.sendMessage(new String[] { "§6== CTF command help ==", "§c/ctf create §6- starts the creation of a new arena. §nOnly one player can create an arena at once!§r", "§c/ctf save <arena name> §6- saves the arena with the given name.", "§c/ctf start <arena name> §6- starts a game on the arena.", "§c/ctf join <arena name> §6- joins a game which hasn't started yet", "§c/ctf setkit <kit name> <kit data> §6- creates, changes or removes a kit", "§c/ctf choosekit <kit name> §6- chooses a kit", "§c/ctf leave §6- leaves the game" });
        return true;
      }
      if (player == null)
      {
        sender.sendMessage("§6[CTF] §cOnly players can use this command.");
        return true;
      }
      if (args[0].equalsIgnoreCase("create"))
      {
        if (!sender.hasPermission("ctf.create"))
        {
          sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
          return true;
        }
        // Clearing every point makes save reject the arena until all seven points are set again.
        this.arenaBorder1 = null;
        this.arenaBorder2 = null;
        this.redFlag = null;
        this.blueFlag = null;
        this.redSpawn = null;
        this.blueSpawn = null;
        this.specLocation = null;
        
        sender.sendMessage("§6[CTF] §cThe creation has been started.\nRemember that only one player can create an arena at the same time.");
      }
      else if (args[0].equalsIgnoreCase("set"))
      {
        if (!sender.hasPermission("ctf.create"))
        {
          sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
          return true;
        }
        if (args.length == 1)
        {
          sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set spectate/border/flag/spawn");
          return true;
        }
        // The spectate case does not return. An args[1] that matches none of the four options gets
        // no reply. Both cases end at the final return true.
        if (args[1].equalsIgnoreCase("spectate"))
        {
          // Locations are stored exactly as captured from the player. Borders and flags are only
          // reduced to block coordinates at save time.
          this.specLocation = player.getLocation();
          sender.sendMessage("§6[CTF] §cThe spectator location has been saved.");
        }
        if (args[1].equalsIgnoreCase("border"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set border 1/2");
            return true;
          }
          if (args[2].equals("1"))
          {
            this.arenaBorder1 = player.getLocation();
            sender.sendMessage("§6[CTF] §cThe first border location has been saved.");
            return true;
          }
          if (args[2].equals("2"))
          {
            this.arenaBorder2 = player.getLocation();
            sender.sendMessage("§6[CTF] §cThe second border location has been saved.");
            return true;
          }
          sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set border 1/2");
          return true;
        }
        if (args[1].equalsIgnoreCase("flag"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set flag blue/red");
            return true;
          }
          // The second argument of flag and spawn is compared case-sensitively, so "RED" or "Blue"
          // gets the syntax message.
          if (args[2].equals("red"))
          {
            this.redFlag = player.getLocation();
            sender.sendMessage("§6[CTF] §cThe red flag location has been saved.");
            return true;
          }
          if (args[2].equals("blue"))
          {
            this.blueFlag = player.getLocation();
            sender.sendMessage("§6[CTF] §cThe blue flag location has been saved.");
            return true;
          }
          sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set flag blue/red");
          return true;
        }
        if (args[1].equalsIgnoreCase("spawn"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set spawn blue/red");
            return true;
          }
          if (args[2].equals("red"))
          {
            this.redSpawn = player.getLocation();
            sender.sendMessage("§6[CTF] The red spawn location has been saved.");
            return true;
          }
          if (args[2].equals("blue"))
          {
            this.blueSpawn = player.getLocation();
            sender.sendMessage("§6[CTF] The blue spawn location has been saved.");
            return true;
          }
          sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf set spawn blue/red");
          return true;
        }
      }
      else if (args[0].equalsIgnoreCase("save"))
      {
        if (!sender.hasPermission("ctf.create"))
        {
          sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
          return true;
        }
        if (args.length == 1)
        {
          sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf save <name>");
          return true;
        }
        // The name is lower-cased before every check. As a result ".FILE" is rejected too, and the
        // file path, the lock set and CTFGame names all use the same spelling.
        String name = args[1].toLowerCase();
        if (name.contains(".file"))
        {
          sender.sendMessage("§6[CTF] §cThe arena name can't contain §6.file");
          return true;
        }
        if (!isArenaName(name))
        {
          sender.sendMessage("§6[CTF] §cThe arena name is not valid!");
          return true;
        }
        // This instance is used only for the existence check. A fresh one-argument Props is
        // created for writing once every point has passed.
        Props props = new Props("arenas/" + name, false);
        if (props.exists)
        {
          sender.sendMessage("§6[CTF] §cThis arena does already exist!");
          return true;
        }
        // Missing points are reported one at a time in a fixed order, so the user sees the next
        // gap only after fixing the previous one.
        if (this.arenaBorder1 == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the first arena border:\n/ctf set border 1");
          return true;
        }
        if (this.arenaBorder2 == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the second arena border:\n/ctf set border 2");
          return true;
        }
        if (this.redFlag == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the red flag location:\n/ctf set flag red");
          return true;
        }
        if (this.blueFlag == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the blue flag location:\n/ctf set flag blue");
          return true;
        }
        if (this.redSpawn == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the red spawn location:\n/ctf set spawn red");
          return true;
        }
        if (this.blueSpawn == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the blue spawn location:\n/ctf set spawn blue");
          return true;
        }
        if (this.specLocation == null)
        {
          sender.sendMessage("§6[CTF] §cYou forgot to set the spectator location:\n/ctf set spectate");
          return true;
        }
        
        // Border corners are reduced to block coordinates and then sorted per axis, so border1
        // holds the minimum and border2 the maximum. Example: corners at blocks (10, 64, -5) and
        // (3, 70, 2) become (3, 64, -5) and (10, 70, 2).
        int x1 = this.arenaBorder1.getBlock().getX();
        int y1 = this.arenaBorder1.getBlock().getY();
        int z1 = this.arenaBorder1.getBlock().getZ();
        int x2 = this.arenaBorder2.getBlock().getX();
        int y2 = this.arenaBorder2.getBlock().getY();
        int z2 = this.arenaBorder2.getBlock().getZ();
        if (x1 > x2)
        {
          int tempX = x2;
          x2 = x1;
          x1 = tempX;
        }
        if (y1 > y2)
        {
          int tempY = y2;
          y2 = y1;
          y1 = tempY;
        }
        if (z1 > z2)
        {
          int tempZ = z2;
          z2 = z1;
          z1 = tempZ;
        }
        // Writing back into the stored Location objects changes them in place. They keep their
        // block-aligned, sorted values even if a world check below fails.
        this.arenaBorder1.setX(x1);
        this.arenaBorder2.setX(x2);
        this.arenaBorder1.setY(y1);
        this.arenaBorder2.setY(y2);
        this.arenaBorder1.setZ(z1);
        this.arenaBorder2.setZ(z2);
        // Every other point is compared by world name against the first border. Passing all six
        // checks therefore means every point shares one world.
        if (!this.arenaBorder1.getWorld().getName().equals(this.arenaBorder2.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe borders are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.redFlag.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe flags are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.blueFlag.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe flags are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.redSpawn.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe spawning locations are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.blueSpawn.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe spawning locations are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.specLocation.getWorld().getName()))
        {
          sender.sendMessage("§6[CTF] §cThe spectator location is in a different world!");
          return true;
        }
        // Each value is written as a string. Border and flag coordinates are whole block numbers;
        // spawn and spectator points are exact doubles and also carry yaw and pitch.
        props = new Props("arenas/" + name);
        props.set("borderX1", x1 + "");
        props.set("borderX2", x2 + "");
        props.set("borderY1", y1 + "");
        props.set("borderY2", y2 + "");
        props.set("borderZ1", z1 + "");
        props.set("borderZ2", z2 + "");
        
        props.set("redFlagX", this.redFlag.getBlock().getX() + "");
        props.set("redFlagY", this.redFlag.getBlock().getY() + "");
        props.set("redFlagZ", this.redFlag.getBlock().getZ() + "");
        
        props.set("blueFlagX", this.blueFlag.getBlock().getX() + "");
        props.set("blueFlagY", this.blueFlag.getBlock().getY() + "");
        props.set("blueFlagZ", this.blueFlag.getBlock().getZ() + "");
        
        props.set("redSpawnX", this.redSpawn.getX() + "");
        props.set("redSpawnY", this.redSpawn.getY() + "");
        props.set("redSpawnZ", this.redSpawn.getZ() + "");
        props.set("redSpawnYaw", this.redSpawn.getYaw() + "");
        props.set("redSpawnPitch", this.redSpawn.getPitch() + "");
        
        props.set("blueSpawnX", this.blueSpawn.getX() + "");
        props.set("blueSpawnY", this.blueSpawn.getY() + "");
        props.set("blueSpawnZ", this.blueSpawn.getZ() + "");
        props.set("blueSpawnYaw", this.blueSpawn.getYaw() + "");
        props.set("blueSpawnPitch", this.blueSpawn.getPitch() + "");
        
        props.set("specSpawnX", this.specLocation.getX() + "");
        props.set("specSpawnY", this.specLocation.getY() + "");
        props.set("specSpawnZ", this.specLocation.getZ() + "");
        props.set("specSpawnYaw", this.specLocation.getYaw() + "");
        props.set("specSpawnPitch", this.specLocation.getPitch() + "");
        
        // The world name is read from the spectator point, which the checks above proved matches
        // the borders' world.
        props.set("world", this.specLocation.getWorld().getName());
        
        sender.sendMessage("§6[CTF] §cThe arena has been created successfully.");
      }
      else
      {
        if (args[0].equalsIgnoreCase("start"))
        {
          if (!sender.hasPermission("ctf.start"))
          {
            sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
            return true;
          }
          if (args.length == 1)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf start <arena>");
            return true;
          }
          // Iterating over toArray walks a snapshot of the list. Null slots are skipped, and a
          // player found in either team list of any game is refused.
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            if ((game != null) && (
              (game.playersRed.contains(player.getUniqueId().toString())) || (game.playersBlue.contains(player.getUniqueId().toString()))))
            {
              sender.sendMessage("§6[CTF] §cYou are already in a game!.");
              return true;
            }
          }
          String name = args[1].toLowerCase();
          if (!isArenaName(name))
          {
            sender.sendMessage("§6[CTF] §cThe arena you have chosen does not exist!");
            return true;
          }
          // isArenaName runs first, so the file is only looked up for names that stay inside
          // arenas.
          Props props = new Props("arenas/" + name, false);
          if (!props.exists)
          {
            sender.sendMessage("§6[CTF] §cThe arena you have chosen does not exist!");
            return true;
          }
          // Arena names are lower-cased, as save stores them, so the lock set, the game name and
          // the arena file all use the same name.
          if (runningArenas.contains(name))
          {
            sender.sendMessage("§6[CTF] §cThe arena you have chosen is in use.");
            return true;
          }
          // start only requires that the kits store has at least one key. The starter's own kit
          // choice is checked separately below.
          Props kitsProps = new Props("kits");
          String[] kitlist = kitsProps.getKeys();
          if (kitlist.length == 0)
          {
            sender.sendMessage("§6[CTF] §cError: There are no kits defined.");
            return true;
          }
          // Empty slots can be null, and item.getType() then throws; the empty catch swallows
          // that, so such slots count as empty. Any non-air item blocks the start, including armor
          // in the second loop.
          for (ItemStack item : player.getInventory().getContents()) {
            try
            {
              if (item.getType() != Material.AIR)
              {
                sender.sendMessage("§6[CTF] §cYour inventory must be empty!");
                return true;
              }
            }
            catch (Exception e) {}
          }
          for (ItemStack item : player.getInventory().getArmorContents()) {
            try
            {
              if (item.getType() != Material.AIR)
              {
                sender.sendMessage("§6[CTF] §cYour inventory must be empty!");
                return true;
              }
            }
            catch (Exception e) {}
          }
          if (!chosenKits.containsKey(player.getUniqueId().toString()))
          {
            sender.sendMessage("§6[CTF] §cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
            return true;
          }
          if ((chosenKits.get(player.getUniqueId().toString()).isEmpty()) || (chosenKits.get(player.getUniqueId().toString()) == null))
          {
            sender.sendMessage("§6[CTF] §cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
            return true;
          }
          // The slot is reserved with null and the arena is locked before the game is constructed;
          // the finished game then replaces the placeholder. Loops elsewhere skip the null, and
          // CTFGame receives the index of its own slot.
          int nextFreeIndex = runningGames.size();
          runningGames.add(nextFreeIndex, null);
          
          runningArenas.add(name);
          
          CTFGame game = new CTFGame(name, player, nextFreeIndex);
          
          runningGames.set(nextFreeIndex, game);
          
          sender.sendMessage("§6Game started.");
          return true;
        }
        if (args[0].equalsIgnoreCase("choosekit"))
        {
          if (!sender.hasPermission("ctf.choosekit"))
          {
            sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
            return true;
          }
          if (args.length == 1)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf choosekit <name>");
            return true;
          }
          Props p = new Props("kits");
          
          // The kit name is lower-cased the same way setkit stores it, so "Archer" and "archer"
          // choose the same kit.
          args[1] = args[1].toLowerCase();
          
          String data = p.get(args[1]);
          // A value of length 0 is treated as a missing kit. setkit with only a name stores "", so
          // a deleted kit is refused here.
          if (data.length() == 0)
          {
            sender.sendMessage("§6[CTF] §cThe kit you have chosen does not exist!");
            return true;
          }
          // The choice replaces any earlier one for this player. start and join check only that a
          // choice exists, not that the kit still has data.
          chosenKits.put(player.getUniqueId().toString(), args[1]);
          sender.sendMessage("§6Kit §c" + args[1] + "§6 chosen.");
          return true;
        }
        if (args[0].equalsIgnoreCase("join"))
        {
          if (!sender.hasPermission("ctf.join"))
          {
            sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
            return true;
          }
          if (args.length == 1)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf join <arena>");
            return true;
          }
          // The player must not be in any game before the target game is looked up. Someone
          // already in a game gets this reply even for an unknown arena.
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            if ((game != null) && (
              (game.playersRed.contains(player.getUniqueId().toString())) || (game.playersBlue.contains(player.getUniqueId().toString()))))
            {
              sender.sendMessage("§6[CTF] §cYou have already joined a game!");
              return true;
            }
          }
          args[1] = args[1].toLowerCase();
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            // Games are matched by name. Save, start and this branch all lower-case names, so join
            // is case-insensitive. The first matching game is used.
            if ((game != null) && 
              (game.getName().equals(args[1])))
            {
              if (game.started)
              {
                sender.sendMessage("§6[CTF] §cThe game has already started!");
                return true;
              }
              for (ItemStack item : player.getInventory().getContents()) {
                try
                {
                  if (item.getType() != Material.AIR)
                  {
                    sender.sendMessage("§6[CTF] §cYour inventory must be empty!");
                    return true;
                  }
                }
                catch (Exception e) {}
              }
              for (ItemStack item : player.getInventory().getArmorContents()) {
                try
                {
                  if (item.getType() != Material.AIR)
                  {
                    sender.sendMessage("§6[CTF] §cYour inventory must be empty!");
                    return true;
                  }
                }
                catch (Exception e) {}
              }
              if (!chosenKits.containsKey(player.getUniqueId().toString()))
              {
                sender.sendMessage("§6[CTF] §cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
                return true;
              }
              if ((chosenKits.get(player.getUniqueId().toString()).isEmpty()) || (chosenKits.get(player.getUniqueId().toString()) == null))
              {
                sender.sendMessage("§6[CTF] §cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
                return true;
              }
              // Team choice balances sizes: addPlayer receives true only when the red list is
              // strictly smaller than the blue list. Example: red 2 and blue 3 gives true; red 2
              // and blue 2, or red 3 and blue 2, gives false.
              int red = game.playersRed.size();
              int blue = game.playersBlue.size();
              if (red < blue) {
                game.addPlayer(player.getUniqueId().toString(), true);
              } else {
                game.addPlayer(player.getUniqueId().toString(), false);
              }
              sender.sendMessage("§6[CTF] §cYou have joined the game.");
              return true;
            }
          }
          // Reached when no game in the list has that name, whether or not an arena file exists
          // for it.
          sender.sendMessage("§6[CTF] §cThe arena is not opened yet. Start a game with the command §6start§c.");
          return true;
        }
        if (args[0].equalsIgnoreCase("setkit"))
        {
          if (!sender.hasPermission("ctf.setkit"))
          {
            sender.sendMessage("§6[CTF] §cYou don't have permission to execute this command!");
            return true;
          }
          if (args.length == 1)
          {
            sender.sendMessage("§6[CTF] §cWrong command syntax. Use it as following: §6/ctf setkit <kitname> [kitdata]");
            return true;
          }
          Props p = new Props("kits");
          
          args[1] = args[1].toLowerCase();
          // With only a name, the kit is overwritten with an empty string, which choosekit treats
          // as absent.
          if (args.length == 2)
          {
            p.set(args[1], "");
            sender.sendMessage("§6[CTF] §cThe kit §6" + args[1] + " §chas been deleted.");
            return true;
          }
          String data = "";
          // Each item argument must be digits, the letter x, then digits. The check runs after
          // lower-casing, so 261X1 is accepted as 261x1. One bad argument rejects the whole
          // command and nothing is written.
          for (int c = 2; c < args.length; c++)
          {
            data = data + " ";
            
            args[c] = args[c].toLowerCase();
            if (!Pattern.matches("[0-9]+[x][0-9]+", args[c]))
            {
              sender.sendMessage("§6[CTF] §cIncorrect data! Use the command as follows:\n§6/ctf setkit " + args[1] + " <item-id>x<amount> <item-id>x<amount> ...");
              return true;
            }
            data = data + args[c];
          }
          // Each item was prefixed with a space, so removing the first space leaves single-space
          // separators. Example: 261x1 262x32 builds " 261x1 262x32" and stores "261x1 262x32".
          data = data.replaceFirst(" ", "");
          p.set(args[1], data);
          sender.sendMessage("§6[CTF] §cYour kit has been saved.");
          return true;
        }
        if (args[0].equalsIgnoreCase("leave"))
        {
          // The player is looked for in each game's red list, then its blue list. Both branches
          // remove the player, call checkToContinue, then notify the leaver and the game. Removal
          // comes first, so checkToContinue runs on team lists without this player.
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            if (game != null)
            {
              if (game.playersRed.contains(player.getUniqueId().toString()))
              {
                game.removePlayer(player.getUniqueId().toString());
                game.checkToContinue();
                sender.sendMessage("§6[CTF] §cYou have left the game.");
                game.sendMessage("§6[CTF] §6" + player.getName() + " §chas left the game.");
                return true;
              }
              if (game.playersBlue.contains(player.getUniqueId().toString()))
              {
                game.removePlayer(player.getUniqueId().toString());
                game.checkToContinue();
                sender.sendMessage("§6[CTF] §cYou have left the game.");
                game.sendMessage("§6[CTF] §6" + player.getName() + " §chas left the game.");
                return true;
              }
            }
          }
          sender.sendMessage("§6[CTF] §cYou are not in a game!");
          return true;
        }
        // Reached only by first arguments that match none of start, choosekit, join, setkit or
        // leave. create, set and save are earlier else-if branches and end at the final return
        // without this message.
        sender.sendMessage("§6[CTF] §cThe command you tried to use could not be found.");
      }
    }
    return true;
  }
}
