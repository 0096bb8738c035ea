/*
 * Handles /crespawn: one permission check covers both subcommands. add stores the sender's current
 * location and a delay for a mob name through the RespawnDataHolder singleton, and remove deletes
 * that entry. The holder saves respawns.yml on every change, and its boolean result decides
 * between the success message and IOEXCEPTION.
 */
package emp.HellFire.Cmobs.RespawnCommand;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /crespawn add &lt;Name&gt; &lt;Seconds&gt; sets the respawn point of a mob to where the player
 * stands; /crespawn remove &lt;Name&gt; removes it.
 */
public class CommandCRespawn implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		if (!cs.hasPermission("custommobs.crespawn") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.crespawn'");
			return true;
		}
		// Checked before args[0] is read; a bare /crespawn gets both usage lines.
		if (args.length == 0) {
			cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn add <Name> <Seconds>");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn remove <Name>");
			return true;
		}
		switch (args[0].toLowerCase()) {
		case "add":
			// add needs a Player because the respawn point is the sender's own location; remove
			// also works from the console.
			if (!(cs instanceof Player)) {
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.RED + "Player's only!");
				return true;
			}
			if (args.length < 3) {
				cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn add <Name> <Seconds>");
				return true;
			}
			// Only add checks the name with CustomMobs.checkMob; remove accepts any name.
			if (!CustomMobs.checkMob(args[1])) {
				cs.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
				return true;
			}
			int seconds;
			try {
				// Any int is accepted, including 0 and negatives. The holder multiplies it by 20
				// to get the scheduler delay in ticks, so 30 seconds becomes 600 ticks.
				seconds = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + args[2] + " is no number!");
				return true;
			}
			// An existing point for the same name is replaced, because the holder overwrites the
			// same keys under that name.
			if (RespawnDataHolder.getDataHolder().setRespawn(args[1], ((Player) cs).getLocation(), seconds)) {
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + args[1] + " now respawns here " + seconds + " seconds after it died.");
			} else {
				cs.sendMessage(CustomMobs.IOEXCEPTION);
			}
			break;
		case "remove":
			if (args.length < 2) {
				cs.sendMessage(CustomMobs.NOT_ENOUGH_ARGUMENTS);
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn remove <Name>");
				return true;
			}
			// Removing a name that has no point still saves and reports success; false only means
			// respawns.yml could not be written.
			if (RespawnDataHolder.getDataHolder().removeRespawn(args[1])) {
				cs.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + args[1] + " doesn't respawn anymore.");
			} else {
				cs.sendMessage(CustomMobs.IOEXCEPTION);
			}
			break;
		default:
			cs.sendMessage(CustomMobs.NO_SUCH_COMMAND);
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn add <Name> <Seconds>");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "/crespawn remove <Name>");
			break;
		}
		return true;
	}

}
