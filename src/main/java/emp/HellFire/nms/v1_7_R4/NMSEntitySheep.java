/*
 * Turns some newly placed sheep into configured custom mobs. The first setPositionRotation call
 * runs firstSpawn, which rolls against the configured frequency, asks SpawnUtils for a mob name,
 * checks and records the spawn with SpawnLimit, and then applies the mob's property map: health,
 * fire ticks, name, potion effects, metadata and persistence. Equipment is applied later by a
 * scheduled task. The creation and first flags keep the roll and the setup to one run per entity.
 * canSpawn asks BiomeUtil until setup has cached its own answer.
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

import net.minecraft.server.v1_7_R4.EntitySheep;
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
@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntitySheep extends EntitySheep{

	public NMSEntitySheep(World world) {
		super(world);
	}

	/**
	 * Name of the custom mob this sheep became. It stays null for a plain sheep, and it is what
	 * getCmobName returns and BiomeUtil receives.
	 */
	private String cmobName = null;
	/**
	 * creation guards the frequency roll and first guards the setup. Both only ever go from true
	 * to false, so each step runs at most once per entity.
	 */
	private boolean creation = true;
	/**
	 * Becomes true at the same time canSpawn is stored. From then on canSpawn() returns the stored
	 * value instead of asking BiomeUtil.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	/**
	 * Nothing in this class clears it, so every completed setup stores a spawn result.
	 */
	private boolean repeat = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		// The super call runs first so locX, locY and locZ already hold the new position when
		// setup calls canSpawn().
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}

	private void firstSpawn(double x, double y, double z){
		if(creation ){
			creation = false;
			// Rolls 1..100 and converts only when the roll is at most the configured frequency, so a
			// frequency of 0 never converts and 100 converts every roll.
			if( this.cmobName == null && new Random().nextInt(100)+ 1 <= CustomMobs.data().getFrequency()){
				this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(),x,y,z), EntityType.SHEEP);
				// A "frequency" result (any case) returns before first is cleared. A later
				// setPositionRotation call then skips the roll but still reaches the SpawnLimit
				// step with that name.
				if(this.cmobName.equalsIgnoreCase("frequency")){
					return;
				}
			} else {creation = false;}
		} else {creation = false;}

		if(!first){
			return;
		}
		first = false;

		// A rejected spawn kills only a named custom mob, and setup stops either way. An accepted
		// spawn is counted under its name together with the Bukkit entity.
		if(!SpawnLimit.getInstance().canSpawn(this.cmobName)){
			if(this.cmobName != null){this.dead = true;}
			return;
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

			Double health = (Double)data.get("HEALTH");
			Integer burn = (Integer)data.get("BURN");
			String displayname = (String)data.get("DISPLN");

			// Max health is set before current health so the new value is not clamped to the old
			// maximum.
			getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
			this.setHealth(health.floatValue());
			this.fireTicks = burn;
			this.setCustomNameVisible(displayname != null && displayname.length() > 0);
			if(getCustomNameVisible()){
				// The name is shown only when it is non-empty. For example, a 70-character name
				// keeps its first 64 characters.
				if(displayname.length() > 64){displayname = displayname.substring(0, 64);}
				this.setCustomName(displayname);
			}

			this.handleEquipment(data);
			this.handlePotionEffects(data);
			/**
			 *  Add the CmobName to the Metadata of each Cmobs entity.
			 */
			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(),this.cmobName));
			this.persistent = true;
			CustomMobs.data().debugCall(this.cmobName + " spawned at " + x + ", " + y + ", " + z);

			// Cache the spawn check so later canSpawn calls reuse it.
			if(repeat){
				// preCheck is still false here, so canSpawn() asks BiomeUtil using the current
				// position and cmobName.
				this.canSpawn = canSpawn();
				preCheck = true;
			}
		}
	}

	private void handlePotionEffects(Map<String, Object> data){
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		for(PotionEffect effect : effects){
			// Each Bukkit PotionEffect is rebuilt as an MobEffect from its type id, duration,
			// amplifier and ambient flag.
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	@SuppressWarnings("deprecation")
	private void handleEquipment(final Map<String, Object> data){
		// The Bukkit scheduler runs this task on the main thread on a later tick, and it reads
		// EQUIP from the captured map at that time.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable(){
			public void run(){
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if(eq == null || eq.isEmpty()){
					return;
				}

				if(eq.containsKey("WEAPON")){
					// Slot indices used here are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4
					// helmet. A missing key leaves its slot unchanged.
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
				// All five slots get a drop chance of -0.1, even slots that were not equipped, but
				// only when EQUIP is non-empty.
				NMSEntitySheep.this.dropChances[0] = -0.1F;
				NMSEntitySheep.this.dropChances[1] = -0.1F;
				NMSEntitySheep.this.dropChances[2] = -0.1F;
				NMSEntitySheep.this.dropChances[3] = -0.1F;
				NMSEntitySheep.this.dropChances[4] = -0.1F;
			}
		});

	}

	public String getCmobName(){
		return this.cmobName;
	}

	@Override
	public boolean canSpawn(){
        try{
            if(preCheck){
                    return canSpawn;
            } else {
        		// The vanilla super.canSpawn() result is passed on for BiomeUtil to weigh. Any
        		// exception is reported through NMSEntity.handleListLoadFail and counts as no
        		// spawn.
        		return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        	}
        } catch(Exception e){
            NMSEntity.handleListLoadFail(e);
            return false;
        }
	}

	/**
	 * Static descriptors give a display name, a fixed numeric id and the vanilla EntitySheep class
	 * this type extends.
	 */
	public static String getNMSTypeName(){
		return "Sheep";
	}

	public static Integer getNMSTypeId(){
		return 91;
	}

	public static Class<?> getNMSTypeClass(){
		return EntitySheep.class;
	}

}
