/*
 * Replaces the vanilla skeleton so that, on its first positioning, a passed frequency roll makes
 * it a named custom mob built from plugin data. setPositionRotation feeds each update to
 * firstSpawn. The creation and first flags there keep the roll and the setup to one run.
 * SpawnLimit checks and counts the name. Then the optional wither type, health, burning, display
 * name and potion effects are applied, and equipment is added on the next tick. canSpawn checks
 * with BiomeUtil on every call.
 */
package emp.HellFire.nms.v1_7_R3;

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

import net.minecraft.server.v1_7_R3.EntitySkeleton;
import net.minecraft.server.v1_7_R3.GenericAttributes;
import net.minecraft.server.v1_7_R3.MobEffect;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySkeleton extends EntitySkeleton {

    public NMSEntitySkeleton(World world) {
        super(world);
    }
    /**
     * null means no custom definition was picked and the skeleton stays vanilla.
     */
    private String cmobName = null;
    private boolean creation = true, first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Calling after super gives firstSpawn coordinates that already match the entity.
        firstSpawn(x, y, z);
    }

    /**
     * The setup runs only once. The roll passes when nextInt(100)+1 is at most the frequency; for
     * example, a frequency of 10 gives 10 chances in 100.
     */
    private void firstSpawn(double x, double y, double z) {
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SKELETON);
            // Returning here leaves first set, so the next update passes the limit check with
            // "frequency" but skips the property setup.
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

        // On refusal only a named skeleton is flagged dead; without a name nothing happens.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {

            if (cmobName != null) {
                this.dead = true;
            }

            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {

            // Counts the Bukkit entity against the name within SpawnLimit.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }

        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {

            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

            // A name with empty or absent properties still holds its counted slot.
            if (data == null || data.isEmpty()) {
                return;
            }

            // TYPE must be present: a null value throws on equalsIgnoreCase. Only "witherskeleton"
            // in any case changes the type; every other value keeps the default skeleton.
            String type = (String) data.get("TYPE");

            if (type.equalsIgnoreCase("witherskeleton")) {

                this.setSkeletonType(1);
            }

            // HEALTH and BURN unbox into primitives, so every configured name must supply both.
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // The name becomes visible only when it is non-empty, and the following block depends
            // on that result.
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));

            if (this.getCustomNameVisible()) {

                // A name longer than 64 characters is cut to its first 64.
                if (displayname.length() > 64) {

                    displayname = displayname.substring(0, 64);
                }

                this.setCustomName(displayname);
            }

            // Equipment follows a tick later, after the effects applied next.
            handleEquipment(data);

            handlePotionEffects(data);

            // Stores the definition name on the Bukkit entity for code that only sees that side.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {

        // POTIONS is iterated directly and must be a list; each entry maps to a MobEffect by type
        // id, duration, amplifier and ambient flag.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        for (PotionEffect effect : effects) {

            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {

        // The task runs on the next tick on the main server thread; data is final for the
        // anonymous class.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {

            @Override
            public void run() {

                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

                if (eq == null || eq.isEmpty()) {

                    return;
                }

                // Present keys fill slots 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots;
                // absent keys change nothing.
                if (eq.containsKey("WEAPON")) {

                    NMSEntitySkeleton.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }

                if (eq.containsKey("HELMET")) {

                    NMSEntitySkeleton.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }

                if (eq.containsKey("CHESTPL")) {

                    NMSEntitySkeleton.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }

                if (eq.containsKey("LEGGINGS")) {

                    NMSEntitySkeleton.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }

                if (eq.containsKey("BOOTS")) {

                    NMSEntitySkeleton.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }

                // With EQUIP non-empty, every slot from 0 to 4 gets -0.1, even those left empty
                // above.
                NMSEntitySkeleton.this.dropChances[0] = -0.1F;
                NMSEntitySkeleton.this.dropChances[1] = -0.1F;
                NMSEntitySkeleton.this.dropChances[2] = -0.1F;
                NMSEntitySkeleton.this.dropChances[3] = -0.1F;
                NMSEntitySkeleton.this.dropChances[4] = -0.1F;
            }
        });
    }

    @Override
    public boolean canSpawn() {

        try {

            // super.canSpawn() is evaluated before the call and passed as the vanilla result for
            // BiomeUtil to combine.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {

            // An exception is reported through handleListLoadFail and the skeleton may not spawn.
            NMSEntity.handleListLoadFail(e);

            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {

        return "Skeleton";
    }

    public static Integer getNMSTypeId() {

        return 51;
    }

    public static Class<?> getNMSTypeClass() {

        // Gives the vanilla base class, not this subclass.
        return EntitySkeleton.class;
    }
}
