// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R4.EntityLiving;
import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player on the server, over its server entity. It keeps the messages it receives, its
 * operator flag and the permissions set on it (a permission not set follows operator status).
 * The actions a game client would cause are plain calls: performCommand, chat, rightClick, hit,
 * kill, breakBlock (joining is CraftServer.join).
 */
public class CraftPlayer extends CraftLivingEntity implements Player {

	private final List<String> messages = new ArrayList<String>();
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final CraftInventoryPlayer inventory;
	private boolean op;

	public CraftPlayer(CraftServer server, EntityPlayer entity) {
		super(server, entity);
		this.inventory = new CraftInventoryPlayer(entity);
	}

	@Override
	public EntityPlayer getHandle() {
		return (EntityPlayer) entity;
	}

	@Override
	public EntityType getType() {
		return EntityType.PLAYER;
	}

	@Override
	public String getName() {
		return getHandle().getName();
	}

	// ---- messages

	@Override
	public void sendMessage(String message) {
		synchronized (messages) {
			messages.add(message);
		}
	}

	/** The messages received since the last call (or since joining), which are then cleared. */
	public List<String> takeMessages() {
		synchronized (messages) {
			List<String> taken = new ArrayList<String>(messages);
			messages.clear();
			return taken;
		}
	}

	// ---- operator and permissions

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Grants (true) or denies (false) a permission; a permission never set follows isOp(). */
	public void setPermission(String permission, boolean value) {
		permissions.put(permission.toLowerCase(), value);
	}

	/** Takes a permission back, so that it follows isOp() again. */
	public void unsetPermission(String permission) {
		permissions.remove(permission.toLowerCase());
	}

	@Override
	public boolean hasPermission(String permission) {
		Boolean value = permissions.get(permission.toLowerCase());
		return value != null ? value.booleanValue() : isOp();
	}

	// ---- inventory and sight

	@Override
	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The location of the player's eyes, with its facing. */
	public Location getEyeLocation() {
		Location l = getLocation();
		l.add(0.0D, 1.62D, 0.0D);
		return l;
	}

	/**
	 * Walks along the line of sight from the eyes in small steps and returns the first block that
	 * is not transparent (null: air only), or the last block reached within maxDistance (at most
	 * 120) blocks.
	 */
	@Override
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		if (maxDistance > 120 || maxDistance <= 0) {
			maxDistance = 120;
		}
		Location eye = getEyeLocation();
		double yaw = Math.toRadians(eye.getYaw());
		double pitch = Math.toRadians(eye.getPitch());
		double dx = -Math.sin(yaw) * Math.cos(pitch);
		double dy = -Math.sin(pitch);
		double dz = Math.cos(yaw) * Math.cos(pitch);
		CraftWorld world = (CraftWorld) getWorld();
		Block last = world.getBlockAt(eye);
		// CraftBukkit's BlockIterator visits every block on the line; sampling every 0.05 blocks
		// can skip one the line only clips at a corner.
		for (double d = 0.0D; d <= maxDistance; d += 0.05D) {
			int x = (int) Math.floor(eye.getX() + dx * d);
			int y = (int) Math.floor(eye.getY() + dy * d);
			int z = (int) Math.floor(eye.getZ() + dz * d);
			if (x == last.getX() && y == last.getY() && z == last.getZ() && d > 0.0D) {
				continue;
			}
			last = world.getBlockAt(x, y, z);
			Material type = last.getType();
			boolean seeThrough = transparent == null ? type == Material.AIR
					: transparent.contains(Byte.valueOf((byte) type.getId()));
			if (!seeThrough) {
				return last;
			}
		}
		return last;
	}

	// ---- actions

	/** Runs a command line as this player (a leading '/' is dropped); false for an unknown command. */
	public boolean performCommand(String commandLine) {
		// CraftBukkit's performCommand dispatches the line as given, with no log line; the slash
		// stripping and logging here imitate typed chat.
		if (commandLine.startsWith("/")) {
			commandLine = commandLine.substring(1);
		}
		server.getLogger().info(getName() + " issued server command: /" + commandLine);
		return server.dispatchCommand(this, commandLine);
	}

	/** Sends a chat line: AsyncPlayerChatEvent, then, unless cancelled, "<name> message" to everyone. */
	public boolean chat(String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		// Unlike CraftBukkit, the event's format and recipients are ignored: the line always goes
		// to everyone.
		server.broadcastMessage("<" + getName() + "> " + event.getMessage());
		return true;
	}

	/** Right-clicks the block with the item in hand (PlayerInteractEvent, RIGHT_CLICK_BLOCK). */
	public PlayerInteractEvent rightClick(Block block) {
		PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block);
		server.getPluginManager().callEvent(event);
		return event;
	}

	/**
	 * Hits the entity (EntityDamageByEntityEvent). Unless cancelled, a living entity loses one
	 * health point and dies by this player when none is left. Returns whether the hit went through.
	 */
	public boolean hit(Entity target) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, target);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		if (target instanceof CraftLivingEntity) {
			CraftLivingEntity living = (CraftLivingEntity) target;
			EntityLiving handle = living.getHandle();
			handle.setHealth(handle.getHealth() - 1.0F);
			if (handle.getHealth() <= 0.0F) {
				kill(living);
			}
		}
		return true;
	}

	/**
	 * Kills the entity as this player: it dies (CraftLivingEntity.die) with this player as its
	 * killer (getKiller()).
	 */
	public EntityDeathEvent kill(LivingEntity target) {
		CraftLivingEntity living = (CraftLivingEntity) target;
		EntityLiving handle = living.getHandle();
		handle.killer = getHandle();
		return living.die();
	}

	/** Breaks the block (BlockBreakEvent); unless cancelled it becomes air. Returns whether it broke. */
	public boolean breakBlock(Block block) {
		BlockBreakEvent event = new BlockBreakEvent(block, this);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		((CraftBlock) block).setType(Material.AIR);
		return true;
	}
}
