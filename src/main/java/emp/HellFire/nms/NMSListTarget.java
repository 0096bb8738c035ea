package emp.HellFire.nms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * The NMSListTarget defines all the EntityClass- spawnlists, that are used for biomes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface NMSListTarget {

	// Maps spawn categories to the biome's spawn-list field names. getMobLists reads the same four
	// fields.
	public static enum ListTargets {
		MONSTER("as"), ANIMAL("at"), AMBIENT("av"), WATER("au");

		private String strTarget;

		private ListTargets(String target) {
			strTarget = target;
		}

		public String getStrTarget() {
			return strTarget;
		}
	}

	// The spawnlist field in the biome object
	ListTargets target();

}
