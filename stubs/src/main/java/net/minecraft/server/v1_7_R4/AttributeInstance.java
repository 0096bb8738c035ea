// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/** The value of one attribute on one entity. */
public class AttributeInstance {

	private final IAttribute attribute;
	private double value;

	public AttributeInstance(IAttribute attribute, double value) {
		this.attribute = attribute;
		this.value = value;
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
