/*
 * Boots the mod through HostHarness in a fresh temporary game folder and checks three things: the
 * mod's worldgen codecs and types are registered under its own namespace, the Create World screen
 * shows the mod's button, and clicking that button opens the plan library. Harness commands return
 * the rendered screen text, which the assertions search.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.client.screen.PlanLibraryScreen;
import cn.ixvemex.customworldplanner.registry.ModWorldgen;
import cn.ixvemex.customworldplanner.worldgen.PlannerBiomeSource;
import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @TempDir
    Path gameDir;

    @Test
    void modLoadsThroughTheHostAndAddsItsButtonToCreateWorld() {
        HostHarness harness = new HostHarness(gameDir);

        // The biome source and the chunk generator each register under the same path "planner",
        // one in each registry.
        assertEquals(PlannerBiomeSource.CODEC, BuiltInRegistries.BIOME_SOURCE.m_7745_(id("planner")));
        assertEquals(PlannerChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.m_7745_(id("planner")));
        // The value GeneratedMod holds must be the very codec that the registry answers with.
        assertEquals(GeneratedMod.PLANNER_CHUNK_GENERATOR.get(), PlannerChunkGenerator.CODEC);
        assertEquals(id("template_landmark"), BuiltInRegistries.STRUCTURE_TYPE.m_7981_(ModWorldgen.TEMPLATE_LANDMARK_TYPE.get()));
        assertEquals(id("template_landmark_piece"), BuiltInRegistries.STRUCTURE_PIECE.m_7981_(ModWorldgen.TEMPLATE_LANDMARK_PIECE.get()));

        // The label has to show on Create World before the click below can reach it.
        assertTrue(harness.run("show").contains("自定义世界规划器"));
        harness.run("click 自定义世界规划器");
        assertInstanceOf(PlanLibraryScreen.class, harness.screen());
    }

    /**
     * Places every id in the mod's own namespace, GeneratedMod.MOD_ID.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(GeneratedMod.MOD_ID, path);
    }
}
