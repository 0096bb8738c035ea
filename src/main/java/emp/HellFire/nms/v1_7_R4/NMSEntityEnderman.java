/*
 * Makes an enderman that, on its first placement, may become a configured custom mob. Each
 * position update calls firstSpawn, but only the first rolls against the configured frequency and
 * asks SpawnUtils for a name. The first update that gets past that check runs the spawn-limit
 * check and applies health, burn ticks, display name, potion effects and a metadata tag, with
 * equipment following in a scheduled task. canSpawn passes the vanilla result, position and mob
 * name to BiomeUtil each time it is called.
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

import net.minecraft.server.v1_7_R4.EntityEnderman;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityEnderman extends EntityEnderman
{
	public NMSEntityEnderman(World world)
	{ super(world); }

	/**
	 * Null unless the roll picked a mob; it keys the spawn limit, the metadata tag and the
	 * BiomeUtil check.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Cleared when setup starts, so later position updates return early.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}



	private void firstSpawn(double x, double y, double z)
	{
		// The roll of 1..100 must be at most the frequency, so a frequency of 10 gives 10
		// chances in 100.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.ENDERMAN);
			// This return keeps first true, so the next update runs setup with the name
			// 'frequency', records it with the limit and leaves at the second frequency check.
			if (cmobName.equalsIgnoreCase("frequency")) return;
		}
		else creation = false;

		if (!first) return;
		first = false;

		// The name, possibly null, is checked against the limit; only a selected enderman is
		// marked dead when it fails.
		if (!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			if (cmobName != null) this.dead = true; // This entity has been cancelled because there are too many on the server
			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;

		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		// A name with no properties leaves a vanilla enderman with no tag.
		if (data == null || data.isEmpty()) return;

		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		/* Setting Health, Burn Time and the display name */
		this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		// setHealth caps at the maximum, so it follows the attribute change; a HEALTH of 60
		// becomes 60 rather than the vanilla maximum.
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);

		if (this.getCustomNameVisible())
		{
			// Keeps at most 64 characters of a name longer than 64.
			if (displayname.length() > 64) displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}


		// Equipment waits for a scheduled task; potion effects apply straight away.
		handleEquipment(data);
		handlePotionEffects(data);


		// Tag the entity with the file name of its custom mob
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		this.persistent = true; // Do not despawn this mob

		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
	}





	private void handlePotionEffects(Map<String, Object> data)
	{
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		// Every effect is copied into a MobEffect by type id, duration, amplifier and ambient
		// flag; POTIONS must be a list, possibly empty.
		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}



	/**
	 * Sets the equiptment on the entity in a scheduled task.
	 */
	private void handleEquipment(final Map<String, Object> data)
	{
		// The Bukkit scheduler runs this on the main thread at a later tick, once firstSpawn has
		// returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
		{
			@Override
			public void run()
			{

				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) return;

				// Equipment indices: 0 held item, 1 boots, 2 leggings, 3 chestplate, 4 helmet.
				if (eq.containsKey("WEAPON"))
					NMSEntityEnderman.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))
					NMSEntityEnderman.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL"))
					NMSEntityEnderman.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))
					NMSEntityEnderman.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))
					NMSEntityEnderman.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

				// Do not drop any equiptment
				NMSEntityEnderman.this.dropChances[0] = -0.1F;
				NMSEntityEnderman.this.dropChances[1] = -0.1F;
				NMSEntityEnderman.this.dropChances[2] = -0.1F;
				NMSEntityEnderman.this.dropChances[3] = -0.1F;
				NMSEntityEnderman.this.dropChances[4] = -0.1F;
			}
		});
	}

	@Override
	public boolean canSpawn()
	{
		try
		{
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e)
		{
			// On any exception the error is reported and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}



	public String getCmobName()
	{ return cmobName; }



	/**
	 * Fixed descriptors of the wrapped vanilla type: name, numeric id and class.
	 */
	public static String getNMSTypeName()
	{ return "Enderman"; }
	public static Integer getNMSTypeId()
	{ return 58; }
	public static Class<?> getNMSTypeClass()
	{ return EntityEnderman.class; }
}
