// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Natural spawning, a plain version of the game's (no light, cap or despawn rules). One step: for
 * each player and each of the biome's four spawn lists, one try at a random spot on the ground
 * near the player, as in the game never within 24 blocks of a player: a weighted pick (field a)
 * from the list of the column's biome, a new instance of the picked class b, placed with
 * setPositionRotation, added when its canSpawn() allows.
 */
public final class SpawnerCreature {

	/** How far from the player, on x and z, a try may land. */
	private static final int RANGE = 40;
	/** No try lands this close to a player. */
	private static final double PLAYER_DISTANCE = 24.0D;

	private SpawnerCreature() {
	}

	/** Runs one step for the world; returns the number of entities added. */
	public static int spawnEntities(World world) {
		CraftWorld craftWorld = world.getWorld();
		Random random = world.random;
		int added = 0;
		for (EntityPlayer player : new ArrayList<EntityPlayer>(world.players)) {
			if (player.dead) {
				continue;
			}
			for (int kind = 0; kind < 4; kind++) {
				int x = (int) Math.floor(player.locX) + random.nextInt(2 * RANGE + 1) - RANGE;
				int z = (int) Math.floor(player.locZ) + random.nextInt(2 * RANGE + 1) - RANGE;
				int y = craftWorld.getHighestBlockYAt(x, z);
				if (world.findNearbyPlayer(x + 0.5D, y, z + 0.5D, PLAYER_DISTANCE) != null) {
					continue;
				}
				BiomeBase biome = CraftBlock.biomeToBiomeBase(craftWorld.getBiome(x, z));
				if (biome == null) {
					continue;
				}
				List list = kind == 0 ? biome.as : kind == 1 ? biome.at : kind == 2 ? biome.au : biome.av;
				BiomeMeta meta = pick(list, random);
				if (meta == null) {
					continue;
				}
				try {
					EntityInsentient entity = (EntityInsentient) meta.b.getConstructor(World.class).newInstance(world);
					entity.setPositionRotation(x + 0.5D, y, z + 0.5D, random.nextFloat() * 360.0F, 0.0F);
					if (entity.canSpawn() && world.addEntity(entity, CreatureSpawnEvent.SpawnReason.NATURAL)) {
						added++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return added;
	}

	/** A weighted random entry of the list (weights in field a), or null for an empty list. */
	private static BiomeMeta pick(List list, Random random) {
		int total = 0;
		for (Object o : list) {
			total += ((WeightedRandomChoice) o).a;
		}
		// An empty list or a zero total gives null in this stub; the server's weighted pick calls
		// Random.nextInt on the total, which throws for zero.
		if (total <= 0) {
			return null;
		}
		int roll = random.nextInt(total);
		for (Object o : list) {
			roll -= ((WeightedRandomChoice) o).a;
			if (roll < 0) {
				return (BiomeMeta) o;
			}
		}
		return null;
	}
}
