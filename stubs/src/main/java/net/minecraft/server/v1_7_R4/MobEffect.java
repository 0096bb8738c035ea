// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** A potion effect on an entity: effect id, duration in ticks, amplifier, ambient. */
public class MobEffect {

	private final int effectId;
	private final int duration;
	private final int amplifier;
	private final boolean ambient;

	public MobEffect(int effectId, int duration, int amplifier, boolean ambient) {
		this.effectId = effectId;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
	}

	public int getEffectId() {
		return effectId;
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
}
