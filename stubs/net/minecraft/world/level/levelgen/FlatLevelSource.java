// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.FlatLevelSource (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The superflat world: bedrock, two dirt, grass, all in one biome. */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * Minecraft's flat generator is saved with full flat settings (layers, biome, structure
     * overrides), and it takes its layers from those settings; this stub saves only the biome and
     * always uses the same four layers.
     */
    public static final Codec<FlatLevelSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            Biome.f_47431_.fieldOf("biome").forGetter(g -> g.biome)
    ).apply(i, FlatLevelSource::new));
    private static final Block[] LAYERS = {Blocks.f_50752_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_50440_};

    private final Holder<Biome> biome;

    public FlatLevelSource(Holder<Biome> biome) {
        super(new BiomeSource() {
            @Override
            protected Codec<? extends BiomeSource> m_5820_() {
                // Minecraft's flat generator uses a fixed biome source with its own codec, so that
                // source can be saved; this stub's source throws when its codec is asked for.
                throw new UnsupportedOperationException("saved as part of the flat generator");
            }

            @Override
            protected Stream<Holder<Biome>> m_274359_() {
                return Stream.of(biome);
            }

            @Override
            public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
                return biome;
            }
        });
        this.biome = biome;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public int m_6337_() {
        return -63;
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return heightAccessor.m_141937_() + LAYERS.length;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
                                                   StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_7697_().m_45604_(); x <= chunk.m_7697_().m_45608_(); x++) {
            for (int z = chunk.m_7697_().m_45605_(); z <= chunk.m_7697_().m_45609_(); z++) {
                for (int i = 0; i < LAYERS.length; i++) {
                    chunk.m_6978_(p.m_122178_(x, chunk.m_141937_() + i, z), LAYERS[i].m_49966_(), false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                          StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving) {
    }
}
