// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The saved data of a world; the plugin reads its name through World.worldData. */
public class WorldData {

	private final String name;

	public WorldData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
