// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A magma cube: a slime of the Nether. */
public interface MagmaCube extends Slime {
}
