package emp.HellFire.Cmobs.ConfigHandling;

import emp.HellFire.nms.ReflectionUtil;

import org.bukkit.block.Biome;

/**
 * Biome names as stored in spawnSettings.dat, and the server's own biome objects.
 */
public class BiomeUtil {

	/**
	 * The Biome with this name, ignoring case, or null if there is none.
	 */
	public static Biome getByName(String name) {
		if (name == null) {
			return null;
		}
		// Linear scan over all biomes, matching without regard to case.
		for (Biome b : Biome.values()) {
			if (b.name().equalsIgnoreCase(name)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The name that is stored for a biome; getByName reads it back.
	 */
	public static String toString(Biome biome) {
		// Must stay the enum name, or stored biomes no longer read back through getByName.
		return biome.name();
	}

	/**
	 * The running server's BiomeBase object for a biome, through the static
	 * CraftBlock.biomeToBiomeBase(Biome) of the server version.
	 */
	public static Object getNMSBiome(Biome biome) throws Exception {
		// invoke gets null because biomeToBiomeBase is static. A server version without that
		// method throws NoSuchMethodException.
		return ReflectionUtil.getCBClass("block", "CraftBlock").getMethod("biomeToBiomeBase", Biome.class).invoke(null, biome);
	}

}
