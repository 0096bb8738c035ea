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

import net.minecraft.server.v1_7_R3.EntityAgeable;
import net.minecraft.server.v1_7_R3.EntityVillager;
import net.minecraft.server.v1_7_R3.GenericAttributes;
import net.minecraft.server.v1_7_R3.MobEffect;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

/**
 * Villager entity that may turn into a configured custom mob the first time it is positioned; it
 * is listed as ambient.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityVillager extends EntityVillager {
	public NMSEntityVillager(World world){
		super(world);
	}

	/**
	 * Breeding creates children through b(...), which the class does not override.
	 */
	@Override
	public EntityAgeable createChild(EntityAgeable entityageable) {
		return b(entityageable);
	}

	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	@SuppressWarnings({ "unchecked", "boxing" })
	private void firstSpawn(double x, double y, double z){
		// The roll gives 1 to 100, at most the frequency, so a frequency of 100 always
		// passes. Creation is cleared either way, so the roll happens once per entity.
		if(creation && (cmobName == null) && (new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency())){ // Check for creation and that cmobName is not set then check to see if it will be chosen to be a customMob by the frequency percentage.
			creation = false;
			cmobName = SpawnUtils.selectMob(
					new Location(this.world.getWorld(), x, y, z), EntityType.VILLAGER); // Select a random mob based off of the biome
					// This early return leaves first set, so the entity is not counted against the
					// spawn limit this time.
					if(cmobName.equalsIgnoreCase("frequency")) return;
		}else creation = false; // Call creation is false as we didn't change the mobName.
		if(!first) return; // If this isn't the first spawn call return
		first = false; // Set first to false so the setup below only runs once.


		// SpawnLimit
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			// A null name means a vanilla villager, which is never removed here, even when the
			// limit check fails.
			if(cmobName != null) this.dead = true;
			return;
		}

		// The entity is counted against its spec name only after the limit has allowed it.
		if(SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if((cmobName == null) || cmobName.equalsIgnoreCase("frequency")){ // If no custom mob was selected keep the vanilla mob
			return;
		}else // If the mob does exist set it up.
		{
			final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			if((data == null) || data.isEmpty()) return;

			String type = (String) data.get("TYPE");

			// An age of -24000 makes the villager a baby. This runs only when TYPE is
			// "babyvillager", in any letter case.
			if (type.equalsIgnoreCase("babyvillager")) this.setAge(-24000);

			Double health =  (Double) data.get("HEALTH");
			Integer burn =  (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			// The maximum health has to be raised before setHealth, or the value would be capped
			// at the old maximum.
			this.getAttributeInstance(GenericAttributes.a).setValue(health);
			this.setHealth(health.floatValue()); // Set the new entity's health to the set health.
			this.fireTicks = burn.intValue(); // Set ther new entity's burning ticks.
			this.setCustomNameVisible((displayname != null) && (displayname.length() > 0)); // Make the display name visibile. (only if name is greater than 0
			if(this.getCustomNameVisible()){
				// A name over 64 characters is cut to 64 characters.
				if(displayname.length() > 64){ // Check if name is greater than max char limit
					displayname = displayname.substring(0, 64); // Slice name at max
				}
				this.setCustomName(displayname); // Set display name.
			}
			// Equipment Handling
			handleEquipment(data);
			// Potion effects
			handlePotionEffects(data);

			// The spec name is stored as metadata on the Bukkit entity so other code can look up
			// which custom mob it is.
			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			CustomMobs.data().debugCall(cmobName+" spawned at "+x+", "+y+", "+z);
		}
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// A spec without POTIONS throws a NullPointerException here.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		// The equipment is set on the next server tick, not during the spawn call.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable(){
			@Override
			public void run(){
				HashMap<String, org.bukkit.inventory.ItemStack> eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP");
				if((eq != null) && !eq.isEmpty()){
					if(eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
					if(eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
					if(eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
					if(eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
					if(eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
					// Remove chance to drop when killed
					dropChances[0] = -0.1f;
					dropChances[1] = -0.1f;
					dropChances[2] = -0.1f;
					dropChances[3] = -0.1f;
					dropChances[4] = -0.1f;
				}
			}
		});
	}

	@Override
	public boolean canSpawn(){
		try{
			// Any exception while checking the biome list is reported, and the villager is not
			// allowed to spawn.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		}catch (Exception e){
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName(){ return cmobName; }

	/* NMSType Management */
	public static String getNMSTypeName(){ return "Villager"; }
	public static Integer getNMSTypeId(){ return 120; }
	public static Class<?> getNMSTypeClass(){ return EntityVillager.class; }
}
