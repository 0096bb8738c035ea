// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

/** An RGB colour, e.g. of leather armour. */
public final class Color {

	private final int rgb;

	private Color(int rgb) {
		this.rgb = rgb;
	}

	/** The colour 0xRRGGBB; the value must lie in 0..0xFFFFFF. */
	public static Color fromRGB(int rgb) {
		if ((rgb & ~0xFFFFFF) != 0) {
			throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
		}
		return new Color(rgb);
	}

	/** The colour as 0xRRGGBB. */
	public int asRGB() {
		return rgb;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).rgb == rgb;
	}

	@Override
	public int hashCode() {
		return rgb;
	}
}
