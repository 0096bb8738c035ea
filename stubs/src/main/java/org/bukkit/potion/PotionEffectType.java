// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

/** The kinds of potion effect: all 23 of 1.7, with their names and ids. One object per kind. */
public final class PotionEffectType {

	private static final Map<String, PotionEffectType> BY_NAME = new HashMap<String, PotionEffectType>();
	private static final Map<Integer, PotionEffectType> BY_ID = new HashMap<Integer, PotionEffectType>();

	public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED");
	public static final PotionEffectType SLOW = new PotionEffectType(2, "SLOW");
	public static final PotionEffectType FAST_DIGGING = new PotionEffectType(3, "FAST_DIGGING");
	public static final PotionEffectType SLOW_DIGGING = new PotionEffectType(4, "SLOW_DIGGING");
	public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType(5, "INCREASE_DAMAGE");
	public static final PotionEffectType HEAL = new PotionEffectType(6, "HEAL");
	public static final PotionEffectType HARM = new PotionEffectType(7, "HARM");
	public static final PotionEffectType JUMP = new PotionEffectType(8, "JUMP");
	public static final PotionEffectType CONFUSION = new PotionEffectType(9, "CONFUSION");
	public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
	public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType(11, "DAMAGE_RESISTANCE");
	public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType(12, "FIRE_RESISTANCE");
	public static final PotionEffectType WATER_BREATHING = new PotionEffectType(13, "WATER_BREATHING");
	public static final PotionEffectType INVISIBILITY = new PotionEffectType(14, "INVISIBILITY");
	public static final PotionEffectType BLINDNESS = new PotionEffectType(15, "BLINDNESS");
	public static final PotionEffectType NIGHT_VISION = new PotionEffectType(16, "NIGHT_VISION");
	public static final PotionEffectType HUNGER = new PotionEffectType(17, "HUNGER");
	public static final PotionEffectType WEAKNESS = new PotionEffectType(18, "WEAKNESS");
	public static final PotionEffectType POISON = new PotionEffectType(19, "POISON");
	public static final PotionEffectType WITHER = new PotionEffectType(20, "WITHER");
	public static final PotionEffectType HEALTH_BOOST = new PotionEffectType(21, "HEALTH_BOOST");
	public static final PotionEffectType ABSORPTION = new PotionEffectType(22, "ABSORPTION");
	public static final PotionEffectType SATURATION = new PotionEffectType(23, "SATURATION");

	private final int id;
	private final String name;

	private PotionEffectType(int id, String name) {
		this.id = id;
		this.name = name;
		BY_NAME.put(name, this);
		BY_ID.put(id, this);
	}

	/** The id the game stores, e.g. 1 for SPEED. */
	public int getId() {
		return id;
	}

	/** The name, e.g. "SPEED". */
	public String getName() {
		return name;
	}

	/** The type with exactly this name, or null. */
	public static PotionEffectType getByName(String name) {
		// Matches case-sensitively and gives null for a null name; Bukkit ignores case and throws
		// on null.
		return name == null ? null : BY_NAME.get(name);
	}

	/** The type with this id, or null. */
	public static PotionEffectType getById(int id) {
		return BY_ID.get(id);
	}
}
