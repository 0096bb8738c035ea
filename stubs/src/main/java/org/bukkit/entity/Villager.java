// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A villager. */
public interface Villager extends LivingEntity {

	/** Makes it a baby. */
	void setBaby();
}
