/*
 * Replaces the server's iron golem so that a spawn can be turned into a configured custom mob when
 * it is first placed. Every call to setPositionRotation hands the coordinates to firstSpawn, which
 * rolls at most once against the configured frequency and asks SpawnUtils to pick a mob for that
 * spot. The pick is then checked against SpawnLimit and counted. On that pass, firstSpawn reads
 * the mob's property map and applies health, fire ticks, name and potion effects. Equipment
 * follows on a later tick, and the name is stored as entity metadata. canSpawn defers to
 * BiomeUtil, and the static methods report the type name, id and base class.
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

import net.minecraft.server.v1_7_R1.EntityIronGolem;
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

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

	public NMSEntityIronGolem(World world) {
		super(world);
	}

	/**
	 * cmobName is the picked mob's name, or null for a plain golem. creation is cleared once the
	 * roll has been made, and first by the call that goes on to the spawn-limit step.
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
			// The roll is 1 to 100 and must be at most the frequency. With frequency 30,
			// rolls 1 to 30 pass, so 30 in 100. A frequency of 0 never passes.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.IRON_GOLEM);
				// A pick of "frequency" returns before first is cleared. A later position update
				// then still runs the limit step with that name and stops at the name check below.
				if (cmobName.equalsIgnoreCase("frequency"))
					return;
			} else
				creation = false;
		}

		if (!first) return;
		first = false;


		// A named mob refused by the limit is marked dead. A plain golem is left alive and
		// uncounted.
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

		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// HEALTH must be a Double and BURN an Integer. The one HEALTH value goes both to attribute
		// a and to current health, and BURN becomes the fire ticks.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn.intValue();
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Names over 64 characters are cut to 64, so a 70-character name keeps its first 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);
		// Stores the mob name on the Bukkit entity under this key, owned by the CustomMobs plugin.
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	private void handlePotionEffects(Map<String, Object> data) {
		// Each configured PotionEffect becomes a MobEffect with the same type id, duration,
		// amplifier and ambient flag.
		final List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (final PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
					effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(final Map<String, Object> data) {
		// The scheduler runs this on a later server tick, so equipment lands after the rest of
		// setup. An absent or empty EQUIP map leaves every slot untouched.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty())
					return;
				if (eq.containsKey("WEAPON"))	setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))	setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL"))	setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))	setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))	setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				// All five slots get a negative drop chance, whether or not an item was placed in
				// them.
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
			// Hands the vanilla check result, position and mob name to BiomeUtil. If it throws,
			// the failure goes to NMSEntity and the spawn is refused.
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
		return "VillagerGolem";
	}

	public static Integer getNMSTypeId() {
		return 99;
	}

	public static Class<?> getNMSTypeClass() {
		// This is the vanilla class, not this subclass.
		return EntityIronGolem.class;
	}

}
