/*
 * Drives custom mob spawners from a repeating task that runs once per second on the server thread.
 * CustomMobs.spawners maps each spawner block to a countdown measured in runs of this task. Each
 * run lowers the countdown. When it reaches zero while a player is in range, the task picks free
 * spots in a 9x9x9 cube around the block and spawns one to three of the mob named in
 * CustomMobs.mobinspawner. It then resets the countdown from CustomMobs.earlyspawn, or to a random
 * 20 to 29. A spawned mob with no player near it is handed to SpawnLimit.removeOne and removed;
 * otherwise a CustomMobSpawnEvent is fired and spawner flames are shown.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SpawnerTick {

	/**
	 * Starts the timer with a 20-tick delay and period, one second at normal speed; each extra
	 * instance would add another run per second.
	 */
	protected SpawnerTick() {
		Bukkit.getScheduler().runTaskTimer(CustomMobs.plugin, new Runnable() {

			@Override
			public void run() {
				tick();
			}
		}, 20L, 20L);
	}

	@SuppressWarnings("deprecation")
	private void tick() {
		for (Block b : CustomMobs.spawners.keySet()) {
			int countdown = CustomMobs.spawners.get(b);
			countdown--;
			// The countdown only resets once a spawn attempt happens near a player
			if (countdown <= 0 && arePlayersNear(b.getLocation(), CustomMobs.range)) {
				List<Location> spots = findSpawnSpots(b.getLocation());
				if (spots != null && !spots.isEmpty()) {
					Random r = new Random();
					String mob = CustomMobs.mobinspawner.get(b);
					// nextInt(3) + 1 gives 1 to 3 attempts, and each picks a random spot, so the
					// same spot can be chosen twice.
					for (int i = r.nextInt(3) + 1; i > 0; i--) {
						Location l = spots.get(r.nextInt(spots.size()));
						// A spot is used only if none of its block coordinates is zero.
						if (l.getBlockX() != 0 && l.getBlockY() != 0 && l.getBlockZ() != 0) {
							if (SpawnLimit.getInstance().canSpawn(mob)) {
								// Works on a clone, so the Location stored in spots is left
								// unchanged; the +0.5 centres the mob on the block.
								l = l.clone().add(0.5, 0, 0.5);
								LivingEntity spawned;
								try {
									spawned = CommandSpawn.spawnCMob(l, mob);
									// This check is made around the spawned mob itself, not the
									// spawner, using the same CustomMobs.range.
									List<Entity> nearby = getNearby(spawned.getLocation());
									boolean playerNear = false;
									for (Entity entity : nearby) {
										if (entity instanceof Player) {
											playerNear = true;
										}
									}
									if (!playerNear) {
										SpawnLimit.getInstance().removeOne(mob, spawned);
										spawned.remove();
									} else {
										CustomMobSpawnEvent ev = new CustomMobSpawnEvent(spawned,
												l.getBlock(), CustomMobSpawnEvent.SpawnReason.SPAWNER, mob);
										Bukkit.getPluginManager().callEvent(ev);
										b.getWorld().playEffect(b.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
										spawned.getWorld().playEffect(spawned.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				if (CustomMobs.earlyspawn.containsKey(b)) {
					Integer tospawn = CustomMobs.earlyspawn.get(b);
					CustomMobs.spawners.put(b, tospawn);
				} else {
					// 20 + nextInt(10) gives 20 to 29 runs of this task before the next attempt.
					CustomMobs.spawners.put(b, 20 + new Random().nextInt(10));
				}
			} else {
				// While no player is near, the countdown keeps falling below zero, so a spawn
				// fires on the first run after a player comes in range.
				CustomMobs.spawners.put(b, countdown);
			}
		}
	}

	/**
	 * Scans every entity in the world and keeps those strictly closer than CustomMobs.range.
	 */
	private List<Entity> getNearby(Location l) {
		List<Entity> list = new ArrayList<>();
		for (Entity e : l.getWorld().getEntities()) {
			if (e.getLocation().distance(l) < CustomMobs.range) {
				list.add(e);
			}
		}
		return list;
	}

	@SuppressWarnings("deprecation")
	private boolean arePlayersNear(Location location, int range) {
		try {
			World w = location.getWorld();
			Object craftWorld = ReflectionUtil.getCBClass("", "CraftWorld").cast(w);
			Method handle = BiomeUtil.getMethod(craftWorld.getClass(), "getHandle");
	        handle.setAccessible(true);
	        Object nmsWorld = handle.invoke(craftWorld);
	        Method m = BiomeUtil.getMethod(nmsWorld.getClass(), "findNearbyPlayer", double.class, double.class, double.class, double.class);
	        m.setAccessible(true);
	        Object result = m.invoke(nmsWorld, location.getX(), location.getY(), location.getZ(), (double)range);
	        if (result != null) {
	        	return true;
	        } else {
	        	return false;
	        }
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks all 729 blocks of the cube within 4 blocks of the spawner. A spot is a block of air
	 * or water with air or water directly above it. count ends equal to the number of spots, so
	 * null is returned exactly when the list would be empty.
	 */
	private List<Location> findSpawnSpots(Location l) {
		List<Location> loclist = new ArrayList<Location>();
		List<Block> blist = new ArrayList<Block>();
		for (int x = -4; x <= 4; ++x) {
			for (int y = -4; y <= 4; ++y) {
				for (int z = -4; z <= 4; ++z) {
					Location t = new Location(l.getWorld(), l.getBlockX() + x, l.getBlockY() + y, l.getBlockZ() + z);
					Block b = l.getWorld().getBlockAt(t);
					blist.add(b);
				}
			}
		}
		int count = 0;
		for (Block b : blist) {
			if (b.getType() == null || b.getType().equals(Material.AIR)
					|| b.getType().equals(Material.STATIONARY_WATER)
					|| b.getType().equals(Material.WATER)) {
				@SuppressWarnings("deprecation")
				Material m =  b.getWorld().getBlockAt(b.getX(), b.getY() + 1, b.getZ()).getType();
				count++;
				if (m == null || m.equals(Material.AIR)
						|| m.equals(Material.STATIONARY_WATER)
						|| m.equals(Material.WATER)) {
					loclist.add(b.getLocation());
				} else {
					count--;
				}
			}
		}
		if (count == 0) {
			return null;
		} else {
			return loclist;
		}
	}

}
