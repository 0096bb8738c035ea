/*
 * Reflection helpers over biome objects and their spawn entries. They read and write list fields
 * by name, read an entry's weight and class, build new entries, and refill lists with a fixed set.
 * Field lookups differ on purpose of the call: getField walks the whole class chain,
 * clearNMSSpawnList looks only at the direct superclass, and the entry accessors take the class
 * field from the entry's own class and the weight field from its superclass. changeMinecraft and
 * injectClasses are the entry points into Injector.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.nms.Implementation;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.NMSUtils;
import emp.HellFire.nms.ReflectionUtil;
import emp.HellFire.nms.resolver.ResolvedMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Manipulator {

    /**
     * Restores each biome through its own MinecraftDefaultSettings call, in a fixed order. An
     * exception stops the sequence and leaves later biomes as they were.
     */
    public static void restoreDefaultMinecraft() throws Exception {
        MinecraftDefaultSettings.restoreOcean();
        MinecraftDefaultSettings.restorePlains();
        MinecraftDefaultSettings.restoreDesert();
        MinecraftDefaultSettings.resetExtremeHills();
        MinecraftDefaultSettings.resetForest();
        MinecraftDefaultSettings.resetTaiga();
        MinecraftDefaultSettings.resetSwamp();
        MinecraftDefaultSettings.resetRiver();
        MinecraftDefaultSettings.resetHell();
        MinecraftDefaultSettings.resetEnd();
        MinecraftDefaultSettings.resetFrozenOcean();
        MinecraftDefaultSettings.resetFrozenRiver();
        MinecraftDefaultSettings.resetIcePlains();
        MinecraftDefaultSettings.resetIceMountains();
        MinecraftDefaultSettings.resetMushroomIsland();
        MinecraftDefaultSettings.resetMushroomIslandShore();
        MinecraftDefaultSettings.resetBeach();
        MinecraftDefaultSettings.resetForestHills();
        MinecraftDefaultSettings.resetTaigaHills();
        MinecraftDefaultSettings.resetDesertHills();
        MinecraftDefaultSettings.resetSmallMountains();
        MinecraftDefaultSettings.resetJungle();
        MinecraftDefaultSettings.resetJungleHills();
        MinecraftDefaultSettings.resetJungleEdge();
        MinecraftDefaultSettings.resetDeepOcean();
        MinecraftDefaultSettings.resetStoneBeach();
        MinecraftDefaultSettings.resetColdBeach();
        MinecraftDefaultSettings.resetBirchForest();
        MinecraftDefaultSettings.resetBirchForestHills();
        MinecraftDefaultSettings.resetRoofedForest();
        MinecraftDefaultSettings.resetColdTaiga();
        MinecraftDefaultSettings.resetColdTaigaHills();
        MinecraftDefaultSettings.resetMegaTaiga();
        MinecraftDefaultSettings.resetMegaTaigaHills();
        MinecraftDefaultSettings.resetExtremeHillsPlus();
        MinecraftDefaultSettings.resetSavanna();
        MinecraftDefaultSettings.resetSavannaPlateau();
        MinecraftDefaultSettings.resetMesa();
        MinecraftDefaultSettings.resetMesaPlateauF();
        MinecraftDefaultSettings.resetMesaPlateau();
    }

    /**
     * Empties the four existing lists in place before new lists replace them, so any other holder
     * of the old list objects sees them empty rather than with stale entries.
     */
    public static void resetDefault(Class<?> biomeClass, Object biomeObject) throws Exception {
        clearNMSSpawnLists(biomeClass, biomeObject);
        resetToConstructorDefault(biomeClass, biomeObject);
    }

    /**
     * Assigns newly built lists to "at", "as", "au" and "av", replacing the list objects held
     * there. The arguments are class, weight, minimum group and maximum group. For example, the
     * witch gets weight 5 in groups of exactly 1, and the enderman weight 10 in groups of 1 to 4.
     */
    public static void resetToConstructorDefault(Class<?> biomeClass, Object biomeObject) throws Exception {
        List<Object> listAt = new ArrayList<Object>();
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySheep"), 12, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityPig"), 12, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityChicken"), 12, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityCow"), 12, 4, 4));
        setNMSListField("at", biomeClass, biomeObject, listAt);

        List<Object> listAs = new ArrayList<Object>();
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySpider"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySkeleton"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityZombie"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityCreeper"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySlime"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityEnderman"), 10, 1, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityWitch"), 5, 1, 1));
        setNMSListField("as", biomeClass, biomeObject, listAs);

        List<Object> listAu = new ArrayList<Object>();
        listAu.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySquid"), 10, 4, 4));
        setNMSListField("au", biomeClass, biomeObject, listAu);

        List<Object> listAv = new ArrayList<Object>();
        listAv.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityBat"), 10, 8, 8));
        setNMSListField("av", biomeClass, biomeObject, listAv);
    }


    /**
     * Finds the field anywhere in biomeClass's chain. The cast only checks that biomeObject is a
     * BiomeBase. If no class declares the field, getField returns null and setAccessible throws
     * NullPointerException.
     */
    public static void setNMSListField(String fieldName, Class biomeClass, Object biomeObject, List biomeMetaList) throws Exception {
        Field field = getField(fieldName, biomeClass);
        field.setAccessible(true);
        field.set(NMSUtils.getNMSClass("BiomeBase").cast(biomeObject), biomeMetaList);
    }

    /**
     * Returns the list object stored in the field, so a caller that adds to it changes the biome
     * directly.
     */
    public static List getNMSSpawnList(String fieldName, Class biomeClass, Object biomeObject) throws Exception {
        Field field = getField(fieldName, biomeClass);
        field.setAccessible(true);
        return (List) field.get(NMSUtils.getNMSClass("BiomeBase").cast(biomeObject));
    }

    /**
     * Checks the declared fields of clazz, then of each superclass in turn, so private fields of
     * parent classes are found. Returns null after Object, whose superclass is null.
     */
    public static Field getField(String name, Class clazz) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException ex) {
            if (clazz.getSuperclass() != null) {
                return getField(name, clazz.getSuperclass());
            } else {
                return null;
            }
        }
    }

    public static int getChanceFromBiomeMeta(Object biomeMeta) throws Exception {
        // getDeclaredField does not search upward, so the field must be declared exactly on the
        // entry's direct superclass. The value is unboxed to int.
        Field field = biomeMeta.getClass().getSuperclass().getDeclaredField("a"); // (!) FIELD CHANCE "a"!!!
        field.setAccessible(true);
        return (Integer) field.get(biomeMeta);
    }

    /**
     * Sums the weights of all entries. An empty list gives 0, which Injector turns into a weight
     * of 1.
     */
    public static int getAllChances(List<Object> biomeMetaList) throws Exception {
        int chance = 0;

        for (Object biomeMeta : biomeMetaList) {
            chance += getChanceFromBiomeMeta(biomeMeta);
        }

        return chance;
    }

    public static void setBiomeMetaClass(Object biomeMeta, Class nmsEntityClass) throws Exception {
        // Unlike the weight field, this field is looked up on the entry's own runtime class.
        Field field = biomeMeta.getClass().getDeclaredField("b"); // (!) FIELD b
        field.setAccessible(true);
        field.set(biomeMeta, nmsEntityClass);
    }

    public static Class getBiomeMetaClass(Object biomeMeta) throws Exception {
        Field field = biomeMeta.getClass().getDeclaredField("b"); // (!) FIELD b
        field.setAccessible(true);
        return (Class) field.get(biomeMeta);
    }

    /**
     * Needs a public BiomeMeta constructor taking (Class, int, int, int). Without one,
     * getConstructor throws NoSuchMethodException.
     */
    public static Object createBiomeMeta(Class<?> entityClass, int weight, int minGroupCount, int maxGroupCount) throws Exception {

        return ReflectionUtil.getNMSClass("BiomeMeta").getConstructor(Class.class, int.class, int.class, int.class).newInstance(
                entityClass, weight, minGroupCount, maxGroupCount);
    }

    /**
     * Empties the same four fields that resetToConstructorDefault refills, keeping each list
     * object in place.
     */
    public static void clearNMSSpawnLists(Class<?> biomeClass, Object biomeObject) throws Exception {
        clearNMSSpawnList("as", biomeClass, biomeObject);
        clearNMSSpawnList("at", biomeClass, biomeObject);
        clearNMSSpawnList("au", biomeClass, biomeObject);
        clearNMSSpawnList("av", biomeClass, biomeObject);
    }

    public static void clearNMSSpawnList(String fieldName, Class<?> biomeClass, Object biomeObject) throws Exception {
        // Looks only on biomeClass's direct superclass, so biomeClass must be exactly one level
        // below the declaring class. The list is cleared in place, and the same reference is
        // written back.
        Field field = biomeClass.getSuperclass().getDeclaredField(fieldName);
        field.setAccessible(true);
        List list = (List) field.get(biomeObject);
        list.clear();
        field.set(biomeObject, list);
    }

    /**
     * Runs Implementation.overwriteSave over every NMSEntity value before rewriting spawn entries.
     * If that first step throws, the entries are left unchanged.
     */
    public static void changeMinecraft() throws Exception {
        CustomMobs.data().debugCall("Overwriting EntityClasses...");
        Implementation.overwriteSave(NMSEntity.values());
        CustomMobs.data().debugCall("Done.");
        CustomMobs.data().debugCall("Change Minecraft Classes...");
        Injector.changeMinecraftClasses();
        CustomMobs.data().debugCall("Done.");
    }

    public static void injectClasses(ResolvedMap resolvedMap) throws Exception {
        Injector.injectMissingClasses(resolvedMap);
    }
}
