/*
 * Converts some newly placed skeletons into configured custom mobs, optionally as wither
 * skeletons. The first setPositionRotation call runs firstSpawn, which rolls against the
 * configured frequency, gets a mob name from SpawnUtils, registers the spawn with SpawnLimit, and
 * applies the skeleton type, health, fire ticks, name, potion effects, metadata and persistence
 * from the mob's property map. Equipment is applied afterwards by a scheduled task. canSpawn asks
 * BiomeUtil on every call.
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

import net.minecraft.server.v1_7_R4.EntitySkeleton;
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

@SuppressWarnings("rawtypes")
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySkeleton extends EntitySkeleton{

	public NMSEntitySkeleton(World world) {
		super(world);
	}

	/**
	 * Custom mob name chosen for this skeleton, or null when the roll fails. It is passed to
	 * SpawnLimit, the property lookup and BiomeUtil.
	 */
	private String cmobName = null;
	/**
	 * Each flag starts true and is only ever cleared, so the frequency roll and the setup each run
	 * once per entity.
	 */
	private boolean creation = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		// The vanilla position update comes first, and then firstSpawn receives the same
		// coordinates.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}

	private void firstSpawn(double x, double y, double z){
		if(creation ){
			creation = false;
			// Rolls 1..100 and converts only when the roll is at most the configured frequency; a
			// frequency of 0 never converts.
			if( this.cmobName == null && new Random().nextInt(100)+ 1 <= CustomMobs.data().getFrequency()){
				this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(),x,y,z), EntityType.SKELETON);
				// "frequency" (any case) exits before first is cleared. A later position update
				// then reaches the SpawnLimit step with that name but skips customisation.
				if(this.cmobName.equalsIgnoreCase("frequency")){
					return;
				}
			} 
		}
		/*
		 * Run the spawn setup only once.
		 */
		if(!first){
			return;
		}
		first = false;

		if(!SpawnLimit.getInstance().canSpawn(this.cmobName)){
			// A rejection kills a named mob and stops setup, while a null name continues to the
			// null check below. Accepted spawns are recorded with addOne.
			if(this.cmobName != null){this.dead = true;return;}
		} else {
			if(SpawnLimit.getInstance().canSpawn(this.cmobName)){
				SpawnLimit.getInstance().addOne(this.cmobName,(LivingEntity) this.getBukkitEntity());
			}
		}

		if (!(this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) ){
			Map<String,Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);

			if(data == null || data.isEmpty()){
				return;
			}

			// TYPE must be present as a String. Only "witherskeleton" (any case) changes the type,
			// to 1, and any other value keeps the default.
			String type = (String) data.get("TYPE");
			if(type.equalsIgnoreCase("witherskeleton")){
				setSkeletonType(1);
			}

			Double health = (Double)data.get("HEALTH");
			Integer burn = (Integer)data.get("BURN");
			String displayname = (String)data.get("DISPLN");

			// The maximum is set before the current health so setHealth is not held to the old
			// limit.
			getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
			this.setHealth(health.floatValue());
			this.fireTicks = burn;
			this.setCustomNameVisible(displayname != null && displayname.length() > 0);
			if(getCustomNameVisible()){
				// An empty or null name stays hidden. A 65-character name loses its last character
				// to fit 64.
				if(displayname.length() > 64){displayname = displayname.substring(0, 64);}
				this.setCustomName(displayname);
			}


			this.handleEquipment(data);
			this.handlePotionEffects(data);
			/**
			 *  Add the CmobName to the Metadata of each Cmobs entity.
			 */
			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(),this.cmobName));
			// Persistence keeps the server from removing the skeleton when no player is near.
			this.persistent = true;
			CustomMobs.data().debugCall(this.cmobName + " spawned at " + x + ", " + y + ", " + z);
		}
	}

	private void handlePotionEffects(Map<String, Object> data){
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		for(PotionEffect effect : effects){
			// Every PotionEffect in POTIONS becomes an MobEffect with the same type id, duration,
			// amplifier and ambient flag.
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	@SuppressWarnings("deprecation")
	private void handleEquipment(final Map<String, Object> data){
		// The scheduler runs this on the main thread at a later tick, reading EQUIP from the map
		// captured now.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable(){
			public void run(){
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if(eq == null || eq.isEmpty()){
					return;
				}

				if(eq.containsKey("WEAPON")){
					// Slot numbers follow 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4
					// helmet. Each key that is present replaces that slot's item with an NMS copy.
					setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}
				if(eq.containsKey("HELMET")){
					setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}
				if(eq.containsKey("CHESTPL")){
					setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}
				if(eq.containsKey("LEGGINGS")){
					setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}
				if(eq.containsKey("BOOTS")){
					setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}
				//Set dropchance.
				NMSEntitySkeleton.this.dropChances[0] = -0.1F;
				NMSEntitySkeleton.this.dropChances[1] = -0.1F;
				NMSEntitySkeleton.this.dropChances[2] = -0.1F;
				NMSEntitySkeleton.this.dropChances[3] = -0.1F;
				NMSEntitySkeleton.this.dropChances[4] = -0.1F;
			}
		});

	}

	@Override
	public boolean canSpawn(){
	        try{
	                // The vanilla super.canSpawn() result, cmobName and the Bukkit entity go to
	                // BiomeUtil. Any exception is passed to NMSEntity.handleListLoadFail and
	                // blocks the spawn.
	                return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
	        } catch(Exception e){
	                NMSEntity.handleListLoadFail(e);
	                return false;
	        }
	}
	
	public String getCmobName(){
		return this.cmobName;
	}

	/**
	 * Static descriptors give the display name, a fixed numeric id and the EntitySkeleton class
	 * this type extends.
	 */
	public static String getNMSTypeName(){
		return "Skeleton";
	}

	public static Integer getNMSTypeId(){
		return 51;
	}

	public static Class<?> getNMSTypeClass(){
		return EntitySkeleton.class;
	}

}
