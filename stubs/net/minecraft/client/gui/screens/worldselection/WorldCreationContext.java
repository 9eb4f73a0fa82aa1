// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.worldselection.WorldCreationContext (the real one can't be had here).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

// f_243796_ selectedDimensions, m_246480_ worldgenLoadContext
public record WorldCreationContext(WorldDimensions f_243796_, RegistryAccess.Frozen m_246480_) {
    @FunctionalInterface
    public interface DimensionsUpdater {
        WorldDimensions apply(RegistryAccess.Frozen access, WorldDimensions dims);
    }
}
