// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A witch. */
public class EntityWitch extends EntityInsentient {

	public EntityWitch(World world) {
		super(world);
		setBaseMaxHealth(26.0D);
	}
}
