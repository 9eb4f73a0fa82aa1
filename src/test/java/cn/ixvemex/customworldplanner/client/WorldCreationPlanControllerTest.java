/*
 * Checks WorldCreationPlanController on a Create World state. A second apply replaces the first
 * plan and wraps the original noise generator's own biome source and settings, not the first
 * planner. clear rebuilds a plain noise generator from those same objects and resets the button
 * label. Clearing when no plan is applied returns false.
 */
package cn.ixvemex.customworldplanner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.HostHarness;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldCreationPlanControllerTest {
    @TempDir
    Path gameDir;

    @Test
    void reapplyingReplacesThePlanWithoutNestingAndClearRestoresTheNoiseGenerator() {
        WorldCreationUiState state = ((CreateWorldScreen) new HostHarness(gameDir).screen()).m_267748_();
        NoiseBasedChunkGenerator original = (NoiseBasedChunkGenerator) generator(state);
        // With no plan applied, clear reports false.
        assertFalse(WorldCreationPlanController.clear(state));
        assertTrue(WorldCreationPlanController.apply(state, PlanProfile.createDefault("甲")));
        // The second apply also succeeds, and it replaces 甲 instead of wrapping it.
        assertTrue(WorldCreationPlanController.apply(state, PlanProfile.createDefault("乙")));
        PlannerChunkGenerator planner = (PlannerChunkGenerator) generator(state);
        assertEquals("乙", planner.plan().name());
        // The delegate is the original biome source object itself, so planners never wrap one
        // another.
        assertSame(original.m_62218_(), planner.plannerBiomeSource().delegate());
        assertSame(original.m_224341_(), planner.m_224341_());
        assertTrue(WorldCreationPlanController.clear(state));
        NoiseBasedChunkGenerator restored = (NoiseBasedChunkGenerator) generator(state);
        // Exact class equality rules out a subclass of the noise generator.
        assertEquals(NoiseBasedChunkGenerator.class, restored.getClass());
        assertSame(original.m_62218_(), restored.m_62218_());
        assertSame(original.m_224341_(), restored.m_224341_());
        // After clear, the button goes back to the bare name with no plan.
        assertEquals("自定义世界规划器", WorldCreationPlanController.buttonLabel(state));
    }

    private static Object generator(WorldCreationUiState state) {
        return state.m_267573_().f_243796_().m_246737_();
    }
}
