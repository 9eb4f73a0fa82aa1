// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureType (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

// A registered kind of structure: gives the codec of its structures.
@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
