/*
 * Lets a server sheep become a configured custom mob the first time it is positioned. Each
 * setPositionRotation call forwards the coordinates to firstSpawn. firstSpawn rolls against the
 * configured frequency, picks a mob name through SpawnUtils and checks and records the spawn with
 * SpawnLimit. It then applies health, fire ticks, name, equipment and potion effects from that
 * mob's property map. After full setup the spawn check is cached, so later canSpawn calls reuse it
 * instead of asking BiomeUtil again.
 */
package emp.HellFire.nms.v1_7_R2;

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

import net.minecraft.server.v1_7_R2.EntitySheep;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntitySheep extends EntitySheep {

	public NMSEntitySheep(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name, or null for an ordinary sheep; passed to SpawnLimit and stored as
	 * metadata.
	 */
	private String cmobName = null;
	/**
	 * Cleared in both branches of the roll, so the frequency roll happens at most once per entity.
	 */
	private boolean creation = true;
	/**
	 * When true, canSpawn returns the stored canSpawn field instead of consulting BiomeUtil.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	/**
	 * Never changed in this class, so every fully set-up sheep caches its spawn check.
	 */
	private boolean repeat = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	/**
	 * Lets the part after the roll run on one call only; later positioning calls return early.
	 */
	private boolean first = true;

	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// Roll is 1..100 and the test is inclusive, so a frequency of 30 converts on rolls 1..30,
			// 30 percent of spawns.
			if ((new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SHEEP);
				// Returning here leaves first set, so the next positioning call still reaches the
				// SpawnLimit step and then stops before any properties are applied.
				if (cmobName.equalsIgnoreCase("frequency"))
					return;
			} else
				creation = false;
		}

		if (!first)
			return;
		else
			first = false;

		// A refused custom mob is marked dead, while a refused plain sheep (null name) simply
		// returns and stays alive.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				dead = true;
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
			return;
		// A missing or empty map leaves the entity with its chosen name but no custom properties
		// or metadata.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if (data == null || data.isEmpty())
			return;

		// Properties
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		// Starting
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		// BURN is written straight into fireTicks.
		this.fireTicks = burn;

		// The name is shown only when non-empty, and a 70-character name is cut to its first 64
		// characters.
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			if (displayname.length() > 64)
				displayname = displayname.substring(0, 64);
			this.setCustomName(displayname);
		}
		// Equipment is deferred to a scheduled task, while potion effects and metadata apply
		// immediately.
		handleEquipment(data);
		handlePotionEffects(data);
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		// preCheck is still false here, so canSpawn() asks BiomeUtil once and the answer is kept
		// for later calls.
		if (repeat) {
			canSpawn = canSpawn();
			preCheck = true;
		}
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// Each Bukkit PotionEffect is rebuilt as a MobEffect from its type id, duration, amplifier
		// and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		// runTask runs the body on the main server thread on a later tick, after firstSpawn has
		// returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				// Drop chances change only when at least one piece of equipment is configured.
				if (eq == null || eq.isEmpty())
					return;
				if (eq.containsKey("WEAPON"))
					NMSEntitySheep.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				if (eq.containsKey("HELMET"))
					NMSEntitySheep.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));

				if (eq.containsKey("CHESTPL"))
					NMSEntitySheep.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				if (eq.containsKey("LEGGINGS"))
					NMSEntitySheep.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				if (eq.containsKey("BOOTS"))
					NMSEntitySheep.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				// Negative chances keep the equipment from dropping
				NMSEntitySheep.this.dropChances[0] = -0.1f;
				NMSEntitySheep.this.dropChances[1] = -0.1f;
				NMSEntitySheep.this.dropChances[2] = -0.1f;
				NMSEntitySheep.this.dropChances[3] = -0.1f;
				NMSEntitySheep.this.dropChances[4] = -0.1f;
			}
		});
	}
	
	/**
	 * Null when the roll failed.
	 */
	public String getCmobName() {
		return this.cmobName;
	}

	@Override
	public boolean canSpawn() {
		try {
			// BiomeUtil gets the location, this class, the custom name, the world and the parent's
			// own canSpawn answer; any exception is reported through NMSEntity.handleListLoadFail
			// and the spawn is refused.
			return preCheck ? canSpawn :BiomeUtil.canSpawn( new Location(world.getWorld(), this.locX,this.locY,this.locZ), this.getClass(), this.cmobName, world, super.canSpawn() ,this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	/**
	 * Static type descriptors returning fixed values: a display name, a numeric id and the parent
	 * EntitySheep class.
	 */
	public static String getNMSTypeName() {
		return "Sheep";
	}

	public static Integer getNMSTypeId() {
		return 91;
	}

	public static Class<?> getNMSTypeClass() {
		return EntitySheep.class;
	}

}
