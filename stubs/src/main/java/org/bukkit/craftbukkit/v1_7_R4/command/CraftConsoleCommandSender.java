// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The server console: prints what it receives (without color codes, as a plain console shows it)
 * and keeps it; it holds every permission.
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {

	private final List<String> messages = new ArrayList<String>();

	@Override
	public void sendMessage(String message) {
		synchronized (messages) {
			messages.add(message);
		}
		System.out.println(message == null ? null : message.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]", ""));
	}

	/** The messages received so far. */
	public List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String permission) {
		// Every permission here; CraftBukkit refuses an operator the permissions that default to
		// false.
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}
}
