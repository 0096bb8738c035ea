// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An iron golem. */
public class EntityIronGolem extends EntityInsentient {

	public EntityIronGolem(World world) {
		super(world);
		setBaseMaxHealth(100.0D);
	}
}
