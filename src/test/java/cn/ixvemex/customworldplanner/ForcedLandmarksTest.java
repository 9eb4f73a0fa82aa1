/*
 * Tests forced structures and template landmarks end to end. Each test writes a datapack into a
 * temporary game folder, optionally saves a plan, and drives the console host through the planner
 * screens to create a world. It then reads structure starts, blocks, biomes and the captured log
 * through text commands. The helpers at the end build the template, structure and plan data.
 * world() applies a plan before creating the world, and box() parses the structure listing. One
 * test calls LandmarkSlices.stamp directly on a stub level instead of creating a world.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;
import cn.ixvemex.customworldplanner.worldgen.landmark.LandmarkSlices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForcedLandmarksTest {
    /**
     * JUnit gives each test method its own folder, so datapacks written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void forcedStructureStandsInItsCellOnFilledGroundOutsideItsBiomes() {
        HostHarness host = pyramid(89);
        int[] b = box(host.run("structures"), "minecraft:desert_pyramid");
        // The start must be in chunk 0,0. Cell 0,0 at cell size 32 spans blocks 0..31 on both
        // axes, so min and max x (b[2], b[5]) and z (b[4], b[7]) must all fall inside it.
        assertTrue(b[0] == 0 && b[1] == 0 && b[2] >= 0 && b[5] <= 31 && b[4] >= 0 && b[7] <= 31, host.run("structures"));
        // The middle x of the box, padded with spaces so it can be spliced into the commands.
        String column = " " + (b[2] + b[5]) / 2 + " ";
        int z = (b[4] + b[7]) / 2;
        // The cell is painted ocean, so the pyramid stands in a biome it would not pick on its
        // own.
        assertEquals("minecraft:ocean\n", host.run("biome" + column + z));
        assertEquals("minecraft:grass_block\n", host.run("block" + column + (b[3] - 1) + " " + z));
        // Every block from y 40 up to the base must be dry, showing that the water under the
        // pyramid was replaced by ground.
        for (int y = 40; y < b[3]; y++) {
            assertFalse(host.run("block" + column + y + " " + z).contains("water"), "y " + y);
        }
    }

    @Test
    void forcedLandmarkIsStampedAcrossChunksWithItsChestDataAndOnlyTheHigherPriorityOneStands() throws IOException {
        StringBuilder chests = new StringBuilder();
        // 400 chests form a 20 by 20 layer: i / 20 is x and i % 20 is z.
        for (int i = 0; i < 400; i++) {
            // The rest argument closes the state string and appends the lock data that later
            // identifies these chests.
            chests.append(i == 0 ? "" : ",").append(block(i / 20, 0, i % 20, "chest\",\"nbt\":{\"Lock\":\"tower\"}"));
        }
        template("tower", "[20,1,20]", chests.toString());
        landmark("tower", "tower", "[]");
        // Radius 64 with cell size 32 makes cells 0 and 1 on x span blocks 0..31 and 32..63.
        PlanProfile plan = plan(64, 32);
        plan.paintForcedStructureRule(0, 0, List.of("forced_landmarks:tower"), 100);
        plan.paintForcedStructureRule(1, 0, List.of("forced_landmarks:tower"), 100);
        HostHarness host = world(plan);
        String west = host.run("top 15 15");
        // x 15 lies in cell 0 and x 47 in cell 1. Exactly one of them must have a chest on top, so
        // only one tower stands.
        assertNotEquals(west.contains("chest"), host.run("top 47 15").contains("chest"));
        int x = west.contains("chest") ? 15 : 47;
        // Reads the height by dropping every non-digit from the top output.
        int y = Integer.parseInt(host.run("top " + x + " 15").replaceAll("\\D", ""));
        // The 2 by 2 square at x..x+1 and z 15..16 crosses chunk borders on both axes. Each of the
        // four chunks must therefore have stamped its own part, with block entity data and ground
        // below.
        for (int dx = 0; dx < 2; dx++) {
            for (int z = 15; z < 17; z++) {
                assertChest(host, "tower", x + dx, y, z);
                assertEquals("minecraft:grass_block\n", host.run("block " + (x + dx) + " " + (y - 1) + " " + z));
            }
        }
    }

    @Test
    void smallLandmarkYieldsToALongerHigherPriorityOneThreeCellsAway() throws IOException {
        // A 14 by 14 gold square and a 120-block iron line along x.
        template("small", "[14,1,14]", String.join(",", IntStream.range(0, 196).mapToObj(i -> block(i / 14, 0, i % 14, "gold_block\"")).toList()));
        template("long", "[120,1,1]", String.join(",", IntStream.range(0, 120).mapToObj(i -> block(i, 0, 0, "iron_block\"")).toList()));
        landmark("small", "small", "[]");
        landmark("long", "long", "[]");
        // Cell size 16: cell 0 spans blocks 0..15 and cell 3 spans 48..63.
        PlanProfile plan = plan(160, 16);
        plan.paintForcedStructureRule(0, 0, List.of("forced_landmarks:small"), 100);
        plan.paintForcedStructureRule(3, 0, List.of("forced_landmarks:long"), 100);
        HostHarness host = world(plan, "seed 1", "radius 1");
        // Gathers the top block of every column in x 0..15, z 0..15, which is cell 0. The line
        // from cell 3 must reach in, and the square must be gone.
        String tops = String.join("", IntStream.range(0, 256).mapToObj(i -> host.run("top " + i / 16 + " " + i % 16)).toList());
        assertTrue(tops.contains("iron_block") && !tops.contains("gold_block"), tops);
    }

    @Test
    void landmarkPlacedTheOrdinaryWayIsStampedByItsPieceSavedAndLoadedAfterTheStartsStage() throws IOException {
        // The chest sits at template position 1,1,1, the centre column of a 3 by 3 footprint. Any
        // rotation or mirror keeps it at min + 1 on x and z.
        template("hut", "[3,2,3]", block(1, 1, 1, "chest\",\"nbt\":{\"Lock\":\"hut\"}"));
        landmark("hut", "hut", "\"#minecraft:is_overworld\"");
        // No plan is applied, so the hut can only come from normal placement through its biome
        // tag.
        HostHarness host = world(null, "radius 3");
        int[] b = box(host.run("structures"), "forced_landmarks:hut");
        assertChest(host, "hut", b[2] + 1, b[3] + 1, b[4] + 1);
    }

    @Test
    void missingStructureUnloadableTemplateAndOversizedLandmarkAreReportedOnceAndSkipped() throws IOException {
        // lost names a template that is never written. giant is 120 wide, while radius 48 gives a
        // world only 97 blocks across.
        landmark("lost", "nothing", "[]");
        landmark("giant", "giant", "[]");
        template("giant", "[120,1,120]", "");
        PlanProfile plan = plan(48, 32);
        // gone has no structure file at all.
        plan.paintForcedStructureRule(0, 0, List.of("forced_landmarks:gone"), 100);
        plan.paintForcedStructureRule(1, 0, List.of("forced_landmarks:lost"), 100);
        plan.paintForcedStructureRule(-1, 0, List.of("forced_landmarks:giant"), 100);
        // Cell 0,1 spans z 32..63, and chunk z 2 covers 32..47. The valid igloo must still
        // generate beside the three failures.
        plan.paintForcedStructureRule(0, 1, List.of("minecraft:igloo"), 100);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The logger output is read from System.err, so the stream is swapped for this block and
        // restored in finally.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Two worlds in one test run, so repeated warnings can be counted.
            for (int i = 0; i < 2; i++) {
                assertTrue(world(plan, "radius 3").run("structures").contains("minecraft:igloo chunk 0,2"));
            }
        } finally {
            System.setErr(err);
        }
        String out = log.toString(StandardCharsets.UTF_8);
        for (String warning : List.of("强制结构 forced_landmarks:gone 已不存在", "建筑模板 forced_landmarks:nothing 无法加载", "forced_landmarks:giant 占地 120×120 超出规划世界边界")) {
            // split with limit -1 gives one more piece than the number of matches, so 2 means each
            // warning appears exactly once across both worlds.
            assertEquals(2, out.split(Pattern.quote(warning), -1).length, out);
        }
    }

    @Test
    void forcedStructureWeightBiasesTheCellPickAndIsItsChanceInPercent() throws IOException {
        for (String name : List.of("heavy", "light")) {
            pack("worldgen/structure/" + name, "{\"type\":\"minecraft:box\",\"biomes\":[],\"size\":[1,1,1],\"block\":\"minecraft:gold_block\"}");
        }
        // Radius 48 and cell size 4: cells -12..11 cover blocks -48..47, which is 6 by 6 chunks.
        PlanProfile plan = plan(48, 4);
        for (int x = -12; x < 12; x++) {
            for (int z = -12; z < 12; z++) {
                // x & 3 is 3 for x = -1, 3, 7 and so on, so each 4 by 4 group of cells, one chunk,
                // holds exactly one heavy cell.
                boolean heavy = (x & 3) == 3 && (z & 3) == 3;
                plan.paintForcedStructureRule(x, z, List.of(heavy ? "forced_landmarks:heavy" : "forced_landmarks:light"), heavy ? 100 : 1);
            }
        }
        String structures = world(plan, "radius 3").run("structures");
        // 36 anchor chunks, each shared by one heavy and 15 light cells.
        assertTrue(Pattern.compile("forced_landmarks:heavy").matcher(structures).results().count() >= 24, structures);
        // No weight-1 rule may stand.
        assertFalse(structures.contains("forced_landmarks:light"), structures);
    }

    @Test
    void landmarkSlicesClipToTheChunkAndBuildHeightAndCapEachAxisAt256() throws IOException {
        StringBuilder blocks = new StringBuilder();
        // Stone at x 0, 240 and 255, each at y 0 and y 1.
        for (int x : new int[] {0, 240, 255}) {
            blocks.append(x == 0 ? "" : ",").append(block(x, 0, 0, "stone\"")).append(",").append(block(x, 1, 0, "stone\""));
        }
        template("wide", "[256,2,1]", blocks.toString());
        template("too_wide", "[257,1,1]", block(0, 0, 0, "stone\""));
        List<String> written = new ArrayList<>();
        // The stub records every written position and reports -64 and 320 from m_141937_ and
        // m_151558_, the bounds the expected writes respect.
        WorldGenLevel level = new WorldGenLevel() {
            public boolean m_7731_(BlockPos p, BlockState state, int flags) {
                return written.add(p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_());
            }

            public BlockEntity m_7702_(BlockPos pos) {
                return null;
            }

            public ServerLevel m_6018_() {
                return null;
            }

            public int m_141937_() {
                return -64;
            }

            public int m_151558_() {
                return 320;
            }
        };
        StructureTemplateManager manager = new StructureTemplateManager(dir.resolve("datapacks"));
        // Offset 0,0 keeps x 0..15. Template x 0 lands at 8, while 240 and 255 land at 248 and 263
        // and are cut. y 1 lands at 320 and is cut, leaving only 8,319,0.
        LandmarkSlices.stamp(new ResourceLocation("forced_landmarks:wide"), manager, level, new BlockPos(8, 319, 0), 0, 0);
        // Offset 256 keeps x 256..271, so only template x 255, landing at 263, stays. y 0 lands at
        // -65 and is cut, and y 1 lands at -64.
        LandmarkSlices.stamp(new ResourceLocation("forced_landmarks:wide"), manager, level, new BlockPos(8, -65, 0), 256, 0);
        // One block past the 256 cap: nothing from this template may be written.
        LandmarkSlices.stamp(new ResourceLocation("forced_landmarks:too_wide"), manager, level, BlockPos.f_121853_, 0, 0);
        assertEquals(List.of("8,319,0", "263,-64,0"), written);
    }

    @Test
    void forcedFoundationSlopesOneBlockPerTwoOutToEightPastItsCore() {
        HostHarness host = pyramid(306);
        int[] b = box(host.run("structures"), "minecraft:desert_pyramid");
        // Expected ground height: d 0 gives minY - 1, d 1 and 2 give minY - 2, and d 7 and 8 give
        // minY - 5. Columns start two past the box's max x, at its middle z.
        for (int d = 0; d <= 8; d++) {
            assertEquals("minecraft:grass_block at y " + (b[3] - 1 - (d + 1) / 2) + "\n", host.run("top " + (b[5] + 2 + d) + " " + (b[4] + b[7]) / 2), "d " + d);
        }
    }

    private HostHarness pyramid(long seed) {
        PlanProfile plan = plan(48, 32);
        plan.paintBiome(0, 0, "minecraft:ocean");
        plan.paintForcedStructureRule(0, 0, List.of("minecraft:desert_pyramid"), 100);
        return world(plan, "seed " + seed, "radius 3");
    }

    private static PlanProfile plan(int radius, int cellSize) {
        PlanProfile plan = PlanProfile.createDefault("地标测试");
        // The profile id salts the forced-structure choices: a fixed one keeps each world the same on every run.
        plan.id = "0000000000000000f00d";
        plan.radius = radius;
        plan.cellSize = cellSize;
        return plan;
    }

    private HostHarness world(PlanProfile plan, String... lines) {
        // Each world gets a new host on the same folder, so it sees the datapack and the saved
        // plan.
        HostHarness host = new HostHarness(dir);
        if (plan != null) {
            PlanRepository.save(plan);
            // Saves the plan, then clicks through the planner screens to select and apply it
            // before returning to world creation.
            host.run("click 自定义世界规划器", "click 地标测试", "click 应用方案", "click 返回世界创建");
        }
        // Extra lines such as the seed or radius run after the plan is applied and before the
        // world is created.
        host.run(lines);
        host.run("click 创建新的世界");
        return host;
    }

    // chunkX, chunkZ, minX, minY, minZ, maxX, maxY, maxZ of the first start of that structure.
    private static int[] box(String structures, String id) {
        // Matches lines of the form "id chunk cx,cz box x,y,z .. x,y,z", allowing negative
        // numbers.
        Matcher m = Pattern.compile(id + " chunk (-?\\d+),(-?\\d+) box (-?\\d+),(-?\\d+),(-?\\d+) \\.\\. (-?\\d+),(-?\\d+),(-?\\d+)").matcher(structures);
        assertTrue(m.find(), structures);
        return IntStream.rangeClosed(1, 8).map(i -> Integer.parseInt(m.group(i))).toArray();
    }

    private static void assertChest(HostHarness host, String lock, int x, int y, int z) {
        assertEquals("minecraft:chest {\"Lock\":\"" + lock + "\",\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + "}\n", host.run("block " + x + " " + y + " " + z));
    }

    private static String block(int x, int y, int z, String rest) {
        // rest follows "minecraft:" and must close the state string itself, so it can append extra
        // fields such as nbt.
        return "{\"pos\":[" + x + "," + y + "," + z + "],\"state\":\"minecraft:" + rest + "}";
    }

    private void template(String name, String size, String blocks) throws IOException {
        pack("structures/" + name, "{\"size\":" + size + ",\"blocks\":[" + blocks + "]}");
    }

    private void landmark(String name, String template, String biomes) throws IOException {
        // biomes is raw JSON, either a list or a quoted tag.
        pack("worldgen/structure/" + name, "{\"type\":\"custom_world_planner:template_landmark\",\"biomes\":" + biomes + ",\"template\":\"forced_landmarks:" + template + "\"}");
    }

    private void pack(String path, String json) throws IOException {
        // Every file goes into pack p under the forced_landmarks namespace, which gives the ids
        // used above.
        Path file = dir.resolve("datapacks/p/data/forced_landmarks/" + path + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
