// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelHeightAccessor (the real one can't be had here).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    // getMinBuildHeight: the overworld's
    default int m_141937_() {
        return -64;
    }

    // getMaxBuildHeight (exclusive)
    default int m_151558_() {
        return 320;
    }
}
