// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (the real one can't be had here).
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

/** The data of a block that has a block entity (a chest's contents, a sign's text). */
public class BlockEntity {
    private CompoundTag data = new CompoundTag();

    // load
    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }

    // setChanged: nothing to save in the stand-in
    public void m_6596_() {
    }

    public CompoundTag data() {
        return data;
    }
}
