// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureStart (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    // INVALID_START: no structure, no pieces
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    // isValid
    public boolean m_73603_() { return !pieces.pieces().isEmpty(); }

    // getPieces
    public List<StructurePiece> m_73602_() { return pieces.pieces(); }

    public List<StructurePiece> getPieces() { return pieces.pieces(); }

    // getBoundingBox: the box around the pieces (they may have been moved)
    public BoundingBox m_73601_() { return pieces.m_192756_(); }

    // getStructure
    public Structure m_226861_() { return structure; }

    // getChunkPos
    public ChunkPos m_163625_() { return chunkPos; }

    // getReferences
    public int m_73608_() { return references; }
}
