package emp.HellFire.designer;

/**
 * Plain record of a potion effect name, duration and amplifier, passed unchanged to
 * MobFactory.setEffect.
 */
public class DesignerPotionEffect {

	public String potionEffect = null;
	public int duration;
	public int amplifier;

}
