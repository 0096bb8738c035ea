package emp.HellFire.Cmobs;

/**
 * Adding an entry here makes that effect available to /cmob potion; removing one withdraws it.
 */
public class AllowedPotions {

	/**
	 * The PotionEffectType names a mob may get through /cmob potion, upper-case, in the order
	 * CommandPotion lists them to the user.
	 */
	public static final String[] potion_arr = { "SPEED", "SLOW", "FAST_DIGGING", "SLOW_DIGGING", "INCREASE_DAMAGE", "HEAL", "HARM", "JUMP", "CONFUSION", "REGENERATION", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING", "INVISIBILITY", "BLINDNESS", "NIGHT_VISION", "HUNGER", "WEAKNESS", "POISON", "WITHER" };
}
