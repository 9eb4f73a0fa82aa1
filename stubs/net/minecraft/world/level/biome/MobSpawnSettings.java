// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.MobSpawnSettings (the real one can't be had here).
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        spawners.forEach((category, list) -> this.spawners.put(category, WeightedRandomList.m_146328_(list)));
    }

    // getMobs
    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.empty());
    }

    public static class SpawnerData {
        public final EntityType<?> f_48404_; // type
        private final int weight;
        private final int min;
        private final int max;

        public SpawnerData(EntityType<?> type, int weight, int min, int max) {
            this.f_48404_ = type;
            this.weight = weight;
            this.min = min;
            this.max = max;
        }

        /**
         * The game exposes min and max as fields and the weight through getWeight.
         */
        public int weight() { return weight; }
        public int min() { return min; }
        public int max() { return max; }

        @Override
        public String toString() {
            // Prints type*weight(min-max); the game prints type*(min-max):weight.
            return f_48404_ + "*" + weight + "(" + min + "-" + max + ")";
        }
    }
}
