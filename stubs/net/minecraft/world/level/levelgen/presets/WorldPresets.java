// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.presets.WorldPresets (the real one can't be had here).
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {
    }

    /** The default world: overworld noise settings and the region biome source. */
    public static WorldDimensions normal(RegistryAccess access) {
        return new WorldDimensions(new NoiseBasedChunkGenerator(new MultiNoiseBiomeSource(access.m_175515_(Registries.f_256952_)),
                access.m_175515_(Registries.NOISE_SETTINGS).getHolder(new ResourceLocation("minecraft", "overworld")).orElseThrow()));
    }

    /** The superflat world, all plains. */
    public static WorldDimensions flat(RegistryAccess access) {
        return new WorldDimensions(new FlatLevelSource(
                access.m_175515_(Registries.f_256952_).getHolder(new ResourceLocation("minecraft", "plains")).orElseThrow()));
    }
}
