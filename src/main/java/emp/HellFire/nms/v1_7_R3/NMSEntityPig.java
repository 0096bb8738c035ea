/*
 * Replaces the server's pig with a subclass that can turn into a configured custom mob when its
 * position is first set. Position updates call firstSpawn. It rolls once against the configured
 * frequency, picks a mob name through SpawnUtils, and checks the spawn against SpawnLimit and
 * records it there. It then copies health, burn ticks, display name and potion effects from the
 * mob's property map and schedules the equipment for later. The flags creation and first keep the
 * roll and the setup to one run, and canSpawn reuses a cached answer once setup has finished.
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

import net.minecraft.server.v1_7_R3.EntityPig;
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
public class NMSEntityPig extends EntityPig {
	
	public NMSEntityPig(World world) {
		super(world);
	}
	/**
	 * Stays null for a plain pig; otherwise it holds the selected custom mob name, also exposed by
	 * getCmobName and stored as metadata.
	 */
	private String cmobName = null;
	/**
	 * creation guards the roll, first guards the setup, and preCheck and canSpawn hold the cached
	 * spawn answer that repeat turns on.
	 */
	private boolean creation = true;
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// The parent call updates locX, locY and locZ before firstSpawn, whose last step calls
		// canSpawn on those fields.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// nextInt(100)+1 gives 1..100 and the test is inclusive, so a frequency of 50 picks a
			// custom mob 50 times in 100, and a frequency of 0 never does.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG);
				// This return skips clearing first, so the next position update goes through the
				// limit check with the name "frequency" before stopping at the name test.
				if (cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else {
				creation = false;
			}
		}
		if (first) {
			first = false;
		} else {
			return;
		}
		// Only a custom pig is marked dead when the limit refuses it; a plain pig continues as
		// normal.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Plain pigs reach this with a null name as well, since the null check follows it.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}
		String type = (String) data.get("TYPE");
		Double health = (Double) data.get("HEALTH");	
		Integer burn = (Integer)data.get("BURN");
		String displayname = (String)data.get("DISPLN");
		// The attribute value and the current health are both set from the same configured number.
		getAttributeInstance(GenericAttributes.a).setValue(health);
		setHealth(health.floatValue());
		// Sets the fire ticks, so a BURN value of 100 starts the pig burning for 100 ticks.
		fireTicks = burn.intValue();
		setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (getCustomNameVisible()) {
			// Names over 64 characters are cut to the first 64.
			if (displayname.length() > 64) displayname = displayname.substring(0, 64);
			setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		// The answer is computed before preCheck is set, so it comes from BiomeUtil rather than
		// from the still-false cache.
		if (repeat) {
			canSpawn = canSpawn();
			preCheck = true;
		}
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		// Each Bukkit PotionEffect is rebuilt as a MobEffect from its type id, duration, amplifier
		// and ambient flag.
		for (PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	private void handleEquipment(final Map<String, Object> data) {
		// The task runs on a later server tick and reads the map captured by the final parameter.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
				if (eq == null || eq.isEmpty()) {return;}
				if (eq.containsKey("WEAPON")) {
					setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}
				if (eq.containsKey("HELMET")) {
					setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}
				if (eq.containsKey("CHESTPL")) {
					setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}
				if (eq.containsKey("LEGGINGS")) {
					setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}
				if (eq.containsKey("BOOTS")) {
					setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}
				// Every one of the five slots gets a chance below zero, so a roll between 0 and 1
				// never beats it.
				dropChances[0] = -.1F;
				dropChances[1] = -.1F;
				dropChances[2] = -.1F;
				dropChances[3] = -.1F;
				dropChances[4] = -.1F;
			}
		});
	}
	public String getCmobName() {
		return cmobName;
	}
	@Override
	public boolean canSpawn() {
		try {
			if (preCheck) {
				return canSpawn;
			}
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			// Exceptions are reported through NMSEntity.handleListLoadFail and the spawn is
			// refused.
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	/**
	 * Static descriptors pair this class with the name "Pig", the number 90 and the parent class
	 * EntityPig.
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
