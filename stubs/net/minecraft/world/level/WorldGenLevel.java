// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel (the real one can't be had here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelHeightAccessor {
    // setBlock
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    // getBlockEntity: null where none
    BlockEntity m_7702_(BlockPos pos);

    // getLevel
    ServerLevel m_6018_();
}
