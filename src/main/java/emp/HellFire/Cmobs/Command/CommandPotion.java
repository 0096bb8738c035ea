/*
 * Handles the potion subcommand for a saved custom mob. After a permission check it either clears
 * one effect when "-c" appears anywhere in the arguments, or validates the effect name, amplifier
 * and duration and stores them through MobFactory.setEffect. Result codes from MobFactory are
 * turned into chat messages, and every path returns true.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.AllowedPotions;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.MobFactory;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CommandPotion {

	/**
	 * Shared by every call of onCommand: set during validation and read back by the setEffect call
	 * and the success message of the same call.
	 */
	public static int amplifier;
	public static int duration;
	
	/**
	 * Adds a PotionEffect to a mob or if "-c" is set, removes one.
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
		
		if (sender.hasPermission("custommobs.cmob.potion")
				|| sender.hasPermission("custommobs.*") || sender.isOp()) {
			
			// With "-c" four arguments suffice, otherwise five are needed; for example "potion Zed
			// SPEED -c" clears an effect, while "potion Zed SPEED 2" without a duration gets the
			// usage text.
			if ((!Arrays.asList(args).contains("-c")) && args.length >= 5 || Arrays.asList(args).contains("-c") && args.length >= 4) {

				if (Arrays.asList(args).contains("-c")) {

					// The effect name goes to resetEffect exactly as typed, neither uppercased nor
					// checked against the allowed list; result codes other than 0, 2, 3 and 4 send
					// no message.
					switch (MobFactory.resetEffect(args[1], args[2])) {

						case 0:
							sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN
								+ "The effect '" + args[2] + "' was successfully removed"
									+ " from " + args[1] + "!");
							break;
						case 2:
							sender.sendMessage(CustomMobs.IOEXCEPTION);
							break;
						case 3:
							sender.sendMessage(CustomMobs.MOB_DOESNT_EXIST);
							break;
						case 4:
							sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "The effect '"
								+ args[2] + "' isn't attached to the mob "
									+ args[1] + "!");
							break;

					}

					return true;

				}

				//Check if the typed potioneffect is valid
				if (!Arrays.asList(AllowedPotions.potion_arr).contains(args[2].toUpperCase())) {
					sender.sendMessage(CommandCmob.PREFIX+ChatColor.RED + " '" + args[2] + "' isn't a valid potioneffect!"
						+ " Valid potioneffects:");
					sender.sendMessage(ChatColor.GREEN+"SPEED, SLOW, FAST_DIGGING, SLOW_DIGGING,"
						+ " INCREASE_DAMAGE, HEAL, HARM, JUMP, CONFUSION, REGENERATION, DAMAGE_RESISTANCE,"
							+ " FIRE_RESISTANCE, WATER_BREATHING, INVISIBILITY, BLINDNESS, NIGHT_VISION,"
								+ " HUNGER, WEAKNESS, POISON, WITHER");
					return true;
				}
				
				//Check if the typed amplifier is valid
				try {
					// The amplifier must parse as an integer and be at least 1: "0" and "abc" are
					// rejected, "2" is kept.
					amplifier = Integer.parseInt(args[3]);
					if (amplifier < 1) {
						sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "'" + args[3]
							+ "' isn't a valid number! (Amplifier has to be bigger or equal to 1!)");
						return true;
					}
				} catch (NumberFormatException nfe) {
					sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "'" + args[3] + "' isn't a valid number!");
					return true;
				}
				
				//Check if the typed duration is valid
				try {
					duration = Integer.parseInt(args[4]);
					// Only -1 or values of 1 and up pass, so "0" or "-5" are rejected while "200"
					// is kept.
					if ((duration != -1) && (duration < 1)) {
						sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "'" + args[4]
							+ "' isn't a valid number!"
								+ " (Duration has to be bigger or equal to 1 (Exception: -1 = infinite)!");
						return true;
					}
				} catch (NumberFormatException ex) {
					
					// A non-numeric duration is accepted only as the word infinite in any case,
					// and it becomes -1, the same value as typing -1 directly.
					if (!args[4].equalsIgnoreCase("infinite")) {
						sender.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "'" + args[4] + "' isn't a valid number!");
						return true;
					}
					
					duration = -1;
					
				}
				
				// The effect is passed uppercased, matching the form checked against the allowed
				// list, and duration comes before amplifier here; result codes other than 0, 2 and
				// 3 send no message.
				switch (MobFactory.setEffect(args[1], args[2].toUpperCase(), duration, amplifier)) {

					case 0:
						sender.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN
							+ "The potioneffect '" + args[2] + "' of"
								+ " the mob '" + args[1] + "' with the amplifier "
									+ amplifier + " and the duration "
										+ duration + " was successfully set!");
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
				sender.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD
					+ "/cmob potion <Name> <Effect> <Amplifier>"
						+ " <Duration> [-c (Clear)]");

			}
		} else {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.potion'");
		}

		return true;

	}

}
