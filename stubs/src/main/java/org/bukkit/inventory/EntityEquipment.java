// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.inventory;

/** What a mob holds and wears, and the chance (0..1) each piece drops on death. */
public interface EntityEquipment {

	ItemStack getItemInHand();

	void setItemInHand(ItemStack item);

	ItemStack getHelmet();

	void setHelmet(ItemStack item);

	ItemStack getChestplate();

	void setChestplate(ItemStack item);

	ItemStack getLeggings();

	void setLeggings(ItemStack item);

	ItemStack getBoots();

	void setBoots(ItemStack item);

	void setItemInHandDropChance(float chance);

	void setHelmetDropChance(float chance);

	void setChestplateDropChance(float chance);

	void setLeggingsDropChance(float chance);

	void setBootsDropChance(float chance);
}
