/*
 * Turns a freshly placed witch into a configured custom mob when a roll succeeds. The first
 * setPositionRotation call rolls against the configured frequency, asks SpawnUtils for a custom
 * mob name at that spot, checks and records the spawn in SpawnLimit, and then applies health, burn
 * time, display name, potion effects, delayed equipment and a metadata tag from that mob's
 * property map. The creation and first flags keep the roll and the setup to at most one run each,
 * however often the entity is repositioned. canSpawn passes the spawn decision to BiomeUtil
 * together with the chosen name.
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

import net.minecraft.server.v1_7_R3.EntityWitch;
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

@SuppressWarnings("rawtypes")
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityWitch extends EntityWitch {

	/**
	 * Only hands the world to the vanilla constructor; all custom setup waits for the first
	 * placement.
	 */
	public NMSEntityWitch(World world) {
		super(world);
	}

	/**
	 * Stays null when the frequency roll fails, and may also hold the marker "frequency" returned
	 * by SpawnUtils.
	 */
	private String cmobName = null;
	/**
	 * Both outcomes of the roll clear this flag, so the roll is made at most once.
	 */
	private boolean creation = true;
	/**
	 * Cleared before the limit check and setup run, so that work is never repeated.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Every placement reaches firstSpawn, which itself guards against doing its work twice.
		firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// The roll gives 1 to 100, so with a frequency of 100 every roll passes; with
			// 30 only rolls 1 to 30 pass.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data()
					.getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),
						x, y, z), EntityType.WITCH);
				// This return leaves first true, so a later placement skips the roll and reaches
				// the setup with this name, which the property lookup below then excludes.
				if (cmobName.equalsIgnoreCase("frequency")) return;
			} else
				creation = false;
		} // One chance only
		if (!first) return;
		first = false;
		// SpawnLimit is asked even when the name is null; a refusal kills only a witch that has a
		// chosen name, and a plain witch lives on.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) // Cmob name is null when frequency is less
									// then 100
				dead = true;
			return;
		}
		// The same check passes here, so this entity is registered under whatever name is held,
		// null included.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) // Add the mob to the
															// limits of the
															// cmob
			SpawnLimit.getInstance().addOne(cmobName,
					(LivingEntity) getBukkitEntity());

		// Only a real name leads to the property map; a missing or empty map leaves a plain witch
		// that is still counted in SpawnLimit.
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data()
					.getSpecificationProperties(cmobName);
			if (data == null || data.isEmpty()) {
				return;
			}
			// The values are cast straight from the map, so HEALTH must be a Double, BURN an
			// Integer and DISPLN a String or null.
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			// SET THE HEALTH
			getAttributeInstance(GenericAttributes.a).setValue(health);
			// The attribute is set first, then current health; HEALTH 40.0 gives 40 for both.
			setHealth(health.floatValue());

			// SET THE FIRE TICKS
			fireTicks = burn;

			// SET THE DISPLAY NAME
			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// A name longer than 64 is cut to its first 64 characters.
				if (displayname.length() > 64)
					displayname = displayname.substring(0, 64);
				setCustomName(displayname);
			}
			// Equipment lands on a later tick through the scheduler, while the potion effects are
			// added at once.
			handleEquipment(data);
			handlePotionEffects(data);
			// Stores the mob name on the Bukkit entity so it can be read back from there.
			getBukkitEntity()
					.setMetadata("CustomMobs-Filename",
							new FixedMetadataValue(
									CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(
					cmobName + " spawned at " + x + ", " + y + ", " + z);
		}
	}

	/**
	 * Handle potioneffects
	 */
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier and
		// ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	/**
	 * Handle equipment
	 */
	private void handleEquipment(final Map<String, Object> data) {
		// runTask defers the body to a later tick on the main server thread, so the map is read
		// then.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(),
				new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
								.get("EQUIP");
						if (eq == null || eq.isEmpty())
							return;
						// Slots used are 0 weapon, 4 helmet, 3 chestplate, 2 leggings and 1 boots;
						// an absent key leaves its slot unchanged.
						if (eq.containsKey("WEAPON"))
							setEquipment(0,
									CraftItemStack.asNMSCopy(eq.get("WEAPON")));
						if (eq.containsKey("HELMET"))
							setEquipment(4,
									CraftItemStack.asNMSCopy(eq.get("HELMET")));
						if (eq.containsKey("CHESTPL"))
							setEquipment(3,
									CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
						if (eq.containsKey("LEGGINGS"))
							setEquipment(2, CraftItemStack.asNMSCopy(eq
									.get("LEGGINGS")));
						if (eq.containsKey("BOOTS"))
							setEquipment(1,
									CraftItemStack.asNMSCopy(eq.get("BOOTS")));
						// All five chances go below zero, even for slots with no configured item;
						// this is skipped when EQUIP is missing or empty.
						dropChances[0] = -0.1f; // Sword
						dropChances[1] = -0.1f; // Boots
						dropChances[2] = -0.1f; // Pants
						dropChances[3] = -0.1f; // Chest
						dropChances[4] = -0.1f; // Helmet
					}
				});
	}

	@Override
	public boolean canSpawn() {
		try {
			// The vanilla super.canSpawn() result is computed first and passed in with location,
			// class, name and entity, so BiomeUtil gives the final answer.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, // Get
																			// the
																			// location
					locY, locZ), getClass(), cmobName, // Get the cmobName
					world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) { // Catch te error here so that it is not
								// sent
								// to the NMSMethod checker.
			NMSEntity.handleListLoadFail(e);
		}
		// Reached only after an exception, so a failure denies the spawn.
		return false;
	}

	public String getCmobName() {
		return cmobName;
	}

	/**
	 * Static descriptors giving this type's fixed name, id and vanilla superclass.
	 */
	public static String getNMSTypeName() {
		return "Witch";
	}

	public static Integer getNMSTypeId() {
		return 66;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityWitch.class;
	}
}
