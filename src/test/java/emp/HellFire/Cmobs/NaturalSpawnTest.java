package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12: ticking the server near players brings the configured mobs, in their biome and world
 * only, in groups, within their limit.
 */
public class NaturalSpawnTest extends ServerTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		start();
	}

	@Test
	public void tickingNearPlayersBringsCustomMobs() throws Exception {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
		config.set("Frequency", 100);
		config.save(dataFile("config.yml"));
		// Imp: groups of up to 3, desert of "world" only; Boss: groups of up to 10, limit 2.
		for (String c : new String[] { "add Imp 3", "biome Imp DESERT", "world Imp world", "add Boss 10" }) {
			player.performCommand("cconfig " + c);
		}
		// Desert: the east half of the spawn area around the player, and the 4 blocks a group adds.
		for (int x = 0; x <= 44; x++) {
			for (int z = -40; z <= 44; z++) {
				world.setBiome(x, z, Biome.DESERT);
			}
		}
		// In "other", pig zombies can only be plain ones, since Imp is limited to "world".
		CraftWorld other = server.createWorld("other");
		other.setDefaultBiome(Biome.DESERT);
		CraftPlayer visitor = server.join("Visitor", true);
		// The visitor makes "other" spawn mobs near a player too.
		visitor.teleport(other.getSpawnLocation());
		NaturalVersionBase.Groups groups = new NaturalVersionBase.Groups();
		server.getPluginManager().registerEvents(groups, plugin);
		// A fixed seed makes the 300 ticks spawn the same way on every run.
		server.getRandom().setSeed(12);
		world.setNaturalSpawning(true);
		server.tick(300);
		world.setNaturalSpawning(false);
		// Spawning is switched off in both worlds before the last tick, so nothing new is spawned
		// before counting.
		other.setNaturalSpawning(false);
		server.tick(1);

		List<String> imps = new ArrayList<String>();
		List<String> bosses = new ArrayList<String>();
		for (CraftWorld w : new CraftWorld[] { world, other }) {
			for (Entity e : w.getEntities()) {
				String mob = NaturalVersionBase.describe(e);
				// Imp is a pig zombie and Boss a zombie; other entities are ignored.
				if (e.getType() == EntityType.PIG_ZOMBIE) {
					imps.add(w.getName() + " " + e.getLocation().getBlock().getBiome() + " " + mob);
				} else if (e.getType() == EntityType.ZOMBIE) {
					bosses.add(mob);
				}
			}
		}
		String imp = "world DESERT Imp v1_7_R4.NMSEntityPigZombie 10.0 Imp LEATHER_BOOTS 255 [FIRE_RESISTANCE]";
		assertTrue(imps.contains(imp));
		// A plain pig zombie has 20 health, no name and no boots.
		assertTrue(imps.contains("other DESERT - v1_7_R4.NMSEntityPigZombie 20.0 null AIR []"));
		for (String i : imps) {
			assertTrue(i, i.equals(imp) || i.startsWith("other DESERT - "));
		}
		assertTrue(groups.members.get("Imp") > 0);
		// Group members land on the ground (y 65); one whose spot already rests on it goes one up.
		assertTrue(groups.heights.toString(), groups.heights.contains(65.0) && groups.heights.last() <= 66.0);
		// Boss groups stop at the limit: two bosses in all, no plain zombie.
		String boss = "Boss v1_7_R4.NMSEntityZombie 40.0 \u00a7cThe Boss AIR [SPEED]";
		assertEquals("[" + boss + ", " + boss + "]", bosses.toString());
	}
}
