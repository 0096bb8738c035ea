// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

/** The chat colour and format codes; toString() gives the code as it goes into a message. */
public enum ChatColor {
	BLACK('0'),
	DARK_BLUE('1'),
	DARK_GREEN('2'),
	DARK_AQUA('3'),
	DARK_RED('4'),
	DARK_PURPLE('5'),
	GOLD('6'),
	GRAY('7'),
	DARK_GRAY('8'),
	BLUE('9'),
	GREEN('a'),
	AQUA('b'),
	RED('c'),
	LIGHT_PURPLE('d'),
	YELLOW('e'),
	WHITE('f'),
	MAGIC('k'),
	BOLD('l'),
	STRIKETHROUGH('m'),
	UNDERLINE('n'),
	ITALIC('o'),
	RESET('r');

	/** The character that starts a colour code in a message. */
	private static final char COLOR_CHAR = '\u00A7';

	private static final String CODES = "0123456789abcdefklmnor";

	private final String text;

	ChatColor(char code) {
		this.text = new String(new char[] {COLOR_CHAR, code});
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Turns each altColorChar that is followed by a colour or format code (either case) into the
	 * real colour character, e.g. "&amp;4Red" into a dark red "Red". Other characters stay as they are.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] c = textToTranslate.toCharArray();
		for (int i = 0; i < c.length - 1; i++) {
			if (c[i] == altColorChar && CODES.indexOf(Character.toLowerCase(c[i + 1])) >= 0) {
				c[i] = COLOR_CHAR;
				c[i + 1] = Character.toLowerCase(c[i + 1]);
			}
		}
		return new String(c);
	}
}
