/*
 * Copies every entry of the server's biome array from BiomeBase.n() into a raw list, keeping array
 * order and any nulls.
 */
package emp.HellFire.nms.v1_7_R2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R2.BiomeBase;

public class NMSBiomeConnection
{
    public static List getBiomes()
    {
        BiomeBase[] biomes = BiomeBase.n();
        List objects = new ArrayList();

        for (BiomeBase b : biomes)
        {
            objects.add(b);
        }
        return objects;
    }
}
