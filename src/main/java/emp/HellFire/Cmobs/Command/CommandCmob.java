/*
 * Entry point for /cmob: onCommand lower-cases the first argument and passes the full argument
 * array to the static onCommand of the matching command class, while the update toggle is handled
 * here in onUpdate. Each handler does its own permission check, so the router checks none. PREFIX
 * is the chat prefix that the other command classes reuse for their messages.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.ConfigHandling.ConfigFactory;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandCmob implements CommandExecutor {

	public static final String PREFIX = "[CustomMobs] ";

	/**
	 * Hands /cmob &lt;subcommand&gt; to the matching command class, which gets all arguments
	 * (args[0] is the subcommand) and checks its own permission. Always returns true, so Bukkit
	 * never prints the usage line.
	 */
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		// Checked before args[0] is read, so a bare /cmob gets a message instead of an
		// ArrayIndexOutOfBoundsException.
		if (args.length == 0) {
			cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			return true;
		}
		// Lower-casing makes subcommands case-insensitive, so "/cmob Spawn" reaches the spawn
		// case.
		switch (args[0].toLowerCase()) {
		case "spawn":
			CommandSpawn.onCommand(args, cs);
			break;
		case "size":
			CommandSize.onCommand(args, cs);
			break;
		case "name":
			CommandName.onCommand(args, cs);
			break;
		case "burn":
			CommandBurn.onCommand(args, cs);
			break;
		case "potion":
			CommandPotion.onCommand(args, cs);
			break;
		case "reload":
			CommandReload.onCommand(args, cs);
			break;
		case "tool":
			CommandTool.onCommand(args, cs);
			break;
		case "update":
			onUpdate(args, cs);
			break;
		default:
			cs.sendMessage(CustomMobs.NO_SUCH_COMMAND);
			break;
		}
		return true;
	}

	/**
	 * /cmob update true|false switches the update check on or off in config.yml.
	 */
	private static void onUpdate(String[] args, CommandSender cs) {
		// Any one of the specific node, the custommobs.* wildcard or operator status is enough.
		if (!cs.hasPermission("custommobs.cmob.update") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			cs.sendMessage(PREFIX + ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.update'");
			return;
		}
		if (args.length < 2) {
			cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			cs.sendMessage(PREFIX + ChatColor.GOLD + "/cmob update true/false");
			return;
		}
		boolean update;
		// Only true or false, in any case, are accepted; anything else, such as "on", is refused
		// before the config is touched.
		if (args[1].equalsIgnoreCase("true")) {
			update = true;
		} else if (args[1].equalsIgnoreCase("false")) {
			update = false;
		} else {
			cs.sendMessage(PREFIX + ChatColor.RED + "'" + args[1] + "' isn't a valid statement!");
			cs.sendMessage(PREFIX + ChatColor.GOLD + "/cmob update true/false");
			return;
		}
		// A false result from setUpdate is reported with the shared IOEXCEPTION message instead of
		// a success.
		if (ConfigFactory.setUpdate(update)) {
			cs.sendMessage(PREFIX + ChatColor.GREEN + "The update check is now " + (update ? "enabled" : "disabled") + "!");
		} else {
			cs.sendMessage(CustomMobs.IOEXCEPTION);
		}
	}

}
