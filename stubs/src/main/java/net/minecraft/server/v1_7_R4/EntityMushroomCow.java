// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A mooshroom (a cow). */
public class EntityMushroomCow extends EntityCow {

	public EntityMushroomCow(World world) {
		super(world);
		setBaseMaxHealth(10.0D);
	}
}
