package emp.HellFire.Cmobs;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a custom mob has been spawned. Cancelling it makes the caller remove the mob again.
 */
public class CustomMobSpawnEvent extends Event implements Cancellable {

	/**
	 * Static, so every instance of the event reaches the same registered listeners.
	 */
	private static final HandlerList handlers = new HandlerList();
	private LivingEntity spawned;
	private Block block;
	private SpawnReason reason;
	private String mobName;
	/**
	 * Starts uncancelled; only a listener's setCancelled changes it.
	 */
	private boolean cancelled = false;

	/**
	 * For spawns without a block; getBlock then returns null.
	 */
	public CustomMobSpawnEvent(LivingEntity spawned, SpawnReason reason, String mobName) {
		this(spawned, null, reason, mobName);
	}

	/**
	 * @param block the block the mob was spawned at (used for spawner spawns), may be null
	 */
	public CustomMobSpawnEvent(LivingEntity spawned, Block block, SpawnReason reason, String mobName) {
		// Fields are stored as given; nothing is copied or checked for null.
		this.spawned = spawned;
		this.block = block;
		this.reason = reason;
		this.mobName = mobName;
	}

	public LivingEntity getSpawned() {
		return spawned;
	}

	/**
	 * Null unless the event was created with a block.
	 */
	public Block getBlock() {
		return block;
	}

	public SpawnReason getSpawnReason() {
		return reason;
	}

	public String getMobName() {
		return mobName;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit looks up this static method to register listeners. It must return the same list as
	 * getHandlers().
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}

	/**
	 * These constants are public API of the event; renaming one breaks code that refers to it.
	 */
	public enum SpawnReason {
		/** Spawned by /cmob spawn, /ccmob spawn or another plugin's call. */
		COMMMAND,
		/** Spawned by a custom spawner or a respawn point. */
		SPAWNER,
		/** A natural spawn that became a custom mob. */
		RANDOM,
		/** An extra mob of a natural group spawn. */
		RANDOM_GROUP
	}

}
