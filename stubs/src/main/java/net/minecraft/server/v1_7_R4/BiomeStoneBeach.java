// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The stone beach: no animals. */
public class BiomeStoneBeach extends BiomeBase {

	public BiomeStoneBeach(int id, String name) {
		super(id, name);
		at.clear();
	}
}
