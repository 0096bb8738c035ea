/*
 * Stands in for the server's mushroom cow so a spawn can become a configured custom mob.
 * setPositionRotation feeds each new position to firstSpawn. A fresh cow with no name makes one
 * frequency roll, and if it passes, SpawnUtils picks the mob. Cows left with no name return early,
 * so only named ones reach SpawnLimit, which either kills or counts them. A counted cow then
 * receives health, fire ticks, name and potion effects from its property map, equipment a tick
 * later, and a metadata tag. BiomeUtil decides canSpawn, and static methods give the type's name,
 * id and class.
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

import net.minecraft.server.v1_7_R1.EntityMushroomCow;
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
public class NMSEntityMushroomCow extends EntityMushroomCow {

	public NMSEntityMushroomCow(World world) {
		super(world);
	}

	/**
	 * cmobName is null for an ordinary cow. creation blocks a second roll, and first blocks a
	 * second setup.
	 */
	private String cmobName = null;
	private boolean creation = true, first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(final double x, final double y, final double z) {
		// Setup continues on the call whose roll selected a mob and for a group member, whose
		// name BiomeUtil set beforehand. A failed roll returns here.
		if (creation && cmobName == null) {
			// Draws 1 to 100 against the frequency with an inclusive test. Frequency 20 lets 1 to
			// 20 through, so 20 in 100.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.MUSHROOM_COW);
			// On a "frequency" pick, first is still set, so a later update reruns the limit step
			// with that name and ends at the name check below.
			if (cmobName.equalsIgnoreCase("frequency"))
				return;
			} else {
				creation = false;
				return;
			}
		} else if (cmobName == null) {
			creation = false;
			return;
		}
			
		if (!first) return;
		first = false;
			
		// Every path to this point has a non-null name, so a refused spawn is always marked dead.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			dead = true;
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

		// HEALTH, read as a Double, sets attribute a and the current health. BURN, read as an
		// Integer, sets the fire ticks.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn.intValue();
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);
		// Attaches the mob name to the Bukkit entity as metadata owned by CustomMobs.
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	private void handlePotionEffects(Map<String, Object> data) {
		// Each listed PotionEffect is added as a MobEffect with the same id, duration, amplifier
		// and ambient flag.
		final List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (final PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
					effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(final Map<String, Object> data) {
		// The scheduler runs this a tick later. Without EQUIP entries nothing changes, not even
		// the drop chances.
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
				// Once any equipment was applied, all five drop chances become negative, filled or
				// not.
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
			// BiomeUtil receives the location, mob name and vanilla result. An exception is routed
			// to NMSEntity, and false is returned.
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
		return "MushroomCow";
	}

	public static Integer getNMSTypeId() {
		return 96;
	}

	public static Class<?> getNMSTypeClass() {
		// Gives the vanilla mushroom cow class, not this subclass.
		return EntityMushroomCow.class;
	}

}
