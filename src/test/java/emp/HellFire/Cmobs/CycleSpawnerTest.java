/*
 * Tests custom spawners on a running server. Each spawner is set up with
 * CustomMobs.data().setupMobSpawner and then watched in three places: the CustomMobSpawnEvents
 * collected into spawns, the countdown map CustomMobs.spawners, and the spawner file in the data
 * folder. A plugin restart drops the listener, so enable registers it again after enabling and
 * ticking. Tests clear spawns before each tick window they check.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: custom spawners, their countdown and their file (SpawnerData.dat, legacy DoNotModify.yml). */
public class CycleSpawnerTest extends ServerTestBase {

	/**
	 * Shared by all tests and cleared before each window, so it holds only spawns from that
	 * window.
	 */
	private static final List<CustomMobSpawnEvent> spawns = new ArrayList<CustomMobSpawnEvent>();

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		listen();
	}

	/**
	 * Called again after every enable, because a restart loses listeners registered for the
	 * plugin.
	 */
	private static void listen() {
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobSpawnEvent e) {
				spawns.add(e);
			}
		}, plugin);
	}

	private static void enable() {
		server.enablePlugin(plugin);
		// 40 ticks let the re-enabled plugin load its spawners before the test looks.
		server.tick(40);
		listen();
	}

	/**
	 * The whole text of a data-folder file, for substring checks.
	 */
	private static String file(String name) throws Exception {
		return new String(Files.readAllBytes(dataFile(name).toPath()), "UTF-8");
	}

	/**
	 * With a delay of 2 and one run per 20 ticks, nothing spawns after 20 ticks and something does
	 * after 40. Spawns stay within 7 blocks of the block centre. A guest's break is refused, the
	 * spawner survives a restart, and a permitted break ends its spawning and its entry.
	 */
	@Test
	public void job15_spawnerSpawnsNearAPlayerOnlyAPermittedPlayerBreaksItAndItSurvivesARestart() throws Exception {
		Block block = world.getBlockAt(5, 65, 5);
		world.setTypeAt(5, 65, 5, Material.MOB_SPAWNER);
		CustomMobs.data().setupMobSpawner(block, 2, "Blob");
		spawns.clear();
		server.tick(20);
		assertTrue(spawns.isEmpty());
		server.tick(20);
		assertFalse(spawns.isEmpty());
		for (CustomMobSpawnEvent e : spawns) {
			assertEquals(CustomMobSpawnEvent.SpawnReason.SPAWNER, e.getSpawnReason());
			assertEquals("Blob", e.getMobName());
			// 5.5 is the block centre, since the spawner stands on block 5, 65, 5.
			assertTrue(e.getSpawned().getLocation().distance(new Location(world, 5.5, 65, 5.5)) < 7);
			assertTrue(world.getEntities().contains(e.getSpawned()));
		}

		CraftPlayer guest = server.join("Guest", false);
		assertFalse(guest.breakBlock(block));
		assertTrue(guest.takeMessages().toString().contains("You cant destroy a CustomSpawner!"));

		server.disablePlugin(plugin);
		enable();
		// Entries take the form world;x;y;z.
		assertTrue(file("SpawnerData.dat").contains("world;5;65;5"));
		spawns.clear();
		server.tick(40);
		assertFalse(spawns.isEmpty());

		player.takeMessages();
		assertTrue(player.breakBlock(block));
		assertEquals(1, player.takeMessages().size());
		// Parsed as YAML so only the locs list is checked, not other text in the file.
		assertFalse(YamlConfiguration.loadConfiguration(dataFile("SpawnerData.dat")).getStringList("locs").contains("world;5;65;5"));
		spawns.clear();
		// 100 ticks with no spawn show the broken spawner stopped.
		server.tick(100);
		assertTrue(spawns.isEmpty());
	}

	/**
	 * A set delay counts down once per run and is the reset value; delay 0 gives 20 to 29 runs.
	 * Without a player in range the countdown runs on below zero and fires when one comes. (The
	 * spawners stand where no spot of their 9x9x9 cube has a coordinate 0, which SpawnerTick skips.)
	 */
	@Test
	public void countdownAndItsReset() {
		Block quick = world.getBlockAt(-5, 65, 5), slow = world.getBlockAt(5, 65, -5);
		// A positive delay comes back as given.
		assertEquals(3, CustomMobs.data().setupMobSpawner(quick, 3, "Imp"));
		// Delay 0 picks a value from 20 to 29 instead, which the next line bounds.
		int delay = CustomMobs.data().setupMobSpawner(slow, 0, "Imp");
		assertTrue(delay >= 20 && delay <= 29);
		List<Integer> counts = new ArrayList<Integer>();
		spawns.clear();
		// Each 20-tick step is one run: 3 counts down to 2, then 1, and resets to 3 when it fires,
		// giving [2, 1, 3, 2, 1, 3].
		for (int i = 0; i < 6; i++) {
			server.tick(20);
			counts.add(CustomMobs.spawners.get(quick));
		}
		assertEquals("[2, 1, 3, 2, 1, 3]", counts.toString());
		// With at least 20 to count, the slow spawner never fires in six runs, so it has simply
		// lost 6.
		assertEquals(delay - 6, (int) CustomMobs.spawners.get(slow));
		assertFalse(spawns.isEmpty());

		Location home = player.getLocation();
		// Moving every player 500 blocks away leaves no one in range of either spawner.
		for (Player p : server.getOnlinePlayers()) {
			((CraftPlayer) p).teleport(new Location(world, 500, 65, 500));
		}
		counts.clear();
		spawns.clear();
		for (int i = 0; i < 4; i++) {
			server.tick(20);
			counts.add(CustomMobs.spawners.get(quick));
		}
		assertTrue(spawns.isEmpty());
		player.teleport(home);
		server.tick(20);
		counts.add(CustomMobs.spawners.get(quick));
		// Without players the count goes on 2, 1, 0, -1; once the player is back the run fires and
		// resets to 3.
		assertEquals("[2, 1, 0, -1, 3]", counts.toString());
		assertFalse(spawns.isEmpty());
		// Breaking both keeps their spawns out of other tests.
		player.breakBlock(quick);
		player.breakBlock(slow);
	}

	/**
	 * SpawnerData.dat lists "world;x;y;z" under locs with a section (mob, early). A legacy
	 * DoNotModify.yml alone is taken over and deleted; beside SpawnerData.dat it is only deleted.
	 * Breaking a spawner the file does not list says so.
	 */
	@Test
	public void spawnerFileAndTheLegacyFile() throws Exception {
		// One legacy spawner at -6, 65, 7 with mob Imp and early 4; replace("-6", "9") later moves
		// it to 9, 65, 7.
		String legacy = "locs:\n- world;-6;65;7\nworld;-6;65;7:\n  mob: Imp\n  early: 4\n";
		server.disablePlugin(plugin);
		// Without SpawnerData.dat, the legacy file is the only source for the next enable.
		dataFile("SpawnerData.dat").delete();
		Files.write(dataFile("DoNotModify.yml").toPath(), legacy.getBytes("UTF-8"));
		enable();
		assertFalse(dataFile("DoNotModify.yml").exists());
		assertTrue(file("SpawnerData.dat").contains("world;-6;65;7"));
		Block taken = world.getBlockAt(-6, 65, 7);
		assertEquals("Imp", CustomMobs.mobinspawner.get(taken));
		assertEquals(4, (int) CustomMobs.earlyspawn.get(taken));

		server.disablePlugin(plugin);
		assertTrue(file("SpawnerData.dat").contains("world;-6;65;7"));
		// SpawnerData.dat now exists, so this legacy file at 9 must be deleted without being read.
		Files.write(dataFile("DoNotModify.yml").toPath(), legacy.replace("-6", "9").getBytes("UTF-8"));
		enable();
		assertFalse(dataFile("DoNotModify.yml").exists());
		assertTrue(CustomMobs.spawners.containsKey(taken));
		assertFalse(CustomMobs.spawners.containsKey(world.getBlockAt(9, 65, 7)));

		player.takeMessages();
		player.breakBlock(taken);
		assertEquals(1, player.takeMessages().size());
		// The "- " prefix limits the check to the entry in the locs list.
		assertFalse(file("SpawnerData.dat").contains("- world;-6;65;7"));
		Block fresh = world.getBlockAt(-9, 65, 9);
		CustomMobs.data().setupMobSpawner(fresh, 5, "Imp");
		player.breakBlock(fresh);
		// The second message of this break is the one checked.
		assertTrue(player.takeMessages().get(1).contains("was not registered"));
		// Even so, the spawner leaves the countdown map.
		assertFalse(CustomMobs.spawners.containsKey(fresh));
	}
}
