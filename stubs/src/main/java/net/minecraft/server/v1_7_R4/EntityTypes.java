// Stand-in for the Minecraft server (net.minecraft.server), written from the plugin's calls.
package net.minecraft.server.v1_7_R4;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of entity types: c name to class, d class to name, e id to class, f class to id,
 * g name to id. Filled with the vanilla classes, their save names and their 1.7 ids.
 */
public class EntityTypes {

	public static Map<String, Class<?>> c = new HashMap<String, Class<?>>();
	public static Map<Class<?>, String> d = new HashMap<Class<?>, String>();
	public static Map<Integer, Class<?>> e = new HashMap<Integer, Class<?>>();
	public static Map<Class<?>, Integer> f = new HashMap<Class<?>, Integer>();
	public static Map<String, Integer> g = new HashMap<String, Integer>();

	static {
		a(EntityExperienceOrb.class, "XPOrb", 2);
		a(EntityCreeper.class, "Creeper", 50);
		a(EntitySkeleton.class, "Skeleton", 51);
		a(EntitySpider.class, "Spider", 52);
		a(EntityGiantZombie.class, "Giant", 53);
		a(EntityZombie.class, "Zombie", 54);
		a(EntitySlime.class, "Slime", 55);
		a(EntityGhast.class, "Ghast", 56);
		a(EntityPigZombie.class, "PigZombie", 57);
		a(EntityEnderman.class, "Enderman", 58);
		a(EntityCaveSpider.class, "CaveSpider", 59);
		a(EntitySilverfish.class, "Silverfish", 60);
		a(EntityBlaze.class, "Blaze", 61);
		a(EntityMagmaCube.class, "LavaSlime", 62);
		a(EntityBat.class, "Bat", 65);
		a(EntityWitch.class, "Witch", 66);
		a(EntityPig.class, "Pig", 90);
		a(EntitySheep.class, "Sheep", 91);
		a(EntityCow.class, "Cow", 92);
		a(EntityChicken.class, "Chicken", 93);
		a(EntitySquid.class, "Squid", 94);
		a(EntityWolf.class, "Wolf", 95);
		a(EntityMushroomCow.class, "MushroomCow", 96);
		a(EntityOcelot.class, "Ozelot", 98);
		a(EntityIronGolem.class, "VillagerGolem", 99);
		a(EntityHorse.class, "EntityHorse", 100);
		a(EntityVillager.class, "Villager", 120);
	}

	private static void a(Class<?> clazz, String name, int id) {
		c.put(name, clazz);
		d.put(clazz, name);
		e.put(id, clazz);
		f.put(clazz, id);
		g.put(name, id);
	}
}
