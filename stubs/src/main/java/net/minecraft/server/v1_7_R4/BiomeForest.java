// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The forests; the plain forests have wolves among the animals. */
public class BiomeForest extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeForest(int id, String name, boolean wolves) {
		super(id, name);
		if (wolves) {
			at.add(new BiomeMeta(EntityWolf.class, 5, 4, 4));
		}
	}
}
