package cn.ixvemex.customworldplanner.worldgen;

import cn.ixvemex.customworldplanner.GeneratedMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports world generation problems to the log, each key only once, so a problem that recurs in
 * every chunk does not flood it.
 */
public final class PlannerWorldEvents {
    // Keys already reported. Worker threads generate chunks in parallel, so the set is concurrent.
    private static final Set<String> REPORTED_KEYS = ConcurrentHashMap.newKeySet();

    private PlannerWorldEvents() {
    }

    public static void reportGenerationWarning(String key, String message) {
        // add is atomic: when threads race on one key, only the one that inserts it logs.
        if (REPORTED_KEYS.add(key)) {
            GeneratedMod.LOGGER.warn(message);
        }
    }
}
