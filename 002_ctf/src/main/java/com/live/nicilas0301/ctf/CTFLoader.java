/*
 * Runs the server side of a capture-the-flag mini game: commands build an arena from positions
 * where the player stands, save it under the arenas folder, define and choose kits, and start or
 * join games. Building takes three steps in order: /ctf create clears a draft, /ctf set records
 * the draft locations, and /ctf save validates them and writes them to disk. The draft fields live
 * on the single plugin instance, so every player shares one draft. The static collections of
 * running games, in-use arena names and chosen kits are package-visible, so other classes in the
 * package can read and change them.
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
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit entry point that registers the event listener on enable and handles the disable, list and
 * ctf commands in one onCommand.
 */
public class CTFLoader
  extends JavaPlugin
{
  public void onEnable()
  {
    // The listener is registered once per enable, so its handlers run only while the plugin is
    // enabled.
    getServer().getPluginManager().registerEvents(new CTFEventListener(), this);
    
    getLogger().info("CTF enabled.");
  }
  
  public void onDisable()
  {
    getLogger().info("CTF disabled.");
  }
  
  /**
   * Draft arena locations. Each is null until the matching /ctf set subcommand fills it, create
   * resets all seven, and save reads them but never clears them, so a second save under another
   * name reuses the same draft.
   */
  private Location arenaBorder1 = null;
  private Location arenaBorder2 = null;
  private Location redFlag = null;
  private Location blueFlag = null;
  private Location redSpawn = null;
  private Location blueSpawn = null;
  private Location specLocation = null;
  /**
   * A game's index in this list is passed to its constructor, and a slot can briefly hold null, so
   * every loop over it checks for null.
   */
  static ArrayList<CTFGame> runningGames = new ArrayList<CTFGame>();
  /**
   * Lower-cased names of arenas that have a game, used by start to refuse a second game on the
   * same arena.
   */
  static HashSet<String> runningArenas = new HashSet<String>();
  /**
   * Maps a player's UUID string to a lower-cased kit name; a choice stays until the player picks
   * another.
   */
  static HashMap<String, String> chosenKits = new HashMap<String, String>();
  
  /**
   * Resolves the name against the relative "arenas" path and normalizes it, which collapses ".."
   * parts, then requires the result to stay below that folder without being the folder itself. For
   * example "foo" gives arenas/foo (true), "../x" gives x (false), "." gives arenas (false), and
   * "a/../b" gives arenas/b (true). Path.startsWith compares whole path elements, and a name the
   * file system rejects throws InvalidPathException, which becomes false.
   */
  private static boolean isInsideArenaFolder(String name)
  {
    try
    {
      Path base = Paths.get("arenas");
      Path target = base.resolve(name).normalize();
      return (target.startsWith(base)) && (!target.equals(base));
    }
    catch (InvalidPathException ex)
    {
      return false;
    }
  }
  
  /**
   * Dispatches on the command name; every path returns true, so Bukkit never shows the command's
   * usage text.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    if (cmd.getName().equalsIgnoreCase("disable"))
    {
      getLogger().info("Disabled.");
      sender.sendMessage("§eDisabled.");
      // Execution goes on after disabling, but the later name checks cannot match "disable", so
      // the method just returns true.
      getServer().getPluginManager().disablePlugin(this);
    }
    if (cmd.getName().equalsIgnoreCase("list"))
    {
      sender.sendMessage("Running arenas:\n\n");
      // The loop walks a snapshot array, so the set can change while messages are sent.
      for (Object o : runningArenas.toArray()) {
        sender.sendMessage(o.toString());
      }
      sender.sendMessage("\nRunning games:\n\n");
      for (Object o : runningGames.toArray()) {
        try
        {
          // A slot reserved during start is null, and calling toString on it throws; the catch
          // reports such a slot as "null".
          sender.sendMessage(o.toString());
        }
        catch (Exception ex)
        {
          sender.sendMessage("null");
        }
      }
    }
    if (cmd.getName().equalsIgnoreCase("ctf"))
    {
      // Console senders get null here, so they can use only the bare command and help; every other
      // subcommand is refused below.
      Player player = sender instanceof Player ? (Player)sender : null;
      if (args.length == 0)
      {
        sender.sendMessage("§eCTF has been developed by: §6Samplecrafter\nIf you need help, use §c/ctf help");
        return true;
      }
      if (args[0].equalsIgnoreCase("help"))
      {
        sender.sendMessage(new String[] { "§6== CTF command help ==", "§c/ctf create §6- starts the creation of a new arena. §nOnly one player can create an arena at once!§r", "§c/ctf save <arena name> §6- saves the arena with the given name.", "§c/ctf start <arena name> §6- starts a game on the arena.", "§c/ctf join <arena name> §6- joins a game which hasn't started yet", "§c/ctf kit add <kit name> <item>" });
        
        return true;
      }
      if (player == null)
      {
        sender.sendMessage("§6Only players can use this command.");
        return true;
      }
      if (args[0].equalsIgnoreCase("create"))
      {
        // Nothing records who started the creation, so any player's create wipes another player's
        // unsaved draft.
        this.arenaBorder1 = null;
        this.arenaBorder2 = null;
        this.redFlag = null;
        this.blueFlag = null;
        this.redSpawn = null;
        this.blueSpawn = null;
        this.specLocation = null;
        
        sender.sendMessage("§6The creation has been started.\nRemember that only one player can create an arena at the same time.");
        return true;
      }
      else if (args[0].equalsIgnoreCase("set"))
      {
        if (args.length == 1)
        {
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        // Spectate has no return of its own; the later checks fail on "spectate" and the final
        // return after them ends the call.
        if (args[1].equalsIgnoreCase("spectate"))
        {
          this.specLocation = player.getLocation();
          sender.sendMessage("§6Spectator location saved.");
        }
        if (args[1].equalsIgnoreCase("border"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6Wrong syntax.");
            return true;
          }
          if (args[2].equals("1"))
          {
            this.arenaBorder1 = player.getLocation();
            sender.sendMessage("§6First location saved.");
            return true;
          }
          if (args[2].equals("2"))
          {
            this.arenaBorder2 = player.getLocation();
            sender.sendMessage("§6Second location saved..");
            return true;
          }
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        if (args[1].equalsIgnoreCase("flag"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6Wrong syntax.");
            return true;
          }
          if (args[2].equals("red"))
          {
            this.redFlag = player.getLocation();
            sender.sendMessage("§6Red flag saved.");
            return true;
          }
          if (args[2].equals("blue"))
          {
            this.blueFlag = player.getLocation();
            sender.sendMessage("§6Blue flag saved.");
            return true;
          }
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        if (args[1].equalsIgnoreCase("spawn"))
        {
          if (args.length == 2)
          {
            sender.sendMessage("§6Wrong syntax.");
            return true;
          }
          if (args[2].equals("red"))
          {
            this.redSpawn = player.getLocation();
            sender.sendMessage("§6Red spawn saved.");
            return true;
          }
          if (args[2].equals("blue"))
          {
            this.blueSpawn = player.getLocation();
            sender.sendMessage("§6Blue spawn saved.");
            return true;
          }
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        // An unknown set target also ends here, silently.
        return true;
      }
      else if (args[0].equalsIgnoreCase("save"))
      {
        if (args.length == 1)
        {
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        // Lower-casing here and in start means "Arena" and "arena" name one file.
        String name = args[1].toLowerCase();
        if (name.contains(".file"))
        {
          sender.sendMessage("§6The arena name can't contain §e.file");
          return true;
        }
        if (!isInsideArenaFolder(name))
        {
          sender.sendMessage("§6Invalid arena name.");
          return true;
        }
        // The two-argument form is used here only to read exists before any validation; writing
        // uses the one-argument form further down.
        Props props = new Props("arenas/" + name, false);
        if (props.exists)
        {
          sender.sendMessage("§6This arena does already exist!");
          return true;
        }
        // The draft is checked in a fixed order, and only the first missing location is reported.
        if (this.arenaBorder1 == null)
        {
          sender.sendMessage("§6You forgot to set the first arena border:\n/ctf set border 1");
          return true;
        }
        if (this.arenaBorder2 == null)
        {
          sender.sendMessage("§6You forgot to set the second arena border:\n/ctf set border 2");
          return true;
        }
        if (this.redFlag == null)
        {
          sender.sendMessage("§6You forgot to set the red flag location:\n/ctf set flag red");
          return true;
        }
        if (this.blueFlag == null)
        {
          sender.sendMessage("§6You forgot to set the blue flag location:\n/ctf set flag blue");
          return true;
        }
        if (this.redSpawn == null)
        {
          sender.sendMessage("§6You forgot to set the red spawn location:\n/ctf set spawn red");
          return true;
        }
        if (this.blueSpawn == null)
        {
          sender.sendMessage("§6You forgot to set the blue spawn location:\n/ctf set spawn blue");
          return true;
        }
        if (this.specLocation == null)
        {
          sender.sendMessage("§6You forgot to set the spectator location:\n/ctf set spectate");
          return true;
        }
        
        // Block coordinates are the floors of the exact ones, so x -3.4 becomes block -4.
        int x1 = this.arenaBorder1.getBlock().getX();
        int y1 = this.arenaBorder1.getBlock().getY();
        int z1 = this.arenaBorder1.getBlock().getZ();
        int x2 = this.arenaBorder2.getBlock().getX();
        int y2 = this.arenaBorder2.getBlock().getY();
        int z2 = this.arenaBorder2.getBlock().getZ();
        // Each axis is swapped on its own so that x1 <= x2, y1 <= y2 and z1 <= z2. Border 1 at x
        // 10 and border 2 at x -5 give x1 -5 and x2 10, so the saved pair are the min and max
        // corners, whatever corners were clicked.
        if (x1 > x2)
        {
          int tmpX = x2;
          x2 = x1;
          x1 = tmpX;
        }
        if (y1 > y2)
        {
          int tmpY = y2;
          y2 = y1;
          y1 = tmpY;
        }
        if (z1 > z2)
        {
          int tmpZ = z2;
          z2 = z1;
          z1 = tmpZ;
        }
        // The sorted coordinates are written back into the draft locations, and this happens
        // before the world checks, so the draft stays sorted even when save is then refused.
        this.arenaBorder1.setX(x1);
        this.arenaBorder2.setX(x2);
        this.arenaBorder1.setY(y1);
        this.arenaBorder2.setY(y2);
        this.arenaBorder1.setZ(z1);
        this.arenaBorder2.setZ(z2);
        // Worlds are compared by name, all against border 1's world; the world name itself is not
        // written to the file.
        if (!this.arenaBorder1.getWorld().getName().equals(this.arenaBorder2.getWorld().getName()))
        {
          sender.sendMessage("§6The borders are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.redFlag.getWorld().getName()))
        {
          sender.sendMessage("§6The flags are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.blueFlag.getWorld().getName()))
        {
          sender.sendMessage("§6The flags are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.redSpawn.getWorld().getName()))
        {
          sender.sendMessage("§6The spawning locations are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.blueSpawn.getWorld().getName()))
        {
          sender.sendMessage("§6The spawning locations are in different worlds!");
          return true;
        }
        if (!this.arenaBorder1.getWorld().getName().equals(this.specLocation.getWorld().getName()))
        {
          sender.sendMessage("§6The spectator location is in a different world!");
          
          return true;
        }
        // Flags and borders are stored as whole block numbers, while spawns and the spectator
        // point keep exact coordinates plus yaw and pitch, so players arrive facing the way the
        // creator faced. All values are written as strings.
        props = new Props("arenas/" + name);
        props.set("borderX1", String.valueOf(x1));
        props.set("borderX2", String.valueOf(x2));
        props.set("borderY1", String.valueOf(y1));
        props.set("borderY2", String.valueOf(y2));
        props.set("borderZ1", String.valueOf(z1));
        props.set("borderZ2", String.valueOf(z2));
        
        props.set("redFlagX", String.valueOf(this.redFlag.getBlock().getX()));
        props.set("redFlagY", String.valueOf(this.redFlag.getBlock().getY()));
        props.set("redFlagZ", String.valueOf(this.redFlag.getBlock().getZ()));
        
        props.set("blueFlagX", String.valueOf(this.blueFlag.getBlock().getX()));
        props.set("blueFlagY", String.valueOf(this.blueFlag.getBlock().getY()));
        props.set("blueFlagZ", String.valueOf(this.blueFlag.getBlock().getZ()));
        
        props.set("redSpawnX", String.valueOf(this.redSpawn.getX()));
        props.set("redSpawnY", String.valueOf(this.redSpawn.getY()));
        props.set("redSpawnZ", String.valueOf(this.redSpawn.getZ()));
        props.set("redSpawnYaw", String.valueOf(this.redSpawn.getYaw()));
        props.set("redSpawnPitch", String.valueOf(this.redSpawn.getPitch()));
        
        props.set("blueSpawnX", String.valueOf(this.blueSpawn.getX()));
        props.set("blueSpawnY", String.valueOf(this.blueSpawn.getY()));
        props.set("blueSpawnZ", String.valueOf(this.blueSpawn.getZ()));
        props.set("blueSpawnYaw", String.valueOf(this.blueSpawn.getYaw()));
        props.set("blueSpawnPitch", String.valueOf(this.blueSpawn.getPitch()));
        
        props.set("specSpawnX", String.valueOf(this.specLocation.getX()));
        props.set("specSpawnY", String.valueOf(this.specLocation.getY()));
        props.set("specSpawnZ", String.valueOf(this.specLocation.getZ()));
        props.set("specSpawnYaw", String.valueOf(this.specLocation.getYaw()));
        props.set("specSpawnPitch", String.valueOf(this.specLocation.getPitch()));
        
        sender.sendMessage("§6Arena created.");
        return true;
      }
      else if (args[0].equalsIgnoreCase("start"))
      {
        if (args.length == 1)
        {
          sender.sendMessage("§6Wrong syntax.");
          return true;
        }
        // A player counts as in a game when their UUID string is on either team list of any
        // running game.
        for (Object gameObject : runningGames.toArray())
        {
          CTFGame game = (CTFGame)gameObject;
          if ((game != null) && ((game.playersRed.contains(player.getUniqueId().toString())) || (game.playersBlue.contains(player.getUniqueId().toString()))))
          {
            sender.sendMessage("§cYou are already in a game!.");
            return true;
          }
        }
        String name = args[1].toLowerCase();
        // A name outside the arenas folder gets the same answer as a missing arena.
        if (!isInsideArenaFolder(name))
        {
          sender.sendMessage("§6Arena does not exist.");
          return true;
        }
        
        Props props = new Props("arenas/" + name, false);
        if (!props.exists)
        {
          sender.sendMessage("§6Arena does not exist.");
          return true;
        }
        // Arena names are lower-cased, as save stores them, so "Arena" and "arena" are one arena,
        // and the file is looked up with the name the game reads it by.
        if (runningArenas.contains(name))
        {
          sender.sendMessage("§6Arena in use.");
          return true;
        }
        // Start needs at least one kit key in the kits file, whatever the player chose.
        Props kitsProps = new Props("kits");
        String[] kitlist = kitsProps.getKeys();
        if (kitlist.length == 0)
        {
          sender.sendMessage("§cError: No kits defined.");
          return true;
        }
        // An empty slot can come back as null; calling getType on it throws, and the empty catch
        // skips it, so both null and AIR count as empty.
        for (ItemStack item : player.getInventory().getContents()) {
          try
          {
            if (item.getType() != Material.AIR)
            {
              sender.sendMessage("§cYour inventory must be empty!");
              return true;
            }
          }
          catch (Exception ignored) {}
        }
        // Armor slots are checked the same way, so worn armor also blocks the start.
        for (ItemStack item : player.getInventory().getArmorContents()) {
          try
          {
            if (item.getType() != Material.AIR)
            {
              sender.sendMessage("§cYour inventory must be empty!");
              return true;
            }
          }
          catch (Exception ignored) {}
        }
        if (!chosenKits.containsKey(player.getUniqueId().toString()))
        {
          sender.sendMessage("§cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
          
          return true;
        }
        // Beyond having an entry, the chosen kit name must not be empty.
        if ((chosenKits.get(player.getUniqueId().toString()).isEmpty()) || (chosenKits.get(player.getUniqueId().toString()) == null))
        {
          sender.sendMessage("§cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
          
          return true;
        }
        // Reserve the slot first; the game is told its own index on creation
        int nextFreeIndex = runningGames.size();
        runningGames.add(nextFreeIndex, null);
        runningArenas.add(name);
        CTFGame game = new CTFGame(name, player, nextFreeIndex);
        runningGames.set(nextFreeIndex, game);
        
        PlayerInventory inv = player.getInventory();
        // The map stores the player's PlayerInventory object itself, keyed by UUID string.
        game.playerInventory.put(player.getUniqueId().toString(), inv);
        
        sender.sendMessage("§6Game started.");
        return true;
      }
      else
      {
        if (args[0].equalsIgnoreCase("choosekit"))
        {
          if (args.length == 1)
          {
            sender.sendMessage("§6Wrong syntax.");
            return true;
          }
          Props p = new Props("kits");
          // Kit names are lower-cased here and in setkit, so kit lookup ignores case.
          args[1] = args[1].toLowerCase();
          String data = p.get(args[1]);
          // setkit writes an empty value to delete a kit, so a deleted kit is refused here like
          // one never defined.
          if (data.length() == 0)
          {
            sender.sendMessage("§6The kit you have chosen does not exist!");
            return true;
          }
          chosenKits.put(player.getUniqueId().toString(), args[1]);
          sender.sendMessage("§6Kit §c" + args[1] + "§6 chosen.");
          return true;
        }
        if (args[0].equalsIgnoreCase("join"))
        {
          if (args.length == 1)
          {
            sender.sendMessage("§6Wrong syntax.");
            return true;
          }
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            if ((game != null) && ((game.playersRed.contains(player.getUniqueId().toString())) || (game.playersBlue.contains(player.getUniqueId().toString()))))
            {
              sender.sendMessage("§cYou have already joined a game!");
              return true;
            }
          }
          args[1] = args[1].toLowerCase();
          // Games are matched by lower-cased arena name, and the first non-null match wins.
          for (Object gameObject : runningGames.toArray())
          {
            CTFGame game = (CTFGame)gameObject;
            if ((game != null) && (game.getName().equals(args[1])))
            {
              if (game.started)
              {
                sender.sendMessage("§cThe game has already started!");
                return true;
              }
              // The same empty-inventory and kit checks as in start apply to each joining player.
              for (ItemStack item : player.getInventory().getContents()) {
                try
                {
                  if (item.getType() != Material.AIR)
                  {
                    sender.sendMessage("§cYour inventory must be empty!");
                    return true;
                  }
                }
                catch (Exception ignored) {}
              }
              for (ItemStack item : player.getInventory().getArmorContents()) {
                try
                {
                  if (item.getType() != Material.AIR)
                  {
                    sender.sendMessage("§cYour inventory must be empty!");
                    return true;
                  }
                }
                catch (Exception ignored) {}
              }
              if (!chosenKits.containsKey(player.getUniqueId().toString()))
              {
                sender.sendMessage("§cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
                
                return true;
              }
              if ((chosenKits.get(player.getUniqueId().toString()).isEmpty()) || (chosenKits.get(player.getUniqueId().toString()) == null))
              {
                sender.sendMessage("§cNo kit chosen.\n§cChoose a kit with §6/ctf choosekit <name>");
                
                return true;
              }
              // true is passed only when red has strictly fewer players. Red 1 and blue 2 gives
              // true; red 1 and blue 1 gives false, so ties fall to the other branch.
              int red = game.playersRed.size();
              int blue = game.playersBlue.size();
              if (red < blue) {
                game.addPlayer(player.getUniqueId().toString(), true);
              } else {
                game.addPlayer(player.getUniqueId().toString(), false);
              }
              sender.sendMessage("§cYou have joined the game.");
              return true;
            }
          }
          // Reached only when no running game has that arena name.
          sender.sendMessage("§cThe arena is not opened yet. Start a game with the command §6start§c.");
          return true;
        }
      }
      // This sits outside the else-if chain, so it is reached when the else branch above matches
      // neither choosekit nor join.
      if (args[0].equalsIgnoreCase("setkit"))
      {
        if (args.length == 1)
        {
          sender.sendMessage("§cSyntax: §6/ctf setkit <kitname> [kitdata]");
          return true;
        }
        Props p = new Props("kits");
        args[1] = args[1].toLowerCase();
        // Only the kit name was given, so its value becomes empty, which choosekit then treats as
        // no kit.
        if (args.length == 2)
        {
          p.set(args[1], "");
          sender.sendMessage("§cThe kit §6" + args[1] + " §chas been deleted.");
          return true;
        }
        String data = "";
        // Each token is lower-cased and must be digits, an x and digits, so "364X5" passes as
        // "364x5". One bad token ends the command and nothing is saved.
        for (int c = 2; c < args.length; c++)
        {
          // A space goes before every token, and the replaceFirst below removes only the leading
          // one. For "sword 276x1 364X5" the loop builds " 276x1 364x5", which is stored as "276x1
          // 364x5".
          data = data + " ";
          args[c] = args[c].toLowerCase();
          if (!Pattern.matches("[0-9]+[x][0-9]+", args[c]))
          {
            sender.sendMessage("§cIncorrect data! Use the command as follows:\n§6/ctf setkit " + args[1] + " <item-id>x<amount> <item-id>x<amount> ...");
            
            return true;
          }
          data = data + args[c];
        }
        data = data.replaceFirst(" ", "");
        p.set(args[1], data);
        sender.sendMessage("§6Your kit has been saved.");
        return true;
      }
      // Any other ctf subcommand ends here.
      sender.sendMessage("§6Wrong syntax.");
    }
    return true;
  }
}
