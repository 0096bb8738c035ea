// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityVillager;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.Villager;

/** The view of a villager. */
public class CraftVillager extends CraftLivingEntity implements Villager {

	public CraftVillager(CraftServer server, EntityVillager entity) {
		super(server, entity);
	}

	@Override
	public EntityVillager getHandle() {
		return (EntityVillager) entity;
	}

	/** A baby villager has the age -24000 (it grows up as the age reaches 0). */
	@Override
	public void setBaby() {
		// CraftBukkit sets this only for an adult; here a baby's age is reset too.
		getHandle().setAge(-24000);
	}

}
