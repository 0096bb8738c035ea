// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R4.EntityItem;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A world as Bukkit sees it, over the server's World (getHandle), which holds its entities. The
 * blocks are a flat world: grass at the ground level, dirt below it, air above; blocks that were
 * set are kept. Each column has a biome, the default one unless it was set. Mob spawner blocks
 * keep the creature they spawn and their delay.
 */
public class CraftWorld implements org.bukkit.World {

	/** A mob spawner block's data. */
	public static final class SpawnerData {
		public String creatureTypeName = "Pig";
		public int delay = 20;
	}

	private final CraftServer server;
	private final World world;
	private final String name;
	private final int groundLevel;
	private final Map<Long, Material> blocks = new HashMap<Long, Material>();
	private final Map<Long, SpawnerData> spawners = new HashMap<Long, SpawnerData>();
	private final Map<Long, Biome> biomes = new HashMap<Long, Biome>();
	private Biome defaultBiome = Biome.PLAINS;
	private boolean naturalSpawning = true;

	public CraftWorld(CraftServer server, World world, String name, int groundLevel) {
		this.server = server;
		this.world = world;
		this.name = name;
		this.groundLevel = groundLevel;
		world.setWorld(this);
	}

	public World getHandle() {
		return world;
	}

	public CraftServer getServer() {
		return server;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Location getSpawnLocation() {
		// Fixed here; CraftBukkit returns the world's stored spawn point, which can be changed.
		return new Location(this, 0.5D, groundLevel + 1, 0.5D);
	}

	// ---- blocks

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new CraftBlock(this, x, y, z);
	}

	@Override
	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Material getTypeAt(int x, int y, int z) {
		Material set = blocks.get(key(x, y, z));
		if (set != null) {
			return set;
		}
		if (y < 0 || y > 255 || y > groundLevel) {
			return Material.AIR;
		}
		return y == groundLevel ? Material.GRASS : Material.DIRT;
	}

	/** Sets the block; a mob spawner starts spawning pigs with a delay of 20 ticks. */
	public void setTypeAt(int x, int y, int z, Material type) {
		if (y < 0 || y > 255) {
			return;
		}
		long k = key(x, y, z);
		blocks.put(k, type);
		if (type == Material.MOB_SPAWNER) {
			if (!spawners.containsKey(k)) {
				spawners.put(k, new SpawnerData());
			}
		} else {
			spawners.remove(k);
		}
	}

	/** The data of the mob spawner block there, or null when the block is no spawner. */
	public SpawnerData getSpawnerAt(int x, int y, int z) {
		return spawners.get(key(x, y, z));
	}

	/** Solid: neither air nor a liquid. */
	public boolean isSolid(int x, int y, int z) {
		Material type = getTypeAt(x, y, z);
		return type != Material.AIR && type != Material.WATER && type != Material.STATIONARY_WATER
				&& type != Material.LAVA && type != Material.STATIONARY_LAVA;
	}

	/** The y just above the highest block of the column that is not air. */
	public int getHighestBlockYAt(int x, int z) {
		for (int y = 255; y >= 0; y--) {
			if (getTypeAt(x, y, z) != Material.AIR) {
				return y + 1;
			}
		}
		return 0;
	}

	// ---- biomes

	public Biome getBiome(int x, int z) {
		Biome b = biomes.get(key(x, 0, z));
		return b == null ? defaultBiome : b;
	}

	public void setBiome(int x, int z, Biome biome) {
		biomes.put(key(x, 0, z), biome);
	}

	/** The biome of every column that was not set on its own. */
	public void setDefaultBiome(Biome biome) {
		this.defaultBiome = biome;
	}

	// ---- entities

	/** Whether the server's tick runs natural spawning in this world (on by default). */
	public void setNaturalSpawning(boolean on) {
		this.naturalSpawning = on;
	}

	public boolean isNaturalSpawning() {
		return naturalSpawning;
	}

	@Override
	public Entity spawnEntity(Location location, EntityType type) {
		Class<?> clazz = type == null ? null : net.minecraft.server.v1_7_R4.EntityTypes.c.get(type.getName());
		if (clazz == null) {
			throw new IllegalArgumentException("Cannot spawn an entity for " + type);
		}
		net.minecraft.server.v1_7_R4.Entity entity;
		try {
			entity = (net.minecraft.server.v1_7_R4.Entity) clazz.getConstructor(World.class).newInstance(world);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot spawn an entity for " + type, e);
		}
		entity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(),
				location.getPitch());
		world.addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
		return entity.getBukkitEntity();
	}

	/** The entities in the world (those removed are gone at once). */
	@Override
	public List<Entity> getEntities() {
		List<Entity> list = new ArrayList<Entity>();
		for (net.minecraft.server.v1_7_R4.Entity e : new ArrayList<net.minecraft.server.v1_7_R4.Entity>(world.entityList)) {
			if (!e.dead) {
				list.add(e.getBukkitEntity());
			}
		}
		return list;
	}

	/** Effects are only shown to game clients; the stand-in has none, so nothing happens. */
	@Override
	public void playEffect(Location location, Effect effect, int data) {
	}

	@Override
	public void dropItemNaturally(Location location, ItemStack item) {
		double x = location.getX() + world.random.nextFloat() * 0.5D + 0.25D;
		double y = location.getY() + world.random.nextFloat() * 0.5D + 0.25D;
		double z = location.getZ() + world.random.nextFloat() * 0.5D + 0.25D;
		EntityItem entity = new EntityItem(world, x, y, z, CraftItemStack.asNMSCopy(item));
		world.addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
	}

	private static long key(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	@Override
	public String toString() {
		return "CraftWorld{name=" + name + "}";
	}
}
