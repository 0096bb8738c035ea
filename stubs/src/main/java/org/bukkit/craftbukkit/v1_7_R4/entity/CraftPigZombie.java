// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityPigZombie;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.PigZombie;

/** The view of a zombie pigman. */
public class CraftPigZombie extends CraftZombie implements PigZombie {

	public CraftPigZombie(CraftServer server, EntityPigZombie entity) {
		super(server, entity);
	}

	@Override
	public EntityPigZombie getHandle() {
		return (EntityPigZombie) entity;
	}
}
