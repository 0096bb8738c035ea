package emp.HellFire.Cmobs.apihandle;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * The settings a custom mob had when it died, as handed to CustomMobDeathEvent listeners. Getters
 * return the stored references as given, which are the loaded mob's own maps and lists.
 */
public class SessionCmob {

	private Integer burn;
	private Map<ItemStack, Double> drops;
	private Map<String, ItemStack> equipment;
	private Double health;
	private String displayName;
	private List<PotionEffect> potionEffects;
	private EntityType type;
	private String mobName;
	private int exp;
	private String command;

	/**
	 * Ten positional parameters. displayName, mobName and command are all Strings, so swapping two
	 * of them still compiles.
	 */
	public SessionCmob(Integer burn, Map<ItemStack, Double> drops, Map<String, ItemStack> equipment, Double health, String displayName, List<PotionEffect> potionEffects, EntityType type, String mobName, int exp, String command) {
		// Nothing is copied; the getters return these same references.
		this.burn = burn;
		this.drops = drops;
		this.equipment = equipment;
		this.health = health;
		this.displayName = displayName;
		this.potionEffects = potionEffects;
		this.type = type;
		this.mobName = mobName;
		this.exp = exp;
		this.command = command;
	}

	/** Burn ticks on spawn; Integer.MAX_VALUE means infinite. */
	public Integer getBurn() {return burn;}
	/** Each drop with its chance as a fraction (0.25 = 25%). */
	public Map<ItemStack, Double> getDrops() {return drops;}
	/** Keyed by slot: WEAPON, HELMET, CHESTPL, LEGGINGS, BOOTS. */
	public Map<String, ItemStack> getEquipment() {return equipment;}
	/**
	 * Unlike exp, this value and burn are wrapper types and can be null if the constructor got
	 * null.
	 */
	public Double getHealth() {return health;}
	public String getDisplayName() {return displayName;}
	public List<PotionEffect> getPotionEffects() {return potionEffects;}
	public EntityType getType() {return type;}
	public String getMobName() {return mobName;}
	public int getExp() {return exp;}
	/** The console command run on death, before "@player" is replaced; "" for none. */
	public String getCommand() {return command;}

}
