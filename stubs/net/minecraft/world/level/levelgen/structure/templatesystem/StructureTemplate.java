// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// A template: its size and its blocks at positions relative to its corner.
public final class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = List.copyOf(blocks);
    }

    // getSize
    public Vec3i m_163801_() {
        return size;
    }

    // filterBlocks: the blocks of the given block (null: all), moved by offset
    public List<StructureBlockInfo> m_74603_(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (block == null || info.f_74676_().block() == block) {
                BlockPos p = info.f_74675_();
                out.add(new StructureBlockInfo(new BlockPos(p.m_123341_() + offset.m_123341_(),
                        p.m_123342_() + offset.m_123342_(), p.m_123343_() + offset.m_123343_()), info.f_74676_(), info.f_74677_()));
            }
        }
        return out;
    }

    // pos, state and block-entity data (null when none)
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
