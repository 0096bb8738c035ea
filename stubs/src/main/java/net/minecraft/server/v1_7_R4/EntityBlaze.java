// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A blaze. */
public class EntityBlaze extends EntityInsentient {

	public EntityBlaze(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}
}
