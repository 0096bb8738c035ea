// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The end: endermen only. */
public class BiomeTheEnd extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeTheEnd(int id, String name) {
		super(id, name);
		as.clear();
		at.clear();
		au.clear();
		av.clear();
		as.add(new BiomeMeta(EntityEnderman.class, 10, 4, 4));
	}
}
