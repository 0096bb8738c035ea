// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.List;

/**
 * A biome and its four spawn lists of BiomeMeta: as monsters, at animals, au water creatures,
 * av ambient creatures. A new biome starts with the vanilla lists; the biome classes change
 * theirs in their constructors. Every biome has lists of its own.
 */
public abstract class BiomeBase {

	/**
	 * Only ids 0 to 39 get a biome in this stub. The real server also registers the mutated
	 * variants at their id plus 128, so those slots stay null here.
	 */
	private static final BiomeBase[] biomes = new BiomeBase[256];

	public static final BiomeBase OCEAN = new BiomeOcean(0, "Ocean");
	public static final BiomeBase PLAINS = new BiomePlains(1, "Plains");
	public static final BiomeBase DESERT = new BiomeDesert(2, "Desert");
	public static final BiomeBase EXTREME_HILLS = new BiomeBigHills(3, "Extreme Hills");
	public static final BiomeBase FOREST = new BiomeForest(4, "Forest", true);
	public static final BiomeBase TAIGA = new BiomeTaiga(5, "Taiga");
	public static final BiomeBase SWAMPLAND = new BiomeSwamp(6, "Swampland");
	public static final BiomeBase RIVER = new BiomeRiver(7, "River");
	public static final BiomeBase HELL = new BiomeHell(8, "Hell");
	public static final BiomeBase SKY = new BiomeTheEnd(9, "Sky");
	public static final BiomeBase FROZEN_OCEAN = new BiomeOcean(10, "FrozenOcean");
	public static final BiomeBase FROZEN_RIVER = new BiomeRiver(11, "FrozenRiver");
	public static final BiomeBase ICE_PLAINS = new BiomeIcePlains(12, "Ice Plains");
	public static final BiomeBase ICE_MOUNTAINS = new BiomeIcePlains(13, "Ice Mountains");
	public static final BiomeBase MUSHROOM_ISLAND = new BiomeMushrooms(14, "MushroomIsland");
	public static final BiomeBase MUSHROOM_SHORE = new BiomeMushrooms(15, "MushroomIslandShore");
	public static final BiomeBase BEACH = new BiomeBeach(16, "Beach");
	public static final BiomeBase DESERT_HILLS = new BiomeDesert(17, "DesertHills");
	public static final BiomeBase FOREST_HILLS = new BiomeForest(18, "ForestHills", true);
	public static final BiomeBase TAIGA_HILLS = new BiomeTaiga(19, "TaigaHills");
	public static final BiomeBase SMALL_MOUNTAINS = new BiomeBigHills(20, "Extreme Hills Edge");
	public static final BiomeBase JUNGLE = new BiomeJungle(21, "Jungle", false);
	public static final BiomeBase JUNGLE_HILLS = new BiomeJungle(22, "JungleHills", false);
	public static final BiomeBase JUNGLE_EDGE = new BiomeJungle(23, "JungleEdge", true);
	public static final BiomeBase DEEP_OCEAN = new BiomeOcean(24, "Deep Ocean");
	public static final BiomeBase STONE_BEACH = new BiomeStoneBeach(25, "Stone Beach");
	public static final BiomeBase COLD_BEACH = new BiomeBeach(26, "Cold Beach");
	public static final BiomeBase BIRCH_FOREST = new BiomeForest(27, "Birch Forest", false);
	public static final BiomeBase BIRCH_FOREST_HILLS = new BiomeForest(28, "Birch Forest Hills", false);
	public static final BiomeBase ROOFED_FOREST = new BiomeForest(29, "Roofed Forest", false);
	public static final BiomeBase COLD_TAIGA = new BiomeTaiga(30, "Cold Taiga");
	public static final BiomeBase COLD_TAIGA_HILLS = new BiomeTaiga(31, "Cold Taiga Hills");
	public static final BiomeBase MEGA_TAIGA = new BiomeTaiga(32, "Mega Taiga");
	public static final BiomeBase MEGA_TAIGA_HILLS = new BiomeTaiga(33, "Mega Taiga Hills");
	public static final BiomeBase EXTREME_HILLS_PLUS = new BiomeBigHills(34, "Extreme Hills+");
	public static final BiomeBase SAVANNA = new BiomeSavanna(35, "Savanna");
	public static final BiomeBase SAVANNA_PLATEAU = new BiomeSavanna(36, "Savanna Plateau");
	public static final BiomeBase MESA = new BiomeMesa(37, "Mesa");
	public static final BiomeBase MESA_PLATEAU_F = new BiomeMesa(38, "Mesa Plateau F");
	public static final BiomeBase MESA_PLATEAU = new BiomeMesa(39, "Mesa Plateau");

	public final int id;
	public final String name;
	protected List as = new ArrayList();
	protected List at = new ArrayList();
	protected List au = new ArrayList();
	protected List av = new ArrayList();

	@SuppressWarnings("unchecked")
	protected BiomeBase(int id, String name) {
		this.id = id;
		this.name = name;
		biomes[id] = this;

		at.add(new BiomeMeta(EntitySheep.class, 12, 4, 4));
		at.add(new BiomeMeta(EntityPig.class, 12, 4, 4));
		at.add(new BiomeMeta(EntityChicken.class, 12, 4, 4));
		at.add(new BiomeMeta(EntityCow.class, 12, 4, 4));

		as.add(new BiomeMeta(EntitySpider.class, 100, 4, 4));
		as.add(new BiomeMeta(EntitySkeleton.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityZombie.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityCreeper.class, 100, 4, 4));
		as.add(new BiomeMeta(EntitySlime.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityEnderman.class, 10, 1, 4));
		as.add(new BiomeMeta(EntityWitch.class, 5, 1, 1));

		au.add(new BiomeMeta(EntitySquid.class, 10, 4, 4));

		av.add(new BiomeMeta(EntityBat.class, 10, 8, 8));
	}

	/** All biomes by id; ids without a biome are null. */
	public static BiomeBase[] getBiomes() {
		return biomes;
	}

	/** The same as getBiomes (its name in the older server versions). */
	public static BiomeBase[] n() {
		return biomes;
	}

	@Override
	public String toString() {
		return name;
	}
}
