/*
 * Tests /ccmob spawn from the console, a player and a command block. It also checks that a .pdat
 * designer file turns into a mob on reload, and that the update switch is saved and followed.
 * newest takes the last entity in the world's list and asserts it came from the named file. at
 * gives that entity's block coordinates, so each spawn is checked right after its command. Errors
 * are read from each sender's recorded messages.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.command.CraftBlockCommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7, 8 and 9: /cmob update, designer files and /ccmob spawn from console, player and command block. */
public class MobCommandConsoleTest extends ServerTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
	}

	/** The newest entity that carries a mob file name. */
	static LivingEntity newest(String name) {
		List<Entity> all = world.getEntities();
		// Relies on the world list being in spawn order, so its last entry is the mob just
		// spawned.
		Entity e = all.get(all.size() - 1);
		assertEquals(name, e.getMetadata("CustomMobs-Filename").get(0).asString());
		return (LivingEntity) e;
	}

	static String at(Entity e) {
		Location l = e.getLocation();
		// Block coordinates drop the fraction, so 4.5 becomes 4.
		return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
	}

	@Test
	public void ccmobSpawnsFromConsolePlayerAndCommandBlock() {
		// Taken before the commands, so its size marks where this test's console lines begin.
		List<String> console = server.getConsoleSender().getMessages();
		server.dispatchCommand(server.getConsoleSender(), "ccmob spawn Imp 10 70 -3 world");
		assertEquals("10 70 -3", at(newest("Imp")));
		player.teleport(new Location(world, 4.5, 65, 7.5));
		// ~ takes the sender's own coordinate; the player stands at 4.5, 65, 7.5, so the mob is at
		// block 4 65 7.
		player.performCommand("/ccmob spawn Imp ~ ~ ~");
		assertEquals("4 65 7", at(newest("Imp")));
		CraftBlockCommandSender block = new CraftBlockCommandSender(world.getBlockAt(-6, 66, 2));
		server.dispatchCommand(block, "ccmob spawn Imp ~ 2 ~");
		// The expected y of 68 is the command block's 66 plus the 2 given.
		assertEquals("-6 68 2", at(newest("Imp")));

		int size = world.getEntities().size();
		// Four bad commands follow: an unknown world, a non-numeric coordinate, and an unknown mob
		// from the console and from the block. None may add an entity.
		server.dispatchCommand(server.getConsoleSender(), "ccmob spawn Imp 1 65 1 nether");
		server.dispatchCommand(server.getConsoleSender(), "ccmob spawn Imp 1 x 1 world");
		server.dispatchCommand(server.getConsoleSender(), "ccmob spawn Dragon 1 65 1 world");
		server.dispatchCommand(block, "ccmob spawn Dragon ~ ~ ~");
		assertEquals(size, world.getEntities().size());
		String said = String.join("\n", server.getConsoleSender().getMessages().subList(console.size(), server.getConsoleSender().getMessages().size()));
		// The three console errors must come in this order, each after a [CustomMobs] prefix.
		assertTrue(said.contains("Named world not found!\n[CustomMobs] Check your coordinates again!\n[CustomMobs] The named mob doesn't exist!"));
		assertTrue(block.getMessages().contains("[CustomMobs] The named mob doesn't exist!"));
	}

	@Test
	public void designerFileBecomesAMobOnReload() throws Exception {
		File pdat = new File(CustomMobs.getMobFolder(), "Wraith.pdat");
		// Describes a SKELETON with one drop at chance 0.5, invisibility with duration -1, an
		// enchanted chestplate, a name with an & code, 7 exp and 35 health.
		Files.write(pdat.toPath(), ("{\"drops\":[[{\"material\":\"GLOWSTONE_DUST\",\"durability\":0,\"amount\":2,\"enchantments\":{},"
				+ "\"display\":\"&eLoot\",\"lore\":[\"&7shiny\"]},0.5]],\"potionEffects\":[{\"potionEffect\":\"INVISIBILITY\","
				+ "\"duration\":-1,\"amplifier\":0}],\"chest\":{\"material\":\"LEATHER_CHESTPLATE\",\"durability\":0,\"amount\":1,"
				+ "\"enchantments\":{\"PROTECTION_ENVIRONMENTAL\":2},\"lore\":[]},\"customName\":\"&8Wraith\",\"slimeSize\":2,"
				+ "\"exp\":7,\"burn\":0,\"customNameVisible\":true,\"health\":35,\"fileName\":\"Wraith\",\"entityType\":\"SKELETON\"}\n").getBytes("UTF-8"));
		// The reload converts the file, deletes the .pdat and loads the new Wraith.yml.
		player.performCommand("/cmob reload");
		server.tick(10);
		assertFalse(pdat.exists());
		YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), "Wraith.yml"));
		assertEquals(0.5, c.getDouble("drops.348.chance"), 0.0);
		assertEquals(7, c.getInt("expdrop"));
		// Pitch 45 aims the player down at the ground for /cmob spawn.
		player.teleport(new Location(world, 0.5, 65, 0.5, 0F, 45F));
		player.performCommand("/cmob spawn Wraith");
		LivingEntity wraith = newest("Wraith");
		assertEquals(35.0, wraith.getHealth(), 0.0);
		// &8 in the file becomes the section-sign colour code on the mob.
		assertEquals("\u00A78Wraith", wraith.getCustomName());
		// Duration -1 in the file becomes Integer.MAX_VALUE on the mob.
		assertTrue(wraith.getActivePotionEffects().contains(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false)));
		assertEquals(Material.LEATHER_CHESTPLATE, wraith.getEquipment().getChestplate().getType());
		assertEquals(Integer.valueOf(2), wraith.getEquipment().getChestplate().getEnchantments().get(Enchantment.PROTECTION_ENVIRONMENTAL));
	}

	@Test
	public void updateSwitchIsSavedAndTheNextCheckFollowsIt() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		// The feed offers 2.60, which CustomMobs.version should take only while checking is
		// switched on.
		Files.write(feed.toPath(), "<rss><channel><item><title>CustomMobs v2.60</title></item></channel></rss>".getBytes("UTF-8"));
		System.setProperty("custommobs.updateFeed", feed.toURI().toString());
		player.performCommand("/cmob update false");
		// The switch is saved in config.yml, which the next enable reads.
		assertFalse(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("Update"));
		// A /reload: the plugin is disabled and enabled again and checks 30 ticks in.
		double before = CustomMobs.version;
		server.disablePlugin(plugin);
		server.enablePlugin(plugin);
		server.tick(40);
		// Switched off, the version is unchanged after 40 ticks.
		assertEquals(before, CustomMobs.version, 0.0);
		player.performCommand("/cmob update true");
		assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("Update"));
		server.disablePlugin(plugin);
		server.enablePlugin(plugin);
		server.tick(40);
		// Switched on again, the check reads 2.60 from the feed.
		assertEquals(2.60, CustomMobs.version, 0.0);
	}
}
