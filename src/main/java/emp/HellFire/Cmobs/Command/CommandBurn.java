/*
 * Handles the burn subcommand: it checks permission, checks the arguments, turns the true/false
 * flag and optional duration into one integer, and passes that to MobFactory.setBurn. The result
 * code from setBurn picks the reply sent to the sender.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.MobFactory;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandBurn {

	/**
	 * Static, so every call shares it; it is overwritten on each path that reaches setBurn.
	 */
	static int dur;
	
	public static boolean onCommand(String[] args, CommandSender sender) {
		if (!sender.hasPermission("custommobs.cmob.burn") && !sender.hasPermission("custommobs.*") && !sender.isOp()) {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.burn'");
			return true;
		}
		if (args.length < 3) {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/cmob burn <Name> true/false <duration/-1/infinite>");
			sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			return true;
		}
		// Only "true" needs a fourth argument, the duration; "false" needs none.
		if (args[2].equalsIgnoreCase("true") && args.length < 4) {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/cmob burn <Name> true/false <duration/-1/infinite>");
			sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			return true;
		}
		if (args[2].equalsIgnoreCase("true")) {
			if (args[3].equalsIgnoreCase("infinite")) {
				// "infinite" becomes -1, the same value as typing -1 directly.
				dur = -1;
				} else{
					try {
						dur = Integer.parseInt(args[3]);
					} catch (NumberFormatException e) {
						sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[3] + " is no number!");
						return true;
					}
				}
		} else if (args[2].equalsIgnoreCase("false")) {
			// Turning burning off is stored as a duration of 0.
			dur = 0;
		} else {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.RED + "'" + args[2] + "' isn't a valid statement!");
			return true;
		}
		// Result 0 reports success, 2 sends the IOEXCEPTION message and 3 the missing-mob message;
		// 1 and any other code send nothing.
		switch (MobFactory.setBurn(args[1], dur)) {
		case 0:
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "The burning time of " + args[1] + " was successfully set to " + dur + " (-1 = infinite)");
			break;
		case 1:
			return true;
		case 2:
			sender.sendMessage(CustomMobs.IOEXCEPTION);
			break;
		case 3:
			sender.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
			break;
		}
		return true;
	}
}
