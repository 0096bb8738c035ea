/*
 * Bootstraps the plugin and holds its shared state: static maps and lists of loaded mob
 * specifications, spawn settings, spawner blocks and config flags, all of which other classes read
 * and write through the inner CustomMobsData and CustomMobsDataSetup views. onEnable checks the
 * server version, registers commands and listeners, loads or creates config.yml and
 * spawnSettings.dat, then schedules work on later ticks: mob files at tick 5, the WorldGuard flag
 * at tick 10, the config at tick 12 and an asynchronous update check at tick 30. Because of these
 * delays, mob specifications are always loaded before the config reload runs. inject rewrites the
 * server's spawn lists from the resolved spawn settings, and onDisable restores them.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.Cmobs.ConfigHandling.ConfigFactory;
import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;
import emp.HellFire.nms.ReflectionUtil;
import emp.HellFire.nms.resolver.ResolvedMap;
import emp.HellFire.nms.resolver.SpawnResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomMobs extends JavaPlugin implements Listener {

  // Constants:
  public static final String MOB_DOESNT_EXIST = CommandCmob.PREFIX + ChatColor.DARK_RED + "This Mob doesn't exist!";
  public static final String IOEXCEPTION = CommandCmob.PREFIX + ChatColor.DARK_RED + "Error writing the File! Tell an Admin of this Error!";
  public static final String NO_SUCH_COMMAND = CommandCmob.PREFIX + ChatColor.DARK_RED + "No such Command";
  public static final String NOT_ENOUGH_ARGUMENTS = CommandCmob.PREFIX + ChatColor.DARK_RED + "Not enough Arguments";


  // CustomMobs Variables:
  protected static Map<String, Map<String, Object>> presavedmobs = new HashMap<String, Map<String, Object>>();
  protected static Map<String, HashMap<String, Object>> readConfig = new HashMap<String, HashMap<String, Object>>();
  /**
   * Replaced wholesale by setupPreloadedSpawnSettings, so a reference taken earlier from
   * getPreloadedSpawnSettings may stop reflecting current data.
   */
  protected static Map<String, HashMap<Object, List<String>>> preloadedSpawnSettings = new HashMap<String, HashMap<Object, List<String>>>();
  protected static ResolvedMap resolvedSpawnSettings = null;

  protected static List<String> worldIndependent = new ArrayList<String>();
  protected static List<String> biomeIndependent = new ArrayList<String>();
  protected static List<String> regionIndependent = new ArrayList<String>();

  protected static Map<EntityType, List<String>> typeMap = new HashMap<>();

  /**
   * Concurrent map, unlike the other maps here, which are plain HashMaps.
   */
  protected static Map<String, LivingEntity> lastClicked = new ConcurrentHashMap<String, LivingEntity>();
  /**
   * Spawner block to spawn delay. It is written together with mobinspawner and earlyspawn in
   * setupMobSpawner and cleared from all three when the block is broken.
   */
  protected static Map<Block, Integer> spawners = new HashMap<Block, Integer>();
  protected static Map<Block, String> mobinspawner = new HashMap<Block, String>();
  /**
   * Holds only spawners that were given an explicit positive delay.
   */
  protected static Map<Block, Integer> earlyspawn = new HashMap<Block, Integer>();
  protected static CustomMobs plugin;
  protected static YamlConfiguration config;
  protected static YamlConfiguration spawnConfig;
  /**
   * Latest version reported by the update check; it stays 0.0 until that asynchronous task has
   * run.
   */
  protected static double version;
  protected static final double localversion = 2.51;
  protected static boolean uptodate = true;
  protected static boolean update = true;
  protected static boolean spawnAtStartup = true;
  protected static boolean worldGuardLoaded = false;
  protected static int freq;
  /**
   * Default of 4 until setSpawnerRange is called.
   */
  protected static int range = 4;
  protected static boolean debug = false;


  @Override
  public void onEnable() {
    plugin = this;
    try {
      // For a version string such as v1_7_R4, characters 1 to 3 give "1_7", which becomes "1.7"
      // and parses to 1.7. Any other result disables the plugin.
      String nmsV = ReflectionUtil.getNMSVersion();
      nmsV = nmsV.substring(1, 4).replace('_', '.');

      // This local variable shadows the static version field, so the server version is not stored
      // there.
      double version = Double.parseDouble(nmsV);

      if (version != 1.7) {
        Bukkit.getLogger().info("[CustomMobs] Invalid Minecraft Version!");
        Bukkit.getLogger().info("[CustomMobs] CustomMobs 2.51 doesn't work with MC-Version " + version + "! Disabling...");
        this.getServer().getPluginManager().disablePlugin(this);
        return;
      } else {
        Bukkit.getLogger().info("[CustomMobs] CustomMobs is compatible with running Minecraft Version!");
      }
    } catch (Throwable tr) {
      System.out.println("[CustomMobs] Could not load MinecraftVersion of NMS-String! Creating Stacktrace...");
      tr.printStackTrace();
    }

    System.out.println("[CustomMobs] loading...");

    CommandFactory.registerCommands(this);

    this.getServer().getPluginManager().registerEvents(this, this);
    this.getServer().getPluginManager().registerEvents(new ToolListener(), this);
    this.getServer().getPluginManager().registerEvents(new EventListeners(), this);

    MobFactory.checkMobsfolderExisting();

    // Loading Config Data:
    try {
      // If creating the default file fails, the IOException is ignored and config stays null.
      config = getCfg();
    } catch (IOException ignored) {
    }

    try {
      spawnConfig = getSpawnCfg();
    } catch (IOException ignored) {
    }

    // Loading Mobs out of Mobs folder
    reloadMobfiles();

    // Loading other config data
    reloadCfg();

    BackupSaving.load();

    // Constructed only for its side effects; the instance is not kept.
    new SpawnerTick();
    SpawnLimit.getInstance().update();

    System.out.println("[CustomMobs] enabled!");

    if (!Bukkit.getOnlineMode()) {
      System.out.println("[CustomMobs] Your server is running in Offline-Mode!");
      System.out.println("[CustomMobs] Debug commands are blocked now.");
    }
    // Runs off the main thread 30 ticks after enabling. It sets uptodate to false only when the
    // remote version is strictly greater than localversion.
    Bukkit.getScheduler().runTaskLaterAsynchronously(this, new Runnable() {

      @Override
      public void run() {
        if (update) {
          version = new Update().getVersion();
          if (version > localversion) {
            uptodate = false;
          }
          System.out.println("[CustomMobs] Latest Version on bukkit.org: " + version);
          System.out.println("[CustomMobs] If you wish to disable the auto-update checking then execute the command: '/cmob update false'");
          System.out.println("[CustomMobs] Switch back with '/cmob update true' if you want to be informed about the newest updates.");
          if (localversion > version) {
            System.out.println("[CustomMobs] The currently used Version of CustomMobs is newer than the one on bukkit.org! Expect bugs!");
          }
        } else {
          System.out.println("[CustomMobs] Autosearch for an Update is disabled!");
        }
      }

    }, 30l);

    // Runs 10 ticks after enabling and always leaves worldGuardLoaded false, so region settings
    // are ignored.
    Bukkit.getScheduler().runTaskLater(this, new Runnable() {
      @Override
      public void run() {
        worldGuardLoaded = false;
        Bukkit.getLogger().info("[CustomMobs] Using Version without WorldGuard (-region:SomeRegion specifications are ignored)");
      }
    }, 10l);
  }

  public static CustomMobs getCustomMobs() {
    return plugin;
  }

  /**
   * Injects the MobList to the Minecraft Server Classes.
   */
  public static void inject() {
    // The worker thread is joined at once, so the caller blocks until the injection finishes.
    // Exceptions inside the worker are caught and printed there, which means join still returns
    // normally and the success path runs.
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          data().debugCall("Overwriting Minecraft classes...");
          // A re-injection starts from the vanilla lists, not from the last injection's entries.
          Manipulator.restoreDefaultMinecraft();
          Manipulator.changeMinecraft();
          data().debugCall("Done.");
          data().debugCall("Resolving SpawnSettings...");
          resolvedSpawnSettings = SpawnResolver.resolve();
          data().debugCall("Done.");
          data().debugCall("Injecting SpawnSettings to Minecraft...");
          Manipulator.injectClasses(resolvedSpawnSettings);
          data().debugCall("Done.");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });
    thread.start();
    try {
      data().debugCall("Waiting for completion of injection...");
      thread.join();
      data().debugCall("Injection completed.");
      if (debug) {
        for (Player p : Bukkit.getOnlinePlayers()) {
          if (p.isOp() || p.hasPermission("custommobs.*")) {
            p.sendMessage(ChatColor.GRAY + "CustomMobs DEBUG: Injection finished successfully.");
          }
        }
      }
    } catch (Exception e) {
      data().debugCall("Injection failed.");
      e.printStackTrace();
      if (debug) {
        for (Player p : Bukkit.getOnlinePlayers()) {
          if (p.isOp() || p.hasPermission("custommobs.*")) {
            p.sendMessage(ChatColor.GRAY + "CustomMobs DEBUG: Injection failed.");
          }
        }
      }
    }
  }

  /**
   * Builds a new mob file with lowercase keys, such as health 20 and limit -1. These keys differ
   * from the uppercase SAV_ keys used in the in-memory property maps.
   */
  public static YamlConfiguration getDefaultConfig(String name, String type) {
    YamlConfiguration config = new YamlConfiguration();
    config.set("name", name);
    config.set("type", type);
    config.set("health", 20);
    config.set("burn", 0);
    config.createSection("potions");
    config.set("displayname", "");
    config.set("command", "");
    config.set("limit", -1);
    config.createSection("drops");
    config.createSection("equip");
    config.set("expdrop", 0);
    config.set("DropExp", 0);
    return config;

  }

  @Override
  public void onDisable() {
    BackupSaving.save();
    try {
      Manipulator.restoreDefaultMinecraft();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    System.out.println("[CustomMobs] disabled!");

  }

  /**
   * CommandSpawn.spawnCMob spawns the mob first, and listeners then see a mob that already exists.
   * If the event is cancelled, the entity is removed and its spawn-limit slot is released, but the
   * removed entity is still returned. NoSuchElementException and CountedError from the spawn
   * propagate to the caller.
   */
  public static LivingEntity spawnCmob(Location where, String filename, CustomMobSpawnEvent.SpawnReason reason) throws NoSuchElementException, CountedError {
    CustomMobSpawnEvent ev = new CustomMobSpawnEvent(CommandSpawn.spawnCMob(where, filename), reason, filename);
    Bukkit.getPluginManager().callEvent(ev);
    LivingEntity e = ev.getSpawned();
    if (ev.isCancelled()){
      e.remove();
      SpawnLimit.getInstance().removeOne(filename, e);
    }
    return e;
  }

  public static boolean isWorldGuardLoaded() {
    return worldGuardLoaded;
  }

  public static boolean checkMob(String filename) {
    return presavedmobs.containsKey(filename);
  }

  /**
   * Creates the Mobs folder on first use, then returns a new File for the same path built from the
   * absolute data-folder path.
   */
  public static File getMobFolder() {
    File f = new File(plugin.getDataFolder(), "Mobs");
    if (!f.exists()) {
      f.mkdirs();
    }
    return new File(plugin.getDataFolder().getAbsolutePath(), "Mobs");
  }

  public YamlConfiguration getConfigYml() {
    return config;
  }

  public YamlConfiguration getSpawnConfigYml() {
    return spawnConfig;
  }

  /**
   * loadConfiguration on a missing file gives an empty config. Defaults are written only when the
   * file is absent, so an existing file never has missing keys filled in. A save failure is thrown
   * to onEnable.
   */
  private static YamlConfiguration getSpawnCfg() throws IOException {
    File f = new File(plugin.getDataFolder(), "spawnSettings.dat");
    YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
    if (!f.exists()) {
      c.set("config-version", localversion);
      c.set("SavList", new ArrayList<String>());
      c.createSection("SavMobs");
      c.save(f);
    }
    return c;
  }

  /**
   * Creates config.yml with its defaults when the file is missing. An existing file is returned as
   * loaded, even if it lacks some of these keys.
   */
  private static YamlConfiguration getCfg() throws IOException {
    File f = new File(plugin.getDataFolder(), "config.yml");
    YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
    if (!f.exists()) {
      c.set("config-version", localversion);
      c.set("Update", true);
      c.set("SpawnAtStartup", true);
      c.set("Frequency", 10);
      c.set("SpawnerRange", 16);
      c.save(f);
    }
    return c;
  }

  /**
   * Saves the given Config to the file with the specified name in the plugin's data folder.
   *
   * @param config YamlConfiguration to save.
   * @param configName Name of the config file, including its extension
   */
  public static void saveCfg(YamlConfiguration config, String configName) {
    // A write failure is printed, and the caller cannot tell the save failed.
    try {
      config.save(new File(plugin.getDataFolder(), configName));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Schedules a SYNCHRONOUS reloading of Mobs
   */
  public static void reloadMobfiles() {
    // Runs 5 ticks later on the main thread. It always finishes before the config reload, which
    // runs at 12 ticks.
    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
      @Override
      public void run() {
        reloadMobfiles(true);
      }
    },5L);
  }

  /**
   * Schedules a SYNCHRONOUS reloading of the Config
   */
  public static void reloadCfg() {
    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
      @Override
      public void run() {
        reloadCfg(true);
      }
    },12L);
  }

  /**
   * @param sync Type of reloading (Synchronous or Asynchronous)
   * @deprecated Things should only be executed SYNCHRONOUS. Use reloadMobfiles() instead
   */
  @Deprecated
  public static void reloadMobfiles(boolean sync) {
    // The map is cleared before reading, so mobs whose files were deleted disappear. Spawn limits
    // are recomputed afterwards against the new set.
    presavedmobs.clear();
    FileReader.readMobData(getMobFolder());

    SpawnLimit.getInstance().update();
  }

  /**
   * @param sync Type of reloading (Synchronous or Asynchronous)
   * @deprecated Things should only be executed SYNCHRONOUS. Use reloadCfg() instead
   */
  @Deprecated
  public static void reloadCfg(boolean sync) {

    // Preloaded spawn settings are dropped before ConfigFactory rebuilds the config data.
    // RespawnDataHolder.getDataHolder is then called only for its side effects.
    preloadedSpawnSettings.clear();

    ConfigFactory.reloadConfig();

    SpawnLimit.getInstance().update();

    RespawnDataHolder.getDataHolder();

  }

  /**
   * Gets the CustomMobsData. This has got several different methods.<br>
   * <em>AllMethods which start with "debug" aren't used for the plugins function and basically only produce log entries.</em>
   *
   * @return CustomMobsData
   */
  public static CustomMobsData data() {
    // Each call creates a new, stateless view over the static fields. It needs onEnable to have
    // set plugin first.
    return getCustomMobs().getData();
  }

  private CustomMobsData getData() {
    return new CustomMobsData();
  }

  /**
   * Read access to the static plugin state. The returned maps and lists are the live objects, not
   * copies.
   */
  public class CustomMobsData {

    private CustomMobsData() {
    }

    /**
     * Further Setup-Methods for the Data.
     */
    public CustomMobsDataSetup setup() {
      return new CustomMobsDataSetup();
    }

    /**
     * Checks if Debugmode is on or off.
     *
     * @return Debugmode on (true) or off (false)
     */
    public boolean debug() {
      return debug;
    }

    public int getFrequency() {
      return freq;
    }

    public int getRange() {
      return range;
    }

    public boolean isMobSaved(String mobName) {
      return presavedmobs.containsKey(mobName);
    }

    public Map<String, Object> getSpecificationProperties(String mobName) {
      // Returns null for an unknown mob name. Changes to the returned map alter the stored
      // specification.
      return presavedmobs.get(mobName);
    }


    /**
     * A positive delay is used as given and also recorded in earlyspawn. A delay of zero or less
     * is replaced by a random value from 20 to 29, for example 20 + 7 = 27. The delay actually
     * stored is returned.
     */
    public int setupMobSpawner(Block b, int delay, String mobname) {
      Random r = new Random();
      if (delay > 0) {
        earlyspawn.put(b, delay);
      }
      if (delay <= 0) {
        delay = 20 + r.nextInt(10);
      }
      spawners.put(b, delay);
      mobinspawner.put(b, mobname);
      return delay;
    }

    public boolean spawnAtStartup() {
      return spawnAtStartup;
    }

    public Map<String, HashMap<String, Object>> getReadConfig() {
      return readConfig;
    }

    public Map<String, HashMap<Object, List<String>>> getPreloadedSpawnSettings() {
      return preloadedSpawnSettings;
    }

    public List<String> getBiomeIndependentMobs() {
      return biomeIndependent;
    }

    public List<String> getWorldIndependentMobs() {
      return worldIndependent;
    }

    public List<String> getRegionIndependentMobs() {
      return regionIndependent;
    }

    /**
     * Sets a specified property of a (saved) specific Mob to a new value.<br>
     * If the property is already assigned, the old one will be removed.<br>
     * PROPERTY NAMES ARE CASE-SENSITIVE!
     *
     * @param mobFileName Filename of the Specification.
     * @param key Property, which has to be set
     * @param toSet Value to set
     */
    public void setProperty(String mobFileName, String key, Object toSet) {
      try {
        // For an unknown file name, get returns null and the resulting exception is swallowed, so
        // the call silently does nothing.
        presavedmobs.get(mobFileName).put(key, toSet);
      } catch (Exception ignored) {
      }
    }

    /**
     * Gives a Debugmessage in case Debugmode is active.
     *
     * @param message Message to send
     */
    public void debugCall(String message) {
      if (debug) {
        Bukkit.getLogger().info("[CustomMobs] DEBUG> " + message);
      }
    }
  }

  /**
   * Write access to the static plugin state, used while loading or changing the config.
   */
  public class CustomMobsDataSetup {

    private CustomMobsDataSetup() {
    }

    public void setDebugMode(boolean debugMode) {
      debug = debugMode;
    }

    public void setFrequency(int frequency) {
      freq = frequency;
    }

    public void setSpawnerRange(int range) {
      CustomMobs.range = range;
    }

    public void setSpawnAtStartup(boolean spawnAtStartup) {
      CustomMobs.spawnAtStartup = spawnAtStartup;
    }

    public void setUpdate(boolean update) {
      CustomMobs.update = update;
    }

    public void clearReadConfig() {
      readConfig.clear();
    }

    public void clearTypeMap() {
      typeMap.clear();
    }

    public void clearAllSpawnDependencies() {
      biomeIndependent.clear();
      worldIndependent.clear();
      regionIndependent.clear();
    }

    public void addBiomeIndependentEntry(String mob) {
      biomeIndependent.add(mob);
    }

    public void addWorldIndependentEntry(String mob) {
      worldIndependent.add(mob);
    }

    public void addRegionIndependentEntry(String mob) {
      regionIndependent.add(mob);
    }

    /**
     * Replaces the map reference instead of copying the entries.
     */
    public void setupPreloadedSpawnSettings(Map<String, HashMap<Object, List<String>>> data) {
      preloadedSpawnSettings = data;
    }

    public void setupReadConfig(Map<String, HashMap<String, Object>> data) {
      readConfig = data;
    }
    
    public boolean hasTypeEntry(EntityType type) {
      return typeMap.containsKey(type);
    }
    
    public List<String> getTypeEntry(EntityType type) {
      return typeMap.get(type);
    }
    
    public void setTypeEntry(EntityType type, List<String> mobs) {
      typeMap.put(type, mobs);
    }

  }

  /**
   * Key names for stored data. The SAV_ keys index the per-mob property maps returned by
   * getSpecificationProperties.
   */
  public static class Constants {

    public static final String SAV_NAME = "NAME";
    public static final String SAV_TYPE = "TYPE";
    public static final String SAV_HEALTH = "HEALTH";
    public static final String SAV_BURN = "BURN";
    public static final String SAV_POTIONS = "POTIONS";
    public static final String SAV_DISPLAYNAME = "DISPLN";
    public static final String SAV_DROPS = "DROPS";
    public static final String SAV_EQ = "EQUIP";
    public static final String SAV_EXP = "EXP";
    public static final String SAV_SSIZE = "SLIMESIZE";
    public static final String SAV_CMD = "COMMAND";
    public static final String SAV_LIMIT = "LIMIT";

    public static final String CFG_FREQ = "FREQUENCY";
    public static final String CFG_GRPSP = "GRPSPAWN";
    public static final String CFG_GRPAM = "GRPAMOUNT";
    public static final String CFG_BIOME = "BIOME";
    public static final String CFG_WORLD = "WORLD";
    public static final String CFG_REGION = "REGION";
    public static final String CFG_SPAWN_RATE = "SPAWNRATE";

    public static final String PRE_BIOME = "SPBIOME";
    public static final String PRE_WORLD = "SPWORLD";
    public static final String PRE_REGION = "SPREGION";

  }
}
