/*
 * Converts structure templates into per-chunk block writes. On first use, a template's blocks are
 * split into 16×16 columns along X and Z and cached, and each chunk then writes only the blocks
 * that fall inside it. build runs two passes over the template's first palette: the first counts
 * blocks per slice so the arrays are sized exactly, and the second fills them. stamp clamps the
 * chunk's range to the slice grid, then writes each block, reapplying block entity data at the
 * world position.
 */
package cn.ixvemex.customworldplanner.worldgen.landmark;

import cn.ixvemex.customworldplanner.GeneratedMod;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * 将一张 NBT 模板的方块按 16x16 (X,Z) 切片缓存，按区块逐片写入世界；
 * 每个 (sx,sz) 切片紧凑存储自己覆盖范围内的方块。
 */
public final class LandmarkSlices {
    /** 单轴方块尺寸上限；打包坐标每轴只有 8 位。 */
    public static final int MAX_SUPPORTED_SIZE = 256;

    /**
     * Templates that fail to load or are too large are stored as empty, so they are not rebuilt
     * for every chunk.
     */
    private static final Map<ResourceLocation, Optional<LandmarkSlices>> CACHE = new ConcurrentHashMap<>();

    /**
     * Slice counts are ceil(size / 16) on each axis, so a template 40 wide has 3 X slices.
     */
    private final int xSlices;
    private final int zSlices;
    // 索引 sx * zSlices + sz；某切片无方块时为 null。
    private final Slice[] slices;

    private LandmarkSlices(int xSlices, int zSlices, Slice[] slices) {
        this.xSlices = xSlices;
        this.zSlices = zSlices;
        this.slices = slices;
    }

    private static final class Slice {
        // 每格压缩为 int：bit[0..7]=x, bit[8..15]=y, bit[16..23]=z（模板内相对坐标）；写入时加上原点。
        private final int[] packed;
        private final BlockState[] states;
        /**
         * Left null for slices with no block entity data, which saves an array for plain blocks.
         */
        private final CompoundTag[] nbt;

        private Slice(int count, boolean withNbt) {
            this.packed = new int[count];
            this.states = new BlockState[count];
            this.nbt = withNbt ? new CompoundTag[count] : null;
        }
    }

    /**
     * 把地标与本区块重叠的部分写入世界；只写本区块内、建筑高度范围内的方块。
     */
    public static void stamp(ResourceLocation templateId, StructureTemplateManager manager,
                             WorldGenLevel level, BlockPos origin, int chunkMinX, int chunkMinZ) {
        // ConcurrentHashMap runs build at most once per id, even when chunks generate in parallel.
        Optional<LandmarkSlices> cached = CACHE.computeIfAbsent(templateId, id -> build(id, manager));
        if (cached.isEmpty()) {
            return;
        }
        LandmarkSlices landmark = cached.get();
        final int baseX = origin.m_123341_();
        final int baseY = origin.m_123342_();
        final int baseZ = origin.m_123343_();

        // 本区块局部坐标 -> 必须落入的模板切片索引（向下取整处理负坐标）。
        int lsx0 = (chunkMinX - baseX) >> 4;
        int lsx1 = (chunkMinX + 15 - baseX) >> 4;
        int lsz0 = (chunkMinZ - baseZ) >> 4;
        int lsz1 = (chunkMinZ + 15 - baseZ) >> 4;
        int sx0 = Math.max(0, lsx0);
        int sx1 = Math.min(landmark.xSlices - 1, lsx1);
        int sz0 = Math.max(0, lsz0);
        int sz1 = Math.min(landmark.zSlices - 1, lsz1);
        if (sx0 > sx1 || sz0 > sz1) {
            return;
        }

        // minBuildY is inclusive and maxBuildY exclusive, as the height check below applies them.
        int minBuildY = level.m_141937_();
        int maxBuildY = level.m_151558_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int sx = sx0; sx <= sx1; sx++) {
            for (int sz = sz0; sz <= sz1; sz++) {
                Slice slice = landmark.slices[sx * landmark.zSlices + sz];
                if (slice == null) {
                    continue;
                }
                for (int i = 0; i < slice.packed.length; i++) {
                    int p = slice.packed[i];
                    int wx = baseX + (p & 0xFF);
                    int wy = baseY + ((p >> 8) & 0xFF);
                    int wz = baseZ + ((p >> 16) & 0xFF);
                    // Slices are aligned to the template origin, not to chunks, so a slice can
                    // straddle two chunks. Blocks belonging to the neighbouring chunk are skipped
                    // here and written when that chunk is processed.
                    if (wx < chunkMinX || wx > chunkMinX + 15 || wz < chunkMinZ || wz > chunkMinZ + 15) {
                        continue;
                    }
                    if (wy < minBuildY || wy >= maxBuildY) {
                        continue;
                    }
                    BlockState state = slice.states[i];
                    // Flag 2 sends the change to clients without triggering neighbour block
                    // updates.
                    level.m_7731_(pos.m_122178_(wx, wy, wz), state, 2);
                    // Data is only loaded when the placed state actually has a block entity.
                    if (slice.nbt != null && slice.nbt[i] != null && state.m_155947_()) {
                        BlockEntity be = level.m_7702_(pos);
                        if (be != null) {
                            // Copies the tag so the cached one is never changed. The position
                            // fields are then set to the real world position before loading.
                            CompoundTag copy = slice.nbt[i].m_6426_();
                            copy.m_128405_("x", wx);
                            copy.m_128405_("y", wy);
                            copy.m_128405_("z", wz);
                            be.m_142466_(copy);
                            be.m_6596_();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns empty if the template is missing or any axis is outside 1..256. Otherwise, slices
     * with no blocks stay null.
     */
    private static Optional<LandmarkSlices> build(ResourceLocation templateId, StructureTemplateManager manager) {
        StructureTemplate template = manager.m_230407_(templateId).orElse(null);
        if (template == null) {
            GeneratedMod.LOGGER.warn("强制建筑模板 {} 无法加载", templateId);
            return Optional.empty();
        }
        Vec3i size = template.m_163801_();
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0
                || size.m_123341_() > MAX_SUPPORTED_SIZE || size.m_123342_() > MAX_SUPPORTED_SIZE
                || size.m_123343_() > MAX_SUPPORTED_SIZE) {
            GeneratedMod.LOGGER.warn("强制建筑模板 {} 尺寸 {} 超出单轴 {} 上限",
                    templateId, size, MAX_SUPPORTED_SIZE);
            return Optional.empty();
        }

        // filterBlocks only returns the blocks of one given block, so all of them are read from
        // the template's first palette, which the game keeps private.
        List<StructureTemplate.Palette> palettes =
                ObfuscationReflectionHelper.getPrivateValue(StructureTemplate.class, template, "f_74482_");
        // Only the first palette is used, so templates with several palettes always place the
        // first.
        List<StructureTemplate.StructureBlockInfo> blocks = palettes.get(0).m_74652_();
        int xSlices = (size.m_123341_() + 15) >> 4;
        int zSlices = (size.m_123343_() + 15) >> 4;
        int[] counts = new int[xSlices * zSlices];
        boolean[] anyNbt = new boolean[counts.length];

        // First pass: counts blocks and notes any non-empty block entity data per slice, so that
        // each Slice can be allocated at exactly the right size.
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            int sliceIndex = sliceIndex(info, zSlices);
            counts[sliceIndex]++;
            if (info.f_74677_() != null && !info.f_74677_().m_128456_()) {
                anyNbt[sliceIndex] = true;
            }
        }

        Slice[] slices = new Slice[counts.length];
        int[] cursor = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                slices[i] = new Slice(counts[i], anyNbt[i]);
            }
        }
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            int sliceIndex = sliceIndex(info, zSlices);
            Slice slice = slices[sliceIndex];
            // The per-slice cursor fills the arrays in order, and it ends equal to that slice's
            // count from the first pass.
            int i = cursor[sliceIndex]++;
            BlockPos p = info.f_74675_();
            // The size check keeps every template coordinate within 0..255, so each axis fits in
            // its 8-bit field.
            slice.packed[i] = (p.m_123341_() & 0xFF)
                    | ((p.m_123342_() & 0xFF) << 8)
                    | ((p.m_123343_() & 0xFF) << 16);
            slice.states[i] = info.f_74676_();
            if (slice.nbt != null && info.f_74677_() != null && !info.f_74677_().m_128456_()) {
                slice.nbt[i] = info.f_74677_();
            }
        }
        return Optional.of(new LandmarkSlices(xSlices, zSlices, slices));
    }

    private static int sliceIndex(StructureTemplate.StructureBlockInfo info, int zSlices) {
        // Example: a template 40 wide and 20 deep has zSlices = 2. A block at x 35, z 18 falls in
        // slice (35 >> 4) × 2 + (18 >> 4) = 5.
        return (info.f_74675_().m_123341_() >> 4) * zSlices + (info.f_74675_().m_123343_() >> 4);
    }
}
