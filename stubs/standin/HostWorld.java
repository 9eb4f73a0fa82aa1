// The console host standing in for Minecraft's client and integrated server: saves, reloads, generates and queries the world.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.slf4j.Logger;

final class HostWorld {
    static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final RegistryAccess.Frozen registries;
    private final ServerLevel level;

    private HostWorld(RegistryAccess.Frozen registries, ServerLevel level) {
        this.registries = registries;
        this.level = level;
    }

    /** Saves the generator to saves/<world>/level.json, reads it back as a reloaded world would, and generates. */
    static HostWorld create(Path gameDir, RegistryAccess.Frozen registries, StructureTemplateManager templates,
            ChunkGenerator chosen, long seed, int radius, StringBuilder out) {
        // Minecraft keeps the seed and generator settings as NBT in level.dat; this host writes
        // them as JSON to level.json instead.
        Path file = gameDir.resolve("saves/新的世界/level.json");
        JsonObject saved = new JsonObject();
        saved.addProperty("seed", seed);
        saved.add("generator", RegistryOps.withRegistries(registries, () -> ChunkGenerator.CODEC.encode(chosen)));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(saved), StandardCharsets.UTF_8);
            JsonObject loaded = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement json = loaded.get("generator");
            ChunkGenerator generator = RegistryOps.withRegistries(registries, () -> ChunkGenerator.CODEC.decode(json));
            long loadedSeed = loaded.get("seed").getAsLong();
            ServerLevel level = new ServerLevel(registries, generator, loadedSeed, templates);
            level.generate(radius);
            int starts = level.structureStarts().values().stream().mapToInt(List::size).sum();
            out.append("world saved to ").append(file).append(" and reloaded: generator ")
                    .append(json.getAsJsonObject().get("type").getAsString()).append(", seed ").append(loadedSeed)
                    .append(", ").append((2 * radius + 1) * (2 * radius + 1)).append(" chunks, ")
                    .append(starts).append(" structure starts\n");
            return new HostWorld(registries, level);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void query(String[] a, StringBuilder out) {
        switch (a[0]) {
            // The biome is read at a fixed y of 64, though Minecraft's biomes can differ with
            // height.
            case "biome" -> out.append(registries.m_175515_(Registries.f_256952_)
                    .m_7981_(level.biomeAt(i(a[1]), 64, i(a[2])).m_203334_()));
            case "height" -> out.append(level.surfaceHeight(i(a[1]), i(a[2])));
            case "top" -> {
                int y = level.surfaceHeight(i(a[1]), i(a[2])) - 1;
                out.append(level.blockAt(i(a[1]), y, i(a[2]))).append(" at y ").append(y);
            }
            case "block" -> {
                out.append(level.blockAt(i(a[1]), i(a[2]), i(a[3])));
                BlockEntity entity = level.blockEntityAt(i(a[1]), i(a[2]), i(a[3]));
                if (entity != null) {
                    out.append(' ').append(entity.data().toJson());
                }
            }
            case "mobs" -> {
                List<MobSpawnSettings.SpawnerData> mobs = level.mobsAt(i(a[1]), i(a[2]), i(a[3]),
                        MobCategory.valueOf(a[4].toUpperCase(Locale.ROOT)));
                out.append(mobs.isEmpty() ? "(none)" : String.join("\n", mobs.stream().map(m -> BuiltInRegistries.ENTITY_TYPE
                        .m_7981_(m.f_48404_) + " weight " + m.weight() + " count " + m.min() + "-" + m.max()).toList()));
            }
            default -> level.structureStarts().forEach((id, starts) -> starts.forEach(s -> out.append(line(id, s))));
        }
        if (!a[0].equals("structures")) {
            out.append('\n');
        } else if (level.structureStarts().values().stream().allMatch(List::isEmpty)) {
            out.append("(no structure starts)\n");
        }
    }

    private static String line(Object id, StructureStart start) {
        BoundingBox b = start.m_73601_();
        return id + " chunk " + start.m_163625_().f_45578_ + "," + start.m_163625_().f_45579_ + " box " + b.m_162395_() + ","
                + b.m_162396_() + "," + b.m_162398_() + " .. " + b.m_162399_() + "," + (b.m_162396_() + b.m_71057_() - 1) + ","
                + b.m_162401_() + "\n";
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
