// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The jungles: more chickens; ocelots except at the edge. */
public class BiomeJungle extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeJungle(int id, String name, boolean edge) {
		super(id, name);
		if (!edge) {
			as.add(new BiomeMeta(EntityOcelot.class, 2, 1, 1));
		}
		at.add(new BiomeMeta(EntityChicken.class, 10, 4, 4));
	}
}
