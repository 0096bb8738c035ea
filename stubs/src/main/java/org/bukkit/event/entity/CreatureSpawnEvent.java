// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event.entity;

/** A creature is added to a world; the stand-in fires no such event and keeps only its reasons. */
public class CreatureSpawnEvent {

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
