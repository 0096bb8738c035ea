// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The taigas: wolves among the animals. */
public class BiomeTaiga extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeTaiga(int id, String name) {
		super(id, name);
		at.add(new BiomeMeta(EntityWolf.class, 8, 4, 4));
	}
}
