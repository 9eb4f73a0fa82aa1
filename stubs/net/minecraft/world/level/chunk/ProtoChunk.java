// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ProtoChunk (the real one can't be had here).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk being generated: sections of 16^3 states (null: all air) and its block entities. */
public class ProtoChunk extends ChunkAccess {
    private final BlockState[][] sections = new BlockState[24][];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ProtoChunk(ChunkPos pos) {
        super(pos);
    }

    @Override
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moving) {
        int y = p.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) {
            // Out of the height range this stub gives plain air, where Minecraft's ProtoChunk
            // gives void air.
            return Blocks.f_50016_.m_49966_();
        }
        BlockState old = m_8055_(p);
        int s = (y - m_141937_()) >> 4;
        if (sections[s] == null) {
            sections[s] = new BlockState[4096];
        }
        sections[s][index(p)] = state;
        BlockPos key = new BlockPos(p.m_123341_(), y, p.m_123343_());
        if (state.m_155947_()) {
            blockEntities.put(key, new BlockEntity());
        } else {
            blockEntities.remove(key);
        }
        return old;
    }

    @Override
    public BlockState m_8055_(BlockPos p) {
        int y = p.m_123342_();
        BlockState[] section = y < m_141937_() || y >= m_151558_() ? null : sections[(y - m_141937_()) >> 4];
        BlockState state = section == null ? null : section[index(p)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public BlockEntity m_7702_(BlockPos p) {
        return blockEntities.get(p);
    }

    private static int index(BlockPos p) {
        return ((p.m_123342_() & 15) << 8) | ((p.m_123343_() & 15) << 4) | (p.m_123341_() & 15);
    }
}
