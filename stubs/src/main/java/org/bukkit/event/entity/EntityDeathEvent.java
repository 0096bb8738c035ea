// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** A living entity dies. The server drops what is left in getDrops() after the listeners ran. */
public class EntityDeathEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private final LivingEntity entity;
	private final List<ItemStack> drops;

	public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) {
		this.entity = entity;
		this.drops = drops;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	/** The items it will drop; listeners may change this list. */
	public List<ItemStack> getDrops() {
		return drops;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
