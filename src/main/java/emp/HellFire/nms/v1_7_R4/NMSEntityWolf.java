/*
 * Replaces the vanilla wolf so that, when it is first placed, it may become a configured custom
 * mob. It follows the same route as the other entity classes: setPositionRotation calls
 * firstSpawn, which rolls against the frequency, picks a name and checks SpawnLimit. It then
 * applies health, fire, name and potions immediately and equipment on the next tick. Unlike the
 * others, a wolf that completes setup runs canSpawn once at the end and caches the answer.
 * canSpawn then returns that cached value instead of asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R4.EntityWolf;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityWolf extends EntityWolf { 
	 
	public NMSEntityWolf(World world) {
		super(world);
	}
	
	/**
	 * Selected custom mob name, or null for a plain wolf; it also serves as the SpawnLimit and
	 * properties key.
	 */
	private String cmobName = null;
	/**
	 * Allows the frequency roll only on the first position update.
	 */
	private boolean creation = true;
	/**
	 * Becomes true once the spawn answer has been cached, switching canSpawn to the stored value.
	 */
	private boolean preCheck = false;
	/**
	 * Stored answer from BiomeUtil, taken at the position where setup finished.
	 */
	private boolean canSpawn = false;
	/**
	 * Starts true and is not changed in this class, so the caching step runs whenever setup
	 * reaches its end.
	 */
	private boolean repeat = true;
	/**
	 * Guards the setup so it starts at most once.
	 */
	private boolean first = true;
	
	/**
	 * Each call to this override runs firstSpawn, so the flags inside it must stop repeat work.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) { 
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		// The roll runs from 1 to 100 and must not exceed the frequency, so a frequency of 50 passes
		// on 50 of 100 rolls.
		if(creation && cmobName == null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),x,y,z), EntityType.WOLF);
			
			// This return skips clearing first, so a later position update reaches the limit
			// checks with this name and then stops at the second "frequency" test.
			if(cmobName.equalsIgnoreCase("frequency")) {
				return;
			}
		} else creation = false;
		
		if(!first)
			return;
		
		first = false;
		
		// A refused custom wolf is marked dead for removal; a plain one with a null name simply
		// skips being counted.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) {
				dead = true;
			}
			return;
		}		

		// The limit is checked again before the entity is counted, and a null name is counted as
		// well.
		if(SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		
		if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}

		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		
		if(data == null || data.isEmpty()) { 
			return;
		}
		
		// The casts assume HEALTH is a Double, BURN an Integer and DISPLN a String in the
		// properties map.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
	
		// Setting the maximum first matters because setHealth clamps to it; HEALTH 30.0 yields a
		// wolf at 30 of 30.
		getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		setHealth(health.floatValue());
			
		// The BURN value is used as fire ticks, so 0 leaves the wolf unlit.
		fireTicks = burn.intValue();
		// Only a non-empty display name turns the tag on, and the tag flag then controls whether
		// the name is applied.
		setCustomNameVisible(!(displayname == null || displayname.length() <= 0));

		if(getCustomNameVisible()) { 
			// A longer name keeps its first 64 characters, so an 80-character name becomes 64.
			if(displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}	
			setCustomName(displayname);
		}
		
		handleEquipment(data);
		handlePotionEffects(data);
	
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(),cmobName));
	
		// Stops the customised wolf from despawning.
		persistent = true;
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		
		// cache the spawn check result so later calls reuse it
		if(repeat) {
			this.canSpawn = this.canSpawn();
			this.preCheck = true;
		}
	} 
	 
	/**
	 * Converts each configured Bukkit effect into an NMS MobEffect with the same type id,
	 * duration, amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
	    
	    for(PotionEffect effect : effects) { 		
    		addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	    }  
	} 

	/**
	 * Equipment is applied on the next server tick; setInfo hands the map to the Runnable and
	 * returns that same instance for scheduling.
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
				
				// Key to slot: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; any absent key
				// leaves its slot as it was.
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
				

				// Negative chances for all five slots stop the equipment from dropping when the
				// wolf dies.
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
	 * Static descriptors link this class to a type name, a numeric id and its NMS parent class.
	 */
	public String getCmobName() {return cmobName;}
	public static String getNMSTypeName() { return "Wolf";}
	public static Integer getNMSTypeId() {return 95;}
	public static Class<?> getNMSTypeClass() {return EntityWolf.class;}
	@Override
	public boolean canSpawn() {
	try { 
		// The cached answer reflects the position at setup time and is not refreshed if the wolf
		// later moves.
		if(this.preCheck) {
			return this.canSpawn;  					
		}

		// Without a cache, the vanilla result and the chosen name go to BiomeUtil; any exception
		// is reported and treated as a refusal.
		return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ
						   ), this.getClass(),
							cmobName, world, super.canSpawn(), this.getBukkitEntity());
	} catch(Exception e) {NMSEntity.handleListLoadFail(e); return false;}
}
}
