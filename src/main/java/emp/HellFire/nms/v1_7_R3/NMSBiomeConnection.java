/*
 * Copies every entry of the array from BiomeBase.n() into a new raw list of Objects, in the same
 * order, and returns that list.
 */
package emp.HellFire.nms.v1_7_R3;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R3.BiomeBase;

public class NMSBiomeConnection {

	@SuppressWarnings("rawtypes")
	public static List getBiomes() {
		BiomeBase[] biomes = BiomeBase.n();
		
		List<Object> objects = new ArrayList<Object>();
		
		for (BiomeBase b : biomes) {
			objects.add(b);
		}
		
		return objects;
	}
}
