// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    public PiecesContainer {
        pieces = List.copyOf(pieces);
    }

    // calculateBoundingBox
    public BoundingBox m_192756_() {
        return BoundingBox.encapsulating(pieces.stream().map(StructurePiece::m_73547_).toList());
    }
}
