// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntitySkeleton;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.Skeleton;

/** The view of a skeleton. */
public class CraftSkeleton extends CraftLivingEntity implements Skeleton {

	public CraftSkeleton(CraftServer server, EntitySkeleton entity) {
		super(server, entity);
	}

	@Override
	public EntitySkeleton getHandle() {
		return (EntitySkeleton) entity;
	}

	@Override
	public void setSkeletonType(SkeletonType type) {
		getHandle().setSkeletonType(type.getId());
	}
}
