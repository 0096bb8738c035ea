/*
 * Handles a plugin mob during the server's natural spawn check. canSpawn fires a
 * CustomMobSpawnEvent and reads the mob's config entry. It refuses the spawn when a configured
 * world differs from the NMS world's name. When group spawning is on, it builds extra copies
 * through reflection, adds them to the world and fires a group event for each. getMethod is the
 * reflective lookup used throughout, and getMobLists gathers a biome's four spawn lists.
 */
package emp.HellFire.nms;

import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class BiomeUtil {

	/**
	 * Shared source for group size and member yaw.
	 */
	private static final Random R = new Random();

	// spawn custom mobs for this nms spawning loop
	// returns whether the spawn may go on
	public static boolean canSpawn(Location location, Class spawnCheckClass, String customMobName,
			Object nmsWorld, boolean superCanSpawn,
			Object bukkitEntity) throws Exception {

		// Spawn custom mobs
		if ((customMobName == null) || (customMobName.equals("frequency")))
			return superCanSpawn;

		// Null or "frequency" names have already returned superCanSpawn. Every other name fires a
		// RANDOM event, and cancelling that event refuses the spawn.
		CustomMobSpawnEvent event = new CustomMobSpawnEvent(
				(LivingEntity) bukkitEntity,
				CustomMobSpawnEvent.SpawnReason.RANDOM,
				customMobName);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled())
			return false;

		// The entry must contain GRPSPAWN and GRPAMOUNT, because unboxing a missing value throws.
		Map<String, Object> specifications = CustomMobs.data().getReadConfig()
				.get(customMobName);
		boolean spawnable = true;
		boolean grpspawn = (Boolean) specifications.get("GRPSPAWN");
		int grpamount = (Integer) specifications.get("GRPAMOUNT");
		World w = (World) specifications.get("WORLD");

		// A null WORLD allows any world. Otherwise the name from the NMS world's worldData is
		// compared with the configured world's name, ignoring case.
		if (w != null) {
			Field worldData = Manipulator.getField("worldData", nmsWorld.getClass());
			worldData.setAccessible(true);
			Object worldDataObj = worldData.get(nmsWorld);
			String name = (String) getMethod(worldDataObj.getClass(), "getName")
					.invoke(worldDataObj);
			if (!w.getName().equalsIgnoreCase(name))
				spawnable = false;
		}

		// Group spawning
		if (spawnable) {
			if (grpspawn) {
				// A group size below 2 adds no members.
				if (grpamount > 1) {
					int counter = 0;
					// Example: GRPAMOUNT 4 gives 0, 1, 2 or 3 extra copies, besides the entity
					// whose spawn is being checked.
					int randam = R.nextInt(grpamount);
					// Copies are built with spawnCheckClass's constructor that takes the NMS
					// World.
					Constructor constructor = spawnCheckClass.getConstructor(NMSUtils.getNMSClass("World"));
					for (int x = randam; x > 0; x--) {
						counter++;
						try {
							// Each member gets its own point from toRand applied to a clone, so
							// location stays unchanged for the next member.
							Location newLocation = SpawnUtils.toRand(location.clone());
							double lx = newLocation.getX();
							double ly = newLocation.getY();
							double lz = newLocation.getZ();

							Object newCopiedEntity = constructor.newInstance(nmsWorld);
							// Set CMName
							Field name = newCopiedEntity.getClass().getDeclaredField("cmobName");
							// getDeclaredField searches only the copy's own class, so cmobName
							// must be declared there.
							name.setAccessible(true);
							name.set(newCopiedEntity, customMobName);
							// SpawnLimit
							if (SpawnLimit.getInstance().canSpawn(customMobName)) {
								// creation and repeat are set to false before firstSpawn. A class
								// without repeat is skipped silently.
								Field creation = newCopiedEntity.getClass().getDeclaredField("creation");
								creation.setAccessible(true);
								creation.set(newCopiedEntity, false);
								// Repeat commands
								try {
									Field repeat = newCopiedEntity.getClass().getDeclaredField("repeat");
									repeat.setAccessible(true);
									repeat.set(newCopiedEntity, false);
								} catch (Exception ignored) {
								}
								// firstSpawn is looked up through getMethod, so it may be
								// inherited. setPositionRotation below must be declared on the
								// copy's own class.
								Method firstSpawn = getMethod(newCopiedEntity.getClass(), "firstSpawn", double.class,
										double.class, double.class);
								firstSpawn.setAccessible(true);
								firstSpawn.invoke(newCopiedEntity, lx, ly, lz);
								// Random yaw from 0 to 360 degrees, pitch 0.
								newCopiedEntity.getClass()
										.getDeclaredMethod("setPositionRotation",
												double.class, double.class, double.class, float.class, float.class)
										.invoke(newCopiedEntity, lx, ly, lz, R.nextFloat() * 360.0F, 0.0F);
								Method bukkit = getMethod(newCopiedEntity.getClass(), "getBukkitEntity");
								bukkit.setAccessible(true);
								LivingEntity le = (LivingEntity) bukkit.invoke(newCopiedEntity);
								// Copies stay loaded when players move away, and carry the mob
								// name as CustomMobs-Filename metadata.
								le.setRemoveWhenFarAway(false);
								le.setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(),
										customMobName));
								// Inserts the copy into the world with reason NATURAL.
								Method add = getMethod(nmsWorld.getClass(),
										"addEntity", NMSUtils.getNMSClass("Entity"),
										CreatureSpawnEvent.SpawnReason.class);
								add.setAccessible(true);
								add.invoke(nmsWorld, newCopiedEntity,
										CreatureSpawnEvent.SpawnReason.NATURAL);
								// firstSpawn has counted the member against the limit already; a
								// member it refused at the limit is dead and was not added.
								if (!le.isDead()) {

									// counter is the member's 1-based position in the group and is
									// used only in debug output.
									CustomMobs.data().debugCall(
											customMobName +
													" spawned at " +
													lx +
													", " +
													ly +
													", " +
													lz +
													" (group spawning " + counter + ")");
									CustomMobSpawnEvent groupEvent = new CustomMobSpawnEvent(
											le,
											CustomMobSpawnEvent.SpawnReason.RANDOM_GROUP,
											customMobName);
									Bukkit.getPluginManager().callEvent(groupEvent);
									// Cancelling the group event removes only this member.
									if (groupEvent.isCancelled())
										le.remove();
								} else {
									CustomMobs.data().debugCall(
											customMobName +
													" denied spawning (spawnlimit) at " +
													lx +
													", " +
													ly +
													", " +
													lz +
													" (group spawning " + counter + ")");
									le.remove();
								}
							}
						} catch (Exception e) {
							// A failure affects only the current member, and the loop goes on. For
							// a CountedError, its code is printed instead of a stack trace.
							System.out.println("An exception occured during spawning of " + customMobName + "!");
							if (e instanceof CountedError) {
								System.out.println("Error Code: " + ((CountedError) e).getErrorCode());
							} else {
								System.out.println("Creating Stacktrace...");
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Group spawning never changes the result. It is false only on a world mismatch or a
		// cancelled first event.
		return spawnable;
	}

	// shortcut - will look in the super too
	public static Method getMethod(Class c, String methodName, Class... paramClasses) {
		// getDeclaredMethod throws on a miss, so the catch retries on the superclass. Parameter
		// types must match exactly. The recursion ends with null after Object.
		try {
			Method m = c.getDeclaredMethod(methodName, paramClasses);
			if (m == null) {
				throw new Exception();
			}
			return m;
		} catch (Exception e) {
			c = c.getSuperclass();
			if (c != null) {
				return getMethod(c, methodName, paramClasses);
			} else {
				return null;
			}
		}
	}

	// returns a List of List containing Spawnlist of all 4 spawn-listtypes of
	// given biome
	public static List<List> getMobLists(Object biomeObject) throws Exception {
		// A null biome gives an empty list instead of four entries.
		List<List> biomeLists = new ArrayList<List>();
		if (biomeObject == null) {
			return biomeLists;
		}
		// Fields are added in the order as, at, au, av, which ListTargets assigns to MONSTER,
		// ANIMAL, WATER and AMBIENT.
		biomeLists.add(Manipulator.getNMSSpawnList("as", biomeObject.getClass(), biomeObject));
		biomeLists.add(Manipulator.getNMSSpawnList("at", biomeObject.getClass(), biomeObject));
		biomeLists.add(Manipulator.getNMSSpawnList("au", biomeObject.getClass(), biomeObject));
		biomeLists.add(Manipulator.getNMSSpawnList("av", biomeObject.getClass(), biomeObject));
		return biomeLists;
	}

}
