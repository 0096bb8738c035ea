/*
 * Holds the mob type names as an upper-case list, and the same names in mixed case joined by
 * commas for display.
 */
package emp.HellFire.Cmobs;

import java.util.Arrays;
import java.util.List;

public class AllowedMobs {

	private static String[] arr_mobs = { "ZOMBIE", "SKELETON", "PIGZOMBIE", "CREEPER", "WOLF", "SPIDER", "CAVESPIDER", "BLAZE", "SILVERFISH", "ENDERMAN", "WITHERSKELETON", "HORSE", "MUSHROOM", "BABYZOMBIE", "BABYPIGMAN", "BABYVILLAGER", "GHAST", "VILLAGERGOLEM", "WITCH", "SLIME", "LAVASLIME", "VILLAGER", "GIANT", "PIG", "SHEEP", "COW", "CHICKEN", "OZELOT"};
	/**
	 * Arrays.asList gives a fixed-size view backed by arr_mobs, so add or remove throws; contains
	 * only matches upper-case text.
	 */
	public static final List<String> MOBS = Arrays.asList(arr_mobs);
	/**
	 * Kept by hand in step with arr_mobs; editing one does not change the other.
	 */
	public static final String MOBS_AS_STRING = "Zombie, Skeleton, PigZombie, Creeper, Wolf, Spider, Cavespider, Blaze, Silverfish, Enderman, Witherskeleton, Horse, Mushroom, Babyzombie, Babypigman, Babyvillager, Ghast, VillagerGolem, Witch, Slime, Lavaslime, Villager, Giant, Pig, Sheep, Cow, Chicken, Ozelot";
}
