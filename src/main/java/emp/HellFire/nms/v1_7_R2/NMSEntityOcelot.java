/*
 * Lets an ocelot become a configured custom mob the first time the server positions it. On the
 * first setPositionRotation, firstSpawn rolls against the configured frequency and asks SpawnUtils
 * for a spec name. It then checks and counts that name with SpawnLimit and applies health, fire
 * ticks, display name, potion effects, metadata and, on a later tick, equipment from the spec's
 * property map. canSpawn hands the spawn question to BiomeUtil, but after a spec is applied it
 * returns the answer stored at that time. The static methods give a fixed name, number and base
 * class for the type.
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

import net.minecraft.server.v1_7_R2.EntityOcelot;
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
public class NMSEntityOcelot extends EntityOcelot {

	public NMSEntityOcelot(World world) {
		super(world);
	}

	/**
	 * Spec name from SpawnUtils; stays null for an ordinary ocelot and may also hold "frequency",
	 * which the spec block treats as no spec.
	 */
	private String cmobName = null;
	/**
	 * True until the first firstSpawn call, which clears it on every path, so the frequency roll
	 * happens at most once per entity.
	 */
	private boolean creation = true;
	/**
	 * With canSpawn below, caches the biome answer; once preCheck is true, canSpawn() returns the
	 * stored value without asking BiomeUtil.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	/**
	 * Lets the limit check and spec setup run once; it is cleared only after the roll step, so an
	 * early return on "frequency" leaves it set.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// The parent moves the entity first, so the canSpawn() call inside firstSpawn reads the
		// new locX, locY and locZ.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// Selection is attempted only on the first call, because creation is cleared on both
		// branches. The roll is 1 to 100 and must be at most the frequency, so a frequency
		// of 30 passes on rolls 1 to 30.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.OCELOT);
			// A "frequency" result returns with first still true, so the next positioning call
			// runs the limit step with this name kept and the spec block skips it.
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

		// When the limit refuses, only a chosen custom mob is marked dead; a plain ocelot with a
		// null name stays alive.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}

		// The limit is asked a second time before addOne registers this entity under the name,
		// which is null for a plain ocelot.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			// A missing or empty spec leaves the ocelot as it is, although SpawnLimit has already
			// counted it.
			if (data == null || data.isEmpty()) {
				return;
			}

			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// The GenericAttributes.a attribute is set before setHealth, both from the same HEALTH
			// value, so 40.0 gives 40.0F health.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			setHealth(health.floatValue());
			this.fireTicks = burn;

			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// A name over 64 characters is cut to its first 64.
				if (displayname.length() > 64) {
					displayname = displayname.substring(0, 64);
				}
				this.setCustomName(displayname);
			}

			// Only equipment waits for a later tick; effects, metadata and the debug line are
			// applied during this call.
			handleEquipment(data);
			handlePotionEffects(data);
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);

			// Caches the biome answer once the spec is applied; later canSpawn calls return it
			// unchanged. A group member (repeat cleared by BiomeUtil) skips it, so it spawns no
			// group of its own.
			if (repeat) {
				canSpawn = canSpawn();
				// Must follow the call above: set first, canSpawn() would just return the field's
				// default false and cache it.
				preCheck = true;
			}

		}
	}

	/**
	 * Turns each Bukkit PotionEffect in POTIONS into a MobEffect with the same type id, duration,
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
	 * Queues the gear on the Bukkit scheduler, so it is set on a later server tick, not inside
	 * setPositionRotation. Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet.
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
					NMSEntityOcelot.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}

				if (eq.containsKey("HELMET")) {
					NMSEntityOcelot.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}

				if (eq.containsKey("CHESTPL")) {
					NMSEntityOcelot.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}

				if (eq.containsKey("LEGGINGS")) {
					NMSEntityOcelot.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}

				if (eq.containsKey("BOOTS")) {
					NMSEntityOcelot.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}

				// All five slot drop chances get the same negative value, including slots the spec
				// left empty.
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}
		});
	}

	/**
	 * Returns the cached answer once firstSpawn stored one. Otherwise BiomeUtil decides from the
	 * position, this class, the spec name and the parent's own result. Any exception goes to
	 * NMSEntity.handleListLoadFail and counts as false.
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

	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * Fixed name, number and base class for this type, readable without an instance.
	 */
	public static String getNMSTypeName() {
		return "Ozelot";
	}
	
	public static Integer getNMSTypeId() {
		return 98;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityOcelot.class;
	}

}
