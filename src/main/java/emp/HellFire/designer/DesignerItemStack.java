/*
 * Describes an item by material name, durability, amount, enchantment names with levels, display
 * name and lore, and builds a Bukkit ItemStack from these. The display name and each lore line
 * pass through translateAlternateColorCodes with '&'.
 */
package emp.HellFire.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DesignerItemStack {

	// Standard Values
	public String material;
	public short durability;
	public int amount;

	// Enchantments
	public HashMap<String, Integer> enchantments = new HashMap<String, Integer>();

	// ItemMeta
	public String display;
	public List<String> lore = new ArrayList<String>();

	public ItemStack toItemStack() {

		// Material
		Material m = Material.getMaterial(material);
		// material must be a name that Material.getMaterial resolves to a constant.
		ItemStack stack = new ItemStack(m);

		// Durability
		stack.setDurability(durability);

		// ItemMeta
		ItemMeta im = stack.getItemMeta();

		// DisplayName
		if (display != null)
			im.setDisplayName(ChatColor.translateAlternateColorCodes('&', display));

		// Lore
		List<String> loreClone = new ArrayList<String>();
		if (!lore.isEmpty()) {
			for (String s : lore)
				loreClone.add(ChatColor.translateAlternateColorCodes('&', s));
		}
		// An empty lore list leaves the meta's lore unset instead of storing an empty list.
		if (!loreClone.isEmpty())
			im.setLore(loreClone);

		// getItemMeta hands out a copy, so edits only reach the stack once the meta is stored
		// back.
		stack.setItemMeta(im);

		// Amount
		stack.setAmount(amount);

		// Enchantments
		for (String s : enchantments.keySet()) {
			// addUnsafeEnchantment skips Bukkit's level and item checks, so any level is accepted
			// on any item.
			stack.addUnsafeEnchantment(Enchantment.getByName(s), enchantments.get(s));
		}

		return stack;

	}

}
