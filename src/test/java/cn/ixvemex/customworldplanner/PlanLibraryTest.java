/*
 * Exercises the plan library screen over plan JSON files written straight into plansDir. It covers
 * listing by name in pages, skipping a file that does not parse, selecting a row, creating,
 * copying, deleting with a confirm dialog, and applying or clearing a plan on Create World's
 * generator. The helpers read the screen's widget labels to rebuild the row list and each button's
 * state.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanLibraryTest {
    @TempDir
    Path gameDir;

    @Test
    void listsPlansByNameInPagesSkippingABrokenFileAndSelectsARow() throws IOException {
        HostHarness h = new HostHarness(gameDir);
        // Names in mixed case come back as A, b, c, D…, so the sort ignores case; a page holds
        // eight rows.
        String[] names = "b A c D e F g H i".split(" ");
        for (int n = 0; n < names.length; n++) {
            // %016x turns n into a 16-digit hex id; for example, n = 8 gives 0000000000000008.
            write(h, String.format("%016x", n), names[n]);
        }
        // The cut-off JSON is left out: the count stays at nine and the listing still opens.
        Files.writeString(h.plansDir().resolve("broken.json"), "{\"name\": ");
        assertTrue(h.run("click 自定义世界规划器").contains("方案 9 套 · 第 1/2 页"));
        assertEquals(List.of("A", "b", "c", "D", "e", "F", "g", "H"), rows(h));
        assertFalse(active(h, "上一页"));
        assertTrue(h.run("click 下一页").contains("第 2/2 页"));
        assertEquals(List.of("i"), rows(h));
        // On the last page, 下一页 is inactive, and so is 应用方案 while no row is selected.
        assertFalse(active(h, "下一页") || active(h, "应用方案"));
        h.run("click i");
        // The selected row is marked with a ▶ prefix.
        assertEquals(List.of("▶ i"), rows(h));
        assertTrue(active(h, "复制") && active(h, "删除") && active(h, "应用方案"));
        h.run("click 上一页");
        assertEquals("A", rows(h).get(0));
    }

    @Test
    void newEditCopyAndDeleteWithItsConfirmDialog() throws IOException {
        HostHarness h = new HostHarness(gameDir);
        // 新建 writes the plan file at once: one file exists while the editor is still open.
        assertTrue(h.run("click 自定义世界规划器", "click 新建").contains("方案名称: \"规划 1\""));
        assertEquals(1, files(h));
        assertTrue(h.run("click 取消", "click 编辑").contains("== 绘制世界规划 =="));
        h.run("esc", "click 规划 1");
        // #6 is the footer's 编辑 (after the one row, its 编辑, 上一页, 下一页, 预设 and 新建).
        assertTrue(h.run("click #6").contains("方案名称: \"规划 1\""));
        h.run("click 取消", "click 规划 1", "click 复制");
        // A copy is named with " 副本" added to the original name, and it becomes the selected row.
        assertEquals(List.of("规划 1", "▶ 规划 1 副本"), rows(h));
        assertEquals(2, files(h));
        // The first 删除 only opens the confirm dialog; 取消 there keeps both rows.
        assertTrue(h.run("click 删除").contains("方案“规划 1 副本”将从配置目录永久删除。"));
        h.run("click 取消");
        assertEquals(List.of("规划 1", "▶ 规划 1 副本"), rows(h));
        // The second 删除 is the dialog's own button, and it removes both the row and its file.
        assertTrue(h.run("click 删除", "click 删除").contains("已删除方案：规划 1 副本"));
        assertEquals(List.of("规划 1"), rows(h));
        assertEquals(1, files(h));
    }

    @Test
    void appliesAPlanRefusesFlatWorldsAndClearsIt() throws IOException {
        HostHarness h = new HostHarness(gameDir);
        CreateWorldScreen create = (CreateWorldScreen) h.screen();
        // The long name checks that the Create World button cuts it short with "…".
        String name = "一个非常非常长的名字的世界规划方案啊";
        write(h, "00000000000000aa", name);
        h.run("click 自定义世界规划器", "click " + name);
        assertTrue(h.run("click 应用方案").contains("已应用“" + name + "”"));
        assertEquals(List.of("▶ " + name + "  [已应用]"), rows(h));
        assertInstanceOf(PlannerChunkGenerator.class, generator(create));
        assertTrue(h.run("click 返回世界创建").contains("规划：一个非常非常长的名字的世界规划…"));
        // 不使用规划 puts back the noise generator and turns itself inactive.
        assertTrue(h.run("click 规划：", "click 不使用规划").contains("当前新世界已恢复为未使用规划的生成设置。"));
        assertEquals(NoiseBasedChunkGenerator.class, generator(create).getClass());
        assertFalse(active(h, "不使用规划"));
        assertTrue(h.run("esc").contains("] 自定义世界规划器 ("));
        // One click on the world-type button moves off the default type, so applying the plan is
        // refused there.
        h.run("click 世界类型：默认", "click 自定义世界规划器", "click " + name);
        assertTrue(h.run("click 应用方案").contains("当前世界类型不是噪声世界，暂时无法应用绘制式规划。"));
        assertFalse(generator(create) instanceof PlannerChunkGenerator);
    }

    private static void write(HostHarness h, String id, String name) throws IOException {
        Files.createDirectories(h.plansDir());
        // Writes only id and name; the library must list a file that has nothing more.
        Files.writeString(h.plansDir().resolve(id + ".json"), "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
    }

    private static long files(HostHarness h) throws IOException {
        // try-with-resources closes the directory stream that Files.list opens.
        try (var list = Files.list(h.plansDir())) {
            return list.count();
        }
    }

    private static ChunkGenerator generator(CreateWorldScreen create) {
        return create.m_267748_().m_267573_().f_243796_().m_246737_();
    }

    // The row buttons come first, each followed by its "编辑".
    private static List<String> rows(HostHarness h) {
        List<String> labels = h.screen().widgets().stream().map(w -> w.getMessage().getString()).toList();
        // Rows end where 上一页 begins, and each row takes two widgets. For example, 上一页 at index 2
        // means one row, whose label is at index 0.
        return IntStream.range(0, labels.indexOf("上一页") / 2).mapToObj(i -> labels.get(2 * i)).toList();
    }

    private static boolean active(HostHarness h, String label) {
        // Returns f_93623_ of the first widget with exactly this label; orElseThrow fails the case
        // if no widget has that label.
        return h.screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().map(w -> w.f_93623_).orElseThrow();
    }
}
