/*
 * Wraps a vanilla magma cube so that its first positioning can turn it into a configured custom
 * mob. firstSpawn rolls once per entity, chooses a name through SpawnUtils, checks and updates
 * SpawnLimit, and then applies the mob's stored properties. Those properties are size, health,
 * burning, name tag, potion effects and metadata, with equipment deferred by one server tick.
 * canSpawn hands the spawn decision, together with the vanilla answer, to BiomeUtil.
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

import net.minecraft.server.v1_7_R4.EntityMagmaCube;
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
public class NMSEntityMagmaCube extends EntityMagmaCube {

    public NMSEntityMagmaCube(World world) {
        super(world);
    }

    /**
     * Null keeps the cube vanilla; frequency is carried but skips property setup.
     */
    private String cmobName = null;

    /**
     * Guards the frequency roll so it happens on the first call only.
     */
    private boolean creation = true;

    /**
     * Guards the limit check and setup so they run once per entity.
     */
    private boolean first = true;

    /**
     * Every position update goes through firstSpawn after the vanilla update.
     */
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    @SuppressWarnings("deprecation")
    private void firstSpawn(double x, double y, double z) {
        // Rolls 1..100 against the frequency; with frequency 50 the chance is 50 in 100, and
        // creation stops any second roll.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.MAGMA_CUBE);
            // Returning here leaves first true, so a later position update still runs the limit
            // check with the frequency name.
            if (cmobName.equalsIgnoreCase("frequency"))
                return;
        } else {
            creation = false;
        }
        if (!first)
            return;
        first = false;
        // Only a cube with a custom name is killed when the limit refuses; a null-named cube
        // simply keeps its vanilla form.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null)
                dead = true;
            return;
        }
        // Counts this entity under its name, which may be null here, before any properties are
        // read.
        if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data != null && !data.isEmpty()) {
                // TYPE must be present. Only the value lavaslime, matched in any case, applies
                // SLIMESIZE, which must then be an Integer.
                String type = (String) data.get("TYPE");
                if (type.equalsIgnoreCase("lavaslime"))
                    setSize(((Integer) data.get("SLIMESIZE")).intValue());
                // Resizing happens first, so the HEALTH lines below set the final maximum and
                // current health. HEALTH and BURN must be present, because they are unboxed.
                Double health = (Double) data.get("HEALTH");
                Integer burn = (Integer) data.get("BURN");
                String displayname = (String) data.get("DISPLN");
                // Raising the maximum before setHealth keeps the new health from being clipped;
                // with HEALTH 40.0 both values end at 40.
                getAttributeInstance(GenericAttributes.maxHealth).setValue(health.doubleValue());
                setHealth(health.floatValue());
                fireTicks = burn.intValue();
                // A null or empty DISPLN hides the name tag and sets no custom name.
                setCustomNameVisible((displayname != null && displayname.length() > 0));
                if (getCustomNameVisible()) {
                    // Names longer than 64 characters are cut to their first 64.
                    if (displayname.length() > 64)
                        displayname = displayname.substring(0, 64);
                    setCustomName(displayname);
                }
                handleEquipment(data);
                handlePotionEffects(data);
                // Stores the custom mob name on the Bukkit entity, owned by the plugin, under
                // CustomMobs-Filename.
                getBukkitEntity().setMetadata("CustomMobs-Filename",
                        new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
                // Stops the custom cube from despawning.
                persistent = true;
                CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
            }
        }
    }

    /**
     * Converts each Bukkit PotionEffect in POTIONS to an NMS MobEffect using its id, duration,
     * amplifier and ambient flag; the list must be present.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
        for (PotionEffect effect : effects)
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    @SuppressWarnings("unchecked")
    private void handleEquipment(Map<String, Object> data) {
        // Equipment is set on the next main-thread tick. Slot 0 takes the weapon, 4 the helmet, 3
        // the chestplate, 2 the leggings and 1 the boots. Drop chances change only when EQUIP has
        // an entry.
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
     * Combines the vanilla result with BiomeUtil's biome and list rules; on any exception the
     * failure is reported and false is returned.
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
     * Static descriptors: the vanilla entity name string, a fixed numeric id and the NMS class
     * this subclass extends.
     */
    public static String getNMSTypeName() {
        return "LavaSlime";
    }

    public static Integer getNMSTypeId() {
        return 62;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityMagmaCube.class;
    }

}
