/*
 * Lists the supported mob types. Each pairs the plugin's version-specific NMS entity class,
 * resolved through hookNMSEntity when the enum loads, with its Bukkit EntityType. An NMSListTarget
 * annotation on the entity class names the biome field holding its spawn list, and getNMSList
 * reads that list by reflection. Static helpers compare classes by simple name, map a class to its
 * plugin counterpart, and log a failed list load.
 */
package emp.HellFire.nms;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.entity.EntityType;

/*
 * NMSEntries define the List and Entity Class of an EntityType.
 */
public enum NMSEntity {
	/**
	 * hookNMSEntity returns null when the running version has no such class, so an entry's
	 * entityClass can be null.
	 */
	BLAZE(NMSReflector.hookNMSEntity("Blaze"), EntityType.BLAZE),
	CAVE_SPIDER(NMSReflector.hookNMSEntity("CaveSpider"), EntityType.CAVE_SPIDER),
	CHICKEN(NMSReflector.hookNMSEntity("Chicken"), EntityType.CHICKEN),
	COW(NMSReflector.hookNMSEntity("Cow"), EntityType.COW),
	CREEPER(NMSReflector.hookNMSEntity("Creeper"), EntityType.CREEPER),
	ENDERMAN(NMSReflector.hookNMSEntity("Enderman"), EntityType.ENDERMAN),
	GHAST(NMSReflector.hookNMSEntity("Ghast"), EntityType.GHAST),
	GIANT_ZOMBIE(NMSReflector.hookNMSEntity("GiantZombie"), EntityType.GIANT),
	HORSE(NMSReflector.hookNMSEntity("Horse"), EntityType.HORSE),
	MUSHROOM(NMSReflector.hookNMSEntity("MushroomCow"), EntityType.MUSHROOM_COW),
	IRON_GOLEM(NMSReflector.hookNMSEntity("IronGolem"), EntityType.IRON_GOLEM),
	MAGMA_CUBE(NMSReflector.hookNMSEntity("MagmaCube"), EntityType.MAGMA_CUBE),
	OCELOT(NMSReflector.hookNMSEntity("Ocelot"), EntityType.OCELOT),
	PIG(NMSReflector.hookNMSEntity("Pig"), EntityType.PIG),
	PIG_ZOMBIE(NMSReflector.hookNMSEntity("PigZombie"), EntityType.PIG_ZOMBIE),
	SHEEP(NMSReflector.hookNMSEntity("Sheep"), EntityType.SHEEP),
	SILVERFISH(NMSReflector.hookNMSEntity("Silverfish"), EntityType.SILVERFISH),
	SKELETON(NMSReflector.hookNMSEntity("Skeleton"), EntityType.SKELETON),
	SLIME(NMSReflector.hookNMSEntity("Slime"), EntityType.SLIME),
	SPIDER(NMSReflector.hookNMSEntity("Spider"), EntityType.SPIDER),
	VILLAGER(NMSReflector.hookNMSEntity("Villager"), EntityType.VILLAGER),
	WITCH(NMSReflector.hookNMSEntity("Witch"), EntityType.WITCH),
	WOLF(NMSReflector.hookNMSEntity("Wolf"), EntityType.WOLF),
	ZOMBIE(NMSReflector.hookNMSEntity("Zombie"), EntityType.ZOMBIE);

	/* Mc Logger */
	public final static Logger mcLogger = Logger.getLogger("Minecraft");

	/**
	 * Set once per constant in the constructor and never reassigned.
	 */
	private Class<?> entityClass;
	private EntityType entityType;

	private NMSEntity(Class<?> entityClazz, EntityType entityType) {
		this.entityClass = entityClazz;
		this.entityType = entityType;
	}

	/* Returns the plugin's version-specific nms entity class */
	public Class<?> getEntityClass() {
		return entityClass;
	}

	/* Returns bukkit entity type */
	public EntityType getEntityType() {
		return entityType;
	}

	/* Returns entity spawnlist field in world-biome */
	public String getNMSListField() {
		// Returns null when the class has no NMSListTarget. entityClass must be non-null here.
		if (entityClass.isAnnotationPresent(NMSListTarget.class))
			return entityClass.getAnnotation(NMSListTarget.class).target().getStrTarget();
		return null;
	}

	/* Static reference */
	public static String getNMSListField(Class entityClass) {
		// Same lookup for any class; the raw Class type needs the explicit cast.
		if (entityClass.isAnnotationPresent(NMSListTarget.class))
			return ((NMSListTarget) entityClass.getAnnotation(NMSListTarget.class)).target().getStrTarget();
		return null;
	}

	/* Simplenames are similiar */
	public static boolean isSimiliar(Class mcEntityClass, Class nmsEntityClass) {
		// Equal simple names count as not similar. Otherwise one name containing the other
		// qualifies, e.g. Zombie and PigZombie.
		if (NMSEntity.isEqualTo(mcEntityClass, nmsEntityClass))
			return false;
		return mcEntityClass.getSimpleName().contains(nmsEntityClass.getSimpleName()) ||
				nmsEntityClass.getSimpleName().contains(mcEntityClass.getSimpleName());
	}

	/* Simplenames are equal */
	public static boolean isEqualTo(Class mcEntityClass, Class nmsEntityClass) {
		// Packages are ignored, so same-named classes from different packages count as equal.
		return mcEntityClass.getSimpleName().equals(nmsEntityClass.getSimpleName());
	}

	public static void handleListLoadFail(Exception ex) {
		// Logs the message and each stack frame as warnings instead of rethrowing.
		mcLogger.warning("Spawning Conditions cannot be resolved!");
		mcLogger.warning("Creating System Data...");
		mcLogger.warning("Caused By: " + ex.getMessage());
		for (StackTraceElement element : ex.getStackTrace())
			mcLogger.warning(element.toString());
	}

	public List getNMSList(Object biomeObject) throws Exception {
		// getNMSListField must be non-null, and the field must be declared on the biome's exact
		// class, since inherited fields are not searched.
		Class biomeClass = biomeObject.getClass();
		Field f = biomeClass.getDeclaredField(getNMSListField());
		f.setAccessible(true);
		return (List) f.get(biomeObject);
	}

	/* If a mc or nms class should be entered, return the nms class */
	public static Class getNMSEntityClass(Class entityClass) {
		// A simple name starting with NMSEntity is returned as is. Any other name goes through
		// hookNMS, e.g. EntityZombie resolves to NMSEntityZombie in the version package, or to
		// null if that class is absent.
		if (entityClass.getSimpleName().startsWith("NMSEntity"))
			return entityClass;
		else {
			// Look up the plugin's counterpart by simple name
			return NMSReflector.hookNMS(entityClass.getSimpleName());
		}
	}
}
