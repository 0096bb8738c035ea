// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** An entity hits another; cancelled, no damage is done. */
public class EntityDamageByEntityEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Entity damager;
	private final Entity entity;
	private boolean cancelled;

	public EntityDamageByEntityEvent(Entity damager, Entity damaged) {
		this.damager = damager;
		this.entity = damaged;
	}

	public Entity getDamager() {
		return damager;
	}

	/** The entity that is hit. */
	public Entity getEntity() {
		return entity;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
