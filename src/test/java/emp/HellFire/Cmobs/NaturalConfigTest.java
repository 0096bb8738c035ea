package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import emp.HellFire.Cmobs.ConfigHandling.ConfigFactory;
import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.SpawnUtils;
import emp.HellFire.nms.resolver.ResolvedMap;
import emp.HellFire.nms.resolver.SpawnResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R4.BiomeBase;
import net.minecraft.server.v1_7_R4.BiomeMeta;

import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.entity.EntityType;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 and 11: /cconfig and the biome injection, and the rules natural spawns rest on. */
public class NaturalConfigTest extends ServerTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		start();
		// Two more mobs: a second pig zombie and a mooshroom.
		File mobs = new File(plugin.getDataFolder(), "Mobs");
		// Reads the whole of Imp.yml as UTF-8 text so its copies differ from it only where it is
		// edited.
		String imp = new String(Files.readAllBytes(new File(mobs, "Imp.yml").toPath()), "UTF-8");
		Files.write(new File(mobs, "Imp2.yml").toPath(), imp.getBytes("UTF-8"));
		// A plain text replace, so Moo is a mooshroom only because the PIGZOMBIE token appears in
		// Imp.yml.
		Files.write(new File(mobs, "Moo.yml").toPath(), imp.replace("PIGZOMBIE", "MUSHROOM").getBytes("UTF-8"));
		// Without the reload the two new files would stay unknown to the plugin.
		ConfigFactory.reloadConfig();
	}

	@Before
	public void noSections() {
		// spawnSettings.dat is read again on every call, so the sections that the previous test
		// left in SavList are the ones removed.
		for (String mob : YamlConfiguration.loadConfiguration(dataFile("spawnSettings.dat")).getStringList("SavList")) {
			ConfigFactory.removeSection(mob);
		}
		player.takeMessages();
	}

	/** The biome's spawn list as "class weight" entries. */
	private static List<String> list(BiomeBase biome, String field) throws Exception {
		List<String> entries = new ArrayList<String>();
		// In each BiomeMeta, b is the entity class and a is the weight, which gives entries such
		// as "NMSEntitySpider 100".
		for (Object o : Manipulator.getNMSSpawnList(field, biome.getClass(), biome)) {
			entries.add(((BiomeMeta) o).b.getSimpleName() + " " + ((BiomeMeta) o).a);
		}
		return entries;
	}

	/** How many monster entries of the biome are the plugin's zombie. */
	private static int zombies(BiomeBase biome) throws Exception {
		// Counts the pieces between occurrences of "NMSEntityZombie " in the list's text, so the
		// count is pieces minus one. For example, a desert list holding "NMSEntityZombie 100" and
		// "NMSEntityZombie 52" splits into 3 pieces, giving 2. Pig zombies are not counted,
		// because "NMSEntityPigZombie" does not contain the searched text.
		return list(biome, "as").toString().split("NMSEntityZombie ").length - 1;
	}

	@Test
	public void cconfigEditsTheSpawnSectionAndReinjects() throws Exception {
		// Builds a full section step by step. Each later command needs the section that "add"
		// creates.
		for (String c : new String[] { "add Boss 3", "biome Boss DESERT,SWAMPLAND", "world Boss world", "group Boss false",
				"amount Boss 5", "rate Boss 2.5" }) {
			player.performCommand("cconfig " + c);
		}
		assertFalse(player.takeMessages().toString().contains("\u00a74"));
		YamlConfiguration settings = YamlConfiguration.loadConfiguration(dataFile("spawnSettings.dat"));
		assertEquals(Arrays.asList("DESERT", "SWAMPLAND"), settings.getStringList("SavMobs.Boss.biome"));
		assertEquals("world", settings.getString("SavMobs.Boss.world"));
		assertFalse(settings.getBoolean("SavMobs.Boss.grpspawn"));
		assertEquals(5, settings.getInt("SavMobs.Boss.grpamount"));
		assertEquals(2.5, settings.getDouble("SavMobs.Boss.spawnrate"), 0);
		// The in-memory config holds converted values: Biome constants, the World object itself
		// (hence assertSame) and the rate as a float.
		Map<String, Object> read = CustomMobs.data().getReadConfig().get("Boss");
		assertEquals(Arrays.asList(Biome.DESERT, Biome.SWAMPLAND), read.get("BIOME"));
		assertSame(world, read.get("WORLD"));
		assertEquals(Arrays.asList(false, 5, 2.5f), Arrays.asList(read.get("GRPSPAWN"), read.get("GRPAMOUNT"), read.get("SPAWNRATE")));
		// Each change re-injected from the vanilla lists: Boss's biomes hold one added zombie entry.
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(zombies(BiomeBase.DESERT), zombies(BiomeBase.SWAMPLAND), zombies(BiomeBase.PLAINS)));

		player.performCommand("cconfig biome Boss SWAMPLAND");
		// Removing DESERT brings the desert back to its one vanilla zombie, so injection rebuilds
		// from the vanilla lists rather than adding to the current ones.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(zombies(BiomeBase.DESERT), zombies(BiomeBase.SWAMPLAND)));
		player.performCommand("cconfig remove Boss");
		assertTrue(player.takeMessages().toString().contains("removed"));
		// Removing the section empties both SavList and the read config, and SWAMPLAND drops back
		// to its single vanilla zombie.
		assertTrue(YamlConfiguration.loadConfiguration(dataFile("spawnSettings.dat")).getStringList("SavList").isEmpty());
		assertTrue(CustomMobs.data().getReadConfig().isEmpty());
		assertEquals(1, zombies(BiomeBase.SWAMPLAND));
	}

	@Test
	public void cconfigRefusals() {
		// Creates Boss first, so that the "already has" case and the Boss argument checks have a
		// section to act on.
		player.performCommand("cconfig add Boss");
		String[][] cases = { { "add Nope", "This Mob doesn't exist!" }, { "add Boss", "Boss already has a spawn section!" },
				{ "add Imp x", "x is no number!" }, { "remove Blob", "Blob has no spawn section!" },
				{ "biome Blob DESERT", "Blob has no spawn section" }, { "world Blob world", "Blob has no spawn section" },
				{ "group Blob true", "Blob has no spawn section" }, { "amount Blob 2", "Blob has no spawn section" },
				{ "rate Blob 2", "Blob has no spawn section" }, { "biome Boss DESERT,FOO", "'FOO' isn't a valid biome!" },
				{ "group Boss maybe", "'maybe' isn't a valid statement!" }, { "amount Boss x", "x is no number!" },
				{ "rate Boss x", "x is no number!" },
				{ "rate Boss", "Not enough Arguments" } };
		// Messages are drained before each command, so every check sees only that command's reply;
		// c[0] labels a failing case.
		for (String[] c : cases) {
			player.takeMessages();
			player.performCommand("cconfig " + c[0]);
			assertTrue(c[0], player.takeMessages().toString().contains(c[1]));
		}
		// After all refusals Boss still has its defaults, so no refused command changed the file.
		YamlConfiguration settings = YamlConfiguration.loadConfiguration(dataFile("spawnSettings.dat"));
		assertEquals(Arrays.asList("Boss"), settings.getStringList("SavList"));
		assertEquals(Arrays.asList("NOTSPECIFIED"), settings.getStringList("SavMobs.Boss.biome"));
		assertEquals(1, settings.getInt("SavMobs.Boss.grpamount"));
		assertEquals(1.0, settings.getDouble("SavMobs.Boss.spawnrate"), 0);
	}

	@Test
	public void injectionAddsConfiguredMobsWithTheFrequencyWeight() throws Exception {
		player.performCommand("cconfig add Boss");
		player.performCommand("cconfig biome Boss DESERT");
		player.performCommand("cconfig add Imp");
		// Frequency 10: a biome mob gets 10% of its list's weight (515), rounded up; then the mob
		// without biomes is added to every biome that has no pig zombie yet.
		assertEquals("[NMSEntitySpider 100, NMSEntitySkeleton 100, NMSEntityZombie 100, NMSEntityCreeper 100, NMSEntitySlime 100, "
				+ "NMSEntityEnderman 10, NMSEntityWitch 5, NMSEntityZombie 52, NMSEntityPigZombie 57]", list(BiomeBase.DESERT, "as").toString());
		// PLAINS has no Boss, so its seven vanilla entries are followed directly by the pig zombie
		// at 10% of 515, rounded up to 52.
		assertEquals("NMSEntityPigZombie 52", list(BiomeBase.PLAINS, "as").get(7));
		// HELL already has a vanilla pig zombie, so Imp adds nothing there.
		assertEquals("[NMSEntityGhast 50, NMSEntityPigZombie 100, NMSEntityMagmaCube 1]", list(BiomeBase.HELL, "as").toString());
		// Enderman 10 alone gives a weight of 1.0 after 10%, so the pig zombie gets 1.
		assertEquals("[NMSEntityEnderman 10, NMSEntityPigZombie 1]", list(BiomeBase.SKY, "as").toString());
		// Empty slots in the biome array are skipped.
		for (BiomeBase biome : BiomeBase.getBiomes()) {
			if (biome == null) {
				continue;
			}
			assertTrue(biome.toString(), list(biome, "as").toString().contains("NMSEntityPigZombie"));
			// Across all four spawn lists, every entry must be a plugin NMSEntity class, except
			// vanilla squid and bat entries.
			for (String field : new String[] { "as", "at", "au", "av" }) {
				for (String entry : list(biome, field)) {
					assertTrue(entry, entry.startsWith("NMSEntity") || entry.startsWith("EntitySquid") || entry.startsWith("EntityBat"));
				}
			}
		}
	}

	@Test
	public void injectedWeightFollowsFrequency() throws Exception {
		// Moo is a mooshroom, so it lands in the "at" list rather than the monster list "as".
		ConfigFactory.newSection(false, "Moo", 1, null, null, null, false);
		// An empty list gets weight 1, whatever the frequency.
		assertEquals("[NMSEntityMushroomCow 1]", list(BiomeBase.HELL, "at").toString());
		assertEquals("NMSEntityMushroomCow 6", list(BiomeBase.PLAINS, "at").get(5));
	}

	@Test
	public void selectMobByWorldBiomeTypeAndRate() {
		// Reuses the "other" world if an earlier test in this JVM already created it.
		CraftWorld other = server.getWorld("other") != null ? server.getWorld("other") : server.createWorld("other");
		// Only column (100, 0) becomes desert, so desert and plains points can sit in the same
		// world.
		world.setBiome(100, 0, Biome.DESERT);
		Location desert = new Location(world, 100, 65, 0);
		Location plains = new Location(world, 0, 65, 0);
		ConfigFactory.newSection(false, "Boss", 1, Arrays.asList(Biome.DESERT), null, null, false);
		ConfigFactory.newSection(false, "Imp", 1, null, "world", null, false);
		ConfigFactory.newSection(false, "Imp2", 1, null, "world", null, false);
		ConfigFactory.changeSpawnRate("Imp2", 3f);
		// The fixed choices are checked twice, so a random draw that happened to match once would
		// not pass. "frequency" is the reply for a plain mob: plains has no zombie mob, "other" is
		// outside Imp's and Imp2's world, and no mob is a skeleton.
		for (int i = 0; i < 2; i++) {
			assertEquals("Boss", SpawnUtils.selectMob(desert, EntityType.ZOMBIE));
			assertEquals("frequency", SpawnUtils.selectMob(plains, EntityType.ZOMBIE));
			assertEquals("frequency", SpawnUtils.selectMob(new Location(other, 100, 65, 0), EntityType.PIG_ZOMBIE));
			assertEquals("frequency", SpawnUtils.selectMob(desert, EntityType.SKELETON));
		}
		int imp2 = 0;
		// Imp has rate 1 and Imp2 rate 3, so Imp2 should win about 3 of 4 draws, near 3000 of
		// 4000. The window of 2700 to 3300 allows for chance.
		for (int i = 0; i < 4000; i++) {
			imp2 += SpawnUtils.selectMob(plains, EntityType.PIG_ZOMBIE).equals("Imp2") ? 1 : 0;
		}
		assertTrue(String.valueOf(imp2), imp2 > 2700 && imp2 < 3300);
		// A rate of 0 is never drawn; with no other mob left it gives the marker, not null.
		ConfigFactory.changeSpawnRate("Imp", 0f);
		ConfigFactory.changeSpawnRate("Imp2", 0f);
		assertEquals("frequency", SpawnUtils.selectMob(plains, EntityType.PIG_ZOMBIE));
	}

	/** Up to config-version 2.3, config.yml's SavList is read too, before spawnSettings.dat. */
	@Test
	public void oldConfigKeepsItsMobsByType() throws Exception {
		File cfg = dataFile("config.yml");
		// The current bytes are kept, and the finally block writes them back and reloads, so later
		// tests see the normal config again.
		byte[] current = Files.readAllBytes(cfg.toPath());
		YamlConfiguration old = YamlConfiguration.loadConfiguration(cfg);
		old.set("config-version", 2.3);
		old.set("SavList", Arrays.asList("Boss"));
		old.set("SavMobs.Boss.biome", Arrays.asList("NOTSPECIFIED"));
		old.set("SavMobs.Boss.world", "NOTSPECIFIED");
		old.set("SavMobs.Boss.spawnrate", 1.0);
		old.save(cfg);
		try {
			ConfigFactory.reloadConfig();
			// The Boss section exists only in the old config.yml, so selecting Boss here shows
			// that file was read.
			assertEquals("Boss", SpawnUtils.selectMob(new Location(world, 0, 65, 0), EntityType.ZOMBIE));
		} finally {
			Files.write(cfg.toPath(), current);
			ConfigFactory.reloadConfig();
		}
	}

	@Test
	public void spawnResolverGroupsByBiomeWorldAndType() {
		ConfigFactory.newSection(false, "Boss", 1, Arrays.asList(Biome.DESERT, Biome.SWAMPLAND), "world", null, false);
		ConfigFactory.newSection(false, "Blob", 1, Arrays.asList(Biome.DESERT), null, null, false);
		ConfigFactory.newSection(false, "Imp", 1, null, null, null, false);
		ConfigFactory.newSection(false, "Imp2", 1, null, "world", null, false);
		ConfigFactory.newSection(false, "Moo", 1, null, null, null, false);
		ResolvedMap map = SpawnResolver.resolve();
		Map<Object, List<NMSEntity>> biomes = map.get(ResolvedMap.MAP_BIOME);
		// Only DESERT and SWAMPLAND appear as biome keys; sections without biomes go to the
		// no-biome map instead.
		assertEquals(2, biomes.size());
		assertEquals(new HashSet<NMSEntity>(Arrays.asList(NMSEntity.ZOMBIE, NMSEntity.SLIME)), new HashSet<NMSEntity>(biomes.get(Biome.DESERT)));
		assertEquals(Arrays.asList(NMSEntity.ZOMBIE), biomes.get(Biome.SWAMPLAND));
		// Each entity once per section: two pig zombie mobs without biomes give one entry.
		List<NMSEntity> everywhere = map.get(ResolvedMap.MAP_NO_BIOME).get(ResolvedMap.EMPTY_KEY);
		assertEquals(new HashSet<NMSEntity>(Arrays.asList(NMSEntity.PIG_ZOMBIE, NMSEntity.MUSHROOM)), new HashSet<NMSEntity>(everywhere));
		assertEquals(2, everywhere.size());
		// Only "world" is a world key. It holds Boss's zombie and Imp2's pig zombie, each once.
		assertEquals(1, map.get(ResolvedMap.MAP_WORLD).size());
		assertEquals(new HashSet<NMSEntity>(Arrays.asList(NMSEntity.ZOMBIE, NMSEntity.PIG_ZOMBIE)), new HashSet<NMSEntity>(map.get(ResolvedMap.MAP_WORLD).get("world")));
	}
}
