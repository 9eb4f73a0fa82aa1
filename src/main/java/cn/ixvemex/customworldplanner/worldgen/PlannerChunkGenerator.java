/*
 * Generates a noise-based world limited to a square of the plan's radius and applies per-cell
 * planning rules to the inherited stages. At the structure-start step it drops starts the plan
 * disallows, picks at most one weighted forced structure per chunk, moves it onto a scored flat
 * spot and records a foundation footprint. Template landmarks are resolved once for the whole
 * plan, yield to overlapping higher-priority rivals, and are split into per-chunk stamps. The
 * surface and feature steps level the foundations and paste the stamps. Shared state sits in
 * concurrent maps keyed by packed coordinates, and every choice derives from the seed, so chunks
 * agree whatever order they generate in.
 */
package cn.ixvemex.customworldplanner.worldgen;

import cn.ixvemex.customworldplanner.GeneratedMod;
import cn.ixvemex.customworldplanner.data.FilterMode;
import cn.ixvemex.customworldplanner.worldgen.landmark.LandmarkSlices;
import cn.ixvemex.customworldplanner.worldgen.landmark.TemplateLandmarkStructure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlannerChunkGenerator extends NoiseBasedChunkGenerator {
    /**
     * Serializes the generator as its planner biome source plus noise settings, in the same order
     * the constructor takes them.
     */
    public static final Codec<PlannerChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    PlannerBiomeSource.CODEC.fieldOf("biome_source").forGetter(PlannerChunkGenerator::plannerBiomeSource),
                    NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::m_224341_)
            )
            .apply(instance, PlannerChunkGenerator::new));
    /**
     * Separate salts xored into seed-derived hashes, so the selection, chance, id and priority
     * draws for the same cell come from independent hash streams.
     */
    private static final long STRUCTURE_SELECTION_SALT = 0x21f0aaad915f3d59L;
    private static final long STRUCTURE_CHANCE_SALT = 0x6c8e9cf570932bd5L;
    private static final long STRUCTURE_ID_SALT = 0x4f1bbcdc6762c2f5L;
    private static final long LANDMARK_PRIORITY_SALT = 0x51a6e99b27f4c0d3L;
    /**
     * Width of the sloped skirt around a foundation core; surfaceAt drops one block per two of
     * distance, so the outer edge at distance 8 sits 4 below the core.
     */
    private static final int FOUNDATION_MARGIN = 8;
    /**
     * Caps how far a foundation core reaches from its structure's centre, and how far around a
     * forced placement point the height override applies.
     */
    private static final int MAX_FOUNDATION_RADIUS = 64;
    /**
     * Sentinel for "no forced structure" that is compared with ==; resolved ids are either this
     * exact instance or entries from a cell's list, so identity checks hold.
     */
    private static final ResourceLocation NO_FORCED_STRUCTURE = ResourceLocation.m_135820_("custom_world_planner:none");

    private final PlannerBiomeSource plannerBiomeSource;
    /**
     * Foundations per packed chunk key; each list is replaced by an immutable copy on update, so
     * readers never see one mid-edit.
     */
    private final Map<Long, List<ForcedFoundation>> forcedFoundations = new ConcurrentHashMap<>();
    /**
     * Set only while a forced structure's start is being generated on this thread, so height
     * queries near the chosen spot report one flat level.
     */
    private final ThreadLocal<SurfacePlacement> forcedSurfaceContext = new ThreadLocal<>();
    /**
     * Resolved forced structure id per packed cell key, so every chunk and the landmark pass agree
     * on one choice per cell.
     */
    private final Map<Long, ResourceLocation> forcedStructureChoices = new ConcurrentHashMap<>();
    /**
     * Landmark anchor per packed cell key; an empty Optional records a rejected landmark so it is
     * not recomputed.
     */
    private final Map<Long, Optional<AnchoredLandmark>> landmarkAnchors = new ConcurrentHashMap<>();
    /**
     * Pending landmark stamps per chunk; a chunk's entry is removed when it is stamped, so each
     * chunk pastes its slices once.
     */
    private final Map<Long, List<LandmarkStamp>> landmarkStamps = new ConcurrentHashMap<>();
    /**
     * Template sizes per template id; empty means the template failed to load or its size is out
     * of range.
     */
    private final Map<ResourceLocation, Optional<Vec3i>> landmarkSizes = new ConcurrentHashMap<>();
    /**
     * Guards the one-time landmark resolution; volatile so the unlocked first check sees the write
     * made inside the lock.
     */
    private volatile boolean templateLandmarksComputed;

    /**
     * Keeps a typed reference to the biome source because plan() reads the RuntimePlan from it.
     */
    public PlannerChunkGenerator(PlannerBiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings);
        this.plannerBiomeSource = biomeSource;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return GeneratedMod.PLANNER_CHUNK_GENERATOR.get();
    }

    @Override
    public int m_214096_(int blockX, int blockZ, Heightmap.Types heightmap, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // While a forced placement is active on this thread, any column within
        // MAX_FOUNDATION_RADIUS on both axes reports its baseY for every heightmap type. With a
        // spot at x=100, z=40, column 164,40 is overridden, but 165,40 falls through to the
        // inherited height.
        SurfacePlacement forcedSurface = forcedSurfaceContext.get();
        if (forcedSurface != null && Math.abs(blockX - forcedSurface.x()) <= MAX_FOUNDATION_RADIUS && Math.abs(blockZ - forcedSurface.z()) <= MAX_FOUNDATION_RADIUS) {
            return forcedSurface.baseY();
        }
        return super.m_214096_(blockX, blockZ, heightmap, heightAccessor, randomState);
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // Chunks that lie wholly outside the planned square skip this stage and are returned
        // unchanged.
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return CompletableFuture.completedFuture(chunk);
        }
        return super.m_213974_(executor, blender, randomState, structureManager, chunk);
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // Outside the plan nothing is built. Inside, foundations are first rebuilt from the
        // structure starts that reference this chunk, so a foundation is still applied when this
        // generator instance never registered it, and only then written over the fresh surface.
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return;
        }
        super.m_214194_(region, structureManager, randomState, chunk);
        restoreForcedFoundations(structureManager, chunk);
        applyForcedFoundations(chunk);
    }

    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carving) {
        // Chunks outside the planned square are not carved either.
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return;
        }
        super.m_213679_(region, seed, randomState, biomeManager, structureManager, chunk, carving);
    }

    @Override
    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return;
        }
        super.m_255037_(registryAccess, structureState, structureManager, chunk, templateManager);
        // After the inherited starts exist, any start whose structure the plan rejects at this
        // chunk is replaced by the empty start. The entry set is copied first because entries of
        // the same map are replaced during the loop.
        Registry<Structure> structures = registryAccess.m_175515_(Registries.f_256944_);
        int blockX = chunk.m_7697_().m_151390_();
        int blockZ = chunk.m_7697_().m_151393_();
        for (Map.Entry<Structure, StructureStart> entry : new ArrayList<>(chunk.m_6633_().entrySet())) {
            ResourceLocation id = structures.m_7981_(entry.getKey());
            if (id != null && !plan().allowsStructure(blockX, blockZ, id)) {
                chunk.m_213792_(entry.getKey(), StructureStart.f_73561_);
            }
        }
        // Runs after the filter, so the filter never revisits the forced start; landmarks come
        // last and are resolved for the whole plan at once.
        createForcedStructure(registryAccess, structureState, chunk, templateManager, structures);
        stampTemplateLandmarks(structures, structureState, chunk, templateManager);
    }

    /**
     * Picks one forced structure for this chunk and writes its start. Candidate cells are drawn by
     * weight from a hash of seed, chunk key, salt and profile id, and resolveForcedStructureId
     * then decides whether that cell really builds and which id it uses. Only a real structure
     * that is not a template landmark proceeds: its start is generated with every biome accepted
     * and flat heights around the chosen spot, then moved there, and its final bounds are
     * registered as a foundation.
     */
    private void createForcedStructure(
            RegistryAccess registryAccess,
            ChunkGeneratorStructureState structureState,
            ChunkAccess chunk,
            StructureTemplateManager templateManager,
            Registry<Structure> structures
    ) {
        List<RuntimePlan.RuntimeCell> candidates = plan().forcedStructureCellsForChunk(chunk.m_7697_());
        if (candidates.isEmpty()) {
            return;
        }
        long seed = structureState.m_254887_();
        // The profile id's hash fills the upper 32 bits, so two profiles that share a seed draw
        // differently.
        long chunkHash = RuntimePlan.mix(seed ^ chunk.m_7697_().m_45588_() ^ STRUCTURE_SELECTION_SALT ^ ((long) plan().profileId().hashCode() << 32));
        RuntimePlan.RuntimeCell selectedCell = selectForcedStructureCell(candidates, chunkHash);
        ResourceLocation structureId = resolveForcedStructureId(selectedCell, seed);
        String warningKey = selectedCell.x() + ":" + selectedCell.z() + ":" + structureId;
        if (structureId == NO_FORCED_STRUCTURE) {
            return;
        }
        Structure structure = structures.m_7745_(structureId);
        if (structure == null) {
            PlannerWorldEvents.reportGenerationWarning(warningKey, "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的强制结构 " + structureId + " 已不存在，已跳过生成。");
            return;
        }
        // 模板建筑由 stampTemplateLandmarks 统一结算支配权后印入地形，不走结构起始点的生成流程。
        if (structure instanceof TemplateLandmarkStructure) {
            return;
        }
        // 规划区域格优先于结构自身的群系限制：生成时忽略群系判断，
        // 但结构自身的尺寸与维度条件仍然保留。
        if (selectedCell.biome().isPresent() && !structure.m_226559_().m_203333_(selectedCell.biome().get())) {
            PlannerWorldEvents.reportGenerationWarning(
                    warningKey + ":surface-override",
                    "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的群系不在 " + structureId
                            + " 的原生群系列表中；已使用空旷地表强制模式，水域将自动形成陆地支撑。"
            );
        }
        // The spot is scored before the thread-local is set, so scoring reads real terrain heights
        // rather than the flat override.
        SurfacePlacement placement = findSurfacePlacement(selectedCell, structureState.m_255046_(), chunk);
        // A stored start is reused only when valid; otherwise a new one is generated whose last
        // argument accepts every biome holder, which is how the cell's biome rule overrides the
        // structure's own.
        StructureStart start = chunk.m_213652_(structure);
        if (start == null || !start.m_73603_()) {
            forcedSurfaceContext.set(placement);
            try {
                start = structure.m_226596_(
                        registryAccess,
                        this,
                        this.plannerBiomeSource,
                        structureState.m_255046_(),
                        templateManager,
                        seed,
                        chunk.m_7697_(),
                        0,
                        chunk.m_183618_(),
                        ignored -> true
                );
            } finally {
                // Cleared in finally so an exception cannot leave later height queries on this
                // worker thread flattened.
                forcedSurfaceContext.remove();
            }
        }
        if (!start.m_73603_()) {
            PlannerWorldEvents.reportGenerationWarning(warningKey, "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的结构算法拒绝生成 " + structureId + "；已尝试忽略群系限制并提供平坦地表，但其自身尺寸或维度条件仍不满足。");
            return;
        }
        RelocatedStructure relocated = moveStructureToOpenSurface(start, placement, chunk);
        if (relocated == null) {
            PlannerWorldEvents.reportGenerationWarning(warningKey, "区域格 " + selectedCell.x() + ", " + selectedCell.z() + " 的 " + structureId + " 没有可放置的结构组件，已跳过生成。");
            return;
        }
        // The moved start replaces the stored one, and its moved bounds become the foundation, so
        // the terrain is levelled where the structure actually stands.
        chunk.m_213792_(structure, relocated.start());
        registerFoundation(warningKey, relocated.bounds());
    }

    /**
     * Shifts every piece so the centre of the combined box lands on the placement x/z and its
     * bottom lands on targetBaseY. targetBaseY is lowered so the top stays 2 under the chunk's
     * upper bound, and rejected when below the lower bound plus 2. E.g. baseY 70, span 30, upper
     * bound 320: min(70, 288) = 70, and a box bottom at 40 moves up by 30.
     */
    private RelocatedStructure moveStructureToOpenSurface(StructureStart start, SurfacePlacement placement, ChunkAccess chunk) {
        List<StructurePiece> pieces = new ArrayList<>(start.m_73602_());
        if (pieces.isEmpty()) {
            return null;
        }
        BoundingBox originalBounds = new PiecesContainer(pieces).m_192756_();
        int targetBaseY = Math.min(placement.baseY(), chunk.m_151558_() - originalBounds.m_71057_() - 2);
        if (targetBaseY < chunk.m_141937_() + 2) {
            return null;
        }
        int moveX = placement.x() - originalBounds.m_162394_().m_123341_();
        int moveY = targetBaseY - originalBounds.m_162396_();
        int moveZ = placement.z() - originalBounds.m_162394_().m_123343_();
        for (StructurePiece piece : pieces) {
            piece.m_6324_(moveX, moveY, moveZ);
        }
        // The piece objects are moved in place; a new start wraps them with the original start's
        // other three values.
        StructureStart relocated = new StructureStart(start.m_226861_(), start.m_163625_(), start.m_73608_(), new PiecesContainer(pieces));
        return new RelocatedStructure(relocated, relocated.m_73601_());
    }

    /**
     * Clips the cell's block square to the planned world, then scores a 3x3 grid at -6, 0 and +6
     * around its centre, each clamped into the clipped square, and keeps the lowest score, the
     * earlier one on ties. E.g. cellSize 32, cell x 1, radius 1000: x 32..63, centre 32+31/2 = 47,
     * candidates 41, 47, 53.
     */
    private SurfacePlacement findSurfacePlacement(RuntimePlan.RuntimeCell cell, RandomState randomState, ChunkAccess heightAccessor) {
        long rawMinX = (long) cell.x() * plan().cellSize();
        long rawMinZ = (long) cell.z() * plan().cellSize();
        int minX = (int) Math.max(-plan().radius(), rawMinX);
        int minZ = (int) Math.max(-plan().radius(), rawMinZ);
        int maxX = (int) Math.min(plan().radius(), rawMinX + plan().cellSize() - 1L);
        int maxZ = (int) Math.min(plan().radius(), rawMinZ + plan().cellSize() - 1L);
        // When clipping leaves max below min, the centre falls back to the minimum edge.
        int centerX = minX + Math.max(0, maxX - minX) / 2;
        int centerZ = minZ + Math.max(0, maxZ - minZ) / 2;
        SurfacePlacement best = null;
        int[] offsets = {-6, 0, 6};
        for (int offsetX : offsets) {
            for (int offsetZ : offsets) {
                int candidateX = Math.max(minX, Math.min(maxX, centerX + offsetX));
                int candidateZ = Math.max(minZ, Math.min(maxZ, centerZ + offsetZ));
                SurfacePlacement candidate = scoreSurfacePlacement(candidateX, candidateZ, centerX, centerZ, randomState, heightAccessor);
                if (best == null || candidate.score() < best.score()) {
                    best = candidate;
                }
            }
        }
        return best == null ? new SurfacePlacement(centerX, m_6337_() + 1, centerZ, Integer.MAX_VALUE) : best;
    }

    /**
     * Samples floor and water-top heights at the point and four diagonal offsets of 5. Score is
     * relief times 32 plus total water depth times 2 plus Manhattan distance from the centre, so
     * flat dry ground near the centre wins. E.g. floors 64, 64, 65, 66, 64, no water, distance 6:
     * score 2*32+6 = 70, baseY round(64.6) = 65.
     */
    private SurfacePlacement scoreSurfacePlacement(int x, int z, int centerX, int centerZ, RandomState randomState, ChunkAccess heightAccessor) {
        int[][] samples = {{0, 0}, {-5, -5}, {-5, 5}, {5, -5}, {5, 5}};
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;
        int total = 0;
        int waterDepth = 0;
        for (int[] sample : samples) {
            int sampleX = x + sample[0];
            int sampleZ = z + sample[1];
            int floor = m_214096_(sampleX, sampleZ, Heightmap.Types.OCEAN_FLOOR_WG, heightAccessor, randomState);
            int surface = m_214096_(sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
            minimum = Math.min(minimum, floor);
            maximum = Math.max(maximum, floor);
            total += floor;
            waterDepth += Math.max(0, surface - floor);
        }
        // Never below one above m_6337_, the same level applyForcedFoundations uses to tell
        // above-water columns from the rest.
        int baseY = Math.max(m_6337_() + 1, Math.round((float) total / samples.length));
        int distance = Math.abs(x - centerX) + Math.abs(z - centerZ);
        int score = (maximum - minimum) * 32 + waterDepth * 2 + distance;
        return new SurfacePlacement(x, baseY, z, score);
    }

    /**
     * Core is the structure bounds widened by 2, clipped to MAX_FOUNDATION_RADIUS from the box
     * centre, levelled one below the box bottom so the lowest layer rests on the fill. E.g. bounds
     * x 100..140, centre 120: core 98..142; a box -150..150 centred at 0 is clipped to -64..64.
     */
    private void registerFoundation(String id, BoundingBox structureBounds) {
        int centerX = structureBounds.m_162394_().m_123341_();
        int centerZ = structureBounds.m_162394_().m_123343_();
        int coreMinX = Math.max(structureBounds.m_162395_() - 2, centerX - MAX_FOUNDATION_RADIUS);
        int coreMaxX = Math.min(structureBounds.m_162399_() + 2, centerX + MAX_FOUNDATION_RADIUS);
        int coreMinZ = Math.max(structureBounds.m_162398_() - 2, centerZ - MAX_FOUNDATION_RADIUS);
        int coreMaxZ = Math.min(structureBounds.m_162401_() + 2, centerZ + MAX_FOUNDATION_RADIUS);
        ForcedFoundation foundation = new ForcedFoundation(id, coreMinX, coreMaxX, coreMinZ, coreMaxZ, structureBounds.m_162396_() - 1);
        spreadFoundation(foundation);
    }

    /**
     * Core spans the template footprint plus 2 blocks on each side: origin x - 2 through origin x
     * + size + 1, since the last template column is origin + size - 1. It has no radius cap and is
     * levelled one below the origin.
     */
    private void registerLandmarkFoundation(String id, AnchoredLandmark anchor) {
        BlockPos origin = anchor.origin();
        Vec3i size = anchor.size();
        ForcedFoundation foundation = new ForcedFoundation(
                id,
                origin.m_123341_() - 2,
                origin.m_123341_() + size.m_123341_() + 1,
                origin.m_123343_() - 2,
                origin.m_123343_() + size.m_123343_() + 1,
                origin.m_123342_() - 1
        );
        spreadFoundation(foundation);
    }

    /**
     * Adds the foundation to every chunk its outer box touches; floorDiv keeps negative
     * coordinates in the right chunk, so x -1 maps to chunk -1, not 0. An id already present in a
     * chunk is not added again, so re-registering from restoreForcedFoundations keeps the first
     * entry.
     */
    private void spreadFoundation(ForcedFoundation foundation) {
        int minChunkX = Math.floorDiv(foundation.outerMinX(), 16);
        int maxChunkX = Math.floorDiv(foundation.outerMaxX(), 16);
        int minChunkZ = Math.floorDiv(foundation.outerMinZ(), 16);
        int maxChunkZ = Math.floorDiv(foundation.outerMaxZ(), 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                long key = chunkKey(chunkX, chunkZ);
                // compute is atomic per key, so concurrent registrations into one chunk cannot
                // drop each other's entries.
                forcedFoundations.compute(key, (ignored, existing) -> {
                    List<ForcedFoundation> merged = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
                    if (merged.stream().noneMatch(entry -> entry.id().equals(foundation.id()))) {
                        merged.add(foundation);
                    }
                    return List.copyOf(merged);
                });
            }
        }
    }

    // —— 模板建筑的支配权结算与分区块印入 ——————————

    private void stampTemplateLandmarks(Registry<Structure> structures, ChunkGeneratorStructureState structureState, ChunkAccess chunk, StructureTemplateManager templateManager) {
        if (templateLandmarksComputed) {
            return;
        }
        synchronized (this) {
            if (templateLandmarksComputed) {
                return;
            }
            long seed = structureState.m_254887_();
            for (RuntimePlan.RuntimeCell cell : plan().cells()) {
                if (cell.forcedStructures().isEmpty()) {
                    continue;
                }
                ResourceLocation structureId = resolveForcedStructureId(cell, seed);
                if (structureId == NO_FORCED_STRUCTURE) {
                    continue;
                }
                Structure structure = structures.m_7745_(structureId);
                if (structure instanceof TemplateLandmarkStructure landmark) {
                    long cellKey = structureCellKey(cell.x(), cell.z());
                    landmarkAnchors.computeIfAbsent(cellKey, ignored -> computeLandmarkAnchor(cell, structureId, landmark, structureState, templateManager, chunk, structures));
                }
            }
            // Set only after the whole loop, inside the lock, so no thread returns early while
            // anchors are still being computed.
            templateLandmarksComputed = true;
        }
    }

    /**
     * If two threads compute at once, putIfAbsent keeps the first value and both return it, so a
     * cell never yields two different ids.
     */
    private ResourceLocation resolveForcedStructureId(RuntimePlan.RuntimeCell cell, long seed) {
        long key = structureCellKey(cell.x(), cell.z());
        ResourceLocation cached = forcedStructureChoices.get(key);
        if (cached != null) {
            return cached;
        }
        ResourceLocation resolved = computeForcedStructureId(cell, seed);
        ResourceLocation previous = forcedStructureChoices.putIfAbsent(key, resolved);
        return previous == null ? resolved : previous;
    }

    /**
     * Three draws. The anchor chunk's weighted pick must land on this cell; then cellHash mod 100
     * must be below forcedStructureWeight; then a further hash indexes the id list. With weight
     * 30, a remainder of 29 passes and 30 fails.
     */
    private ResourceLocation computeForcedStructureId(RuntimePlan.RuntimeCell cell, long seed) {
        // 以格的锚点区块作为选择依据，结果与从哪个区块开始生成无关，
        // 各区块对同一格的判断因此保持一致。
        ChunkPos anchor = plan().structureAnchorChunk(cell.x(), cell.z());
        long chunkHash = RuntimePlan.mix(seed ^ anchor.m_45588_() ^ STRUCTURE_SELECTION_SALT ^ ((long) plan().profileId().hashCode() << 32));
        List<RuntimePlan.RuntimeCell> candidates = plan().forcedStructureCellsForChunk(anchor);
        if (candidates.isEmpty() || !selectForcedStructureCell(candidates, chunkHash).equals(cell)) {
            return NO_FORCED_STRUCTURE;
        }
        long cellHash = RuntimePlan.mix(chunkHash ^ ((long) cell.x() << 32) ^ (cell.z() & 0xffffffffL) ^ STRUCTURE_CHANCE_SALT);
        // Unsigned remainder keeps the value in 0..99 even for negative hashes.
        if (Long.remainderUnsigned(cellHash, 100L) >= cell.forcedStructureWeight()) {
            return NO_FORCED_STRUCTURE;
        }
        List<ResourceLocation> ids = cell.forcedStructures();
        int idIndex = (int) Long.remainderUnsigned(RuntimePlan.mix(cellHash ^ STRUCTURE_ID_SALT), ids.size());
        return ids.get(idIndex);
    }

    /**
     * Centres the template on the best surface spot: origin x = spot x - size/2, so a 9-wide
     * template at x 47 covers 43..51. It is rejected when it cannot fit vertically, leaves the
     * planned square or loses dominance; only winners are distributed into stamps and foundations.
     */
    private Optional<AnchoredLandmark> computeLandmarkAnchor(RuntimePlan.RuntimeCell cell, ResourceLocation structureId, TemplateLandmarkStructure landmark, ChunkGeneratorStructureState structureState, StructureTemplateManager templateManager, ChunkAccess chunk, Registry<Structure> structures) {
        Optional<Vec3i> sizeOpt = landmarkTemplateSize(landmark.templateId(), templateManager);
        if (sizeOpt.isEmpty()) {
            return Optional.empty();
        }
        Vec3i size = sizeOpt.get();
        SurfacePlacement placement = findSurfacePlacement(cell, structureState.m_255046_(), chunk);
        int baseY = Math.min(placement.baseY(), chunk.m_151558_() - size.m_123342_() - 2);
        if (baseY < chunk.m_141937_() + 2) {
            PlannerWorldEvents.reportGenerationWarning("landmark:" + cell.x() + ":" + cell.z() + ":" + structureId, "区域格 " + cell.x() + ", " + cell.z() + " 的 " + structureId + " 高度放不下（建筑高 " + size.m_123342_() + "），已跳过生成。");
            return Optional.empty();
        }
        BlockPos origin = new BlockPos(placement.x() - size.m_123341_() / 2, baseY, placement.z() - size.m_123343_() / 2);
        int radius = plan().radius();
        // Long arithmetic keeps the far-edge tests from overflowing.
        if (origin.m_123341_() < -radius || (long) origin.m_123341_() + size.m_123341_() - 1L > radius || origin.m_123343_() < -radius || (long) origin.m_123343_() + size.m_123343_() - 1L > radius) {
            PlannerWorldEvents.reportGenerationWarning("landmark:" + cell.x() + ":" + cell.z() + ":bounds", "区域格 " + cell.x() + ", " + cell.z() + " 的 " + structureId + " 占地 " + size.m_123341_() + "×" + size.m_123343_() + " 超出规划世界边界（半径 " + radius + "），已跳过。");
            return Optional.empty();
        }
        if (!winsLandmarkDominance(cell, size, structureState.m_254887_(), structures, templateManager)) {
            return Optional.empty();
        }
        AnchoredLandmark anchor = new AnchoredLandmark(structureCellKey(cell.x(), cell.z()), cell.x(), cell.z(), structureId, landmark.templateId(), origin, size);
        distributeLandmark(anchor);
        return Optional.of(anchor);
    }

    /**
     * True when no higher-priority landmark cell in the window could overlap this footprint. E.g.
     * cellSize 32 and two 40-wide templates: a rival at dx 2, dz 0 gives gapX 32 and gapZ -32, and
     * 64 < 80, so this cell yields; at dx 3 gapX is 64 and 128 is not below 80, so it does not.
     */
    private boolean winsLandmarkDominance(RuntimePlan.RuntimeCell cell, Vec3i size, long seed, Registry<Structure> structures, StructureTemplateManager templateManager) {
        long myPriority = landmarkPriority(cell.x(), cell.z(), seed);
        RuntimePlan plan = plan();
        int cellSize = plan.cellSize();
        // 搜索窗口由自身尺寸加上模板单轴上限决定，更大的对手也在窗口内；优先级只由种子与格坐标
        // 决定（相同时按格坐标排序），因此结论与生成顺序无关。
        int windowX = (size.m_123341_() + LandmarkSlices.MAX_SUPPORTED_SIZE + 2 * cellSize - 1) / (2 * cellSize) + 1;
        int windowZ = (size.m_123343_() + LandmarkSlices.MAX_SUPPORTED_SIZE + 2 * cellSize - 1) / (2 * cellSize) + 1;
        for (int dx = -windowX; dx <= windowX; dx++) {
            for (int dz = -windowZ; dz <= windowZ; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                RuntimePlan.RuntimeCell other = plan.cellAtGrid(cell.x() + dx, cell.z() + dz);
                if (other == null || other.forcedStructures().isEmpty()) {
                    continue;
                }
                ResourceLocation otherId = resolveForcedStructureId(other, seed);
                if (otherId == NO_FORCED_STRUCTURE) {
                    continue;
                }
                Structure otherStructure = structures.m_7745_(otherId);
                if (!(otherStructure instanceof TemplateLandmarkStructure otherLandmark)) {
                    continue;
                }
                Optional<Vec3i> otherSizeOpt = landmarkTemplateSize(otherLandmark.templateId(), templateManager);
                if (otherSizeOpt.isEmpty()) {
                    continue;
                }
                long otherPriority = landmarkPriority(other.x(), other.z(), seed);
                // Rivals with lower priority are ignored; on equal priority the cell with the
                // smaller x, then the smaller z, ranks lower, so exactly one of two tied cells
                // yields.
                if (otherPriority < myPriority
                        || otherPriority == myPriority && (other.x() < cell.x() || other.x() == cell.x() && other.z() < cell.z())) {
                    continue;
                }
                Vec3i otherSize = otherSizeOpt.get();
                // 按两格之间的最小间距估算，占地可能重叠时让位给优先级更高的一方。
                long gapX = (long) Math.abs(dx) * cellSize - cellSize;
                long gapZ = (long) Math.abs(dz) * cellSize - cellSize;
                if (2L * gapX < size.m_123341_() + otherSize.m_123341_() && 2L * gapZ < size.m_123343_() + otherSize.m_123343_()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Depends only on seed and cell coordinates, with x and z scaled by separate constants before
     * mixing, so every chunk computes the same ordering.
     */
    private static long landmarkPriority(int cellX, int cellZ, long seed) {
        return RuntimePlan.mix(seed ^ (cellX * 0x9E3779B97F4A7C15L) ^ (cellZ * 0xC2B2AE3D27D4EB4FL) ^ LANDMARK_PRIORITY_SALT);
    }

    /**
     * Records one stamp per overlapped chunk, deduplicated by cell key, then registers the
     * foundation under the same x:z:structureId key format that forced structures use.
     */
    private void distributeLandmark(AnchoredLandmark anchor) {
        int minChunkX = Math.floorDiv(anchor.origin().m_123341_(), 16);
        int maxChunkX = Math.floorDiv(anchor.origin().m_123341_() + anchor.size().m_123341_() - 1, 16);
        int minChunkZ = Math.floorDiv(anchor.origin().m_123343_(), 16);
        int maxChunkZ = Math.floorDiv(anchor.origin().m_123343_() + anchor.size().m_123343_() - 1, 16);
        LandmarkStamp stamp = new LandmarkStamp(anchor.cellKey(), anchor.templateId(), anchor.origin());
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                long key = chunkKey(chunkX, chunkZ);
                landmarkStamps.compute(key, (ignored, existing) -> {
                    List<LandmarkStamp> merged = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
                    if (merged.stream().noneMatch(entry -> entry.cellKey() == stamp.cellKey())) {
                        merged.add(stamp);
                    }
                    return List.copyOf(merged);
                });
            }
        }
        registerLandmarkFoundation(anchor.cellX() + ":" + anchor.cellZ() + ":" + anchor.structureId(), anchor);
    }

    /**
     * Removes this chunk's stamps before pasting, so each landmark is pasted here once; each paste
     * is limited to this chunk by passing its minimum block x and z, using the template manager
     * taken from the level.
     */
    private void stampLandmarkSlices(WorldGenLevel level, ChunkAccess chunk) {
        ChunkPos pos = chunk.m_7697_();
        List<LandmarkStamp> stamps = landmarkStamps.remove(chunkKey(pos.f_45578_, pos.f_45579_));
        if (stamps == null || stamps.isEmpty()) {
            return;
        }
        StructureTemplateManager manager = level.m_6018_().m_215082_();
        for (LandmarkStamp stamp : stamps) {
            LandmarkSlices.stamp(stamp.templateId(), manager, level, stamp.origin(), pos.m_45604_(), pos.m_45605_());
        }
    }

    /**
     * Loads each template once; a failed load or a size outside 1..MAX_SUPPORTED_SIZE on any axis
     * is cached as empty and warned under a per-template key.
     */
    private Optional<Vec3i> landmarkTemplateSize(ResourceLocation templateId, StructureTemplateManager manager) {
        return landmarkSizes.computeIfAbsent(templateId, id -> {
            StructureTemplate template = manager.m_230407_(id).orElse(null);
            if (template == null) {
                PlannerWorldEvents.reportGenerationWarning("landmark-template:" + id, "建筑模板 " + id + " 无法加载，相关强制生成已跳过。");
                return Optional.empty();
            }
            Vec3i size = template.m_163801_();
            if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0
                    || size.m_123341_() > LandmarkSlices.MAX_SUPPORTED_SIZE || size.m_123342_() > LandmarkSlices.MAX_SUPPORTED_SIZE
                    || size.m_123343_() > LandmarkSlices.MAX_SUPPORTED_SIZE) {
                PlannerWorldEvents.reportGenerationWarning("landmark-template:" + id, "建筑模板 " + id + " 尺寸 " + size.m_123341_() + "x" + size.m_123342_() + "x" + size.m_123343_() + " 不在 1~256 支持范围内，已跳过。");
                return Optional.empty();
            }
            return Optional.of(size);
        });
    }

    /**
     * Packs x into the low 32 bits and z into the high 32; masking stops a negative x from
     * spilling sign bits into z, so (-1, 2) gives 0x00000002FFFFFFFF.
     */
    private static long structureCellKey(int x, int z) {
        return (x & 0xffffffffL) | ((z & 0xffffffffL) << 32);
    }

    /**
     * A valid start counts as forced when its id is listed among the forced structures of the cell
     * holding its chunk; its bounds are registered under the same key format, which
     * spreadFoundation deduplicates.
     */
    private void restoreForcedFoundations(StructureManager structureManager, ChunkAccess chunk) {
        Registry<Structure> structures = structureManager.m_220521_().m_175515_(Registries.f_256944_);
        for (StructureStart start : structureManager.m_220477_(chunk.m_7697_(), ignored -> true)) {
            if (start == null || !start.m_73603_()) {
                continue;
            }
            ResourceLocation structureId = structures.m_7981_(start.m_226861_());
            RuntimePlan.RuntimeCell anchorCell = plan().cellAtBlock(start.m_163625_().m_151390_(), start.m_163625_().m_151393_());
            if (structureId == null || anchorCell == null || !anchorCell.forcedStructures().contains(structureId)) {
                continue;
            }
            String foundationId = anchorCell.x() + ":" + anchorCell.z() + ":" + structureId;
            registerFoundation(foundationId, start.m_73601_());
        }
    }

    /**
     * Per column, the highest surface among overlapping foundations wins, clamped between the
     * lower bound plus 1 and the upper bound minus 2. Above-water columns are cleared to
     * Blocks.f_50016_ from desired+1 to the old top. Filling starts just above the old floor or 3
     * below desired, whichever is lower. E.g. desired 70 and floor 61 give f_50069_ at 62..66,
     * f_50493_ at 67..69, and a top block at 70.
     */
    private void applyForcedFoundations(ChunkAccess chunk) {
        List<ForcedFoundation> foundations = forcedFoundations.get(chunkKey(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_));
        if (foundations == null || foundations.isEmpty()) {
            return;
        }
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int localX = 0; localX < 16; localX++) {
            int blockX = minX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int blockZ = minZ + localZ;
                int desiredSurface = Integer.MIN_VALUE;
                for (ForcedFoundation foundation : foundations) {
                    desiredSurface = Math.max(desiredSurface, foundation.surfaceAt(blockX, blockZ));
                }
                if (desiredSurface == Integer.MIN_VALUE) {
                    continue;
                }
                desiredSurface = Math.max(chunk.m_141937_() + 1, Math.min(chunk.m_151558_() - 2, desiredSurface));
                int worldTop = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ) - 1;
                int oceanFloor = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, localX, localZ) - 1;
                boolean aboveWater = desiredSurface >= m_6337_();
                if (aboveWater) {
                    for (int y = Math.max(desiredSurface + 1, chunk.m_141937_()); y <= worldTop && y < chunk.m_151558_(); y++) {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ), Blocks.f_50016_.m_49966_(), false);
                    }
                }
                int fillStart = Math.max(chunk.m_141937_(), Math.min(oceanFloor + 1, desiredSurface - 3));
                for (int y = fillStart; y <= desiredSurface; y++) {
                    if (y == desiredSurface) {
                        // The top block is Blocks.f_50440_ above water and Blocks.f_50493_
                        // otherwise.
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ), (aboveWater ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_(), false);
                    } else if (y >= desiredSurface - 3) {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ), Blocks.f_50493_.m_49966_(), false);
                    } else {
                        chunk.m_6978_(cursor.m_122178_(blockX, y, blockZ), Blocks.f_50069_.m_49966_(), false);
                    }
                }
            }
        }
        chunk.m_8092_(true);
    }

    /**
     * Weighted pick: the hash modulo the total weight, then each weight subtracted until the value
     * goes negative. E.g. weights 30, 50, 20 and remainder 45: 45-30 = 15, 15-50 = -35, so the
     * second cell wins. The final return is the fallback for a loop that ends without a pick.
     */
    private static RuntimePlan.RuntimeCell selectForcedStructureCell(List<RuntimePlan.RuntimeCell> candidates, long hash) {
        int totalWeight = 0;
        for (RuntimePlan.RuntimeCell cell : candidates) {
            totalWeight += cell.forcedStructureWeight();
        }
        int selectedWeight = (int) Long.remainderUnsigned(hash, totalWeight);
        for (RuntimePlan.RuntimeCell cell : candidates) {
            selectedWeight -= cell.forcedStructureWeight();
            if (selectedWeight < 0) {
                return cell;
            }
        }
        return candidates.get(candidates.size() - 1);
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(Holder<Biome> biome, StructureManager structureManager, MobCategory category, BlockPos position) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> delegated = super.m_223133_(biome, structureManager, category, position);
        RuntimePlan.RuntimeCell cell = plan().cellAtBlock(position.m_123341_(), position.m_123343_());
        if (cell == null || cell.entityMode() == FilterMode.NONE && cell.forcedEntities().isEmpty()) {
            return delegated;
        }
        List<MobSpawnSettings.SpawnerData> entries = new ArrayList<>();
        boolean atForcedHeight = position.m_123342_() == cell.forcedEntityHeight();
        for (MobSpawnSettings.SpawnerData data : delegated.m_146338_()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(data.f_48404_);
            // 不在强制高度时，普通生成池不接纳强制单位。
            if (id != null && cell.forcedEntities().contains(id) && !atForcedHeight
                    || id != null && !plan().allowsEntity(position.m_123341_(), position.m_123343_(), id)) {
                continue;
            }
            entries.add(data);
        }
        if (atForcedHeight) {
            for (ResourceLocation id : cell.forcedEntities()) {
                EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(id);
                if (entityType == null || entityType.m_20674_() != category || !entityType.m_20654_()) {
                    continue;
                }
                entries.removeIf(existingData -> existingData.f_48404_ == entityType);
                entries.add(new MobSpawnSettings.SpawnerData(entityType, cell.forcedEntityWeight(), 1, 1));
            }
        }
        return WeightedRandomList.m_146328_(entries);
    }

    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        if (!intersectsPlannedWorld(chunk.m_7697_())) {
            return;
        }
        applyForcedFoundations(chunk);
        super.m_213609_(level, chunk, structureManager);
        stampLandmarkSlices(level, chunk);
    }

    /**
     * True when the chunk's block span overlaps -radius..radius on both axes; with radius 100,
     * chunk 6 (blocks 96..111) is kept and chunk 7 (112..127) is not.
     */
    public boolean intersectsPlannedWorld(ChunkPos chunk) {
        int radius = plan().radius();
        return chunk.m_45608_() >= -radius && chunk.m_45604_() <= radius && chunk.m_45609_() >= -radius && chunk.m_45605_() <= radius;
    }

    public PlannerBiomeSource plannerBiomeSource() {
        return this.plannerBiomeSource;
    }

    /**
     * Read through the biome source on every call, so the generator and the biome source share one
     * plan.
     */
    public RuntimePlan plan() {
        return this.plannerBiomeSource.plan();
    }

    /**
     * Same packing as structureCellKey, applied to chunk coordinates for forcedFoundations and
     * landmarkStamps.
     */
    private static long chunkKey(int x, int z) {
        return (x & 0xffffffffL) | ((z & 0xffffffffL) << 32);
    }

    /**
     * Candidate spot: a lower score is better, and baseY is the level the structure's bottom is
     * placed on.
     */
    private record SurfacePlacement(int x, int baseY, int z, int score) {
    }

    private record RelocatedStructure(StructureStart start, BoundingBox bounds) {
    }

    /** 模板建筑在某一格结算支配权后确定的落点。 */
    private record AnchoredLandmark(long cellKey, int cellX, int cellZ, ResourceLocation structureId, ResourceLocation templateId, BlockPos origin, Vec3i size) {
    }

    /** 某个区块需要贴入的一份局部模板。 */
    private record LandmarkStamp(long cellKey, ResourceLocation templateId, BlockPos origin) {
    }

    /**
     * Core rectangle, inclusive at both ends, and the Y level the core is levelled to.
     */
    private record ForcedFoundation(String id, int minX, int maxX, int minZ, int maxZ, int surfaceY) {
        private int outerMinX() {
            return this.minX - FOUNDATION_MARGIN;
        }

        private int outerMaxX() {
            return this.maxX + FOUNDATION_MARGIN;
        }

        private int outerMinZ() {
            return this.minZ - FOUNDATION_MARGIN;
        }

        private int outerMaxZ() {
            return this.maxZ + FOUNDATION_MARGIN;
        }

        /**
         * MIN_VALUE outside the outer box; inside, uses the larger axis distance from the core and
         * drops one block per two, rounded up, so distance 0 keeps surfaceY, 1 and 2 give
         * surfaceY-1, and 3 gives surfaceY-2.
         */
        private int surfaceAt(int x, int z) {
            if (x < outerMinX() || x > outerMaxX() || z < outerMinZ() || z > outerMaxZ()) {
                return Integer.MIN_VALUE;
            }
            int distanceX = x < this.minX ? this.minX - x : Math.max(0, x - this.maxX);
            int distanceZ = z < this.minZ ? this.minZ - z : Math.max(0, z - this.maxZ);
            int distance = Math.max(distanceX, distanceZ);
            return this.surfaceY - (distance + 1) / 2;
        }
    }
}
