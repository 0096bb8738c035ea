/*
 * Turns a vanilla zombie into a configured custom mob at the first position update, and can also
 * make it a baby. setPositionRotation calls firstSpawn on every move, and the creation and first
 * flags keep the frequency roll and the setup to at most one run each. After a SpawnLimit check,
 * setup reads the mob's properties to set the baby flag, health, fire, name and potion effects,
 * and schedules equipment for a later tick. canSpawn defers to BiomeUtil with the vanilla result
 * and the chosen name.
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

import net.minecraft.server.v1_7_R2.EntityZombie;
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
public class NMSEntityZombie extends EntityZombie {

	/**
	 * Selected custom mob name, or null for a plain zombie; it goes to SpawnLimit, BiomeUtil and
	 * getCmobName.
	 */
	private String cmobName = null;
	/**
	 * Cleared by every branch of the first firstSpawn call, so the roll happens at most once.
	 */
	private boolean creation = true;
	/**
	 * Keeps the limit check and the setup to a single run across many position updates.
	 */
	private boolean first = true;
	
	public NMSEntityZombie(World world) {
		super(world);		
	}
	
	/**
	 * The move is applied by the parent before firstSpawn uses the coordinates.
	 */
	@Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        this.firstSpawn(x, y, z);
    }
	
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			Random random = new Random();
			int roll = random.nextInt(100) + 1;
			// Passes only on a roll of 1 to 100 not above the frequency.
			if (roll <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.ZOMBIE);
				// This return precedes the first flag, so setup may still run on a later move,
				// with creation false.
				if (cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else {
				creation = false;
			}
		} else {
			creation = false;
		}
		
		if (!first) {
			return;
		}
		first = false;
		
		// Only a named zombie over its limit is marked dead; with a null name the method just
		// returns.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
		    // Counting happens before the null check, so plain zombies are also added.
		    SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}	
		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(cmobName);
		// Missing properties stop setup before any stats are applied.
		if (data == null || data.isEmpty()) {
			return;
		}
		
		// TYPE must be present; a value of "babyzombie" in any letter case makes it a baby, and
		// anything else leaves the age unchanged.
		String type = (String) data.get("TYPE");
		if (type.equalsIgnoreCase("babyzombie")) {
			this.setBaby(true);
		}
		
		// HEALTH and BURN must exist, as both are unboxed.
		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		final String displayname = (String) data.get("DISPLN");
		
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		// A missing or empty DISPLN keeps the name hidden.
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			String newDisplayname = displayname;
			// Over 64 characters the name is cut to 64; exactly 64 is kept as is.
			if (newDisplayname.length() > 64) {
				newDisplayname = newDisplayname.substring(0, 64);
			}
			this.setCustomName(newDisplayname);
		}
		
		handleEquipment(data);
		handlePotionEffects(data);
		
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", 
				new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}
	
	/**
	 * Each Bukkit PotionEffect becomes a MobEffect with the same type id, duration, amplifier and
	 * ambient flag; data must map POTIONS to a list.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), 
					effect.getAmplifier(), effect.isAmbient()));
		}		
	}
	
	private void handleEquipment(final Map<String, Object> data) {		
		// The task runs on a later server tick; slot indices are 0 weapon, 4 helmet, 3 chestplate,
		// 2 leggings and 1 boots.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
						.get("EQUIP");
				// With no equipment the drop chances keep their defaults.
				if (eq == null || eq.isEmpty()) {
					return;
				}
				if (eq.containsKey("WEAPON")) {
					setEquipment(0,
							CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}
				if (eq.containsKey("HELMET")) {
					setEquipment(4,
							CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}
				if (eq.containsKey("CHESTPL")) {
					setEquipment(3,
							CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}
				if (eq.containsKey("LEGGINGS")) {
					setEquipment(2,
							CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}
				if (eq.containsKey("BOOTS")) {
					setEquipment(1,
							CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}
				// negative chances keep the equipment from dropping
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}});
	}
	
	@Override
	public boolean canSpawn() {
		try {			
			// BiomeUtil takes the location, class, cmobName, vanilla super.canSpawn result and
			// Bukkit entity, and returns the decision.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), 
					cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			
			// Exceptions are reported through NMSEntity.handleListLoadFail, and the spawn is then
			// refused with false.
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * These static methods describe the class: a name, a fixed id and the vanilla class it
	 * extends.
	 */
	public static String getNMSTypeName() {
		return "Zombie";
	}
	
	public static Integer getNMSTypeId() {
		return 54;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityZombie.class;
	}
}
