/*
 * Picks which configured custom mob replaces a spawn of a given entity type and moves spawn
 * locations onto nearby ground. selectMob joins the world-independent and biome-independent name
 * lists with the preloaded per-world and per-biome lists. It keeps names allowed on both sides and
 * also registered for the type, then draws one by SPAWNRATE through getWeightedRandomMob. The
 * string "frequency" is returned when nothing can be chosen. getEntityType and getEntityClazz turn
 * configured type names into Bukkit entity types and then NMSEntity values.
 */
package emp.HellFire.nms;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.EntityTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;

public class SpawnUtils {

	
	private static final Random r = new Random();

	/**
	 * Any type without a case gives null; SpawnResolver skips a mob whose entity comes back null.
	 */
	public static NMSEntity getEntityClazz(EntityType type){
		switch(type){
		case CREEPER: return  NMSEntity.CREEPER;
		case SKELETON: return NMSEntity.SKELETON;
		case SPIDER: return NMSEntity.SPIDER;
		case GIANT: return NMSEntity.GIANT_ZOMBIE;
		case ZOMBIE: return NMSEntity.ZOMBIE;
		case SLIME: return NMSEntity.SLIME;
		case GHAST: return NMSEntity.GHAST;
		case PIG_ZOMBIE: return NMSEntity.PIG_ZOMBIE;
		case ENDERMAN: return NMSEntity.ENDERMAN;
		case CAVE_SPIDER: return NMSEntity.CAVE_SPIDER;
		case SILVERFISH: return NMSEntity.SILVERFISH;
		case BLAZE: return NMSEntity.BLAZE;
		case MAGMA_CUBE: return NMSEntity.MAGMA_CUBE;
		case WITCH: return NMSEntity.WITCH;
		case PIG: return NMSEntity.PIG;
		case SHEEP: return NMSEntity.SHEEP;
		case COW: return NMSEntity.COW;
		case CHICKEN: return NMSEntity.CHICKEN;
		case WOLF: return NMSEntity.WOLF;
		case OCELOT: return NMSEntity.OCELOT;
		case IRON_GOLEM: return NMSEntity.IRON_GOLEM;
		case HORSE:  return NMSEntity.HORSE;
		case MUSHROOM_COW: return NMSEntity.MUSHROOM;
		case VILLAGER: return NMSEntity.VILLAGER;
		default:
			return null;
		}
	}
	
	@SuppressWarnings({"unchecked"})
	public static String selectMob(final Location where, final EntityType type){
		// With no mobs read from config there is nothing to choose, so the marker is returned
		// before any world or biome lookup.
		if(CustomMobs.data().getReadConfig().keySet().size() == 0){return "frequency";}
		Biome b = where.getBlock().getBiome();
		World world = where.getWorld();
		
		
		List<String> worldPossible = new ArrayList<String>(CustomMobs.data().getWorldIndependentMobs());
		List<String> biomePossible = new ArrayList<String>(CustomMobs.data().getBiomeIndependentMobs());
		
		
		// The preloaded sections are keyed by the World and Biome objects themselves, as the
		// lookups below use them; a missing section leaves only the independent lists.
		Map<Object, List<String>> worldData = (Map<Object, List<String>>) CustomMobs.data().getPreloadedSpawnSettings().get("SPWORLD");

		Map<Object, List<String>> biomeData = (Map<Object, List<String>>) CustomMobs.data().getPreloadedSpawnSettings().get("SPBIOME");

		if(worldData != null){
			List<String> list = worldData.get(world);
			if(list != null){
				if(!list.isEmpty()){
					// Appends to this call's copy, so the plugin's own list stays as read.
					worldPossible.addAll(list);
				}
			}
		}
		
		if(biomeData != null){

			List<String> list = biomeData.get(b);
			if(list != null){
				if(!list.isEmpty()){
					biomePossible.addAll(list);
				}
			}
		}
		
		// A mob must appear on both the world side and the biome side: world [a, b] with biome [b,
		// c] leaves [b].
		List<String> possibleMobs = compare(new ArrayList<List<String>>(){
		{
			add(worldPossible);
			add(biomePossible);
		}});
		
		
		List<String> mobsToSpawn = compare(new ArrayList<List<String>>(){
		{
			add(possibleMobs);
			// A type with no entry is intersected with an empty list, so nothing survives and
			// "frequency" is returned below.
			if(CustomMobs.data().setup().getTypeEntry(type) == null){
				add(new ArrayList<String>());
			}else{
			add(CustomMobs.data().setup().getTypeEntry(type));}
		}});
		
		
		if(mobsToSpawn.size() == 0){return"frequency";}
		HashMap<String, Double> mobs = new HashMap<String, Double>();
		for(String s: mobsToSpawn){
			// The stored SPAWNRATE is unboxed as a Float and widened to double to serve as the
			// weight.
			mobs.put(s, (double) (Float) CustomMobs.data().getReadConfig().get(s).get("SPAWNRATE"));
		}
		return getWeightedRandomMob(mobs);
	}

	
	/**
	 * Keeps entries of the first list that every list contains, in the first list's order,
	 * repeating duplicates from it; null or empty input gives a new empty list, and a single list
	 * is returned itself, not copied.
	 */
	private static <E> List<E> compare( ArrayList<List<E>> arrayList) {
		List<E> returnable = new ArrayList<E>();
		if(arrayList == null) {return returnable;}
		if(arrayList.isEmpty()){return returnable;}
		if(arrayList.size() == 1){
			return arrayList.get(0);
		}else{
			for(E entry: arrayList.get(0)){
				boolean b = true;
				for(List<E> l: arrayList){
					if(!l.contains(entry)){b = false;}
				}
				if(b){returnable.add(entry);}
			}
		}
		return returnable;
	}
	
	/**
	 * Each key draws -ln(u)/weight and the smallest draw wins, so a key is chosen with probability
	 * weight/total. With weights 1 and 3, the second wins 3 times in 4. Weights of zero or less
	 * are never chosen, and if none is positive the result is the "frequency" marker.
	 */
	private static String getWeightedRandomMob(final Map<String, Double> weights){
	    String result = "frequency";
	    double bestValue = Double.MAX_VALUE;

	    for (String key : weights.keySet()) {
	        if(weights.get(key)<=0){
	        	
        } else {
	        final double value = -Math.log(r.nextDouble()) / weights.get(key);
	        if(value<bestValue){
	            bestValue = value;
	            result = key;
	        }
        }
    }
    return result;
}
	
	
	/**
	 * Location.add changes wh in place, so the caller's location moves too, by 0 to 4 blocks on
	 * each axis.
	 */
	public static Location toRand(Location wh){
		Location nw = wh.add(r.nextInt(5), r.nextInt(5), r.nextInt(5));
		// The clone lets the downward walk leave nw untouched. If the block just below nw is not
		// air, iterateDown steps down one and back up, the result equals nw, and the upward search
		// runs instead.
		Location newL = iterateDown(nw.clone());
		if(newL.equals(nw)){
			newL = iterateUp(nw);
		}
		
		
		
		return newL;
	}


	/**
	 * Moves nw itself one block per step, at most 15, and stops at the first air block; with none,
	 * it ends 15 blocks up.
	 */
	private static Location iterateUp(Location nw) {
		Location last = nw;
		for(int x =0;x<15;x++){
			nw = nw.add(0, 1, 0);
			if(nw.getBlock().getType().equals(Material.AIR)){return nw;}
			last = nw;
		}
		
		return last;
	}


	/**
	 * last and nw are the same object, since subtract changes it in place, so adding one back
	 * gives the block just above the first non-air block; if all 15 below are air, the result is
	 * 15 blocks down.
	 */
	private static Location iterateDown(Location nw) {
		Location last = nw;
		for(int x =0;x<15;x++){
			nw = nw.subtract(0, 1, 0);
			if(nw.getBlock().getType().equals(Material.AIR)){}
			else{return last.add(0, 1, 0);}
			last = nw;
		}
		
		return last;
	}

	/**
	 * Names are matched ignoring case, and each branch throws CountedError with its own id, so a
	 * failed lookup shows which name caused it.
	 */
	public static EntityType getEntityType(String str) throws CountedError {
		if(str.equalsIgnoreCase("witherskeleton")){
			try {
				return EntityTypeEnum.SKELETON.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(310);
			}
		}
		if(str.equalsIgnoreCase("babyzombie")){
			try {
				return EntityTypeEnum.ZOMBIE.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(320);
			}
		}
		if(str.equalsIgnoreCase("babypigman")){
			try {
				return EntityTypeEnum.PIG_ZOMBIE.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(330);
			}
		}
		if(str.equalsIgnoreCase("babyvillager")){
			try {
				return EntityTypeEnum.VILLAGER.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(340);
			}
		}
		if(str.equalsIgnoreCase("slime")){
			try {
				return EntityTypeEnum.SLIME.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(350);
			}
		}
		if(str.equalsIgnoreCase("lavaslime")){
			try {
				return EntityTypeEnum.MAGMA_CUBE.getEntityType();
			}catch(Throwable tr) {
				throw CountedError.createWithId(360);
			}
		}
		
		try {
			// Any other name is passed on to fromName as it is.
			return EntityTypeEnum.fromName(str).getEntityType();
		} catch(Throwable tr) {
			throw CountedError.createWithId(370);
		}
	}
		
	
	
}
