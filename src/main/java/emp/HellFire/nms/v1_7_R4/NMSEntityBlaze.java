/*
 * Replaces the server's blaze so that, the first time it is positioned, it may become a configured
 * custom mob. setPositionRotation calls firstSpawn, which rolls against the configured frequency
 * and asks SpawnUtils for a mob name at that spot. It then checks and records the name with
 * SpawnLimit and applies health, fire ticks, display name, potions and equipment from the mob's
 * property map. The creation flag limits the roll to one attempt and first limits the rest to one
 * pass. canSpawn hands the final decision to BiomeUtil with the chosen name.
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

import net.minecraft.server.v1_7_R4.EntityBlaze;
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
public class NMSEntityBlaze extends EntityBlaze {

    public NMSEntityBlaze(World world) {
        super(world);
    }

    //Holds the selected custom mob name
    private String cmobName = null;
    /**
     * Cleared on the first firstSpawn call in either branch, so the frequency roll and mob
     * selection happen at most once per entity.
     */
    private boolean creation = true;
    //Prevents double entity spawn
    private boolean first = true;

    /**
     * Every positioning call runs firstSpawn after the base update; the flags in firstSpawn stop
     * later calls from selecting or applying properties again.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z){
        // Rolls a number from 1 to 100 and selects a custom mob only if it is at most the
        // frequency. For example, a frequency of 30 passes on rolls 1 to 30, so 30 percent.
        if(creation && cmobName == null && new Random().nextInt(100) +1 <= CustomMobs.data().getFrequency()){
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.BLAZE);

            // Returning here leaves first set, so the next positioning call skips the roll and
            // goes on below with a null name, as an ordinary blaze.
            if(cmobName == null)
                return;

            // A selected name of "frequency" is treated like no custom mob and stops here.
            if(cmobName.equalsIgnoreCase("frequency"))
                return;
        } else {
            creation = false;
        }

        // Everything below runs at most once, on the first call that gets this far.
        if(!first)
            return;
        first = false;

        // When SpawnLimit refuses the name, a custom mob is marked dead; a plain mob with a null
        // name is left alone.
        if(!SpawnLimit.getInstance().canSpawn(cmobName)){
            if(cmobName != null)
                dead = true;
            return;
        }
        // Registers this entity with SpawnLimit under the name, which is null for a plain mob.
        if(SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
            return;
        }

        // Apply custom mob properties
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        if (data == null || data.isEmpty())
            return;

        // These values are read by cast, so HEALTH must be a Double, BURN an Integer and DISPLN a
        // String; health and burn are unboxed below and must be present.
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // The max-health attribute is set before current health, so the mob starts full: for
        // example, HEALTH 40.0 gives 40 of 40.
        this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
        this.setHealth(health.floatValue());
        this.fireTicks = burn;
        // The name is shown only when DISPLN is non-empty and is cut to 64 characters, so a
        // 70-character name keeps characters 0 to 63.
        this.setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (this.getCustomNameVisible()) {
            if (displayname.length() > 64)
                displayname = displayname.substring(0, 64);

            this.setCustomName(displayname);
        }

        // Equipment is set on a scheduled task, while potion effects are added right away.
        handleEquipment(data);
        handlePotionEffects(data);

        // Tags the Bukkit entity with the mob name under the plugin, and persistent keeps the mob
        // from despawning.
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        this.persistent = true;
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
    }

    /**
     * Turns each Bukkit PotionEffect in POTIONS into an NMS MobEffect through the effect type's
     * numeric id; POTIONS must be present because the list is iterated directly.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects)
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    /**
     * Runs through the Bukkit scheduler on a later server tick; keys missing from EQUIP leave
     * their slots unchanged.
     */
    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty())
                    return;

                // By the keys used here, slot 0 holds the weapon, 1 boots, 2 leggings, 3
                // chestplate and 4 helmet.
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

                //Prevent equipment from dropping
                dropChances[0] = -0.1F;
                dropChances[1] = -0.1F;
                dropChances[2] = -0.1F;
                dropChances[3] = -0.1F;
                dropChances[4] = -0.1F;
            }
        });
    }


    /**
     * BiomeUtil gets the vanilla result and the chosen name and gives the final answer; any
     * exception is passed to NMSEntity and the spawn is refused.
     */
    @Override
    public boolean canSpawn() {
        try {
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    /**
     * @return cmobName variable
     */
    public String getCmobName() {
        // Null for a plain blaze; it can also hold "frequency" if that name was selected.
        return cmobName;
    }

    /**
     * @return NMSType Name
     */
    public static String getNMSTypeName(){
        return "Blaze";
    }

    /**
     * @return NMSType ID
     */
    public static Integer getNMSTypeId() {
        return 61;
    }

    /**
     * @return NMS Class Type
     */
    public static Class<?> getNMSTypeClass() {
        // Returns the vanilla base class, not this subclass.
        return EntityBlaze.class;
    }
}
