/*
 * A structure piece for a template-based landmark: its bounding box spans the whole template, and
 * it stores only the template id. During post-processing each chunk hands the box's minimum corner
 * and the chunk's origin to LandmarkSlices.stamp, which writes the overlapping blocks.
 */
package cn.ixvemex.customworldplanner.worldgen.landmark;

import cn.ixvemex.customworldplanner.registry.ModWorldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * 强制地标的结构件：包围盒覆盖整张模板，保存模板 id。
 * 真正的方块写入由 {@link LandmarkSlices#stamp} 在每个区块后处理时完成。
 */
public final class TemplateLandmarkPiece extends StructurePiece {
    private final ResourceLocation templateId;

    public TemplateLandmarkPiece(StructurePieceType type, BlockPos origin, Vec3i size, ResourceLocation templateId) {
        // Bounds are inclusive, hence the −1: an origin x of 10 with size 5 gives 10..14.
        super(type, 0, new BoundingBox(
                origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_() + size.m_123341_() - 1,
                origin.m_123342_() + size.m_123342_() - 1,
                origin.m_123343_() + size.m_123343_() - 1));
        this.templateId = templateId;
    }

    public TemplateLandmarkPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModWorldgen.TEMPLATE_LANDMARK_PIECE.get(), tag);
        // If the stored id cannot be parsed, templateId is null, and the piece then saves no id
        // and places nothing.
        this.templateId = ResourceLocation.m_135820_(tag.m_128461_("Template"));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        if (templateId != null) {
            tag.m_128359_("Template", templateId.toString());
        }
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        if (templateId == null) {
            return;
        }
        // The box's minimum corner is the origin passed to the first constructor, which keeps
        // saved pieces consistent with newly created ones.
        BlockPos origin = new BlockPos(
                m_73547_().m_162395_(), m_73547_().m_162396_(), m_73547_().m_162398_());
        // Clipping to the chunk is done inside stamp from the chunk's minimum block X and Z, so
        // chunkBox is not used here.
        LandmarkSlices.stamp(templateId, level.m_6018_().m_215082_(), level,
                origin, chunkPos.m_45604_(), chunkPos.m_45605_());
    }
}
