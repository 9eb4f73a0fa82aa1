// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess (the real one can't be had here).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16 x 16 column of blocks from y -64 to 319 with its structure starts. */
public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    // getPos
    public ChunkPos m_7697_() {
        return pos;
    }

    // getAllStarts
    public Map<Structure, StructureStart> m_6633_() {
        return starts;
    }

    // getStartForStructure: null when none
    public StructureStart m_213652_(Structure structure) {
        return starts.get(structure);
    }

    // setStartForStructure
    public void m_213792_(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    // getHeightAccessorForGeneration
    public LevelHeightAccessor m_183618_() {
        return this;
    }

    // getHeight: one above the top block the heightmap counts at local x, z
    public int m_5885_(Heightmap.Types type, int localX, int localZ) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.counts(m_8055_(p.m_122178_(pos.m_45604_() + (localX & 15), y, pos.m_45605_() + (localZ & 15))))) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    // setBlockState: returns the state that was there
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean moving);

    // getBlockState
    public abstract BlockState m_8055_(BlockPos pos);

    // getBlockEntity: null where none
    public abstract BlockEntity m_7702_(BlockPos pos);

    // setUnsaved: nothing is saved in the stand-in
    public void m_8092_(boolean unsaved) {
    }
}
