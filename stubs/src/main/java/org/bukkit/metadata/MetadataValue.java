// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A value a plugin attached to a metadatable object. */
public interface MetadataValue {

	/** The plugin that set the value (a key holds one value per plugin). */
	Plugin getOwningPlugin();

	/** The value as a String (its toString(), or null for a null value). */
	String asString();
}
