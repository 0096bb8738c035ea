// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.block;

/** The state of a mob spawner block. */
public interface CreatureSpawner extends BlockState {

	/** The save name of the mob it spawns, e.g. "Zombie". */
	String getCreatureTypeName();

	/** Ticks until its next spawn. */
	int getDelay();
}
