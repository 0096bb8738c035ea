/*
 * Makes a server-side horse optionally become a custom mob when it is first positioned, and caches
 * its spawn verdict afterwards. setPositionRotation feeds each position to firstSpawn, which rolls
 * against the frequency, picks a name through SpawnUtils, checks and records the spawn with
 * SpawnLimit, then applies spec values. Those values are health, fire ticks, name, potions and a
 * metadata tag, with equipment following on a later tick. Once a named horse finishes setup,
 * canSpawn computes its verdict once, stores it, and returns the stored value on every later call.
 * The creation, first, preCheck and canSpawn fields carry this state between calls.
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

import net.minecraft.server.v1_7_R2.EntityHorse;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityHorse extends EntityHorse
{
    public NMSEntityHorse(World world)
    {
        super(world);

    }

    @Override
    public boolean canSpawn()
    {
        try
        {
            // Once preCheck is set, the stored verdict is returned and BiomeUtil is not asked
            // again.
            if (preCheck)
            {
                return canSpawn;
            }
            // Before caching, BiomeUtil decides using the location, class, chosen name and the
            // vanilla verdict.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
        }
        catch (Exception ex)
        {
            // An exception is reported and the method returns false, refusing the spawn.
            NMSEntity.handleListLoadFail(ex);
        }
        return false;
    }
    // CMOBS STUFF
    private String cmobName = null;

    private boolean creation = true; // allows picking a custom mob name only on the first spawn call

    /**
     * Set true only at the end of a completed custom setup, after canSpawn holds a computed
     * verdict.
     */
    private boolean preCheck = false; // for animals

    /**
     * Holds the cached verdict; its false default is never returned, because preCheck is set only
     * after it is filled.
     */
    private boolean canSpawn = false;   // for animals

    /**
     * Gates the caching step at the end of firstSpawn; it starts true.
     */
    private boolean repeat = true; // for animals

    /**
     * Cleared on the first call past the name pick, so limit and setup logic runs once per horse.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
    {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z)
    {
        // The roll is 1 to 100 and must be at most the frequency, so a frequency of 30
        // passes on 1 to 30. Both branches clear creation, so a name is picked at most once.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
        {
            creation = false;
            // Reached only on a passing roll, so with frequency 30 a roll of 31 leaves the horse
            // unnamed.
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.HORSE);
            // A "frequency" result returns before first is cleared and before the limit check.
            if (cmobName.equalsIgnoreCase("frequency"))
            {
                return;
            }
        }
        else
        {
            creation = false;
        }
        if (!first)
        {
            return;
        }
        first = false;
        // A refused named horse is marked dead; an unnamed horse is left alone.
        if (!SpawnLimit.getInstance().canSpawn(cmobName))
        {
            if (cmobName != null)
            {
                dead = true;
            }
            return;
        }
        if (SpawnLimit.getInstance().canSpawn(cmobName))
        {
            // Counts the horse even when cmobName is null, because the null check follows.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
        }
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
        {
            return;
        }
        // Missing or empty spec data stops here, so the spawn verdict is never cached for this
        // horse.
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        if (data == null || data.isEmpty())
        {
            return;
        }

        // HEALTH must be a Double and BURN an Integer; both are unboxed, so absent entries throw.
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        getAttributeInstance(GenericAttributes.a).setValue(health);
        setHealth(health.floatValue());
        fireTicks = burn;
        // Null or empty DISPLN means no visible name and no custom name set.
        setCustomNameVisible((displayname != null && displayname.length() > 0));
        if (getCustomNameVisible())
        {
            // A 70-character name is cut to its first 64 characters.
            if (displayname.length() > 64)
            {
                displayname = displayname.substring(0, 64);
            }
            setCustomName(displayname);
        }

        // Potions apply immediately, while equipment waits for the scheduled task.
        handleEquipment(data);
        handlePotionEffects(data);

        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);

        if (repeat)
        {
            // canSpawn() runs while preCheck is still false, so it computes a real verdict;
            // setting preCheck first would make it return the false default.
            canSpawn = canSpawn();
            preCheck = true;
        }
    }

    private void handlePotionEffects(Map<String, Object> data)
    {
        // POTIONS must be a list, possibly empty; a missing entry throws in the loop.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        for (PotionEffect effect : effects)
        {
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data)
    {
        // The body runs on a later server tick, reading EQUIP from the captured spec map.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

                if (eq == null || eq.isEmpty())
                {
                    return;
                }
                // Slot mapping: weapon 0, boots 1, leggings 2, chestplate 3, helmet 4, each item
                // converted to a server copy.
                if (eq.containsKey("WEAPON"))
                {
                    setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }
                if (eq.containsKey("HELMET"))
                {
                    setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }
                if (eq.containsKey("CHESTPL"))
                {
                    setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }
                if (eq.containsKey("LEGGINGS"))
                {
                    setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }
                if (eq.containsKey("BOOTS"))
                {
                    setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }

                // Drop chances for all five slots are set only when EQUIP had entries, right after
                // the items.
                dropChances[0] = -0.1F;
                dropChances[1] = -0.1F;
                dropChances[2] = -0.1F;
                dropChances[3] = -0.1F;
                dropChances[4] = -0.1F;
            }
        });
    }

    /**
     * Null when no custom name was picked for this horse.
     */
    public String getCmobName()
    {
        return cmobName;
    }

    /**
     * Static descriptors of the vanilla horse type, readable without an instance.
     */
    public static String getNMSTypeName()
    {
        return "EntityHorse";
    }

    public static Integer getNMSTypeId()
    {
        return 100;
    }

    public static Class<?> getNMSTypeClass()
    {
        return EntityHorse.class;
    }
}
