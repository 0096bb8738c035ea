/*
 * Spawns saved custom mobs. onCommand checks the permission, requires exactly one mob name and a
 * player sender, and looks for a file named "<name>.yml" in the mob folder. It then asks
 * CustomMobs.spawnCmob to place that mob one block above the block the player is looking at, and
 * turns thrown errors into chat messages. spawnCMob builds a living entity from the stored
 * properties: it checks them, checks the SpawnLimit, spawns and configures the entity, then
 * records it with SpawnLimit. Each failure throws a CountedError with its own id, and any failure
 * after configuration begins removes the entity first.
 */
package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.EntityTypeEnum;
import emp.HellFire.Cmobs.SpawnLimit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

public class CommandSpawn {

	/**
	 * Spawns a mob
	 * 
	 * @param args
	 *            - Arguments of the command
	 * @param cs
	 *            - Sender of the command
	 * @return <b>true</b> if you want to allow the execution of this command (Used to
	 *         hide the syntax). <br>
	 *         <b>false</b> Never!
	 * 
	 */
	public static boolean onCommand(String[] args, CommandSender cs) {

		//Check permissions
		if (!cs.hasPermission("custommobs.cmob.spawn") && !cs.hasPermission("custommobs.*") && !cs.isOp()) {
			
			cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "No Permission.");
			cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "Permission Required: 'custommobs.cmob.spawn'");
			return true;
			
		}
		
		File[] list = CustomMobs.getMobFolder().listFiles();

		// args[0] is the subcommand itself, so "spawn Zed" passes and "spawn Zed extra" gets the
		// usage line.
		if (args.length != 2) {
			
			cs.sendMessage(CommandCmob.PREFIX+ChatColor.GOLD + "/cmob spawn <Name>");
			return true;
			
		}
		
		if (!(cs instanceof Player)) {
			
			cs.sendMessage(CommandCmob.PREFIX+ChatColor.RED + "Player's only!");
			return true;
		}

		// The comparison is exact and case-sensitive: "Zed" matches only the file Zed.yml; if no
		// file matches, the loop ends and the message at the bottom is sent.
		for (File f : list) {

			String cmob = f.getName();

			if ((args[1] + ".yml").equals(cmob)) {

				final Player p = (Player) cs;

				try {

					// Targets the block in sight up to 100 blocks away and adds one on the y axis,
					// so the mob appears on top of that block rather than inside it.
					CustomMobs.spawnCmob(p.getTargetBlock(null, 100).getLocation().add(0, 1, 0),
							args[1],
							CustomMobSpawnEvent.SpawnReason.COMMMAND);
					
				} catch (CountedError ex) {
					
					// 491 is the id thrown when the spawn limit for this mob is reached; every
					// other id is shown to the sender as a number.
					if (ex.getErrorCode() == 491) {
						cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "SpawnLimit for " + args[1] + " reached.");
						cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "You can't spawn more of it.");
						return true;
					} else {
						cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "An unexpected error occured!");
						cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "Error Code: " + ex.getErrorCode());
						return true;
					}
					
				} catch (NoSuchElementException ex) {
					
					// Raised when a .yml file exists for the name but the mob is not saved in the
					// data store.
					cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "The named mob doesn't exist.");
					return true;
					
				} catch (Exception exc) {
					
					exc.printStackTrace();
					cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "An error occured during the spawning of the mob.");
					cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "Try to reload/restart the whole server and"
						+ " try again spawning the mob if that's possible.");
					cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "Deleting and recreating the mob can also work.");
					return true;
					
				}

				cs.sendMessage(CommandCmob.PREFIX+ChatColor.GREEN + "Mob " + args[1] + " spawned.");

				return true;

			} 
		}

		cs.sendMessage(CommandCmob.PREFIX+ChatColor.DARK_RED + "The named mob doesn't exist.");
		return true;

	}

	/**
	 * Spawns a CMob.
	 * 
	 * @param loc
	 *            The location where the mob should be spawned.
	 * @param name
	 *            Filename of the mob.
	 * @return the spawned mob.
	 * @throws NoSuchElementException
	 *             if the selected mob wasn't found
	 * @throws CountedError
	 *             a CountedError.
	 * 
	 * @see CountedError
	 */
	@SuppressWarnings("unchecked")
	public static LivingEntity spawnCMob(Location loc, String name) throws NoSuchElementException, CountedError {

		// Unknown names fail with NoSuchElementException, which onCommand reports as a missing
		// mob.
		if (!CustomMobs.data().isMobSaved(name)) {

			throw new NoSuchElementException("Selected mob wasn't found!");

		}

		final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(name);

		// A null or empty property map skips everything below and ends in CountedError 10.
		if (data != null && !data.isEmpty()) {

			List<Object> tocheck = new ArrayList<Object>();

			String type = (String) data.get("TYPE");
			double health = (Double) data.get("HEALTH");
			int burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
			HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

			tocheck.add(type);
			tocheck.add(health);
			tocheck.add(burn);
			tocheck.add(displayname);
			tocheck.add(effects);
			tocheck.add(eq);

			// Each of the six gathered values must be present (otherwise id 20) and must survive
			// toString and getClass (otherwise id 21).
			Iterator<Object> it = tocheck.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o == null) {
					throw CountedError.createWithId(20);
				}
				try {
					o.toString();
					o.getClass();
				} catch (Throwable t) {
					throw CountedError.createWithId(21);
				}
			}

			// Checked before spawning so a mob already at its limit is never created; the same
			// test repeats once the entity exists.
			if (!SpawnLimit.getInstance().canSpawn(name)) {
				throw CountedError.createWithId(491);
			}

			LivingEntity entity = null;

			// Type names are matched ignoring case. Six special types spawn a base entity and then
			// adjust it, and each has its own pair of ids: the tens digit names the type and the
			// last digit says whether the spawn (0) or the adjustment (1) failed, e.g. babyzombie
			// gives 320 or 321.
			if (type.equalsIgnoreCase("witherskeleton")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.SKELETON.getEntityType());
				} catch (Throwable t) {
					throw CountedError.createWithId(310);
				}
				try {
					Skeleton sk = (Skeleton) entity;
					sk.setSkeletonType(Skeleton.SkeletonType.WITHER);
				} catch (Throwable t) {
					throw CountedError.createWithId(311);
				}
			} else if (type.equalsIgnoreCase("babyzombie")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.ZOMBIE.getEntityType());
				} catch (Throwable t) {
					throw CountedError.createWithId(320);
				}
				try {
					Zombie z = (Zombie) entity;
					z.setBaby(true);
				} catch (Throwable t) {
					throw CountedError.createWithId(321);
				}
			} else if (type.equalsIgnoreCase("babypigman")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.PIG_ZOMBIE.getEntityType());
				} catch (Throwable t) {
					throw CountedError.createWithId(330);
				}
				try {
					PigZombie pg = (PigZombie) entity;

					pg.setBaby(true);
				} catch (Throwable t) {
					throw CountedError.createWithId(331);
				}
			} else if (type.equalsIgnoreCase("babyvillager")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.VILLAGER.getEntityType());
				} catch (Throwable t) {
					throw CountedError.createWithId(340);
				}
				try {
					Villager v = (Villager) entity;
					v.setBaby();
				} catch (Throwable t) {
					throw CountedError.createWithId(341);
				}
			} else if (type.equalsIgnoreCase("slime")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.SLIME.getEntityType());
				} catch (Throwable tr) {
					throw CountedError.createWithId(350);
				}
				try {
					Slime s = (Slime) entity;
					// The size comes from the SLIMESIZE property; a missing or non-integer value
					// ends in id 351 here and 361 for magma cubes.
					s.setSize((Integer) data.get("SLIMESIZE"));
				} catch (Throwable t) {
					throw CountedError.createWithId(351);
				}
			} else if (type.equalsIgnoreCase("lavaslime")) {
				try {
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.MAGMA_CUBE.getEntityType());
				} catch (Throwable tr) {
					throw CountedError.createWithId(360);
				}
				try {
					MagmaCube mc = (MagmaCube) entity;
					mc.setSize((Integer) data.get("SLIMESIZE"));
				} catch (Throwable t) {
					throw CountedError.createWithId(361);
				}
			} else {
				try {
					// Any other type is looked up by name; an unknown name or a failed spawn is
					// reported as 370.
					entity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityTypeEnum.fromName(type).getEntityType());
				} catch (Throwable t) {
					throw CountedError.createWithId(370);
				}
			}

			if (entity == null) {
				throw CountedError.createWithId(390);
			}

			// If the limit no longer allows this mob once it exists, the new entity is removed
			// again and id 491 is thrown, so the caller sees the same code as the first check.
			if (!SpawnLimit.getInstance().canSpawn(name)) {
				entity.remove();
				throw CountedError.createWithId(491);
			}

			try {
				// Maximum health is set first because Bukkit rejects a health above the current
				// maximum; for example health 40 on a mob whose maximum is 20 would fail if the
				// two calls were swapped.
				entity.setMaxHealth(health);
				entity.setHealth(health);
				// BURN is a tick count; 0 leaves the mob not burning.
				entity.setFireTicks(burn);

				entity.setCustomName(displayname);
				entity.setCustomNameVisible(true);

				// The name tag stays visible only for a non-empty name.
				if (displayname == null || displayname.isEmpty()) {
					entity.setCustomNameVisible(false);
				}

			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(40);
			}

			try {
				for (PotionEffect p : effects) {
					// The true flag forces each effect to replace one of the same type already on
					// the mob.
					entity.addPotionEffect(p, true);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(41);
			}

			try {
				// Each slot is filled from EQUIP or cleared with air, so any gear the entity
				// spawned with is replaced, and a drop chance of 0 keeps the item from dropping;
				// the five slots fail with ids 42 to 46 in the order weapon, helmet, chestplate,
				// leggings, boots.
				if (eq.containsKey(CommandReload.EQ_WEAPON)) {
					entity.getEquipment().setItemInHand(eq.get(CommandReload.EQ_WEAPON));
					entity.getEquipment().setItemInHandDropChance(0F);
				} else {
					entity.getEquipment().setItemInHand(new ItemStack(Material.AIR));
					entity.getEquipment().setItemInHandDropChance(0F);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(42);
			}
			try {
				if (eq.containsKey(CommandReload.EQ_HELMET)) {
					entity.getEquipment().setHelmet(eq.get(CommandReload.EQ_HELMET));
					entity.getEquipment().setHelmetDropChance(0F);
				} else {
					entity.getEquipment().setHelmet(new ItemStack(Material.AIR));
					entity.getEquipment().setHelmetDropChance(0F);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(43);
			}
			try {
				if (eq.containsKey(CommandReload.EQ_CHEST)) {
					entity.getEquipment().setChestplate(eq.get(CommandReload.EQ_CHEST));
					entity.getEquipment().setChestplateDropChance(0F);
				} else {
					entity.getEquipment().setChestplate(new ItemStack(Material.AIR));
					entity.getEquipment().setChestplateDropChance(0F);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(44);
			}
			try {
				if (eq.containsKey(CommandReload.EQ_LEGG)) {
					entity.getEquipment().setLeggings(eq.get(CommandReload.EQ_LEGG));
					entity.getEquipment().setLeggingsDropChance(0F);
				} else {
					entity.getEquipment().setLeggings(new ItemStack(Material.AIR));
					entity.getEquipment().setLeggingsDropChance(0F);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(45);
			}
			try {
				if (eq.containsKey(CommandReload.EQ_BOOTS)) {
					entity.getEquipment().setBoots(eq.get(CommandReload.EQ_BOOTS));
					entity.getEquipment().setBootsDropChance(0F);
				} else {
					entity.getEquipment().setBoots(new ItemStack(Material.AIR));
					entity.getEquipment().setBootsDropChance(0F);
				}
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(46);
			}

			try {
				// Tags the entity with its mob file name, owned by the plugin instance, so the mob
				// name can be read back from the entity later.
				entity.setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), name));
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(99);
			}

			try {
				// The mob stays when players move away and does not collect dropped items.
				entity.setRemoveWhenFarAway(false);
				entity.setCanPickupItems(false);

				entity.getLocation().setPitch(0.5F);
				entity.getLocation().setYaw(0.5F);
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(47);
			}

			try {
				// Counted against the limit only as the final step, after every setting succeeded;
				// if counting fails the entity is removed and id 50 is thrown.
				SpawnLimit.getInstance().addOne(name, entity);
			} catch (Throwable t) {
				entity.remove();
				throw CountedError.createWithId(50);
			}

			return entity;

		}
		// Reached only when the property map is null or empty.
		throw CountedError.createWithId(10);
	}

}
