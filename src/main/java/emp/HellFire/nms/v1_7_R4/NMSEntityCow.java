/*
 * Replaces the vanilla cow so that its first placement can turn it into a configured custom mob.
 * Each position update goes through firstSpawn, which rolls against the configured frequency and
 * asks SpawnUtils for a mob name. It then checks and records the spawn limit and applies health,
 * burn ticks, name, potion effects and a metadata tag, with equipment following a tick later. The
 * flags creation and first let the roll and the setup each run at most once. After setup, canSpawn
 * returns the BiomeUtil answer that was stored then.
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

import net.minecraft.server.v1_7_R4.EntityCow;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityCow extends EntityCow
{
	public NMSEntityCow(World world)
	{ super(world); }

	private String cmobName = null;
	/**
	 * Cleared on the first firstSpawn call whatever the roll, so each cow is rolled for only once.
	 */
	private boolean creation = true;
	private boolean preCheck = false;
	private boolean canSpawn = false;
	/**
	 * Nothing shown changes this, so every completed setup caches the spawn result.
	 */
	private boolean repeat = true;
	private boolean first = true;
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
	{
		// The parent call goes first so locX, locY and locZ already hold this position when setup
		// computes the cached spawn result.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}



	private void firstSpawn(double x, double y, double z)
	{
		// Only the first position update rolls. The roll gives 1..100, so a frequency of 30 picks
		// a mob for rolls 1..30, which is 30 chances in 100.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.COW);
			// Returning here leaves first set, so setup runs on the next update with this name,
			// counts it against the limit and stops at the later frequency check.
			if (cmobName.equalsIgnoreCase("frequency")) return;
		}
		else creation = false;

		if (!first) return;
		first = false;

		// A chosen mob over its limit is marked dead; a plain cow, with a null name, simply skips
		// the rest.
		if (!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			if (cmobName != null) this.dead = true; // This entity has been cancelled because there are too many on the server
			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;

		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if (data == null || data.isEmpty()) return;

		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		/* Setting Health, Burn Time and the display name */
		this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);


		if (this.getCustomNameVisible())
		{
			// Longer names are cut to 64 characters, so a 70-character name keeps its first 64.
			if (displayname.length() > 64) displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}


		handleEquipment(data);
		handlePotionEffects(data);


		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		this.persistent = true;

		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);

		if (repeat)
		{
			// canSpawn runs while preCheck is still false, so it really asks BiomeUtil; setting
			// preCheck first would store the default false.
			canSpawn = canSpawn();
			preCheck = true;
		}
	}



	/**
	 * Each Bukkit effect becomes a MobEffect with the same type id, duration, amplifier and
	 * ambient flag; POTIONS must hold a list, possibly empty.
	 */
	private void handlePotionEffects(Map<String, Object> data)
	{
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}



	/**
	 * Sets the equiptment on the entity in a scheduled task.
	 */
	private void handleEquipment(final Map<String, Object> data)
	{
		// The task runs on the main thread on a later server tick, after firstSpawn has returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
		{
			@Override
			public void run()
			{

				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if (eq == null || eq.isEmpty()) return;

				// Slot 0 takes the held item; slots 1 to 4 go from boots up to helmet.
				if (eq.containsKey("WEAPON"))
					NMSEntityCow.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))
					NMSEntityCow.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
				if (eq.containsKey("CHESTPL"))
					NMSEntityCow.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))
					NMSEntityCow.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))
					NMSEntityCow.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

				// Do not drop any equiptment
				NMSEntityCow.this.dropChances[0] = -0.1F;
				NMSEntityCow.this.dropChances[1] = -0.1F;
				NMSEntityCow.this.dropChances[2] = -0.1F;
				NMSEntityCow.this.dropChances[3] = -0.1F;
				NMSEntityCow.this.dropChances[4] = -0.1F;

			}
		});
	}

	public String getCmobName()
	{ return cmobName; }



	@Override
	public boolean canSpawn()
	{
		try
		{
			if (preCheck) return canSpawn; // Result already computed during spawn setup
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e)
		{
			// Any failure is reported and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}



	public static String getNMSTypeName()
	{ return "Cow"; }

	public static Integer getNMSTypeId()
	{ return 92; }
	public static Class<?> getNMSTypeClass()
	{ return EntityCow.class; }

}
