/*
 * Rewrites, through reflection, the spawn-entry lists held by server biome objects so that entries
 * name the plugin's entity classes. changeMinecraftClasses walks every entry of every biome and
 * swaps in the class that NMSEntity.getNMSEntityClass maps it to. injectMissingClasses applies a
 * resolved configuration in two passes. Entities bound to a biome are grouped by target list field
 * and handed to injectBiomeMeta for four list targets, and biome-independent entities are applied
 * to every biome. In both passes an existing entry is retargeted when its mapped class matches by
 * simple name, or else a new entry is appended with a weight scaled from the list's total. Every
 * field read and write goes through Manipulator.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.NMSListTarget;
import emp.HellFire.nms.NMSReflector;
import emp.HellFire.nms.resolver.ResolvedMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;

public class Injector {

    /**
     * Visits every spawn entry of every biome returned by getBiomes and retargets each entry whose
     * class has a mapping. A reflective exception stops the walk, and biomes already visited stay
     * changed.
     */
    public static void changeMinecraftClasses() throws Exception {
        CustomMobs.data().debugCall("Loading Biomes via BiomeConnection...");

        // The null receiver means getBiomes must be static. Its result is used as a raw List whose
        // elements are passed on untyped.
        List biomes = (List) NMSReflector.hookNMS("BiomeConnection").getDeclaredMethod("getBiomes").invoke(null);

        CustomMobs.data().debugCall("Done. BiomeCount: " + biomes.size());
        CustomMobs.data().debugCall("Starting Changing of Biomes...");

        CustomMobs.data().debugCall("Starting iteration...");

        for (Object biome : biomes) {
            // Each biome yields several entry lists, and every entry in every list is checked, so
            // one mapping rule covers all spawn categories of the biome.
            List<List> listList = BiomeUtil.getMobLists(biome);
            CustomMobs.data().debugCall(biome + " MobListCount: " + listList.size());

            for (List metaList : listList) {
                for (Object biomeMeta : metaList) {
                    CustomMobs.data().debugCall("Meta: " + biomeMeta);
                    Class entityClass = Manipulator.getBiomeMetaClass(biomeMeta);
                    Class nmsManipulatedClass = NMSEntity.getNMSEntityClass(entityClass);

                    // The entry is rewritten whenever the mapping returns a class, even one equal
                    // to the class already stored, in which case the value does not change. A null
                    // result leaves the entry as it is.
                    if (nmsManipulatedClass != null) {
                        CustomMobs.data().debugCall("Not manipulated yet. Changing BiomeMeta...");
                        Manipulator.setBiomeMetaClass(biomeMeta, nmsManipulatedClass);
                    }
                }
            }
        }


        CustomMobs.data().debugCall("Done.");
        CustomMobs.data().debugCall("Done.");
    }

    /**
     * Biome-bound entities come from the "Biome" map and reach only their own biomes. After that,
     * the list under "NoBiome"/"NoKey" is applied to every biome returned by getBiomes.
     */
    public static void injectMissingClasses(ResolvedMap resolvedMap) throws Exception {
        CustomMobs.data().debugCall("Starting injection of missing classes according to the resolved settings...");
        // Keys are cast to Bukkit Biome below, and each maps to the entities configured for that
        // biome.
        Map<Object, List<NMSEntity>> biomeMap = (Map) resolvedMap.get("Biome");

        CustomMobs.data().debugCall("biomeMap.size() > " + biomeMap.size());

        for (Object biome : biomeMap.keySet()) {
            Object nmsBiome = emp.HellFire.Cmobs.ConfigHandling.BiomeUtil.getNMSBiome((Biome) biome);

            List<NMSEntity> nmsEntities = biomeMap.get(biome);
            CustomMobs.data().debugCall("Count of entities specified for the biome: " + nmsEntities.size());

            // Groups this biome's entities by the list field they target, so each list target is
            // handled in one pass. A fresh map per biome keeps groups from carrying over between
            // biomes.
            Map<String, List<NMSEntity>> fieldSplitted = new HashMap<String, List<NMSEntity>>();

            for (NMSEntity entity : nmsEntities) {
                CustomMobs.data().debugCall("Biome injection for " + entity.getEntityType().getName() + " in " + biome.getClass().getSimpleName());

                String listKey = entity.getNMSListField();

                CustomMobs.data().debugCall("Minecraft injection target: " + listKey);
                List<NMSEntity> list;

                if (fieldSplitted.containsKey(listKey)) {
                    list = fieldSplitted.get(listKey);
                } else {
                    list = new ArrayList<NMSEntity>();
                }

                // NMSEntity is an enum (Manipulator calls values() on it), so contains compares by
                // identity. Example: [A, B, A] targeting one field becomes [A, B].
                if (!list.contains(entity)) {
                    list.add(entity);
                }

                fieldSplitted.put(listKey, list);
            }

            // Only these four ListTargets keys are processed. A group whose field name matches
            // none of their getStrTarget values stays in the map but is never injected.
            CustomMobs.data().debugCall("Injecting on " + nmsBiome.getClass().getSimpleName() + " on key " + NMSListTarget.ListTargets.ANIMAL.getStrTarget());
            injectBiomeMeta(nmsBiome, fieldSplitted, NMSListTarget.ListTargets.ANIMAL);

            CustomMobs.data().debugCall("Injecting on " + nmsBiome.getClass().getSimpleName() + " on key " + NMSListTarget.ListTargets.MONSTER.getStrTarget());
            injectBiomeMeta(nmsBiome, fieldSplitted, NMSListTarget.ListTargets.MONSTER);

            CustomMobs.data().debugCall("Injecting on " + nmsBiome.getClass().getSimpleName() + " on key " + NMSListTarget.ListTargets.WATER.getStrTarget());
            injectBiomeMeta(nmsBiome, fieldSplitted, NMSListTarget.ListTargets.WATER);

            CustomMobs.data().debugCall("Injecting on " + nmsBiome.getClass().getSimpleName() + " on key " + NMSListTarget.ListTargets.AMBIENT.getStrTarget());
            injectBiomeMeta(nmsBiome, fieldSplitted, NMSListTarget.ListTargets.AMBIENT);
        }

        CustomMobs.data().debugCall("Biome dependent injection done...");
        CustomMobs.data().debugCall("Starting rest injection...");

        List<NMSEntity> biomeIndependent = (List) resolvedMap.get("NoBiome").get("NoKey");
        CustomMobs.data().debugCall("Injection count: " + biomeIndependent.size());

        for (NMSEntity entity : biomeIndependent) {
            CustomMobs.data().debugCall("worldwide injection of entitytype " + entity.getEntityType() + " with class " + entity.getEntityClass().getSimpleName());
            String listTarget = entity.getNMSListField();

            // The biome list is fetched again for each entity, here with getMethod, which finds
            // only a public getBiomes.
            List biomes = (List) NMSReflector.hookNMS("BiomeConnection").getMethod("getBiomes").invoke(null);

            for (Object nmsBiome : biomes) {
                CustomMobs.data().debugCall("Current biome: " + nmsBiome);

                // Null slots in the biome list are skipped before any field access on them.
                if (nmsBiome == null) {
                    continue;
                }

                // The list is the object held in the biome's field, so adding to it changes the
                // biome's own list.
                List biomeMetaList = Manipulator.getNMSSpawnList(listTarget, nmsBiome.getClass(), nmsBiome);
                CustomMobs.data().debugCall("biomemeta count: " + biomeMetaList.size());

                // An empty list gets one entry with weight 1 and a group size of 1 to 1, because
                // there is no total weight to scale from.
                if (biomeMetaList.size() == 0) {
                    CustomMobs.data().debugCall("creating new biomemeta...");
                    Object newBiomeMeta = Manipulator.createBiomeMeta(entity.getEntityClass(), 1, 1, 1);
                    List metalist = Manipulator.getNMSSpawnList(listTarget, nmsBiome.getClass(), nmsBiome);
                    metalist.add(newBiomeMeta);
                    CustomMobs.data().debugCall("injecting new biomemeta...");
                    Manipulator.setNMSListField(listTarget, nmsBiome.getClass(), nmsBiome, metalist);
                } else {
                    CustomMobs.data().debugCall("searching for same entitytype...");
                    for (Object biomeMeta : biomeMetaList) {
                        Class nmsEntityClass = entity.getEntityClass();

                        CustomMobs.data().debugCall("entitys entityclass: " + nmsEntityClass);

                        // The searched class does not depend on the entry, so a null class skips
                        // every entry and nothing is added to this biome.
                        if (nmsEntityClass==null) {
                            continue;
                        }

                        // containsEntity scans the whole list rather than this entry, so this
                        // branch comes out the same on every pass of the loop.
                        if (containsEntity(biomeMetaList, nmsEntityClass)) {
                            CustomMobs.data().debugCall("biomemeta contains entityclass...");
                            Class metaClass = Manipulator.getBiomeMetaClass(biomeMeta);
                            Class nmsRefactoredClass = NMSEntity.getNMSEntityClass(metaClass);

                            CustomMobs.data().debugCall("nms refactored class from biomemeta: " + nmsRefactoredClass);

                            // Entries whose class has no mapping are passed over.
                            if (nmsRefactoredClass==null) {
                                continue;
                            }

                            // When this entry already holds the searched custom class, the search
                            // stops. An entry holding another custom class is passed over.
                            if (nmsRefactoredClass.getSimpleName().equals(metaClass.getSimpleName())
                                    && metaClass.getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                                CustomMobs.data().debugCall("same class as searched metaclass. replace or add not needed. skipping...");
                                break;
                            } else {
                                // Example: an entry still holding a built-in class whose mapping
                                // has the searched simple name gets the searched class written
                                // into it. The loop goes on afterwards, so several such entries in
                                // one list are all rewritten.
                                if (nmsRefactoredClass.getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                                    CustomMobs.data().debugCall("biomemeta refactored class is the same as searched class, but current class in biomemeta is a minecraft class... Replacing classes.");
                                    Manipulator.setBiomeMetaClass(biomeMeta, nmsEntityClass);
                                }
                            }
                            continue;
                        } else {
                            CustomMobs.data().debugCall("biomemeta doesn't contain the entityclass..");
                            CustomMobs.data().debugCall("creating new biomemeta.");
                            int chance;
                            int chances = Manipulator.getAllChances(biomeMetaList);
                            if (chances==0) {
                                chance=1;
                            } else {
                                // The new weight is the list's total weight times the configured
                                // frequency as a percent, rounded up. Example: weights 100, 100
                                // and 10 total 210, and a frequency of 25 gives ceil(52.5) = 53.
                                // The 100.0 keeps the division in floating point.
                                chance = (int) Math.ceil(chances * (CustomMobs.data().getFrequency() / 100.0));
                            }
                            CustomMobs.data().debugCall("biome meta parameters: " + entity.getEntityClass().getSimpleName() + ", chance: " + chance);
                            Object newBiomeMeta = Manipulator.createBiomeMeta(nmsEntityClass, chance, 1, 1);
                            List metalist = Manipulator.getNMSSpawnList(listTarget, nmsBiome.getClass(), nmsBiome);
                            metalist.add(newBiomeMeta);
                            Manipulator.setNMSListField(listTarget, nmsBiome.getClass(), nmsBiome, metalist);
                        }
                        // Only the not-found branch reaches this line, since the found branch ends
                        // in continue. It adds one entry per biome and stops the loop, because the
                        // list just grown is the one being iterated.
                        break;
                    }
                }
            }
            CustomMobs.data().debugCall("Injection done for " + entity.getEntityClass().getSimpleName());
        }
    }

    /**
     * Returns true when some entry's class, mapped through NMSEntity.getNMSEntityClass, has the
     * same simple name as nmsEntityClass. Entries without a mapping never match, and an empty list
     * gives false. Classes from different packages that share a simple name count as equal.
     */
    private static boolean containsEntity(List biomeMetaList, Class nmsEntityClass) throws Exception {
        CustomMobs.data().debugCall("Checking if biomemetalist contains the searched entityclass...");

        for (Object biomeMeta : biomeMetaList) {
            Class entityClass = NMSEntity.getNMSEntityClass(Manipulator.getBiomeMetaClass(biomeMeta));

            if (entityClass != null) {
                if (entityClass.getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles one list target of one biome. Each grouped entity either takes over an entry still
     * holding a built-in class that maps to it, or is appended as a new entry.
     */
    private static void injectBiomeMeta(Object nmsBiome, Map<String, List<NMSEntity>> fieldSplitted, NMSListTarget.ListTargets listTarget) throws Exception {
        CustomMobs.data().debugCall("Starting biomemeta injection...");
        String key = listTarget.getStrTarget();
        CustomMobs.data().debugCall("On key: " + key);

        List biomeMetaList = Manipulator.getNMSSpawnList(key, nmsBiome.getClass(), nmsBiome);

        CustomMobs.data().debugCall("Currently added to " + key + ": " + biomeMetaList.size());
        List<NMSEntity> entities = fieldSplitted.get(key);
        // A null group means no entity of this biome targets this field name, so the list is left
        // untouched.
        if (entities == null) {
            CustomMobs.data().debugCall("EntityList for specified addition empty...");
            CustomMobs.data().debugCall("Adding 0 more...");
            return;
        } else {
            CustomMobs.data().debugCall("Adding " + entities.size() + " more...");
        }

        for (NMSEntity entity : entities) {
            CustomMobs.data().debugCall("Adding type " + entity.getEntityType());
            boolean proceed = true;
            boolean contains = false;
            Object containingMeta = null;

            // biomeMetaList is the field's own list, so entries appended for earlier entities of
            // this loop are scanned here and counted in the weight total below.
            for (Object biomeMeta : biomeMetaList) {
                Class spawn = Manipulator.getBiomeMetaClass(biomeMeta);
                CustomMobs.data().debugCall("Default Minecraft class: " + spawn.getSimpleName());

                Class nmsEntityClass = NMSEntity.getNMSEntityClass(spawn);

                if (nmsEntityClass == null) {
                    CustomMobs.data().debugCall("Manipulated class: unknown");
                    CustomMobs.data().debugCall("unknown class... continue injection");
                    continue;
                }

                CustomMobs.data().debugCall("Manipulated class: " + nmsEntityClass.getSimpleName());

                // Equal names, ignoring case, mean the entry already holds its mapped class, so it
                // is never picked for retargeting. If no other entry matches, the entity is
                // appended as a new entry.
                if (nmsEntityClass.getSimpleName().equalsIgnoreCase(spawn.getSimpleName())) {
                    CustomMobs.data().debugCall("Already injected. Ignoring injection...");
                    continue;
                }

                CustomMobs.data().debugCall("proceed: " + proceed);
                if (proceed) {
                    // Only an entry whose mapping has the same simple name as this entity's class
                    // is taken, and the first such entry wins.
                    if (!entity.getEntityClass().getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                        continue;
                    }
                    CustomMobs.data().debugCall("to add entity class: " + entity.getEntityClass().getSimpleName());
                    CustomMobs.data().debugCall("found entity class: " + nmsEntityClass.getSimpleName());
                    containingMeta = biomeMeta;
                    contains = true;
                    break;
                }
            }

            CustomMobs.data().debugCall("contains searched entityType: " + contains);
            if (contains && containingMeta != null) {
                CustomMobs.data().debugCall("exchanging biome meta");
                // Retargeting swaps only the entry's class and keeps its weight and group sizes.
                Manipulator.setBiomeMetaClass(containingMeta, entity.getEntityClass());
            } else {
                if (proceed) {

                    CustomMobs.data().debugCall("creating new biomemeta...");
                    int chance;
                    int chances = Manipulator.getAllChances(biomeMetaList);
                    if (chances==0) {
                        chance=1;
                    } else {
                        // Applies the same rule as the biome-independent pass: the total of all
                        // current entries, including ones appended earlier in this call, times the
                        // frequency percent, rounded up, or 1 when the total is 0.
                        chance = (int) Math.ceil(chances * (CustomMobs.data().getFrequency() / 100.0));
                    }
                    CustomMobs.data().debugCall("biome meta parameters: " + entity.getEntityClass().getSimpleName() + ", chance: " + chance);
                    Object newBiomeMeta = Manipulator.createBiomeMeta(entity.getEntityClass(), chance, 1, 1);
                    // The field is read again after the scan. It yields the same object as
                    // biomeMetaList, so writing it back stores that reference again.
                    List metalist = Manipulator.getNMSSpawnList(key, nmsBiome.getClass(), nmsBiome);
                    CustomMobs.data().debugCall("current count of biomemeta " + metalist.size());
                    metalist.add(newBiomeMeta);
                    Manipulator.setNMSListField(key, nmsBiome.getClass(), nmsBiome, metalist);
                }
            }
            CustomMobs.data().debugCall("Done biomemeta injection...");
        }
    }
}
