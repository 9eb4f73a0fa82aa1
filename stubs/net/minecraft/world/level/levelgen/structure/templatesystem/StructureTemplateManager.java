// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import org.slf4j.Logger;

// Templates from <datapacks>/*/data/<ns>/structures/<path>.json in the stand-in's plain JSON form:
// {"size":[x,y,z], "blocks":[{"pos":[x,y,z], "state":"minecraft:stone", "nbt":{...}}]}
public final class StructureTemplateManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path datapacksDir;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new ConcurrentHashMap<>();

    public StructureTemplateManager(Path datapacksDir) {
        this.datapacksDir = datapacksDir;
    }

    // get: empty when missing or unreadable
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        if (datapacksDir == null || !Files.isDirectory(datapacksDir)) {
            return Optional.empty();
        }
        List<Path> packs;
        try (Stream<Path> s = Files.list(datapacksDir)) {
            packs = s.sorted().toList();
        } catch (IOException e) {
            return Optional.empty();
        }
        // Packs are tried in file-name order, and the first one that has the file wins. A zipped
        // pack resolves to no regular file, so it is passed over. The game also reads zipped
        // packs, and it lets the higher-priority pack win.
        for (Path pack : packs) {
            Path file = pack.resolve("data").resolve(id.getNamespace()).resolve("structures").resolve(id.getPath() + ".json");
            if (Files.isRegularFile(file)) {
                try {
                    return Optional.of(parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Can't read structure template {} from {}: {}", id, file, e.toString());
                    return Optional.empty();
                }
            }
        }
        return Optional.empty();
    }

    private static StructureTemplate parse(JsonObject json) {
        int[] size = ints(json.getAsJsonArray("size"));
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
        JsonArray list = json.has("blocks") ? json.getAsJsonArray("blocks") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject b = e.getAsJsonObject();
            int[] p = ints(b.getAsJsonArray("pos"));
            String state = b.get("state").getAsString();
            int bracket = state.indexOf('['); // block properties are not modelled
            ResourceLocation blockId = new ResourceLocation(bracket < 0 ? state : state.substring(0, bracket));
            CompoundTag nbt = b.has("nbt") ? CompoundTag.fromJson(b.getAsJsonObject("nbt")) : null;
            blocks.add(new StructureTemplate.StructureBlockInfo(new BlockPos(p[0], p[1], p[2]),
                    Blocks.byId(blockId).m_49966_(), nbt));
        }
        return new StructureTemplate(new Vec3i(size[0], size[1], size[2]), blocks);
    }

    private static int[] ints(JsonArray a) {
        if (a == null || a.size() != 3) {
            throw new IllegalStateException("Expected [x, y, z]: " + a);
        }
        return new int[] {a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()};
    }
}
