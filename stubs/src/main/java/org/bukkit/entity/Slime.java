// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A slime. */
public interface Slime extends LivingEntity {

	int getSize();

	void setSize(int size);
}
