/*
 * Starts a server whose class sits in a v1_8_R1 package, loads and enables the plugin and runs 40
 * ticks. It then checks that the plugin ended up disabled, that the cmob command has no executor
 * and that no config.yml was written.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_8_R1.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

/** Job 1: a server that is not 1.7 makes the plugin disable itself before it registers anything. */
public class VersionCheckTest {

	@Test
	public void anotherVersionDisablesThePlugin() throws Exception {
		CraftServer server = new CraftServer(Files.createTempDirectory("server").toFile());
		server.createWorld("world");
		JavaPlugin plugin = server.loadPlugin();
		server.enablePlugin(plugin);
		server.tick(40);
		assertFalse(server.getPluginManager().isPluginEnabled(plugin));
		assertNull(server.getPluginCommand("cmob").getExecutor());
		assertFalse(new java.io.File(plugin.getDataFolder(), "config.yml").exists());
	}
}
