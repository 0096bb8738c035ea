// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A pig. */
public class EntityPig extends EntityAgeable {

	public EntityPig(World world) {
		super(world);
		setBaseMaxHealth(10.0D);
	}
}
