/*
 * Lets a vanilla cow turn into a configured custom mob when the server first places it. Each
 * setPositionRotation call runs firstSpawn, which rolls against the configured frequency once and
 * picks a mob name through SpawnUtils. It then checks and records that name with SpawnLimit and
 * applies health, fire ticks, display name, potion effects and a filename metadata tag from the
 * mob's property map. Equipment is put on later by a scheduler task. After setup, the BiomeUtil
 * spawn answer is worked out once and cached for canSpawn.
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

import net.minecraft.server.v1_7_R3.EntityCow;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityCow extends EntityCow
{
	public NMSEntityCow(World world)
	{
		super(world);
	}

	// setPositionRotation gives us the spawn location; the first call
	// decides whether this mob becomes a custom mob.
	private String cmobName = null;
	/**
	 * Stays true only until the first firstSpawn call, so the frequency roll happens at most once
	 * per entity.
	 */
	private boolean creation = true;
	/**
	 * Once true, canSpawn() returns the stored canSpawn value instead of asking BiomeUtil again.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	/**
	 * Guards the limit check and the property setup so they run once; it is cleared only after the
	 * roll step.
	 */
	private boolean first = true;
	
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z)
	{
		// Only the first placement rolls: nextInt(100)+1 is 1..100 and must be at most the
		// frequency, so a frequency of 50 passes on rolls 1..50, about 50%.
		if(creation && cmobName == null &&  new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.COW);
			// Returning here leaves first set, so the next placement skips the roll and goes on
			// with the name "frequency", which stops at the name check below.
			if(cmobName.equalsIgnoreCase("frequency"))
				return;
		}
		else
			creation = false;

		if(!first)
			return;
		first = false;
		
		if(!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			// Only a cow that got a custom name is flagged dead when the limit refuses; a plain
			// cow with a null name is left alone.
			if(cmobName != null)
				this.dead = true;
			return;
		}
		// Registers the Bukkit entity under cmobName, which is still null for a cow that lost the
		// roll.
		if(SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		if(cmobName == null || cmobName.equalsIgnoreCase("frequency"))
			return;
			
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if(data == null || data.isEmpty())
			return;
		
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		
		// The attribute and the current health both take HEALTH, e.g. 40.0 sets the attribute to
		// 40.0 and health to 40.0F.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());

		this.fireTicks = burn;

		setCustomNameVisible((displayname != null) && (displayname.length() > 0));
		if(getCustomNameVisible())
		{
			// Longer names are cut to their first 64 characters, e.g. a 70-character name loses
			// its last 6.
			if(displayname.length() > 64)
				displayname = displayname.substring(0, 64);
			setCustomName(displayname);
		}

		handleEquipment(data);
		handlePotionEffects(data);

		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		// Caches the spawn decision right after setup, while preCheck is still false, so this call
		// reaches BiomeUtil.
		if(repeat)
		{
			canSpawn = canSpawn();
			preCheck = true;
		}
	}

	private void handlePotionEffects(Map<String, Object> data)
	{
		// Each Bukkit effect becomes a MobEffect with the same type id, duration, amplifier and
		// ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
			super.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment(Map<String, Object> data)
	{
		// Equipment is set in a task run by the Bukkit scheduler on a later server tick, not
		// during placement.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
		{
			public void run()
			{
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		
				if(eq == null || eq.isEmpty())
					return;
		
				if(eq.containsKey("WEAPON"))
					setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if(eq.containsKey("HELMET"))
					setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if(eq.containsKey("CHESTPL"))
					setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if(eq.containsKey("LEGGINGS"))
					setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if(eq.containsKey("BOOTS"))
					setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				// All five drop chances go negative only when EQUIP had entries, because the
				// empty-map return comes first.
				NMSEntityCow.this.dropChances[0] = -0.1F;
				NMSEntityCow.this.dropChances[1] = -0.1F;
				NMSEntityCow.this.dropChances[2] = -0.1F;
				NMSEntityCow.this.dropChances[3] = -0.1F;
				NMSEntityCow.this.dropChances[4] = -0.1F;
			}
		});
	}
	
	public String getCmobName()
	{
		return cmobName;
	}

	public boolean canSpawn()
	{
		try
		{
			if(preCheck)
				return canSpawn;
			else
				return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		}
		catch(Exception e)
		{
			// Any failure while asking BiomeUtil is passed to handleListLoadFail, and the spawn is
			// refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Together with getNMSTypeId and getNMSTypeClass, gives fixed data about this type: a name, a
	 * numeric id and the vanilla class it replaces.
	 */
	public static String getNMSTypeName()
	{
		return "Cow";
	}
	
	public static Integer getNMSTypeId()
	{
		return 92;
	}
	
	public static Class<?> getNMSTypeClass()
	{
		return EntityCow.class;
	}
}
