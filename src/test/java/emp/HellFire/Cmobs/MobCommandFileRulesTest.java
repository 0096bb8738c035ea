/*
 * Tests how FileReader turns mob YAML into the maps kept in CustomMobs.presavedmobs. DROPS maps
 * each item to its chance, and EQUIP maps slot names to items. It also covers how burn and potion
 * durations are stored and how the spawn limit counts living mobs. Some tests edit a loaded
 * YamlConfiguration in memory and pass it with its file to FileReader.loadSingle; others write
 * files and reload the folder.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the mob jobs rest on: FileReader's drops, the burn and potion durations, spawn-limit counting. */
public class MobCommandFileRulesTest extends ServerTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
	}

	@SuppressWarnings("unchecked")
	static Map<ItemStack, Double> drops(String mob) {
		// The DROPS entry is cast to item-to-chance.
		return (Map<ItemStack, Double>) CustomMobs.presavedmobs.get(mob).get("DROPS");
	}

	@Test
	public void dropsKeepAmountNameEnchantmentsLoreSkullOwnerAndChance() throws Exception {
		// Boss has two drops: a DIAMOND at chance 1.0 with its meta, and a skull at 0.0 whose
		// durability 3 and owner come from the file.
		Map<ItemStack, Double> drops = drops("Boss");
		assertEquals(2, drops.size());
		for (Map.Entry<ItemStack, Double> d : drops.entrySet()) {
			ItemStack item = d.getKey();
			if (item.getType() == Material.DIAMOND) {
				assertEquals(1.0, d.getValue(), 0.0);
				assertEquals(3, item.getAmount());
				assertEquals(ChatColor.AQUA + "Shiny", item.getItemMeta().getDisplayName());
				assertEquals(Integer.valueOf(3), item.getEnchantments().get(Enchantment.DURABILITY));
				// The lore keeps its & codes, while the display name above is coloured.
				assertEquals(Arrays.asList("&7From the boss"), item.getItemMeta().getLore());
			} else {
				assertEquals(0.0, d.getValue(), 0.0);
				assertEquals(3, item.getDurability());
				assertEquals("Steve", ((SkullMeta) item.getItemMeta()).getOwner());
			}
		}
		// Levels of more than one digit, or written with a leading zero, and several lore lines.
		File f = new File(CustomMobs.getMobFolder(), "Boss.yml");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
		// Levels 10 and 03 must be read as 10 and 3.
		c.set("drops.264.enchantments", "DAMAGE_ALL:10|DURABILITY:03");
		c.set("drops.264.lores.1", "second");
		ItemStack diamond = null;
		// The edits are never saved, so Boss.yml stays as it was for other tests.
		for (ItemStack item : ((Map<ItemStack, Double>) FileReader.loadSingle(f, c).get("DROPS")).keySet()) {
			if (item.getType() == Material.DIAMOND) {
				diamond = item;
			}
		}
		assertEquals(Integer.valueOf(10), diamond.getEnchantments().get(Enchantment.DAMAGE_ALL));
		assertEquals(Integer.valueOf(3), diamond.getEnchantments().get(Enchantment.DURABILITY));
		assertEquals(Arrays.asList("&7From the boss", "second"), diamond.getItemMeta().getLore());
	}

	/** Only the .yml files are mobs, and a skull helmet without an owner is a plain skull. */
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Test
	public void strayFileAndOwnerlessSkullHelmet() throws Exception {
		File mobs = CustomMobs.getMobFolder();
		// A non-.yml file in the folder must not become a mob.
		Files.write(new File(mobs, "notes.txt").toPath(), "some notes".getBytes("UTF-8"));
		YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(mobs, "Blob.yml"));
		// A copy of Blob whose skull helmet has specialtype 3 and no owner set.
		c.set("equip.helmet.397.specialtype", 3);
		c.save(new File(mobs, "Bare.yml"));
		CustomMobs.reloadMobfiles(true);
		ItemStack helmet = ((Map<String, ItemStack>) CustomMobs.presavedmobs.get("Bare").get("EQUIP")).get("HELMET");
		assertNull(((SkullMeta) helmet.getItemMeta()).getOwner());
		// Both files are removed afterward so other tests see the usual folder.
		new File(mobs, "notes.txt").delete();
		new File(mobs, "Bare.yml").delete();
	}

	@Test
	public void burnAndPotionDurations() throws Exception {
		File f = new File(CustomMobs.getMobFolder(), "Imp.yml");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
		// A negative burn of -20 reads as Integer.MAX_VALUE, while 60 reads as 60.
		c.set("burn", -20);
		assertEquals(Integer.MAX_VALUE, FileReader.loadSingle(f, c).get("BURN"));
		c.set("burn", 60);
		assertEquals(60, FileReader.loadSingle(f, c).get("BURN"));
		// Through commands, -1 and INFINITE both store Integer.MAX_VALUE, but a potion with
		// duration -5 is refused and never written.
		player.performCommand("/cmob burn Imp true -1");
		player.performCommand("/cmob potion Imp WITHER 1 INFINITE");
		player.performCommand("/cmob potion Imp POISON 1 -5");
		c = YamlConfiguration.loadConfiguration(f);
		assertEquals(Integer.MAX_VALUE, c.getInt("burn"));
		assertEquals(Integer.MAX_VALUE, c.getInt("potions.WITHER.duration"));
		assertNull(c.get("potions.POISON"));
		assertTrue(String.join("\n", player.takeMessages()).contains("'-5' isn't a valid number!"));
	}

	@Test
	public void spawnLimitCountsLivingMobsOfLimitedFilesOnly() throws Exception {
		Location at = new Location(world, 5, 65, 5);
		CustomMobs.spawnCmob(at, "Boss", CustomMobSpawnEvent.SpawnReason.COMMMAND);
		CustomMobs.spawnCmob(at, "Boss", CustomMobSpawnEvent.SpawnReason.COMMMAND);
		try {
			// Boss's limit allows two living mobs, so the third spawnCmob throws CountedError with
			// code 491.
			CustomMobs.spawnCmob(at, "Boss", CustomMobSpawnEvent.SpawnReason.COMMMAND);
			throw new AssertionError("a third Boss spawned");
		} catch (CountedError e) {
			assertEquals(491, e.getErrorCode());
		}
		// A reload keeps the count.
		CustomMobs.reloadMobfiles();
		server.tick(10);
		assertFalse(SpawnLimit.getInstance().canSpawn("Boss"));
		assertEquals(2, SpawnLimit.getInstance().getAlive("Boss").size());
		for (int i = 0; i < 3; i++) {
			CustomMobs.spawnCmob(at, "Imp", CustomMobSpawnEvent.SpawnReason.COMMMAND);
		}
		// Imp's file sets no limit, so its three spawns are not tracked and getAlive returns null.
		assertNull(SpawnLimit.getInstance().getAlive("Imp"));
	}
}
