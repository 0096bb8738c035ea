/*
 * Replaces the server's blaze so that, when it is first positioned, it may roll to become a
 * configured custom mob and take that mob's health, fire ticks, name, equipment and potion
 * effects. setPositionRotation passes each position update to firstSpawn. The creation and first
 * flags make the roll and the setup run at most once. SpawnLimit is asked before setup, and an
 * over-limit blaze with a chosen name is marked dead. canSpawn hands the decision to BiomeUtil,
 * and the static getNMSType methods describe this type.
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

import net.minecraft.server.v1_7_R2.EntityBlaze;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityBlaze extends EntityBlaze
{
    public NMSEntityBlaze(World world)
    {
        super(world);
    }


    /**
     * Name of the chosen custom mob spec, or null when none was chosen; it keys SpawnLimit, the
     * spec lookup and the stored metadata. A selectMob result of "frequency" is kept here but
     * handled like null.
     */
    private String cmobName = null;
    private boolean creation = true;
    /**
     * Cleared by the first call that reaches the limit check; if the roll block returns early,
     * this stays true and a later position update runs the check instead.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch)
    {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    /**
     * Runs on every position update. Only the first call may pick a custom mob, and only the first
     * call gets past the !first check.
     */
    private void firstSpawn(double x, double y, double z)
    {
        // nextInt(100)+1 yields 1..100, and the test is inclusive. A frequency of 30 passes on 30 of
        // 100 values; a frequency of 0 never passes.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
        {
            // Cleared before selectMob, so the roll never repeats even when selection gives no
            // name.
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.BLAZE);
            if (cmobName == null)
                return;
            if (cmobName.equalsIgnoreCase("frequency"))
                return;
        }
        else
            creation = false;
        if (!first)
            return;
        first = false;

        // A refusal removes only custom mobs by setting dead; a plain blaze just skips setup. When
        // allowed, addOne registers this entity under the name, null included.
        if (!SpawnLimit.getInstance().canSpawn(cmobName))
        {
            if (cmobName != null)
                dead = true;
            return;
        }
        else if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency"))
            return;

        final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        // Without spec properties the blaze keeps its vanilla stats but stays counted under its
        // name.
        if (data == null || data.isEmpty())
            return;

        // The casts and the unboxing below need HEALTH as a Double and BURN as an Integer, both
        // present.
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        getAttributeInstance(GenericAttributes.a).setValue(health);
        setHealth(health.floatValue());
        fireTicks = burn;
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible())
        {
            // Names longer than 64 characters are cut to 64; a 70-character name becomes 64
            // characters.
            if (displayname.length() > 64)
                displayname = displayname.substring(0, 64);
            setCustomName(displayname);
        }
        // Equipment waits for a scheduled task, while potion effects apply at once.
        handleEquipment(data);
        handlePotionEffects(data);

        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
    }

    /**
     * Builds an NMS MobEffect from each Bukkit effect's type id, duration, amplifier and ambient
     * flag; POTIONS must hold a list.
     */
    private void handlePotionEffects(Map<String, Object> data)
    {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects)
        {
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
                    effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * The task reads EQUIP only when it runs and puts WEAPON, BOOTS, LEGGINGS, CHESTPL and HELMET
     * in slots 0 to 4 in that order, as NMS copies.
     */
    private void handleEquipment(final Map<String, Object> data)
    {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable()
        {
            public void run()
            {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty())
                    return;
                if(eq.containsKey("WEAPON"))
                    setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                if(eq.containsKey("HELMET"))
                    setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                if(eq.containsKey("CHESTPL"))
                    setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                if(eq.containsKey("LEGGINGS"))
                    setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                if(eq.containsKey("BOOTS"))
                    setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                // All five drop chances become -0.1F, even slots left empty; a missing or empty
                // EQUIP map returns first and leaves them unchanged.
                dropChances[0] = -0.1F;
                dropChances[1] = -0.1F;
                dropChances[2] = -0.1F;
                dropChances[3] = -0.1F;
                dropChances[4] = -0.1F;
            }
        });
    }

    public String getCmobName()
    {
        return cmobName;
    }

    /**
     * BiomeUtil decides from the location, this class, the custom name and the vanilla result; any
     * exception goes to handleListLoadFail and yields false.
     */
    @Override
    public boolean canSpawn()
    {
        try
        {
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), locX, locY, locZ),
                    this.getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
        } catch (Exception e)
        {
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    public static String getNMSTypeName()
    {
        return "Blaze";
    }

    public static Integer getNMSTypeId()
    {
        return 61;
    }

    public static Class<?> getNMSTypeClass()
    {
        return EntityBlaze.class;
    }
}
