/*
 * Swaps the server's magma cube for one that may become a configured custom mob the first time its
 * position is set. firstSpawn runs on every position update: it makes at most one frequency roll,
 * has SpawnUtils choose a mob name, and registers the mob with SpawnLimit. Only the call that
 * clears first goes on to load the property map and apply slime size, health, fire ticks, name and
 * potion effects. Equipment is deferred through the scheduler, and the entity is tagged with the
 * mob name. Spawn checks go through BiomeUtil, and three static methods identify the vanilla type.
 */
package emp.HellFire.nms.v1_7_R1;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.NMSListTarget;
import emp.HellFire.nms.SpawnUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.v1_7_R1.EntityMagmaCube;
import net.minecraft.server.v1_7_R1.GenericAttributes;
import net.minecraft.server.v1_7_R1.MobEffect;
import net.minecraft.server.v1_7_R1.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityMagmaCube extends EntityMagmaCube {

	public NMSEntityMagmaCube(World world) {
		super(world);
	}

	/**
	 * cmobName stays null unless a custom mob was chosen. creation records that the roll is spent,
	 * and first records that the limit-and-setup step has started.
	 */
	private String cmobName = null;
	private boolean creation = true, first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(final double x, final double y, final double z) {
		if (creation && cmobName == null) {
			// Draws 1 to 100 and needs a value not above the frequency. With frequency 50,
			// draws 1 to 50 pass, so 50 in 100. A frequency of 0 never selects.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.MAGMA_CUBE);
				// Returning here leaves first set, so the next position update runs the limit step
				// with "frequency" as the name before stopping at the check below.
				if (cmobName.equalsIgnoreCase("frequency"))
					return;
			} else
				creation = false;
		}

		if (!first) return;
		first = false;


		// Only a named mob is killed when the limit refuses it; an unnamed cube carries on as a
		// normal one.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (this.cmobName != null) {
				dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
		}

		if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
			return;

		final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

		if (data == null || data.isEmpty())
			return;
		
		// TYPE is compared without case. Only a "lavaslime" entry applies SLIMESIZE, which must
		// then be an Integer, and the size is set before the health values below.
		String type = (String) data.get("TYPE");
		//Load custom slime/magmacube size.
		if (type.equalsIgnoreCase("lavaslime")) {
			this.setSize((Integer) data.get("SLIMESIZE"));
		}

		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// The configured HEALTH fills attribute a and the current health alike, and BURN sets how
		// many ticks the cube starts on fire.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn.intValue();
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// A 70-character name is cut to its first 64 characters.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);
		// Records the chosen mob name as plugin metadata on the Bukkit entity.
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	private void handlePotionEffects(Map<String, Object> data) {
		// Copies each PotionEffect's type id, duration, amplifier and ambient flag into a
		// MobEffect on this entity.
		final List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (final PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
					effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(final Map<String, Object> data) {
		// Deferred to a later tick by the scheduler. A null or empty EQUIP map returns without
		// touching any slot.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty())
					return;
				// Slots are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet; missing keys
				// leave their slot as is.
				if (eq.containsKey("WEAPON"))	setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))	setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL"))	setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))	setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))	setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				// Every slot's drop chance is set below zero, including slots that stayed empty.
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}
		});
	}

	@Override
	public boolean canSpawn() {
		try {
			// BiomeUtil gets the position, mob name and vanilla verdict. Any exception is reported
			// and turns into a refusal.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX,
					this.locY, this.locZ), this.getClass(), cmobName, world, 
					super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) { NMSEntity.handleListLoadFail(e); }
		return false;
	}

	public String getCmobName() {
		return this.cmobName;
	}

	
	/*
	 * Below is to identify this mob.
	 */

	public static String getNMSTypeName() {
		return "LavaSlime";
	}
	
	public static Integer getNMSTypeId() {
		return 62;
	}
	
	public static Class<?> getNMSTypeClass() {
		// Returns the vanilla magma cube class rather than this one.
		return EntityMagmaCube.class;
	}

}
