// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The ice plains: no animals. */
public class BiomeIcePlains extends BiomeBase {

	public BiomeIcePlains(int id, String name) {
		super(id, name);
		at.clear();
	}
}
