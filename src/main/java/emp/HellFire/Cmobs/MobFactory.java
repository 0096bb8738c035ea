/*
 * Edits the per-mob YAML files in the CustomMobs mob folder, one file named <name>.yml per mob.
 * Nearly every public method follows the same sequence. It makes sure the folder exists, returns 3
 * if the mob's file is missing, and loads the file with YamlConfiguration. It then changes one key
 * or section, saves the file back (returning 2 on IOException) and calls
 * CustomMobs.reloadMobfiles. Results come back as small int codes, documented above each method,
 * rather than as exceptions. saveNewMob is the only method that creates a mob file, and deleteMob
 * the only one that removes it.
 */
package emp.HellFire.Cmobs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class MobFactory {

    /**
     * Creates the mob folder, with any missing parent directories, when it is absent. Every file
     * operation below calls it first, so the existence checks and saves always look in a directory
     * that exists.
     */
    public static void checkMobsfolderExisting(){

        if(!CustomMobs.getMobFolder().exists()){
            CustomMobs.getMobFolder().mkdirs();
            System.out.println("MobsFolder doesn't exist... Creating a new one...!");
        }
    }


    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
     */
    public static int setLimit(String name, int limit){
        checkMobsfolderExisting();

        // The setters check for the file before loading it, so they never create a new mob file;
        // only saveNewMob does that.
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }

        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("limit", limit);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        // The reload runs only after a successful save, because a failed save returns 2 before
        // reaching it.
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *       5 = Remove
    *       7 = Item Air
    *
     */
    public static int setDrop(String name, float chance, ItemStack item){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // A chance of exactly 0 deletes the drop entry keyed by this item's id instead of storing
        // it. This path runs before the id-0 check below, and it expects a 'drops' section to
        // exist in the file.
        if(chance == 0){
            c.getConfigurationSection("drops").set(MaterialEnum.fromMaterial(item.getType()).getId() + "", null);
            try {
                c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
                CustomMobs.reloadMobfiles();
                return 5;
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }
        }
        // Id 0 is the case reported as 7 in the return codes above. Drops are keyed by item id, so
        // each id holds at most one drop per mob.
        if(MaterialEnum.fromMaterial(item.getType()).getId() == 0){
            return 7;
        }
        int itemid = MaterialEnum.fromMaterial(item.getType()).getId();
        // Stores specialtype (the item's legacy data byte), chance and amount under drops.<id>.
        // For example, a stack of 4 with chance 0.5 and id 264 gives drops.264.chance = 0.5 and
        // drops.264.amount = 4.
        c.getConfigurationSection("drops").set(itemid + ".specialtype", item.getData().getData());
        c.getConfigurationSection("drops").set(itemid + ".chance", chance);
        c.getConfigurationSection("drops").set(itemid + ".amount", item.getAmount());
        // The display name is first reset to an empty string, so a name stored earlier for the
        // same id does not survive when the new item has none.
        c.getConfigurationSection("drops").set(itemid + ".displayname", "");
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()){
            String dname = item.getItemMeta().getDisplayName();
            String displayname = ChatColor.translateAlternateColorCodes('&', dname);
            c.getConfigurationSection("drops").set(itemid+".displayname", displayname);
        }
        if(item.hasItemMeta() && item.getItemMeta().hasLore()){
            List<String> lorelist = item.getItemMeta().getLore();
            // Lore lines go into a lores subsection keyed by their index as strings, which keeps
            // their order. For example, two lines become lores.0 and lores.1, each with & colour
            // codes translated.
            ConfigurationSection cs = c.getConfigurationSection("drops").createSection(itemid+".lores");
            int counter = 0;
            for(String s : lorelist){
                cs.set(Integer.toString(counter), ChatColor.translateAlternateColorCodes('&', s));
                counter++;
            }
            c.getConfigurationSection("drops").set(itemid+".lores", cs);
        }else{
            // Creating a fresh empty section replaces any lore list left from an earlier drop with
            // this id.
            c.getConfigurationSection("drops").createSection(itemid+".lores"); //leeren
        }
        // For ids 298 to 301 the item meta is cast to LeatherArmorMeta and its colour is saved as
        // a packed RGB int; the cast requires the item to carry that meta type.
        if(itemid >= 298 && itemid <= 301){
            LeatherArmorMeta lam = (LeatherArmorMeta)item.getItemMeta();
            c.getConfigurationSection("drops").set(itemid+".leatherarmorrgb", lam.getColor().asRGB());
        }
        // For id 397 the skull owner is stored, with the literal 'NONE' when the skull has no
        // owner, so the key is always written for that id.
        if(itemid == 397){
            SkullMeta skm = (SkullMeta)item.getItemMeta();
            if(skm.hasOwner()){
                c.getConfigurationSection("drops").set(itemid+".skullowner", skm.getOwner());
            }else{
                c.getConfigurationSection("drops").set(itemid+".skullowner", "NONE");
            }
        }

        // Enchantments are flattened into one string of name:level pairs joined by '|'. For
        // example, two enchantments at levels 3 and 1 give 'A:3|B:1', where A and B are the
        // enchantment names.
        if(item.getEnchantments().size() > 0){
            StringBuilder enchantments = new StringBuilder();
            int counter = 0;
            for(Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()){
                enchantments.append(entry.getKey().getName()).append(":").append(entry.getValue());
                counter++;
                // The counter is compared with the map size so that '|' is added only between
                // entries, never after the last one.
                if(counter < item.getEnchantments().size()){
                    enchantments.append("|");
                }
            }
            c.getConfigurationSection("drops").set(MaterialEnum.fromMaterial(item.getType()).getId() + ".enchantments", enchantments.toString());
        }
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }


    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *
     */
    public static int setCommandLine(String fullLine, String name){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // The whole line is stored unparsed under 'command', replacing any previous value.
        c.set("command", fullLine);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *
     */
    public static int setSlimeSize(int size, String name){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("slimesize", size);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       1 = File already exists
    *       2 = Save Fail
    *
     */
    public static int saveNewMob(String type, String name){
        checkMobsfolderExisting();
        // Returns 1 instead of overwriting when a file with that name already exists.
        if(new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 1;
        }
        // Starts from the default layout that CustomMobs.getDefaultConfig builds for this name and
        // type.
        YamlConfiguration c = CustomMobs.getDefaultConfig(name, type);
        try {
            // Slime and lavaslime types, matched case-insensitively, start with slimesize 1; other
            // types get no slimesize key.
            if(type.equalsIgnoreCase("slime") || type.equalsIgnoreCase("lavaslime")){
                c.set("slimesize", 1);
            }
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       3 = File does not exist
     */
    public static int deleteMob(String name){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        new File(CustomMobs.getMobFolder(), name + ".yml").delete();
        return 0;
    }


    /**
     * Uses the same codes as setLimit: 3 when the file is missing, 2 on a save failure, 0 on
     * success.
     */
    public static int setBurn(String name, int duration){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // Any negative duration, such as -1 or -20, is stored as Integer.MAX_VALUE (2147483647).
        // Zero and positive values are stored unchanged.
        if(duration <= -1){
            duration = Integer.MAX_VALUE;
        }
        c.set("burn", duration);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /**
     * Writes 'expdrop'. setSystemExpDrop writes a separate 'DropExp' key, so the two values are
     * independent in the file.
     */
    public static int setDroopedExp(String name, int exp){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("expdrop", exp);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    public static int setName(String name, String displayname){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // Underscores become spaces and & colour codes are translated. For example, '&cFire_Lord'
        // is stored as 'Fire Lord' preceded by the converted colour code.
        displayname = displayname.replace("_", " ");
        displayname = ChatColor.translateAlternateColorCodes('&', displayname);
        c.set("displayname", displayname);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *       4 = Effect not set
    *
     */
    public static int resetEffect(String name, String effect){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // Returns 4 without touching the file when the effect key is absent under 'potions'; the
        // lookup expects the potions section to exist.
        if(c.getConfigurationSection("potions").get(effect) == null){

            return 4;
        }
        // Setting the key to null removes the effect's duration and amp together.
        c.getConfigurationSection("potions").set(effect, null);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *       5 = Remove
    *       6 = Unknown item
    *
     */
    public static int setItem(String name, int section, ItemStack item){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        String sec = "";


        switch(section){
            case 0:sec = "hand";break;
            case 1:sec = "boot";break;
            case 2:sec = "leggings";break;
            case 3:sec = "chestplate";break;
            case 4:sec = "helmet";break;
        }
        try{
            // Clears any item already in this slot, so a slot holds only one item id. If the equip
            // or slot section is missing, the call throws here and the exception is ignored.
            if(c.getConfigurationSection("equip").getConfigurationSection(sec).getKeys(false).size() > 0){
                c.getConfigurationSection("equip").set(sec, null);
            }
        }catch(Exception exc){

        }
        // A null item empties the slot and reports 5 after saving and reloading.
        if (item == null ){
            c.getConfigurationSection("equip").set(sec, null);
            try {
                c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
                CustomMobs.reloadMobfiles();
                return 5;
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }
        }
        int itemid;
        // Any exception from the id lookup returns 6 without saving, so the slot clearing above is
        // never written to disk.
        try{
            itemid = MaterialEnum.fromMaterial(item.getType()).getId();
        }catch(Exception ex){
            return 6;
        }

        // Values are stored under equip.<slot>.<id>; for example, slot 4 with id 310 gives
        // equip.helmet.310.specialtype.
        c.getConfigurationSection("equip").set(sec + "." + itemid + ".specialtype", item.getData().getData());
        // Leather colour, skull owner and enchantments follow the same rules and string formats as
        // in setDrop, nested under the slot path.
        if(itemid >= 298 && itemid <= 301){
            LeatherArmorMeta lam = (LeatherArmorMeta)item.getItemMeta();
            c.getConfigurationSection("equip").set(sec + "." + itemid+".leatherarmorrgb", lam.getColor().asRGB());
        }
        if(itemid == 397){
            SkullMeta skm = (SkullMeta)item.getItemMeta();
            if(skm.hasOwner()){
                c.getConfigurationSection("equip").set(sec + "." + itemid+".skullowner", skm.getOwner());
            }else{
                c.getConfigurationSection("equip").set(sec + "." + itemid+".skullowner", "NONE");
            }
        }

        if(item.getEnchantments().size() > 0){
            StringBuilder enchantments = new StringBuilder();
            int counter = 0;
            for(Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()){
                enchantments.append(entry.getKey().getName()).append(":").append(entry.getValue());
                counter++;
                if(counter < item.getEnchantments().size()){
                    enchantments.append("|");
                }
            }
            c.getConfigurationSection("equip").set(sec + "." + itemid + ".enchantments", enchantments.toString());
        }
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }


    public static int setHealth(String name, int health){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // Writes 'health'; setSystemHealth uses the separate 'System-Health' key.
        c.set("health", health);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /*
    * @return:
    *       0 = Success
    *       2 = Save Fail
    *       3 = File does not exist
    *
     */
    public static int setEffect(String name, String effect, int duration, int amplifier){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        // Negative durations become Integer.MAX_VALUE. The test is < 0 where setBurn uses <= -1,
        // which gives the same result for ints.
        if(duration < 0){
            duration = Integer.MAX_VALUE;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        // Writes potions.<effect>.duration and potions.<effect>.amp, overwriting earlier values
        // for the same effect string, which is used exactly as given.
        c.getConfigurationSection("potions").set(effect+".duration", duration);
        c.getConfigurationSection("potions").set(effect+".amp", amplifier);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    /**
     * This method and the setSystem* methods after it share setLimit's codes (0, 2, 3), and each
     * writes one capitalised top-level key.
     */
    public static int setSystemHealth(String name, int health){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("System-Health", health);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    public static int setSystemArmor(String name, int armor){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("System-Armor", armor);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    public static int setSystemDamage(String name, int dmg){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("System-Damage", dmg);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    public static int setSystemExpDrop(String name, int drop){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name + ".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name + ".yml"));
        c.set("DropExp", drop);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name + ".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

    public static int setSystemVisible(String name, boolean visible){
        checkMobsfolderExisting();
        if(!new File(CustomMobs.getMobFolder(), name+".yml").exists()){
            return 3;
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), name+".yml"));
        c.set("Visible", visible);
        try {
            c.save(new File(CustomMobs.getMobFolder(), name+".yml"));
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
        CustomMobs.reloadMobfiles();
        return 0;
    }

}
