package emp.HellFire.nms.v1_7_R1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R1.BiomeBase;

/** Lists the net.minecraft biomes of this server version. */
public class NMSBiomeConnection {
	
	/**
	 * Returns an untyped list of the biomes from BiomeBase.n(), one entry per array element in
	 * order.
	 */
	public static List getBiomes()
	{
		BiomeBase[] biomes=BiomeBase.n();
		List<Object> objects =new ArrayList<Object>();
		for(BiomeBase b: biomes)
			objects.add(b);
		return objects;
	}
}
