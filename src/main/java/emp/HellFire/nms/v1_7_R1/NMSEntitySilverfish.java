/*
 * A silverfish entity that can become a configured custom mob the first time it is positioned.
 * Every call to setPositionRotation reaches firstSpawn, which rolls against the configured
 * frequency and picks a name through SpawnUtils. It then checks and records the mob with
 * SpawnLimit and applies health, fire ticks, display name, potion effects, equipment on a later
 * tick and a metadata tag. The creation and first flags stop repeated moves from rolling or
 * applying the setup again. Unlike a cached check, canSpawn asks BiomeUtil each time it is called.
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

import net.minecraft.server.v1_7_R1.EntitySilverfish;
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
public class NMSEntitySilverfish extends EntitySilverfish {

    // CMobs
    private String cmobName = null;
    /**
     * Cleared on every branch of the frequency roll, so the roll and mob pick happen at most once.
     */
    private boolean creation = true;
    /**
     * Stops the limit check and custom setup from running on more than one positioning; it is
     * cleared before SpawnLimit is consulted.
     */
    private boolean first = true;

    public NMSEntitySilverfish(World world) {
        super(world);
    }

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // firstSpawn runs after the base class has stored the position, and on every move, relying
        // on its flags to do the work once.
        firstSpawn(x, y, z);
    }

    /**
     * Picks and applies a custom mob when the entity is first positioned.
     */
    private void firstSpawn(double x, double y, double z) {
        // Roll 1..100 and take a custom mob only when not above the frequency; at frequency 50, rolls
        // 1 to 50 pass. Every path clears creation, so the roll happens only on the first
        // positioning.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SILVERFISH);
            // A selected name of frequency leaves here with first still set.
            if (cmobName.equalsIgnoreCase("frequency"))
                return;
        } else
            creation = false;
        
        if (!first)
            return;
        first = false;
        /**
         * Spawn Limits
         */
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            // Only a silverfish that was given a custom mob name is killed when the limit is
            // reached; a null name just returns.
            if (cmobName != null)
                this.dead = true;
            return;
        } else if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        /**
         * End Spawn Limits
         */
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
            return;
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        if (data == null || data.isEmpty())
            return;

        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // HEALTH sets both the attribute value and current health, so a value of 20.0 gives a
        // silverfish at 20.0 health.
        this.getAttributeInstance(GenericAttributes.a).setValue(health);
        this.setHealth(health.floatValue());
        // BURN is copied straight into the fire tick counter.
        this.fireTicks = burn;

        this.setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (this.getCustomNameVisible()) {
            // Names over 64 characters are cut to their first 64 characters.
            if (displayname.length() > 64)
                displayname = displayname.substring(0, 64);
            this.setCustomName(displayname);
        }

        // Equipment is scheduled for a later tick, while effects and metadata are applied now.
        handleEquipment(data);
        handlePotionEffects(data);

        // Records the custom mob name on the Bukkit entity under the CustomMobs-Filename key.
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
    }
    
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        // Converts each Bukkit PotionEffect to a MobEffect using its type id, duration, amplifier
        // and ambient flag.
        for (PotionEffect effect : effects)
        this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    private void handleEquipment(Map<String, Object> data) {
        // The Runnable runs on the next server tick on the main thread and reads EQUIP from the
        // captured map then.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {

            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty())
                    return;

                // Slot numbers used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; each key
                // is optional.
                if (eq.containsKey("WEAPON"))
                    NMSEntitySilverfish.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                if (eq.containsKey("HELMET"))
                    NMSEntitySilverfish.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                if (eq.containsKey("CHESTPL"))
                    NMSEntitySilverfish.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                if (eq.containsKey("LEGGINGS"))
                    NMSEntitySilverfish.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                if (eq.containsKey("BOOTS"))
                    NMSEntitySilverfish.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

                // Any non-empty EQUIP map sets all five drop chances to -0.1f, even for slots with
                // no item.
                NMSEntitySilverfish.this.dropChances[0] = -0.1f;
                NMSEntitySilverfish.this.dropChances[1] = -0.1f;
                NMSEntitySilverfish.this.dropChances[2] = -0.1f;
                NMSEntitySilverfish.this.dropChances[3] = -0.1f;
                NMSEntitySilverfish.this.dropChances[4] = -0.1f;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            // BiomeUtil decides on every call, using the current position, the custom name (null
            // for a plain silverfish) and the base class result.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // An exception is reported through NMSEntity.handleListLoadFail and the spawn is
            // refused.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return this.cmobName;
    }
    
    /**
     * Static descriptors of the wrapped type: its name, numeric id and base class.
     */
    public static String getNMSTypeName() {
        return "Silverfish";
    }
    
    public static Integer getNMSTypeId() {
        return 60;
    }
    
    public static Class<?> getNMSTypeClass() {
        return EntitySilverfish.class;
    }

}
