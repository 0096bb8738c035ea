/*
 * Spawns a named custom mob at given block coordinates for /ccmob spawn, through
 * CustomMobs.spawnCmob with the COMMMAND reason. Console senders must give absolute x, y, z and a
 * world name. Players and command blocks give only x, y, z in their own world and may use a bare ~
 * for their own coordinate. Any other kind of sender returns with no reply. An unknown mob name is
 * reported to the sender, while a CountedError is printed to standard output with its error code.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;

import java.util.NoSuchElementException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class CommandCSpawn {

	@SuppressWarnings("deprecation")
	public static boolean onCommand(CommandSender cs, String[] args) {
		if (!cs.hasPermission("custommobs.ccmob.spawn") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.ccmob.spawn'");
			return true;
		}
		
		// Players and command blocks skip this block; other senders that are not the console fall
		// through to the silent return.
		if (!(cs instanceof BlockCommandSender) && !(cs instanceof Player)) {
		
			if (cs instanceof ConsoleCommandSender) {
				
				// args[0] is "spawn", so six arguments mean spawn, name, x, y, z and world.
				if (args.length != 6) {
					cs.sendMessage("[CustomMobs] Invalid Arguments.");
					cs.sendMessage("[CustomMobs] /ccmob spawn <Name> <x> <y> <z> <Worldname>");
					return true;
				}
				int x, y, z;
				try {
					x = Integer.parseInt(args[2]);
					y = Integer.parseInt(args[3]);
					z = Integer.parseInt(args[4]);
				} catch (Exception e) {
					cs.sendMessage("[CustomMobs] Check your coordinates again!");
					return true;
				}
				World w;
				try {
					// getWorld returns null for an unknown name, so the next call throws and lands
					// in the "world not found" branch.
					w = Bukkit.getWorld(args[5]);
					w.getSpawnLocation().getBlockX();
				} catch (Exception e) {
					cs.sendMessage("[CustomMobs] Named world not found!");
					return true;
				}
				
				try {
					CustomMobs.spawnCmob(new Location(w, x, y, z), args[1], CustomMobSpawnEvent.SpawnReason.COMMMAND);
				} catch (NoSuchElementException ex) {
					cs.sendMessage("[CustomMobs] The named mob doesn't exist!");
				}
				catch (CountedError e) {
					System.out.println("An exception occured during spawning of " + args[1] + "!");
					System.out.println("Error Code: " + e.getErrorCode());
				}
				return true;
				
			} else {
				return true;
			}
			
		}
		
		// Five arguments: spawn, name, x, y, z.
		if (args.length != 5) {
			cs.sendMessage("[CustomMobs] Invalid Arguments.");
			cs.sendMessage("[CustomMobs] /ccmob spawn <Name> <x> <y> <z>");
			return true;
		}
		
		// Once any coordinate starts with ~, every numeric coordinate becomes an offset from the
		// sender's position.
		boolean relative = false;
		
		boolean xGiven = false;
		boolean yGiven = false;
		boolean zGiven = false;
		
		int x, y, z;
		
		if (args[2].charAt(0) == '~' || args[3].charAt(0) == '~' || args[4].charAt(0) == '~')
			relative = true;
		
		// A bare ~ takes the sender's own block coordinate and leaves xGiven false, so that
		// coordinate is not offset a second time below.
		if (args[2].length() == 1 && args[2].charAt(0) == '~') {
			if (cs instanceof BlockCommandSender)
				x = ((BlockCommandSender) cs).getBlock().getX();
			else
				if (cs instanceof Player)
					x = ((Player) cs).getLocation().getBlockX();
				else
					throw new IllegalArgumentException("Who sent that command?");
		}
		else {
			try {
				x = Integer.parseInt(args[2]);
				xGiven = true;
			} catch (Exception e) {
				cs.sendMessage("[CustomMobs] Check your x-coordinate again!");
				return true;
			}
		}
		
		if (args[3].length() == 1 && args[3].charAt(0) == '~') {
			if (cs instanceof BlockCommandSender)
				y = ((BlockCommandSender) cs).getBlock().getY();
			else
				if (cs instanceof Player)
					y = ((Player) cs).getLocation().getBlockY();
				else
					throw new IllegalArgumentException("Who sent that command?");
		}
		else {
			try {
				y = Integer.parseInt(args[3]);
				yGiven = true;
			} catch (Exception e) {
				cs.sendMessage("[CustomMobs] Check your y-coordinate again!");
				return true;
			}
		}
		
		if (args[4].length() == 1 && args[4].charAt(0) == '~') {
			if (cs instanceof BlockCommandSender)
				z = ((BlockCommandSender) cs).getBlock().getZ();
			else
				if (cs instanceof Player)
					z = ((Player) cs).getLocation().getBlockZ();
				else
					throw new IllegalArgumentException("Who sent that command?");
		}
		else {
			try {
				z = Integer.parseInt(args[4]);
				zGiven = true;
			} catch (Exception e) {
				cs.sendMessage("[CustomMobs] Check your z-coordinate again!");
				return true;
			}
		}
		
		World w;
		if (cs instanceof BlockCommandSender) {
			BlockCommandSender bcs = (BlockCommandSender) cs;
			w = bcs.getBlock().getWorld();
		} else {
			// Only players reach this branch, since every sender other than a command block or
			// player returned earlier.
			Player p = (Player) cs;
			w = p.getWorld();
		}
		String mobname = args[1];
		
		try {
			// Example: a player at block (10, 64, 20) sends "~ 3 ~". x becomes 10 and z becomes
			// 20, and y is parsed as 3 but then offset to 67.
			if (relative) {
				if (xGiven) {
					if (cs instanceof BlockCommandSender)
						x += ((BlockCommandSender) cs).getBlock().getX();
					else if (cs instanceof Player)
						x += ((Player) cs).getLocation().getBlockX();
				}
				if (yGiven) {
					if (cs instanceof BlockCommandSender)
						y += ((BlockCommandSender) cs).getBlock().getY();
					else if (cs instanceof Player)
						y += ((Player) cs).getLocation().getBlockY();
				}
				if (zGiven) {
					if (cs instanceof BlockCommandSender)
						z += ((BlockCommandSender) cs).getBlock().getZ();
					else if (cs instanceof Player)
						z += ((Player) cs).getLocation().getBlockZ();
				}
			}
			
			try {
				CustomMobs.spawnCmob(new Location(w, x, y, z), mobname, CustomMobSpawnEvent.SpawnReason.COMMMAND);
			}
			catch (CountedError e) {
				System.out.println("An exception occured during spawning of " + mobname + "!");
				System.out.println("Error Code: " + e.getErrorCode());
			}
			
		} catch (NoSuchElementException ex) {
			cs.sendMessage("[CustomMobs] The named mob doesn't exist!");
			return true;
		}
		
		return true;
	}
	
}
