// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/**
 * A player in the world: its name and inventory (36 slots, the first 9 the hotbar, and 4 armor
 * slots).
 */
public class EntityPlayer extends EntityLiving {

	private final String name;
	public final ItemStack[] items = new ItemStack[36];
	public final ItemStack[] armor = new ItemStack[4];
	/** The hotbar slot of the item in hand. */
	public int itemInHandIndex;

	public EntityPlayer(World world, String name) {
		super(world);
		this.name = name;
		setBaseMaxHealth(20.0D);
	}

	public String getName() {
		return name;
	}
}
