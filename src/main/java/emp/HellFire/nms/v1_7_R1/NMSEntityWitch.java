/*
 * Turns a vanilla witch into a configured custom mob the first time it is positioned. Each
 * position update goes through setPositionRotation to firstSpawn. There the entity rolls once
 * against the configured frequency, asks SpawnUtils for a mob name and checks and records the
 * SpawnLimit count. It then applies health, fire ticks, display name, equipment, potion effects
 * and a metadata tag from that mob's property map. canSpawn passes the vanilla answer and the
 * chosen name to BiomeUtil, so the name picked in firstSpawn reaches the spawn decision.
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

import net.minecraft.server.v1_7_R1.EntityWitch;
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
public class NMSEntityWitch extends EntityWitch{
	
	public NMSEntityWitch(World world) {
		super(world);
	}
	
	/**
	 * Chosen custom mob name; it stays null when the frequency roll fails, and the witch then gets
	 * no custom setup.
	 */
	private String cmobName = null;
	/**
	 * Every branch of the first block in firstSpawn clears this, so the frequency roll and mob
	 * selection happen at most once per entity.
	 */
	private boolean creation = true;
	/**
	 * Lets the limit check and setup run once, although setPositionRotation can be called many
	 * times.
	 */
	private boolean first = true;
	
	//Spawn Check
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z) {
		if(creation) {
			if(cmobName == null) {
				// nextInt(100)+1 gives 1..100 and the test is inclusive, so a frequency of 30 passes
				// on rolls 1..30, about 30 percent; a frequency of 0 never passes.
				if(new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.WITCH);
					// A "frequency" result returns before first is cleared, so the next position
					// update goes on to the limit check with that name but is kept out of the
					// setup by the name test further down.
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
		
		// A refused custom name marks the entity dead, while a refused null name only skips the
		// rest; when allowed, addOne registers this entity under cmobName, null included.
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
				// The values are cast directly, so HEALTH and BURN must be present as a Double and
				// an Integer.
				final Double health = (Double) data.get("HEALTH");
				final Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// GenericAttributes.a and current health both take HEALTH, e.g. 40.0 sets both to
				// 40.
				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				// The name shows only for a non-null, non-empty DISPLN; a 70-character name keeps
				// its first 64.
				this.setCustomNameVisible((displayname != null && displayname.length() > 0));
				
				if(this.getCustomNameVisible()) {
					if(displayname.length() > 64) displayname = displayname.substring(0, 64);
					this.setCustomName(displayname);
				}
				
				// Equipment is deferred to a scheduled task, while potion effects are added at
				// once.
				handleEquipment(data);
				handlePotionEffects(data);

				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must hold a list; each Bukkit effect is rebuilt as an NMS MobEffect from its
		// type id, duration, amplifier and ambient flag.
		List<PotionEffect> potions = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect pot : potions) {
			this.addEffect(new MobEffect(pot.getType().getId(), pot.getDuration(), pot.getAmplifier(), pot.isAmbient()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		// The Bukkit scheduler runs this on a later server tick, after firstSpawn has returned.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				// Slot mapping used below: 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3 CHESTPL, 4 HELMET,
				// each converted with asNMSCopy.
				HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
				if(eq != null && !eq.isEmpty()) {
					
					if(eq.containsKey("WEAPON")) {
						NMSEntityWitch.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
					}
					
					if(eq.containsKey("HELMET")) {
						NMSEntityWitch.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
					}
					
					if(eq.containsKey("CHESTPL")) {
						NMSEntityWitch.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
					}
					
					if(eq.containsKey("LEGGINGS")) {
						NMSEntityWitch.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
					}
					
					if(eq.containsKey("BOOTS")) {
						NMSEntityWitch.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
					}
					
					// All five drop chances become negative whenever EQUIP is non-empty, even for
					// slots the map left unset.
					NMSEntityWitch.this.dropChances[0] = -0.1F;
					NMSEntityWitch.this.dropChances[1] = -0.1F;
					NMSEntityWitch.this.dropChances[2] = -0.1F;
					NMSEntityWitch.this.dropChances[3] = -0.1F;
					NMSEntityWitch.this.dropChances[4] = -0.1F;
				}
			}
		});
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// BiomeUtil gets the location, class, custom name, world, vanilla super.canSpawn()
			// result and Bukkit entity; any exception goes to handleListLoadFail and the spawn is
			// refused.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass() , this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}
	
	public static String getNMSTypeName() {
		return "Witch";
	}
	
	public static Integer getNMSTypeId() {
		return 66;
	}
	
	public static Class<?> getNMSTypeClass(){
		return EntityWitch.class;
	}
}
