// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** Block and item types, with their Minecraft 1.7 ids. A modest selection of the game's. */
public enum Material {
	// blocks
	AIR(0),
	STONE(1),
	GRASS(2),
	DIRT(3),
	COBBLESTONE(4),
	WOOD(5),
	BEDROCK(7),
	WATER(8),
	STATIONARY_WATER(9),
	LAVA(10),
	STATIONARY_LAVA(11),
	SAND(12),
	GRAVEL(13),
	LOG(17),
	LEAVES(18),
	GLASS(20),
	WOOL(35),
	GOLD_BLOCK(41),
	IRON_BLOCK(42),
	TNT(46),
	OBSIDIAN(49),
	TORCH(50),
	MOB_SPAWNER(52),
	CHEST(54),
	DIAMOND_BLOCK(57),
	NETHERRACK(87),
	SOUL_SAND(88),
	GLOWSTONE(89),
	COMMAND(137),
	// items
	IRON_SPADE(256),
	IRON_PICKAXE(257),
	IRON_AXE(258),
	FLINT_AND_STEEL(259),
	APPLE(260),
	BOW(261),
	ARROW(262),
	COAL(263),
	DIAMOND(264),
	IRON_INGOT(265),
	GOLD_INGOT(266),
	IRON_SWORD(267),
	WOOD_SWORD(268),
	STONE_SWORD(272),
	DIAMOND_SWORD(276),
	DIAMOND_PICKAXE(278),
	DIAMOND_AXE(279),
	STICK(280),
	GOLD_SWORD(283),
	GOLD_AXE(286),
	STRING(287),
	FEATHER(288),
	SULPHUR(289),
	BREAD(297),
	LEATHER_HELMET(298),
	LEATHER_CHESTPLATE(299),
	LEATHER_LEGGINGS(300),
	LEATHER_BOOTS(301),
	CHAINMAIL_HELMET(302),
	CHAINMAIL_CHESTPLATE(303),
	CHAINMAIL_LEGGINGS(304),
	CHAINMAIL_BOOTS(305),
	IRON_HELMET(306),
	IRON_CHESTPLATE(307),
	IRON_LEGGINGS(308),
	IRON_BOOTS(309),
	DIAMOND_HELMET(310),
	DIAMOND_CHESTPLATE(311),
	DIAMOND_LEGGINGS(312),
	DIAMOND_BOOTS(313),
	GOLD_HELMET(314),
	GOLD_CHESTPLATE(315),
	GOLD_LEGGINGS(316),
	GOLD_BOOTS(317),
	PORK(319),
	GOLDEN_APPLE(322),
	REDSTONE(331),
	LEATHER(334),
	SLIME_BALL(341),
	INK_SACK(351),
	BONE(352),
	RAW_BEEF(363),
	RAW_CHICKEN(365),
	ROTTEN_FLESH(367),
	ENDER_PEARL(368),
	BLAZE_ROD(369),
	GHAST_TEAR(370),
	GOLD_NUGGET(371),
	SPIDER_EYE(375),
	MAGMA_CREAM(378),
	EMERALD(388),
	SKULL_ITEM(397),
	NETHER_STAR(399);

	private static final Map<Integer, Material> BY_ID = new HashMap<Integer, Material>();
	private static final Map<String, Material> BY_NAME = new HashMap<String, Material>();

	static {
		for (Material m : values()) {
			BY_ID.put(m.id, m);
			BY_NAME.put(m.name(), m);
		}
	}

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** The Minecraft id, e.g. 276 for a diamond sword. */
	public int getId() {
		return id;
	}

	/** The material with this id, or null. */
	public static Material getMaterial(int id) {
		return BY_ID.get(id);
	}

	/** The material with exactly this constant name, or null. */
	public static Material getMaterial(String name) {
		return name == null ? null : BY_NAME.get(name);
	}
}
