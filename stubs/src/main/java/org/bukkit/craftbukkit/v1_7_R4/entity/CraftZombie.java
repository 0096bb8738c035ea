// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityZombie;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.Zombie;

/** The view of a zombie. */
public class CraftZombie extends CraftLivingEntity implements Zombie {

	public CraftZombie(CraftServer server, EntityZombie entity) {
		super(server, entity);
	}

	@Override
	public EntityZombie getHandle() {
		return (EntityZombie) entity;
	}

	@Override
	public void setBaby(boolean baby) {
		getHandle().setBaby(baby);
	}
}
