/*
 * Handles the inspection tool returned by CommandTool.getTool(). Right-clicking a block with it
 * reports whether the block is a custom mob spawner, a vanilla spawner or a normal block. Hitting
 * a living mob that lacks CustomMobs-Filename metadata stores it in CustomMobs.lastClicked under
 * the player's name. That player's next chat message is then taken as the save name instead of
 * being broadcast. The mob's type, fire ticks, health, visible custom name, potion effects,
 * equipment and slime size are then written through MobFactory.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.Command.CommandTool;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public class ToolListener implements Listener {

	@SuppressWarnings("deprecation")
	@EventHandler
	public void on(PlayerInteractEvent ev) {
		// Only a held item stack equal to the tool counts.
		if (!ev.getPlayer().getItemInHand().equals(CommandTool.getTool())) {
			return;
		}
		// Every interaction with the tool is cancelled, including left clicks and clicks in the
		// air, before the action is checked.
		ev.setCancelled(true);
		if (!ev.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			return;
		}
		Block b = ev.getClickedBlock();
		// Custom spawners are found by map key, whatever the block type; "Next Spawn" is the
		// remaining SpawnerTick countdown in seconds.
		if (CustomMobs.mobinspawner.containsKey(b)) {
			ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "A CustomMob-Spawner");
			ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Spawns: " + CustomMobs.mobinspawner.get(b));
			ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Next Spawn: " + CustomMobs.spawners.get(b));
			return;
		}
		if (!b.getType().equals(Material.MOB_SPAWNER)) {
			ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "A normal Block.");
			ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Type: " + b.getType().toString());
		} else {
			CreatureSpawner ms = (CreatureSpawner)b.getState();
			if (CustomMobs.mobinspawner.containsKey(b)) {
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "A CustomMob-Spawner");
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Spawns: " + CustomMobs.mobinspawner.get(b));
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Next Spawn: " + CustomMobs.spawners.get(b));
			} else {
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "A normal Spawner.");
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Spawns: " + ms.getCreatureTypeName());
				// getDelay is in server ticks, so dividing by 20 gives whole seconds; for example,
				// 250 ticks shows as 12.
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Next Spawn: " + ms.getDelay() / 20);
			}
		}
	}

	@EventHandler
	public void on(EntityDamageByEntityEvent ev) {
		if (ev.getDamager() instanceof Player && ev.getEntity() instanceof LivingEntity) {
			Player p = (Player) ev.getDamager();
			LivingEntity e = (LivingEntity) ev.getEntity();
			if (!p.getItemInHand().equals(CommandTool.getTool())) {
				return;
			}
			// Cancelling the hit keeps the inspected mob from taking damage.
			ev.setCancelled(true);
			if (e.hasMetadata("CustomMobs-Filename")) {
				p.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "This mob is already a saved mob!");
				return;
			}
			// Keyed by player name, so a later hit replaces the mob stored earlier.
			CustomMobs.lastClicked.put(p.getName(), e);
			p.sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Mob stored! Please enter a name to save the mob as file!");
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void on(AsyncPlayerChatEvent ev) {
		if (!CustomMobs.lastClicked.containsKey(ev.getPlayer().getName())) {
			return;
		}
		// Cancelled so the chosen name is not broadcast as chat.
		ev.setCancelled(true);
		String name = ev.getMessage();
		ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GOLD + "Attempting to save the last clicked Mob as '" + name + "' ...");
		LivingEntity e = CustomMobs.lastClicked.get(ev.getPlayer().getName());
		// Removed at once, so the player's following messages are normal chat again.
		CustomMobs.lastClicked.remove(ev.getPlayer().getName());
		// The mob is read and saved on the main thread, since chat arrives on a thread of its own.
		Bukkit.getScheduler().runTask(CustomMobs.getCustomMobs(), new Runnable() {
			@Override
			public void run() {
				String type = e.getType().getName();
				// The mob file is created first; the setters below add to it under the same name.
				MobFactory.saveNewMob(type, name);
				// Fire ticks are passed as the burn duration, the same setBurn that CommandBurn
				// uses.
				if (e.getFireTicks() > 1) {
					MobFactory.setBurn(name, e.getFireTicks());
				}
				// Health is truncated to an int; for example, 19.5 is stored as 19.
				MobFactory.setHealth(name, (int)e.getHealth());
				if (e.isCustomNameVisible()) {
					MobFactory.setName(name, e.getCustomName());
				}
				for (PotionEffect pe : e.getActivePotionEffects()) {
					MobFactory.setEffect(name, pe.getType().getName(), pe.getDuration(), pe.getAmplifier());
				}
				EntityEquipment ee = e.getEquipment();
				// Slot numbers are 0 hand, 1 boots, 2 leggings, 3 chestplate and 4 helmet; empty
				// and air slots are skipped.
				if (ee.getItemInHand() != null && !ee.getItemInHand().getType().equals(Material.AIR))
					MobFactory.setItem(name, 0, ee.getItemInHand());
				if (ee.getBoots() != null && !ee.getBoots().getType().equals(Material.AIR))
					MobFactory.setItem(name, 1, ee.getBoots());
				if (ee.getLeggings() != null && !ee.getLeggings().getType().equals(Material.AIR))
					MobFactory.setItem(name, 2, ee.getLeggings());
				if (ee.getChestplate() != null && !ee.getChestplate().getType().equals(Material.AIR))
					MobFactory.setItem(name, 3, ee.getChestplate());
				if (ee.getHelmet() != null && !ee.getHelmet().getType().equals(Material.AIR))
					MobFactory.setItem(name, 4, ee.getHelmet());
				// Size is saved for slimes and magma cubes, through the same setSlimeSize call.
				if (e instanceof Slime || e instanceof MagmaCube) {
					if (e instanceof Slime) {
						Slime s = (Slime) e;
						MobFactory.setSlimeSize(s.getSize(), name);
					}
					if (e instanceof MagmaCube) {
						MagmaCube s = (MagmaCube) e;
						MobFactory.setSlimeSize(s.getSize(), name);
					}
				}
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "Mob saved!");
				ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.GREEN + "You may spawn it now with '/cmob spawn " + name + "'");
			}
		});
	}

}
