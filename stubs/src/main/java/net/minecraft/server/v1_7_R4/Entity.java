// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.UUID;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;

/**
 * An entity of the world. Its Bukkit view (getBukkitEntity) reads and writes these fields, so
 * both sides see one state.
 */
public abstract class Entity {

	public World world;
	public double locX;
	public double locY;
	public double locZ;
	public float yaw;
	public float pitch;
	public boolean dead;
	public int fireTicks;
	public final UUID uniqueID = UUID.randomUUID();
	protected CraftEntity bukkitEntity;

	public Entity(World world) {
		this.world = world;
	}

	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		this.locX = x;
		this.locY = y;
		this.locZ = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** Marks the entity dead; the world drops it at the end of the tick. */
	public void die() {
		this.dead = true;
	}

	public UUID getUniqueID() {
		return uniqueID;
	}

	public CraftEntity getBukkitEntity() {
		if (bukkitEntity == null) {
			bukkitEntity = CraftEntity.getEntity(world.getWorld().getServer(), this);
		}
		return bukkitEntity;
	}
}
