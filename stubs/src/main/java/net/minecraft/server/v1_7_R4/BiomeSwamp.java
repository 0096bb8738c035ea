// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The swamp: an extra slime entry among the monsters. */
public class BiomeSwamp extends BiomeBase {

	@SuppressWarnings("unchecked")
	public BiomeSwamp(int id, String name) {
		super(id, name);
		as.add(new BiomeMeta(EntitySlime.class, 1, 1, 1));
	}
}
