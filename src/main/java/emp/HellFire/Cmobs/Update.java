package emp.HellFire.Cmobs;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Reads the newest published version from the plugin's files feed on bukkit.org. The feed address
 * can be changed with the system property custommobs.updateFeed.
 */
public class Update {

	// The newest file is the first <item>; its <title> holds the version, e.g. "CustomMobs v2.52".
	private static final Pattern FIRST_ITEM_VERSION = Pattern.compile("<item[\\s>].*?<title>[^<\\d]*(\\d+(\\.\\d+)?)", Pattern.DOTALL);

	/**
	 * The newest version number on the feed. If the feed can't be read or holds no version, a
	 * warning is logged and the local version is returned, so no update notice follows.
	 */
	public double getVersion() {
		String feed = System.getProperty("custommobs.updateFeed", "https://dev.bukkit.org/projects/custommobs/files.rss");
		try {
			// The delimiter \A makes next() return the whole stream as one token.
			Scanner in = new Scanner(new URL(feed).openStream(), "UTF-8");
			Matcher version = FIRST_ITEM_VERSION.matcher(in.useDelimiter("\\A").next());
			in.close();
			// If nothing matches, group(1) throws IllegalStateException, which is caught below, so
			// the local version is returned.
			version.find();
			// Only one dot is captured: a title with v2.5.1 gives 2.5.
			return Double.parseDouble(version.group(1));
		} catch (Exception ex) {
			Bukkit.getLogger().warning("[CustomMobs] Could not read the latest version from " + feed + ": " + ex);
			return CustomMobs.localversion;
		}
	}

}
