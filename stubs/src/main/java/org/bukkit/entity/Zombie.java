// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A zombie. */
public interface Zombie extends LivingEntity {

	void setBaby(boolean baby);
}
