// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server, as the plugin reaches it through Bukkit or JavaPlugin.getServer(). */
public interface Server {

	Logger getLogger();

	boolean getOnlineMode();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	Collection<? extends Player> getOnlinePlayers();

	/** The loaded world with this name, or null. */
	World getWorld(String name);

	/** Runs a command line (without the leading '/') as the sender; false when no command has that name. */
	boolean dispatchCommand(CommandSender sender, String commandLine);

	ConsoleCommandSender getConsoleSender();

	/** The command a loaded plugin declared in its plugin.yml, or null for any other name. */
	PluginCommand getPluginCommand(String name);
}
