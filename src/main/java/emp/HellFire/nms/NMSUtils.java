package emp.HellFire.nms;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class NMSUtils {
	
	/**
	 * Resolved once at class load. Every version-specific lookup depends on it.
	 */
	public static final String NMS_VERSION = ReflectionUtil.getNMSVersion();
	
	/*
	 * Tries to hook into a certain class from net.minecraft.server
	 *
	 * - Returns Class<?> on success
	 * - Returns null on failure
	 */
	public static Class<?> getNMSClass(String className)
	{
		try
		{
			return ReflectionUtil.getNMSClass(className);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/*
	 * Gets an instance of an object through constructor parameters
	 * 
	 * On failure, it will return null.
	 */
	public static <T> T getNMSClassInstance(Class<T> nmsClass, Object... params) {
		// Any failure gives null.
		try {
			return ReflectionUtil.getNMSClassInstance(nmsClass, params);
		} catch (Exception e) {
			return null;
		}
	}
	
	/*
	 * Sets a static field to a certain value.
	 */
	public static void setStaticField(Field f, Object value)
	{
		// A null target addresses the static field.
		setField(f, null, value);
	}

	/*
	 * Sets a field to a certain value
	 */
	public static void setField(Field f, Object toSet, Object value)
	{
		// Final fields go through setFinal and others through setValue. Failures in either path
		// are not reported.
		if (Modifier.isFinal(f.getModifiers()))
			try
			{
				ReflectionUtil.setFinal(f, toSet, value);
			}
			catch (Exception e)
			{
			}
		else
			try
			{
				ReflectionUtil.setValue(f, toSet, value);
			}
			catch (Exception e)
			{
			}
	}

}
