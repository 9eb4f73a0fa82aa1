// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.worldselection.WorldCreationUiState (the real one can't be had here).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldCreationUiState {
    private final RegistryAccess.Frozen registries;
    private final WorldDimensions normal;
    private final WorldDimensions flat;
    private WorldDimensions selected;
    private boolean isFlat;

    public WorldCreationUiState(RegistryAccess.Frozen registries, WorldDimensions normal, WorldDimensions flat) {
        this.registries = registries;
        this.normal = normal;
        this.flat = flat;
        this.selected = normal;
    }

    // getSettings
    public WorldCreationContext m_267573_() {
        return new WorldCreationContext(selected, registries);
    }

    // updateDimensions
    public void m_267717_(WorldCreationContext.DimensionsUpdater updater) {
        selected = updater.apply(registries, selected);
    }

    public boolean isFlat() {
        return isFlat;
    }

    // Selects that preset (an applied plan is dropped, as switching world type does).
    public void setFlat(boolean flat) {
        isFlat = flat;
        selected = flat ? this.flat : normal;
    }
}
