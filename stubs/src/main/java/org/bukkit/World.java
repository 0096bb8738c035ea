// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/** A world of the server: its blocks and the entities living in it. */
public interface World {

	String getName();

	Location getSpawnLocation();

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	/** Creates an entity of the type at the location and adds it to the world. */
	Entity spawnEntity(Location location, EntityType type);

	/** All entities now in the world. */
	List<Entity> getEntities();

	/** Shows an effect at the location to the players nearby. */
	void playEffect(Location location, Effect effect, int data);

	/** Drops the item as an item on the ground near the location. */
	void dropItemNaturally(Location location, ItemStack item);
}
