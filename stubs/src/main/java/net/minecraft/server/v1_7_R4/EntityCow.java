// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A cow. */
public class EntityCow extends EntityAgeable {

	public EntityCow(World world) {
		super(world);
		setBaseMaxHealth(10.0D);
	}
}
