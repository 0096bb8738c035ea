/*
 * Spawns ocelots that may become configured custom mobs. Each position set runs the vanilla
 * placement and then firstSpawn. On its first call, firstSpawn rolls against the configured
 * frequency and asks SpawnUtils for a spec name. It then checks and counts that name with
 * SpawnLimit and applies health, fire ticks, a name, potion effects and metadata from the spec's
 * property map. Equipment is applied later in a scheduled task. canSpawn passes the vanilla answer
 * and the chosen name to BiomeUtil for the final decision.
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

import net.minecraft.server.v1_7_R4.EntityOcelot;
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
public class NMSEntityOcelot extends EntityOcelot {

    public NMSEntityOcelot(World world) {
        super(world);
    }
    /**
     * Name of the chosen custom spec, or null for a plain ocelot; it is also what SpawnLimit and
     * BiomeUtil receive.
     */
    private String cmobName = null;
    /**
     * creation guards the frequency roll and first guards the setup. They are kept apart because a
     * "frequency" result returns before first is cleared.
     */
    private boolean creation = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Setup hangs off this override, so it runs on every position set; firstSpawn relies on
        // its own flags to act only once.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // Runs only once per entity: creation is cleared on the first call whichever branch is
        // taken. A roll of 1 to 100 must be at most the frequency, so a frequency of 30
        // gives 30 winning rolls out of 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.OCELOT);
            // A "frequency" result leaves first set. The next position set skips the roll and
            // reaches the limit check with cmobName still "frequency", and the custom setup below
            // is then skipped.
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
        // A null cmobName also reaches this check. A refusal only marks the entity dead when some
        // name was chosen, so a plain ocelot is left alive.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }
        // The entity is counted before its spec is read, so it still counts toward the limit when
        // the property map turns out empty.
        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
        }
        if ((cmobName != null) && (!cmobName.equalsIgnoreCase("frequency"))) {
            
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }

            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // The maximum is raised before current health is set, so a HEALTH of 40.0 gives 40 of
            // 40 instead of being capped at the old maximum.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            // BURN is used directly as the number of ticks the mob burns.
            this.fireTicks = burn;
            this.setCustomNameVisible((displayname != null && displayname.length() > 0));
            if (this.getCustomNameVisible()) {
                // Names longer than 64 characters are cut to the first 64, so a 70-character name
                // becomes 64 characters.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            // Equipment goes through a scheduled task while potion effects are applied at once, so
            // the two land at different times.
            handleEquipment(data);
            handlePotionEffects(data);
            // Tags the Bukkit entity with its spec name under the plugin, so the name can be read
            // back from the entity later.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            // Marks the mob persistent so normal despawning leaves it in place.
            this.persistent = true;

            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        }

    }

    /**
     * Rebuilds each Bukkit PotionEffect as an NMS MobEffect from its type id, duration, amplifier
     * and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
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

                // Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet. A missing key
                // leaves that slot untouched.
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
                // All five drop chances become negative once any gear is present, including empty
                // slots. An empty or absent map returns early and keeps the defaults.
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
            // The vanilla check result goes in as an argument, so BiomeUtil makes the final call
            // alongside the location, class and spec name.
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),
                    this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Any exception is reported to NMSEntity and treated as "cannot spawn".
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return this.cmobName;
    }

    /**
     * Static, so the type name, id and base class can be read without an instance.
     */
    public static String getNMSTypeName() {
        return "Ozelot";
    }

    public static Integer getNMSTypeId() {
        return 98;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityOcelot.class;
    }
        
}
