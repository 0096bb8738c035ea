// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The deserts: no animals. */
public class BiomeDesert extends BiomeBase {

	public BiomeDesert(int id, String name) {
		super(id, name);
		at.clear();
	}
}
