// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

// A template: its size and one palette of blocks at positions relative to its corner.
public final class StructureTemplate {
    private final Vec3i size;
    private final List<Palette> f_74482_; // palettes, private as in the game

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.f_74482_ = List.of(new Palette(List.copyOf(blocks)));
    }

    // getSize
    public Vec3i m_163801_() {
        return size;
    }

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        private Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        // blocks: all of the palette's blocks
        public List<StructureBlockInfo> m_74652_() {
            return blocks;
        }
    }

    // pos, state and block-entity data (null when none)
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
