// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A slime; its size sets its max health (size squared). A new slime has size 1, 2 or 4. */
public class EntitySlime extends EntityInsentient {

	private int size;

	public EntitySlime(World world) {
		super(world);
		setSize(1 << world.random.nextInt(3));
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		setBaseMaxHealth(size * size);
	}
}
