/*
 * Lets a pig become a configured custom mob the first time it is positioned. firstSpawn rolls
 * against the frequency, picks a spec name through SpawnUtils, and checks and records it with
 * SpawnLimit. It then copies health, fire ticks, display name, potion effects and a filename
 * metadata tag from the spec map, and schedules equipment for a later tick. canSpawn defers to
 * BiomeUtil until a spec has been applied, after which it returns the answer stored then.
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

import net.minecraft.server.v1_7_R2.EntityPig;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityPig extends EntityPig {

	public NMSEntityPig(World world) {
		super(world);
	}

	/**
	 * Chosen spec name, or null for an ordinary pig; the value "frequency" is carried but never
	 * applied as a spec.
	 */
	private String cmobName = null;
	/**
	 * Cleared by the first firstSpawn call on both branches, so at most one roll is made.
	 */
	private boolean creation = true;
	/**
	 * When true, canSpawn() returns the stored canSpawn field instead of consulting BiomeUtil.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	/**
	 * Guards the limit and spec steps so they run once; it is not cleared when the selection
	 * returns "frequency".
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// Moving first matters because the canSpawn() call in firstSpawn reads locX, locY and
		// locZ.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// Only the first call can roll, since creation is cleared either way. The roll runs 1 to
		// 100 and must be at most the frequency, so a frequency of 10 passes on rolls 1 to
		// 10.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG);
			// On "frequency" this call ends early with first still true, so the following
			// positioning call performs the limit step under that name.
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

		// A refused limit kills only a pig with a chosen name; a null name just returns.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}

		// Checked again before addOne records this entity, even when the name is null.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			// Without spec data the pig stays as spawned, yet it is already recorded by
			// SpawnLimit.
			if (data == null || data.isEmpty()) {
				return;
			}

			// TYPE is read but not used for pigs.
			@SuppressWarnings("unused")
			String type = (String) data.get("TYPE");
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// Both the GenericAttributes.a attribute and current health come from HEALTH,
			// attribute first; 20.0 yields 20.0F.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			setHealth(health.floatValue());
			this.fireTicks = burn;

			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// Names longer than 64 characters keep only their first 64.
				if (displayname.length() > 64) {
					displayname = displayname.substring(0, 64);
				}
				this.setCustomName(displayname);
			}

			handleEquipment(data);
			handlePotionEffects(data);
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			// canSpawn() runs while preCheck is still false, so BiomeUtil answers; only then is
			// preCheck set. Swapped, the call would return and store the default false.
			if (repeat) {
				canSpawn = canSpawn();
				preCheck = true;
			}

		}
	}

	/**
	 * Each PotionEffect from POTIONS becomes a MobEffect with matching type id, duration,
	 * amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Runs on a later server tick through the Bukkit scheduler; keys map to slots 0 weapon, 1
	 * boots, 2 leggings, 3 chestplate, 4 helmet.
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
					NMSEntityPig.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}

				if (eq.containsKey("HELMET")) {
					NMSEntityPig.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}

				if (eq.containsKey("CHESTPL")) {
					NMSEntityPig.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}

				if (eq.containsKey("LEGGINGS")) {
					NMSEntityPig.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}

				if (eq.containsKey("BOOTS")) {
					NMSEntityPig.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}

				// Gives every slot the same negative drop chance, filled or not.
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}
		});
	}

	/**
	 * Null for an ordinary pig.
	 */
	public String getCmobName() {
		return cmobName;
	}

	/**
	 * Stored answer once preCheck is set; before that, BiomeUtil judges from position, class, spec
	 * name and the parent's result. An exception is reported via NMSEntity.handleListLoadFail and
	 * yields false.
	 */
	@Override
	public boolean canSpawn() {
		try {
			if (preCheck) {
				return canSpawn;
			}
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Fixed name, number and base class for this type, available statically.
	 */
	public static String getNMSTypeName() {
		return "Pig";
	}
	
	public static Integer getNMSTypeId() {
		return 90;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityPig.class;
	}

}
