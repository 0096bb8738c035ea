package emp.HellFire.Cmobs.ConfigCommand;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.ConfigHandling.BiomeUtil;
import emp.HellFire.Cmobs.ConfigHandling.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /cconfig edits a mob's natural spawn section in spawnSettings.dat through ConfigFactory. Every
 * successful change is re-read and re-injected by ConfigFactory itself.
 */
public class ConfigCommand implements CommandExecutor {

	/**
	 * Sent with the missing-argument and unknown-subcommand messages; each subcommand passes its
	 * own narrower usage line to enough.
	 */
	private static final String USAGE = CommandCmob.PREFIX + ChatColor.GOLD + "/cconfig <add|remove|biome|world|group|amount|rate> <Name> ...";

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		// Checked once here, so the private subcommand methods run without checks of their own.
		if (!cs.hasPermission("custommobs.cconfig") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cconfig'");
			return true;
		}
		if (args.length == 0) {
			cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			cs.sendMessage(USAGE);
			return true;
		}
		switch (args[0].toLowerCase()) {
		case "add":
			add(args, cs);
			break;
		case "remove":
			remove(args, cs);
			break;
		case "biome":
			biome(args, cs);
			break;
		case "world":
			world(args, cs);
			break;
		case "group":
			group(args, cs);
			break;
		case "amount":
			amount(args, cs);
			break;
		case "rate":
			rate(args, cs);
			break;
		default:
			cs.sendMessage(CustomMobs.NO_SUCH_COMMAND);
			cs.sendMessage(USAGE);
			break;
		}
		return true;
	}

	/**
	 * True if there are at least count arguments; otherwise the sender gets the usage line.
	 */
	private static boolean enough(String[] args, int count, CommandSender cs, String usage) {
		// count includes the subcommand itself: for "/cconfig biome Zombie", args is [biome,
		// Zombie], so count 3 fails and args[2] is never read out of range.
		if (args.length >= count) {
			return true;
		}
		cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
		cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + usage);
		return false;
	}

	/**
	 * The message every false result from a boolean ConfigFactory setter is reported with; it
	 * points the sender to /cconfig add for that mob.
	 */
	private static void noSection(String mob, CommandSender cs) {
		cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + mob + " has no spawn section, use /cconfig add " + mob);
	}

	/**
	 * /cconfig add &lt;Name&gt; [GroupAmount]: a GroupAmount above 1 turns group spawning on.
	 */
	private static void add(String[] args, CommandSender cs) {
		if (!enough(args, 2, cs, "/cconfig add <Name> [GroupAmount]")) {
			return;
		}
		// add is the only subcommand here that checks the name with CustomMobs.checkMob; the
		// others pass any name straight to ConfigFactory.
		if (!CustomMobs.checkMob(args[1])) {
			cs.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
			return;
		}
		// Without a third argument the group size defaults to 1, meaning single spawns.
		int amount = 1;
		if (args.length >= 3) {
			try {
				amount = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[2] + " is no number!");
				return;
			}
		}
		// Any amount of 1 or less, including 0 and negatives, is reset to 1 with group spawning
		// off. For example, "add Zombie 5" turns on groups of up to 5, while "add Zombie -3" gives
		// a single spawn.
		boolean groupSpawn = amount > 1;
		if (!groupSpawn) {
			amount = 1;
		}
		// Return 0 is success, 1 an existing section and 2 a write failure; any other value sends
		// no message, because the switch has no default.
		switch (ConfigFactory.newSection(groupSpawn, args[1], amount, null, false)) {
		case 0:
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Spawn section for " + args[1] + " created! It spawns naturally in every biome and world now"
					+ (groupSpawn ? " (in groups of up to " + amount + ")." : "."));
			break;
		case 1:
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[1] + " already has a spawn section!");
			break;
		case 2:
			cs.sendMessage(CustomMobs.IOEXCEPTION);
			break;
		}
	}

	/**
	 * /cconfig remove &lt;Name&gt;
	 */
	private static void remove(String[] args, CommandSender cs) {
		if (!enough(args, 2, cs, "/cconfig remove <Name>")) {
			return;
		}
		// Same codes as newSection, except that 1 here means there is no section to remove.
		switch (ConfigFactory.removeSection(args[1])) {
		case 0:
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Spawn section of " + args[1] + " removed! It doesn't spawn naturally anymore.");
			break;
		case 1:
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[1] + " has no spawn section!");
			break;
		case 2:
			cs.sendMessage(CustomMobs.IOEXCEPTION);
			break;
		}
	}

	/**
	 * /cconfig biome &lt;Name&gt; &lt;Biome,Biome...|NOTSPECIFIED&gt;: NOTSPECIFIED means every
	 * biome.
	 */
	private static void biome(String[] args, CommandSender cs) {
		if (!enough(args, 3, cs, "/cconfig biome <Name> <Biome,Biome...|NOTSPECIFIED>")) {
			return;
		}
		List<Biome> biomes = new ArrayList<Biome>();
		// NOTSPECIFIED, in any case, leaves the list empty; setBiomes receives that empty list,
		// and the message prints it as "every biome".
		if (!args[2].equalsIgnoreCase("NOTSPECIFIED")) {
			// Names are split on commas and trimmed, so "plains, desert" works. The first unknown
			// name aborts the whole command before anything is saved.
			for (String s : args[2].split(",")) {
				Biome b = BiomeUtil.getByName(s.trim());
				if (b == null) {
					cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "'" + s.trim() + "' isn't a valid biome!");
					return;
				}
				// Repeated names are kept once, so "PLAINS,plains" stores a single PLAINS.
				if (!biomes.contains(b)) {
					biomes.add(b);
				}
			}
		}
		// The list's toString prints the enum names, e.g. [PLAINS, DESERT].
		if (ConfigFactory.setBiomes(biomes, args[1])) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The biomes of " + args[1] + " were successfully set to "
					+ (biomes.isEmpty() ? "every biome" : biomes.toString()) + "!");
		} else {
			noSection(args[1], cs);
		}
	}

	/**
	 * /cconfig world &lt;Name&gt; &lt;World|NOTSPECIFIED&gt;: NOTSPECIFIED means every world.
	 */
	private static void world(String[] args, CommandSender cs) {
		if (!enough(args, 3, cs, "/cconfig world <Name> <World|NOTSPECIFIED>")) {
			return;
		}
		// NOTSPECIFIED selects resetWorld instead of storing a world. Any other text goes to
		// setWorld exactly as typed, with no world lookup here.
		boolean every = args[2].equalsIgnoreCase("NOTSPECIFIED");
		if (every ? ConfigFactory.resetWorld(args[1]) : ConfigFactory.setWorld(args[2], args[1])) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The world of " + args[1] + " was successfully set to "
					+ (every ? "every world" : "'" + args[2] + "'") + "!");
		} else {
			noSection(args[1], cs);
		}
	}

	/**
	 * /cconfig group &lt;Name&gt; true|false
	 */
	private static void group(String[] args, CommandSender cs) {
		if (!enough(args, 3, cs, "/cconfig group <Name> true/false")) {
			return;
		}
		boolean groupSpawn;
		// Same case-insensitive true/false parsing as /cmob update, so "yes" is rejected.
		if (args[2].equalsIgnoreCase("true")) {
			groupSpawn = true;
		} else if (args[2].equalsIgnoreCase("false")) {
			groupSpawn = false;
		} else {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.RED + "'" + args[2] + "' isn't a valid statement!");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/cconfig group <Name> true/false");
			return;
		}
		if (ConfigFactory.setGroupSpawn(args[1], groupSpawn)) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Group spawning of " + args[1] + " was successfully set to " + groupSpawn + "!");
		} else {
			noSection(args[1], cs);
		}
	}

	/**
	 * /cconfig amount &lt;Name&gt; &lt;n&gt;: the most mobs of one group spawn.
	 */
	private static void amount(String[] args, CommandSender cs) {
		if (!enough(args, 3, cs, "/cconfig amount <Name> <GroupAmount>")) {
			return;
		}
		int amount;
		try {
			// Any int is passed on, including 0 and negatives; unlike add, nothing here resets it
			// to 1 or changes the group flag.
			amount = Integer.parseInt(args[2]);
		} catch (NumberFormatException e) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[2] + " is no number!");
			return;
		}
		if (ConfigFactory.setGroupAmount(args[1], amount)) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The group amount of " + args[1] + " was successfully set to " + amount + "!");
		} else {
			noSection(args[1], cs);
		}
	}

	/**
	 * /cconfig rate &lt;Name&gt; &lt;rate&gt;: the weight of the mob among the mobs that may
	 * replace the same natural spawn.
	 */
	private static void rate(String[] args, CommandSender cs) {
		if (!enough(args, 3, cs, "/cconfig rate <Name> <Rate>")) {
			return;
		}
		float rate;
		try {
			// Float.parseFloat accepts forms such as "0.5", "2" or "1e-1", and the value is not
			// range-checked here.
			rate = Float.parseFloat(args[2]);
		} catch (NumberFormatException e) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[2] + " is no number!");
			return;
		}
		// The rate is boxed with Float.valueOf for changeSpawnRate, whose result 1 is reported as
		// a missing section.
		switch (ConfigFactory.changeSpawnRate(args[1], Float.valueOf(rate))) {
		case 0:
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The spawn rate of " + args[1] + " was successfully set to " + rate + "!");
			break;
		case 1:
			noSection(args[1], cs);
			break;
		case 2:
			cs.sendMessage(CustomMobs.IOEXCEPTION);
			break;
		}
	}

}
