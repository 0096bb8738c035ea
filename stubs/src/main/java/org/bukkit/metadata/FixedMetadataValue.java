// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that holds one fixed object. */
public class FixedMetadataValue implements MetadataValue {

	private final Plugin owner;
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value) {
		this.owner = owningPlugin;
		this.value = value;
	}

	@Override
	public Plugin getOwningPlugin() {
		return owner;
	}

	@Override
	public String asString() {
		// A null value gives null here; Bukkit returns an empty string.
		return value == null ? null : value.toString();
	}
}
