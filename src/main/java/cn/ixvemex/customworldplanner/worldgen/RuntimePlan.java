/*
 * Turns an editable plan profile into an immutable grid of cells that world generation queries for
 * biome, entity and structure rules by block position. The constructor builds a packed-coordinate
 * index from grid position to cell, and a second index from anchor chunk to the cells that carry
 * forced structures. Both the codec and fromProfile go through that constructor, so decoded plans
 * get the same indexes. Biome lookups move the sample point with deterministic value noise to
 * soften cell borders. Entity and structure checks use the unmoved position.
 */
package cn.ixvemex.customworldplanner.worldgen;

import cn.ixvemex.customworldplanner.data.FilterMode;
import cn.ixvemex.customworldplanner.data.PlanCell;
import cn.ixvemex.customworldplanner.data.PlanProfile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;

public final class RuntimePlan {
    /**
     * Decoding calls the public constructor, so both indexes are rebuilt from the decoded cell
     * list. An absent transition_scale decodes as 1.0.
     */
    public static final Codec<RuntimePlan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("profile_id").forGetter(RuntimePlan::profileId),
            Codec.STRING.fieldOf("name").forGetter(RuntimePlan::name),
            Codec.INT.fieldOf("radius").forGetter(RuntimePlan::radius),
            Codec.INT.fieldOf("cell_size").forGetter(RuntimePlan::cellSize),
            Codec.FLOAT.optionalFieldOf("transition_scale", 1.0F).forGetter(RuntimePlan::transitionScale),
            RuntimeCell.CODEC.listOf().fieldOf("cells").forGetter(RuntimePlan::cells)
    ).apply(instance, RuntimePlan::new));
    private final String profileId;
    private final String name;
    private final int radius;
    private final int cellSize;
    // 平滑噪声移动生物群系边界的强度；实体/结构边界依然保持原地。
    private final float transitionScale;
    private final List<RuntimeCell> cells;
    /**
     * Keyed by key(x, z) on grid coordinates. If two cells share coordinates, the later one wins
     * here, but both stay in cells.
     */
    private final Map<Long, RuntimeCell> cellIndex;
    /** anchor chunk -> 锚点落在该区块的强制结构单元。 */
    private final Map<Long, List<RuntimeCell>> forcedStructureAnchors;

    public RuntimePlan(String profileId, String name, int radius, int cellSize, float transitionScale,
                       List<RuntimeCell> cells) {
        this.profileId = profileId;
        this.name = name;
        this.radius = radius;
        this.cellSize = cellSize;
        this.transitionScale = transitionScale;
        // Keeps an immutable copy, so later changes to the caller's list cannot reach cells.
        this.cells = List.copyOf(cells);
        this.cellIndex = new HashMap<>();
        this.forcedStructureAnchors = new HashMap<>();
        for (RuntimeCell cell : cells) {
            this.cellIndex.put(key(cell.x(), cell.z()), cell);
            if (!cell.forcedStructures().isEmpty()) {
                // 以单元（裁剪到世界范围后）的中心所在区块为锚点记录区块 -> 单元关系。
                int anchorChunkX = anchorChunk(cell.x());
                int anchorChunkZ = anchorChunk(cell.z());
                // Several forced-structure cells can anchor in one chunk, so each chunk key maps
                // to a list.
                this.forcedStructureAnchors.computeIfAbsent(key(anchorChunkX, anchorChunkZ), ignored -> new ArrayList<>()).add(cell);
            }
        }
        // Freezes each anchor list once all cells are added, so the lists returned by
        // forcedStructureCellsForChunk cannot be modified.
        this.forcedStructureAnchors.replaceAll((ignored, value) -> List.copyOf(value));
    }

    /**
     * Normalizes a copy, so the caller's profile is left untouched. Ids that fail to parse are
     * dropped, and a biome id that is unparseable or not in the registry leaves the cell's biome
     * empty.
     */
    public static RuntimePlan fromProfile(PlanProfile source, Registry<Biome> biomes) {
        PlanProfile profile = source.copy();
        profile.normalize();
        List<RuntimeCell> runtimeCells = new ArrayList<>();
        for (PlanCell cell : profile.cells) {
            Optional<Holder<Biome>> biome = Optional.empty();
            if (cell.hasBiome()) {
                ResourceLocation biomeId = ResourceLocation.m_135820_(cell.biome);
                if (biomeId != null) {
                    // The registry lookup yields an empty Optional for unknown keys. The map only
                    // widens the holder's type.
                    biome = biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, biomeId)).map(value -> (Holder<Biome>) value);
                }
            }
            runtimeCells.add(new RuntimeCell(
                    cell.x,
                    cell.z,
                    biome,
                    cell.entityMode,
                    toLocations(cell.entities),
                    toLocations(cell.forcedEntities),
                    cell.forcedEntityWeight,
                    cell.forcedEntityHeight,
                    cell.structureMode,
                    toLocations(cell.structures),
                    toLocations(cell.forcedStructures),
                    cell.forcedStructureWeight
            ));
        }
        return new RuntimePlan(
                profile.id,
                profile.name,
                profile.radius,
                profile.cellSize,
                profile.transitionScale,
                runtimeCells
        );
    }

    /**
     * Invalid ids are skipped rather than failing the whole plan. Output order follows the set's
     * iteration order.
     */
    private static List<ResourceLocation> toLocations(Set<String> ids) {
        List<ResourceLocation> locations = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }

    public RuntimeCell cellAtBlock(int blockX, int blockZ) {
        // floorDiv keeps negative blocks in the right cell: with cellSize 64, block -1 is in cell
        // -1, not cell 0. Returns null where the plan has no cell.
        int cellX = Math.floorDiv(blockX, cellSize);
        int cellZ = Math.floorDiv(blockZ, cellSize);
        return cellAtGrid(cellX, cellZ);
    }

    public RuntimeCell cellAtGrid(int cellX, int cellZ) {
        return cellIndex.get(key(cellX, cellZ));
    }

    /**
     * With cellSize 64 and transitionScale 1, the amplitude is min(30.72, 6.4) = 6.4 and the
     * wavelength is max(16, 64 × 2.63) = 168.32. Each sample therefore shifts by at most ±6.4
     * blocks and varies over about 168 blocks. The 0.48 cap takes effect from transitionScale 4.8
     * upward and keeps the shift under half a cell.
     */
    public RuntimeCell biomeCellAtBlock(int blockX, int blockZ) {
        if (transitionScale <= 0.0F) {
            return cellAtBlock(blockX, blockZ);
        }
        // 只扰动群系采样点，使单元之间的群系边界呈现平滑过渡。
        double amplitude = Math.min(cellSize * 0.48D, cellSize * 0.10D * transitionScale);
        if (amplitude <= 0.0001D) {
            return cellAtBlock(blockX, blockZ);
        }
        // Larger scales shorten the wavelength. The reduction stops at 1.5 cell sizes once
        // transitionScale reaches 12.5, and the wavelength never drops below 16 blocks.
        double wavelength = Math.max(16.0D, cellSize * (2.75D - Math.min(1.5D, transitionScale * 0.12D)));
        // Both axes sample the noise at the same point but with different salts, so the X and Z
        // shifts vary independently.
        double warpedX = blockX + smoothValueNoise(blockX / wavelength, blockZ / wavelength, 0x5F3759DFL) * amplitude;
        double warpedZ = blockZ + smoothValueNoise(blockX / wavelength, blockZ / wavelength, 0x6A09E667L) * amplitude;
        return cellAtBlock((int) Math.floor(warpedX), (int) Math.floor(warpedZ));
    }

    /**
     * Positions outside any cell allow everything, and a forced entity is allowed whatever the
     * cell's filter says.
     */
    public boolean allowsEntity(int blockX, int blockZ, ResourceLocation entityId) {
        RuntimeCell cell = cellAtBlock(blockX, blockZ);
        return cell == null || cell.forcedEntities().contains(entityId) || allows(cell.entityMode(), cell.entities(), entityId);
    }

    public boolean allowsStructure(int blockX, int blockZ, ResourceLocation structureId) {
        RuntimeCell cell = cellAtBlock(blockX, blockZ);
        return cell == null || cell.forcedStructures().contains(structureId) || allows(cell.structureMode(), cell.structures(), structureId);
    }

    /** 给定区块，返回锚点落在该区块的强制结构单元（没有时为空列表）。 */
    public List<RuntimeCell> forcedStructureCellsForChunk(ChunkPos chunkPos) {
        // Chunk coordinates are packed with the same key function as grid cells, but into a
        // separate map.
        return forcedStructureAnchors.getOrDefault(key(chunkPos.f_45578_, chunkPos.f_45579_), List.of());
    }

    /**
     * An empty whitelist rejects every id, and an empty blacklist accepts every id.
     */
    private boolean allows(FilterMode mode, List<ResourceLocation> entries, ResourceLocation id) {
        return switch (mode) {
            case NONE -> true;
            case WHITELIST -> entries.contains(id);
            case BLACKLIST -> !entries.contains(id);
        };
    }

    /**
     * 单元区块锚点：取单元方块范围与 [-radius, radius] 世界范围的交集，
     * 在交集上取中心点所在区块。
     */
    private int anchorChunk(int cellCoordinate) {
        // Uses long arithmetic so that cellCoordinate × cellSize cannot overflow int for far-out
        // cells.
        long cellMin = (long) cellCoordinate * cellSize;
        long cellMax = cellMin + cellSize - 1;
        long clippedMin = Math.max(cellMin, -radius);
        long clippedMax = Math.min(cellMax, radius);
        // Example with cellSize 64, radius 100 and cell 1: the range 64..127 is clipped to
        // 64..100, the centre is 64 + 18 = 82, and the chunk is 5. A cell wholly outside the
        // radius has clippedMax < clippedMin, so the centre falls back to clippedMin.
        long centerBlock = clippedMin + Math.max(0, clippedMax - clippedMin) / 2;
        return (int) Math.floorDiv(centerBlock, 16);
    }

    /**
     * Returns the same chunk the constructor used as this cell's key in forcedStructureAnchors.
     */
    public ChunkPos structureAnchorChunk(int cellX, int cellZ) {
        return new ChunkPos(anchorChunk(cellX), anchorChunk(cellZ));
    }

    /**
     * Bilinear value noise over an integer lattice. It equals hashUnit exactly at lattice points
     * and blends smoothly between them, so results stay within the range of hashUnit.
     */
    private static double smoothValueNoise(double x, double z, long salt) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double tx = fade(x - x0);
        double tz = fade(z - z0);
        double n00 = hashUnit(x0, z0, salt);
        double n10 = hashUnit(x0 + 1, z0, salt);
        double n01 = hashUnit(x0, z0 + 1, salt);
        double n11 = hashUnit(x0 + 1, z0 + 1, salt);
        double nx0 = lerp(n00, n10, tx);
        double nx1 = lerp(n01, n11, tx);
        return lerp(nx0, nx1, tz);
    }

    /**
     * Deterministic for each (x, z, salt) with no world seed, so a given plan always produces the
     * same borders. The top 53 bits become a double in [0, 1), which is then mapped to [-1, 1).
     */
    private static double hashUnit(int x, int z, long salt) {
        long value = mix(salt ^ ((long) x * 0x9E3779B97F4A7C15L)
                ^ ((long) z * 0xC2B2AE3D27D4EB4FL));
        return ((value >>> 11) * (1.0D / (1L << 53))) * 2.0D - 1.0D;
    }

    /**
     * Each xor-shift step and each multiplication by an odd constant is invertible, so distinct
     * inputs always give distinct outputs.
     */
    public static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return value;
    }

    /**
     * The smoothstep 3t² − 2t³ has zero slope at 0 and 1, which avoids visible creases along
     * lattice lines.
     */
    private static double fade(double value) {
        return value * value * (3.0D - 2.0D * value);
    }

    private static double lerp(double start, double end, double amount) {
        return start + (end - start) * amount;
    }

    public String profileId() {
        return profileId;
    }

    public String name() {
        return name;
    }

    public int radius() {
        return radius;
    }

    public int cellSize() {
        return cellSize;
    }

    public float transitionScale() {
        return transitionScale;
    }

    public List<RuntimeCell> cells() {
        return cells;
    }

    private static long key(int x, int z) {
        // x goes in the low 32 bits and z in the high 32. Masking stops a negative x from
        // sign-extending over z; for example, (-1, 0) packs to 0x00000000FFFFFFFF.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    /**
     * One grid cell's rules: an optional biome, an entity filter with forced entities and their
     * weight and height, and a structure filter with forced structures and their weight.
     */
    public record RuntimeCell(
            int x,
            int z,
            Optional<Holder<Biome>> biome,
            FilterMode entityMode,
            List<ResourceLocation> entities,
            List<ResourceLocation> forcedEntities,
            int forcedEntityWeight,
            int forcedEntityHeight,
            FilterMode structureMode,
            List<ResourceLocation> structures,
            List<ResourceLocation> forcedStructures,
            int forcedStructureWeight
    ) {
        /**
         * Missing forced lists decode as empty. Missing weights decode as 50 and the missing
         * height as 64, and the compact constructor then clamps these values.
         */
        public static final Codec<RuntimeCell> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("x").forGetter(RuntimeCell::x),
                Codec.INT.fieldOf("z").forGetter(RuntimeCell::z),
                Biome.f_47431_.optionalFieldOf("biome").forGetter(RuntimeCell::biome),
                FilterMode.CODEC.fieldOf("entity_mode").forGetter(RuntimeCell::entityMode),
                ResourceLocation.f_135803_.listOf().fieldOf("entities").forGetter(RuntimeCell::entities),
                ResourceLocation.f_135803_.listOf().optionalFieldOf("forced_entities", List.of())
                        .forGetter(RuntimeCell::forcedEntities),
                Codec.INT.optionalFieldOf("forced_entity_weight", 50)
                        .forGetter(RuntimeCell::forcedEntityWeight),
                Codec.INT.optionalFieldOf("forced_entity_height", 64)
                        .forGetter(RuntimeCell::forcedEntityHeight),
                FilterMode.CODEC.fieldOf("structure_mode").forGetter(RuntimeCell::structureMode),
                ResourceLocation.f_135803_.listOf().fieldOf("structures").forGetter(RuntimeCell::structures),
                ResourceLocation.f_135803_.listOf().optionalFieldOf("forced_structures", List.of())
                        .forGetter(RuntimeCell::forcedStructures),
                Codec.INT.optionalFieldOf("forced_structure_weight", 50)
                        .forGetter(RuntimeCell::forcedStructureWeight)
        ).apply(instance, RuntimeCell::new));

        public RuntimeCell {
            // Null inputs become empty or NONE, and every list is stored as an immutable copy, so
            // lookups never need to check for null.
            biome = biome == null ? Optional.empty() : biome;
            entityMode = entityMode == null ? FilterMode.NONE : entityMode;
            entities = entities == null ? List.of() : List.copyOf(entities);
            forcedEntities = forcedEntities == null ? List.of() : List.copyOf(forcedEntities);
            forcedEntityWeight = PlanProfile.clampForceWeight(forcedEntityWeight);
            forcedEntityHeight = PlanProfile.clampForceHeight(forcedEntityHeight);
            structureMode = structureMode == null ? FilterMode.NONE : structureMode;
            structures = structures == null ? List.of() : List.copyOf(structures);
            forcedStructures = forcedStructures == null ? List.of() : List.copyOf(forcedStructures);
            forcedStructureWeight = PlanProfile.clampForceWeight(forcedStructureWeight);
        }
    }
}
