package emp.HellFire.Cmobs.Command;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandTool {

	/**
	 * The inspection tool: a blaze rod with its own name. Each call gives a new stack, equal to
	 * every other one, so ToolListener can compare the item in hand with it.
	 */
	public static ItemStack getTool() {
		// Tools given out earlier match only while the material and display name here stay the
		// same, colour code included.
		ItemStack tool = new ItemStack(Material.BLAZE_ROD);
		ItemMeta im = tool.getItemMeta();
		im.setDisplayName(ChatColor.GOLD + "CustomMobs Tool");
		tool.setItemMeta(im);
		return tool;
	}

	/**
	 * Gives the player the inspection tool.
	 * 
	 * @param args
	 *            - Arguments of the command
	 * @param sender
	 *            - Sender of the command
	 * @return <b>true</b> always.
	 * 
	 */
	public static boolean onCommand(String[] args, CommandSender sender) {
		// Permission is checked before the player check, so a console without permission sees the
		// permission message.
		if (!sender.hasPermission("custommobs.cmob.tool") && !sender.hasPermission("custommobs.*") && !sender.isOp()) {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "No Permission.");
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.tool'");
			return true;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage(CommandCmob.PREFIX + ChatColor.RED + "Player's only!");
			return true;
		}
		// The cast relies on the instanceof check above; without it a console sender raises
		// ClassCastException.
		Player p = (Player) sender;
		p.getInventory().addItem(getTool());
		p.sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "You got the CustomMobs Tool!");
		p.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Right-click a block with it to inspect the block or spawner.");
		p.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Hit a mob with it to select the mob, then type a name in the chat to save the mob under that name.");
		return true;
	}

}
