// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityItem;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

/**
 * The view of an item lying in the world. (The plugin never looks at dropped items, so the
 * stand-in's Bukkit API has no interface and no EntityType for them: getType() is null.)
 */
public class CraftItem extends CraftEntity {

	public CraftItem(CraftServer server, EntityItem entity) {
		super(server, entity);
	}

	@Override
	public EntityItem getHandle() {
		return (EntityItem) entity;
	}

	public ItemStack getItemStack() {
		return CraftItemStack.asBukkitCopy(getHandle().getItemStack());
	}
}
