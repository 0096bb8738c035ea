/*
 * Registers entity classes in the static maps of the server's EntityTypes class. Each map is read
 * through reflection, changed, and written back. overwriteClasses fills all five maps (name to
 * class, class to name, id to class, class to id, name to id) using each class's name and id from
 * Hooks, replacing any entry already under that key. overwriteSave only adds missing class-to-name
 * and class-to-id entries.
 */
package emp.HellFire.nms;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Implementation
{
	
	private static <K, V> Map<K, V> getEntryMap(String clazz, String field, Class<K> keyClass, Class<V> valueClass)
	{
		try
		{
			// The field is static, so get takes null as its target. The cast is unchecked, so key
			// and value types are not verified.
			Field f = ReflectionUtil.getNMSClass(clazz).getDeclaredField(field);
			f.setAccessible(true);
			return (Map<K, V>) f.get(null);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	private static <K, V> void setEntry(String clazz, String field, Map<K, V> map)
	{
		try
		{
			// Any failure while writing back is silently ignored.
			Field f = ReflectionUtil.getNMSClass(clazz).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, map);
		}
		catch (Exception ex)
		{
		}
		
	}
	
	public static void overwriteClasses(Class<?>[] classes)
	{

		Map<String, Class> nmsFieldC = getEntryMap("EntityTypes", "c", String.class, Class.class);
		Map<Class, String> nmsFieldD = getEntryMap("EntityTypes", "d", Class.class, String.class);
		Map<Integer, Class> nmsFieldE = getEntryMap("EntityTypes", "e", Integer.class, Class.class);
		Map<Class, Integer> nmsFieldF = getEntryMap("EntityTypes", "f", Class.class, Integer.class);
		Map<String, Integer> nmsFieldG = getEntryMap("EntityTypes", "g", String.class, Integer.class);
		
		for (Class<?> clazz : classes)
		{
			// Example: a class reporting "Foo" and 7 yields Foo to class, class to Foo, 7 to
			// class, class to 7, and Foo to 7.
			String name = Hooks.getNMSTypeName(clazz);
			Integer id = Hooks.getNMSTypeId(clazz);
			
			nmsFieldC.put(name, clazz);
			nmsFieldD.put(clazz, name);
			nmsFieldE.put(id, clazz);
			nmsFieldF.put(clazz, id);
			nmsFieldG.put(name, id);
		}
		
		setEntry("EntityTypes", "c", nmsFieldC);
		setEntry("EntityTypes", "d", nmsFieldD);
		setEntry("EntityTypes", "e", nmsFieldE);
		setEntry("EntityTypes", "f", nmsFieldF);
		setEntry("EntityTypes", "g", nmsFieldG);
		
	}
	
	public static void overwriteSave(NMSEntity[] entities)
	{
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (NMSEntity entity : entities)
			classes.add(entity.getEntityClass());
		
		// Collects each entry's plugin class and hands them to the Class[] overload.
		overwriteSave(classes.toArray(new Class[classes.size()]));
	}
	
	public static void overwriteSave(Class<?>[] classes)
	{
		Map<Class, String> nmsFieldD = getEntryMap("EntityTypes", "d", Class.class, String.class);
		Map<Class, Integer> nmsFieldF = getEntryMap("EntityTypes", "f", Class.class, Integer.class);
		
		for (Class<?> clazz : classes)
		{
			String name = Hooks.getNMSTypeName(clazz);
			Integer id = Hooks.getNMSTypeId(clazz);
			
			// Unlike overwriteClasses, existing entries win here, so a class that is already
			// mapped keeps its name and id.
			if (!nmsFieldD.containsKey(clazz))
				nmsFieldD.put(clazz, name);
			
			if (!nmsFieldF.containsKey(clazz))
				nmsFieldF.put(clazz, id);
		}
		
		setEntry("EntityTypes", "d", nmsFieldD);
		setEntry("EntityTypes", "f", nmsFieldF);
	}
	
}
