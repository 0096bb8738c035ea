/*
 * Checks the plugin's mob tool on a running server: setUp starts the shared server, turns the
 * player's view and hands out the tool, then each test right-clicks blocks or hits mobs and reads
 * the chat replies. Each test first calls said() to discard old replies, so every assertion sees
 * only the output of the action before it. The second test takes a fully equipped zombie through
 * hit, naming chat line, file save and /cmob spawn, and compares the copy field by field. It then
 * checks that a saved copy is refused and that a slime's size survives.
 */
package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Slime;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: /cmob tool, the tool on blocks and mobs, and the chat line that saves the hit mob. */
public class MobCommandToolTest extends ServerTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		Location spawn = world.getSpawnLocation();
		// Keeps the spawn coordinates and changes only the facing, to yaw 0 and pitch 45, which
		// looks partly downward.
		player.teleport(new Location(world, spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 45F));
		player.performCommand("/cmob tool");
		assertTrue(said().contains("You got the CustomMobs Tool!"));
	}

	static String said() {
		// Joins the queued messages with newlines so that multi-line replies can be matched as one
		// string, and strips each section sign plus the character after it, which removes
		// Minecraft colour and format codes.
		return String.join("\n", player.takeMessages()).replaceAll("\u00A7.", "");
	}

	@Test
	public void toolInspectsBlocks() {
		// Drains replies left by setUp or by the other test.
		said();
		player.rightClick(world.getBlockAt(0, 64, 5));
		assertTrue(said().contains("A normal Block.\n[CustomMobs] Type: GRASS"));
		CraftBlock spawner = (CraftBlock) world.getBlockAt(3, 65, 5);
		// A vanilla spawner set up this way reports Pig and a next spawn of 1, which the tool
		// shows as a normal spawner.
		spawner.setType(Material.MOB_SPAWNER);
		player.rightClick(spawner);
		assertTrue(said().contains("A normal Spawner.\n[CustomMobs] Spawns: Pig\n[CustomMobs] Next Spawn: 1"));
		// A spawner registered through the plugin's data, with delay 40 and mob Boss, is reported
		// as a CustomMob-Spawner.
		CustomMobs.data().setupMobSpawner(world.getBlockAt(6, 65, 5), 40, "Boss");
		player.rightClick(world.getBlockAt(6, 65, 5));
		assertTrue(said().contains("A CustomMob-Spawner\n[CustomMobs] Spawns: Boss\n[CustomMobs] Next Spawn: 40"));
	}

	@Test
	public void hitMobIsSavedByTheNextChatLineAndSpawnsAgain() {
		LivingEntity zombie = (LivingEntity) world.spawnEntity(new Location(world, 2, 65, 2), EntityType.ZOMBIE);
		zombie.setMaxHealth(30);
		// The half point does not survive: the file reads back 25 and the spawned copy has 25.0.
		zombie.setHealth(25.5);
		zombie.setFireTicks(300);
		zombie.setCustomName("Zed");
		zombie.setCustomNameVisible(true);
		zombie.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, 2), true);
		ItemStack sword = new ItemStack(Material.IRON_SWORD);
		sword.addUnsafeEnchantment(Enchantment.KNOCKBACK, 2);
		zombie.getEquipment().setItemInHand(sword);
		ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
		LeatherArmorMeta lam = (LeatherArmorMeta) boots.getItemMeta();
		lam.setColor(Color.fromRGB(0x123456));
		boots.setItemMeta(lam);
		zombie.getEquipment().setBoots(boots);
		// Data value 3 is the player-head skull, the only kind whose SkullMeta owner is
		// meaningful.
		ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		SkullMeta sm = (SkullMeta) skull.getItemMeta();
		sm.setOwner("Alex");
		skull.setItemMeta(sm);
		zombie.getEquipment().setHelmet(skull);
		said();

		// The hit and the naming chat line both return false, while plain chat at the end returns
		// true, so the chat line is taken as the file name.
		assertFalse(player.hit(zombie));
		assertTrue(said().contains("Mob stored!"));
		assertFalse(player.chat("Zed"));
		// The "Mob saved!" reply is read only after 10 ticks.
		server.tick(10);
		assertTrue(said().contains("Mob saved!"));
		File file = new File(CustomMobs.getMobFolder(), "Zed.yml");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
		assertEquals(25, c.getInt("health"));
		assertEquals(300, c.getInt("burn"));

		player.performCommand("/cmob spawn Zed");
		assertTrue(said().contains("Mob Zed spawned."));
		// Takes the last entity in the world list as the newly spawned copy, so the check depends
		// on new entities being appended.
		LivingEntity copy = (LivingEntity) world.getEntities().get(world.getEntities().size() - 1);
		assertEquals(EntityType.ZOMBIE, copy.getType());
		assertEquals(25.0, copy.getHealth(), 0.0);
		assertEquals(300, copy.getFireTicks());
		assertEquals("Zed", copy.getCustomName());
		// The effect was added with force true and is expected back as non-ambient, with the same
		// duration and amplifier.
		assertTrue(copy.getActivePotionEffects().contains(new PotionEffect(PotionEffectType.SPEED, 1200, 2, false)));
		assertEquals(sword, copy.getEquipment().getItemInHand());
		assertEquals(boots, copy.getEquipment().getBoots());
		assertEquals(skull, copy.getEquipment().getHelmet());

		// The copy carries its file name, so the tool refuses it; a slime keeps its size.
		player.hit(copy);
		assertTrue(said().contains("This mob is already a saved mob!"));
		Slime slime = (Slime) world.spawnEntity(new Location(world, 2, 65, 4), EntityType.SLIME);
		slime.setSize(3);
		player.hit(slime);
		player.chat("Goo");
		server.tick(10);
		player.performCommand("/cmob spawn Goo");
		assertEquals(3, ((Slime) world.getEntities().get(world.getEntities().size() - 1)).getSize());
		// The selection is used up: the next line is plain chat again.
		assertTrue(player.chat("hello"));
	}
}
