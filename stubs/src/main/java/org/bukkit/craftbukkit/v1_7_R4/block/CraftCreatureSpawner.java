// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;

/**
 * The state of a mob spawner block. The stand-in's state reads and writes the world's spawner
 * data directly (the game spawner itself does not spawn here: no mob AI in the stand-in).
 */
public class CraftCreatureSpawner extends CraftBlockState implements CreatureSpawner {

	private final CraftWorld.SpawnerData data;

	public CraftCreatureSpawner(CraftBlock block) {
		this.data = ((CraftWorld) block.getWorld()).getSpawnerAt(block.getX(), block.getY(), block.getZ());
	}

	@Override
	public String getCreatureTypeName() {
		return data.creatureTypeName;
	}

	@Override
	public int getDelay() {
		return data.delay;
	}

}
