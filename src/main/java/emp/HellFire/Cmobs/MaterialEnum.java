package emp.HellFire.Cmobs;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An item type by its numeric id, with a data value. Despite the name this is a small class:
 * fromId and fromMaterial give a new object on each call, so a data value set on one never shows
 * up in another.
 */
public final class MaterialEnum {

	private final Material material;
	/**
	 * Defaults to 0 until setData is called.
	 */
	private byte data = 0;

	private MaterialEnum(Material material) {
		this.material = material;
	}

	/**
	 * @throws IllegalArgumentException if material is null
	 */
	public static MaterialEnum fromMaterial(Material material) {
		if (material == null) {
			throw new IllegalArgumentException("No material given!");
		}
		return new MaterialEnum(material);
	}

	/**
	 * @throws IllegalArgumentException if no material has this id
	 */
	@SuppressWarnings("deprecation")
	public static MaterialEnum fromId(int id) {
		// getMaterial returns null for an unused id, which is turned into an exception here.
		Material material = Material.getMaterial(id);
		if (material == null) {
			throw new IllegalArgumentException("No material with the id " + id + "!");
		}
		return new MaterialEnum(material);
	}

	@SuppressWarnings("deprecation")
	public int getId() {
		return material.getId();
	}

	/**
	 * Sets the data value (e.g. the wool colour) and returns this object, so calls can be chained.
	 */
	public MaterialEnum setData(byte data) {
		this.data = data;
		return this;
	}

	/**
	 * A new stack of one item of this material; the data value is its damage value, read as
	 * unsigned (0 to 255).
	 */
	public ItemStack asItem() {
		// The mask keeps bytes above 127 positive: (byte) 200 is -56, and -56 & 0xFF gives 200
		// again.
		return new ItemStack(material, 1, (short) (data & 0xFF));
	}

}
