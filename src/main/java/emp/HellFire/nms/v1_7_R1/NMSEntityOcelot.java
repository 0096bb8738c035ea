/*
 * Lets a vanilla ocelot become a configured custom mob the first time the server positions it.
 * setPositionRotation hands each placement to firstSpawn. On the first call, firstSpawn rolls
 * against the configured frequency, asks SpawnUtils for a mob name, and checks and counts
 * SpawnLimit. It then applies health, fire ticks, display name and potion effects from the mob's
 * specification map, and schedules equipment for a later tick. canSpawn asks BiomeUtil and caches
 * the answer once the specification has been applied.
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

import net.minecraft.server.v1_7_R1.EntityOcelot;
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
public class NMSEntityOcelot extends EntityOcelot {

    public NMSEntityOcelot(World world) {
        super(world);
    }

    /**
     * Name of the chosen custom mob; it stays null when the frequency roll fails, so null means a
     * plain ocelot throughout the class.
     */
    private String cmobName = null;
    /**
     * Cleared by whichever branch runs on the first call, so the frequency roll happens at most
     * once per entity.
     */
    private boolean creation = true;
    /**
     * Together with canSpawn below, this caches the BiomeUtil answer; once it is true, canSpawn()
     * returns the stored value.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    /**
     * Only read in firstSpawn, where it gates the caching step; this class never changes it.
     */
    private boolean repeat = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // The vanilla move runs first, then firstSpawn builds a Location from the same
        // coordinates.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {

        // nextInt(100)+1 gives 1..100 and the test is inclusive, so a frequency of 30 makes a roll of
        // 1..30 pass, 30 in 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {//Custom mob not set yet..
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.OCELOT);
            // A result of "frequency" returns with first still true, so the next placement skips
            // the roll, passes the first guard, is counted by SpawnLimit and then returns at the
            // frequency check below.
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
        // When the limit refuses, a named mob gets the inherited dead flag and a plain ocelot with
        // a null name is left alone; neither gets properties.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                dead = true;
            }
            return;
        }

        // After a failed roll cmobName is null, so a plain ocelot also reaches addOne, under a
        // null name.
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
        // The casts fix what the map must hold: HEALTH a Double, BURN an Integer, and DISPLN a
        // String or absent.
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // The one value sets both the attribute instance and current health, so a HEALTH of 30.0
        // gives 30.0f.
        this.getAttributeInstance(GenericAttributes.a).setValue(health);
        this.setHealth(health.floatValue());
        this.fireTicks = burn.intValue();
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
            // Names over 64 characters become their first 64 characters.
            if (displayname.length() > 64) {
                displayname = displayname.substring(0, 64);
            }
            this.setCustomName(displayname);
        }
        // Equipment is only scheduled here and lands on a later tick, while potion effects are
        // added at once.
        this.handleEquipment(data);
        this.handlePotionEffects(data);
        this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        // The check result is cached here, so later canSpawn calls return it without asking
        // BiomeUtil again. A group member (repeat cleared by BiomeUtil) skips it, so it spawns
        // no group of its own.
        if (repeat) {
            // canSpawn is assigned before preCheck is set, so this call still reaches BiomeUtil;
            // swapping the two would cache the initial false.
            canSpawn = canSpawn();
            preCheck = true;
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * The EQUIP entry is read inside the task, when the scheduler runs it on the main thread, not
     * at spawn time.
     */
    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // Slots used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; an absent key
                // leaves that slot unchanged.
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
                // All five drop chances get the same negative value, even for slots with no
                // configured item, but not when EQUIP was missing or empty.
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
            if (this.preCheck) {
                return this.canSpawn;
            }
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "Ozelot";
    }

    public static Integer getNMSTypeId() {
        return 98;
    }

    /**
     * Returns the vanilla superclass, whereas canSpawn passes getClass(), this subclass, to
     * BiomeUtil.
     */
    public static Class<?> getNMSTypeClass() {
        return EntityOcelot.class;
    }

}
