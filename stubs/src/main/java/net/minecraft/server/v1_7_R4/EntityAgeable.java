// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A mob that grows up: a negative age is a baby. */
public abstract class EntityAgeable extends EntityInsentient {

	private int age;

	public EntityAgeable(World world) {
		super(world);
	}

	public void setAge(int age) {
		this.age = age;
	}
}
