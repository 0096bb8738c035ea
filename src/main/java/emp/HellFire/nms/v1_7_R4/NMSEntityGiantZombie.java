/*
 * Gives the server's giant zombie the same one-time custom-mob setup. Each setPositionRotation
 * call runs firstSpawn, but the creation and first flags let the frequency roll, the limit check
 * and the setup happen only once per entity. A chosen name is looked up in the plugin's property
 * map to set health, burning, display name, potion effects and a metadata tag. Armour and weapon
 * are equipped in a task on the Bukkit scheduler. canSpawn defers to BiomeUtil, passing the
 * vanilla result and the name.
 */
package emp.HellFire.nms.v1_7_R4;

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

import net.minecraft.server.v1_7_R4.EntityGiantZombie;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target=NMSListTarget.ListTargets.MONSTER)
public class NMSEntityGiantZombie extends EntityGiantZombie 
{
	public NMSEntityGiantZombie(World world) 
	{
		super(world);
	}
	
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Guards the limit check and the setup; it is cleared on the first pass that gets past the
	 * selection step.
	 */
	private boolean first = true;
	
	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z)
	{
		// nextInt(100) + 1 gives 1 to 100, so a frequency of 30 passes on 30 of the 100 values.
		if(creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency())
		{
			// Cleared before selecting, so even a "frequency" result means no later roll.
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.GIANT);
			if(cmobName.equalsIgnoreCase("frequency"))
			{
				return;
			}
		}
		else
		{
			creation = false;
		}
		
		if(!first)
		{
			return;
		}
		
		first = false;
		
		if(!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			if(cmobName != null)
			{
				dead = true;
			}
			return;
		}
		
		if(SpawnLimit.getInstance().canSpawn(cmobName))
		{
			// Records this giant against the limit kept for its mob name.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)getBukkitEntity());
		}
		
		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency"))
		{
			Map<String,Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if(data != null && !data.isEmpty())
			{
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
				
				// Order matters: the maximum goes up first, then current health is set to the same
				// value.
				this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
				this.setHealth(health.floatValue());
				// The mob burns for this many ticks from spawn.
				this.fireTicks = burn.intValue();
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				
				if(this.getCustomNameVisible())
				{
					if(displayname.length() > 64)
						displayname = displayname.substring(0, 64);
					
					this.setCustomName(displayname);
				}
				
				handleEquipment(data);
				handlePotionEffects(data);
				// Tags the Bukkit entity with the mob name, so that code holding only the Bukkit
				// entity can recognise it.
				getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				persistent = true; // keeps the custom mob from despawning
				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(final Map<String,Object> data)
	{
		// POTIONS must hold a list, which may be empty; each Bukkit effect becomes a MobEffect
		// with the same type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects)
		{
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String,Object> data)
	{
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
		{
			public void run()
			{
				HashMap<String,ItemStack> eq = (HashMap<String,ItemStack>) data.get("EQUIP");
				// A missing or empty EQUIP map leaves the giant unequipped and its drop chances
				// unchanged.
				if(eq == null || eq.isEmpty())
				{
					return;
				}
				
				// slots: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet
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
				
				// Drop chances are set only after something was equipped, in the same deferred
				// task.
				dropChances[0] = -0.1f;
				dropChances[1] = -0.1f;
				dropChances[2] = -0.1f;
				dropChances[3] = -0.1f;
				dropChances[4] = -0.1f;
			}
		});
	}
	
	
	
	@Override
	public boolean canSpawn() 
	{
		try
		{
			// super.canSpawn() gives the vanilla answer, and BiomeUtil makes the final decision
			// from it, the location and cmobName.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), 
					getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		}
		catch(Exception e)
		{
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		super.setPositionRotation(x, y, z, yaw, pitch);
		// The position is applied before firstSpawn, so selection sees the new coordinates.
		firstSpawn(x,y,z);
	}
	
	public String getCmobName()
	{
		return cmobName;
	}
	
	/**
	 * Static descriptors for this wrapper: a type name, a numeric type id and the server base
	 * class it extends.
	 */
	public static String getNMSTypeName()
	{
		return "Giant";
	}
	
	public static Integer getNMSTypeId()
	{
		return 53;
	}
	
	public static Class<?> getNMSTypeClass()
	{
		return EntityGiantZombie.class;
	}
}
