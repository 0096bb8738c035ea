// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The mushroom islands: mooshrooms only (and bats). */
public class BiomeMushrooms extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeMushrooms(int id, String name) {
		super(id, name);
		as.clear();
		at.clear();
		au.clear();
		at.add(new BiomeMeta(EntityMushroomCow.class, 8, 4, 8));
	}
}
