// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A villager; a negative age is a baby. */
public class EntityVillager extends EntityAgeable {

	public EntityVillager(World world) {
		super(world);
		setBaseMaxHealth(20.0D);
	}

	/** Breeding: the child of this villager and the other parent. */
	public EntityAgeable createChild(EntityAgeable other) {
		return b(other);
	}

	/** The child of this villager and the other parent is a new villager. */
	public EntityVillager b(EntityAgeable other) {
		return new EntityVillager(this.world);
	}
}
