/*
 * Rebuilds the spawn lists of single biome objects, with one public static method per biome, all
 * through reflection. Each method loads a server biome class by its simple name via
 * ReflectionUtil, reads the matching static biome instance from BiomeBase, and passes both to
 * Manipulator.resetDefault before any other change. Many methods then clear named lists and append
 * entries built by Manipulator.createBiomeMeta, writing each list back with setNMSListField.
 * Private helpers hold the shared patterns, so biomes that share a class, such as OCEAN,
 * FROZEN_OCEAN and DEEP_OCEAN, differ only in the BiomeBase field name. Every method declares
 * throws Exception, so a missing class, field or list reaches the caller.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.nms.ReflectionUtil;

import java.util.List;

/**
 * Restores the default spawn lists of the vanilla biomes.
 */
public class MinecraftDefaultSettings
{
	
	/**
	 * Delegates to restoreDynamicWithAt, so after the reset the "at" list of OCEAN is left
	 * cleared.
	 */
	public static void restoreOcean() throws Exception
	{
		restoreDynamicWithAt("BiomeOcean", "OCEAN");
	}
	
	/**
	 * Used by the ocean, desert, river, frozen, ice, beach, stone beach and mesa methods: it
	 * resets the instance, then clears its "at" list and adds nothing back. The clear comes after
	 * resetDefault, so the list is empty when the method returns, whatever resetDefault left in
	 * it.
	 */
	private static void restoreDynamicWithAt(String nmsClass, String biomeBaseStr) throws Exception
	{
		Class<?> biomeClass = ReflectionUtil.getNMSClass(nmsClass);
		// getDeclaredField(...).get(null) reads a static field; a name absent from BiomeBase
		// throws NoSuchFieldException before resetDefault runs, so nothing about the biome has
		// been changed at that point.
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(biomeClass, o);
		Manipulator.clearNMSSpawnList("at", biomeClass, o);
	}

	/**
	 * Unlike restoreDynamicWithAt, the "at" list is kept after the reset and one horse entry built
	 * from the numbers 5, 2, 6 is appended to it.
	 */
	public static void restorePlains() throws Exception
	{
		Class<?> plainsClass = ReflectionUtil.getNMSClass("BiomePlains");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("PLAINS").get(null);
		Manipulator.resetDefault(plainsClass, o);
		// The list is read, extended and then written back with setNMSListField, so the result
		// does not depend on whether getNMSSpawnList returns the live field or a copy.
		List<Object> listAt = Manipulator.getNMSSpawnList("at", plainsClass, o);
		listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityHorse"), 5, 2, 6));
		Manipulator.setNMSListField("at", plainsClass, o, listAt);
	}
	
	public static void restoreDesert() throws Exception
	{
		restoreDynamicWithAt("BiomeDesert", "DESERT");
	}

	/**
	 * Only resets; no list is read or changed. SMALL_MOUNTAINS and EXTREME_HILLS_PLUS follow the
	 * same pattern on the same BiomeBigHills class.
	 */
	public static void resetExtremeHills() throws Exception
	{
		Class<?> extremeHillsClass = ReflectionUtil.getNMSClass("BiomeBigHills");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("EXTREME_HILLS").get(null);
		Manipulator.resetDefault(extremeHillsClass, o);
	}
	
	public static void resetForest() throws Exception
	{
		resetForestRelatedBiomes("BiomeForest", "FOREST", true);
	}
	
	/**
	 * addWolf decides whether one wolf entry (5, 4, 4) is appended to "at" after the reset. FOREST
	 * and FOREST_HILLS pass true, while BIRCH_FOREST, BIRCH_FOREST_HILLS and ROOFED_FOREST pass
	 * false and get only resetDefault.
	 */
	private static void resetForestRelatedBiomes(String nmsClassName, String biomeBaseStr, boolean addWolf) throws Exception
	{
		Class<?> forestClass = ReflectionUtil.getNMSClass(nmsClassName);
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(forestClass, o);
		if(addWolf)
		{
			List<Object> listAt = Manipulator.getNMSSpawnList("at", forestClass, o);
			listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityWolf"), 5, 4, 4));
			Manipulator.setNMSListField("at", forestClass, o, listAt);
		}
	}
	
	public static void resetTaiga() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "TAIGA");
	}
	
	/**
	 * Always appends a wolf entry (8, 4, 4) to "at". All six taiga variants route here with the
	 * BiomeTaiga class, so they get identical entries.
	 */
	private static void resetTaigaRelatedBiomes(String nmsClassName, String biomeBaseStr) throws Exception
	{
		Class<?> taigaClass = ReflectionUtil.getNMSClass(nmsClassName);
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(taigaClass, o);
		List<Object> listAt = Manipulator.getNMSSpawnList("at", taigaClass, o);
		listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityWolf"), 8, 4, 4));
		Manipulator.setNMSListField("at", taigaClass, o, listAt);
	}
	
	/**
	 * Here the extra entry goes to the "as" list rather than "at": a slime entry built from 1, 1,
	 * 1.
	 */
	public static void resetSwamp() throws Exception
	{
		Class<?> swampClass = ReflectionUtil.getNMSClass("BiomeSwamp");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("SWAMPLAND").get(null);
		Manipulator.resetDefault(swampClass, o);
		List<Object> listAs = Manipulator.getNMSSpawnList("as", swampClass, o);
		listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntitySlime"), 1, 1, 1));
		Manipulator.setNMSListField("as", swampClass, o, listAs);
	}
	
	public static void resetRiver() throws Exception
	{
		restoreDynamicWithAt("BiomeRiver", "RIVER");
	}

	/**
	 * Resets, empties all four lists "as", "at", "au" and "av", and then refills only "as".
	 * Clearing first matters because the entries are appended; without it they would add to
	 * whatever "as" already held. Trace: after the clears "as" has 0 entries, then ghast (50), pig
	 * zombie (100) and magma cube (1) make 3, in that order.
	 */
	public static void resetHell() throws Exception
	{
		Class<?> hellClass = ReflectionUtil.getNMSClass("BiomeHell");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("HELL").get(null);
		Manipulator.resetDefault(hellClass, o);
		Manipulator.clearNMSSpawnList("as", hellClass, o);
		Manipulator.clearNMSSpawnList("at", hellClass, o);
		Manipulator.clearNMSSpawnList("au", hellClass, o);
		Manipulator.clearNMSSpawnList("av", hellClass, o);
		// Read after the clears, so this list starts empty.
		List<Object> listAs = Manipulator.getNMSSpawnList("as", hellClass, o);
		listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityGhast"), 50, 4, 4));
		listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityPigZombie"), 100, 4, 4));
		listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityMagmaCube"), 1, 4, 4));
		
		Manipulator.setNMSListField("as", hellClass, o, listAs);
	}
	
	/**
	 * Same sequence as resetHell on the BiomeBase field SKY. It ends with one enderman entry (10,
	 * 4, 4) in "as" and the other three lists empty.
	 */
	public static void resetEnd() throws Exception
	{
		Class<?> endClass = ReflectionUtil.getNMSClass("BiomeTheEnd");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("SKY").get(null);
		Manipulator.resetDefault(endClass, o);
		Manipulator.clearNMSSpawnList("as", endClass, o);
		Manipulator.clearNMSSpawnList("at", endClass, o);
		Manipulator.clearNMSSpawnList("au", endClass, o);
		Manipulator.clearNMSSpawnList("av", endClass, o);
		List<Object> listAs = Manipulator.getNMSSpawnList("as", endClass, o);
		listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityEnderman"), 10, 4, 4));
		
		Manipulator.setNMSListField("as", endClass, o, listAs);
	}
	
	public static void resetFrozenOcean() throws Exception
	{
		restoreDynamicWithAt("BiomeOcean", "FROZEN_OCEAN");
	}
	
	public static void resetFrozenRiver() throws Exception
	{
		restoreDynamicWithAt("BiomeRiver", "FROZEN_RIVER");
	}
	
	public static void resetIcePlains() throws Exception
	{
		restoreDynamicWithAt("BiomeIcePlains", "ICE_PLAINS");
	}
	
	public static void resetIceMountains() throws Exception
	{
		restoreDynamicWithAt("BiomeIcePlains", "ICE_MOUNTAINS");
	}
	
	public static void resetMushroomIsland() throws Exception
	{
		resetMushroom("BiomeMushrooms", "MUSHROOM_ISLAND");
	}

	public static void resetMushroomIslandShore() throws Exception
	{
		resetMushroom("BiomeMushrooms", "MUSHROOM_SHORE");
	}
	
	/**
	 * Clears "as", "at" and "au" but not "av", then puts a single mushroom cow entry (8, 4, 8)
	 * into "at". Afterwards "at" holds exactly that entry and "as" and "au" are empty.
	 */
	private static void resetMushroom(String nmsClass, String biomeBaseStr) throws Exception
	{
		Class<?> mushroomClass = ReflectionUtil.getNMSClass(nmsClass);
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(mushroomClass, o);
		Manipulator.clearNMSSpawnList("as", mushroomClass, o);
		Manipulator.clearNMSSpawnList("at", mushroomClass, o);
		Manipulator.clearNMSSpawnList("au", mushroomClass, o);
		List<Object> listAt = Manipulator.getNMSSpawnList("at", mushroomClass, o);
		listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityMushroomCow"), 8, 4, 8));
		Manipulator.setNMSListField("at", mushroomClass, o, listAt);
	}
	
	public static void resetBeach() throws Exception
	{
		restoreDynamicWithAt("BiomeBeach", "BEACH");
	}

	public static void resetDesertHills() throws Exception
	{
		restoreDynamicWithAt("BiomeDesert", "DESERT_HILLS");
	}

	public static void resetForestHills() throws Exception
	{
		resetForestRelatedBiomes("BiomeForest", "FOREST_HILLS", true);
	}

	public static void resetTaigaHills() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "TAIGA_HILLS");
	}
	
	public static void resetSmallMountains() throws Exception
	{
		Class<?> extremeHillsClass = ReflectionUtil.getNMSClass("BiomeBigHills");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("SMALL_MOUNTAINS").get(null);
		Manipulator.resetDefault(extremeHillsClass, o);
	}
	
	/**
	 * When noCats is false, an ocelot entry (2, 1, 1) is added to "as". The chicken entry (10, 4,
	 * 4) goes into "at" in every case. Trace: JUNGLE_EDGE passes true, so only "at" gains one
	 * entry; JUNGLE and JUNGLE_HILLS pass false and gain one entry in each list.
	 */
	private static void resetJungleRelated(String nmsClassName, String biomeBaseStr, boolean noCats) throws Exception
	{
		Class<?> jungleClass = ReflectionUtil.getNMSClass(nmsClassName);
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(jungleClass, o);
		if(!noCats)
		{
			List<Object> listAs = Manipulator.getNMSSpawnList("as", jungleClass, o);
			listAs.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityOcelot"), 2, 1, 1));
			Manipulator.setNMSListField("as", jungleClass, o, listAs);
		}
		List<Object> listAt = Manipulator.getNMSSpawnList("at", jungleClass, o);
		listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityChicken"), 10, 4, 4));
		Manipulator.setNMSListField("at", jungleClass, o, listAt);

	}
	
	public static void resetJungle() throws Exception
	{
		resetJungleRelated("BiomeJungle", "JUNGLE", false);
	}
	
	public static void resetJungleHills() throws Exception
	{
		resetJungleRelated("BiomeJungle", "JUNGLE_HILLS", false);
	}
	
	public static void resetJungleEdge() throws Exception
	{
		resetJungleRelated("BiomeJungle", "JUNGLE_EDGE", true);
	}
	
	/**
	 * DEEP_OCEAN reuses the BiomeOcean class, like OCEAN and FROZEN_OCEAN.
	 */
	public static void resetDeepOcean() throws Exception
	{
		restoreDynamicWithAt("BiomeOcean", "DEEP_OCEAN");
	}
	
	public static void resetStoneBeach() throws Exception
	{
		restoreDynamicWithAt("BiomeStoneBeach", "STONE_BEACH");
	}
	
	public static void resetColdBeach() throws Exception
	{
		restoreDynamicWithAt("BiomeBeach", "COLD_BEACH");
	}
	
	public static void resetBirchForest() throws Exception
	{
		resetForestRelatedBiomes("BiomeForest", "BIRCH_FOREST", false);
	}
	
	public static void resetBirchForestHills() throws Exception
	{
		resetForestRelatedBiomes("BiomeForest", "BIRCH_FOREST_HILLS", false);
	}
	
	public static void resetRoofedForest() throws Exception
	{
		resetForestRelatedBiomes("BiomeForest", "ROOFED_FOREST", false);
	}

	public static void resetColdTaiga() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "COLD_TAIGA");
	}
	
	public static void resetColdTaigaHills() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "COLD_TAIGA_HILLS");
	}
	
	public static void resetMegaTaiga() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "MEGA_TAIGA");
	}
	
	public static void resetMegaTaigaHills() throws Exception
	{
		resetTaigaRelatedBiomes("BiomeTaiga", "MEGA_TAIGA_HILLS");
	}
	
	public static void resetExtremeHillsPlus() throws Exception
	{
		Class<?> extremeHillsClass = ReflectionUtil.getNMSClass("BiomeBigHills");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField("EXTREME_HILLS_PLUS").get(null);
		Manipulator.resetDefault(extremeHillsClass, o);
	}
	
	/**
	 * Unlike the other helpers, the class name is fixed to BiomeSavanna and only the BiomeBase
	 * field varies. It appends a horse entry built from 1, 2, 6, where the plains entry uses 5, 2,
	 * 6.
	 */
	private static void resetSavannaRelated(String biomeBaseStr) throws Exception
	{
		Class<?> savannaClass = ReflectionUtil.getNMSClass("BiomeSavanna");
		Object o = ReflectionUtil.getNMSClass("BiomeBase").getDeclaredField(biomeBaseStr).get(null);
		Manipulator.resetDefault(savannaClass, o);
		List<Object> listAt = Manipulator.getNMSSpawnList("at", savannaClass, o);
		listAt.add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass("EntityHorse"), 1, 2, 6));
		Manipulator.setNMSListField("at", savannaClass, o, listAt);
	}

	public static void resetSavanna() throws Exception
	{
		resetSavannaRelated("SAVANNA");
	}
	
	public static void resetSavannaPlateau() throws Exception
	{
		resetSavannaRelated("SAVANNA_PLATEAU");
	}


	/**
	 * The three mesa variants share BiomeMesa and all end with an empty "at" list through
	 * restoreDynamicWithAt.
	 */
	public static void resetMesa() throws Exception
	{
		restoreDynamicWithAt("BiomeMesa", "MESA");
	}

	public static void resetMesaPlateauF() throws Exception
	{
		restoreDynamicWithAt("BiomeMesa", "MESA_PLATEAU_F");
	}

	public static void resetMesaPlateau() throws Exception
	{
		restoreDynamicWithAt("BiomeMesa", "MESA_PLATEAU");
	}
}
