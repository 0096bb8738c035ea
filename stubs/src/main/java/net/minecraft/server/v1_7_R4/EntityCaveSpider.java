// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A cave spider (a smaller spider). */
public class EntityCaveSpider extends EntitySpider {

	public EntityCaveSpider(World world) {
		super(world);
		setBaseMaxHealth(12.0D);
	}
}
