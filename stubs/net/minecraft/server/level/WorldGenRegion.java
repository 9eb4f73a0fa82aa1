// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.WorldGenRegion (the real one can't be had here).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The level's chunks as seen while generating: writes go into whichever generated chunk holds the block. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = level.chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk == null || pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        chunk.m_6978_(pos, state, false);
        return true;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        ChunkAccess chunk = level.chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    @Override
    public ServerLevel m_6018_() {
        return level;
    }
}
