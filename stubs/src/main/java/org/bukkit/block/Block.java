// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** One block of a world. Two Block objects for the same spot are equal. */
public interface Block {

	World getWorld();

	int getX();

	int getY();

	int getZ();

	Location getLocation();

	Material getType();

	Biome getBiome();

	/** A snapshot of the block's state: a CreatureSpawner for a mob spawner. */
	BlockState getState();
}
