// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

/**
 * A stack of items: type, amount, durability (the damage or data value), enchantments and meta.
 * Two stacks are equal when all of these are.
 */
public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private short durability;
	private Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();
	/** Null until a meta is set; an empty meta counts as none. */
	private ItemMetaImpl meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	/** A stack whose damage (for tools and armour) or data value (a sub-type, e.g. a wool colour) is damage. */
	public ItemStack(Material type, int amount, short damage) {
		if (type == null) {
			throw new IllegalArgumentException("Material cannot be null");
		}
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	/** The type with the data value, which is the stack's durability as a byte. */
	public MaterialData getData() {
		return new MaterialData(type, (byte) durability);
	}

	/** The enchantments and their levels (a read-only copy). */
	public Map<Enchantment, Integer> getEnchantments() {
		return Collections.unmodifiableMap(new LinkedHashMap<Enchantment, Integer>(enchantments));
	}

	/** Adds the enchantment at any level, fitting or not; an enchantment it has is replaced. */
	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		if (enchantment == null) {
			throw new IllegalArgumentException("Enchantment cannot be null");
		}
		// Kept outside the meta, so hasItemMeta stays false; Bukkit stores enchantments in the
		// meta, making hasItemMeta true.
		enchantments.put(enchantment, level);
	}

	/** A copy of the item's meta for its type (null for air). Changes count after setItemMeta. */
	public ItemMeta getItemMeta() {
		ItemMetaImpl m = meta != null ? meta.clone() : newMeta(type);
		return m;
	}

	/** Whether the item carries meta beyond that of a new item of its type. */
	public boolean hasItemMeta() {
		return effectiveMeta() != null;
	}

	/** Sets a copy of the meta (null removes it); false for air, which has no meta. */
	public boolean setItemMeta(ItemMeta itemMeta) {
		if (itemMeta == null) {
			meta = null;
			return true;
		}
		// Any meta fits any type but air, keeping only what this type's meta holds; Bukkit returns
		// false when the meta does not fit the type.
		ItemMetaImpl m = newMeta(type);
		if (m == null) {
			return false;
		}
		m.copyFrom(itemMeta);
		meta = m;
		return true;
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack c = (ItemStack) super.clone();
			c.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
			c.meta = meta == null ? null : meta.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ItemStack)) {
			return false;
		}
		ItemStack o = (ItemStack) obj;
		return type == o.type && amount == o.amount && durability == o.durability
				&& enchantments.equals(o.enchantments) && ItemMetaImpl.eq(effectiveMeta(), o.effectiveMeta());
	}

	@Override
	public int hashCode() {
		int h = type.hashCode();
		h = 31 * h + amount;
		h = 31 * h + durability;
		h = 31 * h + enchantments.hashCode();
		ItemMetaImpl m = effectiveMeta();
		return 31 * h + (m == null ? 0 : m.hashCode());
	}

	@Override
	public String toString() {
		ItemMetaImpl m = effectiveMeta();
		return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", durability=" + durability : "")
				+ (enchantments.isEmpty() ? "" : ", enchantments=" + enchantments)
				+ (m == null ? "" : ", meta={" + m + "}") + "}";
	}

	private ItemMetaImpl effectiveMeta() {
		return meta == null || meta.isEmpty() ? null : meta;
	}

	/** The meta a new item of the type has: none for air, a colour for leather armour, an owner for a skull. */
	private static ItemMetaImpl newMeta(Material type) {
		switch (type) {
			case AIR:
				return null;
			case LEATHER_HELMET:
			case LEATHER_CHESTPLATE:
			case LEATHER_LEGGINGS:
			case LEATHER_BOOTS:
				return new LeatherArmorMetaImpl();
			case SKULL_ITEM:
				return new SkullMetaImpl();
			default:
				return new ItemMetaImpl();
		}
	}
}
