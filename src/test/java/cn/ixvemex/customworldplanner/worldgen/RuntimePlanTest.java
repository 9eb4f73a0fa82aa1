/*
 * Tests RuntimePlan's lookups: block coordinates, negative ones included, mapped to cells;
 * structure anchor chunks and the cells that force structures; and the allow rules. Every plan is
 * built from the cell helper.
 */
package cn.ixvemex.customworldplanner.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.ixvemex.customworldplanner.data.FilterMode;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class RuntimePlanTest {
    private static final ResourceLocation A = id("a"), B = id("b"), C = id("c");

    @Test
    void negativeBlocksFallInNegativeCells() {
        RuntimePlan.RuntimeCell west = cell(-1, -1, FilterMode.NONE, List.of(), List.of()), east = cell(0, 0, FilterMode.NONE, List.of(), List.of());
        // With 16 as the fourth argument, the asserts show cells 16 blocks wide. Blocks -16 to -1
        // fall in cell -1, so negatives round down rather than toward zero.
        RuntimePlan plan = new RuntimePlan("p", "n", 1000, 16, 1F, List.of(west, east));
        assertEquals(west, plan.cellAtBlock(-1, -1));
        assertEquals(west, plan.cellAtBlock(-16, -16));
        assertEquals(east, plan.cellAtBlock(15, 0));
        // Block -17 lies in cell -2 and block 16 in cell 1, and the plan holds neither, so both
        // give null.
        assertNull(plan.cellAtBlock(-17, -1));
        assertNull(plan.cellAtBlock(16, 0));
    }

    @Test
    void forcedStructureAnchorsSitAtTheCentreOfTheCellClippedToTheRadius() {
        RuntimePlan.RuntimeCell forced = cell(-1, 0, FilterMode.NONE, List.of(), List.of(A));
        RuntimePlan plan = new RuntimePlan("p", "n", 20, 64, 1F, List.of(forced, cell(0, -1, FilterMode.NONE, List.of(), List.of())));
        assertEquals(new ChunkPos(0, 0), plan.structureAnchorChunk(0, 0));
        assertEquals(new ChunkPos(-1, 0), plan.structureAnchorChunk(-1, 0));
        assertEquals(new ChunkPos(8, -1), plan.structureAnchorChunk(2, -1));
        // Chunk (-1, 0) reports the cell that forces structure A, and chunk (0, -1) gives an empty
        // list.
        assertEquals(List.of(forced), plan.forcedStructureCellsForChunk(new ChunkPos(-1, 0)));
        assertEquals(List.of(), plan.forcedStructureCellsForChunk(new ChunkPos(0, -1)));
    }

    @Test
    void filtersAllowForcedEntriesAndPlacesWithoutACell() {
        RuntimePlan plan = new RuntimePlan("p", "n", 1000, 16, 1F, List.of(
                cell(0, 0, FilterMode.WHITELIST, List.of(A), List.of(B)), cell(1, 0, FilterMode.BLACKLIST, List.of(A, B), List.of(B)),
                cell(2, 0, FilterMode.NONE, List.of(A), List.of())));
        // Runs one set of checks through both allowsEntity and allowsStructure, so the two must
        // follow the same rule.
        for (Allows allows : new Allows[] {plan::allowsEntity, plan::allowsStructure}) {
            StringBuilder seen = new StringBuilder();
            for (int x : new int[] {0, 16, 32, -1}) {
                for (ResourceLocation id : List.of(A, B, C)) {
                    seen.append(allows.test(x, 0, id) ? id.getPath() : "-");
                }
                seen.append(' ');
            }
            // Worked through: at x 0 the whitelist admits listed A and forced B but not C. At 16
            // the blacklist rejects A, while forced B and unlisted C pass. At 32, mode NONE admits
            // all, and at -1 there is no cell, so all pass.
            assertEquals("ab- -bc abc abc ", seen.toString());
        }
    }

    /** The same rule for entities and structures. */
    private static RuntimePlan.RuntimeCell cell(int x, int z, FilterMode mode, List<ResourceLocation> listed, List<ResourceLocation> forced) {
        return new RuntimePlan.RuntimeCell(x, z, Optional.empty(), mode, listed, forced, 50, 64, mode, listed, forced, 50);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("runtime_plan", path);
    }

    private interface Allows {
        boolean test(int blockX, int blockZ, ResourceLocation id);
    }
}
