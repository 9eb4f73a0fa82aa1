// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator (the real one can't be had here).
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Unlike Minecraft, which places structures through the structure sets and placements held in the
 * structure state, this stub tries every registered structure on its own grid of 6 by 6 chunk
 * regions, seeded from the level seed and the structure id.
 */
public abstract class ChunkGenerator {
    // The dispatch codec over the chunk generator codec registry.
    public static final Codec<ChunkGenerator> CODEC = RegistryOps.dispatch(Registries.f_256783_, ChunkGenerator::m_6909_, codec -> codec);
    // Structures are tried once per region of SPACING x SPACING chunks, at a chunk picked in its first SPREAD rows/columns.
    private static final int SPACING = 6;
    private static final int SPREAD = 4;

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    // getBiomeSource
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    // codec
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    // getSeaLevel
    public abstract int m_6337_();

    // getBaseHeight: the heightmap's value (one above the top block) the terrain will have at x, z
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState);

    // fillFromNoise
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState,
                                                            StructureManager structureManager, ChunkAccess chunk);

    // buildSurface
    public abstract void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    // applyCarvers
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                                   StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving);

    // createStructures: each registered structure at the chunks its spacing picks, kept when its biomes hold the biome there
    public void m_255037_(RegistryAccess access, ChunkGeneratorStructureState state, StructureManager structureManager,
                          ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos pos = chunk.m_7697_();
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        for (Structure structure : structures) {
            ResourceLocation id = structures.m_7981_(structure);
            long salt = state.m_254887_() + id.hashCode();
            RandomSource random = RandomSource.create(salt * 341873128712L
                    + Math.floorDiv(pos.f_45578_, SPACING) * 132897987541L + Math.floorDiv(pos.f_45579_, SPACING));
            if (Math.floorMod(pos.f_45578_, SPACING) != random.nextInt(SPREAD) || Math.floorMod(pos.f_45579_, SPACING) != random.nextInt(SPREAD)) {
                continue;
            }
            StructureStart start = structure.m_226596_(access, this, biomeSource, state.m_255046_(), templates, state.m_254887_(),
                    pos, 0, chunk.m_183618_(), biome -> structure.m_226559_().m_203333_(biome));
            if (start.m_73603_()) {
                chunk.m_213792_(structure, start);
            }
        }
    }

    // applyBiomeDecoration: places the part inside this chunk of every structure piece that reaches it
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Minecraft's applyBiomeDecoration also places each biome's features, such as ores and
        // trees, step by step; this stub places structure pieces only.
        ChunkPos pos = chunk.m_7697_();
        BoundingBox chunkBox = new BoundingBox(pos.m_45604_(), level.m_141937_(), pos.m_45605_(), pos.m_45608_(), level.m_151558_() - 1, pos.m_45609_());
        RandomSource random = RandomSource.create(pos.m_45588_());
        for (StructureStart start : structureManager.m_220477_(pos, structure -> true)) {
            BlockPos pivot = start.m_73601_().m_162394_();
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().intersects(chunkBox)) {
                    piece.m_213694_(level, structureManager, this, random, chunkBox, pos, pivot);
                }
            }
        }
    }

    // getMobsAt: the biome's spawn list for the category
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(Holder<Biome> biome, StructureManager structureManager,
                                                                     MobCategory category, BlockPos pos) {
        // Minecraft first checks structure spawn overrides at the position before using the
        // biome's list; this stub ignores the structure manager and the position.
        return biome.m_203334_().modifiableBiomeInfo().get().mobSpawnSettings().m_151798_(category);
    }
}
