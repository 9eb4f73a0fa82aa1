// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (the real one can't be had here):
// drives the generation of a square of chunks (saving and reloading their structure starts after the starts stage)
// and answers questions about the result.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerLevel {
    private final RegistryAccess.Frozen access;
    private final ChunkGenerator generator;
    private final long seed;
    private final StructureTemplateManager templates;
    private final RandomState randomState;
    private final StructureManager structureManager;
    private final Map<Long, ChunkAccess> chunks = new LinkedHashMap<>();

    public ServerLevel(RegistryAccess.Frozen access, ChunkGenerator generator, long seed, StructureTemplateManager templates) {
        this.access = access;
        this.generator = generator;
        this.seed = seed;
        this.templates = templates;
        this.randomState = new RandomState(seed);
        this.structureManager = new StructureManager(access, this);
    }

    // getStructureManager: the structure template manager
    public StructureTemplateManager m_215082_() {
        return templates;
    }

    /**
     * Generates the chunks -r..r around the origin stage by stage: starts, noise, surface, carvers, decoration.
     * After the starts stage each chunk's starts are saved and loaded back, as in a world closed and reopened then.
     */
    public void generate(int r) {
        List<ChunkAccess> fresh = new ArrayList<>();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                ChunkPos pos = new ChunkPos(x, z);
                if (!chunks.containsKey(pos.m_45588_())) {
                    ChunkAccess chunk = new ProtoChunk(pos);
                    chunks.put(pos.m_45588_(), chunk);
                    fresh.add(chunk);
                }
            }
        }
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(seed, randomState);
        // One region covers every generated chunk, where the game gives each step a region of only
        // the nearby chunks, so writes can reach farther here.
        WorldGenRegion region = new WorldGenRegion(this);
        fresh.forEach(c -> generator.m_255037_(access, state, structureManager, c, templates));
        fresh.forEach(this::reloadStarts);
        fresh.forEach(c -> generator.m_213974_(Runnable::run, Blender.empty(), randomState, structureManager, c).join());
        fresh.forEach(c -> generator.m_214194_(region, structureManager, randomState, c));
        fresh.forEach(c -> generator.m_213679_(region, seed, randomState, new BiomeManager(), structureManager, c, GenerationStep.Carving.AIR));
        // Chunks on the rim are decorated without all their neighbours, and writes into a chunk
        // not generated are dropped; the game waits until a chunk's neighbours exist.
        fresh.forEach(c -> generator.m_213609_(region, c, structureManager));
    }

    /**
     * Writes the chunk's starts as the game saves them (structure id, chunk, references, each piece through
     * createTag; an invalid start has no pieces) to JSON, and puts back the starts read from it.
     */
    private void reloadStarts(ChunkAccess chunk) {
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        // JSON stands in for the NBT that the game writes for these starts.
        JsonObject saved = new JsonObject();
        chunk.m_6633_().forEach((structure, start) -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("ChunkX", start.m_163625_().f_45578_);
            tag.addProperty("ChunkZ", start.m_163625_().f_45579_);
            tag.addProperty("references", start.m_73608_());
            JsonArray children = new JsonArray();
            start.m_73602_().forEach(piece -> children.add(piece.createTag(context).toJson()));
            tag.add("Children", children);
            saved.add(structures.m_7981_(structure).toString(), tag);
        });
        chunk.m_6633_().clear();
        saved.asMap().forEach((id, element) -> {
            JsonObject tag = element.getAsJsonObject();
            List<StructurePiece> pieces = new ArrayList<>();
            tag.getAsJsonArray("Children").forEach(piece -> pieces.add(StructurePiece.load(context, CompoundTag.fromJson(piece.getAsJsonObject()))));
            Structure structure = structures.m_7745_(new ResourceLocation(id));
            chunk.m_213792_(structure, pieces.isEmpty() ? StructureStart.f_73561_ : new StructureStart(structure,
                    new ChunkPos(tag.get("ChunkX").getAsInt(), tag.get("ChunkZ").getAsInt()), tag.get("references").getAsInt(), new PiecesContainer(pieces)));
        });
    }

    /** The generated chunk at chunk coordinates x, z, or null. */
    public ChunkAccess chunkAt(int chunkX, int chunkZ) {
        return chunks.get(new ChunkPos(chunkX, chunkZ).m_45588_());
    }

    public Holder<Biome> biomeAt(int x, int y, int z) {
        // Samples the source at the plain quart cell; the game goes through BiomeManager, which
        // shifts the cell near its edges, and through the chunk's stored biomes.
        return generator.m_62218_().m_203407_(x >> 2, y >> 2, z >> 2, randomState.sampler());
    }

    /** One above the top non-air block (the minimum height where nothing was generated). */
    public int surfaceHeight(int x, int z) {
        ChunkAccess chunk = chunkAt(x >> 4, z >> 4);
        return chunk == null ? -64 : chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, x & 15, z & 15);
    }

    public BlockState blockAt(int x, int y, int z) {
        ChunkAccess chunk = chunkAt(x >> 4, z >> 4);
        // Air where no chunk was generated here; the game's level would load or generate that
        // chunk.
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(new BlockPos(x, y, z));
    }

    public BlockEntity blockEntityAt(int x, int y, int z) {
        ChunkAccess chunk = chunkAt(x >> 4, z >> 4);
        return chunk == null ? null : chunk.m_7702_(new BlockPos(x, y, z));
    }

    public List<MobSpawnSettings.SpawnerData> mobsAt(int x, int y, int z, MobCategory category) {
        return generator.m_223133_(biomeAt(x, y, z), structureManager, category, new BlockPos(x, y, z)).m_146338_();
    }

    /** The valid starts stored in the generated chunks, by structure id. */
    public Map<ResourceLocation, List<StructureStart>> structureStarts() {
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        Map<ResourceLocation, List<StructureStart>> byId = new TreeMap<>();
        for (ChunkAccess chunk : chunks.values()) {
            chunk.m_6633_().forEach((structure, start) -> {
                if (start.m_73603_()) {
                    byId.computeIfAbsent(structures.m_7981_(structure), id -> new ArrayList<>()).add(start);
                }
            });
        }
        return byId;
    }
}
