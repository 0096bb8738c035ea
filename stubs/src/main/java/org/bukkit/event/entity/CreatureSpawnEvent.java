// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** A creature is added to a world; cancelled, it is not. */
public class CreatureSpawnEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final LivingEntity entity;
	private final SpawnReason reason;
	private boolean cancelled;

	public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
		this.entity = entity;
		this.reason = reason;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public SpawnReason getSpawnReason() {
		return reason;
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


	/** Why a creature is added to a world. */
	public enum SpawnReason {
		/** By natural spawning. */
		NATURAL,
		/** By a mob spawner. */
		SPAWNER,
		/** By a plugin. */
		CUSTOM
	}
}
