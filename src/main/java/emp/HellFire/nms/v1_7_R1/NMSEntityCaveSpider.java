/*
 * Gives cave spiders a chance to become a configured custom mob on their first positioning. Each
 * setPositionRotation call runs firstSpawn. Guarded by two flags, firstSpawn makes one frequency
 * roll and one SpawnLimit pass. After these, a mob with a spec map gets its health, burn time,
 * display name, potion effects and a metadata tag right away. Its armour and weapon follow in a
 * task run by the Bukkit scheduler. Spawn permission is delegated to BiomeUtil together with the
 * chosen name.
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

import net.minecraft.server.v1_7_R1.EntityCaveSpider;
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
public class NMSEntityCaveSpider extends EntityCaveSpider

{
	/**
	 * Holds the spec name from SpawnUtils; null or "frequency" both mean the spider stays vanilla.
	 */
	private String cmobName = null;
	/**
	 * True until the frequency roll has been made; both outcomes of the roll clear it.
	 */
	private boolean creation = true;
	/**
	 * True until the limit stage has run once; later calls to firstSpawn return at its check.
	 */
	private boolean first = true;

	public NMSEntityCaveSpider(final World world) {
		super(world);

	}

	@Override
	public void setPositionRotation(final double x, final double y,
			final double z, final float yaw, final float pitch) {

		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(final double x, final double y, final double z) {
		if (this.creation && this.cmobName == null) {
			final Random rand = new Random();
			// nextInt(100)+1 ranges over 1..100. The mob is picked only when that value is
			// at most the configured frequency.
			if (rand.nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils
						.selectMob(new Location(this.world.getWorld(), x, y, z),
								EntityType.CAVE_SPIDER);

				if (this.cmobName == null) {
					// Leaving first set here postpones the limit stage to the next position
					// update, where the roll is skipped because creation is already false.
					return;
				} else if (this.cmobName.equalsIgnoreCase("frequency")) {
					return;
				}
			} else {
				this.creation = false;
			}

		}

		if (!this.first) {
			return;
		} else {
			this.first = false;
		}

		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// A refused plain spider is left alive; only a spider with a picked name is marked
			// dead.
			if (this.cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// Records the entity against its name, including a null name for plain spiders.
			SpawnLimit.getInstance().addOne(this.cmobName,
					(LivingEntity) this.getBukkitEntity());
		}

		if ((this.cmobName == null)
				|| (this.cmobName.equalsIgnoreCase("frequency"))) {
			return;
		}

		final Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(this.cmobName);

		// A name with no spec map keeps vanilla stats but stays counted by SpawnLimit.
		if (data == null || data.isEmpty()) {
			return;
		}

		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// The health attribute is set before setHealth so the new value fits the raised maximum.
		this.getAttributeInstance(GenericAttributes.a).setValue(
				health.doubleValue());
		this.setHealth(health.floatValue());
		this.fireTicks = burn.intValue();
		// Visible only for a non-null, non-empty name, which also keeps the substring below from
		// seeing null.
		this.setCustomNameVisible(displayname != null
				&& displayname.length() > 0);

		if (this.getCustomNameVisible()) {
			// Cut to 64 characters when longer than 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}

		this.handleEquipment(data);
		this.handlePotionEffects(data);

		// Tags the Bukkit entity with the spec name under the plugin as owner.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(),
						this.cmobName));

		CustomMobs.data().debugCall(
				this.cmobName + " spawned at " + x + ", " + y + ", " + z);
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(final Map<String, Object> data) {

		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects) {

			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(final Map<String, Object> data) {

		// Equipment is applied when the scheduled task runs, reading data at that point rather
		// than now.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(),
				new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
								.get("EQUIP");
						// Without EQUIP entries the drop chances stay untouched; with any entry
						// all five are changed.
						if ((eq == null) || (eq.isEmpty())) {
							return;
						}

						// Indices follow 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots; a
						// key that is missing skips its slot.
						if (eq.containsKey("WEAPON")) {
							NMSEntityCaveSpider.this
									.setEquipment(
											0,
											CraftItemStack.asNMSCopy(eq
													.get("WEAPON")));
						}

						if (eq.containsKey("HELMET")) {
							NMSEntityCaveSpider.this
									.setEquipment(
											4,
											CraftItemStack.asNMSCopy(eq
													.get("HELMET")));
						}

						if (eq.containsKey("CHESTPL")) {
							NMSEntityCaveSpider.this.setEquipment(3,
									CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
						}

						if (eq.containsKey("LEGGINGS")) {
							NMSEntityCaveSpider.this.setEquipment(2,
									CraftItemStack
											.asNMSCopy(eq.get("LEGGINGS")));
						}

						if (eq.containsKey("BOOTS")) {
							NMSEntityCaveSpider.this.setEquipment(1,
									CraftItemStack.asNMSCopy(eq.get("BOOTS")));
						}

						// negative chances keep the equipment from dropping
						NMSEntityCaveSpider.this.dropChances[0] = -0.1F;
						NMSEntityCaveSpider.this.dropChances[1] = -0.1F;
						NMSEntityCaveSpider.this.dropChances[2] = -0.1F;
						NMSEntityCaveSpider.this.dropChances[3] = -0.1F;
						NMSEntityCaveSpider.this.dropChances[4] = -0.1F;
					}
				});
	}

	@Override
	public boolean canSpawn() {
		try {
			// The vanilla super.canSpawn() result is evaluated first and passed into BiomeUtil
			// with the location, class and chosen name.
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(),
					this.locX, this.locY, this.locZ), this.getClass(),
					this.cmobName, this.world, super.canSpawn(),
					this.getBukkitEntity());
		} catch (Exception e) {
			// On any exception the failure goes to NMSEntity and the spider is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "CaveSpider";
	}

	public static Integer getNMSTypeId() {
		return 59;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityCaveSpider.class;
	}

}
