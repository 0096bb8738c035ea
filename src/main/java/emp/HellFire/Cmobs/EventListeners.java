/*
 * Reacts to server events for custom mobs. It tells permitted players about newer or development
 * builds when they join, and it replaces the drops of mobs tagged with CustomMobs-Filename
 * metadata with the drops from their stored specification. It also protects registered spawner
 * blocks from being broken. The death handler reads the mob's property map through
 * CustomMobs.data(), fires CustomMobDeathEvent and then hands the death to RespawnDataHolder.
 * Breaking a spawner removes it from the three spawner maps in CustomMobs and from BackupSaving.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;
import emp.HellFire.Cmobs.apihandle.SessionCmob;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class EventListeners implements Listener {

  @EventHandler
  public void on(PlayerJoinEvent ev) {
    if (ev.getPlayer().hasPermission("custommobs.*") || ev.getPlayer().hasPermission("custommobs.cmob.update") || ev.getPlayer().isOp()) {
      // The development-build notice appears only when the update check is on and the remote
      // version is lower than localversion.
      if (!CustomMobs.uptodate) {
        ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.BLUE + "Newer version of CustomMobs is avaiable (Version " + CustomMobs.version + ")!");
      } else if (CustomMobs.update && CustomMobs.localversion > CustomMobs.version) {
        ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.BLUE + "You're currently using a Development-Build of CustomMobs (Version " + CustomMobs.localversion + ")!");
        ev.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.BLUE + "Be prepared for Errors and report them if possible.");
      }
    }
  }
  
  @EventHandler
  public void onEntityDeath(EntityDeathEvent e) {
    LivingEntity entity = e.getEntity();
    Location loc = entity.getLocation();
    if (entity.hasMetadata("CustomMobs-Filename")) {
      // Vanilla drops are cleared, and the spawn-limit slot is released on every death of a tagged
      // mob, even without a killer.
      e.getDrops().clear();
      Random r = new Random();
      String mobname;
      try {
        mobname = entity.getMetadata("CustomMobs-Filename").get(0).asString();
      } catch (Exception ex) {
        return;
      }
      if (mobname == null) {
        return;
      }
      SpawnLimit.getInstance().removeOne(mobname, entity);
      // Deaths without a killing player produce no event, experience, command, item drops or
      // respawn handling.
      if (e.getEntity().getKiller() == null)
        return;
      
      Map<String, Object> data = CustomMobs.data().getSpecificationProperties(mobname);
      // The casts assume the stored types: Integer for BURN and EXP, Double for HEALTH, a map from
      // item to chance for DROPS. A mob whose file was unloaded gives null data here.
      Map<ItemStack, Double> drops = (Map)data.get(CustomMobs.Constants.SAV_DROPS);
      String command = (String)data.get(CustomMobs.Constants.SAV_CMD);
      int exp = (Integer)data.get(CustomMobs.Constants.SAV_EXP);
      Map<String, ItemStack> eq = (Map)data.get(CustomMobs.Constants.SAV_EQ);
      SessionCmob died = new SessionCmob((Integer)data.get(CustomMobs.Constants.SAV_BURN), 
    		  drops, 
    		  eq, 
    		  (Double)data.get(CustomMobs.Constants.SAV_HEALTH), 
    		  data.get(CustomMobs.Constants.SAV_DISPLAYNAME).toString(), 
    		  (List)data.get(CustomMobs.Constants.SAV_POTIONS), 
    		  entity.getType(), 
    		  mobname, 
    		  exp, 
    		  command);
      Bukkit.getPluginManager().callEvent(new CustomMobDeathEvent(died, mobname, e.getEntity().getKiller()));
      // An experience orb is spawned even when exp is 0.
      ExperienceOrb eo = (ExperienceOrb)e.getEntity().getWorld().spawnEntity(loc, EntityType.EXPERIENCE_ORB);
      eo.setExperience(exp);
      // Each "@player" in the command is replaced by the killer's name, and the command runs as
      // the console. An empty command is skipped.
      if (command.contains("@player"))
        command = command.replace("@player", entity.getKiller().getName());
      if (!command.equalsIgnoreCase(""))
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
      for (ItemStack drop : drops.keySet()) {
        // The stored chance is a fraction. For example, 0.25 becomes 25, and a roll from 1 to 100
        // passes for 25 of the 100 values.
        double chance = drops.get(drop) * 100.0;
        if (r.nextInt(100) + 1 <= chance) {
			// The drop is cloned so that the stored item keeps its amount. The amount dropped is
			// random, from 1 up to the stored amount.
			drop = drop.clone();
			drop.setAmount(r.nextInt(drop.getAmount())+1);
          loc.getWorld().dropItemNaturally(loc, drop);
        }
      }
      RespawnDataHolder.getDataHolder().handleDeath(mobname);
    }
  }

  @EventHandler
  public void on(BlockBreakEvent e) {
    if (CustomMobs.spawners.containsKey(e.getBlock())) {
      // Players need custommobs.*, custommobs.spawner.destroy or op status; for anyone else the
      // break is cancelled and the spawner stays.
      if (!e.getPlayer().hasPermission("custommobs.*") && !e.getPlayer().isOp() && !e.getPlayer().hasPermission("custommobs.spawner.destroy")) {
        e.setCancelled(true);
        e.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "You cant destroy a CustomSpawner!");
      } else {
        CustomMobs.spawners.remove(e.getBlock());
        CustomMobs.mobinspawner.remove(e.getBlock());
        if (CustomMobs.earlyspawn.containsKey(e.getBlock())) CustomMobs.earlyspawn.remove(e.getBlock());
        e.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "CustomSpawner destroyed!");
        // delete returning false means no saved backup existed for this location, although the
        // in-memory entries have already been removed.
        if (!BackupSaving.delete(e.getBlock().getLocation())) {
          e.getPlayer().sendMessage(CommandCmob.PREFIX + ChatColor.DARK_RED + "The destroyed CustomSpawner was not registered.");
        }
      }
    }
  }
}
