/*
 * Replaces the vanilla witch so that, when it is first placed, it may become a configured custom
 * mob. Each position update from setPositionRotation runs firstSpawn. That method rolls once
 * against the configured frequency and picks a mob name for the location. It then checks and
 * records that name with SpawnLimit and applies health, burning, name and potion effects, with
 * equipment following one tick later. canSpawn passes the vanilla spawn result to BiomeUtil
 * together with the chosen name, so that check can refuse it. The creation flag limits the roll to
 * the first call, and the first flag limits the setup to a single pass.
 */
package emp.HellFire.nms.v1_7_R4;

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

import net.minecraft.server.v1_7_R4.EntityWitch;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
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
	 * Chosen custom mob name, or null while this is a plain witch; it is the key for both
	 * SpawnLimit and the properties lookup, and can also hold "frequency".
	 */
	private String cmobName = null;
	/**
	 * True only until the first position update; after that the frequency roll is never made
	 * again.
	 */
	private boolean creation = true;
	/**
	 * Cleared once setup starts, so later position updates return before reaching the spawn limit.
	 */
	private boolean first = true;
	
	/**
	 * Every position update reaches firstSpawn, not just the first; the flags inside make the
	 * extra calls return early.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) { 
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		// The roll runs from 1 to 100 and must not exceed the frequency, so a frequency of 30 passes
		// on 30 of 100 rolls.
		if(creation && cmobName == null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),x,y,z), EntityType.WITCH);
			
			// Returning here leaves first set, so the next position update takes the else branch,
			// runs the limit checks with this name, and then stops at the later "frequency" check.
			if(cmobName.equalsIgnoreCase("frequency")) {
				return;
			}
		} else creation = false;
		
		if(!first)
			return;
		
		first = false;
		
		// A refused custom mob is flagged dead so the server removes it; a plain witch with a null
		// name stays alive and only skips registration.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) {
				dead = true;
			}
			return;
		}				

		// The limit is asked a second time before this entity is counted under its name; a null
		// name is passed through here too.
		if(SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}

		// The properties come back as an untyped map, and the casts below expect HEALTH as a
		// Double, BURN as an Integer and DISPLN as a String.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		
		if(data == null || data.isEmpty()) { 
			return;
		}
		
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
	
		// Maximum health is raised first because setHealth is clamped to the maximum; HEALTH 40.0
		// therefore gives 40 of 40 rather than the vanilla cap.
		getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		setHealth(health.floatValue());
			
		// BURN becomes a fire tick count directly, so 100 keeps the witch burning for 100 ticks.
		fireTicks = burn.intValue();
		// The tag is visible only for a non-empty display name, and that same flag then decides
		// whether a name is set at all.
		setCustomNameVisible(!(displayname == null || displayname.length() <= 0));

		if(getCustomNameVisible()) { 
			// A longer name keeps its first 64 characters, so a 70-character name becomes 64.
			if(displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}	
			setCustomName(displayname);
		}
		
		// Equipment goes through a scheduled task, while potion effects are applied immediately.
		handleEquipment(data);
		handlePotionEffects(data);
	
		// Records the custom mob name as plugin metadata on the Bukkit entity.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(),cmobName));
		
		// Keeps the customised witch from despawning like an ordinary mob.
		persistent = true;
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}
	 
	/**
	 * Each Bukkit PotionEffect is rebuilt as an NMS MobEffect from its type id, duration,
	 * amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
	    
	    for(PotionEffect effect : effects) { 		
    		addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	    }  
	} 

	/**
	 * The Bukkit scheduler runs this on the next server tick; setInfo stores the map in the
	 * anonymous Runnable and returns that same task for runTask.
	 */
	private void handleEquipment(final Map<String, Object> data) {
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable(){
			private Map<String, Object> data;
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				
				if(eq == null || eq.isEmpty()) {
					return;
				}
				
				// Slot numbers follow the equipment array: 0 weapon, 1 boots, 2 leggings, 3
				// chestplate, 4 helmet; a missing key leaves its slot untouched.
				if(eq.containsKey("WEAPON")) { 
					setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				} if(eq.containsKey("HELMET")) { 
					setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				} if(eq.containsKey("CHESTPL")) { 
					setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				} if(eq.containsKey("LEGGINGS")) { 
					setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				} if(eq.containsKey("BOOTS")) { 
					setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				} 

				// All five slots get a negative drop chance so none of the equipment drops on
				// death, including slots left empty.
				dropChances[0] = -0.1f;
				dropChances[1] = -0.1f;
				dropChances[2] = -0.1f;
				dropChances[3] = -0.1f;
				dropChances[4] = -0.1f;
			}
			public Runnable setInfo(Map<String, Object> data) {
				this.data = data;
				return this;
			}
		}.setInfo(data));
	}
	
	/**
	 * Any exception is reported through NMSEntity.handleListLoadFail and counts as a refusal to
	 * spawn.
	 */
	@Override
	public boolean canSpawn() {
		try { 
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ
							   ), this.getClass(),
								cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch(Exception e) {NMSEntity.handleListLoadFail(e); return false;}
	}
	
	/**
	 * The static descriptors tie this class to a type name, a numeric id and the NMS class it
	 * extends.
	 */
	public String getCmobName() {return cmobName;}
	public static String getNMSTypeName() { return "Witch";}
	public static Integer getNMSTypeId() {return 66;}
	public static Class<?> getNMSTypeClass() {return EntityWitch.class;}
}
