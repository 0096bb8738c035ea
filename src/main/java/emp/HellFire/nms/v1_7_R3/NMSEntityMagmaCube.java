/*
 * Gives magma cubes a chance to become configured custom mobs the first time their position is
 * set. Each setPositionRotation call reaches firstSpawn. firstSpawn rolls against the frequency,
 * picks a name through SpawnUtils and registers the entity with SpawnLimit. It then reads that
 * name's property map: slime size, health, fire ticks, display name, potion effects and a metadata
 * tag. Equipment is deferred to a scheduled task. canSpawn defers to BiomeUtil, handing it the
 * vanilla result and the chosen name.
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

import net.minecraft.server.v1_7_R3.EntityMagmaCube;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityMagmaCube extends EntityMagmaCube {

	public NMSEntityMagmaCube(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name; null when the roll fails or the cube was never converted.
	 */
	private String cmobName = null;

	/**
	 * creation makes the roll possible only on the first firstSpawn call; first guards the
	 * one-time limit check and setup.
	 */
	private boolean creation = true, first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn (x, y, z);
	}

	private void firstSpawn (double x, double y, double z) {
		// nextInt(100) + 1 is 1..100 and the test is inclusive, so a frequency of 50 converts 50 in
		// 100 spawns.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;

			// A "frequency" answer ends this call before first is cleared, so the gate below stays
			// open for a later call.
			cmobName = SpawnUtils.selectMob (new Location (this.world.getWorld(), x, y, z), EntityType.MAGMA_CUBE);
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
			// Only a named cube is marked dead when the limit is reached; an unnamed cube keeps
			// living and is still offered to addOne.
			if (cmobName != null) this.dead = true;
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data == null || data.isEmpty()) return;

			String type = (String) data.get("TYPE");
			// Size is set only when TYPE is "lavaslime". It is applied before the health lines, so
			// HEALTH is written after any change setSize makes.
			if (type.equalsIgnoreCase("lavaslime"))
				setSize((Integer) data.get("SLIMESIZE"));

			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// The same HEALTH value goes to GenericAttributes.a and to setHealth.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			setHealth(health.floatValue());
			// BURN is written directly into fireTicks, so a BURN of 60 gives fireTicks 60.
			fireTicks = burn.intValue();
			setCustomNameVisible(displayname != null && displayname.length() > 0);
			if (getCustomNameVisible()) {
				// A name longer than 64 characters keeps only its first 64.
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
		// The property map is captured by the task, and the items are set on a later server tick.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) return;

				// Slot numbers used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; keys not
				// present leave their slot untouched.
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

				// Every one of the five slots gets the drop chance -0.1F, filled or not.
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
			// When anything throws, the failure goes to NMSEntity.handleListLoadFail and the cube
			// is not allowed to spawn.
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
		return "LavaSlime";
	}

	public static Integer getNMSTypeId() {
		return 62;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityMagmaCube.class;
	}
}
