/*
 * Lets mooshrooms become configured custom mobs when their position is set. Unlike the golem and
 * magma cube versions, firstSpawn also enters setup when a name is already present, not only after
 * a successful roll. When neither holds, only creation is cleared and first stays true. So a name
 * assigned after an earlier call still triggers the limit check and setup on a later
 * setPositionRotation. Equipment follows on a scheduled task, and canSpawn consults BiomeUtil with
 * the vanilla result.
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

import net.minecraft.server.v1_7_R3.EntityMushroomCow;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityMushroomCow extends EntityMushroomCow {

	public NMSEntityMushroomCow(World world) {
		super(world);
	}

	/**
	 * Custom mob name; it can be set before firstSpawn runs, and a non-null value alone is enough
	 * to enter setup.
	 */
	private String cmobName = null;

	/**
	 * creation allows the frequency roll only once, and first ensures the limit check and setup
	 * run at most once.
	 */
	private boolean creation = true, first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn (x, y, z);
	}

	private void firstSpawn (double x, double y, double z) {
		// Roll 1..100 against the frequency with an inclusive test; the limit check and setup
		// happen only inside this branch (entered too by a group member, whose name BiomeUtil set
		// beforehand), so a plain cow never reaches SpawnLimit.
		if (cmobName != null || creation && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {

			creation = false;
			// SpawnUtils is asked only when no name was set beforehand, so a preset name is kept.
			if (cmobName == null) {
				cmobName = SpawnUtils.selectMob (new Location (this.world.getWorld(), x, y, z), EntityType.MUSHROOM_COW);
			}
			if (cmobName.equalsIgnoreCase("frequency")) {
				return;
			} else {
				if (!first) return;
				else first = false;

				// don't spawn beyond limit
				if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
					// In this branch the name is never null, so reaching the limit always marks
					// the cow dead.
					this.dead = true;
					return;
				}
				if (SpawnLimit.getInstance().canSpawn(cmobName)) {
					SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
				}
				Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
				if (data == null || data.isEmpty()) return;

				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
				// HEALTH sets both GenericAttributes.a and the current health, and BURN becomes
				// fireTicks unchanged.
				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				fireTicks = burn.intValue();
				setCustomNameVisible(displayname != null && displayname.length() > 0);
				if (getCustomNameVisible()) {
					// Display names keep at most 64 characters; a 70-character name is cut to its
					// first 64.
					if (displayname.length() > 64) displayname = displayname.substring(0, 64);
					setCustomName(displayname);
				}
				handleEquipment(data);

				handlePotionEffects (data);

				// tag the entity with the custom mob it was spawned as
				getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			}
		} else {
			// Only creation is cleared here, so first stays true for a name that arrives later.
			creation = false;
		}
	}

	private void handlePotionEffects (Map<String, Object> data) {
		// potion effects
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment (final Map<String, Object> data) {
		// The items are applied on a later server tick, after firstSpawn has finished.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) return;

				// Slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; an absent key leaves
				// the slot as it was.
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
			
				// All five slots get drop chance -0.1F, regardless of which were filled.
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
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX,
					this.locY, this.locZ), this.getClass(), cmobName, world,
					super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) { NMSEntity.handleListLoadFail(e); }
		// Reached only after an exception was caught and reported, so any failure refuses the
		// spawn.
		return false;
	}

	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "MushroomCow";
	}

	public static Integer getNMSTypeId() {
		return 96;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityMushroomCow.class;
	}
}
