/*
 * Turns a vanilla wolf into a configured custom mob when its position is first set. firstSpawn
 * rolls against the frequency at most once, and runs the SpawnLimit check and setup at most once.
 * That setup applies health, fire, name and potion effects, and it schedules equipment for a later
 * tick. When setup runs to its end, it also computes the spawn check and caches it in fields that
 * canSpawn returns from then on. Before that point canSpawn asks BiomeUtil each time.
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

import net.minecraft.server.v1_7_R2.EntityWolf;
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
public class NMSEntityWolf extends EntityWolf {

	public NMSEntityWolf(World world) {
		super(world);
	}	
	
	/**
	 * Chosen custom mob name, or null while the wolf is plain; it is shared with SpawnLimit,
	 * BiomeUtil and getCmobName.
	 */
	private String cmobName = null;
	/**
	 * Cleared on the first firstSpawn call whatever happens, so the frequency roll runs at most
	 * once.
	 */
	private boolean creation = true;
	/**
	 * Once true, canSpawn returns the stored result instead of asking BiomeUtil.
	 */
	private boolean preCheck = false;
	/**
	 * Holds the cached spawn decision; it is meaningful only once preCheck is true.
	 */
	private boolean canSpawn = false;
	/**
	 * Allows the cache to be filled at the end of firstSpawn; nothing here ever clears it.
	 */
	private boolean repeat = true;
	/**
	 * Ensures the limit check and custom setup run at most once across repeated position changes.
	 */
	private boolean first = true;
	
	/**
	 * Every position change lands here; the parent applies the move before firstSpawn reads x, y
	 * and z.
	 */
	@Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        this.firstSpawn(x, y, z);
    }
	
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			Random random = new Random();
			int roll = random.nextInt(100) + 1;		
			
			// Same rule as the other mobs: the roll must be at most the frequency to pick a
			// custom mob.
			if (roll <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WOLF);		
				// Returning on "frequency" leaves first set, so a later move still runs the limit
				// check, with creation now false.
				if (cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else {
				creation = false;
			}
		} else {
			creation = false;
		}
		
		if (!first) {
			return;
		}
		first = false;
		
		// Only a named mob that is over its limit is marked dead; a plain wolf with a null name
		// just returns.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
		    // This runs before the null-name check, so plain wolves are counted too.
		    SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(cmobName);
		// Missing or empty properties stop setup here, which also skips the cache at the end.
		if (data == null || data.isEmpty()) {
			return;
		}
		
		// HEALTH and BURN are unboxed below, so both must be present.
		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		final String displayname = (String) data.get("DISPLN");
		
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		// The name is shown only for a non-empty DISPLN.
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			String newDisplayname = displayname;
			// A name longer than 64 characters keeps its first 64.
			if (newDisplayname.length() > 64) {
				newDisplayname = newDisplayname.substring(0, 64);
			}
			this.setCustomName(newDisplayname);
		}
		
		// Equipment is applied on a later tick, while potion effects apply at once.
		handleEquipment(data);
		handlePotionEffects(data);
		
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", 
				new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		
		CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
		
		// cache the spawn check so later calls return the same result
		if (repeat) {
			// canSpawn is called while preCheck is still false, so it runs the full BiomeUtil
			// check; only the complete setup path reaches here, so plain wolves never cache.
			this.canSpawn = canSpawn();
			this.preCheck = true;
		}
	}
	
	/**
	 * Converts each Bukkit PotionEffect into a MobEffect using the type id, duration, amplifier
	 * and ambient flag; POTIONS must map to a list.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {			
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), 
					effect.getAmplifier(), effect.isAmbient()));
		}		
	}
	
	private void handleEquipment(final Map<String, Object> data) {		
		// Deferred through the Bukkit scheduler to a later server tick; slots are 0 weapon, 4
		// helmet, 3 chestplate, 2 leggings and 1 boots.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
						.get("EQUIP");
				// An absent or empty EQUIP map leaves the drop chances untouched.
				if (eq == null || eq.isEmpty()) {
					return;
				}
				if (eq.containsKey("WEAPON")) {
					setEquipment(0,
							CraftItemStack.asNMSCopy(eq.get("WEAPON")));
				}
				if (eq.containsKey("HELMET")) {
					setEquipment(4,
							CraftItemStack.asNMSCopy(eq.get("HELMET")));
				}
				if (eq.containsKey("CHESTPL")) {
					setEquipment(3,
							CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
				}
				if (eq.containsKey("LEGGINGS")) {
					setEquipment(2,
							CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
				}
				if (eq.containsKey("BOOTS")) {
					setEquipment(1,
							CraftItemStack.asNMSCopy(eq.get("BOOTS")));
				}
				// negative chances keep the equipment from dropping
				dropChances[0] = -0.1F;
				dropChances[1] = -0.1F;
				dropChances[2] = -0.1F;
				dropChances[3] = -0.1F;
				dropChances[4] = -0.1F;
			}});
	}
	
	public String getCmobName() {
		return cmobName;
	}

	@Override
	public boolean canSpawn() {
		try {
			// A custom wolf returns the result stored at the end of setup.
			if (this.preCheck) {
				return this.canSpawn;
			}
			// Uncached, BiomeUtil decides, given the location, class, cmobName, vanilla
			// super.canSpawn result and Bukkit entity.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), 
					cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			
			// Any failure is reported through NMSEntity.handleListLoadFail and the spawn is
			// refused.
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	/**
	 * These static methods describe the class: a name, a fixed id and the vanilla class it
	 * extends.
	 */
	public static String getNMSTypeName() {
		return "Wolf";
	}
	
	public static Integer getNMSTypeId() {
		return 95;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityWolf.class;
	}
}
