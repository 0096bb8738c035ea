// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.configuration;

import java.util.Set;

/**
 * A section of a configuration: keys holding values or further sections. A path names a value
 * below this section with its keys joined by '.', e.g. "drops.276.chance".
 */
public interface ConfigurationSection {

	/** The keys of this section in insertion order; with deep, the paths of every value below it. */
	Set<String> getKeys(boolean deep);

	/** The full path of this section from the root ("" for the root). */
	String getCurrentPath();

	/** The value at the path (a ConfigurationSection for a section), or null. */
	Object get(String path);

	/**
	 * Sets the value at the path, creating the sections on the way. Null removes the value; a
	 * ConfigurationSection or a Map is stored as a section.
	 */
	void set(String path, Object value);

	/** Creates an empty section at the path (replacing what was there) and returns it. */
	ConfigurationSection createSection(String path);

	/** The section at the path, or null when there is none or the value is no section. */
	ConfigurationSection getConfigurationSection(String path);
}
