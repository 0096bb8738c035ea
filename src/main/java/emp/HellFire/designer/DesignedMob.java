/*
 * Holds one mob design and writes it as a saved custom mob through MobFactory, with fileName as
 * the key for every call. MobTranslator fills these fields from JSON. toCustomMob calls saveNewMob
 * first. It then applies health, name, dropped experience, burn time, equipment slots 0 to 4,
 * drops, potion effects and, for slime types only, the size.
 */
package emp.HellFire.designer;

import emp.HellFire.Cmobs.MobFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DesignedMob {

	/**
	 * Each key is an item design, and its Float value is passed to setDrop together with that
	 * item.
	 */
	public HashMap<DesignerItemStack, Float> drops = new HashMap<DesignerItemStack, Float>();
	public List<DesignerPotionEffect> potionEffects = new ArrayList<DesignerPotionEffect>();

	/**
	 * A null equipment slot is skipped by toCustomMob, so no setItem call is made for it.
	 */
	public DesignerItemStack foot = null;
	public DesignerItemStack leggings = null;
	public DesignerItemStack chest = null;
	public DesignerItemStack helmet = null;
	public DesignerItemStack hand = null;

	public String customName = null;
	/**
	 * Applied only when entityType is slime or lavaslime, compared case-insensitively.
	 */
	public int slimeSize = 2;
	public int exp = 0;
	public int burn = 0;
	public boolean customNameVisible = false;
	public int health = 20;

	/**
	 * Key under which MobFactory stores this mob; it is passed to every MobFactory call in
	 * toCustomMob.
	 */
	private final String fileName;
	private final String entityType;

	public DesignedMob(String fileName, String entityType) {
		this.fileName = fileName;
		this.entityType = entityType;
	}

	/**
	 * Writes the design in a fixed order that starts with saveNewMob, and returns false on every
	 * path.
	 */
	public boolean toCustomMob() {
		// Initialize
		MobFactory.saveNewMob(entityType, fileName);

		// Health
		MobFactory.setHealth(fileName, health);

		// CustomName & Visibility
		if (customNameVisible) {
			// A visible name falls back to the entity type string when customName is null. With
			// customNameVisible false, setName is never called, even if customName is set.
			if (customName != null)
				MobFactory.setName(fileName, customName);
			else
				MobFactory.setName(fileName, entityType);
		}

		// Droop-Exp
		MobFactory.setDroopedExp(fileName, exp);

		// Burning-Time
		MobFactory.setBurn(fileName, burn);

		// Hand
		if (hand != null)
			MobFactory.setItem(fileName, 0, hand.toItemStack());

		// Equipment (BOOTS)
		if (foot != null)
			MobFactory.setItem(fileName, 1, foot.toItemStack());

		// Equipment (LEGGINGS)
		if (leggings != null)
			MobFactory.setItem(fileName, 2, leggings.toItemStack());

		// Equipment (CHESTPLATE)
		if (chest != null)
			MobFactory.setItem(fileName, 3, chest.toItemStack());

		// Equipment (HELMET)
		if (helmet != null)
			MobFactory.setItem(fileName, 4, helmet.toItemStack());

		// Drops
		for (DesignerItemStack stack : drops.keySet()) {
			// Example: a key mapped to 0.5 results in setDrop(fileName, 0.5, key.toItemStack()).
			MobFactory.setDrop(fileName, drops.get(stack), stack.toItemStack());
		}

		// POTION-EFFECTS
		for (DesignerPotionEffect effect : potionEffects) {
			MobFactory.setEffect(fileName, effect.potionEffect, effect.duration, effect.amplifier);
		}

		// SLIME-SIZE
		if (entityType.equalsIgnoreCase("slime") || entityType.equalsIgnoreCase("lavaslime")) {
			MobFactory.setSlimeSize(slimeSize, fileName);
		}

		return false;
	}
}
