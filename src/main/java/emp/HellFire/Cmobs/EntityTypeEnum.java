package emp.HellFire.Cmobs;

import org.bukkit.entity.EntityType;

/**
 * The mob types a custom mob can have, each with the type names in AllowedMobs that stand for it.
 * Baby, wither and other variants resolve to their base type.
 */
public enum EntityTypeEnum {

	/**
	 * For example, "babyzombie" resolves to ZOMBIE, so the baby variant is not kept by the type.
	 */
	ZOMBIE(EntityType.ZOMBIE, "ZOMBIE", "BABYZOMBIE"),
	SKELETON(EntityType.SKELETON, "SKELETON", "WITHERSKELETON"),
	PIG_ZOMBIE(EntityType.PIG_ZOMBIE, "PIGZOMBIE", "BABYPIGMAN"),
	CREEPER(EntityType.CREEPER, "CREEPER"),
	WOLF(EntityType.WOLF, "WOLF"),
	SPIDER(EntityType.SPIDER, "SPIDER"),
	CAVE_SPIDER(EntityType.CAVE_SPIDER, "CAVESPIDER"),
	BLAZE(EntityType.BLAZE, "BLAZE"),
	SILVERFISH(EntityType.SILVERFISH, "SILVERFISH"),
	ENDERMAN(EntityType.ENDERMAN, "ENDERMAN"),
	HORSE(EntityType.HORSE, "HORSE"),
	MUSHROOM_COW(EntityType.MUSHROOM_COW, "MUSHROOM"),
	GHAST(EntityType.GHAST, "GHAST"),
	IRON_GOLEM(EntityType.IRON_GOLEM, "VILLAGERGOLEM"),
	WITCH(EntityType.WITCH, "WITCH"),
	SLIME(EntityType.SLIME, "SLIME"),
	MAGMA_CUBE(EntityType.MAGMA_CUBE, "LAVASLIME"),
	VILLAGER(EntityType.VILLAGER, "VILLAGER", "BABYVILLAGER"),
	GIANT(EntityType.GIANT, "GIANT"),
	PIG(EntityType.PIG, "PIG"),
	SHEEP(EntityType.SHEEP, "SHEEP"),
	COW(EntityType.COW, "COW"),
	CHICKEN(EntityType.CHICKEN, "CHICKEN"),
	OCELOT(EntityType.OCELOT, "OZELOT");

	private final EntityType type;
	private final String[] names;

	private EntityTypeEnum(EntityType type, String... names) {
		this.type = type;
		this.names = names;
	}

	public EntityType getEntityType() {
		return type;
	}

	/**
	 * Resolves a saved type name, ignoring case: any name of AllowedMobs.MOBS (e.g. "LAVASLIME")
	 * or the server's name of the type as the tool saves it (e.g. "LavaSlime", "EntityHorse").
	 *
	 * @throws IllegalArgumentException for any other name
	 */
	@SuppressWarnings("deprecation")
	public static EntityTypeEnum fromName(String name) {
		// A null name skips the search and ends in the exception below.
		if (name != null) {
			// Constants are tried in declaration order, each with its own names first and then the
			// server type name, so the first match wins.
			for (EntityTypeEnum e : values()) {
				for (String n : e.names) {
					if (n.equalsIgnoreCase(name)) {
						return e;
					}
				}
				// A type whose server name is null never matches here, because
				// equalsIgnoreCase(null) is false.
				if (name.equalsIgnoreCase(e.type.getName())) {
					return e;
				}
			}
		}
		throw new IllegalArgumentException("No such mob type: " + name);
	}

}
