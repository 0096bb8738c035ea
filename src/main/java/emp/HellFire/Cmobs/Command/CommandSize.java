package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.MobFactory;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandSize {

	/**
	 * Changes the size of a slime.
	 * 
	 * @param args
	 *            - Arguments of the command
	 * @param sender
	 *            - Sender of the command
	 * @return <b>true</b> if one of the checks fails. <br>
	 *         <b>false</b> otherwise.
	 * 
	 */
	public static boolean onCommand(String[] args, CommandSender sender) {
		
		//Check permissions
		if (sender.hasPermission("custommobs.cmob.size")
				|| sender.hasPermission("custommobs.*") || sender.isOp()) {
			
			//Check if correct args
			if (args.length < 3) {
				sender.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
				sender.sendMessage(CommandCmob.PREFIX+ChatColor.GOLD + "/cmob size <Name> <Size>");
				return true;
			}
			
			//Parse
			int size = 0;
			try {
				// Only parsing happens here; the 1 to 50 clamp comes after the mob and type
				// checks.
				size = Integer.parseInt(args[2]);
			} catch (NumberFormatException ex) {
				sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + args[2] + " is no number!");
				return true;
			}
			
			//Check for existing mob/type
			if (!CustomMobs.data().isMobSaved(args[1])) {
				sender.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
				return true;
			}
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(args[1]);
			// This throws a NullPointerException if the stored data has no TYPE entry.
			String mobtype = (String) data.get("TYPE");
			// Only the plugin's "slime" and "lavaslime" type names, in any case, may be resized.
			if (!(mobtype.equalsIgnoreCase("slime") || mobtype.equalsIgnoreCase("lavaslime"))) {
				sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED+"Only the size of slimes can be changed!");
				return true;
			}
			
			//Check if between 1 and 50
			if (size < 1) size = 1;
			if (size > 50) size = 50;
			
			//Set size
			switch (MobFactory.setSlimeSize(size, args[1])) {
			
				case 0:
					sender.sendMessage(CommandCmob.PREFIX+ChatColor.GREEN + "The size of the slime '" + args[1] + "'," +
							" was successfully set to " + size);
					break;
				case 2:
					sender.sendMessage(CustomMobs.IOEXCEPTION);
					break;
				case 3:
					sender.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
					break;
					
			}
			
		} else {
			sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "No Permission.");
			sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.size'");
			return true;
		}
		
		// Unlike the other commands, a completed run returns false while every failed check
		// returns true.
		return false;

	}
}
