// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.minecraft.server.v1_7_R4.EntityInsentient;
import net.minecraft.server.v1_7_R4.EntityLiving;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** The Bukkit view of a living server entity. */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {

	private CraftEntityEquipment equipment;

	public CraftLivingEntity(CraftServer server, EntityLiving entity) {
		super(server, entity);
	}

	@Override
	public EntityLiving getHandle() {
		return (EntityLiving) entity;
	}

	@Override
	public double getHealth() {
		return getHandle().getHealth();
	}

	@Override
	public void setHealth(double health) {
		if (health < 0 || health > getMaxHealth()) {
			throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
		}
		getHandle().setHealth((float) health);
	}

	public double getMaxHealth() {
		return getHandle().getMaxHealth();
	}

	@Override
	public void setMaxHealth(double health) {
		if (health <= 0) {
			throw new IllegalArgumentException("Max health must be greater than 0");
		}
		getHandle().getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		if (getHealth() > health) {
			setHealth(health);
		}
	}

	@Override
	public Player getKiller() {
		return getHandle().killer == null ? null : (Player) getHandle().killer.getBukkitEntity();
	}

	@Override
	public String getCustomName() {
		if (!(entity instanceof EntityInsentient)) {
			return null;
		}
		String name = ((EntityInsentient) entity).getCustomName();
		return name == null || name.length() == 0 ? null : name;
	}

	/** A name longer than 64 characters is cut to 64. */
	@Override
	public void setCustomName(String name) {
		if (!(entity instanceof EntityInsentient)) {
			return;
		}
		if (name == null) {
			name = "";
		}
		if (name.length() > 64) {
			name = name.substring(0, 64);
		}
		((EntityInsentient) entity).setCustomName(name);
	}

	@Override
	public boolean isCustomNameVisible() {
		return entity instanceof EntityInsentient && ((EntityInsentient) entity).getCustomNameVisible();
	}

	@Override
	public void setCustomNameVisible(boolean visible) {
		if (entity instanceof EntityInsentient) {
			((EntityInsentient) entity).setCustomNameVisible(visible);
		}
	}

	@Override
	public Collection<PotionEffect> getActivePotionEffects() {
		List<PotionEffect> effects = new ArrayList<PotionEffect>();
		for (MobEffect e : getHandle().getEffects()) {
			effects.add(new PotionEffect(PotionEffectType.getById(e.getEffectId()), e.getDuration(), e.getAmplifier(),
					e.isAmbient()));
		}
		return effects;
	}

	/** Without force, an effect of a type the entity already has is not added. */
	@Override
	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		int id = effect.getType().getId();
		if (getHandle().hasEffect(id) && !force) {
			return false;
		}
		getHandle().addEffect(new MobEffect(id, effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		return true;
	}

	@Override
	public EntityEquipment getEquipment() {
		if (equipment == null) {
			equipment = new CraftEntityEquipment(this);
		}
		return equipment;
	}

	@Override
	public void setRemoveWhenFarAway(boolean remove) {
		if (entity instanceof EntityInsentient) {
			((EntityInsentient) entity).persistent = !remove;
		}
	}

	@Override
	public void setCanPickupItems(boolean pickup) {
		if (entity instanceof EntityInsentient) {
			((EntityInsentient) entity).canPickUpLoot = pickup;
		}
	}

	/**
	 * The entity dies (by the player set as its killer, or by none: fire, a fall): EntityDeathEvent
	 * with its drops; what is left in the drops after the listeners is dropped where it died, and
	 * the entity is removed.
	 */
	public EntityDeathEvent die() {
		EntityLiving handle = getHandle();
		handle.setHealth(0.0F);
		Location where = getLocation();
		EntityDeathEvent event = new EntityDeathEvent(this, getDeathDrops(handle.world.random));
		server.getPluginManager().callEvent(event);
		for (ItemStack drop : event.getDrops()) {
			if (drop != null && drop.getType() != Material.AIR) {
				where.getWorld().dropItemNaturally(where, drop);
			}
		}
		handle.die();
		return event;
	}

	/**
	 * What the entity drops when a player kills it: its type's loot, then each piece of equipment
	 * whose drop chance wins a roll (a chance below zero never does).
	 */
	public List<ItemStack> getDeathDrops(Random random) {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (Material m : loot(getType())) {
			drops.add(new ItemStack(m, 1));
		}
		if (entity instanceof EntityInsentient) {
			EntityInsentient mob = (EntityInsentient) entity;
			for (int slot = 0; slot < 5; slot++) {
				// In the game a piece of equipment drops only after a recent player hit, unless
				// its chance is above 1; this stub rolls for it on every death, with or without a
				// killer.
				if (mob.getEquipment(slot) != null && random.nextFloat() < mob.dropChances[slot]) {
					drops.add(CraftItemStack.asBukkitCopy(mob.getEquipment(slot)));
				}
			}
		}
		return drops;
	}

	/** The game's loot of each kind of mob (one of each item). */
	private static Material[] loot(EntityType type) {
		if (type == null) {
			return new Material[0];
		}
		switch (type) {
		case ZOMBIE:
		case GIANT:
			return new Material[] { Material.ROTTEN_FLESH };
		case PIG_ZOMBIE:
			return new Material[] { Material.ROTTEN_FLESH, Material.GOLD_NUGGET };
		// Every skeleton gets bone and arrow here, a wither skeleton too, which in the game drops
		// coal and bones and no arrows.
		case SKELETON:
			return new Material[] { Material.BONE, Material.ARROW };
		case SPIDER:
		case CAVE_SPIDER:
			return new Material[] { Material.STRING, Material.SPIDER_EYE };
		case CREEPER:
			return new Material[] { Material.SULPHUR };
		// A slime of any size drops a slime ball here; in the game only the smallest slimes do.
		case SLIME:
			return new Material[] { Material.SLIME_BALL };
		case MAGMA_CUBE:
			return new Material[] { Material.MAGMA_CREAM };
		case ENDERMAN:
			return new Material[] { Material.ENDER_PEARL };
		case BLAZE:
			return new Material[] { Material.BLAZE_ROD };
		case GHAST:
			return new Material[] { Material.GHAST_TEAR };
		// In the game a witch drops from a wider set of items; this stub gives only redstone.
		case WITCH:
			return new Material[] { Material.REDSTONE };
		case COW:
		case MUSHROOM_COW:
			return new Material[] { Material.LEATHER, Material.RAW_BEEF };
		case PIG:
			return new Material[] { Material.PORK };
		case SHEEP:
			return new Material[] { Material.WOOL };
		case CHICKEN:
			return new Material[] { Material.FEATHER, Material.RAW_CHICKEN };
		case SQUID:
			return new Material[] { Material.INK_SACK };
		default:
			return new Material[0];
		}
	}
}
