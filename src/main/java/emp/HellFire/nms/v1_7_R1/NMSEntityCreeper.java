/*
 * Turns a creeper into a named custom mob the first time it is positioned, if a 1-to-100 roll
 * against the configured frequency succeeds. firstSpawn picks a name with SpawnUtils, then checks
 * and counts it with SpawnLimit. It then applies that mob's health, burn time, name, potions and
 * metadata, with equipment set on the next tick through the Bukkit scheduler. The creation and
 * first flags stop the roll and the limit step from repeating, and canSpawn consults BiomeUtil on
 * every call.
 */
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

import net.minecraft.server.v1_7_R1.EntityCreeper;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityCreeper extends EntityCreeper
{
	
	public NMSEntityCreeper(World world)
    {
        super(world);
    }
    
	
	/**
	 * Name chosen by SpawnUtils.selectMob; stays null for a plain creeper, and a "frequency"
	 * result gets no properties.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Guards the limit step; after an early "frequency" return it is still true, so that step runs
	 * on the next setPositionRotation call.
	 */
	private boolean first = true;
	
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
    {
    	super.setPositionRotation(x, y, z, yaw, pitch);
    	// Called after the position update on every call; the flags make it act only once, or
    	// twice after a "frequency" result.
    	firstSpawn(x, y, z);
    }
	
	private void firstSpawn(double x, double y, double z)
	{
		// The roll is 1 to 100 and the test is inclusive, so a frequency of 30 gives a 30 in 100
		// chance.
		if(creation && cmobName == null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency())
    	{
    		creation = false;
    		cmobName = SpawnUtils.selectMob(new Location (this.world.getWorld(), x, y, z), EntityType.CREEPER);
    		if(cmobName.equalsIgnoreCase("frequency")){
    			return;
    		}
    	}
    	else
    	{
    		// A failed roll leaves cmobName null, so the creeper passes through the limit step as
    		// a plain mob.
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
    			// Only a refused custom creeper is flagged dead; a refused plain one keeps living
    			// without properties.
    			this.dead = true;
    			
    		}
    		 
    		return;
    	}
		if(SpawnLimit.getInstance().canSpawn(cmobName))
    	{
    		// Each allowed creeper is counted under its name, null included, before properties are
    		// applied.
    		SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
    	}
    	if(cmobName != null && !cmobName.equalsIgnoreCase("frequency"))
    	{
    		final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
    		// A null or empty property map leaves the counted creeper unchanged.
    		if(data != null && !data.isEmpty())
    		{
    			Double health = (Double)data.get("HEALTH");
    			Integer burn = (Integer)data.get("BURN");
    			String displayname = (String)data.get("DISPLN");
    			this.getAttributeInstance(GenericAttributes.a).setValue(health);
    			this.setHealth(health.floatValue());
    			this.fireTicks = burn;
    			this.setCustomNameVisible(displayname != null && displayname.length()>0);
    			if(this.getCustomNameVisible())
    			{
    				// Names longer than 64 characters are cut to their first 64.
    				if(displayname.length() > 64)
    				{
    					displayname = displayname.substring(0, 64);
    				}
    				this.setCustomName(displayname);
    			}
    			handleEquipment(data);
    			handlePotionEffects(data);
    			this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
    			CustomMobs.data().debugCall(cmobName + " spawned at "+x+", "+y+", "+z);
    		}
    		
    	}
	}
	
	private void handlePotionEffects(final Map<String,Object> data)
	{
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		// Each Bukkit effect becomes a MobEffect built from its type id, duration, amplifier and
		// ambient flag, applied at once rather than on the next tick.
		for(PotionEffect effect : effects)
			this.addEffect(new MobEffect (effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String,Object> data)
	{
	    	Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
	    	{
	    		public void run()
	    		{
	    			HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
	    			// A missing or empty EQUIP map returns before any slot or drop chance changes.
	    			if(eq == null || eq.isEmpty())
	    			{
	    				return;
	    			}
	    			
	    			if(eq.containsKey("WEAPON"))
	    			{
	    				// Slot numbers: 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots.
	    				NMSEntityCreeper.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
	    			}
	    			if(eq.containsKey("HELMET"))
	    			{
	    				NMSEntityCreeper.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
	    			}
	    			if(eq.containsKey("CHESTPL"))
	    			{
	    				NMSEntityCreeper.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
	    			}
	    			if(eq.containsKey("LEGGINGS"))
	    			{
	    				NMSEntityCreeper.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
	    			}
	    			if(eq.containsKey("BOOTS"))
	    			{
	    				NMSEntityCreeper.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
	    			}
	    			// negative drop chances keep the equipment from dropping
	    			NMSEntityCreeper.this.dropChances[0] = -0.1F;
	    			NMSEntityCreeper.this.dropChances[1] = -0.1F;
	    			NMSEntityCreeper.this.dropChances[2] = -0.1F;
	    			NMSEntityCreeper.this.dropChances[3] = -0.1F;
	    			NMSEntityCreeper.this.dropChances[4] = -0.1F;
	    		}
	    	});
		
	}
	
	
	@Override
    public boolean canSpawn()
    {
        try {
        	// Nothing is cached here: BiomeUtil decides each time from the location, class, custom
        	// name and vanilla super.canSpawn() result. Any exception goes to handleListLoadFail
        	// and the spawn is refused.
        	return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        	} catch(Exception e) {
			NMSEntity.handleListLoadFail(e);
        	}
        return false;
    }
	
	
	public String getCmobName()
	{
		return cmobName;
	}
	
	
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
