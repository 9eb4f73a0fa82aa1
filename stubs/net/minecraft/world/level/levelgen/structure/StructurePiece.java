// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructurePiece (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected final int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = box;
    }

    // Loads the box and depth written by createTag.
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), new BoundingBox(tag.getInt("BBminX"), tag.getInt("BBminY"), tag.getInt("BBminZ"),
                tag.getInt("BBmaxX"), tag.getInt("BBmaxY"), tag.getInt("BBmaxZ")));
    }

    // getBoundingBox
    public BoundingBox m_73547_() {
        return boundingBox;
    }

    // move
    public void m_6324_(int dx, int dy, int dz) {
        boundingBox = boundingBox.moved(dx, dy, dz);
    }

    // addAdditionalSaveData
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    // postProcess: places the part of the piece inside chunkBox
    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.STRUCTURE_PIECE.m_7981_(type);
        if (id == null) {
            throw new IllegalStateException("Unregistered structure piece type of " + getClass().getName());
        }
        tag.m_128359_("id", id.toString());
        BoundingBox b = boundingBox;
        // The game saves the box as one "BB" int array and also writes the piece's orientation
        // under "O". This stub writes six separate BB keys and no orientation, and its tag
        // constructor reads back only these keys.
        tag.m_128405_("BBminX", b.m_162395_());
        tag.m_128405_("BBminY", b.m_162396_());
        tag.m_128405_("BBminZ", b.m_162398_());
        tag.m_128405_("BBmaxX", b.m_162399_());
        tag.m_128405_("BBmaxY", b.maxY());
        tag.m_128405_("BBmaxZ", b.m_162401_());
        tag.m_128405_("GD", genDepth);
        m_183620_(context, tag);
        return tag;
    }

    // Finds the piece type by the tag's "id" and lets it load the piece.
    public static StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        StructurePieceType type = id == null ? null : BuiltInRegistries.STRUCTURE_PIECE.m_7745_(id);
        if (type == null) {
            throw new IllegalStateException("Unknown structure piece type: " + tag.m_128461_("id"));
        }
        return type.load(context, tag);
    }
}
