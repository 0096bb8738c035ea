// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

/** The plain item meta: display name and lore. */
class ItemMetaImpl implements ItemMeta, Cloneable {

	private String displayName;
	private List<String> lore;

	@Override
	public boolean hasDisplayName() {
		return displayName != null && !displayName.isEmpty();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name;
	}

	@Override
	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return hasLore() ? new ArrayList<String>(lore) : null;
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<String>(lore);
	}

	/** True when the meta holds nothing beyond what a new item of its type has. */
	boolean isEmpty() {
		return !hasDisplayName() && !hasLore();
	}

	/** Takes over the display name and lore of the other meta. */
	void copyFrom(ItemMeta other) {
		setDisplayName(other.hasDisplayName() ? other.getDisplayName() : null);
		setLore(other.getLore());
	}

	@Override
	public ItemMetaImpl clone() {
		try {
			ItemMetaImpl c = (ItemMetaImpl) super.clone();
			c.lore = lore == null ? null : new ArrayList<String>(lore);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ItemMetaImpl o = (ItemMetaImpl) obj;
		return eq(getDisplayName(), o.getDisplayName()) && eq(getLore(), o.getLore());
	}

	@Override
	public int hashCode() {
		int h = hasDisplayName() ? displayName.hashCode() : 0;
		return 31 * h + (hasLore() ? lore.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "name=" + displayName + ", lore=" + lore;
	}

	static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
