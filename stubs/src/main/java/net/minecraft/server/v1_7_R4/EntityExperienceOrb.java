// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An experience orb holding an amount of experience. */
public class EntityExperienceOrb extends Entity {

	public int value;

	public EntityExperienceOrb(World world) {
		super(world);
	}
}
