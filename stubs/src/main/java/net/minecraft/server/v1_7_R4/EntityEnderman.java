// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An enderman. */
public class EntityEnderman extends EntityInsentient {

	public EntityEnderman(World world) {
		super(world);
		setBaseMaxHealth(40.0D);
	}
}
