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

import net.minecraft.server.v1_7_R1.EntitySpider;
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

/**
 * Wraps the server spider and gives spawns the same one-time CustomMobs selection and setup as the
 * other wrapped mobs.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySpider extends EntitySpider {

	public NMSEntitySpider(World world) {
		super(world);
	}
	
	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;
	
	/**
	 * Each time the spider is positioned, firstSpawn runs again, and the flags turn every run
	 * after the first into a no-op.
	 */
	@Override
	public void setPositionRotation(final double x, final double y, final double z, final float yaw, final float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}
	
	
	/**
	 * A roll from 1 to 100 must not exceed the frequency, so a frequency of 100 turns
	 * every spider custom.
	 */
	private void firstSpawn(final double x, final double y, final double z){
		//If the creation boolean is true and the cmob has not been set
		//and the random number given between 1-100 is at most the frequency
		//of the mob running this code
		if(creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			//set the creation boolean to false
			creation = false;
			//attempt to select a cmob type with the type class of the current mob
			//this runs for each mob to ensure the proper type mob is spawning in the location.
			cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.SPIDER);
			//If the cmobName returned by the selectMobs function is "frequency" the mob is not supposed to be a CustomMob
			//returning early will keep the value of said mob as "frequency" and will no longer allow the mob to be a CustomMob
			if(cmobName.equalsIgnoreCase("frequency")) return;
		} else {
			//We set creation to false so that we don't go through the selecting process again
			creation = false;
		}
		//If first is false then the CustomMobs mechanic has already ran for this mob,
		//this will prevent appearance assignment from running twice.
		if(!first) return;
		//We set first to false so that the CustomMobs does not run this portion more than once
		first = false;

		// A null name means an ordinary spider that got through the limit check, and only a named
		// custom mob over its limit is removed.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) this.dead = true;
			return;
		}
		// The mob is counted toward the limit only after a second check finds room.
		if(SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		//If the cmobName is for some reason null or it's value is "frequency" then this mob is NOT a CustomMobs mob.
		//No customizations will be done to it so we kick the code out.
		if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;
		//Pulling all the data for the mob from the CustomMobs.data() class into a Map
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		//Without data there is nothing to customize
		if(data == null || data.isEmpty()) return;
		//Pulling some useful data in variables the names help describe what we're grabbing
		Double health = (Double) data.get("HEALTH");
		// Once the data is non-empty, BURN and HEALTH have to be present or the unboxing below
		// will fail.
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		//Set the health of the mob to the configured health of the mob
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		// The maximum is raised first, so the current health is not clamped to the old maximum.
		this.setHealth(health.floatValue());
		//Set the fire ticks of the mob to the configured burn value
		this.fireTicks = burn;

		//Setup the naming aspects of the mob
		this.setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
		if(this.getCustomNameVisible()) {
			// A name of 65 characters or more is cut down to 64 characters.
			if(displayname.length() > 64) displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}

		// The gear goes on one tick later through the scheduler, while the other settings apply at
		// once.
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName+" spawned at "+x+", "+y+", "+z);
	}

	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment(final Map<String, Object> data) {
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), 
				new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
						if(eq == null || eq.isEmpty()) return;
						// Equipment slot 0 holds the weapon and slots 1 to 4 hold the armour from
						// boots up to helmet.
						if(eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
						if(eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
						if(eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
						if(eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
						if(eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
						// A drop chance below zero means the configured gear is never dropped.
						NMSEntitySpider.this.dropChances[0] = -0.1f;
						NMSEntitySpider.this.dropChances[1] = -0.1f;
						NMSEntitySpider.this.dropChances[2] = -0.1f;
						NMSEntitySpider.this.dropChances[3] = -0.1f;
						NMSEntitySpider.this.dropChances[4] = -0.1f;
					}
		}); 
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// A failure inside the biome lookup is reported and leads to a refused spawn.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() { return cmobName; }
	
	public static String getNMSTypeName() { return "Spider"; }

	public static Integer getNMSTypeId() { return 52; }

	public static Class<?> getNMSTypeClass() { return EntitySpider.class; }

}
