/*
 * Copies each element of the server's biome array into a new raw List of Objects, in order and
 * without filtering.
 */
package emp.HellFire.nms.v1_7_R4;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R4.BiomeBase;

public class NMSBiomeConnection {

    public static List getBiomes() {
        BiomeBase[] biomes = BiomeBase.getBiomes();
        List<Object> objects = new ArrayList<Object>();
        for (BiomeBase b : biomes)
            objects.add(b);
        return objects;
    }

}
