/*
 * A Bukkit event that carries a dead custom mob's session object, its name and the player who
 * killed it. getHandlers and getHandlerList both return one static HandlerList, which is how
 * Bukkit finds listeners for this event class.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.apihandle.SessionCmob;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CustomMobDeathEvent extends Event {


	/**
	 * Static, so every instance shares the same listener list.
	 */
	public static HandlerList handlers = new HandlerList();
	private SessionCmob dead;
	private String mobName;
	private Player killer;

	public CustomMobDeathEvent(SessionCmob dead, String mobName, Player killer) {
		this.dead = dead;
		this.mobName = mobName;
		this.killer = killer;
	}

	public SessionCmob getKilled() {
		return dead;
	}

	public String getMobName() {
		return mobName;
	}

	public Player getPlayer() {
		return killer;
	}


	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
