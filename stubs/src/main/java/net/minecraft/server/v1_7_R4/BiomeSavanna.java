// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The savannas: horses among the animals. */
public class BiomeSavanna extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeSavanna(int id, String name) {
		super(id, name);
		at.add(new BiomeMeta(EntityHorse.class, 1, 2, 6));
	}
}
