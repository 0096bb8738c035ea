// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.SpawnerCreature;
import net.minecraft.server.v1_7_R4.World;
import net.minecraft.server.v1_7_R4.WorldData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_7_R4.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.plugin.CraftPluginManager;
import org.bukkit.craftbukkit.v1_7_R4.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: its folder, worlds, players, scheduler and plugins. It loads a plugin from the
 * plugin.yml on the classpath, as a server loads a plugin jar, and runs by tick(): the due
 * scheduler tasks, then in each world one natural-spawn step and the removal of dead entities.
 * One server per JVM (the plugin's static state is per JVM).
 */
public class CraftServer implements Server {

	/** The ground level of the flat worlds. */
	public static final int GROUND_LEVEL = 64;

	private static final Handler CONSOLE_HANDLER = new StreamHandler(System.out, new Formatter() {
		@Override
		public String format(LogRecord record) {
			StringBuilder sb = new StringBuilder();
			sb.append('[').append(record.getLevel().getName()).append("] ").append(formatMessage(record)).append('\n');
			if (record.getThrown() != null) {
				StringWriter sw = new StringWriter();
				record.getThrown().printStackTrace(new PrintWriter(sw));
				sb.append(sw);
			}
			return sb.toString();
		}
	}) {
		@Override
		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
		}
	};

	private final File folder;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final Random random = new Random();
	private final CraftScheduler scheduler;
	private final CraftPluginManager pluginManager;
	private final CraftConsoleCommandSender console = new CraftConsoleCommandSender();
	private final Map<String, CraftWorld> worlds = new LinkedHashMap<String, CraftWorld>();
	private final List<CraftPlayer> players = new ArrayList<CraftPlayer>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, String> usages = new HashMap<String, String>();
	private boolean onlineMode = true;

	/** A server in the folder (created if missing); it becomes the one Bukkit serves. */
	public CraftServer(File folder) {
		this.folder = folder;
		folder.mkdirs();
		logger.setUseParentHandlers(false);
		logger.removeHandler(CONSOLE_HANDLER);
		logger.addHandler(CONSOLE_HANDLER);
		this.scheduler = new CraftScheduler(logger);
		this.pluginManager = new CraftPluginManager(scheduler, logger);
		Bukkit.setServer(this);
	}

	/** The random source of natural spawning and drops; seed it for repeatable runs. */
	public Random getRandom() {
		return random;
	}

	// ---- worlds

	/** Creates a flat world (ground at GROUND_LEVEL) with the name. */
	public CraftWorld createWorld(String name) {
		World handle = new World(new WorldData(name), random);
		CraftWorld world = new CraftWorld(this, handle, name, GROUND_LEVEL);
		worlds.put(name.toLowerCase(), world);
		return world;
	}

	@Override
	public CraftWorld getWorld(String name) {
		return name == null ? null : worlds.get(name.toLowerCase());
	}

	// ---- plugins

	/**
	 * Loads the plugin whose plugin.yml is on the classpath: creates its main class, gives it its
	 * data folder plugins/&lt;name&gt;/ and registers the commands plugin.yml declares.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = CraftServer.class.getClassLoader();
		}
		Map<String, Object> description;
		InputStream in = loader.getResourceAsStream("plugin.yml");
		if (in == null) {
			throw new IllegalStateException("No plugin.yml on the classpath");
		}
		try {
			description = (Map<String, Object>) new Yaml().load(in);
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		String name = String.valueOf(description.get("name"));
		String main = String.valueOf(description.get("main"));
		logger.info("[" + name + "] Loading " + name + " v" + description.get("version"));
		JavaPlugin plugin;
		try {
			plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the main class " + main + " of " + name, e);
		}
		plugin.initialize(this, new File(new File(folder, "plugins"), name), name);
		Object declared = description.get("commands");
		if (declared instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) declared).entrySet()) {
				String label = e.getKey().toLowerCase();
				commands.put(label, new PluginCommand(plugin));
				Object usage = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get("usage") : null;
				if (usage != null) {
					usages.put(label, usage.toString());
				}
			}
		}
		pluginManager.addPlugin(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		pluginManager.enablePlugin(plugin);
	}

	public void disablePlugin(Plugin plugin) {
		pluginManager.disablePlugin(plugin);
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return name == null ? null : commands.get(name.toLowerCase());
	}

	@Override
	public CraftPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CraftScheduler getScheduler() {
		return scheduler;
	}

	// ---- players and commands

	/** A player joins: placed at the first world's spawn, facing ahead; PlayerJoinEvent is fired. */
	public CraftPlayer join(String name, boolean op) {
		if (worlds.isEmpty()) {
			throw new IllegalStateException("No world to join");
		}
		CraftWorld world = worlds.values().iterator().next();
		EntityPlayer handle = new EntityPlayer(world.getHandle(), name);
		Location spawn = world.getSpawnLocation();
		handle.setPositionRotation(spawn.getX(), spawn.getY(), spawn.getZ(), 0.0F, 0.0F);
		world.getHandle().addEntity(handle, CreatureSpawnEvent.SpawnReason.CUSTOM);
		CraftPlayer player = (CraftPlayer) handle.getBukkitEntity();
		player.setOp(op);
		players.add(player);
		logger.info(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		// A copy here; CraftBukkit returns a live, unmodifiable view of its player list.
		return new ArrayList<CraftPlayer>(players);
	}

	/** Sends the message to every player and prints it on the console. */
	public void broadcastMessage(String message) {
		for (CraftPlayer p : new ArrayList<CraftPlayer>(players)) {
			p.sendMessage(message);
		}
		logger.info(message);
	}

	@Override
	public CraftConsoleCommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Runs a command line (without '/') as the sender through the command's executor; when that
	 * returns false the sender gets the usage from plugin.yml. False for an unknown command.
	 */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		String label = parts[0].toLowerCase();
		String[] args = new String[parts.length - 1];
		System.arraycopy(parts, 1, args, 0, args.length);
		PluginCommand command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		// A disabled plugin or a throwing executor gives false and a red message here; in
		// CraftBukkit dispatchCommand throws a CommandException instead.
		try {
			if (!pluginManager.isPluginEnabled(command.getPlugin())) {
				throw new IllegalStateException("Cannot execute command '" + label + "' in plugin "
						+ command.getPlugin().getName() + " - plugin is disabled.");
			}
			CommandExecutor executor = command.getExecutor();
			boolean ok = executor != null && executor.onCommand(sender, command, label, args);
			if (!ok) {
				String usage = usages.get(label);
				if (usage != null && usage.length() > 0) {
					for (String line : usage.replace("<command>", label).split("\n")) {
						sender.sendMessage(line);
					}
				}
			}
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
					+ command.getPlugin().getName(), e);
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			return false;
		}
		return true;
	}

	// ---- running

	/** One tick: the due tasks, then in each world a natural-spawn step and the removal of dead entities. */
	public void tick() {
		scheduler.tick();
		for (CraftWorld world : new ArrayList<CraftWorld>(worlds.values())) {
			if (world.isNaturalSpawning()) {
				SpawnerCreature.spawnEntities(world.getHandle());
			}
			world.getHandle().tickEntities();
		}
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			tick();
		}
	}

	/** Stops the server: every plugin is disabled (onDisable), then Bukkit serves no server. */
	public void stop() {
		logger.info("Stopping server");
		List<Plugin> plugins = pluginManager.getPlugins();
		for (int i = plugins.size() - 1; i >= 0; i--) {
			pluginManager.disablePlugin(plugins.get(i));
		}
		Bukkit.setServer(null);
	}

	// ---- the rest of Server

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public boolean getOnlineMode() {
		// Always true here; CraftBukkit returns the online-mode setting from server.properties.
		return onlineMode;
	}

}
