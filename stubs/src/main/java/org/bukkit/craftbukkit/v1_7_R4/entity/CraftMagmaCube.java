// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityMagmaCube;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.MagmaCube;

/** The view of a magma cube. */
public class CraftMagmaCube extends CraftSlime implements MagmaCube {

	public CraftMagmaCube(CraftServer server, EntityMagmaCube entity) {
		super(server, entity);
	}

	@Override
	public EntityMagmaCube getHandle() {
		return (EntityMagmaCube) entity;
	}
}
