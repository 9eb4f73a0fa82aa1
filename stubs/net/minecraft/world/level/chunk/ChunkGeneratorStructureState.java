// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (the real one can't be had here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.RandomState;

public final class ChunkGeneratorStructureState {
    private final long seed;
    private final RandomState randomState;

    public ChunkGeneratorStructureState(long seed, RandomState randomState) {
        this.seed = seed;
        this.randomState = randomState;
    }

    // getLevelSeed
    public long m_254887_() {
        return seed;
    }

    // randomState
    public RandomState m_255046_() {
        return randomState;
    }
}
