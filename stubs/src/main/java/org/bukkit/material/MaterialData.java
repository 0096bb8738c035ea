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

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MaterialData && ((MaterialData) obj).type == type && ((MaterialData) obj).data == data;
	}

	@Override
	public int hashCode() {
		return (type == null ? 0 : type.hashCode()) * 31 + data;
	}

	@Override
	public String toString() {
		return type + "(" + data + ")";
	}
}
