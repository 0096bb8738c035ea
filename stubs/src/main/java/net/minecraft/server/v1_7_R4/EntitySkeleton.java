// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A skeleton; type 0 is normal, 1 is wither. */
public class EntitySkeleton extends EntityInsentient {

	private int skeletonType;

	public EntitySkeleton(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}

	public void setSkeletonType(int type) {
		this.skeletonType = type;
	}
}
