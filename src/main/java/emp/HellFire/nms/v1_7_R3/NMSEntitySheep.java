/*
 * Turns a vanilla sheep into a configured custom mob the first time the server positions it, when
 * a random roll passes. setPositionRotation hands each position update to firstSpawn. firstSpawn
 * picks a name through SpawnUtils, checks and counts it with SpawnLimit, then applies health,
 * burning, display name and potion effects, with equipment one tick later. The creation and first
 * flags keep the roll and the setup to one run per entity. canSpawn asks BiomeUtil, and after a
 * custom setup it returns a result that firstSpawn stored.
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

import net.minecraft.server.v1_7_R3.EntitySheep;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntitySheep extends EntitySheep {

    public NMSEntitySheep(World world) {
        super(world);
    }
    /**
     * Name of the chosen custom mob definition; it stays null when the roll fails, and the sheep
     * is then left plain.
     */
    private String cmobName = null;
    /**
     * creation guards the roll and first guards the setup; preCheck marks that canSpawn holds a
     * stored answer for canSpawn().
     */
    private boolean creation = true, preCheck = false, canSpawn = false, repeat = true, first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Running after super means the entity is already placed at x, y, z when firstSpawn builds
        // its Location.
        firstSpawn(x, y, z);
    }

    /**
     * Runs on every position update, but the first flag below lets the setup happen only once. The
     * roll passes when nextInt(100)+1, a value from 1 to 100, is at most the frequency; a frequency
     * of 30 passes for rolls 1 to 30, so 30 in 100.
     */
    private void firstSpawn(double x, double y, double z) {
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SHEEP);
            // On a "frequency" result this returns before first is cleared, so the next update
            // skips the roll and reaches the limit check with that name, while the block at the
            // property step skips it.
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

        // When the limit refuses, only a sheep that received a custom name gets the dead flag; a
        // plain one is kept.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {

            if (cmobName != null) {
                this.dead = true;
            }

            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {

            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }

        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {

            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

            // A name without stored properties keeps its counted slot but changes nothing on the
            // sheep.
            if (data == null || data.isEmpty()) {
                return;
            }

            // HEALTH and BURN are unboxed below, so both must be present for every configured
            // name.
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));

            if (this.getCustomNameVisible()) {

                // Names longer than 64 characters are cut to their first 64.
                if (displayname.length() > 64) {

                    displayname = displayname.substring(0, 64);
                }

                this.setCustomName(displayname);
            }

            // Equipment lands a tick later through the scheduler, after the potion effects below.
            handleEquipment(data);

            handlePotionEffects(data);

            // The metadata lets code that holds only the Bukkit entity read back the definition
            // name.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);

            if (repeat) {

                // cache the biome check so later canSpawn calls reuse it
                canSpawn = canSpawn();
                preCheck = true;
            }
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {

        // POTIONS must be present; each Bukkit effect becomes a MobEffect from its type id,
        // duration, amplifier and ambient flag.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        for (PotionEffect effect : effects) {

            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {

        // runTask queues the body for the next server tick on the main thread; data is final so
        // the anonymous class can read it.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {

            @Override
            public void run() {

                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

                if (eq == null || eq.isEmpty()) {

                    return;
                }

                // Slots used are 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots; an absent
                // key leaves that slot as it was.
                if (eq.containsKey("WEAPON")) {

                    NMSEntitySheep.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }

                if (eq.containsKey("HELMET")) {

                    NMSEntitySheep.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }

                if (eq.containsKey("CHESTPL")) {

                    NMSEntitySheep.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }

                if (eq.containsKey("LEGGINGS")) {

                    NMSEntitySheep.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }

                if (eq.containsKey("BOOTS")) {

                    NMSEntitySheep.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }

                // All five chances are set to -0.1 whenever EQUIP is non-empty, also for slots
                // that received no item.
                NMSEntitySheep.this.dropChances[0] = -0.1F;
                NMSEntitySheep.this.dropChances[1] = -0.1F;
                NMSEntitySheep.this.dropChances[2] = -0.1F;
                NMSEntitySheep.this.dropChances[3] = -0.1F;
                NMSEntitySheep.this.dropChances[4] = -0.1F;
            }
        });
    }

    public String getCmobName() {
        return cmobName;
    }

    @Override
    public boolean canSpawn() {

        try {

            // After firstSpawn has stored a result, later checks return it without another biome
            // lookup.
            if (preCheck) {

                return canSpawn;
            }

            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {

            // Any exception goes to handleListLoadFail and the spawn is refused.
            NMSEntity.handleListLoadFail(e);

            return false;
        }
    }

    public static String getNMSTypeName() {

        return "Sheep";
    }

    public static Integer getNMSTypeId() {

        return 91;
    }

    public static Class<?> getNMSTypeClass() {

        // Returns the vanilla base class rather than this subclass.
        return EntitySheep.class;
    }
}
