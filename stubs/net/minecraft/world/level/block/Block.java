// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (the real one can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** A block is its id and its one state. */
public class Block {
    private final ResourceLocation id;
    private final BlockState defaultState;

    public Block(ResourceLocation id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation id() {
        return id;
    }

    // defaultBlockState
    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
