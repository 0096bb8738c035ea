/*
 * Turns a vanilla zombie into a configured custom mob, optionally a baby, the first time it is
 * positioned. setPositionRotation forwards every position update to firstSpawn, which rolls once
 * against the configured frequency and picks a name through SpawnUtils. It then checks and records
 * the SpawnLimit count and applies type, health, fire ticks, name, equipment, potion effects and a
 * metadata tag from that mob's property map. canSpawn passes the chosen name and the vanilla
 * answer to BiomeUtil for the final decision.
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

import net.minecraft.server.v1_7_R1.EntityZombie;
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

@NMSListTarget(target=NMSListTarget.ListTargets.MONSTER)
public class NMSEntityZombie extends EntityZombie {

	/**
	 * Stays null when the frequency roll fails; that null still reaches the SpawnLimit calls.
	 */
	private String cmobName = null;
	/**
	 * Cleared on the first call in every branch, so the roll is made only once.
	 */
	private boolean creation = true;
	/**
	 * Lets only the first call that passes the roll block reach the limit check and setup.
	 */
	private boolean first = true;
	
	public NMSEntityZombie(World world) {
		super(world);
	}
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z) 
	{
		if(creation) {
			if(cmobName == null) {
				// Inclusive test on a 1..100 roll: frequency 30 passes on 1..30, so about 30 percent.
				if(new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.ZOMBIE);
					// The early return leaves first set, so the next update reaches the limit
					// check with "frequency" and the name test below keeps it out of setup.
					if(cmobName.equalsIgnoreCase("frequency")) return;
				} else {
					creation = false;
				}
			} else {
				creation = false;
			}
		} else {
			creation = false;
		}
		
		
		if(first) {
			first = false;
		} else {
			return;
		}
		
		// A custom name over its limit marks the zombie dead; within the limit, addOne records it
		// under cmobName, even a null one.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) {
				this.dead = true;
			}
			return;
		} else {
			if(SpawnLimit.getInstance().canSpawn(cmobName)) {
				SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
			}
		}
		
		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if(data != null && !data.isEmpty()) {
				// TYPE must be present; "babyzombie" in any letter case makes a baby, and other
				// values leave the baby flag untouched.
				final String type = (String) data.get("TYPE");
				if(type.equalsIgnoreCase("babyzombie")) this.setBaby(true);
				final Double health = (Double) data.get("HEALTH");
				final Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// GenericAttributes.a and current health both take HEALTH, e.g. 30.0 sets both to
				// 30.
				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				this.setCustomNameVisible((displayname != null && displayname.length() > 0));
				
				if(this.getCustomNameVisible()) {
					// Display names longer than 64 characters are shortened to 64.
					if(displayname.length() > 64) displayname = displayname.substring(0, 64);
					this.setCustomName(displayname);
				}
				
				// Equipment is set on a later tick, and potion effects right away.
				handleEquipment(data);
				handlePotionEffects(data);

				// Stores cmobName under CustomMobs-Filename on the Bukkit entity, owned by the
				// plugin instance.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must be a list; each effect is copied into an NMS MobEffect by type id,
		// duration, amplifier and ambient flag.
		List<PotionEffect> potions = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect pot : potions) {
			this.addEffect(new MobEffect(pot.getType().getId(), pot.getDuration(), pot.getAmplifier(), pot.isAmbient()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		// The Bukkit scheduler runs this task on a later server tick, after setup has returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				// Slot mapping: 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3 CHESTPL, 4 HELMET, each item
				// converted by asNMSCopy.
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if(eq != null && !eq.isEmpty()) {
					
					if(eq.containsKey("WEAPON")) {
						NMSEntityZombie.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
					}
					
					if(eq.containsKey("HELMET")) {
						NMSEntityZombie.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
					}
					
					if(eq.containsKey("CHESTPL")) {
						NMSEntityZombie.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
					}
					
					if(eq.containsKey("LEGGINGS")) {
						NMSEntityZombie.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
					}
					
					if(eq.containsKey("BOOTS")) {
						NMSEntityZombie.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
					}
					
					// All five slots get a negative drop chance when EQUIP is non-empty, set or
					// not.
					NMSEntityZombie.this.dropChances[0] = -0.1F;
					NMSEntityZombie.this.dropChances[1] = -0.1F;
					NMSEntityZombie.this.dropChances[2] = -0.1F;
					NMSEntityZombie.this.dropChances[3] = -0.1F;
					NMSEntityZombie.this.dropChances[4] = -0.1F;
				}
			}
		});
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// On any exception the error goes to handleListLoadFail and the zombie is not allowed
			// to spawn.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass() , this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return cmobName;
	}
	
	public static String getNMSTypeName() {
		return "Zombie";
	}
	
	public static Integer getNMSTypeId() {
		return 54;
	}
	
	public static Class<?> getNMSTypeClass(){
		return EntityZombie.class;
	}
}
