/*
 * Turns a vanilla wolf into a configured custom mob on its first positioning and caches a spawn
 * answer for it. setPositionRotation sends every position update to firstSpawn, which rolls once
 * against the configured frequency, picks a name with SpawnUtils and checks and records the
 * SpawnLimit count. It then applies health, fire, name, equipment, potions and metadata from the
 * mob's property map. Only after that setup does it call canSpawn once and store the result, and
 * from then on canSpawn returns the stored value instead of asking BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntityWolf;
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

@NMSListTarget(target=NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityWolf extends EntityWolf {
	
	//Constructor
	public NMSEntityWolf(World world) {
		super(world);
	}
	
	/**
	 * Null unless the frequency roll passed and SpawnUtils picked a name.
	 */
	private String cmobName = null;
	/**
	 * Cleared on the first call whatever the branch, so the roll is made once per wolf.
	 */
	private boolean creation = true;
	/**
	 * Becomes true only after the spawn answer is cached; canSpawn checks it first.
	 */
	private boolean preCheck = false;
	/**
	 * Cached result of canSpawn(), taken after the custom setup has run.
	 */
	private boolean canSpawn = false;
	/**
	 * Only read in this class and initialised true, so every wolf that reaches full setup caches
	 * its spawn answer.
	 */
	private boolean repeat = true;
	/**
	 * Guards the limit check and setup so later position updates return early.
	 */
	private boolean first = true;
	
	
	//Spawn Check
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	private void firstSpawn(double x, double y, double z) {
		if(creation) {
			if(cmobName == null) {
				// Inclusive test on a 1..100 roll: frequency 30 passes on 1..30, about 30 percent.
				if(new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.WOLF);
					// Returning here leaves first set, so the following update runs the limit
					// check for "frequency" while the name test below blocks setup.
					if(cmobName.equalsIgnoreCase("frequency")) return;
				} else {
					creation = false;
				}
			} else {
				creation = false;
			}
		} else {
			creation = false;
		}
		
		
		if(first) {
			first = false;
		} else {
			return;
		}
		
		// A denied custom name kills the wolf by setting dead; otherwise addOne counts it under
		// cmobName, which may be null.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) {
				this.dead = true;
			}
			return;
		} else {
			if(SpawnLimit.getInstance().canSpawn(cmobName)) {
				SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
			}
		}
		
		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if(data != null && !data.isEmpty()) {
				// HEALTH and BURN are cast without checks and must be a Double and an Integer.
				final Double health = (Double) data.get("HEALTH");
				final Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// GenericAttributes.a and current health both take HEALTH, e.g. 20.0 sets both to
				// 20.
				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				this.setCustomNameVisible((displayname != null && displayname.length() > 0));
				
				if(this.getCustomNameVisible()) {
					// Names over 64 characters are cut to 64.
					if(displayname.length() > 64) displayname = displayname.substring(0, 64);
					this.setCustomName(displayname);
				}
				
				// Equipment waits for a scheduled task; potion effects apply immediately.
				handleEquipment(data);
				handlePotionEffects(data);

				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
				if(repeat) {
					// canSpawn() runs while preCheck is still false, so it computes the real
					// BiomeUtil answer; setting preCheck first would cache the field's default
					// false.
					this.canSpawn = this.canSpawn();
					this.preCheck = true;
				}
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// Each Bukkit effect becomes an NMS MobEffect with the same type id, duration, amplifier
		// and ambient flag.
		List<PotionEffect> potions = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect pot : potions) {
			this.addEffect(new MobEffect(pot.getType().getId(), pot.getDuration(), pot.getAmplifier(), pot.isAmbient()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		// Deferred through the Bukkit scheduler to a later server tick.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				// Slots used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4.
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if(eq != null && !eq.isEmpty()) {
					
					if(eq.containsKey("WEAPON")) {
						NMSEntityWolf.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
					}
					
					if(eq.containsKey("HELMET")) {
						NMSEntityWolf.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
					}
					
					if(eq.containsKey("CHESTPL")) {
						NMSEntityWolf.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
					}
					
					if(eq.containsKey("LEGGINGS")) {
						NMSEntityWolf.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
					}
					
					if(eq.containsKey("BOOTS")) {
						NMSEntityWolf.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
					}
					
					// Negative drop chances are written for all five slots whenever EQUIP has any
					// entry.
					NMSEntityWolf.this.dropChances[0] = -0.1F;
					NMSEntityWolf.this.dropChances[1] = -0.1F;
					NMSEntityWolf.this.dropChances[2] = -0.1F;
					NMSEntityWolf.this.dropChances[3] = -0.1F;
					NMSEntityWolf.this.dropChances[4] = -0.1F;
				}
			}
		});
	}
	
	public String getCmobName() {
		return this.cmobName;
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// Wolves with no cached answer, such as those without custom setup, go to BiomeUtil
			// with the vanilla result; an exception is logged through handleListLoadFail and
			// refuses the spawn.
			if(this.preCheck) return this.canSpawn;
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass() , this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public static String getNMSTypeName() {
		return "Wolf";
	}
	
	public static Integer getNMSTypeId() {
		return 95;
	}
	
	public static Class<?> getNMSTypeClass(){
		return EntityWolf.class;
	}
}
