/*
 * Replaces the server's cow with a subclass that may turn into a configured custom mob once its
 * position is first set. setPositionRotation passes the coordinates to firstSpawn. firstSpawn
 * rolls against the configured frequency, takes a name from SpawnUtils and counts it in
 * SpawnLimit. It then applies health, burn, name, potions and a metadata tag, and schedules
 * equipment for a later tick. canSpawn defers to BiomeUtil unless a custom setup has already
 * cached its answer.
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

import net.minecraft.server.v1_7_R2.EntityCow;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityCow extends EntityCow {

    public NMSEntityCow(World world) {
        super(world);
    }

    private String cmobName = null;
    /**
     * Cleared on the first call whether or not the roll passes, so the frequency roll happens at
     * most once per entity.
     */
    private boolean creation = true;
    /**
     * While preCheck is false, canSpawn() asks BiomeUtil each time; once it is set, the stored
     * canSpawn value is returned instead.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    private boolean repeat = true;
    /**
     * Cleared just before the limit check, so that check and the setup after it run once; the
     * early return above leaves it set.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll is 1 to 100 and must be at most the frequency. At 50, rolls 1 to 50 pass
        // (50 percent); at 0, nothing passes.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.COW);
            // A name of "frequency", in any letter case, returns before first is cleared, so a
            // later call reaches the limit check with that name but skips the setup.
            if (cmobName.equalsIgnoreCase("frequency")) {
                return;
            }
        } else {
            creation = false;
        }

        if (!first) {
            return;
        }
        first = false;
        // SpawnLimit is asked with cmobName even when it is null; a refused custom mob is marked
        // dead, while a refused plain cow is left alive.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        } else {
            if (SpawnLimit.getInstance().canSpawn(cmobName)) {
                SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
            }
        }
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");
            // HEALTH feeds both GenericAttributes.a and current health, so 40.0 gives 40.0f; BURN
            // goes into fireTicks unchanged.
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // The name tag is shown only for a non-empty DISPLN; otherwise no custom name is set.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (getCustomNameVisible()) {
                // A name longer than 64 characters is cut to 64; a name of exactly 64 is kept.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
            // canSpawn() runs here while preCheck is still false, so it reaches BiomeUtil;
            // preCheck is set only after that, so later calls return the stored result.
            if (repeat) {
                canSpawn = this.canSpawn();
                preCheck = true;
            }
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        // Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier and
        // ambient flag.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        // The body runs on a later tick on the server thread and reads EQUIP from data at that
        // time.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {

                HashMap<String, org.bukkit.inventory.ItemStack> eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // Slots are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet; an absent
                // key leaves its slot untouched.
                if (eq.containsKey("WEAPON")) {
                    NMSEntityCow.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }
                if (eq.containsKey("HELMET")) {
                    NMSEntityCow.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }
                if (eq.containsKey("CHESTPL")) {
                    NMSEntityCow.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }
                if (eq.containsKey("LEGGINGS")) {
                    NMSEntityCow.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }
                if (eq.containsKey("BOOTS")) {
                    NMSEntityCow.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }
                // All five drop chances are set below zero, but only when EQUIP has at least one
                // entry.
                NMSEntityCow.this.dropChances[0] = -0.1f;
                NMSEntityCow.this.dropChances[1] = -0.1f;
                NMSEntityCow.this.dropChances[2] = -0.1f;
                NMSEntityCow.this.dropChances[3] = -0.1f;
                NMSEntityCow.this.dropChances[4] = -0.1f;
            }
        });
    }

    public String getCmobName() {
        return cmobName;
    }

    @Override
    public boolean canSpawn() {
        try {
            if (preCheck) {
                return canSpawn;
            }
            // Passes the current position, this class, the possibly null name and the vanilla
            // super.canSpawn() answer to BiomeUtil.
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Any exception is passed to NMSEntity.handleListLoadFail and the spawn is refused.
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    public static String getNMSTypeName() {
        return "Cow";
    }

    public static Integer getNMSTypeId() {
        return 92;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityCow.class;
    }
}
