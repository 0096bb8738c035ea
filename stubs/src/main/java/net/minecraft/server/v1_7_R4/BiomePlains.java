// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The plains: horses among the animals. */
public class BiomePlains extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomePlains(int id, String name) {
		super(id, name);
		at.add(new BiomeMeta(EntityHorse.class, 5, 2, 6));
	}
}
