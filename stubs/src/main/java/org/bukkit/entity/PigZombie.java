// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A zombie pigman. */
public interface PigZombie extends Zombie {
}
