// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import org.bukkit.Material;

/** A squid (water); it spawns only in water. */
public class EntitySquid extends EntityInsentient {

	public EntitySquid(World world) {
		super(world);
		setBaseMaxHealth(10.0D);
	}

	@Override
	public boolean canSpawn() {
		// Unlike the game, this stub applies no 45 to 63 height range.
		Material type = world.getWorld().getBlockAt(floor(locX), floor(locY), floor(locZ)).getType();
		return type == Material.WATER || type == Material.STATIONARY_WATER;
	}
}
