// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** The meta of a skull item. */
class SkullMetaImpl extends ItemMetaImpl implements SkullMeta {

	private String owner;

	@Override
	public boolean hasOwner() {
		return owner != null && !owner.isEmpty();
	}

	@Override
	public String getOwner() {
		return owner;
	}

	/**
	 * Unlike the real server's skull meta, which rejects owner names longer than 16 characters and
	 * returns false, this stub accepts any name.
	 */
	@Override
	public boolean setOwner(String owner) {
		this.owner = owner;
		return true;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && !hasOwner();
	}

	@Override
	void copyFrom(ItemMeta other) {
		super.copyFrom(other);
		if (other instanceof SkullMeta) {
			setOwner(((SkullMeta) other).getOwner());
		}
	}

	@Override
	public SkullMetaImpl clone() {
		return (SkullMetaImpl) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && eq(hasOwner() ? owner : null, ((SkullMetaImpl) obj).hasOwner() ? ((SkullMetaImpl) obj).owner : null);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + (hasOwner() ? owner.hashCode() : 0);
	}

	@Override
	public String toString() {
		return super.toString() + ", owner=" + owner;
	}
}
