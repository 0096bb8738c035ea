// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

/** The kinds of entity, each with the name the 1.7 server saves it under. */
public enum EntityType {
	EXPERIENCE_ORB("XPOrb"),
	CREEPER("Creeper"),
	SKELETON("Skeleton"),
	SPIDER("Spider"),
	GIANT("Giant"),
	ZOMBIE("Zombie"),
	SLIME("Slime"),
	GHAST("Ghast"),
	PIG_ZOMBIE("PigZombie"),
	ENDERMAN("Enderman"),
	CAVE_SPIDER("CaveSpider"),
	SILVERFISH("Silverfish"),
	BLAZE("Blaze"),
	MAGMA_CUBE("LavaSlime"),
	BAT("Bat"),
	WITCH("Witch"),
	PIG("Pig"),
	SHEEP("Sheep"),
	COW("Cow"),
	CHICKEN("Chicken"),
	SQUID("Squid"),
	WOLF("Wolf"),
	MUSHROOM_COW("MushroomCow"),
	OCELOT("Ozelot"),
	IRON_GOLEM("VillagerGolem"),
	HORSE("EntityHorse"),
	VILLAGER("Villager"),
	PLAYER(null);

	private static final Map<String, EntityType> BY_NAME = new HashMap<String, EntityType>();

	static {
		for (EntityType type : values()) {
			if (type.name != null) {
				BY_NAME.put(type.name.toLowerCase(), type);
			}
		}
	}

	private final String name;

	EntityType(String name) {
		this.name = name;
	}

	/** The save name, e.g. "PigZombie"; null for a player. */
	public String getName() {
		return name;
	}

	/** The type with this save name (case ignored), or null. */
	public static EntityType fromName(String name) {
		if (name == null) {
			return null;
		}
		return BY_NAME.get(name.toLowerCase());
	}
}
