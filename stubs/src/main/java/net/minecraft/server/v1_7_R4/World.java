// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * A world of the server: its data, its entities and players. Blocks and biomes are kept by the
 * CraftWorld that wraps it (see CraftWorld); this class holds what the plugin reads on the
 * Minecraft side.
 */
public class World {

	protected WorldData worldData;
	public final List<Entity> entityList = new ArrayList<Entity>();
	public final List<EntityPlayer> players = new ArrayList<EntityPlayer>();
	/** The server's random source, shared so that a test can seed it. */
	public Random random;
	private CraftWorld world;

	public World(WorldData worldData, Random random) {
		this.worldData = worldData;
		this.random = random;
	}

	/** Set once by the CraftWorld that wraps this world. */
	public void setWorld(CraftWorld world) {
		this.world = world;
	}

	public CraftWorld getWorld() {
		return world;
	}

	/**
	 * Puts the entity into the world. A dead entity (for instance one that refused itself while
	 * being set up) is not added.
	 */
	public boolean addEntity(Entity entity, CreatureSpawnEvent.SpawnReason spawnReason) {
		// The spawn reason is ignored and no CreatureSpawnEvent is fired, unlike CraftBukkit,
		// where a cancelled event keeps the entity out.
		if (entity == null || entity.dead) {
			return false;
		}
		entity.world = this;
		if (!entityList.contains(entity)) {
			entityList.add(entity);
		}
		if (entity instanceof EntityPlayer && !players.contains(entity)) {
			players.add((EntityPlayer) entity);
		}
		return true;
	}

	/**
	 * The nearest player within the range of the point, or null when there is none. A negative
	 * range means any distance.
	 */
	public EntityPlayer findNearbyPlayer(double x, double y, double z, double range) {
		EntityPlayer nearest = null;
		double best = -1.0D;
		for (EntityPlayer player : players) {
			if (player.dead) {
				continue;
			}
			double dx = player.locX - x;
			double dy = player.locY - y;
			double dz = player.locZ - z;
			double distSq = dx * dx + dy * dy + dz * dz;
			if ((range < 0.0D || distSq < range * range) && (best < 0.0D || distSq < best)) {
				best = distSq;
				nearest = player;
			}
		}
		return nearest;
	}

	/** Takes the dead entities out of the world, as the end of a tick does. */
	public void tickEntities() {
		Iterator<Entity> it = entityList.iterator();
		while (it.hasNext()) {
			Entity entity = it.next();
			if (entity.dead) {
				it.remove();
				players.remove(entity);
			}
		}
	}
}
