/*
 * Creates real worlds through HostHarness, with a plan applied to Create World first. It queries
 * them with harness commands for biome, surface height, structure starts and mob lists. The cases
 * check that painted cells set biomes while other places keep the original source's biome, that
 * chunks outside the plan's square stay empty, that structure and mob filters work per cell, and
 * that the generator codec round-trips the plan. Worlds sit in subfolders of one temp dir, and box
 * datapacks go under its datapacks folder.
 */
package cn.ixvemex.customworldplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.customworldplanner.client.WorldCreationPlanController;
import cn.ixvemex.customworldplanner.data.FilterMode;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.worldgen.PlannerChunkGenerator;
import cn.ixvemex.customworldplanner.worldgen.RuntimePlan;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlannedWorldTest {
    @TempDir
    Path tempDir;

    @Test
    void biomesFollowPaintedCellsAndTheOriginalSourceAnswersElsewhere() {
        // plan(16) keeps cells -1 to 1 on each axis, which is blocks -16 to 31.
        PlanProfile plan = plan(16);
        // A scale of 0 gives hard borders, so every block takes its own cell's biome.
        plan.transitionScale = 0F;
        plan.paintBiome(0, 0, "minecraft:desert");
        plan.paintBiome(1, 0, "minecraft:ice_spikes");
        // Cell 0,1 gets only an entity rule, with no biome, so it checks that such a cell leaves
        // the biome alone.
        plan.paintEntityRule(0, 1, FilterMode.BLACKLIST, List.of("minecraft:zombie"));
        // All three worlds use seed 1, so any difference comes from the plan alone.
        HostHarness plain = world("plain", 1, null), hard = world("hard", 1, plan);
        plan.transitionScale = 4F; // borders move by up to 6.4 blocks; cell centres stay
        HostHarness smooth = world("smooth", 1, plan);
        int shifted = 0;
        for (int x = 0; x < 32; x += 4) {
            for (int z = 0; z < 16; z += 4) {
                // In the hard world, x below 16 is cell 0,0 and x from 16 to 31 is cell 1,0; z
                // from 0 to 15 is row 0.
                String biome = hard.run("biome " + x + " " + z);
                assertEquals(x < 16 ? "minecraft:desert\n" : "minecraft:ice_spikes\n", biome);
                shifted += smooth.run("biome " + x + " " + z).equals(biome) ? 0 : 1;
            }
        }
        // At least one of the 32 samples moves once borders are smoothed.
        assertTrue(shifted > 0);
        assertEquals("minecraft:desert\n", smooth.run("biome 8 8"));
        assertEquals("minecraft:ice_spikes\n", smooth.run("biome 24 8"));
        // 8 24 lies in cell 0,1, which has only a rule; -8 -8 is an unpainted cell in the square;
        // 40 40 is outside the plan. Each of them matches the plain world.
        for (String at : List.of("biome 8 24", "biome -8 -8", "biome 40 40")) {
            assertEquals(plain.run(at), hard.run(at));
        }
    }

    @Test
    void chunksOutsideThePlannedSquareStayEmpty() {
        // One 40-wide box and three 3-wide boxes, read as planned_world:<name>.
        box("wide", 40);
        for (String name : List.of("c", "e", "f")) {
            box(name, 3);
        }
        HostHarness world = world("", 9, plan(16));
        // Exactly one start remains, the wide box in chunk 1,0.
        assertEquals(1, world.run("structures").lines().count());
        assertTrue(world.run("structures").startsWith("planned_world:wide chunk 1,0 box 3,"));
        // Points one block past the square (-17, 32, or past 31) report -64, which means nothing
        // was generated there. The points just inside, at 31 and -16, have terrain.
        for (String at : List.of("40 8", "-17 0", "8 -17", "8 32")) {
            assertEquals("-64\n", world.run("height " + at));
        }
        for (String at : List.of("31 8", "-16 0", "8 -16", "8 31")) {
            assertNotEquals("-64\n", world.run("height " + at));
        }
    }

    @Test
    void structureListsFilterTheStartsOfTheirCell() {
        for (String name : List.of("a", "d", "f", "g")) {
            box(name, 3);
        }
        // With 32-block cells and radius 47, the cells run from -2 to 1; cell 0,1 covers chunks 0
        // to 1 by 2 to 3.
        PlanProfile plan = plan(32);
        plan.radius = 47;
        plan.paintStructureRule(0, 1, FilterMode.WHITELIST, List.of("planned_world:g"));
        plan.paintForcedStructureRule(0, 1, List.of("planned_world:f"), 100);
        plan.paintStructureRule(1, 0, FilterMode.BLACKLIST, List.of("planned_world:d"));
        // Cuts each line at " box " so only the name and chunk are compared.
        String starts = world("", 8, plan).run("structures").replaceAll(" box .*", "");
        // In cell 0,1 the whitelist lets g through and the forced f comes in at both chunks of row
        // 2. Cell 1,0 drops d, and a remains in chunk 2,2, where no rule is painted.
        assertEquals("""
                planned_world:a chunk 2,2
                planned_world:f chunk 0,2
                planned_world:f chunk 1,2
                planned_world:g chunk 0,2
                """, starts);
    }

    @Test
    void mobListsFollowFiltersAndForcedMobsKeepTheirHeight() {
        PlanProfile plan = plan(16);
        plan.paintBiome(0, 0, "minecraft:plains");
        plan.paintEntityRule(0, 0, FilterMode.BLACKLIST, List.of("minecraft:zombie"));
        plan.paintBiome(1, 0, "minecraft:plains");
        plan.paintEntityRule(1, 0, FilterMode.WHITELIST, List.of("minecraft:cow", "minecraft:sheep"));
        plan.paintForcedEntityRule(1, 0, List.of("minecraft:sheep"), 7, 70);
        HostHarness world = world("", 1, plan);
        // Cell 0,0's blacklist removes zombie but leaves skeleton in place.
        String monsters = world.run("mobs 8 64 8 monster");
        assertTrue(monsters.contains("minecraft:skeleton") && !monsters.contains("zombie"));
        String cow = "minecraft:cow weight 8 count 4-4\n";
        // In cell 1,0, y 64 and y 71 list only the cow entry.
        assertEquals(cow, world.run("mobs 24 64 8 creature"));
        assertEquals(cow, world.run("mobs 24 71 8 creature"));
        // Only at y 70, the painted height, is the forced sheep added, with weight 7 and a count
        // of 1.
        assertEquals(cow + "minecraft:sheep weight 7 count 1-1\n", world.run("mobs 24 70 8 creature"));
    }

    @Test
    void generatorCodecRoundTripKeepsThePlanAndItsBiomes() {
        // The Create World state is taken from a fresh harness; no world is created here.
        WorldCreationUiState state = ((CreateWorldScreen) new HostHarness(tempDir).screen()).m_267748_();
        PlanProfile plan = plan(16);
        plan.transitionScale = 2.5F;
        plan.paintBiome(0, 0, "minecraft:desert");
        plan.paintEntityRule(-1, 0, FilterMode.WHITELIST, List.of("minecraft:cow"));
        plan.paintForcedEntityRule(-1, 0, List.of("minecraft:pig"), 9, 80);
        plan.paintStructureRule(0, -1, FilterMode.BLACKLIST, List.of("minecraft:igloo"));
        plan.paintForcedStructureRule(0, -1, List.of("minecraft:swamp_hut"), 30);
        // The plan sets every kind of layer in different cells, so the round trip covers all of
        // them.
        WorldCreationPlanController.apply(state, plan);
        PlannerChunkGenerator applied = WorldCreationPlanController.appliedGenerator(state).orElseThrow();
        RegistryAccess.Frozen access = state.m_267573_().m_246480_();
        JsonElement json = RegistryOps.withRegistries(access, () -> ChunkGenerator.CODEC.encode(applied));
        // The generator and its biome source both encode with type custom_world_planner:planner.
        assertEquals("custom_world_planner:planner", json.getAsJsonObject().get("type").getAsString());
        assertEquals("custom_world_planner:planner", RegistryOps.withRegistries(access,
                () -> BiomeSource.f_47888_.encode(applied.m_62218_())).getAsJsonObject().get("type").getAsString());
        PlannerChunkGenerator loaded = (PlannerChunkGenerator) RegistryOps.withRegistries(access, () -> ChunkGenerator.CODEC.decode(json));
        RuntimePlan before = applied.plan(), after = loaded.plan();
        // Compares the listed plan fields as two lists, so a change in any one of them fails the
        // case.
        assertEquals(List.of(before.profileId(), before.name(), before.radius(), before.cellSize(), before.transitionScale(), before.cells()),
                List.of(after.profileId(), after.name(), after.radius(), after.cellSize(), after.transitionScale(), after.cells()));
        assertEquals(applied.m_224341_(), loaded.m_224341_());
        // Both biome sources must give the same answer at every point of a 24 × 24 grid, x and z
        // from -12 to 11.
        Climate.Sampler sampler = new Climate.Sampler(5);
        for (int x = -12; x < 12; x++) {
            for (int z = -12; z < 12; z++) {
                assertEquals(applied.m_62218_().m_203407_(x, 16, z, sampler), loaded.m_62218_().m_203407_(x, 16, z, sampler));
            }
        }
    }

    private static PlanProfile plan(int cellSize) {
        // createDefault is followed by a fixed radius of 16 and the given cell size; plan(16)
        // covers cells -1 to 1.
        PlanProfile plan = PlanProfile.createDefault("生成测试");
        plan.radius = 16;
        plan.cellSize = cellSize;
        return plan;
    }

    /** A new game folder `dir` whose Create World screen gets the plan (if any) before "创建新的世界". */
    private HostHarness world(String dir, long seed, PlanProfile plan) {
        // An empty dir resolves to tempDir itself, where box writes its datapacks.
        HostHarness host = new HostHarness(tempDir.resolve(dir));
        if (plan != null) {
            // apply must succeed, or the world would be made without the plan.
            assertTrue(WorldCreationPlanController.apply(((CreateWorldScreen) host.screen()).m_267748_(), plan));
        }
        // The seed is set before 创建新的世界 so that worlds with the same seed match.
        host.run("seed " + seed, "radius 2", "click 创建新的世界");
        return host;
    }

    private void box(String name, int size) {
        // Datapack p places each box under the planned_world namespace, as planned_world:<name>.
        Path file = tempDir.resolve("datapacks/p/data/planned_world/worldgen/structure/" + name + ".json");
        try {
            Files.createDirectories(file.getParent());
            // A box of size × 3 × size gold blocks that may start in any overworld biome.
            Files.writeString(file, "{\"type\":\"minecraft:box\",\"biomes\":\"#minecraft:is_overworld\",\"size\":["
                    + size + ",3," + size + "],\"block\":\"minecraft:gold_block\"}");
        } catch (IOException e) {
            // Wraps the checked IOException, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
