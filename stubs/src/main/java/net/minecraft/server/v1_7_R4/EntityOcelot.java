// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An ocelot. */
public class EntityOcelot extends EntityAgeable {

	public EntityOcelot(World world) {
		super(world);
		setBaseMaxHealth(10.0D);
	}
}
