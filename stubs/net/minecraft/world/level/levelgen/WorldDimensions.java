// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.WorldDimensions (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The world's dimensions; only the overworld here. */
public final class WorldDimensions {
    private final ChunkGenerator overworld;

    public WorldDimensions(ChunkGenerator overworld) {
        this.overworld = overworld;
    }

    // overworld: its chunk generator
    public ChunkGenerator m_246737_() {
        return overworld;
    }

    // replaceOverworldGenerator
    public WorldDimensions m_246747_(RegistryAccess access, ChunkGenerator generator) {
        return new WorldDimensions(generator);
    }
}
