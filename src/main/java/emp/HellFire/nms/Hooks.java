/*
 * Invokes the static no-argument methods getNMSTypeName, getNMSTypeId and getNMSTypeClass on a
 * given class through ReflectionUtil, and returns null on any exception. getNMS passes straight
 * through to NMSReflector.hookNMS.
 */
package emp.HellFire.nms;

/*
 * Convenience shortcut to just plain return values
 */
public class Hooks {
	
	public static String getNMSTypeName(Class<?> clazz)
	{
		try
		{
			return (String)ReflectionUtil.getMethod("getNMSTypeName", clazz, 0).invoke(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static Integer getNMSTypeId(Class<?> clazz)
	{
		try
		{
			return (Integer)ReflectionUtil.getMethod("getNMSTypeId", clazz, 0).invoke(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static Class<?> getNMSTypeClass(Class<?> clazz)
	{
		try
		{
			return (Class<?>)ReflectionUtil.getMethod("getNMSTypeClass", clazz, 0).invoke(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static Class<?> getNMS(String className) {
		return NMSReflector.hookNMS(className);
	}
}
