// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The nether: ghasts, zombie pigmen and magma cubes only. */
public class BiomeHell extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeHell(int id, String name) {
		super(id, name);
		as.clear();
		at.clear();
		au.clear();
		av.clear();
		as.add(new BiomeMeta(EntityGhast.class, 50, 4, 4));
		as.add(new BiomeMeta(EntityPigZombie.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityMagmaCube.class, 1, 4, 4));
	}
}
