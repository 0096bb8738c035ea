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

import net.minecraft.server.v1_7_R1.EntitySlime;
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
 * Wraps the server slime so that a spawn can be turned into a CustomMobs mob, chosen by chance and
 * by location, the first time it is positioned.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySlime extends EntitySlime {

	public NMSEntitySlime(World world) {
		super(world);
	}
	
	/**
	 * Holds null while no custom mob was chosen, "frequency" when the selection declined one,
	 * otherwise the name used for limits, config lookup and metadata.
	 */
	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;
	
	/**
	 * Every repositioning calls firstSpawn, so the creation and first flags are what keep
	 * selection and setup to a single run.
	 */
	@Override
	public void setPositionRotation(final double x, final double y, final double z, final float yaw, final float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}
	
	
	/**
	 * The roll gives 1 to 100 and must be at most the frequency, so a frequency of 50
	 * passes 50 rolls in 100 and a frequency of 0 never passes.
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
			cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.SLIME);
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

		// A mob that has no custom name still reaches this check with null, and only a named
		// custom mob over its limit is marked dead.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) this.dead = true;
			return;
		}
		// The limit is checked a second time before the mob is counted, so this mob is only added
		// while the limit still has room.
		if(SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		//If the cmobName is for some reason null or it's value is "frequency" then this mob is NOT a CustomMobs mob.
		//No customizations will be done to it so we kick the code out.
		if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;
		//Pulling all the data for the mob from the CustomMobs.data() class into a Map
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		//Without data there is nothing to customize
		if(data == null || data.isEmpty()) return;
		//Set up type to check in for sizing the slime
		String type = (String) data.get("TYPE");
		//If the type is slime sizing is something that needs to be considered,
		//otherwise the sizing portion of the mob will not matter.
		if(type.equalsIgnoreCase("slime"))
			this.setSize((Integer) data.get("SLIMESIZE"));
		//Pulling some useful data in variables the names help describe what we're grabbing
		Double health = (Double) data.get("HEALTH");
		// HEALTH and BURN are unboxed further down, so both must be present in the data once it is
		// non-empty.
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		//Set the health of the mob to the configured health of the mob
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		// The max health attribute is set before the current health, so a configured value above
		// the default is not cut down to the old maximum.
		this.setHealth(health.floatValue());
		//Set the fire ticks of the mob to the configured burn value
		this.fireTicks = burn;

		//Setup the naming aspects of the mob
		this.setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
		// A missing or empty DISPLN leaves the name hidden, so the length check below never sees a
		// null.
		if(this.getCustomNameVisible()) {
			// Names longer than 64 characters are cut to their first 64, while a name of exactly
			// 64 is kept whole.
			if(displayname.length() > 64) displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}

		// Equipment is put on a later tick, while potions and metadata are applied straight away
		// on this call.
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName+" spawned at "+x+", "+y+", "+z);
	}

	/**
	 * POTIONS must be present, since the loop would throw on a null list, although an empty list
	 * adds nothing.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment(final Map<String, Object> data) {
		// The data map is read when the task runs, not now, so changes made to it before the next
		// tick are still seen.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), 
				new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
						if(eq == null || eq.isEmpty()) return;
						if(eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
						if(eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
						if(eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
						if(eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
						if(eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
						// A negative drop chance keeps the configured gear from dropping when the
						// mob dies.
						NMSEntitySlime.this.dropChances[0] = -0.1f;
						NMSEntitySlime.this.dropChances[1] = -0.1f;
						NMSEntitySlime.this.dropChances[2] = -0.1f;
						NMSEntitySlime.this.dropChances[3] = -0.1f;
						NMSEntitySlime.this.dropChances[4] = -0.1f;
					}
		}); 
	}
	
	/**
	 * Any failure during the biome check is reported and turns into a refused spawn rather than an
	 * exception thrown to the caller.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() { return cmobName; }
	
	public static String getNMSTypeName() { return "Slime"; }

	public static Integer getNMSTypeId() { return 55; }

	public static Class<?> getNMSTypeClass() { return EntitySlime.class; }

}
