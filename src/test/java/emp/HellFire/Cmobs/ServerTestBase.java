package emp.HellFire.Cmobs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs the plugin the way a server does: a stand-in server in a new folder, the test mob files in
 * plugins/CustomMobs/Mobs/, the plugin loaded from its plugin.yml and enabled, the start-up ticks
 * run, and one operator player joined. Each test class has its own JVM (see pom.xml).
 */
public abstract class ServerTestBase {

	/** The mob files in src/test/resources/mobs. */
	protected static final String[] MOBS = { "Boss.yml", "Blob.yml", "Imp.yml" };

	protected static CraftServer server;
	protected static CraftWorld world;
	protected static JavaPlugin plugin;
	protected static CraftPlayer player;

	protected static File start() throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		File mobs = new File(folder, "plugins/CustomMobs/Mobs");
		mobs.mkdirs();
		for (String mob : MOBS) {
			InputStream in = ServerTestBase.class.getResourceAsStream("/mobs/" + mob);
			Files.copy(in, new File(mobs, mob).toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		}
		// The update feed is read from a local file unless the property is already set, so a value
		// passed on the command line is kept.
		if (System.getProperty("custommobs.updateFeed") == null) {
			System.setProperty("custommobs.updateFeed", new File("stubs/update-feed.xml").toURI().toString());
		}
		server = new CraftServer(folder);
		world = server.createWorld("world");
		// Off so that only the tests' own spawns exist. Tests that need natural spawns switch it
		// on.
		world.setNaturalSpawning(false);
		plugin = server.loadPlugin();
		server.enablePlugin(plugin);
		// Start-up ticks run before the player joins.
		server.tick(40);
		// True makes the player an operator, so every command is allowed.
		player = server.join("Admin", true);
		return folder;
	}

	protected static File dataFile(String name) {
		return new File(plugin.getDataFolder(), name);
	}
}
