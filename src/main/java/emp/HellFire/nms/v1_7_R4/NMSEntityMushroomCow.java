/*
 * Wraps a vanilla mushroom cow so that its first positioning can turn it into a configured custom
 * mob. Unlike the other wrappers, all limit handling and setup sit inside one branch. That branch
 * is entered when the cow already holds a name or when its single frequency roll passes. Inside
 * it, a name is chosen if needed, SpawnLimit is checked and updated, and health, burning, name
 * tag, potions and metadata are applied, with equipment deferred a tick. canSpawn hands the spawn
 * decision to BiomeUtil.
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

import net.minecraft.server.v1_7_R4.EntityMushroomCow;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityMushroomCow extends EntityMushroomCow {

    public NMSEntityMushroomCow(World world) {
        super(world);
    }

    /**
     * Once non-null, this name sends every position update back into firstSpawn's main branch.
     */
    private String cmobName = null;

    /**
     * Cleared after the first call, so the frequency roll happens only once.
     */
    private boolean creation = true;

    /**
     * Cleared once the limit check runs, so setup is done at most once.
     */
    private boolean first = true;

    /**
     * Runs after the vanilla update on every call; the flags inside decide whether anything
     * happens.
     */
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    @SuppressWarnings("deprecation")
    private void firstSpawn(double x, double y, double z) {
        // The limit and setup sit inside the roll branch (entered too by a group member, whose
        // name BiomeUtil set beforehand), so an unselected cow never touches the spawn limit.
        if (cmobName != null || creation && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            if (cmobName == null)
                cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.MUSHROOM_COW);
            // A frequency name returns here on this and every later call, so it never reaches the
            // limit or setup.
            if (cmobName.equalsIgnoreCase("frequency"))
                return;
            if (!first)
                return;
            first = false;
            // The name cannot be null at this point, so a refused cow is always marked dead.
            if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
                dead = true;
                return;
            }
            if (SpawnLimit.getInstance().canSpawn(cmobName))
                SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // HEALTH and BURN must be present in a non-empty map, since both are unboxed below;
            // max health is set first so setHealth is not clipped.
            if (data != null && !data.isEmpty()) {
                Double health = (Double) data.get("HEALTH");
                Integer burn = (Integer) data.get("BURN");
                String displayname = (String) data.get("DISPLN");
                getAttributeInstance(GenericAttributes.maxHealth).setValue(health.doubleValue());
                setHealth(health.floatValue());
                fireTicks = burn.intValue();
                setCustomNameVisible((displayname != null && displayname.length() > 0));
                if (getCustomNameVisible()) {
                    // DISPLN longer than 64 characters keeps only its first 64.
                    if (displayname.length() > 64)
                        displayname = displayname.substring(0, 64);
                    setCustomName(displayname);
                }
                handleEquipment(data);
                handlePotionEffects(data);
                getBukkitEntity().setMetadata("CustomMobs-Filename",
                        new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
                // Stops the custom cow from despawning.
                persistent = true;
                CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
            }
        } else {
            // A failed roll only clears creation; the cow stays vanilla and is never counted by
            // the limit.
            creation = false;
        }
    }

    /**
     * POTIONS must hold a list; each Bukkit effect becomes an NMS MobEffect with the same id,
     * duration, amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
        for (PotionEffect effect : effects)
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    @SuppressWarnings("unchecked")
    private void handleEquipment(Map<String, Object> data) {
        // Runs on the next main-thread tick. It copies each stored stack into slot 0 weapon, 1
        // boots, 2 leggings, 3 chestplate and 4 helmet, and lowers drop chances only when EQUIP
        // has an entry.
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

    @Override
    public boolean canSpawn() {
        try {
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX,
                    this.locY, this.locZ), this.getClass(), cmobName, world,
                    super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) { NMSEntity.handleListLoadFail(e); }
        return false;
    }

    public String getCmobName() {
        return cmobName;
    }

    /**
     * Static descriptors: the vanilla entity name string, a fixed numeric id and the NMS class
     * this subclass extends.
     */
    public static String getNMSTypeName() {
        return "MushroomCow";
    }

    public static Integer getNMSTypeId() {
        return 96;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityMushroomCow.class;
    }

}
