package emp.HellFire.nms;

/*
 * NMSReflector is used to find the plugin's NMS classes for the running server
 * version
 */
public class NMSReflector {

	public static Class<?> hookNMS(String className) {
		try {
			// For example, "EntityZombie" loads emp.HellFire.nms.<NMS_VERSION>.NMSEntityZombie. A
			// missing class yields null.
			return Class.forName("emp.HellFire.nms." + NMSUtils.NMS_VERSION + ".NMS" + className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Adds the Entity prefix, so "Zombie" becomes NMSEntityZombie.
	 */
	public static Class<?> hookNMSEntity(String entityName) {
		return hookNMS("Entity" + entityName);
	}
}
