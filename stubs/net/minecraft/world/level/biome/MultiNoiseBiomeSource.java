// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.MultiNoiseBiomeSource (the real one can't be had here):
// a plain overworld source picking biomes by region.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;

/** Regions of 128 blocks get a land biome each; low terrain gets an ocean, deep ground a cave biome now and then. */
public class MultiNoiseBiomeSource extends BiomeSource {
    public static final Codec<MultiNoiseBiomeSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("preset").forGetter(s -> "minecraft:overworld")
    ).apply(i, preset -> new MultiNoiseBiomeSource(RegistryOps.current().m_175515_(Registries.f_256952_))));

    private final List<Holder<Biome>> all;
    private final List<Holder<Biome>> land = new ArrayList<>();
    private final List<Holder<Biome>> oceans = new ArrayList<>();
    private final List<Holder<Biome>> deepOceans = new ArrayList<>();
    private final List<Holder<Biome>> caves = new ArrayList<>();

    /** Takes the biomes of the tag minecraft:is_overworld. */
    public MultiNoiseBiomeSource(Registry<Biome> biomes) {
        this.all = biomes.getTag(new ResourceLocation("minecraft", "is_overworld"));
        for (Holder<Biome> holder : all) {
            String path = biomes.m_7981_(holder.m_203334_()).getPath();
            if (path.startsWith("deep_") && path.endsWith("ocean")) {
                deepOceans.add(holder);
            } else if (path.endsWith("ocean")) {
                oceans.add(holder);
            } else if (path.endsWith("caves") || path.equals("deep_dark")) {
                caves.add(holder);
            } else if (!path.matches(".*(river|beach|shore)")) {
                land.add(holder);
            }
        }
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return all.stream();
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        int x = quartX << 2;
        int z = quartZ << 2;
        // The game picks the biome nearest the sampled climate point in its parameter list; this
        // picks by a hashed 128-block region and the terrain height, with caves only below y 0 and
        // only in one region in four.
        long region = sampler.hash(Math.floorDiv(x, 128), Math.floorDiv(z, 128)) >>> 1;
        int height = sampler.height(x, z);
        List<Holder<Biome>> pick = (quartY << 2) < 0 && region % 4 == 0 ? caves
                : height < 54 ? deepOceans : height < 62 ? oceans : land;
        return pick.get((int) (region % pick.size()));
    }
}
