// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager (the real one can't be had here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Looks up the structure starts stored in the level's chunks. */
public class StructureManager {
    private static final int RANGE = 8;
    private final RegistryAccess access;
    private final ServerLevel level;

    public StructureManager(RegistryAccess access, ServerLevel level) {
        this.access = access;
        this.level = level;
    }

    // registryAccess
    public RegistryAccess m_220521_() {
        return access;
    }

    // startsForStructure: valid starts stored within RANGE chunks whose box reaches the chunk
    public List<StructureStart> m_220477_(ChunkPos pos, Predicate<Structure> filter) {
        // Scans the stored starts in the chunks up to 8 away and tests their boxes against the
        // column; the game instead follows the chunk's structure references.
        BoundingBox column = new BoundingBox(pos.m_45604_(), Integer.MIN_VALUE / 2, pos.m_45605_(), pos.m_45608_(), Integer.MAX_VALUE / 2, pos.m_45609_());
        List<StructureStart> starts = new ArrayList<>();
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dz = -RANGE; dz <= RANGE; dz++) {
                ChunkAccess chunk = level.chunkAt(pos.f_45578_ + dx, pos.f_45579_ + dz);
                if (chunk == null) {
                    continue;
                }
                for (StructureStart start : chunk.m_6633_().values()) {
                    if (start.m_73603_() && filter.test(start.m_226861_()) && start.m_73601_().intersects(column)) {
                        starts.add(start);
                    }
                }
            }
        }
        return starts;
    }
}
