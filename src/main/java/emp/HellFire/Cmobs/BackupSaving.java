/*
 * Saves the spawner state held in CustomMobs.spawners, mobinspawner and earlyspawn to the YAML
 * file SpawnerData.dat, and moves data out of DoNotModify.yml. save writes one section per spawner
 * block, keyed by world and block coordinates, plus a "locs" list of those keys. load reads back
 * only the keys in that list and refills the maps. delete drops one key from whichever file holds
 * it.
 */
package emp.HellFire.Cmobs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class BackupSaving {

	/**
	 * Both paths are built when the class first loads, from CustomMobs.plugin, so that field must
	 * be set before any method here runs.
	 */
	public static File legacyFile = new File(CustomMobs.plugin.getDataFolder(),"DoNotModify.yml");
	public static File spawnerFile = new File(CustomMobs.plugin.getDataFolder(),"SpawnerData.dat");
	

	public static void save() {

		// Makes sure spawnerFile exists before it is read or written. A failed create is ignored.
		if(!spawnerFile.exists())try {
			spawnerFile.createNewFile();
		} catch (IOException e) {
		}
		
	
		YamlConfiguration cfg;
		boolean delete = false;
		File load;
		// the legacy file is only read when the new file is missing, and removed after saving
		if(!legacyFile.exists() && spawnerFile.exists()) load = spawnerFile;
		else if(legacyFile.exists() && !spawnerFile.exists()){
			load = legacyFile;
			delete = true;
		}else if(legacyFile.exists() && spawnerFile.exists()){
			load = spawnerFile;
			delete = true;
		}else load = spawnerFile;
	
		cfg = YamlConfiguration.loadConfiguration(load);
		
		List<String> loclist = new ArrayList<String>();
		// Any error in the loop or the save is only printed; nothing is then written and the
		// legacy file is kept.
		try {
		for(Block b : CustomMobs.spawners.keySet()){
			Location l = b.getLocation();
			// Same key format that delete builds and load splits: world "world" at 10, 64, -5
			// gives "world;10;64;-5".
			String loc = l.getWorld().getName() +";"+ l.getBlockX() +";"+l.getBlockY() +";"+l.getBlockZ();
			loclist.add(loc);
			// createSection replaces any section already at this key, so an early value from an
			// older save is dropped when the spawner no longer has one.
			ConfigurationSection ms = cfg.createSection(loc);
				ms.set("mob", CustomMobs.mobinspawner.get(b));

			if(CustomMobs.earlyspawn.containsKey(b)){
				Integer tospawn = CustomMobs.earlyspawn.get(b);
				ms.set("early",tospawn);
			}
			cfg.set(ms.getCurrentPath(), ms);
		}
				cfg.set("locs", loclist);
				// Always written to spawnerFile, even when the data was read from the legacy file.
				cfg.save(spawnerFile);
				if(delete) legacyFile.delete();
				}catch(Throwable tr){tr.printStackTrace();}
	}


	/**
	 * Returns true once the key is removed from spawnerFile, or else from legacyFile; the key must
	 * be in locs and also have its own section. A failed save is ignored and still returns true.
	 */
	public static boolean delete(Location location) {
		String loc = location.getWorld().getName() + ";"+location.getBlockX()+";"+location.getBlockY()+";"+location.getBlockZ();
		if(!spawnerFile.exists())try {
			spawnerFile.createNewFile();
		} catch (IOException e) {
		}
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(spawnerFile);
	

		if(cfg.contains("locs")){
			List<String> locs = cfg.getStringList("locs");
			if(locs.contains(loc) && cfg.contains(loc)){
				cfg.set(loc, null);
				locs.remove(loc);
				cfg.set("locs", locs);
				try{
				cfg.save(spawnerFile);}catch(IOException e){}
				return true;
			}
		}
		if(legacyFile.exists()){
			cfg = YamlConfiguration.loadConfiguration(legacyFile);
			List<String> locs = cfg.getStringList("locs");
			if(locs.contains(loc) && cfg.contains(loc)){
				cfg.set(loc, null);
				locs.remove(loc);
				cfg.set("locs", locs);
				try{
				cfg.save(legacyFile);}catch(IOException e){}
				return true;
			}else{
				return false;
			}
		}
		return false;
	}


	public static void load() {

		// Clearing first makes load replace the in-memory state rather than merge into it.
		CustomMobs.spawners.clear();
		CustomMobs.mobinspawner.clear();
		CustomMobs.earlyspawn.clear();
		boolean delete = false;
		boolean saveTransfer = false;
		YamlConfiguration cfg;
		File load;
		// the loaded entries are saved into the new file so the legacy file can go; when both
		// files exist, the new one wins
		if(!legacyFile.exists() && spawnerFile.exists()) load = spawnerFile;
		else if(legacyFile.exists() && !spawnerFile.exists()){
			load = legacyFile;
			delete = true;
			saveTransfer = true;
		}else if(legacyFile.exists() && spawnerFile.exists()){
			load = spawnerFile;
			delete = true;
			saveTransfer = true;
		}else load = spawnerFile;
		
		
		cfg = YamlConfiguration.loadConfiguration(load);
			List<String> list = cfg.getStringList("locs");
			for(String loc : list){
				String mobinspawner = cfg.getString(loc+".mob");
				String[] spl = loc.split(";");
				Location l = new Location(Bukkit.getWorld(spl[0]), Integer.parseInt(spl[1]), Integer.parseInt(spl[2]),Integer.parseInt(spl[3]));
				Block b = l.getWorld().getBlockAt(l);
				// The if/else below runs for every key: a stored early value is also put into
				// spawners, otherwise spawners gets 20 plus 0 to 9, e.g. 27.
				if(cfg.contains(loc+".early"))
					CustomMobs.earlyspawn.put(b, cfg.getInt(loc+".early"));
					if(!CustomMobs.earlyspawn.containsKey(b))CustomMobs.spawners.put(b, 20+new Random().nextInt(10));
					else CustomMobs.spawners.put(b, CustomMobs.earlyspawn.get(b));
					CustomMobs.mobinspawner.put(b,mobinspawner);
			}
		if(delete)legacyFile.delete();
		// Runs after the maps are refilled and legacyFile is gone, so save() writes exactly the loaded
		// entries into spawnerFile.
		if(saveTransfer) save();
	}
	
	
}
