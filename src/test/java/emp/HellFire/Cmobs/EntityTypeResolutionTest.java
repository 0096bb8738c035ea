package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Every spawn rests on the type resolution of FileReader: the names a mob file may hold. */
public class EntityTypeResolutionTest {

	@Test
	public void everyAllowedNameResolves() throws CountedError {
		// Each allowed name must resolve both as written and in lower case without a CountedError.
		for (String name : AllowedMobs.MOBS) {
			FileReader.getEntityType(name);
			FileReader.getEntityType(name.toLowerCase());
		}
	}

	@Test
	public void unknownNameGivesCode370() {
		try {
			// An unknown name must throw CountedError with code 370.
			FileReader.getEntityType("Dragon");
			fail();
		} catch (CountedError e) {
			assertEquals(370, e.getErrorCode());
		}
	}
}
