package emp.HellFire.Cmobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bukkit.entity.EntityType;
import org.junit.Test;

/**
 * Every spawn rests on the type resolution of FileReader: the names a mob file may hold and the
 * names the tool saves.
 */
public class EntityTypeResolutionTest {

	@Test
	public void everyAllowedNameAndEveryToolNameResolves() throws CountedError {
		for (String name : AllowedMobs.MOBS) {
			FileReader.getEntityType(name);
			FileReader.getEntityType(name.toLowerCase());
		}
		assertEquals(EntityType.SKELETON, FileReader.getEntityType("witherskeleton"));
		assertEquals(EntityType.MAGMA_CUBE, FileReader.getEntityType("LAVASLIME"));
		assertEquals(EntityType.IRON_GOLEM, FileReader.getEntityType("VILLAGERGOLEM"));
		assertEquals(EntityType.OCELOT, FileReader.getEntityType("OZELOT"));
		assertEquals(EntityType.MUSHROOM_COW, FileReader.getEntityType("Mushroom"));
		for (EntityTypeEnum type : EntityTypeEnum.values()) {
			assertEquals(type.getEntityType(), FileReader.getEntityType(type.getEntityType().getName()));
		}
	}

	@Test
	public void unknownNameGivesCode370() {
		try {
			FileReader.getEntityType("Dragon");
			fail();
		} catch (CountedError e) {
			assertEquals(370, e.getErrorCode());
		}
	}
}
