// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.potion;

/** A potion effect: its type, duration in ticks, amplifier (0 is level I) and ambient flag. */
public class PotionEffect {

	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;
	private final boolean ambient;

	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
		if (type == null) {
			throw new IllegalArgumentException("effect type cannot be null");
		}
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
	}

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this(type, duration, amplifier, false);
	}

	public PotionEffectType getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	public boolean isAmbient() {
		return ambient;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PotionEffect)) {
			return false;
		}
		PotionEffect o = (PotionEffect) obj;
		return type == o.type && duration == o.duration && amplifier == o.amplifier && ambient == o.ambient;
	}

	@Override
	public int hashCode() {
		int h = type.hashCode();
		h = 31 * h + duration;
		h = 31 * h + amplifier;
		return 31 * h + (ambient ? 1 : 0);
	}

	@Override
	public String toString() {
		return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : "");
	}
}
