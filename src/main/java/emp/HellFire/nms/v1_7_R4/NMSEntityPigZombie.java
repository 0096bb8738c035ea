/*
 * Spawns zombie pigmen that may become configured custom mobs. Each position set runs the vanilla
 * placement and then firstSpawn. firstSpawn rolls the frequency once, picks a spec through
 * SpawnUtils and checks and counts it with SpawnLimit. It then reads the spec map to make the mob
 * a baby when asked and to apply health, fire, name, effects and metadata. Equipment follows in a
 * scheduled task. canSpawn defers to BiomeUtil with the vanilla answer and the spec name.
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

import net.minecraft.server.v1_7_R4.EntityPigZombie;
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
public class NMSEntityPigZombie extends EntityPigZombie {

    /**
     * Name of the selected spec, or null for an ordinary pigman.
     */
    private String cmobName = null;
    /**
     * creation limits the roll to one try and first limits the setup. They differ after a
     * "frequency" result, which returns before first is cleared.
     */
    private boolean creation = true;
    private boolean first = true;

    public NMSEntityPigZombie(World world) {
        super(world);
    }

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Runs on each position set, so firstSpawn guards itself with flags.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // Runs only once per entity: creation is cleared either way. It succeeds when a roll of 1
        // to 100 is at most the frequency, so a frequency of 10 means 10 chances in 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.PIG_ZOMBIE);
            // Leaves first true, so a later position set still runs the limit check with cmobName
            // "frequency" but skips the spec block.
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
        // Refusal kills the entity only when a name was chosen; with a null name the pigman
        // survives.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }
        // The entity is counted before its spec map is read, so an empty map still leaves it
        // counted.
        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
        }
        if ((cmobName != null) && (!cmobName.equalsIgnoreCase("frequency"))) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            
            String type = (String) data.get("TYPE");
            // TYPE is compared ignoring case, so "BabyPigman" also makes the mob a baby. This
            // happens before health and name are set.
            if (type.equalsIgnoreCase("babypigman")) {
                setBaby(true);
            }

            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // Raising the maximum first keeps a HEALTH of 50.0 from being capped at the old
            // maximum when current health is set.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            // BURN becomes the remaining burn time in ticks.
            this.fireTicks = burn;
            // A null or empty DISPLN hides the name, and the visibility flag then decides whether
            // setCustomName runs.
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));
            if (this.getCustomNameVisible()) {
                // Display names over 64 characters are trimmed to 64 characters.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            // The spec name is attached as plugin metadata on the Bukkit entity.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            // Keeps the mob from being removed by normal despawning.
            this.persistent = true;

            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }

    }

    private void handlePotionEffects(Map<String, Object> data) {
        // Converts each Bukkit PotionEffect to an NMS MobEffect by type id, duration, amplifier
        // and ambient flag.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {

            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }

                // Index mapping: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; slots
                // without a key are left as they are.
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
                // All five drop chances turn negative whenever the map holds any gear; an empty
                // map keeps the defaults.
                dropChances[0] = -0.10f;
                dropChances[1] = -0.10f;
                dropChances[2] = -0.10f;
                dropChances[3] = -0.10f;
                dropChances[4] = -0.10f;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            // BiomeUtil receives the vanilla verdict together with the location, class and spec
            // name, and its result is returned.
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),
                    this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Exceptions are passed to NMSEntity and the mob is treated as unable to spawn.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return this.cmobName;
    }

    /**
     * Static type name, id and base class, available without creating an entity.
     */
    public static String getNMSTypeName() {
        return "PigZombie";
    }

    public static Integer getNMSTypeId() {
        return 57;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityPigZombie.class;
    }
}
