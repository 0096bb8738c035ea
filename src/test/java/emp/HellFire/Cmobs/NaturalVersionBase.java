/*
 * For one server version, named by a subclass's version(), this builds a server folder from
 * scratch, then loads and drives that version's server classes by name through reflection. It
 * writes three mobs, all copies of Imp.yml with only their type changed, each set to group
 * spawning in groups of 2 with no biome or world limit. It also writes a config with Frequency
 * 100. The server ticks through start-up, a player joins, Groups is registered, then 200 ticks run
 * before spawning stops. The collected descriptions must show one of each mob, every mob must have
 * group members, and no group member may have led a group.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.junit.Test;

/**
 * Job 12 for each server version: the stand-in server of that version (its classes found by
 * reflection) with a pig zombie, a mooshroom and an ocelot mob spawning in groups everywhere at
 * Frequency 100. One subclass per version, so each runs in its own JVM.
 */
public abstract class NaturalVersionBase {

	/** Counts, per mob, the group members the plugin announces; notes a member that led a group. */
	public static class Groups implements Listener {
		/**
		 * Counts uncancelled group members per mob file name.
		 */
		final Map<String, Integer> members = new HashMap<String, Integer>();
		/**
		 * Holds the IDs of mobs spawned as group leaders (reason RANDOM), recorded whether or not
		 * the event was cancelled.
		 */
		final Set<UUID> leaders = new HashSet<UUID>();
		/**
		 * Holds the sorted Y positions of group members, so last() gives the highest one.
		 */
		final TreeSet<Double> heights = new TreeSet<Double>();
		/**
		 * Becomes true, and stays true because of the |= below, once any group member has an ID
		 * already recorded as a leader.
		 */
		boolean memberLed;

		@EventHandler
		public void on(CustomMobSpawnEvent e) {
			if (e.getSpawnReason() == CustomMobSpawnEvent.SpawnReason.RANDOM) {
				leaders.add(e.getSpawned().getUniqueId());
			} else if (e.getSpawnReason() == CustomMobSpawnEvent.SpawnReason.RANDOM_GROUP && !e.isCancelled()) {
				memberLed |= leaders.contains(e.getSpawned().getUniqueId());
				heights.add(e.getSpawned().getLocation().getY());
				Integer n = members.get(e.getMobName());
				// A mob's first member is stored as 1, since the map has no entry for it yet.
				members.put(e.getMobName(), n == null ? 1 : n + 1);
			}
		}
	}

	/** A mob as "file class health name boots colour [effects]"; "-" for the file of a plain mob. */
	static String describe(Entity e) throws Exception {
		LivingEntity le = (LivingEntity) e;
		ItemStack boots = le.getEquipment().getBoots();
		List<String> effects = new ArrayList<String>();
		for (PotionEffect p : le.getActivePotionEffects()) {
			effects.add(p.getType().getName());
		}
		// Reflection reaches getHandle because the Craft entity's class belongs to the running
		// version. Everything up to ".nms." is cut from the handle's class name, which leaves, for
		// example, "v1_7_R4.NMSEntityPigZombie". Missing boots print as null, and leather boots
		// add their colour as an RGB integer.
		return (e.hasMetadata("CustomMobs-Filename") ? e.getMetadata("CustomMobs-Filename").get(0).asString() : "-") + " "
				+ e.getClass().getMethod("getHandle").invoke(e).getClass().getName().replaceAll(".*\\.nms\\.", "") + " "
				+ le.getHealth() + " " + le.getCustomName() + " "
				+ (boots == null ? null : boots.getType()) + (boots != null && boots.getItemMeta() instanceof LeatherArmorMeta
						? " " + ((LeatherArmorMeta) boots.getItemMeta()).getColor().asRGB() : "") + " " + effects;
	}

	/**
	 * Gives the version package segment, such as "v1_7_R1", that is used to build the server class
	 * name.
	 */
	protected abstract String version();

	@Test
	public void naturalSpawnsBringCustomMobs() throws Exception {
		String v = version();
		File folder = Files.createTempDirectory("server").toFile();
		File data = new File(folder, "plugins/CustomMobs");
		new File(data, "Mobs").mkdirs();
		InputStream in = getClass().getResourceAsStream("/mobs/Imp.yml");
		// With the \A delimiter, the Scanner returns the whole stream as a single token.
		String imp = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		StringBuilder settings = new StringBuilder("config-version: 2.51\nSavList: [Imp, Moo, Cat]\nSavMobs:\n");
		for (String[] mob : new String[][] { { "Imp", "PIGZOMBIE" }, { "Moo", "MUSHROOM" }, { "Cat", "OZELOT" } }) {
			// Each mob file differs from Imp.yml only in its type, so all three describe with the
			// same ending: health 10.0, name Imp, the boots and the effect.
			Files.write(new File(data, "Mobs/" + mob[0] + ".yml").toPath(), imp.replace("PIGZOMBIE", mob[1]).getBytes("UTF-8"));
			settings.append("  " + mob[0] + ": {grpspawn: true, spawnrate: 1.0, grpamount: 2, biome: [NOTSPECIFIED], world: NOTSPECIFIED, region: NOTSPECIFIED}\n");
		}
		Files.write(new File(data, "spawnSettings.dat").toPath(), settings.toString().getBytes("UTF-8"));
		Files.write(new File(data, "config.yml").toPath(), "config-version: 2.51\nUpdate: false\nFrequency: 100\n".getBytes("UTF-8"));

		// The server class is found by name, so one method serves every version.
		Class<?> serverClass = Class.forName("org.bukkit.craftbukkit." + v + ".CraftServer");
		Object server = serverClass.getConstructor(File.class).newInstance(folder);
		World world = (World) serverClass.getMethod("createWorld", String.class).invoke(server, "world");
		Plugin plugin = (Plugin) serverClass.getMethod("loadPlugin").invoke(server);
		serverClass.getMethod("enablePlugin", Plugin.class).invoke(server, plugin);
		serverClass.getMethod("tick", int.class).invoke(server, 40);
		serverClass.getMethod("join", String.class, boolean.class).invoke(server, "Admin", true);
		Groups groups = new Groups();
		// Groups is registered only after the start-up ticks and the join, so it counts only
		// spawns from the 200 ticks that follow.
		Bukkit.getPluginManager().registerEvents(groups, plugin);
		serverClass.getMethod("tick", int.class).invoke(server, 200);
		// Natural spawning is switched off before the last tick, so the entities read below come
		// from the earlier ticks.
		world.getClass().getMethod("setNaturalSpawning", boolean.class).invoke(world, false);
		serverClass.getMethod("tick", int.class).invoke(server, 1);

		// The TreeSet merges identical descriptions and sorts them, so any number of each mob
		// gives one entry, in the order Cat, Imp, Moo.
		Set<String> mobs = new TreeSet<String>();
		for (Entity e : world.getEntities()) {
			if (e.hasMetadata("CustomMobs-Filename")) {
				mobs.add(describe(e));
			}
		}
		String end = " 10.0 Imp LEATHER_BOOTS 255 [FIRE_RESISTANCE]";
		assertEquals("[Cat " + v + ".NMSEntityOcelot" + end + ", Imp " + v + ".NMSEntityPigZombie" + end + ", Moo " + v
				+ ".NMSEntityMushroomCow" + end + "]", mobs.toString());
		// Every mob came in groups, and no group member led a group of its own.
		assertEquals(groups.members.toString(), 3, groups.members.size());
		assertFalse(groups.memberLed);
	}
}
