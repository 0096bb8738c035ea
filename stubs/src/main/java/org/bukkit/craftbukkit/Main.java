// Stand-in for CraftBukkit (the server's start), written from the plugin's calls.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Starts a server as a server does, and no more: args [serverFolder] [version] (default "server"
 * and "v1_7_R4"). It makes (or reuses) the server folder, creates the world "world", loads and
 * enables the plugin found on the classpath, joins one operator player, then reads lines from
 * standard input: a line beginning with '/' is that player's command, one beginning with '!' an
 * action of that player (see act), any other a console command; after each line it runs 20 ticks
 * and prints what the player received. End of input stops the server (the plugin is disabled).
 */
public final class Main {

	private static final String FEED_PROPERTY = "custommobs.updateFeed";
	private static final int STARTUP_TICKS = 40;
	private static final int TICKS_PER_LINE = 20;

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		String folder = args.length > 0 ? args[0] : "server";
		String version = args.length > 1 ? args[1] : "v1_7_R4";
		if (System.getProperty(FEED_PROPERTY) == null) {
			System.setProperty(FEED_PROPERTY, new File("stubs/update-feed.xml").toURI().toString());
		}

		// The server classes are one copy per version, so they are reached by reflection.
		Class<?> serverClass = Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer");
		Object server = serverClass.getConstructor(File.class).newInstance(new File(folder));
		World world = (World) call(server, "createWorld", "world");
		Object plugin = call(server, "loadPlugin");
		call(server, "enablePlugin", plugin);
		// The server runs its start-up ticks (the plugin's scheduled loads) before anyone joins.
		call(server, "tick", Integer.valueOf(STARTUP_TICKS));
		Player player = (Player) call(server, "join", "Player", Boolean.TRUE);
		// The player looks down at the ground a few blocks ahead of the spawn point.
		Location spawn = world.getSpawnLocation();
		call(player, "teleport", new Location(world, spawn.getX(), spawn.getY(), spawn.getZ(), 0.0F, 45.0F));
		printReceived(player);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println("> " + line);
			if (line.startsWith("/")) {
				call(player, "performCommand", line);
			} else if (line.startsWith("!")) {
				act(player, line.substring(1).split(" ", 2));
			} else if (line.trim().length() > 0) {
				call(server, "dispatchCommand", call(server, "getConsoleSender"), line);
			}
			call(server, "tick", Integer.valueOf(TICKS_PER_LINE));
			printReceived(player);
		}
		call(server, "stop");
		printReceived(player);
	}

	/**
	 * The player's part, as a game client would cause it: "click X Y Z" right-clicks and "break X Y
	 * Z" breaks that block, "hit" and "kill" act on the nearest living mob, "chat TEXT" says TEXT,
	 * "look" prints the entities of the player's world.
	 */
	private static void act(Player player, String[] action) throws Exception {
		String arg = action.length > 1 ? action[1] : "";
		switch (action[0]) {
		case "click":
			call(player, "rightClick", block(player.getWorld(), arg));
			break;
		case "break":
			call(player, "breakBlock", block(player.getWorld(), arg));
			break;
		case "hit":
		case "kill":
			LivingEntity mob = nearestMob(player);
			if (mob == null) {
				System.out.println("No mob in this world.");
			} else {
				call(player, action[0], mob);
			}
			break;
		case "chat":
			call(player, "chat", arg);
			break;
		case "look":
			look(player);
			break;
		default:
			System.out.println("Unknown action: !" + action[0]);
		}
	}

	private static Block block(World world, String xyz) {
		String[] c = xyz.trim().split(" +");
		return world.getBlockAt(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
	}

	/** The living entity closest to the player that is no player, or null. */
	private static LivingEntity nearestMob(Player player) {
		for (Entity e : byDistance(player)) {
			if (e instanceof LivingEntity && !(e instanceof Player)) {
				return (LivingEntity) e;
			}
		}
		return null;
	}

	/** The entities of the player's world, nearest first. */
	private static List<Entity> byDistance(Player player) {
		final Location here = player.getLocation();
		List<Entity> all = player.getWorld().getEntities();
		Collections.sort(all, new Comparator<Entity>() {
			@Override
			public int compare(Entity a, Entity b) {
				return Double.compare(a.getLocation().distance(here), b.getLocation().distance(here));
			}
		});
		return all;
	}

	/** Prints the living entities, dropped items and experience orbs of the player's world, nearest first. */
	private static void look(Player player) throws Exception {
		for (Entity e : byDistance(player)) {
			if (e instanceof LivingEntity) {
				LivingEntity living = (LivingEntity) e;
				Location l = e.getLocation();
				String name = living.getCustomName() == null ? "" : " \"" + living.getCustomName() + "\"";
				System.out.println(strip("[Look] " + e.getType() + name + ", health " + living.getHealth() + " of "
						+ call(living, "getMaxHealth") + ", at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ()));
			} else if (e instanceof ExperienceOrb) {
				System.out.println("[Look] experience orb of " + ((ExperienceOrb) e).getExperience());
			} else {
				ItemStack item = (ItemStack) call(e, "getItemStack");
				String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " \"" + item.getItemMeta().getDisplayName() + "\"" : "";
				System.out.println(strip("[Look] item " + item.getType() + " x" + item.getAmount() + name));
			}
		}
	}

	private static String strip(String text) {
		return text.replaceAll("\u00A7.", "");
	}

	private static void printReceived(Object player) throws Exception {
		List<?> messages = (List<?>) call(player, "takeMessages");
		for (Object m : messages) {
			System.out.println(strip("[Player] " + m));
		}
	}

	/** Calls the public method of that name whose parameters accept the arguments. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				Class<?> t = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class : types[i];
				fits = args[i] == null || t.isInstance(args[i]);
			}
			if (fits) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof Exception) {
						throw (Exception) e.getCause();
					}
					throw e;
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}
}
