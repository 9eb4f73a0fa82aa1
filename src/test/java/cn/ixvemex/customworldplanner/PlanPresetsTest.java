/*
 * Checks the built-in presets. Choosing one in the library saves it as a plan and opens it in the
 * editor, and leaving the preset menu by esc or 返回方案库 returns to the library. Every preset's biome
 * ids must resolve against the biome registry of a live Create World screen.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.client.screen.PlanEditorScreen;
import cn.ixvemex.customworldplanner.client.screen.PlanLibraryScreen;
import cn.ixvemex.customworldplanner.data.PlanPresets;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;
import cn.ixvemex.customworldplanner.worldgen.RuntimePlan;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanPresetsTest {
    @TempDir
    Path gameDir;

    @Test
    void pickingAPresetSavesItAndOpensItInTheEditor() {
        HostHarness host = new HostHarness(gameDir);
        host.run("click 自定义世界规划器", "click 主世界预设", "esc");
        assertInstanceOf(PlanLibraryScreen.class, host.screen());
        host.run("click 主世界预设", "click 返回方案库");
        assertInstanceOf(PlanLibraryScreen.class, host.screen());

        // The preset is saved on the spot: loadAll finds it while the editor is still open.
        host.run("click 主世界预设", "click 8. 蘑菇海岛");
        assertInstanceOf(PlanEditorScreen.class, host.screen());
        PlanProfile saved = PlanRepository.loadAll().get(0);
        assertEquals("minecraft:mushroom_fields", saved.getCell(1, 0).biome);

        // The typed text is added to the preset's name, and the press at 213 198 paints cell 0,0.
        host.run("click 方案名称", "type 二", "press 213 198", "click 保存");
        assertInstanceOf(PlanLibraryScreen.class, host.screen());
        PlanProfile edited = PlanRepository.loadAll().get(0);
        // The save keeps the preset's id, so it overwrites that plan instead of adding a new one.
        assertEquals(saved.id, edited.id);
        assertEquals("蘑菇海岛二", edited.name);
        // The brush starts from the plan's first painted cell, the deep-sea corner.
        assertEquals("minecraft:deep_cold_ocean", edited.getCell(0, 0).biome);
    }

    @Test
    void everyPresetResolvesInTheBiomeRegistryAndAnUnknownIdGivesNothing() {
        HostHarness host = new HostHarness(gameDir);
        Registry<Biome> biomes = ((CreateWorldScreen) host.screen()).m_267748_().m_267573_().m_246480_()
                .m_175515_(Registries.f_256952_);
        // The loop below covers all ten definitions.
        assertEquals(10, PlanPresets.definitions().size());
        for (PlanPresets.Definition preset : PlanPresets.definitions()) {
            PlanProfile profile = PlanPresets.create(preset.id()).orElseThrow();
            assertFalse(profile.cells.isEmpty(), preset.id());
            // An empty biome in the runtime plan means an id the registry lacks; the message names
            // it through getCell.
            for (RuntimePlan.RuntimeCell cell : RuntimePlan.fromProfile(profile, biomes).cells()) {
                assertTrue(cell.biome().isPresent(), preset.id() + " " + profile.getCell(cell.x(), cell.z()).biome);
            }
        }
        // An unknown preset id gives an empty Optional instead of a plan.
        assertTrue(PlanPresets.create("no_such_preset").isEmpty());
    }
}
