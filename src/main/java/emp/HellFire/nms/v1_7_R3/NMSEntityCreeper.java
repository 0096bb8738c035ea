/*
 * Extends the vanilla creeper so that, on its first placement, it may become a configured custom
 * mob. setPositionRotation feeds each new position into firstSpawn. There, one frequency roll
 * leads to a name from SpawnUtils, a SpawnLimit check and registration, and then the property
 * map's health, burn ticks, display name and potions. Equipment is applied by a later scheduler
 * task. Unlike a cached check, canSpawn asks BiomeUtil on every call, passing the current position
 * and the chosen name.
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

import net.minecraft.server.v1_7_R3.EntityCreeper;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityCreeper extends EntityCreeper
{
	public NMSEntityCreeper(World world)
	{
		super(world);
	}

	// setPositionRotation gives us the spawn location; the first call
	// decides whether this mob becomes a custom mob.
	private String cmobName = null;
	/**
	 * Cleared on the first firstSpawn call whatever the roll gives, so no later placement rolls
	 * again.
	 */
	private boolean creation = true;
	/**
	 * Makes the limit check and setup run only once; a "frequency" pick returns before it is
	 * cleared.
	 */
	private boolean first = true;
	
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z)
	{
		// The roll happens once: nextInt(100)+1 gives 1..100, kept only when not above the frequency,
		// e.g. frequency 30 accepts 1..30.
		if(creation && cmobName == null &&  new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CREEPER);
			// The next placement, with creation now false, continues past this point using the
			// name "frequency" and ends at the name check below.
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
			// Marking the entity dead applies only to a creeper with a custom name; one with a
			// null name spawns as a plain creeper.
			if(cmobName != null)
				this.dead = true;
			return;
		}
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
		
		// HEALTH sets both the attribute and the current health, e.g. 20.0 becomes 20.0F health.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());

		this.fireTicks = burn;

		setCustomNameVisible((displayname != null) && (displayname.length() > 0));
		if(getCustomNameVisible())
		{
			// Names over 64 characters keep only their first 64.
			if(displayname.length() > 64)
				displayname = displayname.substring(0, 64);
			setCustomName(displayname);
		}

		handleEquipment(data);
		handlePotionEffects(data);

		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	private void handlePotionEffects(Map<String, Object> data)
	{
		// Converts each configured Bukkit effect into a MobEffect with matching type id, duration,
		// amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
			super.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment(Map<String, Object> data)
	{
		// The equipment is applied on a later server tick through the Bukkit scheduler, reading
		// EQUIP from the captured map.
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
				// Drop chances are set negative for slots 0 to 4 only when EQUIP had entries.
				NMSEntityCreeper.this.dropChances[0] = -0.1F;
				NMSEntityCreeper.this.dropChances[1] = -0.1F;
				NMSEntityCreeper.this.dropChances[2] = -0.1F;
				NMSEntityCreeper.this.dropChances[3] = -0.1F;
				NMSEntityCreeper.this.dropChances[4] = -0.1F;
			}
		});
	}

	public boolean canSpawn()
	{
		try
		{
			// Combines the vanilla answer from super.canSpawn() with the custom name and position
			// inside BiomeUtil, and does so again on every call.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		}
		catch(Exception e)
		{
			// Errors are handed to handleListLoadFail and the spawn is denied.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	public String getCmobName()
	{
		return cmobName;
	}

	/**
	 * Along with the id and class getters, returns constant data naming this creeper type.
	 */
	public static String getNMSTypeName()
	{
		return "Creeper";
	}
	
	public static Integer getNMSTypeId()
	{
		return 50;
	}
	
	public static Class<?> getNMSTypeClass()
	{
		return EntityCreeper.class;
	}
}
