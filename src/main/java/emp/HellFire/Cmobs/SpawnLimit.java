/*
 * Tracks how many of each named custom mob are alive and enforces per-name spawn limits. update
 * copies the limits from CustomMobs.presavedmobs. addOne records a spawned entity, or removes it
 * at once when the limit is reached, while removeOne only queues the entity's UUID. A repeating
 * task drains that queue into the counts, and all of this state lives in one eagerly created
 * instance.
 */
package emp.HellFire.Cmobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Listener;

public class SpawnLimit implements Listener{

    /**
     * Count of tracked spawns per mob name; only check decrements it.
     */
    private Map<String, Integer> spawned = new HashMap<>();

    /**
     * UUIDs of tracked entities per mob name; canSpawn also compares the size of this list with
     * the limit.
     */
    private Map<String, List<UUID>> spawnedLiving = new HashMap<>();
    /**
     * Limit per mob name as last loaded by update; null or -1 means unlimited.
     */
    private Map<String, Integer> limits = new HashMap<>();
    /**
     * UUIDs queued by removeOne, which check applies and then clears.
     */
    private Map<String, List<UUID>> toRemove = new HashMap<>();

    /**
     * Built when the class loads, and its constructor schedules the timer, so
     * CustomMobs.getCustomMobs must already return the plugin by then.
     */
    private static SpawnLimit ourInstance = new SpawnLimit();

    public static SpawnLimit getInstance() {
        return ourInstance;
    }

    private SpawnLimit() {
        // Runs check every 20 ticks on the main thread, first after 20 ticks, so removals queued by
        // removeOne show up in the counts with up to that delay.
        Bukkit.getScheduler().runTaskTimer(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, 20, 20);
    }

    /**
     * For each queued UUID, lowers that mob's count by one and removes the UUID from its alive
     * list, then empties the queue.
     */
    private void check(){
        for(String s : toRemove.keySet()) {
            for(UUID uuid : toRemove.get(s)) {
                spawned.put(s, spawned.get(s) - 1);
                spawnedLiving.get(s).remove(uuid);
            }
        }
        toRemove.clear();
    }

    private int collect(Map<String, List<LivingEntity>> collectionMap){
        int i = 0;
        for(String key : collectionMap.keySet()){
            i = i + collectionMap.get(key).size();
        }
        return i;
    }


    /**
     * Rebuilds limits from each presaved mob's LIMIT value; the cast expects an Integer or null.
     */
    public void update(){
        limits.clear();
        for(String mob : CustomMobs.presavedmobs.keySet()){
            Integer limit = (Integer) CustomMobs.presavedmobs.get(mob).get("LIMIT");
            limits.put(mob, limit);
        }
    }

    public boolean canSpawn(String mobName){
        if(mobName == null){
            return false;
        }
        Integer limit = getLimit(mobName);
        if(limit == null || limit == -1){
            return true;
        }
        Integer spawn = spawned.get(mobName);
        if(spawn == null){
            return true;
        }
        if (spawnedLiving.get(mobName) == null)
            return true;
        int spawnedMobs = spawnedLiving.get(mobName).size();
        // Both the count and the alive list must be below the limit. For example, with limit 3, a
        // count of 3 gives false, while a count of 2 with 2 alive gives true.
        return spawn < limit && spawnedMobs < limit;
    }

    public List<UUID> getAlive(String mobName) {
        return this.spawnedLiving.get(mobName);
    }

    /**
     * Mobs without a limit are never tracked. When the limit is reached, the entity is removed
     * from the world instead of being recorded.
     */
    public void addOne(String mobName, LivingEntity entity){
        if(mobName == null){
            return;
        }
        Integer limit = getLimit(mobName);
        if(limit == null || limit == -1){
            return;
        }
        if(!canSpawn(mobName)){
            entity.remove();
            return;
        }
        // The count and the UUID list are created together on the first spawn, so a count entry
        // always comes with a list.
        if(spawned.containsKey(mobName)){
            spawned.put(mobName, spawned.get(mobName) + 1);
            List<UUID> entities = spawnedLiving.get(mobName);
            entities.add(entity.getUniqueId());
            spawnedLiving.put(mobName, entities);
        }else{
            spawned.put(mobName, 1);
            List<UUID> list = new ArrayList<UUID>();
            list.add(entity.getUniqueId());
            spawnedLiving.put(mobName, list);
        }
    }

    /**
     * Only queues the UUID, so the counts change on the next check run; mobs that were never
     * counted are ignored.
     */
    public void removeOne(String mobName, LivingEntity entity){
        if(mobName == null){
            return;
        }
        Integer limit = getLimit(mobName);
        if(limit == null || limit == -1){
            return;
        }
        if(spawned.containsKey(mobName)){
            if (toRemove.containsKey(mobName)){
                toRemove.get(mobName).add(entity.getUniqueId());
            } else {
                List<UUID> entities = new ArrayList<>();
                entities.add(entity.getUniqueId());
                toRemove.put(mobName, entities);
            }
        }
    }

    public Integer getLimit(String mob){
        return limits.get(mob);
    }



}
