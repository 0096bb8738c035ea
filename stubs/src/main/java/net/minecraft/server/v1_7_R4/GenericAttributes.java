// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

/**
 * The generic attributes. Max health is field a in the older server versions and maxHealth in
 * v1_7_R4; both name the same attribute.
 */
public class GenericAttributes {

	public static final IAttribute maxHealth = new IAttribute(20.0D);
	public static final IAttribute a = maxHealth;
}
