package emp.HellFire.Cmobs.ConfigHandling;

import emp.HellFire.Cmobs.CustomMobs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Every setter here writes to the spawn config, saves it, then calls ConfigReader.read(), so a
 * successful change is applied to the running setup at once.
 */
public class ConfigFactory{
	
	/**
	 * Turn the update state
	 * @param update if true, turn on otherwise turn off
	 * @return returns if the turn was successful
	 */
	public static boolean setUpdate(boolean update) {
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getConfigYml();
			config.set("Update", update);
			CustomMobs.saveCfg(config, "config.yml");
			// The reload applies the new flag. Any exception while saving or reloading is reported
			// as false.
			ConfigReader.read();
			return true;
		}
		catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Create a new section for a previously unused mob
	 * @param groupSpawn whether the mob is set for group spawning
	 * @param mobfilename the name of the mob
	 * @param amount if grouped, the randomized max amount of mobs to spawn
	 * @param region name region to be set to mob
	 * @param proofed whether the region shall be saved
	 * @return 0 on success, 1 if the mob already has a section, 2 on error
	 */
	public static int newSection(boolean groupSpawn, String mobfilename, int amount, String region, boolean proofed) {
		return newSection(groupSpawn, mobfilename, amount, null, null, region, proofed);
	}
	
	/**
	 * Create a new section for a previously unused mob
	 * @param groupSpawn whether the mob is set for group spawning
	 * @param mobfilename the name of the mob
	 * @param amount if grouped, the randomized max amount of mobs to spawn
	 * @param biome the biomes you are creating a section for
	 * @param world the world you are creating a section for
	 * @param region region you want the mob to spawn in
	 * @param proofed whether the regions shall be saved
	 * @return 0 on success, 1 if the mob already has a section, 2 on error
	 */
	public static int newSection(boolean groupSpawn, String mobfilename, int amount, List<Biome> biome, String world, String region, boolean proofed) {
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			List<String> list = config.getStringList("SavList");
			// A mob already listed in SavList is left untouched and reported as 1, so an existing
			// section is never overwritten.
			if (list.contains(mobfilename))
				return 1;
			// SavList is the index of mobs that have a section. The other setters refuse any mob
			// that is not listed here.
			list.add(mobfilename);
			config.set("SavList", list);
			config.set("SavMobs." + mobfilename + ".grpspawn", groupSpawn);
			// New sections start with spawn rate 1.0, stored as a double.
			config.set("SavMobs." + mobfilename + ".spawnrate", 1.0);
			config.set("SavMobs." + mobfilename + ".grpamount", amount);
			if (biome != null) {
				List<String> biomesList = new ArrayList<String>();
				for (Biome bio : biome)
					biomesList.add(BiomeUtil.toString(bio));
				config.set("SavMobs." + mobfilename + ".biome", biomesList);
			}
			else {
				// The reader turns a lone NOTSPECIFIED into an empty biome list, meaning the mob
				// is not bound to any biome.
				List<String> biomesList = new ArrayList<String>() {{
					add("NOTSPECIFIED");
				}};
				config.set("SavMobs." + mobfilename + ".biome", biomesList);
			}
			if (world != null) {
				config.set("SavMobs." + mobfilename + ".world", world);
			}
			else {
				// The reader treats NOTSPECIFIED, and any world name that is not loaded, as no
				// world.
				config.set("SavMobs." + mobfilename + ".world", "NOTSPECIFIED");
			}
			// A given region is stored only when proofed is true. Otherwise it is written as
			// NOTSPECIFIED.
			if (region == null || !proofed)
				config.set("SavMobs." + mobfilename + ".region", "NOTSPECIFIED");
			else {
				config.set("SavMobs." + mobfilename + ".region", region);
			}
			
			// read() loads spawnSettings.dat from disk, so the save must come before the reload.
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return 0;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// 2 is returned only after a caught exception.
		return 2;
	}

	/**
	 * Replaces the biome list of a mob that already has a section. A null or empty list is written
	 * as the NOTSPECIFIED marker. Returns false if the mob is not in SavList or an exception
	 * occurs.
	 */
	public static boolean setBiomes(List<Biome> biomes, String mobName) {
		List<String> biomeStrList;
		if (biomes == null || biomes.isEmpty()) {
			biomeStrList = new ArrayList<String>() {{
				add("NOTSPECIFIED");
			}};
		}
		else {
			biomeStrList = new ArrayList<String>();
			for (Biome b : biomes)
				biomeStrList.add(BiomeUtil.toString(b));
		}
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobName))
				return false;
			config.set("SavMobs." + mobName + ".biome", biomeStrList);
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reset the region for the mob specified
	 * @param mobFileName the name of the mob to reset
	 */
	public static boolean resetRegion(String mobFileName) {
		return setRegion(null, mobFileName);
	}

	/**
	 * Set a region to a specified mob
	 * @param region the region to apply to the mob
	 * @param mobFileName the mob to apply a region to
	 */
	public static boolean setRegion(String region, String mobFileName) {
		// An empty region name counts as a reset, the same as null.
		if ("".equals(region))
			region = null;
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobFileName))
				return false;
			config.set("SavMobs." + mobFileName + ".region", (region == null)?"NOTSPECIFIED":region);
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean resetWorld(String mobFileName) {
		// The empty name is written as NOTSPECIFIED by setWorld(String, String).
		return setWorld("", mobFileName);
	}
	
	public static boolean setWorld(World world, String mobFileName) {
		// world must not be null. Only its name is stored.
		return setWorld(world.getName(), mobFileName);
	}

	public static boolean setWorld(String world, String mobfileName) {
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobfileName))
				return false;
			config.set("SavMobs." + mobfileName + ".world", (world == null || world.equals(""))?"NOTSPECIFIED":world);
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Set the amount of mobs to spawn as a group
	 * @param mobfileName the name of the mob you're adding the amount to
	 * @param groupSpawn the amount that can randomally be spawned by a mob during group spawn
	 */
	public static boolean setGroupAmount(String mobfileName, int groupSpawn) {
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobfileName))
				return false;
			// The value is stored as given, with no range enforced here.
			config.set("SavMobs." + mobfileName + ".grpamount", groupSpawn);
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Set the group spawn state of the bolean
	 * @param mobfileName the mob to turn on group spawning for
	 * @param groupSpawn state on if it should group spawn
	 */
	public static boolean setGroupSpawn(String mobfileName, boolean groupSpawn) {
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobfileName))
				return false;
			config.set("SavMobs." + mobfileName + ".grpspawn", groupSpawn);
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Change the frequency of spawning used for a given mob 
	 * @param mobfilename name of the mob to change the frequnecy for
	 * @param rate rate of spawning for the given entity
	 */
	public static int changeSpawnRate(String mobfilename, Float rate) {
		// Returns 0 on success, 1 if the mob has no section, and 2 on an exception, including a
		// null rate.
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobfilename))
				return 1;
			config.set("SavMobs." + mobfilename + ".spawnrate", rate.doubleValue());
			
			CustomMobs.saveCfg(config, "spawnSettings.dat");
			
			ConfigReader.read();
			return 0;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return 2;
	}

	/**
	 * Remove the whole setup section
	 * @param mobfilename name of the mob to have the section removed for
	 */
	public static int removeSection(String mobfilename) {
		// Returns 0 on success, 1 if the mob has no section, and 2 on an exception.
		try {
			YamlConfiguration config = CustomMobs.getCustomMobs().getSpawnConfigYml();
			List<String> list = config.getStringList("SavList");
			if (!list.contains(mobfilename))
				return 1;
			else {
				list.remove(mobfilename);
				config.set("SavList", list);
				// Setting the key to null deletes the mob's whole subsection. If SavMobs is
				// missing, this throws and the method returns 2.
				config.getConfigurationSection("SavMobs").set(mobfilename, null);
				CustomMobs.saveCfg(config, "spawnSettings.dat");
				ConfigReader.read();
				return 0;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return 2;
	}

	public static void reloadConfig() {
		ConfigReader.read();
	}
}
