/*
 * Turns a spawning ghast into a configured custom mob. Each position update runs firstSpawn, which
 * rolls against the configured frequency, gets a mob name from SpawnUtils, checks and counts it
 * against SpawnLimit, then applies the spec's health, burn ticks, display name, potion effects
 * and, on a later tick through the scheduler, equipment. The creation and first flags keep the
 * roll and the setup to one pass. cmobName stays on the entity and is handed to BiomeUtil whenever
 * the server asks canSpawn.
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

import net.minecraft.server.v1_7_R3.EntityGhast;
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
@NMSListTarget(target=NMSListTarget.ListTargets.MONSTER)
public class NMSEntityGhast  extends EntityGhast{

	/**
	 * Takes only the world; the position, and with it the custom setup, arrives later through
	 * setPositionRotation.
	 */
	public NMSEntityGhast(World world) {
		super(world);
	}
	//Custom Vars
	private String cmobName = null;
	/**
	 * Cleared on the first firstSpawn call whether or not the roll succeeds, so the frequency roll
	 * happens at most once per entity.
	 */
	private boolean creation = true;
	/**
	 * Cleared once the limit check is reached, so later position updates skip counting and spec
	 * setup.
	 */
	private boolean first = true;
	
	/**
	 * firstSpawn runs after the vanilla positioning so mob selection and the debug message use the
	 * coordinates just set.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	
	private void firstSpawn(double x, double y, double z){
		// nextInt(100) + 1 gives 1 to 100 and must not exceed the frequency, so a frequency of 30
		// picks a custom mob on 30 rolls in 100. The creation flag limits this roll to the first
		// position update.
		if (creation && cmobName == null && (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.GHAST);
			// A "frequency" result returns before first is cleared, so the next position update
			// reaches the limit check, and the name is then kept out of spec setup.
			if (cmobName.equalsIgnoreCase("frequency")) return;
		}else creation = false;
		if (!first) return;
		first = false;
		// Over the limit, only a named mob is flagged dead; an unnamed ghast returns here without
		// being counted.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)){
			if (cmobName != null) dead = true;
			return;
		}
		// Registers the Bukkit entity under its name with SpawnLimit.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")){
			final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// A missing or empty spec stops here, after the mob was already counted, and leaves
			// vanilla stats.
			if (data == null || data.isEmpty()) return;
			
			// The values are cast directly, so the spec map must hold HEALTH as Double, BURN as
			// Integer and DISPLN as String.
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			
			// Health goes both to the attribute GenericAttributes.a and to current health, and
			// burn becomes the fire ticks.
			this.getAttributeInstance(GenericAttributes.a).setValue(health.doubleValue());
			this.setHealth(health.floatValue());
			this.fireTicks = burn.intValue();
			// A null or empty name hides the tag and skips the block below.
			this.setCustomNameVisible(displayname != null && displayname.length() > 0);
					
			if(this.getCustomNameVisible()){
				// Names over 64 characters keep only their first 64.
				if (displayname.length() > 64) displayname = displayname.substring(0, 64);
				this.setCustomName(displayname);
			}
			
			// Equipment is queued for a later tick, while potion effects are added at once.
			this.handleEquipment(data);
			this.handlePotionEffects(data);
			
			// Stores the spec name on the Bukkit entity under the CustomMobs plugin so it can be
			// read back from the entity.
			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		}
	}
	
	/**
	 * Converts each Bukkit PotionEffect into an NMS MobEffect from its type id, duration,
	 * amplifier and ambient flag; the spec must hold a POTIONS list.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		
		for (PotionEffect effect : effects){
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; each Bukkit stack is
	 * converted to an NMS copy first.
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
		}});
	}
	
	/**
	 * BiomeUtil gets the location, class, spec name and vanilla canSpawn result and gives the
	 * final answer; any exception is reported and refuses the spawn.
	 */
	@Override
	public boolean canSpawn(){
		try {
	        return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e){
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Null for an ordinary ghast, otherwise the name chosen by SpawnUtils.
	 */
	public String getCmobName(){
		return this.cmobName;
	}
	
	public static String getNMSTypeName(){
		return "Ghast";
	}

	public static Integer getNMSTypeId(){
		return 56;
	}
	
	/**
	 * Returns the vanilla class this one extends.
	 */
	public static Class<?> getNMSTypeClass(){
		return EntityGhast.class;
	}
}
