package emp.HellFire.nms;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.bukkit.Bukkit;

/**
 * Reflection shortcuts for the version-named server packages (net.minecraft.server.<version> and
 * org.bukkit.craftbukkit.<version>).
 */
public class ReflectionUtil {

	/**
	 * The version part of the running server's package, e.g. "v1_7_R4" for
	 * org.bukkit.craftbukkit.v1_7_R4.CraftServer.
	 */
	public static String getNMSVersion() {
		String pkg = Bukkit.getServer().getClass().getPackage().getName();
		// Takes everything after the last dot of the server's package name:
		// org.bukkit.craftbukkit.v1_7_R4 gives v1_7_R4.
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	/**
	 * net.minecraft.server.<version>.<name>
	 */
	public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
		// Every call reads the version again; nothing is cached.
		return Class.forName("net.minecraft.server." + getNMSVersion() + "." + name);
	}

	/**
	 * org.bukkit.craftbukkit.<version>.<subPackage>.<name>; an empty (or null) subPackage means
	 * the version package itself.
	 */
	public static Class<?> getCBClass(String subPackage, String name) throws ClassNotFoundException {
		String pkg = "org.bukkit.craftbukkit." + getNMSVersion();
		if (subPackage != null && !subPackage.isEmpty()) {
			pkg += "." + subPackage;
		}
		return Class.forName(pkg + "." + name);
	}

	/**
	 * Creates an instance through the first constructor (of any visibility) whose parameters
	 * accept the given values; primitive parameters accept their wrappers.
	 */
	public static <T> T getNMSClassInstance(Class<T> clazz, Object... params) throws Exception {
		// getDeclaredConstructors has no fixed order, so if two constructors fit, which one is
		// used isn't fixed.
		for (Constructor<?> c : clazz.getDeclaredConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length != params.length) {
				continue;
			}
			boolean fits = true;
			// No widening: an int parameter accepts an Integer but not a Long or Short.
			for (int i = 0; i < types.length && fits; i++) {
				if (params[i] == null) {
					// null fits any reference parameter but no primitive one.
					fits = !types[i].isPrimitive();
				} else {
					// wrap() turns int into Integer etc. and leaves reference types as they are
					fits = MethodType.methodType(types[i]).wrap().returnType().isInstance(params[i]);
				}
			}
			if (fits) {
				c.setAccessible(true);
				return clazz.cast(c.newInstance(params));
			}
		}
		throw new NoSuchMethodException(clazz.getName() + " has no constructor for the given parameters");
	}

	/**
	 * The first method with this name and number of parameters, declared on the class or else on
	 * the nearest superclass that has one. Made accessible.
	 */
	public static Method getMethod(String name, Class<?> clazz, int paramCount) throws NoSuchMethodException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Matches by name and parameter count only. Among overloads with the same count,
				// the first one getDeclaredMethods returns wins.
				if (m.getName().equals(name) && m.getParameterTypes().length == paramCount) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name + " with " + paramCount + " parameters");
	}

	/**
	 * Sets a field that is not final; target is null for a static field.
	 */
	public static void setValue(Field f, Object target, Object value) throws Exception {
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Sets a final field; target is null for a static field. A static field first loses its final
	 * flag, which the JVM allows up to Java 11 (later ones throw here).
	 */
	public static void setFinal(Field f, Object target, Object value) throws Exception {
		// Only static finals need the flag cleared. For an instance final field, setAccessible in
		// setValue already lets Field.set write it.
		if (Modifier.isStatic(f.getModifiers())) {
			Field modifiers = Field.class.getDeclaredField("modifiers");
			modifiers.setAccessible(true);
			modifiers.setInt(f, f.getModifiers() & ~Modifier.FINAL);
		}
		setValue(f, target, value);
	}

}
