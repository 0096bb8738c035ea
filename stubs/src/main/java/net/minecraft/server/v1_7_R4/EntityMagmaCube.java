// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A magma cube (a slime of the nether). */
public class EntityMagmaCube extends EntitySlime {

	public EntityMagmaCube(World world) {
		super(world);
	}
}
