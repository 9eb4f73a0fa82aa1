/*
 * Drives the plan editor through HostHarness commands (press, drag, scroll, click, type) and
 * checks both the text the screen shows and what PlanRepository wrote to disk. Before each case a
 * new game folder is made and a fresh plan is opened through the library's 新建, so saved() reads
 * that plan. Screen points come from cell(), which turns grid cells into pixels at the default 10
 * px zoom. Button 1 erases and button 2 pans.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.client.screen.PlanLibraryScreen;
import cn.ixvemex.customworldplanner.data.FilterMode;
import cn.ixvemex.customworldplanner.data.PlanCell;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanEditorTest {
    @TempDir
    Path gameDir;
    /**
     * Rebuilt before every case, so no screen state carries over between cases.
     */
    HostHarness host;

    @BeforeEach
    void openNewPlan() {
        // After 新建 the editor is open on a new plan named 规划 1, with the brush on the biome layer.
        host = new HostHarness(gameDir);
        host.run("click 自定义世界规划器", "click 新建");
    }

    // Canvas centre (208.5, 193) shows cell 0, 0 at 10 px a cell.
    private static String cell(int x, int z) {
        // Offsets 4.5 px and 5 px from the centre so each point falls inside its cell rather than
        // on an edge; for example, cell(2, -1) gives "233 188".
        return (213 + 10 * x) + " " + (198 + 10 * z);
    }

    private static PlanProfile saved() {
        // Reads the first plan loadAll returns; each case's folder holds only the plan that 新建
        // made.
        return PlanRepository.loadAll().get(0);
    }

    @Test
    void paintedCellsAreSavedWhereTheViewPutsThem() {
        // A press and release on one cell paints it with the brush's starting biome, plains. The X
        // 0～15 range in the tooltip shows a 16-block cell.
        host.run("press " + cell(0, 0), "release " + cell(0, 0));
        assertTrue(host.run("move " + cell(0, 0), "show")
                .contains("tooltip: 区域格 0, 0 / 方块范围 X 0～15 · Z 0～15 / 群系地形：minecraft:plains"));
        // One zoom-out step goes from 10 px to 8 px; 放大 below puts it back, so cell() stays
        // correct.
        assertTrue(host.run("click 缩小").contains("缩放 8px"));
        // With the radius raised by one, the press at 5,0 paints five cells: 5,0 and its four side
        // neighbours, with no diagonals. 画笔半径 - then returns the brush to single cells.
        host.run("click 放大", "click 画笔半径 +", "press " + cell(5, 0), "click 画笔半径 -");
        // The button-2 drag from 213 to 193 pans the view by 20 px, which is two cells. The plain
        // press at 213 198 that follows therefore paints cell 2,0 instead of 0,0.
        host.run("press 213 198 2", "drag 193 198 2", "release 193 198 2", "press 213 198");
        // The wheel keeps cell 9.45 under the cursor, where zooming about the centre would show cell 7.
        host.run("click 居中", "scroll 303 198 1", "press 303 198", "click 保存");
        assertInstanceOf(PlanLibraryScreen.class, host.screen());
        // The set ignores order: single cells 0,0, 2,0 and 9,0, plus the five-cell stroke around
        // 5,0.
        assertEquals(Set.of("0,0", "4,0", "5,0", "6,0", "5,-1", "5,1", "2,0", "9,0"),
                saved().cells.stream().map(c -> c.x + "," + c.z).collect(Collectors.toSet()));

        // 保存并应用 saves the new cell 0,3, applies the plan and returns to Create World, whose button
        // then names the plan.
        assertTrue(host.run("click 编辑", "press " + cell(0, 3), "click 保存并应用").contains("规划：规划 1"));
        assertInstanceOf(CreateWorldScreen.class, host.screen());
        assertEquals("minecraft:plains", saved().getCell(0, 3).biome);
    }

    @Test
    void layerButtonShowsOnlyThatLayersControls() {
        // Hidden among biome, rule mode, weight -/+, height and list: entity, forced entity, structure, forced structure, biome.
        for (int hidden : new int[] {4, 2, 4, 3, 5}) {
            // Each 图层 click moves to the next layer. Splitting with limit -1 keeps trailing empty
            // parts, so the length minus one counts every "[hidden]" mark.
            assertEquals(hidden, host.run("click 图层").split("\\[hidden]", -1).length - 1);
        }
    }

    @Test
    void fillReplacesTheConnectedRegionAndGivesUpPastTheCap() {
        // Paints 0,0 with plains, switches the brush to desert through the picker, then changes
        // the tool with 工具.
        host.run("press " + cell(0, 0), "click 群系画笔", "type desert", "click minecraft:desert", "click 完成", "click 工具");
        // At the default radius of 1000 with 16-block cells, the plan spans cells -63 to 62 on
        // each axis, giving 126 × 126 = 15876 cells. All of them except the plains cell at 0,0
        // form one connected region, so the fill covers 15875.
        assertTrue(host.run("press " + cell(1, 0)).contains("已填充 15875 个连通格。"));
        // Radius 29000000 with 4-block cells makes the connected region far larger than the fill
        // limit.
        host.run("click 世界半径", "clear", "type 29000000", "click 网格大小", "clear", "type 4", "click 保存");
        host.run("click 编辑", "click 工具", "click 图层");
        // On the entity layer the fill would cross more than 100000 cells, so it is cancelled as a
        // whole and writes no entity rule.
        assertTrue(host.run("press " + cell(0, 0)).contains("连通区域超过 100000 格，已取消填充"));
        host.run("click 保存");
        PlanProfile plan = saved();
        // The larger radius and smaller cells leave the stored cells as they were, and the
        // cancelled fill adds none.
        assertEquals(15876, plan.cells.size());
        assertEquals("minecraft:plains", plan.getCell(0, 0).biome);
        assertEquals("minecraft:desert", plan.getCell(-63, 62).biome);
        assertTrue(plan.cells.stream().noneMatch(PlanCell::hasEntityRule));
    }

    @Test
    void erasingClearsOnlyTheCurrentLayer() {
        // Paints plains at 0,0 on the biome layer, then switches to the entity layer and puts a
        // rule on 0,0 and 1,0.
        host.run("press " + cell(0, 0), "click 图层", "press " + cell(0, 0), "press " + cell(1, 0));
        // The button-1 press erases on the current layer only: 0,0 loses its entity rule but keeps
        // its biome.
        host.run("press " + cell(0, 0) + " 1", "click 保存");
        PlanProfile plan = saved();
        assertEquals("minecraft:plains", plan.getCell(0, 0).biome);
        assertFalse(plan.getCell(0, 0).hasEntityRule());
        // The untouched cell 1,0 keeps the rule the entity brush painted, which is in BLACKLIST
        // mode.
        assertEquals(FilterMode.BLACKLIST, plan.getCell(1, 0).entityMode);
    }

    @Test
    void shiftClickSamplesTheCellIntoTheBrush() {
        // Two 图层 clicks reach the forced-entity layer, where zombie is chosen.
        host.run("click 图层", "click 图层", "click 选择强制生物", "type zombie", "click minecraft:zombie", "click 完成");
        // Paints 0,0 with the raised weight and a height of 100.
        host.run("click 权重 +", "click 强制生物生成高度", "clear", "type 100", "press " + cell(0, 0));
        // Moves the brush away from what 0,0 holds: two weight steps down and a height of 70.
        host.run("click 权重 -", "click 权重 -", "click 强制生物生成高度", "clear", "type 70");
        // A shift-press samples 0,0 into the brush instead of painting it, bringing back weight 55
        // and height 100.
        String sampled = host.run("shift on", "press " + cell(0, 0));
        assertTrue(sampled.contains("权重 -（55）") && sampled.contains("强制生物生成高度: \"100\""));
        // With shift released, the press paints 1,0 with the sampled brush, which the saved values
        // confirm.
        host.run("shift off", "press " + cell(1, 0), "click 保存");
        PlanCell cell = saved().getCell(1, 0);
        assertEquals(Set.of("minecraft:zombie"), cell.forcedEntities);
        assertEquals(55, cell.forcedEntityWeight);
        assertEquals(100, cell.forcedEntityHeight);
    }

    @Test
    void pickerSearchesAndHandsBackOnlyAFinishedSelection() {
        // 下一页 reaches page 2, so the full biome list spans more than one page.
        assertTrue(host.run("click 群系画笔", "click 下一页").contains("第 2/"));
        // The search keeps only ids that contain the typed text, which fits on a single page here.
        String found = host.run("click 搜索注册表 ID", "type forest");
        assertTrue(found.contains("第 1/1 页") && found.contains("minecraft:dark_forest")
                && !found.contains("minecraft:desert"));
        // The biome picker holds only one choice: clicking dark_forest unticks birch_forest.
        String single = host.run("click minecraft:birch_forest", "click minecraft:dark_forest");
        assertTrue(single.contains("[✓] minecraft:dark_forest") && single.contains("[  ] minecraft:birch_forest"));
        assertTrue(host.run("click 完成").contains("群系画笔：minecraft:dark_forest"));
        // Leaving by esc or by 取消 drops the new choice, so the brush keeps dark_forest.
        for (String drop : new String[] {"esc", "click 取消"}) {
            assertTrue(host.run("click 群系画笔", "type desert", "click minecraft:desert", drop)
                    .contains("群系画笔：minecraft:dark_forest"), drop);
        }

        // Four clicks go from biome through entity, forced entity and structure to the
        // forced-structure layer.
        host.run("click 图层", "click 图层", "click 图层", "click 图层");
        // Unlike the biome picker, this picker keeps several choices at once.
        host.run("click 选择强制结构", "click igloo", "click swamp_hut");
        assertTrue(host.run("click 完成").contains("选择强制结构…（2）"));
        // Reopening shows both saved choices ticked; unticking igloo leaves one.
        assertTrue(host.run("click 选择强制结构", "click igloo").contains("已选 1 项"));
        // esc throws away the untick, so the press at 0,0 still paints both structures.
        host.run("esc", "press " + cell(0, 0), "click 保存");
        assertEquals(Set.of("minecraft:igloo", "minecraft:swamp_hut"), saved().getCell(0, 0).forcedStructures);
    }

    @Test
    void typedBoxesSurviveATripToAPicker() {
        host.run("click 方案名称", "clear", "type 北境", "click 世界半径", "clear", "type 3000");
        // A trip to the picker and back must not reset what was typed into the boxes.
        host.run("click 群系画笔", "click 完成", "click 保存");
        assertEquals("北境", saved().name);
        assertEquals(3000, saved().radius);

        // The responder keeps the valid prefix 40 of 400; the box must still read 400 afterwards.
        host.run("click 编辑", "click 图层", "click 图层", "click 强制生物生成高度", "clear", "type 400");
        host.run("click 选择强制生物", "type zombie", "click minecraft:zombie", "click 完成");
        // The box still reads 400, which is outside -64 to 319, so the press paints nothing.
        assertTrue(host.run("press " + cell(0, 0)).contains("强制生物生成高度必须在 -64 到 319 之间。"));
        host.run("click 保存");
        assertTrue(saved().cells.isEmpty());
    }

    @Test
    void badFieldsAndForcedBrushesAreRefusedAndNothingIsWritten() {
        // Paints 0,0 before the bad saves; the empty check after the loop shows that none of them
        // wrote it.
        host.run("press " + cell(0, 0));
        // Each row gives a label, a bad value, the default to restore and the expected message.
        // The values sit just past each bound: 15 and 29000001 for the radius, 3 and 4097 for the
        // grid size, and 8.01 for the smoothing rate. An empty smoothing box gets the general
        // number message.
        String[][] refusals = {
            {"方案名称", "", "规划 1", "方案名称不能为空。"},
            {"世界半径", "15", "1000", "世界半径必须在 16 到 29000000 之间。"},
            {"世界半径", "29000001", "1000", "世界半径必须在 16 到 29000000 之间。"},
            {"网格大小", "3", "16", "网格大小必须在 4 到 4096 之间。"},
            {"网格大小", "4097", "16", "网格大小必须在 4 到 4096 之间。"},
            {"平滑倍率", "8.01", "1", "平滑过渡倍率必须在 0 到 8 之间；0 表示硬边界。"},
            {"平滑倍率", "", "1", "世界半径、网格大小和平滑过渡倍率必须填写有效数字。"}};
        for (String[] refusal : refusals) {
            String shown = host.run("click " + refusal[0], "clear", "type " + refusal[1], "click 保存");
            assertTrue(shown.contains(refusal[3]), refusal[0] + " " + refusal[1]);
            // Restoring the default keeps each save down to a single bad field.
            host.run("click " + refusal[0], "clear", "type " + refusal[2]);
        }
        assertTrue(saved().cells.isEmpty());

        // On the forced-entity layer, a press with no entity chosen is refused.
        assertTrue(host.run("click 图层", "click 图层", "press " + cell(1, 0))
                .contains("请先选择至少一种强制生成生物。"));
        host.run("click 选择强制生物", "type zombie", "click minecraft:zombie", "click 完成");
        // 320 and -65 are each one step past the allowed range of -64 to 319.
        for (String height : new String[] {"320", "-65"}) {
            assertTrue(host.run("click 强制生物生成高度", "clear", "type " + height, "press " + cell(1, 0))
                    .contains("强制生物生成高度必须在 -64 到 319 之间。"), height);
        }
        // Two more clicks reach the forced-structure layer, where a press with no structure chosen
        // is refused in the same way.
        assertTrue(host.run("click 图层", "click 图层", "press " + cell(1, 0))
                .contains("请先选择至少一种强制生成结构。"));
        host.run("click 保存");
        // Only 0,0 is stored, because every refused press painted nothing.
        assertEquals(1, saved().cells.size());

        // Leaving the editor by 取消 and then by esc both discard the painted 2,0 cell.
        host.run("click 编辑", "press " + cell(2, 0), "click 取消", "click 编辑", "press " + cell(2, 0), "esc");
        assertInstanceOf(PlanLibraryScreen.class, host.screen());
        assertEquals(1, saved().cells.size());
    }
}
