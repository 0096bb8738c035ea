// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.material;

import org.bukkit.Material;

/** An item type with its data value (the sub-type, such as a wool colour). */
public class MaterialData {

	private final Material type;
	private final byte data;

	public MaterialData(Material type, byte data) {
		this.type = type;
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
