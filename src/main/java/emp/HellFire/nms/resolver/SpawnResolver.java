package emp.HellFire.nms.resolver;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.SpawnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;

public class SpawnResolver {

	
	/**
	 * Builds a fresh ResolvedMap from the read config. Mobs whose type cannot be resolved are
	 * skipped, and each list holds a given entity at most once.
	 */
	public static ResolvedMap resolve(){
		CustomMobs.data().debugCall("Creating empty resolvermap...");
		ResolvedMap resolvedMap = ResolvedMap.getEmptyMap();
		
		Map<String, HashMap<String, Object>> spawnSettings = CustomMobs.data().getReadConfig();
		CustomMobs.data().debugCall("Available SpawnSettings needed to be resolved: "+spawnSettings.keySet().size());
		for(String mobName: spawnSettings.keySet()){
			CustomMobs.data().debugCall("Resolving: "+mobName);
			HashMap<String, Object> data = spawnSettings.get(mobName); //get at the given name's data
			
			// An unchecked cast: the BIOME value must be a List of Biome or null.
			List<Biome> biomes = (List<Biome>) data.get("BIOME"); //if they want a multibiome configuration.
			World w = (World) data.get("WORLD"); //if they want a specific world configuration.
			// Region is always null here, so the region branch below is never entered.
			Object region = null; //if they want a region configuration (not configured)
			CustomMobs.data().debugCall("Biomes: "+biomes);
			if(biomes!=null) {CustomMobs.data().debugCall("BiomeCount: "+biomes.size());}
			CustomMobs.data().debugCall("World: "+w);
			if(w!=null){
				CustomMobs.data().debugCall("WorldName: "+w.getName());
			}
			CustomMobs.data().debugCall("Region: "+region);
			
			NMSEntity entity = null;
			
			CustomMobs.data().debugCall("Loading typedata...");
			Map<String, Object> preData = CustomMobs.data().getSpecificationProperties(mobName);
			if(preData != null){
				// The TYPE property must exist once the mob's specification properties are
				// present, or this throws NullPointerException.
				String type = preData.get("TYPE").toString();
				CustomMobs.data().debugCall("Saved Type: "+type);
				EntityType entityType = null;
				try {
					entityType = SpawnUtils.getEntityType(type);


				}catch(CountedError countedError) {
					System.out.println("Could not load EntityType for " + mobName + "! Skipping Mob..");
					System.out.println("RawType: "+type);
					System.out.println("ErrorCode: "+countedError.getErrorCode());
					// A bad type skips only this mob; resolving goes on with the rest.
					continue;
				}
				// Types that getEntityClazz does not know give null and are logged and skipped
				// just below.
				entity = SpawnUtils.getEntityClazz(entityType);
				
			}
			if(entity == null){
				NMSEntity.mcLogger.info("Could not load Typedata for "+mobName+"! Skipping...");
			}else{
				CustomMobs.data().debugCall("Typedata loaded for: "+mobName);

				// A mob either goes under each of its biomes or into the no-biome list, never
				// both; the world assignment below happens in either case.
				if(biomes != null && !biomes.isEmpty()){
					CustomMobs.data().debugCall("Assigning configured Biomes...");
					for(Biome b: biomes){
						CustomMobs.data().debugCall("Getting Resolved BiomeMap");
						Map<Object, List<NMSEntity>> map = resolvedMap.get(ResolvedMap.MAP_BIOME); //get at the biome map.
						List<NMSEntity> nmsEntities;
						if(map.containsKey(b)) {
							//this value is a list that is valid, which makes sense we set it as a valid list
							CustomMobs.data().debugCall("There are already mobs configured for Biome "+b.name());
							nmsEntities = map.get(b); //should be [] or [mob1, mob2, mob3...])
						}else{
							//this isn't in the biome map at all.
							CustomMobs.data().debugCall("No mobs currently configured for Biome "+b.name());
							
							nmsEntities = new ArrayList<NMSEntity>();
						}
						if(nmsEntities.contains(entity)) {
							CustomMobs.data().debugCall("No add to biome configuration - already listed.");
						}else {
							CustomMobs.data().debugCall("Added to biome configuration");
							nmsEntities.add(entity);
						}
						//push the list (unmodified if there was a key), into the map, setting the key to the nmsentity list.
						map.put(b, nmsEntities);
					}
					
				}else{
					//no biomes are configured, so add it to the no biome packet.
					
					CustomMobs.data().debugCall("No biomes configured for "+mobName+" - adding it to whole-world spawning...");
					List<NMSEntity> entities = resolvedMap.get(ResolvedMap.MAP_NO_BIOME).get(ResolvedMap.EMPTY_KEY);
					if(entities.contains(entity)) {
						
					}else {
						entities.add(entity);
					}
					CustomMobs.data().debugCall("Added along with "+entities.size()+" other mobs (including "+mobName+")");
				}
				
				if(w != null){
					CustomMobs.data().debugCall("Assigning world for "+mobName);
					CustomMobs.data().debugCall("Getting Resolved WorldMap");
					Map<Object, List<NMSEntity>> map = resolvedMap.get(ResolvedMap.MAP_WORLD);  //this is the world map.
					List<NMSEntity> nmsEntities;
					// World sections are keyed by world name, while biome sections are keyed by
					// the Biome itself.
					if(map.containsKey(w.getName())){
						//name is in the map
						CustomMobs.data().debugCall("There are already mobs configured for world "+w.getName());
						nmsEntities = map.get(w.getName()); //will be either [] or [mob, mob, mob...]
					}else{
						//name is not in the map
						CustomMobs.data().debugCall("No mobs currently configured for world "+w.getName());
						nmsEntities = new ArrayList<NMSEntity>(); //empty list needed to make change
					}
					if(nmsEntities.contains(entity)) {
						CustomMobs.data().debugCall("No add to world configuration - already listed.");
					}else {
						CustomMobs.data().debugCall("Added to world configuration");
						nmsEntities.add(entity);	
					}
					map.put(w.getName(), nmsEntities); //push
				}
				if(region != null){
					CustomMobs.data().debugCall("Gettings resolved RegionMap");
					Map<Object, List<NMSEntity>> regionMap = resolvedMap.get(ResolvedMap.MAP_REGION); //region map
					List<NMSEntity> nmsEntityList;
					if(regionMap.containsKey(region)) {
						//region is in the map
						nmsEntityList = regionMap.get(region); //list will be either [] or [mob, mob, mob...]
					}else{
						//region is not in the map
						nmsEntityList = new ArrayList<NMSEntity>(); //empty list
					}
					
					if(nmsEntityList.contains(entity)) {
						CustomMobs.data().debugCall("No add to region configuration - already listed.");
					}else {
						CustomMobs.data().debugCall("Added to region configuration");	
						nmsEntityList.add(entity);	
					}
					
					regionMap.put(region, nmsEntityList); //push
				}
			}
		}
		CustomMobs.data().debugCall("Done resolving spawn settings.");
		return resolvedMap;
	}
	
}
