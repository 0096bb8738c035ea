// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A giant. */
public class EntityGiantZombie extends EntityInsentient {

	public EntityGiantZombie(World world) {
		super(world);
		setBaseMaxHealth(100.0D);
	}
}
