/*
 * Unit checks for PlanProfile. normalize repairs bad fields and duplicate cells, and running it
 * again changes nothing. containsCell counts every cell that touches the radius. Clearing a cell's
 * last layer drops the cell. duplicate makes an independent copy under a new UUID.
 */
package cn.ixvemex.customworldplanner.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlanProfileTest {
    @Test
    void normalizeRepairsClampsAndKeepsTheLastCellAtEachPlace() {
        PlanProfile p = new PlanProfile();
        p.name = "  ";
        p.radius = 5;
        p.cellSize = 10_000;
        p.transitionScale = Float.NaN;
        // The list holds a null, an empty cell at 0,0, and two cells at 1,1, the last with padding
        // around its biome.
        p.cells = new ArrayList<>(Arrays.asList(null, new PlanCell(0, 0), new PlanCell(1, 1, "a"), new PlanCell(1, 1, " minecraft:desert ")));
        // A lookup before normalize, so the lookup afterwards checks that getCell sees the
        // normalized list.
        p.getCell(1, 1);
        p.normalize();
        // UUID.fromString throws if normalize left an id that is not a UUID.
        UUID.fromString(p.id);
        assertEquals("未命名规划", p.name);
        // Radius 5 is raised to 16, cell size 10000 is lowered to 4096, and NaN becomes 1.0.
        assertEquals(List.of(16, 4096, 1.0F), List.of(p.radius, p.cellSize, p.transitionScale));
        // The null and empty cells are dropped, and the last cell at 1,1 wins with its biome
        // trimmed.
        assertEquals(1, p.cells.size());
        assertEquals("minecraft:desert", p.getCell(1, 1).biome);
        String id = p.id;
        // A second normalize keeps the same id and the same cells.
        p.normalize();
        assertEquals(id, p.id);
        assertEquals(1, p.cells.size());
    }

    @Test
    void containsCellCountsEveryCellThatTouchesTheRadius() {
        PlanProfile p = PlanProfile.createDefault("edge");
        p.radius = 16;
        // With 16-block cells, cell 1 covers blocks 16 to 31 and so touches radius 16, while cell
        // 2 starts at 32.
        assertTrue(p.containsCell(1, -1));
        assertFalse(p.containsCell(2, 0));
        p.radius = 17;
        // At radius 17, cell -2 covers -32 to -17 and touches -17, while cell -3 ends at -33.
        assertTrue(p.containsCell(0, -2));
        assertFalse(p.containsCell(-3, 0));
        p.radius = 29_000_000;
        p.cellSize = 4096;
        // The block coordinate, Integer.MAX_VALUE × 4096, does not fit in an int, and the cell
        // must still count as outside.
        assertFalse(p.containsCell(Integer.MAX_VALUE, 0));
    }

    @Test
    void paintAndClearNeverLeaveAnEmptyCell() {
        PlanProfile p = PlanProfile.createDefault("paint");
        p.paintBiome(0, 0, "minecraft:plains");
        p.paintBiome(1, 0, "minecraft:desert");
        p.paintBiome(2, 0, "minecraft:forest");
        p.paintEntityRule(0, 0, FilterMode.BLACKLIST, List.of("minecraft:zombie"));
        p.clearBiome(0, 0);
        // The entity rule keeps 0,0 alive after its biome is cleared.
        assertTrue(p.getCell(0, 0).hasEntityRule());
        p.clearEntityRule(0, 0);
        // Clearing the last layer removes the cell, so getCell returns null.
        assertNull(p.getCell(0, 0));
        assertEquals("minecraft:forest", p.getCell(2, 0).biome);
        p.clearBiome(2, 0);
        assertEquals("minecraft:desert", p.getCell(1, 0).biome);
        // A blank biome paints nothing, and clearing a cell that does not exist changes nothing.
        p.paintBiome(3, 3, " ");
        p.clearBiome(5, 5);
        assertEquals(1, p.cells.size());
        // The one remaining list entry is the same object that getCell returns.
        assertSame(p.cells.get(0), p.getCell(1, 0));
    }

    @Test
    void duplicateIsADeepCopyUnderANewId() {
        PlanProfile p = PlanProfile.createDefault("原方案");
        p.paintBiome(0, 0, "minecraft:plains");
        PlanProfile d = p.duplicate();
        // The copy gets a new id that is still a valid UUID.
        assertNotEquals(p.id, d.id);
        UUID.fromString(d.id);
        assertEquals("原方案 副本", d.name);
        d.paintBiome(0, 0, "minecraft:desert");
        // Painting the copy leaves the original's cell unchanged, so the cells were copied rather
        // than shared.
        assertEquals("minecraft:plains", p.getCell(0, 0).biome);
    }
}
