// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource (the real one can't be had here).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;

public abstract class BiomeSource {
    // CODEC: dispatch over the biome source codec registry
    public static final Codec<BiomeSource> f_47888_ = RegistryOps.dispatch(Registries.f_256826_, BiomeSource::m_5820_, codec -> codec);

    private Set<Holder<Biome>> possibleBiomes;

    // codec
    protected abstract Codec<? extends BiomeSource> m_5820_();

    // collectPossibleBiomes
    protected abstract Stream<Holder<Biome>> m_274359_();

    // possibleBiomes (collected once)
    public Set<Holder<Biome>> m_207840_() {
        if (possibleBiomes == null) {
            possibleBiomes = m_274359_().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possibleBiomes;
    }

    // getNoiseBiome, at quart (4-block) coordinates
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
