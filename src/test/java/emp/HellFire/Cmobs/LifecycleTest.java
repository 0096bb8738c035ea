/*
 * Checks one full enable and stop. While the plugin runs, the test looks at the default config,
 * the data files, the four command executors and the shipped mob files. biomeLists reads the biome
 * spawn lists by reflection before start, while running and after stop. This shows zombie entries
 * pointing at the plugin's class while it runs, and every list as it was once the server stops.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emp.HellFire.Cmobs.Command.CommandCCmob;
import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.ConfigCommand.ConfigCommand;
import emp.HellFire.Cmobs.RespawnCommand.CommandCRespawn;
import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R4.BiomeBase;
import net.minecraft.server.v1_7_R4.BiomeMeta;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

/** Jobs 1 and 2: enable and disable through the stand-in server. */
public class LifecycleTest extends ServerTestBase {

	/** Every entry of every biome list as "biome list class weight". */
	private static List<String> biomeLists() throws Exception {
		List<String> entries = new ArrayList<String>();
		for (BiomeBase biome : BiomeBase.getBiomes()) {
			// The four BiomeBase list fields are looked up by these names through
			// Manipulator.getField and made accessible for reading.
			for (String field : new String[] { "as", "at", "au", "av" }) {
				Field f = Manipulator.getField(field, BiomeBase.class);
				f.setAccessible(true);
				// Null slots from getBiomes count as empty lists, so they add no entries.
				List<?> list = biome == null ? new ArrayList<Object>() : (List<?>) f.get(biome);
				for (Object o : list) {
					BiomeMeta meta = (BiomeMeta) o;
					// Each entry includes its list's size, so the comparison also catches lists
					// that grew or shrank.
					entries.add(biome + " " + list.size() + " " + meta.b.getSimpleName() + " " + meta.a);
				}
			}
		}
		return entries;
	}

	@Test
	public void enableThenDisable() throws Exception {
		// Taken before start as the reference that the stop must restore.
		List<String> vanilla = biomeLists();
		start();

		YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
		assertEquals(Boolean.TRUE, config.get("Update"));
		assertEquals(10, config.getInt("Frequency"));
		assertEquals(16, config.getInt("SpawnerRange"));
		assertTrue(YamlConfiguration.loadConfiguration(dataFile("spawnSettings.dat")).contains("SavList"));
		assertTrue(server.getPluginCommand("cmob").getExecutor() instanceof CommandCmob);
		assertTrue(server.getPluginCommand("ccmob").getExecutor() instanceof CommandCCmob);
		assertTrue(server.getPluginCommand("cconfig").getExecutor() instanceof ConfigCommand);
		assertTrue(server.getPluginCommand("crespawn").getExecutor() instanceof CommandCRespawn);
		assertTrue(CustomMobs.checkMob("Boss") && CustomMobs.checkMob("Blob") && CustomMobs.checkMob("Imp"));
		// The injection switched the vanilla zombie entries to the plugin's class.
		assertTrue(biomeLists().contains("Plains 7 NMSEntityZombie 100"));
		assertTrue(!biomeLists().toString().contains(" EntityZombie "));

		// The stop must write SpawnerData.dat and put every biome list back.
		server.stop();
		assertTrue(dataFile("SpawnerData.dat").isFile());
		assertEquals(vanilla, biomeLists());
	}
}
