/*
 * Lets a server skeleton become a configured custom mob the first time it is positioned,
 * optionally as the wither variant. Each setPositionRotation call hands its coordinates to
 * firstSpawn. firstSpawn makes one frequency roll, asks SpawnUtils for a mob name and checks and
 * records the spawn through SpawnLimit. It then reads the mob's property map for type, health,
 * fire ticks, display name, equipment and potion effects. canSpawn defers to BiomeUtil on each
 * call, with no caching.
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

import net.minecraft.server.v1_7_R2.EntitySkeleton;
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
public class NMSEntitySkeleton extends EntitySkeleton {

	public NMSEntitySkeleton(World world) {
		super(world);
	}

	/**
	 * Holds the chosen custom mob name, null for ordinary skeletons; used for SpawnLimit and the
	 * filename metadata.
	 */
	private String cmobName = null;
	/**
	 * Flips to false after the single frequency roll, whatever its outcome.
	 */
	private boolean creation = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	/**
	 * Restricts the post-roll setup to a single call.
	 */
	private boolean first = true;

	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// Roll is 1..100 and the test is inclusive, so a frequency of 30 converts on rolls 1..30,
			// 30 percent of spawns.
			if ((new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SKELETON);
				// Because first is still true after this return, the next positioning call reaches
				// the SpawnLimit step and then stops before any properties apply.
				if (cmobName.equalsIgnoreCase("frequency"))
					return;
			} else
				creation = false;
		}

		if (!first)
			return;
		else
			first = false;

		// A refused named mob is marked dead; a refused plain skeleton keeps living unchanged.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				dead = true;
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
			return;
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		// An absent or empty map stops setup, so the entity carries its name without stats or
		// metadata.
		if (data == null || data.isEmpty())
			return;

		// Wither skeleton variant
		String type = (String) data.get("TYPE");
		// Comparison ignores case; any other TYPE value leaves the skeleton type unchanged.
		if (type.equalsIgnoreCase("witherskeleton"))
			this.setSkeletonType(1);

		// Properties
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		// Starting
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		// BURN is written straight into fireTicks.
		this.fireTicks = burn;

		// A name shows only if non-empty; one of 80 characters is trimmed to the first 64.
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			if (displayname.length() > 64)
				displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}
		// Equipment is deferred to the scheduler; effects and metadata apply at once.
		handleEquipment(data);
		handlePotionEffects(data);
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// Each Bukkit effect is mapped to a MobEffect via type id, duration, amplifier and ambient
		// flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		// Runs on the main server thread on a later tick, once firstSpawn has finished.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				// Drop chances stay at their defaults when no equipment is configured.
				if (eq == null || eq.isEmpty())
					return;
				if (eq.containsKey("WEAPON"))
					NMSEntitySkeleton.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))
					NMSEntitySkeleton.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));

				if (eq.containsKey("CHESTPL"))
					NMSEntitySkeleton.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))
					NMSEntitySkeleton.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))
					NMSEntitySkeleton.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				// Negative chances keep the equipment from dropping
				NMSEntitySkeleton.this.dropChances[0] = -0.1f;
				NMSEntitySkeleton.this.dropChances[1] = -0.1f;
				NMSEntitySkeleton.this.dropChances[2] = -0.1f;
				NMSEntitySkeleton.this.dropChances[3] = -0.1f;
				NMSEntitySkeleton.this.dropChances[4] = -0.1f;
			}
		});
	}

	@Override
	public boolean canSpawn() {
		try {
			// Combines the parent's spawn rule with BiomeUtil's check for this location, class and
			// name; any exception is logged via NMSEntity.handleListLoadFail and returns false.
			return BiomeUtil.canSpawn( new Location(world.getWorld(), this.locX,this.locY,this.locZ), this.getClass(), this.cmobName, world, super.canSpawn() ,this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Null if this skeleton was not converted.
	 */
	public String getCmobName() {
		return this.cmobName;
	}

	/**
	 * Static descriptors returning fixed values: a display name, a numeric id and the parent
	 * EntitySkeleton class.
	 */
	public static String getNMSTypeName() {
		return "Skeleton";
	}

	public static Integer getNMSTypeId() {
		return 51;
	}

	public static Class<?> getNMSTypeClass() {
		return EntitySkeleton.class;
	}

}
