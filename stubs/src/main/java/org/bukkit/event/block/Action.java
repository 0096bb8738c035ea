// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.event.block;

/** What a player did with a mouse button. */
public enum Action {
	LEFT_CLICK_BLOCK,
	RIGHT_CLICK_BLOCK,
	LEFT_CLICK_AIR,
	RIGHT_CLICK_AIR
}
