// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/**
 * A mob: custom name, equipment (slots 0 hand, 1 boots, 2 leggings, 3 chest, 4 helmet) with their
 * drop chances, persistence and the spawn check.
 */
public abstract class EntityInsentient extends EntityLiving {

	private final ItemStack[] equipment = new ItemStack[5];
	public float[] dropChances = new float[5];
	public boolean persistent;
	public boolean canPickUpLoot;
	private String customName = "";
	private boolean customNameVisible;

	public EntityInsentient(World world) {
		super(world);
		for (int i = 0; i < dropChances.length; i++) {
			dropChances[i] = 0.085F;
		}
	}

	public ItemStack getEquipment(int slot) {
		return equipment[slot];
	}

	public void setEquipment(int slot, ItemStack item) {
		equipment[slot] = item;
	}

	public void setCustomName(String name) {
		this.customName = name == null ? "" : name;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean getCustomNameVisible() {
		return customNameVisible;
	}

	/** The spot is free: neither the block at the feet nor the one above it is solid. */
	public boolean canSpawn() {
		// The game tests the bounding box for collisions and liquid. This stub checks just two
		// blocks.
		int x = floor(locX);
		int y = floor(locY);
		int z = floor(locZ);
		return !world.getWorld().isSolid(x, y, z) && !world.getWorld().isSolid(x, y + 1, z);
	}

	protected static int floor(double d) {
		return (int) Math.floor(d);
	}
}
