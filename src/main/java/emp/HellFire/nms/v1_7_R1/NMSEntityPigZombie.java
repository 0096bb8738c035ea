/*
 * Lets a vanilla zombie pigman become a configured custom mob at its first positioning, optionally
 * as a baby. setPositionRotation forwards to firstSpawn. There, one frequency roll picks a name
 * through SpawnUtils, SpawnLimit is checked and updated, and specification values are applied:
 * health, fire ticks, display name, potion effects and scheduled equipment. Unlike the animal
 * classes, canSpawn caches nothing and asks BiomeUtil on every call.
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

import net.minecraft.server.v1_7_R1.EntityPigZombie;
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

/**
 * Tagged with the MONSTER target, where the ocelot and pig classes use ANIMAL.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityPigZombie extends EntityPigZombie {

    /**
     * Stays null unless the roll passes; then it holds the selectMob result.
     */
    private String cmobName = null;
    /**
     * Cleared on the first call by either branch, so only one roll is ever made.
     */
    private boolean creation = true;
    /**
     * Lets the limit check and specification setup run once, even after later repositioning.
     */
    private boolean first = true;

    public NMSEntityPigZombie(World world) {
        super(world);
    }

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // The vanilla positioning completes before firstSpawn reads the same coordinates.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {

        // Inclusive comparison on a 1..100 roll: frequency 10 passes rolls 1..10.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {//Custom mob not set yet..
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG_ZOMBIE);
            // This return keeps first true, so the next placement is counted under "frequency" and
            // stops at the check below.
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
        // If the limit refuses, only a named mob is flagged dead, and nothing is applied either
        // way.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                dead = true;
            }
            return;
        }

        // Plain pigmen reach addOne too, with a null name.
        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {

            return;
        }
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        if (data == null || data.isEmpty()) {
            return;
        }
        // TYPE must be present as a String; the match is case-insensitive, so "BabyPigman" also
        // makes a baby.
        String type = (String) data.get("TYPE");
        if (type.equalsIgnoreCase("babypigman")) {
            this.setBaby(true);
        }
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // One HEALTH value fills both the attribute instance and current health, for example 40.0
        // and 40.0f.
        this.getAttributeInstance(GenericAttributes.a).setValue(health);
        this.setHealth(health.floatValue());
        this.fireTicks = burn.intValue();
        // The name is shown and set only when DISPLN is non-null and non-empty.
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
            // Names over 64 characters become their first 64.
            if (displayname.length() > 64) {
                displayname = displayname.substring(0, 64);
            }
            this.setCustomName(displayname);
        }
        // Equipment waits for the scheduler, while potion effects apply now.
        this.handleEquipment(data);
        this.handlePotionEffects(data);
        // Records the chosen name on the Bukkit entity as CustomMobs-Filename.
        this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        // Rebuilds each Bukkit effect as a MobEffect from type id, duration, amplifier and ambient
        // flag.
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                // EQUIP is looked up when the task runs; if it is absent or empty, the drop
                // chances stay untouched.
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // Slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4.
                if (eq.containsKey("WEAPON")) {
                    setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }
                if (eq.containsKey("HELMET")) {
                    setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }
                if (eq.containsKey("CHESTPL")) {
                    setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }
                if (eq.containsKey("LEGGINGS")) {
                    setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }
                if (eq.containsKey("BOOTS")) {
                    setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }
                // All five drop chances are set to the same negative value, whichever slots were
                // filled.
                dropChances[0] = -0.1f;
                dropChances[1] = -0.1f;
                dropChances[2] = -0.1f;
                dropChances[3] = -0.1f;
                dropChances[4] = -0.1f;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Any exception is reported through NMSEntity.handleListLoadFail and turned into a
            // refusal.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "PigZombie";
    }

    public static Integer getNMSTypeId() {
        return 57;
    }

    /**
     * Returns the vanilla superclass, not the runtime subclass that canSpawn sends to BiomeUtil.
     */
    public static Class<?> getNMSTypeClass() {
        return EntityPigZombie.class;
    }

}
