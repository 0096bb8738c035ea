// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A sheep. */
public class EntitySheep extends EntityAgeable {

	public EntitySheep(World world) {
		super(world);
		setBaseMaxHealth(8.0D);
	}
}
