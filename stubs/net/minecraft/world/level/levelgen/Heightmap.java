// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG(true), // any non-air block
        OCEAN_FLOOR_WG(false); // any solid block, so not water

        private final boolean countsWater;

        Types(boolean countsWater) {
            this.countsWater = countsWater;
        }

        /** Whether the heightmap stops at this block. */
        public boolean counts(BlockState state) {
            return state.block() != Blocks.f_50016_ && (countsWater || state.block() != Blocks.f_49990_);
        }
    }
}
