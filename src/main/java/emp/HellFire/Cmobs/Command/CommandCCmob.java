/*
 * Entry point for the /ccmob command: it checks the sender's permission and requires at least one
 * argument. It then dispatches on the first argument.
 */
package emp.HellFire.Cmobs.Command;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandCCmob implements CommandExecutor {

	/**
	 * PREFIX is defined here, but the other command classes shown use CommandCmob.PREFIX.
	 */
	public static final String PREFIX = "[CustomMobs] ";

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		if (!cs.hasPermission("custommobs.ccmob") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			cs.sendMessage(PREFIX + ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.ccmob'");
			return true;
		}
		if (args.length == 0) {
			cs.sendMessage(PREFIX + "Not enough Arguments!");
			return true;
		}
		// Only "spawn" is dispatched; any other first argument returns true with no reply.
		switch (args[0]) {
		case "spawn":
			CommandCSpawn.onCommand(cs, args);
			break;
		}
		return true;
	}

}
