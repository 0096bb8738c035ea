/*
 * Rebuilds the plugin's in-memory spawn settings from config.yml and spawnSettings.dat. read()
 * reloads mob files, clears the previously read config and the type map, clamps Frequency to
 * 0..100 and SpawnerRange to 0..60, and writes missing or corrected values back to config.yml.
 * loadData then turns each listed mob's section into a property map and groups mob names by entity
 * type. refactorPresettings indexes those maps by world and biome before CustomMobs.inject() runs.
 */
package emp.HellFire.Cmobs.ConfigHandling;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.FileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

public class ConfigReader{
	
	public static void read() {
		CustomMobs.CustomMobsDataSetup setup = CustomMobs.data().setup();
		CustomMobs.reloadMobfiles(true);
		setup.clearReadConfig();
		setup.clearTypeMap();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CustomMobs.getCustomMobs().getDataFolder(), "config.yml"));
		Integer frequency = config.getInt("Frequency");
		Integer sfrequency = frequency;
		// The clamp changes only frequency, so sfrequency keeps the raw value. For example, 150
		// becomes 100, and because 150 and 100 differ the clamped value is written back to
		// config.yml.
		if (frequency > 100)
			frequency = 100;
		if (frequency < 0)
			frequency = 0;
		setup.setFrequency(frequency);
		if (!sfrequency.equals(frequency)) {
			config.set("Frequency", frequency);
			CustomMobs.saveCfg(config, "config.yml");
		}
		// Each default is written only when its key is absent, so values a user has set are kept.
		if (!config.contains("SpawnAtStartup")) {
			config.set("SpawnAtStartup", true);
			CustomMobs.saveCfg(config, "config.yml");
		}
		if (!config.contains("debug")) {
			config.set("debug", false);
			CustomMobs.saveCfg(config, "config.yml");
		}
		if (!config.contains("SpawnerRange")) {
			config.set("SpawnerRange", 16);
			CustomMobs.saveCfg(config, "config.yml");
		}
		// A range of 75 is stored back as 60 and -3 as 0, so later reads see the clamped value.
		int range = config.getInt("SpawnerRange");
		if (range < 0) {
			range = 0;
			config.set("SpawnerRange", range);
			CustomMobs.saveCfg(config, "config.yml");
		}
		if (range > 60) {
			range = 60;
			config.set("SpawnerRange", range);
			CustomMobs.saveCfg(config, "config.yml");
		}
		setup.setSpawnerRange(range);
		setup.setSpawnAtStartup(config.getBoolean("SpawnAtStartup"));
		setup.setUpdate(config.getBoolean("Update"));
		setup.setDebugMode(config.getBoolean("debug"));
		CustomMobs.data().debugCall("Debugging now enabled. This may slow down the server, so turn it off if you don't need it.");
		// For config-version 2.3 or lower, mob sections are loaded from config.yml first and then
		// from spawnSettings.dat, both through loadData.
		if (config.getDouble("config-version") <= 2.3) {
			loadData(config);
			YamlConfiguration spawnCfg = YamlConfiguration.loadConfiguration(new File(CustomMobs.getCustomMobs().getDataFolder(), "spawnSettings.dat"));
			loadData(spawnCfg);
		}
		else {
			YamlConfiguration spawnCfg = YamlConfiguration.loadConfiguration(new File(CustomMobs.getCustomMobs().getDataFolder(), "spawnSettings.dat"));
			loadData(spawnCfg);
		}
		CustomMobs.data().debugCall("Starting injection...");
		CustomMobs.inject();
	}
	
	/**
	 * Builds a map per saved mob holding BIOME, WORLD, GRPSPAWN, GRPAMOUNT and SPAWNRATE, adds it
	 * to the read-config map, and then rebuilds the world and biome indexes from that map.
	 */
	private static void loadData(YamlConfiguration configuration) {
		Map<String, HashMap<String, Object>> data = CustomMobs.data().getReadConfig();
		List<String> savlist = configuration.getStringList("SavList");
		CustomMobs.CustomMobsData savData = CustomMobs.data();
		CustomMobs.CustomMobsDataSetup setup = savData.setup();
		if (savlist != null && !savlist.isEmpty()) {
			for (String mob : savlist) {
				// Mobs that no longer have a saved file are skipped and their section is deleted.
				if (updateMob(mob)) {
					try {
						// Adds the mob's NAME to the list for its entity type. A CountedError is
						// only printed, and the mob's spawn data is still loaded.
						String type = (String)savData.getSpecificationProperties(mob).get("TYPE");
						EntityType eType = FileReader.getEntityType(type);
						if (setup.hasTypeEntry(eType)) {
							List<String> mobs = setup.getTypeEntry(eType);
							mobs.add((String)savData.getSpecificationProperties(mob).get("NAME"));
							setup.setTypeEntry(eType, mobs);
						}
						else {
							List<String> mobs = new ArrayList<>();
							mobs.add((String)savData.getSpecificationProperties(mob).get("NAME"));
							setup.setTypeEntry(eType, mobs);
						}
					}
					catch (CountedError countedError) {
						countedError.printStackTrace();
					}
					HashMap<String, Object> predata = new HashMap<String, Object>();
					Boolean groupSpawn = configuration.getBoolean("SavMobs." + mob + ".grpspawn");
					Integer groupAmount = configuration.getInt("SavMobs." + mob + ".grpamount");
					List<String> biomeNames;
					// The version checked here is the one in the file being loaded. At 2.2 or
					// lower the biome is a single string, so it is wrapped in a one-element list.
					if (configuration.getDouble("config-version") <= 2.2)
						biomeNames = new ArrayList<String>() {{
							add(configuration.getString("SavMobs." + mob + ".biome"));
						}};
					else	
						biomeNames = configuration.getStringList("SavMobs." + mob + ".biome");
					String world = configuration.getString("SavMobs." + mob + ".world");
					Float rate;
					// If the spawnrate value cannot be read, the rate falls back to 1.0 and the
					// configuration is saved to config.yml.
					try {
						rate = (float) configuration.getDouble("SavMobs." + mob + ".spawnrate");
					}
					catch (Throwable tr) {			
						rate = 1f;
						configuration.set("SavMobs." + mob + ".spawnrate", (double) rate);
						try {
							configuration.save(new File(CustomMobs.getCustomMobs().getDataFolder(), "config.yml"));
						}
						catch (IOException e) {
							Bukkit.getLogger().warning("[CustomMobs] Error saving config.yml!");
						}
					}
					List<Biome> biomes;
					// A lone NOTSPECIFIED gives an empty list, which marks the mob as
					// biome-independent. Names that BiomeUtil.getByName cannot resolve are
					// dropped.
					if (biomeNames.size() == 1 && biomeNames.contains("NOTSPECIFIED"))
						biomes = new ArrayList<Biome>();
					else {
						List<Biome> bList = new ArrayList<Biome>();
						for (String bStr : biomeNames) {
							Biome bio = BiomeUtil.getByName(bStr);
							if (bio != null)
								bList.add(bio);
						}
						biomes = bList;
					}
					World w;
					// A world that is NOTSPECIFIED or not currently loaded leaves WORLD unset, so
					// the mob is treated as world-independent.
					if (world.equals("NOTSPECIFIED") || Bukkit.getWorld(world) == null)
						w = null;
					else
						w = Bukkit.getWorld(world);
					if (biomes != null)
						predata.put("BIOME", biomes);
					if (w != null)
						predata.put("WORLD", w);
					predata.put("GRPSPAWN", groupSpawn);
					predata.put("GRPAMOUNT", groupAmount);
					predata.put("SPAWNRATE", rate);
					data.put(mob, predata);
				}
			}
		}
		refactorPresettings(data);
		setup.setupReadConfig(data);
	}
	
	/**
	 * Builds "SPWORLD" (world to mob names) and "SPBIOME" (biome to mob names). For example, mobs
	 * A and B in world W give SPWORLD {W: [A, B]}.
	 */
	@SuppressWarnings("unchecked")
	private static void refactorPresettings(Map<String, HashMap<String, Object>> data) {
		CustomMobs.CustomMobsDataSetup setup = CustomMobs.data().setup(); 
		setup.clearAllSpawnDependencies();
		HashMap<String, HashMap<Object, List<String>>> preloaded = new HashMap<String, HashMap<Object, List<String>>>();
		for (String mob : data.keySet()) {
			List<Biome> biomes = (List<Biome>) data.get(mob).get("BIOME");
			World w = (World)data.get(mob).get("WORLD");
			if (w == null) {
				setup.addWorldIndependentEntry(mob);
			}
			else {
				if (!preloaded.containsKey("SPWORLD")) {
					HashMap<Object, List<String>> dat = new HashMap<Object, List<String>>();
					dat.put(w, new ArrayList<String>() {{
						add(mob);
					}});
					preloaded.put("SPWORLD", dat);
				}
				else {
					HashMap<Object, List<String>> dat = preloaded.get("SPWORLD");
					if (dat.containsKey(w)) {
						List<String> mobs = dat.get(w);
						mobs.add(mob);
					}
					else
						dat.put(w, new ArrayList<String>() {{
							add(mob);
						}});
				}
			}
			for (Biome biome : biomes) {
				if (!preloaded.containsKey("SPBIOME")) {
					HashMap<Object, List<String>> dat = new HashMap<Object, List<String>>();
					dat.put(biome, new ArrayList<String>() {{
						add(mob);
					}});
					preloaded.put("SPBIOME", dat);
				}
				else {
					HashMap<Object, List<String>> dat = preloaded.get("SPBIOME");
					if (dat.containsKey(biome)) {
						List<String> mobs = dat.get(biome);
						mobs.add(mob);
					}
					else
						dat.put(biome, new ArrayList<String>() {{
							add(mob);
						}});
				}
			}
			// A mob with no biomes appears in no SPBIOME list, so it is registered separately.
			if (biomes.isEmpty())
				setup.addBiomeIndependentEntry(mob);
		}
		setup.setupPreloadedSpawnSettings(preloaded);
	}

	/**
	 * Returns false for mobs that are not saved. removeSection saves the spawn file and calls
	 * read() again before this returns.
	 */
	private static boolean updateMob(String mobname) {
		if (!CustomMobs.data().isMobSaved(mobname)) {
			ConfigFactory.removeSection(mobname); 
			return false;
		}
		return true;
	}
}
