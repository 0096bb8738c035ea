/*
 * Swaps the server's creeper for a subclass that can become a configured custom mob the first time
 * its position is set. firstSpawn runs the frequency roll, picks a name for the creeper type,
 * checks and records it in SpawnLimit, then applies the stored specification. Potion effects are
 * applied at once, while equipment is applied by a scheduled task. Unlike the cow variant,
 * canSpawn keeps no cached answer and asks BiomeUtil on every call.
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

import net.minecraft.server.v1_7_R2.EntityCreeper;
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
public class NMSEntityCreeper extends EntityCreeper {

    public NMSEntityCreeper(World world) {
        super(world);
    }

    /**
     * Chosen custom mob name; it stays null when the roll fails, and a null value keeps the
     * creeper plain.
     */
    private String cmobName = null;
    /**
     * Set false on the first pass through either branch, so a later position update never rolls
     * again.
     */
    private boolean creation = true;
    /**
     * Guards the limit check and setup so they run at most once; it is cleared only after the roll
     * step has finished.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Called after super so the stored coordinates already match x, y and z; the flags in
        // firstSpawn turn repeat calls into no-ops.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll is 1 to 100 and must be at most the frequency. At 30, rolls 1 to 30 pass
        // (30 percent).
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.CREEPER);
            // Returning here on "frequency" keeps first true, so the next call goes on to the
            // limit check with that name and then skips the setup.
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
        // A null name is also checked; when the limit refuses, only a creeper with a custom name
        // is flagged dead.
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
            // The same HEALTH value, for example 20.0, sets GenericAttributes.a and the current
            // health of 20.0f; BURN is stored as fireTicks.
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // An empty or missing DISPLN hides the tag and skips setCustomName.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (getCustomNameVisible()) {
                // More than 64 characters is cut to 64, so a 70-character name keeps its first 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            // Effects and the CustomMobs-Filename metadata are applied at once, while equipment
            // waits for the scheduled task.
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            // Converts each Bukkit effect by type id, duration, amplifier and ambient flag into a
            // MobEffect.
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        // Scheduled with the plugin instance; the anonymous task reaches the creeper through
        // NMSEntityCreeper.this.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {

                HashMap<String, org.bukkit.inventory.ItemStack> eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // WEAPON goes to slot 0, BOOTS to 1, LEGGINGS to 2, CHESTPL to 3 and HELMET to 4.
                if (eq.containsKey("WEAPON")) {
                    NMSEntityCreeper.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }
                if (eq.containsKey("HELMET")) {
                    NMSEntityCreeper.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }
                if (eq.containsKey("CHESTPL")) {
                    NMSEntityCreeper.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }
                if (eq.containsKey("LEGGINGS")) {
                    NMSEntityCreeper.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }
                if (eq.containsKey("BOOTS")) {
                    NMSEntityCreeper.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }
                // The drop chances are lowered only after at least one EQUIP entry exists, since
                // an empty map returns earlier.
                NMSEntityCreeper.this.dropChances[0] = -0.1f;
                NMSEntityCreeper.this.dropChances[1] = -0.1f;
                NMSEntityCreeper.this.dropChances[2] = -0.1f;
                NMSEntityCreeper.this.dropChances[3] = -0.1f;
                NMSEntityCreeper.this.dropChances[4] = -0.1f;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            // Evaluated fresh on every call from the current locX, locY, locZ and the vanilla
            // answer.
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // On any exception the failure is reported and false is returned.
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "Creeper";
    }

    public static Integer getNMSTypeId() {
        return 50;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityCreeper.class;
    }
}
