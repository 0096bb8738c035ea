// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.metadata;

import java.util.List;

/** Something plugins can attach metadata values to, by key. */
public interface Metadatable {

	void setMetadata(String key, MetadataValue value);

	/** The values set under the key (one per plugin), an empty list when none. */
	List<MetadataValue> getMetadata(String key);

	boolean hasMetadata(String key);
}
