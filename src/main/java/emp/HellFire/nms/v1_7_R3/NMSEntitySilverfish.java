/*
 * Replaces the vanilla silverfish so that a passed frequency roll on its first positioning turns
 * it into a named custom mob from plugin data. Each setPositionRotation call reaches firstSpawn.
 * There the creation and first flags keep the roll and the setup to a single run. The name is
 * checked and counted by SpawnLimit, then health, burning, display name and potion effects are
 * applied directly, and equipment on the following tick. Unlike a cached design, canSpawn consults
 * BiomeUtil on every call.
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

import net.minecraft.server.v1_7_R3.EntitySilverfish;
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
public class NMSEntitySilverfish extends EntitySilverfish {

    public NMSEntitySilverfish(World world) {
        super(world);
    }
    /**
     * Stays null when the roll fails or is skipped, which leaves the silverfish unchanged.
     */
    private String cmobName = null;
    private boolean creation = true, first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // firstSpawn runs after super so that the position it receives is already set on the
        // entity.
        firstSpawn(x, y, z);
    }

    /**
     * The setup runs only once because of the first flag. The roll passes when nextInt(100)+1,
     * from 1 to 100, is at most the frequency; a frequency of 50 passes 50 times in 100.
     */
    private void firstSpawn(double x, double y, double z) {
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SILVERFISH);
            // A "frequency" result returns before first is cleared; a later update then goes to
            // the limit check with that name and skips the property step.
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

        // Refused spawns get the dead flag only when a custom name was chosen.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {

            if (cmobName != null) {
                this.dead = true;
            }

            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {

            // The Bukkit view of this entity is counted against the chosen name.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }

        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {

            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

            // With no stored properties the mob keeps its counted slot but stays unchanged.
            if (data == null || data.isEmpty()) {
                return;
            }

            // HEALTH and BURN are unboxed, so a configured name needs both.
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // Visibility depends on a non-empty name, and the check below reads it back before
            // setting the name.
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));

            if (this.getCustomNameVisible()) {

                // A name over 64 characters is cut to 64.
                if (displayname.length() > 64) {

                    displayname = displayname.substring(0, 64);
                }

                this.setCustomName(displayname);
            }

            // Equipment is scheduled for the next tick, so it is applied after the potion effects.
            handleEquipment(data);

            handlePotionEffects(data);

            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {

        // The loop has no null check, so POTIONS must hold a list, possibly empty.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

        for (PotionEffect effect : effects) {

            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {

        // Runs on the next server tick on the main thread; the captured map is read then.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {

            @Override
            public void run() {

                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

                if (eq == null || eq.isEmpty()) {

                    return;
                }

                // Each present key is converted with asNMSCopy into its slot: 0 weapon, 4 helmet,
                // 3 chestplate, 2 leggings, 1 boots.
                if (eq.containsKey("WEAPON")) {

                    NMSEntitySilverfish.this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
                }

                if (eq.containsKey("HELMET")) {

                    NMSEntitySilverfish.this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
                }

                if (eq.containsKey("CHESTPL")) {

                    NMSEntitySilverfish.this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
                }

                if (eq.containsKey("LEGGINGS")) {

                    NMSEntitySilverfish.this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
                }

                if (eq.containsKey("BOOTS")) {

                    NMSEntitySilverfish.this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
                }

                // All five slots get -0.1 once EQUIP is non-empty, whether or not an item was set
                // there.
                NMSEntitySilverfish.this.dropChances[0] = -0.1F;
                NMSEntitySilverfish.this.dropChances[1] = -0.1F;
                NMSEntitySilverfish.this.dropChances[2] = -0.1F;
                NMSEntitySilverfish.this.dropChances[3] = -0.1F;
                NMSEntitySilverfish.this.dropChances[4] = -0.1F;
            }
        });
    }

    @Override
    public boolean canSpawn() {

        try {

            // The vanilla answer from super.canSpawn() is computed first and passed in with the
            // location, class and name.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {

            // Exceptions are passed to handleListLoadFail and the spawn is denied.
            NMSEntity.handleListLoadFail(e);

            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {

        return "Silverfish";
    }

    public static Integer getNMSTypeId() {

        return 60;
    }

    public static Class<?> getNMSTypeClass() {

        // The vanilla class is returned, not this subclass.
        return EntitySilverfish.class;
    }
}
