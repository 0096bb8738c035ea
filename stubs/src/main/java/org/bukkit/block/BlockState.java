// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.block;

/** A snapshot of a block's state. */
public interface BlockState {
}
