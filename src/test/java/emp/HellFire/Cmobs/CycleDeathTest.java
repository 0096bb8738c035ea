/*
 * Runs three mob files written in setUp through player kills, plain deaths, the respawn command
 * and the public API, all on one running server. It checks loot, experience orbs, console lines
 * and fired events. One anonymous listener records every CustomMobDeathEvent and
 * CustomMobSpawnEvent into the shared events list, and it vetoes spawns while cancelSpawns is set.
 * Tests clear that list just before the step they check. pickUp and orbs both read and remove what
 * lies in the world, so each call sees only what appeared since the last one.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftItem;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 13 (deaths), 14 (/crespawn) and 17 (the API) with own mob files. The restart in job 14
 * drops the test's listener, so that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CycleDeathTest extends ServerTestBase {

	/**
	 * The entry with chance 1.0 always falls and the one with chance 0.0 never does, so a player
	 * kill gives exactly one stack of 1 to 4. Limit 1 means a second Ghoul fits only once the
	 * first is gone.
	 */
	private static final String GHOUL = "name: Ghoul\ntype: ZOMBIE\nhealth: 4\nburn: 0\ndisplayname: Ghoul\n"
			+ "command: crespawn remove @player\nlimit: 1\nexpdrop: 7\npotions: {}\nequip: {}\ndrops:\n"
			+ "  '287': {chance: 1.0, specialtype: 0, amount: 4, displayname: '', lores: {}}\n"
			+ "  '288': {chance: 0.0, specialtype: 0, amount: 1, displayname: '', lores: {}}\n";
	/**
	 * Shared body for Wisp and Shade, with setUp putting the type line in front. There is no
	 * command, no exp and no drops until the API test sets them on Shade.
	 */
	private static final String PLAIN = "health: 6\nburn: 0\ndisplayname: ''\ncommand: ''\nexpdrop: 0\n"
			+ "potions: {}\nequip: {}\ndrops: {}\n";

	/**
	 * Filled in firing order. Tests clear it and then read index 0, so the first event after the
	 * clear is the one asserted.
	 */
	private static final List<Object> events = new ArrayList<Object>();
	/**
	 * Read by the spawn handler on every event. The API test sets it only around a single spawn
	 * call.
	 */
	private static boolean cancelSpawns;

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		// The files are written after the server has started, so only the reload below makes the
		// plugin load them.
		Files.write(new File(CustomMobs.getMobFolder(), "Ghoul.yml").toPath(), GHOUL.getBytes("UTF-8"));
		Files.write(new File(CustomMobs.getMobFolder(), "Wisp.yml").toPath(), ("type: BLAZE\n" + PLAIN).getBytes("UTF-8"));
		Files.write(new File(CustomMobs.getMobFolder(), "Shade.yml").toPath(), ("type: SPIDER\n" + PLAIN).getBytes("UTF-8"));
		player.performCommand("cmob reload");
		// Lets the reload finish before anything spawns these mobs.
		server.tick(10);
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobDeathEvent e) {
				events.add(e);
			}

			@EventHandler
			public void on(CustomMobSpawnEvent e) {
				events.add(e);
				// The event is recorded before the veto, so a cancelled spawn still shows up in
				// events.
				e.setCancelled(cancelSpawns);
			}
		}, plugin);
	}

	/**
	 * Always spawns at height 65 with the COMMMAND reason, which the API test expects to come back
	 * on the event.
	 */
	private static LivingEntity spawn(String mob, double x, double z) throws Exception {
		return CustomMobs.spawnCmob(new Location(world, x, 65, z), mob, CustomMobSpawnEvent.SpawnReason.COMMMAND);
	}

	/** The items lying in the world, and takes them away. */
	private static List<ItemStack> pickUp() {
		List<ItemStack> items = new ArrayList<ItemStack>();
		for (Entity e : world.getEntities()) {
			if (e instanceof CraftItem) {
				items.add(((CraftItem) e).getItemStack());
				// Removing each stack keeps the next call from counting it again.
				e.remove();
			}
		}
		return items;
	}

	/**
	 * Experience of every orb in the world, removing each orb; callers compare the list's text,
	 * e.g. "[7]" for one orb of 7.
	 */
	private static List<Integer> orbs() {
		List<Integer> orbs = new ArrayList<Integer>();
		for (Entity e : world.getEntities()) {
			if (e instanceof ExperienceOrb) {
				orbs.add(((ExperienceOrb) e).getExperience());
				e.remove();
			}
		}
		return orbs;
	}

	private static List<LivingEntity> alive(String mob) {
		List<LivingEntity> found = new ArrayList<LivingEntity>();
		for (Entity e : world.getEntities()) {
			// Matches the file name stored as CustomMobs-Filename metadata, so vanilla mobs of the
			// same type are not counted.
			if (e.hasMetadata("CustomMobs-Filename") && e.getMetadata("CustomMobs-Filename").get(0).asString().equals(mob)) {
				found.add((LivingEntity) e);
			}
		}
		return found;
	}

	/**
	 * A player kill gives one STRING stack and one orb of 7, and the last console line is the
	 * reply to the file's command. One death event carries the mob name, the killer and that
	 * command. A plain die() later gives nothing at all.
	 */
	@Test
	public void deaths_job13_killedByAPlayerDropsTheFilesLootRunsItsCommandAndFreesTheLimit() throws Exception {
		LivingEntity ghoul = spawn("Ghoul", 10, 10);
		events.clear();
		player.kill(ghoul);

		List<ItemStack> items = pickUp();
		assertEquals(1, items.size());
		assertEquals(Material.STRING, items.get(0).getType());
		// The amount is drawn from 1 up to the stored 4, so only that range is fixed.
		assertTrue(items.get(0).getAmount() >= 1 && items.get(0).getAmount() <= 4);
		assertEquals("[7]", orbs().toString());
		List<String> console = server.getConsoleSender().getMessages();
		assertTrue(console.get(console.size() - 1).endsWith("Admin doesn't respawn anymore."));
		CustomMobDeathEvent death = (CustomMobDeathEvent) events.get(0);
		assertEquals("Ghoul", death.getMobName());
		assertEquals(player, death.getPlayer());
		assertEquals("crespawn remove @player", death.getKilled().getCommand());

		// 20 ticks let the first Ghoul's death free its slot under limit 1 before the second
		// spawn.
		server.tick(20);
		ghoul = spawn("Ghoul", 10, 10);
		// The console size is taken before the death, so the equality below shows this death wrote
		// no line.
		int consoleLines = server.getConsoleSender().getMessages().size();
		events.clear();
		((CraftLivingEntity) ghoul).die();
		assertEquals("[]", pickUp().toString());
		assertEquals("[]", orbs().toString());
		assertTrue(events.isEmpty());
		assertEquals(consoleLines, server.getConsoleSender().getMessages().size());
	}

	@Test
	public void respawns_job14_crespawnBringsTheMobBackAfterItsDelayUntilRemovedAndAcrossARestart() throws Exception {
		// crespawn add takes this position as the respawn point, which the distance check below
		// compares against.
		player.teleport(new Location(world, 20.5, 65, -20.5));
		player.performCommand("crespawn add Wisp 2");
		player.kill(spawn("Wisp", 30, 30));
		// A delay of 2 seconds is 40 ticks: after 39 no Wisp is back, and after the 40th it is.
		server.tick(39);
		assertTrue(alive("Wisp").isEmpty());
		server.tick(1);
		List<LivingEntity> back = alive("Wisp");
		assertEquals(1, back.size());
		assertTrue(back.get(0).getLocation().distance(new Location(world, 20.5, 65, -20.5)) < 0.01);

		// Disabling writes respawns.yml, which is read before enabling again; the listener from
		// setUp is lost at this step.
		server.disablePlugin(plugin);
		assertTrue(new String(Files.readAllBytes(dataFile("respawns.yml").toPath()), "UTF-8").contains("Wisp"));
		server.enablePlugin(plugin);
		// Ticks before the kill so the re-enabled plugin's startup runs first.
		server.tick(40);
		player.kill(back.get(0));
		server.tick(40);
		assertEquals(1, alive("Wisp").size());

		player.performCommand("crespawn remove Wisp");
		player.kill(alive("Wisp").get(0));
		// 100 ticks, well past the 40-tick delay, pass without a Wisp returning.
		server.tick(100);
		assertTrue(alive("Wisp").isEmpty());
		player.teleport(world.getSpawnLocation());
	}

	/** A drop falls by its chance (0.5 here) with 1 to the stored amount (2), which stays stored. */
	@Test
	public void dropsFallByChanceWithAnAmountUpToTheStoredOne() throws Exception {
		// Clears items left by earlier tests so the counts below see only Imp drops.
		pickUp();
		int drops = 0;
		boolean one = false, two = false;
		for (int i = 0; i < 200; i++) {
			// Each kill's stacks are picked up at once, so every stack belongs to that kill.
			player.kill(spawn("Imp", -10, -10));
			for (ItemStack item : pickUp()) {
				assertEquals(Material.GOLD_INGOT, item.getType());
				drops++;
				one |= item.getAmount() == 1;
				two |= item.getAmount() == 2;
				assertTrue(item.getAmount() <= 2);
			}
		}
		// At chance 0.5, 200 kills average 100 drops; the bounds of 60 and 140 leave wide room for
		// chance.
		assertTrue(drops > 60 && drops < 140);
		assertTrue(one && two);
		// Removes the Imps' orbs so later tests start without them.
		orbs();
	}

	/**
	 * Each MobFactory setter returns 0 and writes Shade.yml. A cancelled spawn fires its event but
	 * leaves no Shade in the world. The next real Shade and its death then follow every value that
	 * was set.
	 */
	@Test
	public void api_job17_spawnCmobFiresTheEventAndMobFactorySettersReachTheNextSpawnAndDeath() throws Exception {
		assertEquals(0, MobFactory.setLimit("Shade", 1));
		assertEquals(0, MobFactory.setDrop("Shade", 1.0F, new ItemStack(Material.FEATHER, 1)));
		assertEquals(0, MobFactory.setCommandLine("crespawn remove @player", "Shade"));
		assertEquals(0, MobFactory.setItem("Shade", 0, new ItemStack(Material.IRON_SWORD)));
		assertEquals(0, MobFactory.setDroopedExp("Shade", 5));
		assertEquals(0, MobFactory.setHealth("Shade", 30));
		server.tick(5);
		// The file is read back as text after the ticks, so the check sees what was written to
		// disk.
		String file = new String(Files.readAllBytes(new File(CustomMobs.getMobFolder(), "Shade.yml").toPath()), "UTF-8");
		assertTrue(file, file.contains("limit: 1") && file.contains("health: 30") && file.contains("expdrop: 5"));

		events.clear();
		// The flag is up for this one call only; spawnCmob still returns the entity, and the event
		// names that same entity.
		cancelSpawns = true;
		LivingEntity cancelled = spawn("Shade", 40, 40);
		cancelSpawns = false;
		CustomMobSpawnEvent ev = (CustomMobSpawnEvent) events.get(0);
		assertEquals(cancelled, ev.getSpawned());
		assertEquals(CustomMobSpawnEvent.SpawnReason.COMMMAND, ev.getSpawnReason());
		assertEquals("Shade", ev.getMobName());
		assertTrue(alive("Shade").isEmpty());
		server.tick(20);

		LivingEntity shade = spawn("Shade", 40, 40);
		assertEquals(30.0, shade.getHealth(), 0.0);
		assertEquals(Material.IRON_SWORD, shade.getEquipment().getItemInHand().getType());
		// The kill must add exactly one console line, the reply to the command set through
		// setCommandLine.
		int consoleLines = server.getConsoleSender().getMessages().size();
		player.kill(shade);
		assertEquals(Material.FEATHER, pickUp().get(0).getType());
		assertEquals("[5]", orbs().toString());
		assertEquals(consoleLines + 1, server.getConsoleSender().getMessages().size());
	}
}
