/*
 * Swaps the vanilla enderman for a subclass that can become a configured custom mob at its first
 * placement. setPositionRotation passes coordinates to firstSpawn, which rolls once against the
 * frequency, asks SpawnUtils for a mob name and checks and records it with SpawnLimit. It then
 * copies health, fire ticks, a display name, potion effects and a filename metadata tag from the
 * property map. Equipment arrives through a scheduled task. canSpawn asks BiomeUtil afresh each
 * time it is called.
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

import net.minecraft.server.v1_7_R3.EntityEnderman;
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
public class NMSEntityEnderman extends EntityEnderman
{

	public NMSEntityEnderman(World world)
	{
		super(world);
	}

	// setPositionRotation gives us the spawn location; the first call
	// decides whether this mob becomes a custom mob.
	private String cmobName = null;
	/**
	 * Turned off by the first firstSpawn call, so the frequency roll is never repeated.
	 */
	private boolean creation = true;
	/**
	 * Lets the spawn-limit check and the property setup run a single time; it stays set if the
	 * pick was "frequency".
	 */
	private boolean first = true;
	
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z)
	{
		// Single roll: nextInt(100)+1 is 1..100 and must not exceed the frequency, so 10 accepts
		// rolls 1..10.
		if(creation && cmobName == null &&  new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.ENDERMAN);
			// On this early return, the next placement reaches the limit step with the name
			// "frequency" and stops at the name check.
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
			// A refused enderman is flagged dead only if it carries a custom name.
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
		
		// HEALTH feeds both the attribute and current health, e.g. 60.0 gives 60.0F.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());

		this.fireTicks = burn;

		setCustomNameVisible((displayname != null) && (displayname.length() > 0));
		if(getCustomNameVisible())
		{
			// A name over 64 characters is trimmed to its first 64.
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
		// Turns each listed Bukkit effect into a MobEffect with the same type id, duration,
		// amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
			super.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	private void handleEquipment(Map<String, Object> data)
	{
		// The Bukkit scheduler runs this equipment task on a later server tick, after placement
		// has finished.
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
				// Sets all five drop chances negative, but only when EQUIP had entries.
				NMSEntityEnderman.this.dropChances[0] = -0.1F;
				NMSEntityEnderman.this.dropChances[1] = -0.1F;
				NMSEntityEnderman.this.dropChances[2] = -0.1F;
				NMSEntityEnderman.this.dropChances[3] = -0.1F;
				NMSEntityEnderman.this.dropChances[4] = -0.1F;
			}
		});
	}

	public boolean canSpawn()
	{
		try
		{
			// Evaluated on every call with the current coordinates, the chosen name and the
			// vanilla super.canSpawn() result.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		}
		catch(Exception e)
		{
			// Failures are reported to handleListLoadFail and result in no spawn.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName()
	{
		return cmobName;
	}
	
	/**
	 * Returns this type's fixed name; the id and class getters below complete the set.
	 */
	public static String getNMSTypeName()
	{
		return "Enderman";
	}
	
	public static Integer getNMSTypeId()
	{
		return 58;
	}
	
	public static Class<?> getNMSTypeClass()
	{
		return EntityEnderman.class;
	}
}
