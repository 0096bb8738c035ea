// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The extreme hills: the vanilla lists. */
public class BiomeBigHills extends BiomeBase {

	public BiomeBigHills(int id, String name) {
		super(id, name);
	}
}
