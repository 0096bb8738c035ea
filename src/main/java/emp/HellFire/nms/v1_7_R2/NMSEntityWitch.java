/*
 * Turns a vanilla witch into a configured custom mob the first time its position is set, so that
 * the plugin's mob rules apply at spawn. setPositionRotation calls firstSpawn on every move, and
 * the creation and first flags keep the frequency roll and the setup to at most one run each.
 * firstSpawn checks SpawnLimit, then applies health, fire, name and potion effects from the mob's
 * properties, and schedules its equipment for a later tick. canSpawn hands the final spawn
 * decision to BiomeUtil, passing along the vanilla result and the chosen name.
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

import net.minecraft.server.v1_7_R2.EntityWitch;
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
public class NMSEntityWitch extends EntityWitch {

	public NMSEntityWitch(World world) {
		super(world);
	}	
	
	/**
	 * Name of the selected custom mob, or null for a plain witch; it is also given to SpawnLimit
	 * and BiomeUtil and returned by getCmobName.
	 */
	private String cmobName = null;
	/**
	 * True only until the first firstSpawn call, since every branch there clears it, so the
	 * frequency roll happens at most once.
	 */
	private boolean creation = true;
	/**
	 * Guards the limit check and setup below so they run at most once, even though
	 * setPositionRotation may be called many times.
	 */
	private boolean first = true;
	
	/**
	 * The parent moves the entity first, so firstSpawn reads the new coordinates; each later move
	 * calls firstSpawn again, where the flags stop repeated work.
	 */
	@Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        this.firstSpawn(x, y, z);
    }
	
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			Random random = new Random();
			// The roll is 1 to 100 and passes only when not above the frequency, so a
			// frequency of 100 always passes.
			int roll = random.nextInt(100) + 1;
			// With a frequency of 25, rolls 1 to 25 select a mob and rolls 26 to 100 leave the
			// witch plain.
			if (roll <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WITCH);
				// A selection of "frequency" returns before first is cleared, so the next position
				// change reaches the limit check with creation already false.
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
		
		// SpawnLimit is asked even when cmobName is null; a refusal marks only a custom mob dead,
		// while a plain witch just skips the rest.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
		    // The entity is counted before the null check below, so plain witches also reach
		    // addOne, with a null name.
		    SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}	
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}	
		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(cmobName);
		// Without properties the mob keeps its name and limit entry but gets no stats, equipment
		// or effects.
		if (data == null || data.isEmpty()) {
			return;
		}
		
		// HEALTH and BURN must be present, because both are unboxed below.
		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		final String displayname = (String) data.get("DISPLN");
		
		// The same health value goes to the GenericAttributes.a attribute and to the current
		// health.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		// An empty or missing DISPLN leaves the name hidden and unset.
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			String newDisplayname = displayname;
			// Names over 64 characters are cut to 64, so a 70-character name keeps 64 and a
			// 64-character one stays whole.
			if (newDisplayname.length() > 64) {
				newDisplayname = newDisplayname.substring(0, 64);
			}
			this.setCustomName(newDisplayname);
		}
		
		// Equipment lands on a later tick, while potion effects are added right away.
		handleEquipment(data);
		handlePotionEffects(data);
		
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", 
				new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}
	
	/**
	 * Rebuilds each Bukkit PotionEffect as a MobEffect from its type id, duration, amplifier and
	 * ambient flag; data must hold a list under POTIONS, which may be empty.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), 
					effect.getAmplifier(), effect.isAmbient()));
		}		
	}
	
	/**
	 * Runs on the server thread at a later tick through the Bukkit scheduler and reads EQUIP only
	 * then; the slots are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet.
	 */
	private void handleEquipment(final Map<String, Object> data) {		
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
						.get("EQUIP");
				// With no equipment map the drop chances keep their defaults.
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

	/**
	 * Passes the vanilla result from super.canSpawn, the current location, this class and cmobName
	 * to BiomeUtil for the decision; any exception goes to NMSEntity.handleListLoadFail and the
	 * spawn is refused with false.
	 */
	@Override
	public boolean canSpawn() {
		try {			
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), 
					cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * These static methods describe the class: a display name, a fixed numeric id and the vanilla
	 * class it extends.
	 */
	public static String getNMSTypeName() {
		return "Witch";
	}
	
	public static Integer getNMSTypeId() {
		return 66;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityWitch.class;
	}
}
