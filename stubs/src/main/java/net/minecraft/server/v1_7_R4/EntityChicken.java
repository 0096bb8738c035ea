// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A chicken. */
public class EntityChicken extends EntityAgeable {

	public EntityChicken(World world) {
		super(world);
		setBaseMaxHealth(4.0D);
	}
}
