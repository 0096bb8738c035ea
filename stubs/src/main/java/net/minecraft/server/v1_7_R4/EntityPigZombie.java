// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A zombie pigman (a zombie). */
public class EntityPigZombie extends EntityZombie {

	public EntityPigZombie(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}
}
