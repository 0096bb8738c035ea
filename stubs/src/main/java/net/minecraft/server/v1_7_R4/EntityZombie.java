// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A zombie, grown up or a baby. */
public class EntityZombie extends EntityInsentient {

	private boolean baby;

	public EntityZombie(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}

	public void setBaby(boolean baby) {
		// This stub only stores the flag, while the server's zombie also changes its size and
		// speed.
		this.baby = baby;
	}
}
