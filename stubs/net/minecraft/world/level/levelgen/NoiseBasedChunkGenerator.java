// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Plain terrain: stone up to the sampler's height, water up to the sea, a grass or sand top. */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final Codec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.create(i -> i.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_),
            NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::m_224341_)
    ).apply(i, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    // generatorSettings
    public Holder<NoiseGeneratorSettings> m_224341_() {
        return settings;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public int m_6337_() {
        return settings.m_203334_().seaLevel();
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Minecraft finds this height by evaluating the noise settings' density functions; this
        // stub reads one height from the sampler.
        int top = randomState.sampler().height(x, z);
        return (type == Heightmap.Types.WORLD_SURFACE_WG ? Math.max(top, m_6337_() - 1) : top) + 1;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
                                                   StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int min = chunk.m_141937_();
        for (int x = chunk.m_7697_().m_45604_(); x <= chunk.m_7697_().m_45608_(); x++) {
            for (int z = chunk.m_7697_().m_45605_(); z <= chunk.m_7697_().m_45609_(); z++) {
                int top = randomState.sampler().height(x, z);
                // Minecraft's noise fill can leave overhangs and caves and can add aquifers; this
                // stub fills each column solid from bedrock up to one height, and then up to just
                // below sea level with water.
                for (int y = min; y <= Math.max(top, m_6337_() - 1); y++) {
                    Block block = y == min ? Blocks.f_50752_ : y <= top ? Blocks.f_50069_ : Blocks.f_49990_;
                    chunk.m_6978_(p.m_122178_(x, y, z), block.m_49966_(), false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    // buildSurface: grass over three dirt on land, four sand under water
    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Minecraft builds the surface from the noise settings' surface rules for each
                // biome; this stub always uses grass over dirt on land and sand under water.
                int top = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, lx, lz) - 1;
                boolean wet = top < m_6337_() - 1;
                for (int y = top; y > Math.max(top - 4, chunk.m_141937_()); y--) {
                    Block block = wet ? Blocks.f_49992_ : y == top ? Blocks.f_50440_ : Blocks.f_50493_;
                    chunk.m_6978_(p.m_122178_(chunk.m_7697_().m_45604_() + lx, y, chunk.m_7697_().m_45605_() + lz), block.m_49966_(), false);
                }
            }
        }
    }

    // applyCarvers: the plain terrain has no caves
    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                          StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving) {
    }
}
