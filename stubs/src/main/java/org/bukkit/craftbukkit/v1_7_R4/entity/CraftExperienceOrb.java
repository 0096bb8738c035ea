// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityExperienceOrb;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.ExperienceOrb;

/** The view of an experience orb. */
public class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {

	public CraftExperienceOrb(CraftServer server, EntityExperienceOrb entity) {
		super(server, entity);
	}

	@Override
	public EntityExperienceOrb getHandle() {
		return (EntityExperienceOrb) entity;
	}

	@Override
	public int getExperience() {
		return getHandle().value;
	}

	@Override
	public void setExperience(int value) {
		getHandle().value = value;
	}
}
