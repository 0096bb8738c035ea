// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A silverfish. */
public class EntitySilverfish extends EntityInsentient {

	public EntitySilverfish(World world) {
		super(world);
		setBaseMaxHealth(8.0D);
	}
}
