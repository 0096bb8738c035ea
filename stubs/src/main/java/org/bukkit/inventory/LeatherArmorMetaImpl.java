// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

import org.bukkit.Color;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/** The meta of a leather armour piece. */
class LeatherArmorMetaImpl extends ItemMetaImpl implements LeatherArmorMeta {

	/** The colour of undyed leather. */
	static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

	private Color color = DEFAULT_LEATHER_COLOR;

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && color.equals(DEFAULT_LEATHER_COLOR);
	}

	@Override
	void copyFrom(ItemMeta other) {
		super.copyFrom(other);
		if (other instanceof LeatherArmorMeta) {
			setColor(((LeatherArmorMeta) other).getColor());
		}
	}

	@Override
	public LeatherArmorMetaImpl clone() {
		return (LeatherArmorMetaImpl) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && color.equals(((LeatherArmorMetaImpl) obj).color);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + color.hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + ", color=" + Integer.toHexString(color.asRGB());
	}
}
