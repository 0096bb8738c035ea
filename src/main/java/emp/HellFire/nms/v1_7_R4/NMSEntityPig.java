/*
 * Spawns pigs that may become configured custom mobs. The vanilla position set is followed by a
 * one-time setup that rolls against the frequency and picks a spec through SpawnUtils. The setup
 * then checks and counts the spec with SpawnLimit and applies health, fire, name, effects and
 * metadata, with equipment coming later in a scheduled task. After applying a spec it runs the
 * spawn check once and caches the answer. canSpawn then returns that cached value instead of
 * asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R4.EntityPig;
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
public class NMSEntityPig extends EntityPig {

    public NMSEntityPig(World world) {
        super(world);
    }
    /**
     * Chosen spec name, or null for an ordinary pig.
     */
    private String cmobName = null;
    private boolean creation = true;
    /**
     * preCheck says whether canSpawn below holds a cached answer. repeat starts true and nothing
     * in this class clears it.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    private boolean repeat = true;
    private boolean first = true;
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Called on every position set, which is why firstSpawn keeps once-only flags.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // Runs only once per entity: creation is cleared on the first call either way. The chance
        // is rolls 1 to 100 not above the frequency, so a frequency of 50 gives 50 out of
        // 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.PIG);
            // Returning here keeps first set. The next position set then reaches the limit check
            // with cmobName equal to "frequency" and skips the spec block.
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
        // Plain pigs (null name) pass through even when refused; only a named pig is marked dead.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }
        // Counting happens before the spec lookup, so a pig with an empty property map is still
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
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // The maximum is set before current health so that, say, 30.0 is not clipped to the
            // previous maximum.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;
            // The name is shown only when DISPLN is non-empty, and that flag then gates the
            // setCustomName call.
            this.setCustomNameVisible(displayname != null && (displayname.length() > 0));
            if (this.getCustomNameVisible()) {
                // Names over 64 characters keep only their first 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            // Stores the spec name as plugin metadata on the Bukkit entity.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            // Persistent mobs are skipped by normal despawning.
            this.persistent = true;
            CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
            if(repeat) {
                // preCheck is still false here, so this call goes through BiomeUtil once. Setting
                // preCheck afterwards makes later calls reuse the stored result. Pigs without a
                // spec never cache and ask BiomeUtil each time.
                this.canSpawn = this.canSpawn();
                this.preCheck = true;
            }
        }

    }

    private void handlePotionEffects(Map<String, Object> data) {
        // Each Bukkit effect becomes an NMS MobEffect with the same type id, duration, amplifier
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

                // Slot indices: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; any absent
                // key leaves its slot alone.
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
                // Drop chances for every slot are set negative, but only when the equipment map is
                // non-empty.
                dropChances[0] = -0.10f;
                dropChances[1] = -0.10f;
                dropChances[2] = -0.10f;
                dropChances[3] = -0.10f;
                dropChances[4] = -0.10f;
            }
        });
    }

    public String getCmobName() {
        return this.cmobName;
    }

    @Override
    public boolean canSpawn() {
        try {
            // Once a spec has been applied, the answer computed during setup is returned
            // unchanged.
            if(preCheck){
                return canSpawn;
            }
            // Otherwise the vanilla result is handed to BiomeUtil with the location, class and
            // spec name.
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),
                    this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Failures are reported through NMSEntity and count as not spawnable.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }


    /**
     * Static type name, id and base class for this subclass, readable without an instance.
     */
    public static String getNMSTypeName() {
        return "Pig";
    }

    public static Integer getNMSTypeId() {
        return 90;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityPig.class;
    }
}
