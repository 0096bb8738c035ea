/*
 * Drives the plugin's update check by pointing the system property custommobs.updateFeed at
 * temporary RSS files. What the plugin prints to System.out is captured in log and read back.
 * restart disables and enables the plugin, clears log in between, and returns only what the new
 * enable printed within 30 ticks.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: the update check against a feed with an older version, none, a newer one, then switched off. */
public class CycleUpdateTest extends ServerTestBase {

	/**
	 * Captures System.out from setUp on, so the output of the first enable is in it as well.
	 */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	private static String feed(String version) throws Exception {
		File f = File.createTempFile("feed", ".xml");
		f.deleteOnExit();
		// The first item carries the given version and a second item 9.9 follows; the assertions
		// expect the first title to be the one read.
		String rss = "<rss><channel><title>Files</title><item><title>CustomMobs v" + version
				+ "</title></item><item><title>CustomMobs v9.9</title></item></channel></rss>";
		Files.write(f.toPath(), rss.getBytes("UTF-8"));
		// A file: URI, so the feed is read without any network access.
		return f.toURI().toString();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Redirected and configured before start, so the check done at startup is captured.
		System.setOut(new PrintStream(log, true));
		System.setProperty("custommobs.updateFeed", feed("2.4"));
		start();
	}

	private static String restart() {
		server.disablePlugin(plugin);
		log.reset();
		server.enablePlugin(plugin);
		server.tick(30);
		return log.toString();
	}

	@Test
	public void job16_aNewerVersionIsLoggedAndToldToPermittedPlayersOnJoin() throws Exception {
		assertTrue(log.toString().contains("Latest Version on bukkit.org: 2.4\n"));
		assertTrue(player.takeMessages().toString().contains("Development-Build of CustomMobs (Version 2.51)"));

		// A .missing path that no file has, so reading the feed fails.
		System.setProperty("custommobs.updateFeed", feed("2.4").replace(".xml", ".missing"));
		assertTrue(restart().contains("Could not read the latest version"));
		// After a failed read, a joining player is told nothing.
		assertTrue(server.join("Early", true).takeMessages().isEmpty());

		System.setProperty("custommobs.updateFeed", feed("2.6"));
		assertTrue(restart().contains("Latest Version on bukkit.org: 2.6\n"));
		List<String> told = server.join("Op", true).takeMessages();
		assertEquals(1, told.size());
		assertTrue(told.get(0).endsWith("Newer version of CustomMobs is avaiable (Version 2.6)!"));
		// The second join argument false gets no notice, while true above got one.
		assertTrue(server.join("Guest", false).takeMessages().isEmpty());

		player.performCommand("cmob update false");
		assertTrue(restart().contains("Autosearch for an Update is disabled!"));
	}
}
