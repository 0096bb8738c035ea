// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

/** An entity with health, potion effects and equipment. */
public interface LivingEntity extends Entity {

	double getHealth();

	void setHealth(double health);

	void setMaxHealth(double health);

	/** The player that killed it, or null. */
	Player getKiller();

	String getCustomName();

	void setCustomName(String name);

	boolean isCustomNameVisible();

	void setCustomNameVisible(boolean visible);

	Collection<PotionEffect> getActivePotionEffects();

	/** Adds the effect; with force, it replaces an effect of the same type. */
	boolean addPotionEffect(PotionEffect effect, boolean force);

	EntityEquipment getEquipment();

	void setRemoveWhenFarAway(boolean remove);

	void setCanPickupItems(boolean pickup);
}
