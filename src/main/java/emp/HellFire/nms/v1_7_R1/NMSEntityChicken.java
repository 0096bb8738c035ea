/*
 * Chickens that may become configured custom mobs, and that remember their spawn check once set
 * up. On each setPositionRotation, firstSpawn makes one frequency roll, one SpawnLimit pass and,
 * for a name with a spec map, applies health, fire ticks, name, potions, a metadata tag and
 * scheduled equipment. As its last step it runs canSpawn once and stores the answer. After that,
 * canSpawn returns that stored answer instead of consulting BiomeUtil again. Chickens that stop
 * earlier keep asking BiomeUtil each time.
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

import net.minecraft.server.v1_7_R1.EntityChicken;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityChicken extends EntityChicken

{
	public NMSEntityChicken(final World world) {
		super(world);
	}

	/**
	 * Spec name from SpawnUtils; null or "frequency" leave the chicken as a plain animal.
	 */
	private String cmobName = null;
	private boolean creation = true;
	// once set, canSpawn() returns the result cached in canSpawn
	private boolean preCheck = false;
	/**
	 * Cached answer for canSpawn; it is only read once preCheck is true.
	 */
	private boolean canSpawn = false;
	private boolean repeat = true;
	/**
	 * Set until the limit stage has run, so the setup below happens at most once per chicken.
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
			// Selection chance is frequency% with frequency in 0..100. For example, 10 gives
			// 10 values out of 100.
			if (rand.nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(new Location(this.world
						.getWorld(), x, y, z), EntityType.CHICKEN);

				if (this.cmobName == null) {
					// Returning here keeps first set, so the following position update runs the
					// limit stage with this same name.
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

		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// The chicken is only marked dead when a custom name was picked; a refused plain
			// chicken lives on.
			if (this.cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// Adds this entity to the count for its name, which is null for plain chickens.
			SpawnLimit.getInstance().addOne(this.cmobName,
					(LivingEntity) this.getBukkitEntity());
		}

		if ((this.cmobName == null)
				|| (this.cmobName.equalsIgnoreCase("frequency"))) {
			return;
		}

		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(this.cmobName);
		// Missing or empty spec data ends the setup, and the chicken never reaches the canSpawn
		// cache below.
		if (data == null || data.isEmpty()) {
			return;
		}

		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// Max health is set first so the same HEALTH value given to setHealth fits the new
		// ceiling.
		this.getAttributeInstance(GenericAttributes.a).setValue(
				health.doubleValue());
		this.setHealth(health.floatValue());
		// The Integer is auto-unboxed into fireTicks.
		this.fireTicks = burn;
		// A null or empty name hides the name tag, and the guarded block below only handles
		// non-null names.
		setCustomNameVisible(displayname != null && displayname.length() > 0);

		if (getCustomNameVisible()) {
			// Names over 64 characters are cut to 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}

		handleEquipment(data);
		handlePotionEffects(data);

		// The spec name is attached to the Bukkit entity with the plugin as owner.
		this.getBukkitEntity().setMetadata(
				"CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(),
						this.cmobName));

		CustomMobs.data().debugCall(
				this.cmobName + " spawned at " + x + ", " + y + ", " + z);

		if (this.repeat) {
			// canSpawn() runs while preCheck is still false, so it does the real BiomeUtil check;
			// setting preCheck first would make it return the default false.
			this.canSpawn = canSpawn();
			this.preCheck = true;
		}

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

		// The equipment task reads EQUIP only when the scheduler runs it.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(),
				new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
								.get("EQUIP");
						// An absent or empty EQUIP map leaves drop chances unchanged; any entry
						// sets all five slots non-dropping.
						if (eq == null || eq.isEmpty()) {
							return;
						}

						// Slot indices: 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots.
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
						NMSEntityChicken.this.dropChances[0] = -0.1F;
						NMSEntityChicken.this.dropChances[1] = -0.1F;
						NMSEntityChicken.this.dropChances[2] = -0.1F;
						NMSEntityChicken.this.dropChances[3] = -0.1F;
						NMSEntityChicken.this.dropChances[4] = -0.1F;
					}
				});
	}

	public String getCmobName() {
		return this.cmobName;
	}

	@Override
	public boolean canSpawn() {
		try {
			// Only chickens that completed the full custom setup have preCheck set; all others
			// evaluate the check on every call.
			if (this.preCheck) {
				return this.canSpawn;
			}
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(),
					this.locX, this.locY, this.locZ), this.getClass(),
					this.cmobName, this.world, super.canSpawn(),
					this.getBukkitEntity());
		} catch (Exception e) {
			// Exceptions, including from super.canSpawn, are reported through NMSEntity and the
			// chicken is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public static String getNMSTypeName() {
		return "Chicken";
	}

	public static Integer getNMSTypeId() {
		return 93;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityChicken.class;
	}
}
