// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

/** Visual and sound effects a world can play. */
public enum Effect {
	MOBSPAWNER_FLAMES
}
