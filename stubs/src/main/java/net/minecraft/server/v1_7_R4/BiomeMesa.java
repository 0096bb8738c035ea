// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The mesas: no animals. */
public class BiomeMesa extends BiomeBase {

	public BiomeMesa(int id, String name) {
		super(id, name);
		at.clear();
	}
}
