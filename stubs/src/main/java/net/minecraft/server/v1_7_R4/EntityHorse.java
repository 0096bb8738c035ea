// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A horse. */
public class EntityHorse extends EntityAgeable {

	public EntityHorse(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}
}
