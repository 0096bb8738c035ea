/*
 * Replaces the vanilla spider so that, the first time it is positioned, a roll against the
 * configured frequency may make it a named custom mob. setPositionRotation feeds firstSpawn, which
 * picks the name through SpawnUtils, checks it against SpawnLimit and records it there, then
 * applies the stored spec: health, burn time, display name, potion effects, metadata and, a tick
 * later, equipment. canSpawn lets BiomeUtil decide, passing the vanilla answer and the chosen
 * name.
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

import net.minecraft.server.v1_7_R4.EntitySpider;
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
public class NMSEntitySpider extends EntitySpider {

  public NMSEntitySpider(World world) {
    super(world);
  }

  /**
   * Remains null when the roll fails, leaving a vanilla spider and giving BiomeUtil a null name.
   */
  private String cmobName = null;
  private boolean creation = true;
  /**
   * Makes the spawn-limit and spec steps run once, even though each reposition calls firstSpawn.
   */
  private boolean first = true;

  @Override public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
    super.setPositionRotation(x, y, z, yaw, pitch);
    firstSpawn(x, y, z);
  }

  private void firstSpawn(double x, double y, double z) {
    // The roll is 1..100 and must be at most the frequency, so a frequency of 50 converts
    // 50 of 100 spawns and a frequency of 0 converts none.
    if (creation && cmobName == null
        && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
      creation = false;
      cmobName = SpawnUtils
          .selectMob(new Location(world.getWorld(), x, y, z), EntityType.SPIDER);
      // This early return leaves first set, so the next positioning still passes through the
      // spawn-limit step with this name.
      if (cmobName.equalsIgnoreCase("frequency")) {
        return;
      }
    } else {
      creation = false;
    }
    // only the first positioning registers the mob with the spawn limit
    if (!first) {
      return;
    }
    first = false;
    // dead = true removes the entity if it cannot spawn (limit reached)
    if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
      // An unconverted spider has a null name and is not marked dead when the limit check fails.
      if (cmobName != null) {
        dead = true;
      }
      return;
    }
    if (SpawnLimit.getInstance().canSpawn(cmobName)) {
      SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
    }
    if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
      Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
      if (data != null && !data.isEmpty()) {
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");
        // Raising the maximum before the current health makes both equal the spec value, e.g. a
        // HEALTH of 30.0 gives 30 of 30.
        getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
        setHealth(health.floatValue()); // due to max health being a double
        fireTicks = burn;
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
          // Names longer than 64 are cut to 64 characters, while names of exactly 64 are kept
          // whole.
          if (displayname.length() > 64) {
            displayname = displayname.substring(0, 64);
          }
          setCustomName(displayname);
        }
        // Equipment is applied on a later tick, while potion effects, metadata and persistence
        // take effect now.
        handleEquipment(data);
        handlePotionEffects(data);
        getBukkitEntity().setMetadata("CustomMobs-Filename",
            new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        // Keeps the converted spider from vanilla despawning.
        persistent = true;
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
      }
    }
  }

  /**
   * Every Bukkit effect becomes an NMS MobEffect built from its numeric type id, duration,
   * amplifier and ambient flag; an empty list adds none.
   */
  private void handlePotionEffects(Map<String, Object> data) {
    List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
    for (PotionEffect effect : effects) {
      addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(),
          effect.isAmbient()));
    }
  }

  private void handleEquipment(final Map<String, Object> data) {
    // runTask runs this on the main thread at the next server tick, after positioning has
    // finished.
    Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
      @Override public void run() {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq != null && !eq.isEmpty()) {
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
          // Drop chances for all five slots turn negative only when EQUIP has entries; otherwise
          // the vanilla values remain.
          dropChances[0] = -0.1f;
          dropChances[1] = -0.1f;
          dropChances[2] = -0.1f;
          dropChances[3] = -0.1f;
          dropChances[4] = -0.1f;
        }
      }
    });
  }

  /**
   * BiomeUtil receives the position, this class, the chosen name and the vanilla verdict; on an
   * exception handleListLoadFail is called and the spawn is refused.
   */
  @Override public boolean canSpawn() {
    try {
      return BiomeUtil
          .canSpawn(new Location(world.getWorld(), locX, locY, locZ), NMSEntitySpider.this.getClass(),
              cmobName, world, super.canSpawn(), getBukkitEntity());
    } catch (Exception e) {
      NMSEntity.handleListLoadFail(e);
    }
    return false;
  }

  public String getCmobName() {
    return cmobName;
  }

  public static String getNMSTypeName() {
    return "Spider";
  }

  public static Integer getNMSTypeId() {
    return 52;
  }

  public static Class<?> getNMSTypeClass() {
    return EntitySpider.class;
  }
}
