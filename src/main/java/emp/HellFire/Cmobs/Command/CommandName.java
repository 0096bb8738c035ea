package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.MobFactory;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandName {

	/**
	 * Changes the displayname of a mob
	 * 
	 * @param args
	 *            - Arguments of the command
	 * @param sender
	 *            - Sender of the command
	 * @return <b>true</b> if you want to allow the execution of this command (Used to
	 *         hide the syntax). <br>
	 *         <b>false</b> Never!
	 * 
	 */
	public static boolean onCommand(String[] args, CommandSender sender) {

		// Any one of the specific node, the wildcard node or operator status grants access; the
		// denial message below names only the specific node.
		if (sender.hasPermission("custommobs.cmob.name")
				|| sender.hasPermission("custommobs.*") || sender.isOp()) {
			
			if (args.length >= 3) {

				// args[0] is the subcommand word, so the mob name is args[1] and the new display
				// name args[2]; any arguments past the third are ignored.
				switch (MobFactory.setName(args[1], args[2])) {

					// A result code not listed here, including 1, produces no message at all.
					case 0:
						sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN
								+ "The displayname of the mob " + args[1]
									+ " was successfully set to '" + args[2] + "'!");
						break;
					case 2:
						sender.sendMessage(CustomMobs.IOEXCEPTION);
						break;
					case 3:
						sender.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
						break;

				}

			} else {
				sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
				sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/cmob name <Name> <CustomName>");
			}

		} else {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.name'");
		}

		return true;

	}

}
