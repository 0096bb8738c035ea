/*
 * Turns a spawning horse into a configured custom mob and caches its spawn check. Each position
 * update runs firstSpawn, which rolls once against the configured frequency, gets a mob name from
 * SpawnUtils, checks and counts it with SpawnLimit, and applies the spec's health, burn ticks,
 * name and potion effects, with equipment set on a later tick by the scheduler. For a configured
 * horse it then computes canSpawn once and stores the answer, so later canSpawn calls return it
 * instead of asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R3.EntityHorse;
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

//This class is not API Compliant
@NMSListTarget(target=NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityHorse  extends EntityHorse{

	/**
	 * Only the world is given; custom setup begins with the first setPositionRotation call.
	 */
	public NMSEntityHorse(World world) {
		super(world);
	}
	//Custom Vars
	private String cmobName = null;
	/**
	 * Cleared on the first firstSpawn call whatever the roll, so the frequency roll happens once.
	 */
	private boolean creation = true;
	/**
	 * Set once the spawn check has been stored; canSpawn() then returns the stored answer.
	 */
	private boolean preCheck = false;
	/**
	 * The stored spawn check, read only after preCheck is set.
	 */
	private boolean canSpawn = false;
	/**
	 * Never changed here, so the caching step runs for every configured horse.
	 */
	private boolean repeat = true;
	/**
	 * Cleared when the limit check is reached, so counting, spec setup and caching run only once.
	 */
	private boolean first = true;

	/**
	 * Vanilla positioning runs first so selection and the debug line use the new coordinates.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z){
		// nextInt(100) + 1 ranges over 1 to 100 and must not exceed the frequency, so a frequency
		// of 20 chooses a custom mob on 20 rolls in 100. Creation keeps this to one roll.
		if (creation && cmobName == null && (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.HORSE);
			// A "frequency" result returns with first still set, so the next position update
			// performs the limit check, and the name is then excluded from spec setup.
			if (cmobName.equalsIgnoreCase("frequency")) return;
		}else creation = false;
		if (!first) return;
		first = false;
		// At the limit only a named horse is marked dead; an unnamed horse returns without being
		// counted.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)){
			if (cmobName != null) dead = true;
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")){
			final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// With no spec the horse keeps vanilla stats and no cached check, though it was
			// counted.
			if (data == null || data.isEmpty()) return;
			
			// The casts require HEALTH as Double, BURN as Integer and DISPLN as String in the spec
			// map.
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			
			// Health is written to the attribute GenericAttributes.a and to current health; burn
			// sets the fire ticks.
			this.getAttributeInstance(GenericAttributes.a).setValue(health.doubleValue());
			this.setHealth(health.floatValue());
			this.fireTicks = burn.intValue();
			this.setCustomNameVisible(displayname != null && displayname.length() > 0);
					
			if(this.getCustomNameVisible()){
				// Display names above 64 characters are shortened to their first 64.
				if (displayname.length() > 64) displayname = displayname.substring(0, 64);
				this.setCustomName(displayname);
			}
			
			// Equipment waits for a later tick; potion effects are applied now.
			this.handleEquipment(data);
			this.handlePotionEffects(data);
			
			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			//Cache the spawn check so later calls to canSpawn() reuse it
			if (repeat) {
				// preCheck is still false here, so this runs the full BiomeUtil check; setting
				// preCheck afterwards turns that result into the stored answer, while unconfigured
				// horses are checked afresh on each call.
				canSpawn = this.canSpawn();
				preCheck = true;
			}
		}
	}

	/**
	 * Maps each Bukkit PotionEffect to an NMS MobEffect by type id, duration, amplifier and
	 * ambient flag; POTIONS must be present.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		
		for (PotionEffect effect : effects){
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Slots: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet, each set to an NMS copy of the
	 * Bukkit stack.
	 */
	private void handleEquipment(final Map<String, Object> data) {
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable(){
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");		
				if (eq == null || eq.isEmpty()) return;
				if (eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				//Negative drop chances keep the equipment from dropping
				dropChances[0] = -0.1f;
				dropChances[1] = -0.1f;
				dropChances[2] = -0.1f;
				dropChances[3] = -0.1f;
				dropChances[4] = -0.1f;
			}
		});
	}
	
	@Override
	public boolean canSpawn(){
		try {
			// A configured horse gets its stored answer; otherwise BiomeUtil decides from
			// location, class, name and the vanilla result, and any exception is reported and
			// refuses the spawn.
			if (preCheck) return canSpawn;
			else return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e){
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Null for a plain horse, otherwise the SpawnUtils choice.
	 */
	public String getCmobName(){
		return this.cmobName;
	}
	
	public static String getNMSTypeName(){
		return "EntityHorse";
	}

	public static Integer getNMSTypeId(){
		return 100;
	}
	
	/**
	 * Returns the vanilla class this one extends.
	 */
	public static Class<?> getNMSTypeClass(){
		return EntityHorse.class;
	}
}
