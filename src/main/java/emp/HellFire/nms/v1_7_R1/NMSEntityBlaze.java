/*
 * Turns a newly positioned blaze into a configured custom mob by chance. setPositionRotation
 * passes each new position to firstSpawn. firstSpawn rolls against the configured frequency, asks
 * SpawnUtils for a mob name at that spot, and checks and records the entity with SpawnLimit. It
 * then applies the name's spec map: health, fire ticks, display name, potion effects, equipment
 * and a metadata tag. Equipment is set by a scheduled task, so it is applied after the rest, and
 * canSpawn passes the vanilla answer and the chosen name to BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntityBlaze;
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

/**
 * 
 * Custommobs Entity.
 * 
 */

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityBlaze extends EntityBlaze

{
	public NMSEntityBlaze(final World world) {
		super(world);
	}

	/**
	 * Spec name picked for this mob; it stays null for a plain blaze, and the value "frequency" is
	 * handled the same way as null.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Cleared once the limit and setup stage has run, which turns every later position update into
	 * a no-op.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(final double x, final double y,
			final double z, final float yaw, final float pitch) {

		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(final double x, final double y, final double z) {
		if (this.creation && this.cmobName == null) {
			final Random rand = new Random();

			// Chance roll: nextInt(100)+1 falls in 1..100, so a frequency of 30 selects for 1..30,
			// which is 30 in 100. A frequency of 0 never selects.
			if (rand.nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(new Location(this.world
						.getWorld(), x, y, z), EntityType.BLAZE);

				if (this.cmobName == null) {
					// Returns before first is cleared, so the next position update skips the roll
					// and runs the limit stage with this null or "frequency" name.
					return;
				} else if (this.cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else {
				this.creation = false;
			}

		}

		if (!this.first) {
			return;
		} else {
			this.first = false;
		}

		// When the limit refuses, the blaze is marked dead and none of the setup below runs; this
		// also happens when no custom name was picked.
		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			this.dead = true;
			return;
		}

		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// Counts this entity under its name; plain blazes reach this point too, with a null
			// name.
			SpawnLimit.getInstance().addOne(this.cmobName,
					(LivingEntity) getBukkitEntity());
		}

		if (this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		
		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(this.cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}

		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// Max health is set before current health, so the HEALTH value passed to setHealth falls
		// within the new maximum rather than the old one.
		this.getAttributeInstance(GenericAttributes.a).setValue(
				health.doubleValue());
		this.setHealth(health.floatValue());
		this.fireTicks = burn.intValue();
		// The visibility flag doubles as a null check, so the length test and substring below only
		// run on a non-null, non-empty name.
		setCustomNameVisible(displayname != null && displayname.length() > 0);

		if (getCustomNameVisible()) {
			// Long names are cut to 64 characters. A name of exactly 64 is kept whole.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}

		handleEquipment(data);
		handlePotionEffects(data);

		// Stores the spec name on the Bukkit entity under the plugin, so code that only has the
		// Bukkit entity can read it back.
		getBukkitEntity().setMetadata("CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));

		CustomMobs.data().debugCall(
				this.cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(final Map<String, Object> data) {

		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects) {

			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(final Map<String, Object> data) {

		// The task reads EQUIP from data when it runs, not at scheduling time.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(),
				new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
								.get("EQUIP");
						// An absent or empty EQUIP map returns before the drop chances are
						// touched; any single entry makes all five slots non-dropping below.
						if (eq == null || eq.isEmpty()) {
							return;
						}

						// Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; a
						// missing key leaves that slot unchanged.
						if (eq.containsKey("WEAPON")) {
							setEquipment(0,
									CraftItemStack.asNMSCopy(eq.get("WEAPON")));
						}

						if (eq.containsKey("HELMET")) {
							setEquipment(4,
									CraftItemStack.asNMSCopy(eq.get("HELMET")));
						}

						if (eq.containsKey("CHESTPL")) {
							setEquipment(
									3,
									CraftItemStack
											.asNMSCopy(eq.get("CHESTPL")));
						}

						if (eq.containsKey("LEGGINGS")) {
							setEquipment(2,
									CraftItemStack.asNMSCopy(eq
											.get("LEGGINGS")));
						}

						if (eq.containsKey("BOOTS")) {
							setEquipment(
									1,
									CraftItemStack.asNMSCopy(eq.get("BOOTS")));
						}

						// negative chances keep the equipment from dropping
						NMSEntityBlaze.this.dropChances[0] = -0.1F;
						NMSEntityBlaze.this.dropChances[1] = -0.1F;
						NMSEntityBlaze.this.dropChances[2] = -0.1F;
						NMSEntityBlaze.this.dropChances[3] = -0.1F;
						NMSEntityBlaze.this.dropChances[4] = -0.1F;
					}
				});
	}

	@Override
	public boolean canSpawn() {
		try {
			// super.canSpawn() is evaluated here and handed over, so BiomeUtil decides with the
			// vanilla answer, the current location, the class and the chosen name.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(),
					this.locX, this.locY, this.locZ), this.getClass(),
					this.cmobName, this.world, super.canSpawn(),
					this.getBukkitEntity());
		} catch (Exception e) {
			// Any exception, including one from super.canSpawn, is reported through NMSEntity, and
			// the method then answers false below.
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "Blaze";
	}

	public static Integer getNMSTypeId() {
		return 61;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityBlaze.class;
	}

}
