/*
 * Turns a vanilla iron golem into a configured custom mob the first time the server positions it.
 * Each setPositionRotation call runs firstSpawn. firstSpawn rolls once against the configured
 * frequency, picks a mob name through SpawnUtils and registers the entity with SpawnLimit. It then
 * applies health, burning, a name tag and potion effects at once, and equipment one tick later.
 * canSpawn passes the vanilla spawn answer to BiomeUtil, which makes the final decision.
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

import net.minecraft.server.v1_7_R4.EntityIronGolem;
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

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

    public NMSEntityIronGolem(World world) {
        super(world);
    }

    /**
     * Name of the chosen custom mob. Null leaves the golem vanilla, and the value frequency skips
     * the property setup.
     */
    private String cmobName = null;

    /**
     * Stays true until the first firstSpawn call, so the random roll and mob choice happen at most
     * once.
     */
    private boolean creation = true;

    /**
     * Stays true until the limit check has run once, so later position updates leave the entity as
     * it was set up.
     */
    private boolean first = true;

    /**
     * Runs firstSpawn after the vanilla update, so it receives the new coordinates; the flags
     * inside keep the roll and the setup from repeating.
     */
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    @SuppressWarnings("deprecation")
    private void firstSpawn(double x, double y, double z) {
        // Rolls 1..100 and needs a value not above the frequency, so a frequency of 30 gives 30
        // chances in 100; creation makes the roll happen once per entity.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.IRON_GOLEM);
            // On frequency this call ends with first still true, so the next position update
            // reaches the limit check with that name.
            if (cmobName.equalsIgnoreCase("frequency"))
                return;
        } else {
            creation = false;
        }
        if (!first)
            return;
        first = false;
        // A refused named mob is marked dead instead of spawned; a golem with a null name stays
        // alive but gets no further handling.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null)
                dead = true;
            return;
        }
        // The entity is counted under its name, null included, before any property lookup.
        if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // Missing or empty properties leave the golem's stats vanilla, even though the limit
            // has already counted it.
            if (data != null && !data.isEmpty()) {
                Double health = (Double) data.get("HEALTH");
                Integer burn = (Integer) data.get("BURN");
                String displayname = (String) data.get("DISPLN");
                // Max health is set before setHealth so the new value is not capped by the old
                // maximum; HEALTH 200.0 gives a maximum and current health of 200.
                getAttributeInstance(GenericAttributes.maxHealth).setValue(health.doubleValue());
                setHealth(health.floatValue());
                fireTicks = burn.intValue();
                setCustomNameVisible((displayname != null && displayname.length() > 0));
                if (getCustomNameVisible()) {
                    // Names over 64 characters are cut to 64 by substring(0, 64); a name of
                    // exactly 64 is kept whole.
                    if (displayname.length() > 64)
                        displayname = displayname.substring(0, 64);
                    setCustomName(displayname);
                }
                // Equipment lands on a later tick, while potion effects below apply at once.
                handleEquipment(data);
                handlePotionEffects(data);
                getBukkitEntity().setMetadata("CustomMobs-Filename",
                        new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
                // Keeps the custom golem from despawning.
                persistent = true;
                CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
            }
        }
    }

    /**
     * POTIONS must hold a list of Bukkit PotionEffect. Each one becomes an NMS MobEffect built
     * from its effect id, duration in ticks, amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
        for (PotionEffect effect : effects)
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    @SuppressWarnings("unchecked")
    private void handleEquipment(Map<String, Object> data) {
        // runTask defers the work to the next tick on the main thread, where EQUIP is read. The
        // slots are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet, each holding an NMS
        // copy of the stored stack.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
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
                    // negative chances keep the equipment from dropping
                    dropChances[0] = -0.1F;
                    dropChances[1] = -0.1F;
                    dropChances[2] = -0.1F;
                    dropChances[3] = -0.1F;
                    dropChances[4] = -0.1F;
                }
            }
        });
    }

    /**
     * BiomeUtil decides from the location, this class, the custom name and the vanilla result. Any
     * exception is reported through handleListLoadFail, and the spawn is refused.
     */
    public boolean canSpawn() {
        try {
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    /**
     * Static descriptors of the vanilla type this class extends: its entity name string, its
     * numeric id and its NMS class.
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
