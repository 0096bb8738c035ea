package emp.HellFire.Cmobs.RespawnHandling;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The respawn points of the mobs, kept in respawns.yml in the plugin's data folder: one section
 * per mob name with world, x, y, z and delay (in seconds).
 */
public class RespawnDataHolder {

	/**
	 * Created lazily by getDataHolder. The plugin must be enabled by then, since the constructor
	 * reads its data folder.
	 */
	private static RespawnDataHolder holder;

	private final File file;
	private final YamlConfiguration respawns;

	private RespawnDataHolder() {
		file = new File(CustomMobs.getCustomMobs().getDataFolder(), "respawns.yml");
		// A missing file gives an empty configuration.
		respawns = YamlConfiguration.loadConfiguration(file);
	}

	/**
	 * The one holder. The first call creates it and loads respawns.yml.
	 */
	public static RespawnDataHolder getDataHolder() {
		if (holder == null) {
			holder = new RespawnDataHolder();
		}
		return holder;
	}

	/**
	 * Sets (or replaces) the respawn point of a mob and saves the file at once.
	 * 
	 * @return false if the file could not be written
	 */
	public boolean setRespawn(String mobName, Location where, int delaySeconds) {
		respawns.set(mobName + ".world", where.getWorld().getName());
		respawns.set(mobName + ".x", where.getX());
		respawns.set(mobName + ".y", where.getY());
		respawns.set(mobName + ".z", where.getZ());
		respawns.set(mobName + ".delay", delaySeconds);
		return save();
	}

	/**
	 * Removes the respawn point of a mob and saves the file at once.
	 * 
	 * @return false if the file could not be written
	 */
	public boolean removeRespawn(String mobName) {
		// Setting the mob's path to null removes the whole section with all five keys.
		respawns.set(mobName, null);
		return save();
	}

	/**
	 * Called when a custom mob died: if it has a respawn point, it is spawned there again after
	 * its delay.
	 */
	public void handleDeath(final String mobName) {
		// Mobs without a section have no respawn point and are left alone.
		if (!respawns.contains(mobName)) {
			return;
		}
		// The location is read at death time, so edits made during the delay don't affect a spawn
		// already scheduled.
		final Location loc = new Location(Bukkit.getWorld(respawns.getString(mobName + ".world")), respawns.getDouble(mobName + ".x"), respawns.getDouble(mobName + ".y"), respawns.getDouble(mobName + ".z"));
		// The delay is seconds times 20 ticks: 30 s gives 600 ticks. The long factor keeps the
		// product from overflowing int.
		Bukkit.getScheduler().runTaskLater(CustomMobs.getCustomMobs(), new Runnable() {

			@Override
			public void run() {
				try {
					CustomMobs.spawnCmob(loc, mobName, CustomMobSpawnEvent.SpawnReason.SPAWNER);
				} catch (CountedError e) {
					System.out.println("An exception occured during spawning of " + mobName + "!");
					System.out.println("Error Code: " + e.getErrorCode());
				}
			}

		}, respawns.getInt(mobName + ".delay") * 20L);
	}

	private boolean save() {
		try {
			respawns.save(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
