// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A living entity: health, the max-health attribute and potion effects. */
public abstract class EntityLiving extends Entity {

	private final Map<IAttribute, AttributeInstance> attributes = new HashMap<IAttribute, AttributeInstance>();
	private final Map<Integer, MobEffect> effects = new LinkedHashMap<Integer, MobEffect>();
	private float health;
	/** The player that dealt the killing blow, if any. */
	public EntityPlayer killer;

	public EntityLiving(World world) {
		super(world);
		this.health = (float) getMaxHealth();
	}

	public AttributeInstance getAttributeInstance(IAttribute attribute) {
		AttributeInstance instance = attributes.get(attribute);
		// This stub gives an unrequested attribute a new default instance. The game returns null
		// for an unregistered one.
		if (instance == null) {
			instance = new AttributeInstance(attribute.getDefault());
			attributes.put(attribute, instance);
		}
		return instance;
	}

	/** Sets the type's own max health and fills the health up to it. */
	protected void setBaseMaxHealth(double maxHealth) {
		getAttributeInstance(GenericAttributes.maxHealth).setValue(maxHealth);
		this.health = (float) maxHealth;
	}

	public final float getMaxHealth() {
		return (float) getAttributeInstance(GenericAttributes.maxHealth).getValue();
	}

	public float getHealth() {
		return health;
	}

	/** Health stays between 0 and the max health. */
	public void setHealth(float health) {
		this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
	}

	/** Adds the effect, replacing one of the same id. */
	public void addEffect(MobEffect effect) {
		effects.put(effect.getEffectId(), effect);
	}

	public boolean hasEffect(int effectId) {
		return effects.containsKey(effectId);
	}

	public Collection<MobEffect> getEffects() {
		return new ArrayList<MobEffect>(effects.values());
	}
}
