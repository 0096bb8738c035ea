package emp.HellFire.Cmobs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Reads the newest published version from the plugin's files feed on bukkit.org. The feed address
 * can be changed with the system property custommobs.updateFeed.
 */
public class Update {

	private static final String FEED_PROPERTY = "custommobs.updateFeed";
	private static final String DEFAULT_FEED = "https://dev.bukkit.org/projects/custommobs/files.rss";

	// The newest file is the first <item>; its <title> holds the version, e.g. "CustomMobs v2.52".
	private static final Pattern FIRST_ITEM_TITLE = Pattern.compile("<item[\\s>].*?<title>(.*?)</title>", Pattern.DOTALL);
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * The newest version number on the feed. If the feed can't be read or holds no version, a
	 * warning is logged and the local version is returned, so no update notice follows.
	 */
	public double getVersion() {
		String feed = System.getProperty(FEED_PROPERTY, DEFAULT_FEED);
		try {
			Matcher title = FIRST_ITEM_TITLE.matcher(read(feed));
			if (!title.find()) {
				throw new IllegalStateException("no <item> with a <title>");
			}
			Matcher number = NUMBER.matcher(title.group(1));
			if (!number.find()) {
				throw new IllegalStateException("no version number in the title '" + title.group(1) + "'");
			}
			return Double.parseDouble(number.group());
		} catch (Exception ex) {
			Bukkit.getLogger().warning("[CustomMobs] Could not read the latest version from " + feed + ": " + ex);
			return CustomMobs.localversion;
		}
	}

	private static String read(String address) throws Exception {
		URLConnection connection = new URL(address).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestProperty("User-Agent", "CustomMobs/" + CustomMobs.localversion);
		StringBuilder sb = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

}
