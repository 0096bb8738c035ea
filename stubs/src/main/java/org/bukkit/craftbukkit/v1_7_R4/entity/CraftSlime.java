// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntitySlime;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.Slime;

/** The view of a slime. */
public class CraftSlime extends CraftLivingEntity implements Slime {

	public CraftSlime(CraftServer server, EntitySlime entity) {
		super(server, entity);
	}

	@Override
	public EntitySlime getHandle() {
		return (EntitySlime) entity;
	}

	@Override
	public int getSize() {
		return getHandle().getSize();
	}

	@Override
	public void setSize(int size) {
		getHandle().setSize(size);
	}
}
