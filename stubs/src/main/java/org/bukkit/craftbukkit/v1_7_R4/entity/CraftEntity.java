// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_7_R4.Entity;
import net.minecraft.server.v1_7_R4.EntityExperienceOrb;
import net.minecraft.server.v1_7_R4.EntityItem;
import net.minecraft.server.v1_7_R4.EntityLiving;
import net.minecraft.server.v1_7_R4.EntityMagmaCube;
import net.minecraft.server.v1_7_R4.EntityPigZombie;
import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.EntitySkeleton;
import net.minecraft.server.v1_7_R4.EntitySlime;
import net.minecraft.server.v1_7_R4.EntityTypes;
import net.minecraft.server.v1_7_R4.EntityVillager;
import net.minecraft.server.v1_7_R4.EntityZombie;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;

/**
 * The Bukkit view of a server entity: every read and write goes to the server entity
 * (getHandle), which keeps its view, so there is one view and one state per entity. Metadata is
 * kept on the view.
 */
public class CraftEntity implements org.bukkit.entity.Entity {

	protected final CraftServer server;
	protected final Entity entity;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<String, List<MetadataValue>>();

	public CraftEntity(CraftServer server, Entity entity) {
		this.server = server;
		this.entity = entity;
	}

	/** The view for a server entity, chosen by its class (so NMSEntityZombie gets the zombie view). */
	public static CraftEntity getEntity(CraftServer server, Entity entity) {
		if (entity instanceof EntityPlayer) {
			return new CraftPlayer(server, (EntityPlayer) entity);
		}
		if (entity instanceof EntityPigZombie) {
			return new CraftPigZombie(server, (EntityPigZombie) entity);
		}
		if (entity instanceof EntityZombie) {
			return new CraftZombie(server, (EntityZombie) entity);
		}
		if (entity instanceof EntitySkeleton) {
			return new CraftSkeleton(server, (EntitySkeleton) entity);
		}
		if (entity instanceof EntityVillager) {
			return new CraftVillager(server, (EntityVillager) entity);
		}
		if (entity instanceof EntityMagmaCube) {
			return new CraftMagmaCube(server, (EntityMagmaCube) entity);
		}
		if (entity instanceof EntitySlime) {
			return new CraftSlime(server, (EntitySlime) entity);
		}
		if (entity instanceof EntityLiving) {
			return new CraftLivingEntity(server, (EntityLiving) entity);
		}
		if (entity instanceof EntityExperienceOrb) {
			return new CraftExperienceOrb(server, (EntityExperienceOrb) entity);
		}
		if (entity instanceof EntityItem) {
			return new CraftItem(server, (EntityItem) entity);
		}
		// Any other entity gets a plain CraftEntity view here, and any living entity not listed
		// above gets a plain CraftLivingEntity view. CraftBukkit instead maps each game entity
		// class to its own view and throws an AssertionError for an unknown one.
		return new CraftEntity(server, entity);
	}

	public Entity getHandle() {
		return entity;
	}

	@Override
	public Location getLocation() {
		return new Location(getWorld(), entity.locX, entity.locY, entity.locZ, entity.yaw, entity.pitch);
	}

	@Override
	public World getWorld() {
		return entity.world.getWorld();
	}

	/** Moves the entity to the location (and into its world). */
	public boolean teleport(Location location) {
		net.minecraft.server.v1_7_R4.World target = ((CraftWorld) location.getWorld()).getHandle();
		if (target != entity.world) {
			entity.world.entityList.remove(entity);
			entity.world.players.remove(entity);
			entity.world = target;
			if (!entity.dead) {
				target.addEntity(entity, org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.CUSTOM);
			}
		}
		entity.locX = location.getX();
		entity.locY = location.getY();
		entity.locZ = location.getZ();
		entity.yaw = location.getYaw();
		entity.pitch = location.getPitch();
		// This stub always returns true, and it moves a dead entity too. CraftBukkit's teleport
		// returns false without moving anything when the entity is dead or has a passenger.
		return true;
	}

	/** The type by the server class's registered name (its nearest registered superclass); null if none. */
	@Override
	public EntityType getType() {
		for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
			String name = EntityTypes.d.get(c);
			if (name != null) {
				EntityType type = EntityType.fromName(name);
				if (type != null) {
					return type;
				}
			}
		}
		return null;
	}

	@Override
	public UUID getUniqueId() {
		return entity.getUniqueID();
	}

	@Override
	public int getFireTicks() {
		return entity.fireTicks;
	}

	@Override
	public void setFireTicks(int ticks) {
		entity.fireTicks = ticks;
	}

	@Override
	public void remove() {
		entity.die();
	}

	public boolean isDead() {
		return entity.dead;
	}

	@Override
	public void setMetadata(String key, MetadataValue value) {
		List<MetadataValue> values = metadata.get(key);
		if (values == null) {
			values = new ArrayList<MetadataValue>();
			metadata.put(key, values);
		}
		Iterator<MetadataValue> it = values.iterator();
		while (it.hasNext()) {
			if (it.next().getOwningPlugin() == value.getOwningPlugin()) {
				it.remove();
			}
		}
		values.add(value);
	}

	@Override
	public List<MetadataValue> getMetadata(String key) {
		List<MetadataValue> values = metadata.get(key);
		return values == null ? new ArrayList<MetadataValue>() : new ArrayList<MetadataValue>(values);
	}

	@Override
	public boolean hasMetadata(String key) {
		List<MetadataValue> values = metadata.get(key);
		return values != null && !values.isEmpty();
	}
}
