/*
 * Tests /cmob spawn, size, name, burn, potion and reload the way a player types them, checking
 * first the reply text and then the next spawned mob. run sends a command, ticks so a scheduled
 * reload takes effect, and returns the player's messages with colour codes stripped. spawn uses
 * run to spawn one mob and returns the newest match from mobs, which finds mobs by their
 * CustomMobs-Filename metadata. setUp copies shipped files to Jelly, Ooze and Gob for the edits.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Slime;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4 and 5: /cmob spawn, the four edit commands and /cmob reload, as a player runs them. */
public class MobCommandSpawnEditTest extends ServerTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		// The edit and reload tests change their own copies, so the tests don't depend on each other.
		for (String[] copy : new String[][] { { "Blob", "Jelly" }, { "Blob", "Ooze" }, { "Imp", "Gob" } }) {
			// Files.copy without a replace option fails if the target exists, so this expects a
			// mob folder without these names.
			Files.copy(new File(CustomMobs.getMobFolder(), copy[0] + ".yml").toPath(), new File(CustomMobs.getMobFolder(), copy[1] + ".yml").toPath());
		}
		// Reloads so the copies are known before the tests use their names.
		CustomMobs.reloadMobfiles();
		server.tick(10);
		// Looking down at the ground: the target block is (0, 64, 2), so mobs appear at (0, 65, 2).
		Location spawn = world.getSpawnLocation();
		player.teleport(new Location(world, spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 45F));
	}

	/** Runs the command as the player, lets the scheduled reload run and returns the player's messages. */
	static String run(String command) {
		// Drops earlier messages so only this command's replies are returned.
		player.takeMessages();
		player.performCommand(command);
		server.tick(10);
		// The regex removes each section sign with the character after it, so the checks match
		// plain text.
		return String.join("\n", player.takeMessages()).replaceAll("\u00A7.", "");
	}

	/** The mobs of that file now in the world. */
	static List<LivingEntity> mobs(String name) {
		List<LivingEntity> found = new ArrayList<LivingEntity>();
		for (Entity e : world.getEntities()) {
			if (e.hasMetadata("CustomMobs-Filename") && e.getMetadata("CustomMobs-Filename").get(0).asString().equals(name)) {
				found.add((LivingEntity) e);
			}
		}
		return found;
	}

	static LivingEntity spawn(String name) {
		int before = mobs(name).size();
		assertTrue(run("/cmob spawn " + name).contains("Mob " + name + " spawned."));
		List<LivingEntity> now = mobs(name);
		// Exactly one more mob of that file must exist, and the last one found is taken as the new
		// mob.
		assertEquals(before + 1, now.size());
		return now.get(now.size() - 1);
	}

	@Test
	public void spawnGivesTheFilesMobAboveTheTargetBlock() {
		LivingEntity boss = spawn("Boss");
		Location at = boss.getLocation();
		// The mob sits on the block's corner coordinates, not the centre.
		assertEquals("0.0 65.0 2.0", at.getX() + " " + at.getY() + " " + at.getZ());
		assertEquals(40.0, ((CraftLivingEntity) boss).getMaxHealth(), 0.0);
		assertEquals(40.0, boss.getHealth(), 0.0);
		assertEquals(0, boss.getFireTicks());
		assertEquals(ChatColor.RED + "The Boss", boss.getCustomName());
		assertTrue(boss.isCustomNameVisible());
		// Exactly one effect: SPEED with duration 6000 and amplifier 1.
		assertEquals(Arrays.asList(new PotionEffect(PotionEffectType.SPEED, 6000, 1, false)), new ArrayList<PotionEffect>(boss.getActivePotionEffects()));
		EntityEquipment eq = boss.getEquipment();
		ItemStack sword = eq.getItemInHand();
		assertEquals(Material.DIAMOND_SWORD, sword.getType());
		assertEquals(Integer.valueOf(2), sword.getEnchantments().get(Enchantment.DAMAGE_ALL));
		assertEquals(Integer.valueOf(1), sword.getEnchantments().get(Enchantment.FIRE_ASPECT));
		assertEquals(Color.fromRGB(0xFF0000), ((LeatherArmorMeta) eq.getChestplate().getItemMeta()).getColor());
		assertEquals(Material.SKULL_ITEM, eq.getHelmet().getType());
		assertEquals(2, eq.getHelmet().getDurability());
		assertFalse(((SkullMeta) eq.getHelmet().getItemMeta()).hasOwner());
		assertEquals(Material.AIR, eq.getBoots().getType());

		LivingEntity imp = spawn("Imp");
		// Imp burns forever, stored as Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, imp.getFireTicks());
		assertEquals(Color.fromRGB(255), ((LeatherArmorMeta) imp.getEquipment().getBoots().getItemMeta()).getColor());
		assertEquals(4, ((Slime) spawn("Blob")).getSize());

		assertTrue(run("/cmob spawn Dragon").contains("The named mob doesn't exist."));
		// Cleared so only this command's reply is searched.
		server.getConsoleSender().getMessages().clear();
		server.dispatchCommand(server.getConsoleSender(), "cmob spawn Imp");
		assertTrue(String.join("\n", server.getConsoleSender().getMessages()).contains("Player's only!"));
	}

	@Test
	public void editCommandsChangeTheFileAndTheNextSpawn() {
		YamlConfiguration c;
		// A size of 70 is capped at 50.
		assertTrue(run("/cmob size Jelly 70").contains("successfully set to 50"));
		assertEquals(50, ((Slime) spawn("Jelly")).getSize());
		assertTrue(run("/cmob size Gob 3").contains("Only the size of slimes can be changed!"));
		assertTrue(run("/cmob size Jelly big").contains("big is no number!"));

		// _ becomes a space and &a becomes green.
		assertTrue(run("/cmob name Gob &aLittle_Gob").contains("successfully set"));
		assertEquals(ChatColor.GREEN + "Little Gob", spawn("Gob").getCustomName());

		run("/cmob burn Jelly true 200");
		assertEquals(200, spawn("Jelly").getFireTicks());
		// infinite stores Integer.MAX_VALUE, and false below gives 0 fire ticks.
		run("/cmob burn Jelly true infinite");
		assertEquals(Integer.MAX_VALUE, spawn("Jelly").getFireTicks());
		run("/cmob burn Jelly false");
		assertEquals(0, spawn("Jelly").getFireTicks());
		assertTrue(run("/cmob burn Jelly true soon").contains("soon is no number!"));

		// A duration of -1 is stored as Integer.MAX_VALUE.
		assertTrue(run("/cmob potion Gob jump 2 -1").contains("successfully set"));
		c = YamlConfiguration.loadConfiguration(new File(CustomMobs.getMobFolder(), "Gob.yml"));
		assertEquals(Integer.MAX_VALUE, c.getInt("potions.JUMP.duration"));
		assertTrue(spawn("Gob").getActivePotionEffects().contains(new PotionEffect(PotionEffectType.JUMP, Integer.MAX_VALUE, 2, false)));
		assertTrue(run("/cmob potion Gob FLY 1 10").contains("'FLY' isn't a valid potioneffect!"));
		// Both amplifier and duration must be at least 1.
		assertTrue(run("/cmob potion Gob SPEED 0 10").contains("Amplifier has to be bigger or equal to 1"));
		assertTrue(run("/cmob potion Gob SPEED 1 0").contains("Duration has to be bigger or equal to 1"));
		// -c removes the effect, so a second -c reports it is not attached.
		assertTrue(run("/cmob potion Gob JUMP -c").contains("successfully removed"));
		assertTrue(run("/cmob potion Gob JUMP -c").contains("isn't attached to the mob Gob"));
		// Once JUMP is removed, one effect remains: the one Gob had before the edits.
		assertEquals(1, spawn("Gob").getActivePotionEffects().size());
		assertTrue(run("/cmob name Nobody x").contains("This Mob doesn't exist!"));
	}

	@Test
	public void reloadReadsChangedFilesAndNeedsItsPermission() throws Exception {
		File f = new File(CustomMobs.getMobFolder(), "Ooze.yml");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
		c.set("health", 7);
		c.save(f);
		// An explicit false denies reload; unsetting the permission lets the second reload
		// through.
		player.setPermission("custommobs.reload", false);
		assertTrue(run("/cmob reload").contains("No Permission."));
		player.unsetPermission("custommobs.reload");
		assertTrue(run("/cmob reload").contains("Mobfiles reloaded!"));
		assertEquals(7.0, spawn("Ooze").getHealth(), 0.0);
	}
}
