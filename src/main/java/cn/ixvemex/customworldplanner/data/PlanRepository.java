/*
 * Keeps each planner profile as a pretty-printed UTF-8 JSON file named after its id, in a plans
 * folder under the Forge config directory. Every read goes through read, which normalizes the
 * profile and turns missing, empty or malformed files into an empty result, so loadAll skips bad
 * files and carries on with the rest. Failures are logged and reported through return values
 * rather than thrown.
 */
package cn.ixvemex.customworldplanner.data;

import cn.ixvemex.customworldplanner.GeneratedMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/** UTF-8 JSON store for all planner profiles. */
public final class PlanRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIRECTORY_NAME = "custom_world_planner";

    private PlanRepository() {
    }

    public static List<PlanProfile> loadAll() {
        Path directory = directory();
        List<PlanProfile> profiles = new ArrayList<>();
        try {
            Files.createDirectories(directory);
            try (Stream<Path> paths = Files.list(directory)) {
                // Only names ending in .json are read, so a leftover .json.tmp from an interrupted
                // save is never loaded as a profile.
                paths.filter(file -> file.getFileName().toString().endsWith(".json"))
                        .forEach(file -> read(file).ifPresent(profiles::add));
            }
        } catch (Exception exception) {
            // A failure to create or list the folder keeps whatever was already read, and the
            // sorted, possibly empty list is still returned.
            GeneratedMod.LOGGER.error("无法读取自定义世界规划方案", exception);
        }
        profiles.sort(Comparator.comparing(profile -> profile.name, String.CASE_INSENSITIVE_ORDER));
        return profiles;
    }

    public static Optional<PlanProfile> load(String id) {
        if (!isSafeId(id)) {
            return Optional.empty();
        }
        return read(directory().resolve(id + ".json"));
    }

    public static boolean save(PlanProfile profile) {
        // normalize is called on the caller's own object before its id is used to build the file
        // names.
        profile.normalize();
        Path directory = directory();
        Path target = directory.resolve(profile.id + ".json");
        Path temporary = directory.resolve(profile.id + ".json.tmp");
        try {
            Files.createDirectories(directory);
            // Writing to the .tmp file and moving it afterwards means a failed write leaves the
            // existing target file as it was.
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(profile, writer);
            }
            try {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception exception) {
            GeneratedMod.LOGGER.error("无法保存规划方案 {}", profile.name, exception);
            // The temporary file is removed on any failure, and errors during that cleanup are
            // ignored so false is still returned.
            try {
                Files.deleteIfExists(temporary);
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public static boolean delete(PlanProfile profile) {
        if (profile == null || !isSafeId(profile.id)) {
            return false;
        }
        try {
            // Gives true only when a file existed and was removed, so a missing file gives false.
            return Files.deleteIfExists(directory().resolve(profile.id + ".json"));
        } catch (Exception exception) {
            GeneratedMod.LOGGER.error("无法删除规划方案 {}", profile.name, exception);
            return false;
        }
    }

    private static Optional<PlanProfile> read(Path path) {
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            PlanProfile profile = GSON.fromJson(reader, PlanProfile.class);
            if (profile == null) {
                return Optional.empty();
            }
            profile.normalize();
            return Optional.of(profile);
        } catch (Exception exception) {
            GeneratedMod.LOGGER.warn("忽略无法读取的规划方案文件 {}", path.getFileName(), exception);
            return Optional.empty();
        }
    }

    private static boolean isSafeId(String id) {
        // Allows 16 to 64 hex digits and hyphens, so a 36-character UUID string passes while
        // "../x" fails on '.' and '/', keeping resolved names inside the plans folder.
        return id != null && id.matches("[0-9a-fA-F-]{16,64}");
    }

    private static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve(DIRECTORY_NAME).resolve("plans");
    }
}
