// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.pieces;

// The context of saving and loading pieces; nothing is needed from it here.
public final class StructurePieceSerializationContext {
}
