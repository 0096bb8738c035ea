package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CustomMobs;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandReload {

	/**
	 * These keys look up equipment slots in the EQUIP map read by CommandSpawn; the stored mob
	 * data must use the same strings.
	 */
	public static final String EQ_WEAPON = "WEAPON";
	public static final String EQ_HELMET = "HELMET";
	public static final String EQ_CHEST = "CHESTPL";
	public static final String EQ_LEGG = "LEGGINGS";
	public static final String EQ_BOOTS = "BOOTS";

	/**
	 * Reloads CustomMobs' files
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

		//Check if sender is Player
		if (!(sender instanceof Player)) {
			// Console senders get no chat reply; only the server log shows this line.
			System.out.println("No Console!");
			return true;
		}

		//Check if Player has permission.
		Player pl = (Player) sender;
		// Unlike the other commands, only this exact node is checked; the wildcard and operator
		// status do not grant it.
		if (!pl.hasPermission("custommobs.reload")) {
			pl.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			return true;
		}

		//Reloads the mob files.
		CustomMobs.reloadMobfiles();

		pl.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Mobfiles reloaded!");
		
		return true;

	}

}
