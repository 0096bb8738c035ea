// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An item lying in the world. */
public class EntityItem extends Entity {

	private ItemStack itemStack;

	public EntityItem(World world, double x, double y, double z, ItemStack itemStack) {
		super(world);
		setPositionRotation(x, y, z, 0.0F, 0.0F);
		this.itemStack = itemStack;
	}

	public ItemStack getItemStack() {
		return itemStack;
	}
}
