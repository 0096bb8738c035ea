// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

/** An entity in a world. */
public interface Entity extends Metadatable {

	/** A copy of the entity's location: changing it does not move the entity. */
	Location getLocation();

	World getWorld();

	EntityType getType();

	UUID getUniqueId();

	int getFireTicks();

	void setFireTicks(int ticks);

	/** Takes the entity out of its world. */
	void remove();

	/** Whether the entity is dead (removed or refused by its world). */
	boolean isDead();
}
