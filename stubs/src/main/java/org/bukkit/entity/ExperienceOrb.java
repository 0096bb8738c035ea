// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** An experience orb. */
public interface ExperienceOrb extends Entity {

	int getExperience();

	void setExperience(int value);
}
