// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** An entry of a biome's spawn list: the entity class b, its weight, its group size. */
public class BiomeMeta extends WeightedRandomChoice {

	public Class b;
	public int c;
	public int d;

	public BiomeMeta(Class entityClass, int weight, int minGroup, int maxGroup) {
		super(weight);
		this.b = entityClass;
		this.c = minGroup;
		this.d = maxGroup;
	}

	@Override
	public String toString() {
		return b.getSimpleName() + "*(" + c + "-" + d + "):" + a;
	}
}
