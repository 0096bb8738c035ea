/*
 * Subclasses the server's ghast so that a freshly placed ghast may become a configured custom mob.
 * Every setPositionRotation call forwards to firstSpawn, where the creation flag allows one chance
 * roll and mob pick, and the first flag allows one setup pass. Setup counts the entity with
 * SpawnLimit, then applies health, fire ticks, display name, potion effects and deferred equipment
 * from the mob's property map, and tags the Bukkit entity with the chosen name. canSpawn hands the
 * spawn decision, along with the vanilla answer, to BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntityGhast;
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
public class NMSEntityGhast extends EntityGhast {

    public NMSEntityGhast(World world) {
        super(world);
    }

    private String cmobName = null;
    /**
     * creation turns false on the first firstSpawn call whatever the roll gives; first is cleared
     * only after the early return for "frequency", so a later position update can still reach
     * setup.
     */
    private boolean creation = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        // Vanilla positioning runs before firstSpawn; later position updates call firstSpawn too,
        // and the flags decide what those calls still do.
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // A roll of 1..100 must be at most the frequency, so a frequency of 30 passes on
        // rolls 1..30 (30%). The roll only happens while creation is true and no name is set, so
        // each entity gets one roll.
        if (creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.GHAST);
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

        // cmobName is passed as it stands, which is null when the roll failed. Only a refused
        // custom mob is marked dead; a refused plain ghast stays alive and skips setup.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                dead = true;
            }
            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
        }

        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // With no properties the ghast stays vanilla, even though SpawnLimit has already
            // counted it.
            if (data == null || data.isEmpty()) {
                return;
            }

            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // With HEALTH 40.0, both the attribute value and the current health become 40.0; BURN
            // is written straight into fireTicks.
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));
            if (this.getCustomNameVisible()) {
                // Names longer than 64 characters are cut to their first 64 characters.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }

            // Potion effects apply now, while equipment waits for a scheduled task, so the
            // metadata and the debug line are written before any equipment.
            handleEquipment(data);
            handlePotionEffects(data);

            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }
    }

    @SuppressWarnings("unchecked")
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(final Map<String, Object> data) {
        // runTask runs this on a later main-thread tick. Slots are WEAPON 0, BOOTS 1, LEGGINGS 2,
        // CHESTPL 3 and HELMET 4; a missing key leaves its slot as it was.
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty()) {
                    return;
                }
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
                // All five drop chances become -0.1F, empty slots included, but only when EQUIP
                // had an entry, because of the early return above.
                dropChances[0] = -0.1F;
                dropChances[1] = -0.1F;
                dropChances[2] = -0.1F;
                dropChances[3] = -0.1F;
                dropChances[4] = -0.1F;
            }
        });
    }

    @Override
    public boolean canSpawn() {
        try {
            // super.canSpawn() is evaluated before BiomeUtil sees it, together with the location,
            // class, custom name and Bukkit entity. Any exception is handed to
            // NMSEntity.handleListLoadFail and the spawn is refused.
            return BiomeUtil.canSpawn(
                    new Location(
                            world.getWorld(),
                            this.locX, this.locY, this.locZ),
                    this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "Ghast";
    }

    public static Integer getNMSTypeId() {
        return 56;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityGhast.class;
    }
}
