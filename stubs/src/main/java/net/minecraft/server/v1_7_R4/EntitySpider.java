// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A spider. */
public class EntitySpider extends EntityInsentient {

	public EntitySpider(World world) {
		super(world);
		setBaseMaxHealth(16.0D);
	}
}
