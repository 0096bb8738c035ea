/*
 * Lets an iron golem turn itself into a configured custom mob the first time the server positions
 * it. Each setPositionRotation call does the vanilla placement and then calls firstSpawn. In
 * firstSpawn, the creation flag allows the frequency roll at most once, and the first flag allows
 * the spawn-limit check and property setup at most once. A chosen name pulls a spec map from
 * CustomMobs that supplies health, burn time, display name, potion effects and equipment, and
 * equipment is applied on a later tick through the Bukkit scheduler. canSpawn passes the chosen
 * name and the vanilla verdict to BiomeUtil.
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

import net.minecraft.server.v1_7_R2.EntityIronGolem;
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

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {
	
	public NMSEntityIronGolem(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name; stays null when the roll misses, and the value "frequency" makes
	 * firstSpawn return before setup.
	 */
	private String cmobName = null;
	
	/**
	 * True only until the first firstSpawn call, so the frequency roll happens at most once per
	 * entity.
	 */
	private boolean creation = true;
	
	/**
	 * Cleared once the limit check is reached; a "frequency" return leaves it set, so the next
	 * placement runs the limit check and addOne with that name but skips the property block.
	 */
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Every later placement also re-enters firstSpawn, and the two flags keep it from rolling
		// or applying setup again.
		firstSpawn(x, y, z);
	}
	
	// Picks a custom mob on the first placement and applies its properties once
	private void firstSpawn(double x, double y, double z) {
		// nextInt(100) + 1 gives 1 to 100, and the test is inclusive, so a frequency of 30 picks on
		// rolls 1 to 30, a 30 percent chance.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			// Cleared before selecting, so no later call rolls again whatever selectMob returns.
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.IRON_GOLEM);
			if (cmobName.equalsIgnoreCase("frequency"))
				return;
		} else {
			creation = false;
		}
		if (!first)
			return;
		first = false;
		// After a missed roll the limit is checked for a null name, and the entity is marked dead
		// only if it has a name.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				this.dead = true;
			return;
		}
		// Counts this entity against its name's limit; a null name also reaches addOne, and only
		// the block below is skipped for it.
		if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data != null && !data.isEmpty()) {
				// HEALTH and BURN are unboxed below, so the spec must hold them as a Double and an
				// Integer; DISPLN may be absent.
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth((float) health.doubleValue());
				this.fireTicks = burn;
				// A missing or empty name stays hidden and unset; a 70-character name is cut to
				// its first 64 characters.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				if (this.getCustomNameVisible()) {
					if (displayname.length() > 64)
						displayname = displayname.substring(0,64);
					this.setCustomName(displayname);
				}
				// Equipment is only queued here, while potion effects and the metadata below apply
				// at once.
				handleEquipment(data);
				handlePotionEffects(data);
				// Stores the spec name as plugin-owned metadata on the Bukkit entity.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			}
		}
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		// Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier and
		// ambient flag.
		for (PotionEffect effect : effects) {
				this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}	
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(final Map<String, Object> data) {
		// The runnable holds the spec map and reads EQUIP when it runs on the main thread on a
		// later tick.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				// With no EQUIP entry or an empty map, nothing is equipped and the drop chances
				// keep their values.
				if (eq != null && !eq.isEmpty()) {
					// Slots 0 to 4 take weapon, boots, leggings, chestplate and helmet; each item
					// is copied to a server stack, and a missing key leaves that slot unchanged.
					if (eq.containsKey("WEAPON"))
						setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
					if (eq.containsKey("HELMET"))
						setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
					if (eq.containsKey("CHESTPL"))
						setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
					if (eq.containsKey("LEGGINGS"))
						setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
					if (eq.containsKey("BOOTS"))
						setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
					// Negative chances keep the equipment from dropping
					NMSEntityIronGolem.this.dropChances[0] = -0.1f;
					NMSEntityIronGolem.this.dropChances[1] = -0.1f;
					NMSEntityIronGolem.this.dropChances[2] = -0.1f;
					NMSEntityIronGolem.this.dropChances[3] = -0.1f;
					NMSEntityIronGolem.this.dropChances[4] = -0.1f;
				}
			}
		});
	}
	@Override
	public boolean canSpawn() {
		try {
			// Hands the current position, chosen name and vanilla super.canSpawn verdict to
			// BiomeUtil, which gives the final answer.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			// Any exception is reported through handleListLoadFail, and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * These static methods return the vanilla type name, numeric id and base class for this
	 * subclass.
	 */
	public static String getNMSTypeName() {
		return "VillagerGolem";
	}
	
	public static Integer getNMSTypeId() {
		return 99;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityIronGolem.class;
	}
}
