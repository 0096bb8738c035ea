/*
 * Loads custom mob definitions from a directory into CustomMobs.presavedmobs. readMobData first
 * passes the .pdat files to MobTranslator for conversion, then parses each .yml file with
 * loadSingle. loadSingle turns one YAML file into a map with fixed keys (NAME, TYPE, HEALTH, BURN,
 * DISPLN, POTIONS, DROPS, EQUIP, EXP, COMMAND, LIMIT, and SLIMESIZE for slimes) holding built
 * potion effects and item stacks. It may also write missing defaults back into the file.
 * getEntityType maps a type name to a Bukkit EntityType and throws a CountedError with a per-name
 * id when the lookup fails.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.designer.MobTranslator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FileReader {
	public static void readMobData(File directory) {
		if (!directory.isDirectory())
			return;
		List<File> designedMobz = new ArrayList<File>();
		for (File f : directory.listFiles())
			if (f.getName().endsWith(".pdat"))
				designedMobz.add(f);
		// The .pdat files are deleted only when refactorDesignedMobs returns true; otherwise they
		// stay on disk.
		if (MobTranslator.refactorDesignedMobs(designedMobz))
			for (File f : designedMobz) {
				f.delete();
			}
		// The directory is listed a second time so that any files written during the conversion
		// are loaded too. Only the .yml files are mobs.
		for (File f : directory.listFiles()) {
			if (!f.getName().endsWith(".yml"))
				continue;
			YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
			Map<String, Object> data = loadSingle(f, c);
			// The key is NAME, which is the file name without ".yml", so an existing entry with
			// the same name is replaced.
			CustomMobs.presavedmobs.put((String) data.get("NAME"), data);
		}
	}

	/**
	 * The casts mean type, health and burn must be present, and health and burn must be whole
	 * numbers; health is read as an Integer and widened to double.
	 */
	public static Map<String, Object> loadSingle(File f, YamlConfiguration c) {
		String type = (String) c.get("type");
		double health = (Integer) c.get("health");
		Integer burn = (Integer) c.get("burn");
		// Any negative burn value becomes Integer.MAX_VALUE: -1 or -7 both give 2147483647, while
		// 20 stays 20.
		if (burn < 0 || burn == -1)
			burn = Integer.MAX_VALUE;
		int exp = c.getInt("expdrop");
		String displayname = (String) c.get("displayname");
		String command = (String) c.get("command");
		Integer limit = (Integer) c.get("limit", null);
		if (command == null || command.isEmpty())
			command = "";
		// A missing limit is written back as -1 and the file is saved, ignoring save errors. A
		// value such as -3 is normalised to -1 in the map but not rewritten in the file.
		if (limit == null || limit <= -1) {
			if (limit == null) {
				c.set("limit", -1);
				try {
					c.save(f);
				} catch (IOException e) {
				}
			}
			limit = -1;
		}
		// Translates '&' colour codes into Bukkit's section-sign codes.
		displayname = ChatColor.translateAlternateColorCodes('&', displayname);
		List<PotionEffect> effects = new ArrayList<PotionEffect>();
		HashMap<String, ItemStack> eq = new HashMap<String, ItemStack>();
		HashMap<ItemStack, Double> drops = new HashMap<ItemStack, Double>();
		ArrayList<String> potionList = new ArrayList<String>();
		// The keys of the required potions section are effect names, each with duration and amp
		// children; an empty key is skipped.
		for (String potionid : c.getConfigurationSection("potions").getKeys(false)) {
			String potion = "";
			try {
				potion = String.valueOf(potionid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!potion.equals("")) {
				potionList.add(potion);
			}
		}
		for (String effect : potionList) {
			int dur = (Integer) c.get("potions." + effect + ".duration");
			int amp = (Integer) c.get("potions." + effect + ".amp");
			// The name is resolved with PotionEffectType.getByName, and the effect is created as
			// not ambient.
			PotionEffect pe = new PotionEffect(PotionEffectType.getByName(effect), dur, amp, false);
			effects.add(pe);
		}

		ArrayList<String> equipments = new ArrayList<String>();
		// Keys under equip are slot names. Their child keys are numeric item ids, and a key that
		// does not parse prints a stack trace and is skipped.
		for (String equipmid : c.getConfigurationSection("equip").getKeys(false)) {
			String equipm = "";
			try {
				equipm = String.valueOf(equipmid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!equipm.equals("")) {
				equipments.add(equipm);
			}
		}
		for (String equipment : equipments) {
			ArrayList<Integer> itemIds = new ArrayList<Integer>();
			for (String itemKey : c.getConfigurationSection("equip." + equipment).getKeys(false)) {
				int id = -1;
				try {
					id = Integer.parseInt(itemKey);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (id != -1) {
					itemIds.add(id);
				}
			}
			for (Integer itemId : itemIds) {
				int specialtype = (Integer) c.get("equip." + equipment + "." + itemId + ".specialtype");
				ItemStack item;
				// A nonzero specialtype becomes the item's data value, truncated to a byte.
				if (specialtype != 0) {
					item = MaterialEnum.fromId(itemId).setData((byte) specialtype).asItem();
				} else {
					item = MaterialEnum.fromId(itemId).asItem();
				}
				// Ids 298 to 301 have their meta cast to LeatherArmorMeta and coloured from
				// leatherarmorrgb; getInt gives 0 when the key is absent.
				if (itemId >= 298 && itemId <= 301) {
					int rgb = c.getInt("equip." + equipment + "." + itemId + ".leatherarmorrgb");
					Color col = Color.fromRGB(rgb);
					LeatherArmorMeta lam = (LeatherArmorMeta) item.getItemMeta();
					lam.setColor(col);
					item.setItemMeta(lam);
				}
				// Id 397 is a skull. An owner of "NONE", or none at all, leaves it without an owner.
				if (itemId == 397) {
					String owner = c.getString("equip." + equipment + "." + itemId + ".skullowner");
					if (owner != null && !owner.equals("NONE")) {
						SkullMeta skm = (SkullMeta) item.getItemMeta();
						skm.setOwner(owner);
						item.setItemMeta(skm);
					}
				}
				String enchantments = (String) c
						.get("equip." + equipment + "." + itemId + ".enchantments");
				if (!"".equals(c.get("equip." + equipment + "." + itemId + ".enchantments"))
						&& enchantments != null) {
					// entries look like NAME:LEVEL, separated by '|'
					for (String entry : enchantments.replace("|", "§§").split("§§")) {
						// Trace for "DAMAGE_ALL:5": lvl is ":5" and levelText is "5". enname is
						// "DAMAGE_ALL5", and cutting off levelText's length leaves "DAMAGE_ALL".
						// The text after the first colon must parse as an int.
						String lvl = entry.substring(entry.indexOf(":"));
						String levelText = lvl.replace(":", "");
						int level = Integer.parseInt(levelText);
						String enname = entry.replace(":", "");
						String enchname = enname.trim();
						String enchantName = enchname.substring(0, enchname.length() - levelText.length());
						item.addUnsafeEnchantment(Enchantment.getByName(enchantName), level);
					}
				}
				// The slot names are matched ignoring case, and names outside these five are
				// dropped. If a slot lists several items, the last one iterated wins.
				if (equipment.equalsIgnoreCase("hand")) {
					eq.put("WEAPON", item);
				}
				if (equipment.equalsIgnoreCase("boot")) {
					eq.put("BOOTS", item);
				}
				if (equipment.equalsIgnoreCase("leggings")) {
					eq.put("LEGGINGS", item);
				}
				if (equipment.equalsIgnoreCase("helmet")) {
					eq.put("HELMET", item);
				}
				if (equipment.equalsIgnoreCase("chestplate")) {
					eq.put("CHESTPL", item);
				}
			}
		}
		ArrayList<Integer> itemList = new ArrayList<Integer>();
		// Drops are keyed by numeric item id, so each id gives at most one drop per mob.
		// Non-numeric keys are skipped.
		for (String dropid : c.getConfigurationSection("drops").getKeys(false)) {
			int item = -1;
			try {
				item = Integer.parseInt(dropid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (item != -1) {
				itemList.add(item);
			}
		}
		for (Integer number : itemList) {
			// chance must be stored as a decimal because of the Double cast. Unlike equipment,
			// setData is applied even when specialtype is 0.
			double chance = (Double) c.get("drops." + number + ".chance");
			int specialtype = (Integer) c.get("drops." + number + ".specialtype");
			int amount = (Integer) c.get("drops." + number + ".amount");
			String displ = c.getString("drops." + number + ".displayname");
			String cench = c.getString("drops." + number + ".enchantments");
			ItemStack drop = MaterialEnum.fromId(number).setData((byte) specialtype).asItem();
			drop.setAmount(amount);
			// displayname is required for every drop; an empty string leaves the item's default
			// name.
			if (!displ.isEmpty()) {
				ItemMeta im = drop.getItemMeta();
				displ = ChatColor.translateAlternateColorCodes('&', displ);
				im.setDisplayName(displ);
				drop.setItemMeta(im);
			}
			if (cench != null && !cench.isEmpty()) {
				for (String entry : cench.replace("|", "§§").split("§§")) {
					String lvl = entry.substring(entry.indexOf(":"));
					String levelText = lvl.replace(":", "");
					int level = Integer.parseInt(levelText);
					String enname = entry.replace(":", "");
					String enchname = enname.trim();
					String enchantName = enchname.substring(0, enchname.length() - levelText.length());
					drop.addUnsafeEnchantment(Enchantment.getByName(enchantName), level);
				}
			}
			if (number >= 298 && number <= 301) {
				int rgb = c.getInt("drops." + number + ".leatherarmorrgb");
				Color col = Color.fromRGB(rgb);
				LeatherArmorMeta lam = (LeatherArmorMeta) drop.getItemMeta();
				lam.setColor(col);
				drop.setItemMeta(lam);
			}
			// A missing skull owner is written back as "NONE" and the file is saved. "NONE" leaves
			// the skull without an owner.
			if (number == 397) {
				String owner = c.getString("drops." + number + ".skullowner");
				if (owner == null) {
					c.set("drops." + number + ".skullowner", "NONE");
					owner = "NONE";
					try {
						c.save(f);
					} catch (IOException e) {
					}
				}
				if (!owner.equals("NONE")) {
					SkullMeta skm = (SkullMeta) drop.getItemMeta();
					skm.setOwner(owner);
					drop.setItemMeta(skm);
				}
			}
			// The lores section must exist for every drop. Its lines are added in key order,
			// without colour-code translation.
			if (c.getConfigurationSection("drops." + number + ".lores").getKeys(false).size() > 0) {
				List<String> lorelist = new ArrayList<String>();
				for (String id : c.getConfigurationSection("drops." + number + ".lores").getKeys(false)) {
					String loreline = c.getString("drops." + number + ".lores." + id);
					lorelist.add(loreline);
				}
				ItemMeta im = drop.getItemMeta();
				im.setLore(lorelist);
				drop.setItemMeta(im);
			}
			// Maps each built stack to its drop chance.
			drops.put(drop, chance);
		}
		String name = f.getName().replace(".yml", "");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("NAME", name);
		data.put("TYPE", type);
		// SLIMESIZE is stored only for the two slime types; getInt gives 0 when it is absent.
		if (type.equalsIgnoreCase("slime") || type.equalsIgnoreCase("lavaslime"))
			data.put("SLIMESIZE", c.getInt("slimesize"));
		data.put("HEALTH", health);
		data.put("BURN", burn);
		data.put("DISPLN", displayname);
		data.put("POTIONS", effects);
		data.put("DROPS", drops);
		data.put("EQUIP", eq);
		data.put("EXP", exp);
		data.put("COMMAND", command);
		data.put("LIMIT", limit);
		return data;
	}

	/**
	 * Returns only the base entity type, so the variant named by an alias (baby, wither, lava) is
	 * not part of the result.
	 */
	public static EntityType getEntityType(String type)
			throws CountedError {
		// Each alias is compared ignoring case and has its own error id: 310, 320, 330, 340, 350
		// and 360. This lets a failure report which mapping broke.
		if (type.equalsIgnoreCase("witherskeleton"))
			try {
				return EntityTypeEnum.SKELETON.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(310);
			}
		if (type.equalsIgnoreCase("babyzombie"))
			try {
				return EntityTypeEnum.ZOMBIE.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(320);
			}
		if (type.equalsIgnoreCase("babypigman"))
			try {
				return EntityTypeEnum.PIG_ZOMBIE.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(330);
			}
		if (type.equalsIgnoreCase("babyvillager"))
			try {
				return EntityTypeEnum.VILLAGER.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(340);
			}
		if (type.equalsIgnoreCase("slime"))
			try {
				return EntityTypeEnum.SLIME.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(350);
			}
		if (type.equalsIgnoreCase("lavaslime"))
			try {
				return EntityTypeEnum.MAGMA_CUBE.getEntityType();
			} catch (Throwable tr) {
				throw CountedError.createWithId(360);
			}
		// Any other name goes through EntityTypeEnum.fromName. Any Throwable from that lookup is
		// swallowed and replaced by error 370.
		try {
			return EntityTypeEnum.fromName(type).getEntityType();
		} catch (Throwable tr) {
		}
		throw CountedError.createWithId(370);

	}
}
