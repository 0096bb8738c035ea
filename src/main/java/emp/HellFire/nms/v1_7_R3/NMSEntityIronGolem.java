/*
 * Turns some iron golems into configured custom mobs when their position is first set.
 * setPositionRotation forwards every call to firstSpawn. firstSpawn rolls against the configured
 * frequency, asks SpawnUtils for a mob name, checks and records the spawn with SpawnLimit, then
 * applies that name's stored properties. Equipment is applied from a task on a later server tick.
 * Health, fire, name and potion effects are set at once. canSpawn passes the vanilla answer and
 * the chosen name to BiomeUtil.
 */
package emp.HellFire.nms.v1_7_R3;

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

import net.minecraft.server.v1_7_R3.EntityIronGolem;
import net.minecraft.server.v1_7_R3.GenericAttributes;
import net.minecraft.server.v1_7_R3.MobEffect;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

	public NMSEntityIronGolem(World world) {
		super(world);
	}

	/**
	 * Custom mob name picked for this golem; it stays null for a plain golem and may also hold
	 * "frequency".
	 */
	private String cmobName = null;

	/**
	 * creation allows the frequency roll only on the first call, and first lets the setup below
	 * run only once.
	 */
	private boolean creation = true, first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// This runs on every repositioning; the two flags inside firstSpawn stop the roll and the
		// setup from repeating.
		firstSpawn (x, y, z);
	}

	private void firstSpawn (double x, double y, double z) {
		// The roll gives 1..100, and the inclusive test means a frequency of 30 converts 30 in
		// 100 spawns; a frequency of 0 never converts.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;

			cmobName = SpawnUtils.selectMob (new Location (this.world.getWorld(), x, y, z), EntityType.IRON_GOLEM);
			// Returning on "frequency" happens before the one-shot gate, so first is still true
			// after this call.
			if (cmobName.equalsIgnoreCase("frequency")) {
				return;
			}
		} else {
			creation = false;
		}

		if (!first) return;
		else first = false;

		// don't spawn beyond limit
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			// A plain golem has a null name and is never killed here, yet it still reaches
			// SpawnLimit, and addOne may record it under that null name.
			if (cmobName != null) this.dead = true;
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data == null || data.isEmpty()) return;

			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// HEALTH feeds both GenericAttributes.a and setHealth, so the golem starts at the
			// configured value.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			setHealth(health.floatValue());
			// BURN is copied straight into fireTicks, so a value of 100 sets fireTicks to 100.
			fireTicks = burn.intValue();
			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// Names over 64 characters are cut to their first 64 characters.
				if (displayname.length() > 64) displayname = displayname.substring(0, 64);
				setCustomName(displayname);
			}
			handleEquipment(data);

			handlePotionEffects (data);

			// tag the entity with the custom mob it was spawned as
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		}
	}

	private void handlePotionEffects (Map<String, Object> data) {
		// potion effects
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment (final Map<String, Object> data) {		
		// The items go on in a scheduled task that runs after firstSpawn has already returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) return;

				// Keys map to slots as WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; a
				// missing key leaves its slot unchanged.
				if (eq.containsKey("WEAPON"))
					setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))
					setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL"))
					setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))
					setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))
					setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

				// All five drop chances get -0.1F, whether or not the slot received an item.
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
			// Any exception, including one from the vanilla check, is reported through
			// NMSEntity.handleListLoadFail and the spawn is refused.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail (e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "VillagerGolem";
	}

	public static Integer getNMSTypeId() {
		return 99;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityIronGolem.class;
	}
}
