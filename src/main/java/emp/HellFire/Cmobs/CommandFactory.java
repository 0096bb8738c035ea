/*
 * Binds four command names to their executors; getCommand only finds commands declared in the
 * plugin's descriptor, so each name must be declared there.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCCmob;
import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.ConfigCommand.ConfigCommand;
import emp.HellFire.Cmobs.RespawnCommand.CommandCRespawn;

public class CommandFactory {

	public static void registerCommands(CustomMobs instance) {
		instance.getCommand("cmob").setExecutor(new CommandCmob());
		instance.getCommand("ccmob").setExecutor(new CommandCCmob());
		instance.getCommand("cconfig").setExecutor(new ConfigCommand());
		instance.getCommand("crespawn").setExecutor(new CommandCRespawn());
	}

}
