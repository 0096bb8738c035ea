// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The beaches: no animals. */
public class BiomeBeach extends BiomeBase {

	public BiomeBeach(int id, String name) {
		super(id, name);
		at.clear();
	}
}
