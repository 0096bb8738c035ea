// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A wolf. */
public class EntityWolf extends EntityAgeable {

	public EntityWolf(World world) {
		super(world);
		// Always 8 in this stub; the server's wolf has a max health of 20 once tamed.
		setBaseMaxHealth(8.0D);
	}
}
