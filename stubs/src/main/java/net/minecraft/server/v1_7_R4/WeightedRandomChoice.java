// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An entry of a weighted random pick; a is its weight. */
public class WeightedRandomChoice {

	public int a;

	public WeightedRandomChoice(int weight) {
		this.a = weight;
	}
}
