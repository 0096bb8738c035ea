// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityInsentient;
import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/**
 * A living entity's equipment over the server slots: 0 hand, 1 boots, 2 leggings, 3 chestplate,
 * 4 helmet (for a player: the item in hand and the four armor slots). Drop chances are the mob's
 * dropChances; a player has none.
 */
public class CraftEntityEquipment implements EntityEquipment {

	private static final int HAND = 0;
	private static final int BOOTS = 1;
	private static final int LEGGINGS = 2;
	private static final int CHESTPLATE = 3;
	private static final int HELMET = 4;

	private final CraftLivingEntity owner;

	public CraftEntityEquipment(CraftLivingEntity owner) {
		this.owner = owner;
	}

	private net.minecraft.server.v1_7_R4.ItemStack get(int slot) {
		Object handle = owner.getHandle();
		if (handle instanceof EntityInsentient) {
			return ((EntityInsentient) handle).getEquipment(slot);
		}
		if (handle instanceof EntityPlayer) {
			EntityPlayer p = (EntityPlayer) handle;
			return slot == HAND ? p.items[p.itemInHandIndex] : p.armor[slot - 1];
		}
		return null;
	}

	private void set(int slot, ItemStack item) {
		net.minecraft.server.v1_7_R4.ItemStack nms = CraftItemStack.asNMSCopy(item);
		Object handle = owner.getHandle();
		if (handle instanceof EntityInsentient) {
			((EntityInsentient) handle).setEquipment(slot, nms);
		} else if (handle instanceof EntityPlayer) {
			EntityPlayer p = (EntityPlayer) handle;
			if (slot == HAND) {
				p.items[p.itemInHandIndex] = nms;
			} else {
				p.armor[slot - 1] = nms;
			}
		}
	}

	private void setDropChance(int slot, float chance) {
		Object handle = owner.getHandle();
		// A player's drop chance is ignored here, while in CraftBukkit a player's equipment is its
		// inventory, whose drop-chance setters throw UnsupportedOperationException.
		if (handle instanceof EntityInsentient) {
			((EntityInsentient) handle).dropChances[slot] = chance;
		}
	}

	@Override
	public ItemStack getItemInHand() {
		return CraftItemStack.asBukkitCopy(get(HAND));
	}

	@Override
	public void setItemInHand(ItemStack item) {
		set(HAND, item);
	}

	@Override
	public ItemStack getHelmet() {
		return CraftItemStack.asBukkitCopy(get(HELMET));
	}

	@Override
	public void setHelmet(ItemStack item) {
		set(HELMET, item);
	}

	@Override
	public ItemStack getChestplate() {
		return CraftItemStack.asBukkitCopy(get(CHESTPLATE));
	}

	@Override
	public void setChestplate(ItemStack item) {
		set(CHESTPLATE, item);
	}

	@Override
	public ItemStack getLeggings() {
		return CraftItemStack.asBukkitCopy(get(LEGGINGS));
	}

	@Override
	public void setLeggings(ItemStack item) {
		set(LEGGINGS, item);
	}

	@Override
	public ItemStack getBoots() {
		return CraftItemStack.asBukkitCopy(get(BOOTS));
	}

	@Override
	public void setBoots(ItemStack item) {
		set(BOOTS, item);
	}

	@Override
	public void setItemInHandDropChance(float chance) {
		setDropChance(HAND, chance);
	}

	@Override
	public void setHelmetDropChance(float chance) {
		setDropChance(HELMET, chance);
	}

	@Override
	public void setChestplateDropChance(float chance) {
		setDropChance(CHESTPLATE, chance);
	}

	@Override
	public void setLeggingsDropChance(float chance) {
		setDropChance(LEGGINGS, chance);
	}

	@Override
	public void setBootsDropChance(float chance) {
		setDropChance(BOOTS, chance);
	}
}
