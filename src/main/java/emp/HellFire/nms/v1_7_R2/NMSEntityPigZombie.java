/*
 * Lets a zombie pigman become a configured custom mob the first time it is positioned. firstSpawn
 * rolls against the frequency, takes a spec name from SpawnUtils and passes it through SpawnLimit.
 * It then applies the spec's baby flag, health, fire ticks, display name, potion effects and
 * metadata, and schedules equipment for a later tick. Unlike the ocelot and pig classes, canSpawn
 * caches nothing and asks BiomeUtil on every call.
 */
package emp.HellFire.nms.v1_7_R2;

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

import net.minecraft.server.v1_7_R2.EntityPigZombie;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityPigZombie extends EntityPigZombie {

	/**
	 * Spec name, or null for a plain pigman; "frequency" is kept but skipped by the spec block.
	 */
	private String cmobName = null;
	/**
	 * Cleared on both branches of the first firstSpawn call, limiting the roll to once.
	 */
	private boolean creation = true;
	/**
	 * Ensures the limit and spec steps run once; an early "frequency" return leaves it true.
	 */
	private boolean first = true;

	public NMSEntityPigZombie(World world) {
		super(world);
	}

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// The parent updates the position before firstSpawn builds its spawn location from the
		// same coordinates.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// Selection is tried only on the first call, because creation is cleared on both paths. A
		// roll of 1 to 100 must not exceed the frequency, so a frequency of 50 passes on rolls 1 to
		// 50.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG_ZOMBIE);
			// Returning here keeps first true, so the next positioning call reaches the limit step
			// with "frequency" as the name.
			if (cmobName.equalsIgnoreCase("frequency")) {
				return;
			}
		} else {
			creation = false;
		}

		if (!first) {
			return;
		}
		first = false;

		// If refused, a named pigman is marked dead; a null name returns without that.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}

		// The limit is queried again before addOne records this entity, which happens for a null
		// name too.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			// No spec data means no changes, though the entity is already recorded with
			// SpawnLimit.
			if (data == null || data.isEmpty()) {
				return;
			}

			String type = (String) data.get("TYPE");
			// Only the TYPE "babypigman", in any letter case, makes the pigman a baby.
			if (type.equalsIgnoreCase("babypigman")) {
				this.setBaby(true);
			}

			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// Attribute GenericAttributes.a is set before current health, both from HEALTH; 30.0
			// becomes 30.0F.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			setHealth(health.floatValue());
			this.fireTicks = burn;

			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// Over 64 characters, only the first 64 are kept.
				if (displayname.length() > 64) {
					displayname = displayname.substring(0, 64);
				}
				this.setCustomName(displayname);
			}

			handleEquipment(data);
			handlePotionEffects(data);
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);

		}
	}

	/**
	 * Converts each POTIONS entry into a MobEffect with the same type id, duration, amplifier and
	 * ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Applied on a later server tick via the Bukkit scheduler; slots are 0 weapon, 1 boots, 2
	 * leggings, 3 chestplate, 4 helmet.
	 */
	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) {
					return;
				}

				if (eq.containsKey("WEAPON")) {
					NMSEntityPigZombie.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}

				if (eq.containsKey("HELMET")) {
					NMSEntityPigZombie.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}

				if (eq.containsKey("CHESTPL")) {
					NMSEntityPigZombie.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}

				if (eq.containsKey("LEGGINGS")) {
					NMSEntityPigZombie.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}

				if (eq.containsKey("BOOTS")) {
					NMSEntityPigZombie.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}

				// Each of the five slots gets the same negative drop chance, whether the spec
				// filled it or not.
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}
		});
	}

	/**
	 * Always consults BiomeUtil with position, class, spec name and the parent's answer;
	 * exceptions go to NMSEntity.handleListLoadFail and give false.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	/**
	 * Null for a plain pigman.
	 */
	public String getCmobName() {
		return cmobName;
	}

	/**
	 * Fixed name, number and base class for this type, available statically.
	 */
	public static String getNMSTypeName() {
		return "PigZombie";
	}
	
	public static Integer getNMSTypeId() {
		return 57;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityPigZombie.class;
	}

}
