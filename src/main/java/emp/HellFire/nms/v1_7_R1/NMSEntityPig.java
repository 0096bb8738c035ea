/*
 * Gives a vanilla pig the same chance to become a custom mob when the server first positions it.
 * firstSpawn rolls once against the configured frequency, picks a name through SpawnUtils, and
 * enforces and records the SpawnLimit. For a named mob it then copies health, burn ticks, display
 * name, potion effects and, on a later tick, equipment from the specification map. canSpawn defers
 * to BiomeUtil until a result has been stored at the end of firstSpawn.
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

import net.minecraft.server.v1_7_R1.EntityPig;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityPig extends EntityPig {

    public NMSEntityPig(World world) {
        super(world);
    }

    /**
     * Null for a plain pig; otherwise the name returned by selectMob, which also becomes the
     * metadata value.
     */
    private String cmobName = null;
    /**
     * Only the first firstSpawn call can roll, because both branches clear this.
     */
    private boolean creation = true;
    private boolean preCheck = false;
    private boolean canSpawn = false;
    /**
     * Gates the final caching step; no code in this class clears it.
     */
    private boolean repeat = true;
    /**
     * Makes the limit check and property setup run once per entity, however often it is
     * repositioned.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // A roll of 1..100 passes only when it is at most the configured frequency, so 50 gives 50
        // in 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {//Custom mob not set yet..
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG);
            // Returning here leaves first true, so a later placement skips the roll, is counted
            // under "frequency" and then stops at the check below.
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
        // A refused named mob is flagged dead and returns before any property is applied; a
        // refused plain pig just returns.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                dead = true;
            }
            return;
        }

        // A pig that failed the roll is still passed to addOne, with a null name.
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
        String type = (String) data.get("TYPE");
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // HEALTH is written to the attribute instance and to current health, so 12.0 becomes 12.0f
        // in both.
        this.getAttributeInstance(GenericAttributes.a).setValue(health);
        this.setHealth(health.floatValue());
        // BURN is copied directly as the fire tick count.
        this.fireTicks = burn.intValue();
        // Visibility is turned on only for a non-null, non-empty name, and only then is the name
        // set.
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
            // Names longer than 64 characters are cut to 64.
            if (displayname.length() > 64) {
                displayname = displayname.substring(0, 64);
            }
            this.setCustomName(displayname);
        }
        // Equipment is applied through the scheduler on a later tick; potions are applied
        // immediately.
        this.handleEquipment(data);
        this.handlePotionEffects(data);
        // Stores cmobName on the Bukkit entity under CustomMobs-Filename, so the chosen name can
        // be read back from it.
        this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        // The value is computed first and preCheck is set after, so BiomeUtil is consulted once
        // and later canSpawn calls return the stored result.
        if (repeat) {
            canSpawn = canSpawn();
            preCheck = true;
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        // Each Bukkit effect becomes a MobEffect built from its type id, duration, amplifier and
        // ambient flag.
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                // Missing or empty EQUIP ends the task before the drop chances are changed.
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // WEAPON goes to slot 0, BOOTS to 1, LEGGINGS to 2, CHESTPL to 3 and HELMET to 4,
                // each converted with asNMSCopy.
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
                dropChances[0] = -0.1f;
                dropChances[1] = -0.1f;
                dropChances[2] = -0.1f;
                dropChances[3] = -0.1f;
                dropChances[4] = -0.1f;
            }
        });
    }

    public String getCmobName() {
        return cmobName;
    }

    @Override
    public boolean canSpawn() {
        try {
            // Before preCheck is set, each call passes the current position, runtime class, custom
            // name and vanilla result to BiomeUtil.
            if (this.preCheck) {
                return this.canSpawn;
            }
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Exceptions are reported through NMSEntity.handleListLoadFail, and the spawn is
            // refused.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public static String getNMSTypeName() {
        return "Pig";
    }

    public static Integer getNMSTypeId() {
        return 90;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityPig.class;
    }

}
