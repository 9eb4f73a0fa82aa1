// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (the real one can't be had here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block block() {
        return block;
    }

    // hasBlockEntity: chests, barrels and signs
    public boolean m_155947_() {
        String path = block.id().getPath();
        return path.endsWith("chest") || path.endsWith("barrel") || path.endsWith("sign");
    }

    @Override
    public String toString() {
        return block.id().toString();
    }
}
