// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A bat (ambient); as in the game, it spawns only below y 63. */
public class EntityBat extends EntityInsentient {

	public EntityBat(World world) {
		super(world);
		setBaseMaxHealth(6.0D);
	}

	@Override
	public boolean canSpawn() {
		// Unlike the game, this stub applies no light-level check.
		return floor(locY) < 63 && super.canSpawn();
	}
}
