// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.block;

import net.minecraft.server.v1_7_R4.BiomeBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;

/** One block of a CraftWorld, by its coordinates; it reads and writes the world. */
public class CraftBlock implements Block {

	private final CraftWorld world;
	private final int x;
	private final int y;
	private final int z;

	public CraftBlock(CraftWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The server's biome for a Bukkit biome: the BiomeBase field of the same name (Bukkit's
	 * MESA_PLATEAU_FOREST is the server's MESA_PLATEAU_F); null for null or an unknown name.
	 */
	public static BiomeBase biomeToBiomeBase(Biome biome) {
		if (biome == null) {
			return null;
		}
		String field = biome == Biome.MESA_PLATEAU_FOREST ? "MESA_PLATEAU_F" : biome.name();
		try {
			return (BiomeBase) BiomeBase.class.getField(field).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	@Override
	public Material getType() {
		return world.getTypeAt(x, y, z);
	}

	public void setType(Material type) {
		world.setTypeAt(x, y, z, type);
	}

	@Override
	public Biome getBiome() {
		return world.getBiome(x, z);
	}

	public void setBiome(Biome biome) {
		world.setBiome(x, z, biome);
	}

	@Override
	public BlockState getState() {
		// Only a mob spawner gets its own state here; CraftBukkit also returns typed states for
		// signs, chests and other tile blocks.
		if (getType() == Material.MOB_SPAWNER) {
			return new CraftCreatureSpawner(this);
		}
		return new CraftBlockState();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CraftBlock)) {
			return false;
		}
		CraftBlock b = (CraftBlock) o;
		return b.world == world && b.x == x && b.y == y && b.z == z;
	}

	@Override
	public int hashCode() {
		return ((y << 24) ^ (x << 12) ^ z) * 31 + world.hashCode();
	}
}
