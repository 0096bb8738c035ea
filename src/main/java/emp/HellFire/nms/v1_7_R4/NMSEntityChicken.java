/*
 * Replaces the server's chicken so that its first positioning may make it a configured custom mob,
 * and for such mobs caches the spawn check. setPositionRotation calls firstSpawn, which rolls
 * against the frequency, picks a name through SpawnUtils, and checks and registers that name with
 * SpawnLimit. It then applies health, fire, name, potions and scheduled equipment. After a full
 * custom setup, firstSpawn stores the BiomeUtil answer, and canSpawn returns that stored value
 * from then on. The creation and first flags limit selection and setup to one run each.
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

import net.minecraft.server.v1_7_R4.EntityChicken;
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
public class NMSEntityChicken extends EntityChicken {

    public NMSEntityChicken(World world) {
        super(world);
    }

    //Holds the selected custom mob name
    private String cmobName = null;
    /**
     * Set false on the first firstSpawn call in either branch, so the roll is made only once.
     */
    private boolean creation = true;
    //Whether the canSpawn result has been cached
    private boolean preCheck = false;
    //Holds result of canSpawn method
    private boolean canSpawn = false;
    //Whether to cache the canSpawn result after spawning
    private boolean repeat = true;
    //Prevents double entity spawn
    private boolean first = true;

    /**
     * Runs firstSpawn after every base position update; later calls are stopped by its flags.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z){
        // Rolls a number from 1 to 100 and selects a custom mob only if it is at most the
        // frequency.
        if(creation && cmobName == null && new Random().nextInt(100) +1 <= CustomMobs.data().getFrequency()){
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CHICKEN);

            // first stays true here, so the next positioning call goes on below with a null name
            // as a plain chicken.
            if(cmobName == null)
                return;

            if(cmobName.equalsIgnoreCase("frequency"))
                return;
        } else {
            creation = false;
        }

        // The rest of the method runs at most once.
        if(!first)
            return;
        first = false;

        // A custom mob that SpawnLimit refuses is marked dead; a plain one with a null name is
        // not.
        if(!SpawnLimit.getInstance().canSpawn(cmobName)){
            if(cmobName != null)
                dead = true;
            return;
        }
        // Registers this chicken with SpawnLimit under its name, null for a plain mob.
        if(SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());

        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
            return;
        }

        // Apply custom mob properties
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        if (data == null || data.isEmpty())
            return;

        // HEALTH must be a Double and BURN an Integer, and both must be present because they are
        // unboxed; DISPLN must be a String.
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");

        // Max health is set before current health so the chicken starts full; for example, HEALTH
        // 10.0 gives 10 of 10.
        this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
        this.setHealth(health.floatValue());
        this.fireTicks = burn;
        // The name shows only when it is non-empty, cut to its first 64 characters.
        this.setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (this.getCustomNameVisible()) {
            if (displayname.length() > 64)
                displayname = displayname.substring(0, 64);

            this.setCustomName(displayname);
        }

        // Equipment is applied on a scheduled task, and potions right away.
        handleEquipment(data);
        handlePotionEffects(data);

        // Stores the mob name as plugin metadata, and persistent prevents despawning.
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        this.persistent = true;
        CustomMobs.data().debugCall(cmobName + " spawned at " + x + ", " + y + ", " + z);
        // The result is cached only for a chicken that got its full custom setup; every earlier
        // return leaves preCheck false, so canSpawn keeps asking BiomeUtil.
        if(repeat){
            // preCheck is still false at this point, so this call does the BiomeUtil check and
            // does not read the cached field.
            canSpawn = canSpawn();
            preCheck = true;
        }
    }

    /**
     * Maps each PotionEffect in POTIONS to a MobEffect by numeric id; the list must be present.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects)
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
    }

    /**
     * Runs on a later tick through the Bukkit scheduler, and slots without a key in EQUIP stay
     * unchanged.
     */
    private void handleEquipment(final Map<String, Object> data) {
        Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
                if (eq == null || eq.isEmpty())
                    return;

                // Slot mapping from the keys: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4
                // helmet.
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

                //Prevent equipment from dropping
                dropChances[0] = -0.1F;
                dropChances[1] = -0.1F;
                dropChances[2] = -0.1F;
                dropChances[3] = -0.1F;
                dropChances[4] = -0.1F;
            }
        });
    }

    /**
     * @return cmobName variable
     */
    public String getCmobName(){
        return cmobName;
    }

    /**
     * Once preCheck is set, the stored answer is returned and position changes no longer affect
     * it; otherwise BiomeUtil decides, and any exception gives false.
     */
    @Override
    public boolean canSpawn(){
        try {
            if(preCheck)
                return canSpawn;
            else
                return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch(Exception e){
            NMSEntity.handleListLoadFail(e);
        }
        return false;
    }

    /**
     * @return NMSType Name
     */
    public static String getNMSTypeName(){
        return "Chicken";
    }

    /**
     * @return NMSType ID
     */
    public static Integer getNMSTypeId() {
        return 93;
    }

    /**
     * @return NMS Class Type
     */
    public static Class<?> getNMSTypeClass() {
        // Returns the vanilla base class.
        return EntityChicken.class;
    }
}
