/*
 * Holds the settings and the living entity of one custom mob, all fixed when the object is built;
 * the getters return them unchanged. respawn spawns a new mob by passing the stored file name to
 * CommandSpawn.spawnCMob.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandSpawn;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class CustomMob {

	private int burnTicks;
	/**
	 * Each item stack is paired with a Double; the map reference is stored as passed, so later
	 * changes by its owner show through here.
	 */
	private Map<ItemStack, Double> drops;
	private EntityEquipment equipment;
	private double health;
	private int exp;
	private String customName;
	private List<PotionEffect> potionEffects;
	private LivingEntity entity;
	private String mobFileName;
	

	/**
	 * Package-private, so only classes in emp.HellFire.Cmobs can create instances.
	 */
	CustomMob(int burnTicks, Map<ItemStack, Double> drops, EntityEquipment equipment, double health, String customName, List<PotionEffect> potionEffects, LivingEntity entity, String mobFileName, int exp){
		this.burnTicks = burnTicks;
		this.drops = drops;
		this.equipment = equipment;
		this.health = health;
		this.customName = customName;
		this.potionEffects = potionEffects;
		this.entity = entity;
		this.mobFileName = mobFileName;
		this.exp = exp;
	}

	public int getExpAmountOnDeath(){return exp;}
	public int getBurnTicksOnSpawn() {return burnTicks;}
	public Map<ItemStack, Double> getDropChanceMap() {return drops;}
	public EntityEquipment getEntityEquipment() {return equipment;}
	public double getHealthOnSpawn() {return health;}
	public String getCustomName() {return customName;}
	public List<PotionEffect> getPotionEffectsOnSpawn(){return potionEffects;}
	public LivingEntity getEntity(){return entity;}
	public String getMobFileName() {return mobFileName;}
	/**
	 * Uses only the file name, not this object's other fields; the returned entity is not stored,
	 * so getEntity still returns the original.
	 */
	public LivingEntity respawn(Location loc) throws NoSuchElementException, CountedError{
		return CommandSpawn.spawnCMob(loc, this.getMobFileName());
	}
}
