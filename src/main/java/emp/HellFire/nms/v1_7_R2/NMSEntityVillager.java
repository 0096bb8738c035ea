/*
 * Gives villagers the same custom-mob path as the slime and spider subclasses, plus a baby form.
 * Each call to setPositionRotation runs firstSpawn, which rolls the configured frequency once,
 * picks a mob name through SpawnUtils, checks and counts it with SpawnLimit, and applies the named
 * mob's properties: baby age for the "babyvillager" type, health, burn ticks, display name,
 * potions and a metadata tag. Equipment arrives through a task on the next tick, and canSpawn
 * defers to BiomeUtil with the chosen name.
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

import net.minecraft.server.v1_7_R2.EntityAgeable;
import net.minecraft.server.v1_7_R2.EntityVillager;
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

@NMSListTarget(target=NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityVillager extends EntityVillager{
	
	public NMSEntityVillager(World world) {
		super(world);
	}
	
	@Override
	public EntityAgeable createChild(EntityAgeable entityageable) {
		return b(entityageable);
	}
	
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * creation is cleared on the first firstSpawn call in either branch, so the frequency roll is
	 * made once; first keeps the limit and property steps to a single run.
	 */
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z){
		// The roll gives 1..100 and must be at most the configured frequency to pick a
		// custom mob.
		if(creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.VILLAGER);
			// A "frequency" result returns before first is cleared, so the next placement still
			// reaches the limit check with that name, and a refusal there marks the villager dead.
			if(cmobName.equalsIgnoreCase("frequency"))
				return;
		}else{
			creation = false;
		}
		if(!first)
			return;
		first = false;
		// When the limit refuses, a villager with a custom name is marked dead and a plain one
		// stays.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			if(cmobName != null)
				dead = true;
			return;
		}
		if(SpawnLimit.getInstance().canSpawn(cmobName)){
			// The Bukkit entity is counted under cmobName, even when it is null.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency")){
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if(data == null || data.isEmpty())
				return;
			// TYPE must be present, or equalsIgnoreCase throws.
			String type = (String) data.get("TYPE");
			// a negative age makes the villager a baby
			if(type.equalsIgnoreCase("babyvillager"))
				setAge(-24000);
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			// HEALTH sets both attribute GenericAttributes.a and the current health, e.g. 20.0 and
			// 20.0; BURN becomes fireTicks, and both must be present to unbox.
			getAttributeInstance(GenericAttributes.a).setValue(health);
			super.setHealth(health.floatValue());
			fireTicks = burn;
			setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
			if(getCustomNameVisible()){
				// Names over 64 characters are cut to 64.
				if(displayname.length() > 64){
					displayname = displayname.substring(0, 64);
				}
				setCustomName(displayname);
			}
			handleEquipment(data);
			handlePotionEffects(data);
			// Metadata and the debug message come only after every property has been applied.
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		}
		
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must be a list; each entry is turned into a MobEffect by type id, duration,
		// amplifier and ambient flag, and an empty list adds none.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects){
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	private void handleEquipment(final Map<String, Object> data){
		// The Bukkit scheduler runs this task on the next server tick, when EQUIP is read from the
		// captured map.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), 
				new Runnable(){

					@Override
					public void run() {
						HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
						if(eq == null || eq.isEmpty())
							return;
						// Slots used: 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots, each
						// filled with an asNMSCopy conversion of the Bukkit item.
						if(eq.containsKey("WEAPON")){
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
						// negative chances keep the equipment from dropping
						dropChances[0] = -0.1f;
						dropChances[1] = -0.1f;
						dropChances[2] = -0.1f;
						dropChances[3] = -0.1f;
						dropChances[4] = -0.1f;
					}
			
		});
	}
	
	@Override
	public boolean canSpawn() {
		try{
		// The vanilla super.canSpawn result goes to BiomeUtil with the location, class and mob
		// name; any exception is passed to handleListLoadFail and the spawn is refused.
		return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), getBukkitEntity());
		}catch(Exception e){
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	public static String getNMSTypeName(){
		return "Villager";
	}

	/**
	 * Static descriptors report the vanilla name, numeric id and class this subclass extends.
	 */
	public static Integer getNMSTypeId(){
		return 120;
	}
	
	public static Class<?> getNMSTypeClass(){
		return EntityVillager.class;
	}

}
