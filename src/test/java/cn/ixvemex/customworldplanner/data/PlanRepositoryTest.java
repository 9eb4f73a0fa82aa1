/*
 * Tests PlanRepository inside a temporary game directory. Ids such as a ../ path, a three-letter
 * name or null must neither load nor delete a plan. Broken plan files, and a plans folder that
 * cannot be listed, give nothing instead of failing. Each test first calls plansDir, which points
 * FML's paths at the temp folder.
 */
package cn.ixvemex.customworldplanner.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanRepositoryTest {
    @TempDir
    Path gameDir;

    @Test
    void unsafeIdsNeitherLoadNorDelete() throws IOException {
        Path plans = plansDir();
        PlanProfile outside = PlanProfile.createDefault("外面");
        // The ../ prefix puts this file in custom_world_planner beside the plans folder, not
        // inside it.
        outside.id = "../0123456789abcdef";
        Files.writeString(plans.resolve(outside.id + ".json"), "{\"name\":\"外面\"}");
        Files.writeString(plans.resolve("abc.json"), "{\"name\":\"短\"}");
        assertTrue(PlanRepository.load(outside.id).isEmpty());
        assertTrue(PlanRepository.load("abc").isEmpty());
        assertTrue(PlanRepository.load(null).isEmpty());
        assertFalse(PlanRepository.delete(outside));
        assertTrue(Files.exists(plans.resolve(outside.id + ".json")));
        PlanProfile saved = PlanProfile.createDefault("里面");
        assertTrue(PlanRepository.save(saved));
        assertEquals("里面", PlanRepository.load(saved.id).orElseThrow().name);
    }

    @Test
    void unreadableFilesAreSkippedAndAnUnlistableFolderGivesNothing() throws IOException {
        Path plans = plansDir();
        PlanRepository.save(PlanProfile.createDefault("好的"));
        // An empty file, a JSON array where an object is expected, and a directory with a .json
        // name must all be left out by loadAll.
        Files.writeString(plans.resolve("00000000000000000e.json"), "");
        Files.writeString(plans.resolve("00000000000000000b.json"), "[1]");
        Files.createDirectory(plans.resolve("00000000000000000d.json"));
        assertEquals(List.of("好的"), PlanRepository.loadAll().stream().map(p -> p.name).toList());
        assertTrue(PlanRepository.load("00000000000000000b").isEmpty());
        assertTrue(PlanRepository.load("00000000000000000d").isEmpty());
        // A regular file used as the game directory puts the plans path beneath a file, so the
        // folder cannot be listed, and loadAll must return an empty list instead of throwing.
        FMLPaths.loadAbsolutePaths(plans.resolve("00000000000000000e.json"));
        assertTrue(PlanRepository.loadAll().isEmpty());
    }

    private Path plansDir() throws IOException {
        FMLPaths.loadAbsolutePaths(gameDir);
        return Files.createDirectories(gameDir.resolve("config/custom_world_planner/plans"));
    }
}
