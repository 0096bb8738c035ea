/*
 * Stands in for the server's enderman and may reconfigure itself as a custom mob on its first
 * position update. setPositionRotation forwards the coordinates to firstSpawn. firstSpawn rolls
 * against the frequency, selects a name for the enderman type, counts it under SpawnLimit and
 * loads health, burn, name, potions and equipment from that name's specification. canSpawn leaves
 * the spawn decision to BiomeUtil each time it is called.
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

import net.minecraft.server.v1_7_R2.EntityEnderman;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityEnderman extends EntityEnderman {

    public NMSEntityEnderman(World world) {
        super(world);
    }

    /**
     * Holds the selected custom name, or null for an ordinary enderman; getCmobName and canSpawn
     * read it.
     */
    private String cmobName = null;
    /**
     * Any first call clears it, so the frequency roll and mob selection are never repeated.
     */
    private boolean creation = true;
    /**
     * Makes the limit check and specification loading one-time; the "frequency" return leaves it
     * set for a later call.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // firstSpawn sees the coordinates just stored by super, and the flags make further calls
        // do nothing.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll is 1 to 100 and must be at most the frequency. At 100 or more, every
        // roll passes.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.ENDERMAN);
            // A "frequency" result skips the rest for now; a later call then passes the limit
            // check with that name but not the setup block.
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
        // SpawnLimit also receives a null name; a refusal kills only an enderman that has a custom
        // name.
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
            // HEALTH becomes both the GenericAttributes.a value and the current health, e.g. 30.0
            // and 30.0f; BURN sets fireTicks directly.
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // The tag becomes visible only for a DISPLN with at least one character.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (getCustomNameVisible()) {
                // Names over 64 characters are cut to 64; exactly 64 is kept.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            // Equipment is deferred to a scheduled task; potion effects, the metadata tag and the
            // debug message take effect now.
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            // Builds one MobEffect per Bukkit effect from its id, duration, amplifier and ambient
            // flag.
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        // The task runs on a later server tick and reads EQUIP from the captured data map then.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {

                HashMap<String, org.bukkit.inventory.ItemStack> eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // Slot numbers used: 0 weapon, 4 helmet, 3 chestplate, 2 leggings and 1 boots; a
                // missing key changes nothing.
                if (eq.containsKey("WEAPON")) {
                    NMSEntityEnderman.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }
                if (eq.containsKey("HELMET")) {
                    NMSEntityEnderman.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }
                if (eq.containsKey("CHESTPL")) {
                    NMSEntityEnderman.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }
                if (eq.containsKey("LEGGINGS")) {
                    NMSEntityEnderman.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }
                if (eq.containsKey("BOOTS")) {
                    NMSEntityEnderman.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }
                // All five slots get a negative drop chance, but only when the EQUIP map was
                // non-empty.
                NMSEntityEnderman.this.dropChances[0] = -0.1f;
                NMSEntityEnderman.this.dropChances[1] = -0.1f;
                NMSEntityEnderman.this.dropChances[2] = -0.1f;
                NMSEntityEnderman.this.dropChances[3] = -0.1f;
                NMSEntityEnderman.this.dropChances[4] = -0.1f;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            // No cached value exists here, so BiomeUtil decides on each call using the live
            // position and super.canSpawn().
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Exceptions are reported through NMSEntity.handleListLoadFail and the spawn is
            // denied.
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "Enderman";
    }

    public static Integer getNMSTypeId() {
        return 58;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityEnderman.class;
    }
}
