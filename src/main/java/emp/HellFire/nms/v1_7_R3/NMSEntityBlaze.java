/*
 * Replaces the stock blaze and may turn it into a configured custom mob when its position is first
 * set. setPositionRotation calls firstSpawn, which rolls against the configured frequency and asks
 * SpawnUtils for a mob name. It then checks and counts the spawn limit and applies health, fire
 * ticks, display name and potions from that name's property map. Equipment follows in a scheduled
 * task. canSpawn passes the vanilla answer to BiomeUtil, and the static getters report the name,
 * id and class this type replaces.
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

import net.minecraft.server.v1_7_R3.EntityBlaze;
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
public class NMSEntityBlaze extends EntityBlaze {
	
	public NMSEntityBlaze(World world) {
		super(world);
	}

	/**
	 * cmobName stays null for an ordinary blaze. creation makes the frequency roll happen only
	 * once, and first makes the setup below run only once.
	 */
	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;
	
	/**
	 * Every position update reaches firstSpawn, and the flags make later calls return early.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		if (creation && (cmobName == null)) {
			// nextInt(100)+1 gives 1..100, so a frequency of 30 passes on rolls 1..30, about 30
			// percent.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.BLAZE);
				// Returning here leaves first set. The next position update skips the roll but
				// runs the limit check with this name, then stops at the frequency guard.
				if (cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else
				creation = false;
		}
		if (!first) {
			return;
		}
		first = false;
		
		// A refused custom mob is marked dead, while a refused ordinary blaze only skips setup.
		// Allowed spawns are counted even when cmobName is null.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		
		if ((cmobName == null) || (cmobName.equalsIgnoreCase("frequency"))) {
			return;
		}
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		
		if ((data == null) || (data.isEmpty())) {
			return;
		}
		
		// The casts expect a Double under HEALTH and an Integer under BURN, and other types throw
		// ClassCastException.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible((displayname != null) && (displayname.length() > 0));
		if (this.getCustomNameVisible()) {
			// Names are cut to 64 characters, so a 70-character name keeps its first 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);		
		
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier and
		// ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
		
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		// The scheduler applies equipment on a later server tick, after firstSpawn has returned,
		// using the captured property map.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				
				if ((eq == null) || (eq.isEmpty())) {
					return;
				}
				if (eq.containsKey("WEAPON")) {
					// The slots are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet, and
					// each item is converted with asNMSCopy.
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
				// All five drop chances are set only when the EQUIP map was non-empty.
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}
		});		
	}
	
	/**
	 * Any exception from the check goes to handleListLoadFail, and the spawn is refused.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * These static descriptors give the replaced type's name, numeric id and vanilla class.
	 */
	public static String getNMSTypeName() {
		return "Blaze";
	}
	
	public static Integer getNMSTypeId() {
		return 61;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityBlaze.class;
	}
}
