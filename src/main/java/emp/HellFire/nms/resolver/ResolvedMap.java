package emp.HellFire.nms.resolver;

import emp.HellFire.nms.NMSEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level keys are the MAP_* constants; each section maps a biome, world name or region to the
 * NMS entities listed for it.
 */
public class ResolvedMap extends HashMap<String, Map<Object, List<NMSEntity>>> {

	public static final String MAP_BIOME = "Biome";
	public static final String MAP_WORLD = "World";
	public static final String MAP_REGION = "Region";
	public static final String MAP_NO_BIOME = "NoBiome";
	public static final String EMPTY_KEY = "NoKey";
	
	/**
	 * Private so that instances come only from getEmptyMap, which guarantees that all four
	 * sections exist.
	 */
	private ResolvedMap(){
		//empty constructor, do not initialize
	}
	
	/**
	 * Creates a map with empty biome, world and region sections and an empty no-biome list.
	 * @return the new map
	 */
	public static ResolvedMap getEmptyMap(){
		ResolvedMap map = new ResolvedMap();
		map.put(MAP_BIOME, new HashMap<Object, List<NMSEntity>>());
		map.put(MAP_WORLD, new HashMap<Object, List<NMSEntity>>());
		map.put(MAP_REGION, new HashMap<Object, List<NMSEntity>>());
		map.put(MAP_NO_BIOME, new HashMap<Object, List<NMSEntity>>(){
		{
			// Mobs with no biome are all kept in the list under EMPTY_KEY, so readers must use
			// that key.
			put(EMPTY_KEY, new ArrayList<NMSEntity>());
		}});
		
		
		return map;
	}
	
}
