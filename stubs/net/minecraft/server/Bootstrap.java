// Stand-in for Minecraft 1.20.1's net.minecraft.server.Bootstrap (the real one can't be had here):
// the vanilla entries of the static registries and the worldgen registries of a new world.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import com.mojang.logging.LogUtils;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.slf4j.Logger;

public final class Bootstrap {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String BIOMES = "plains sunflower_plains snowy_plains ice_spikes desert swamp mangrove_swamp forest"
            + " flower_forest birch_forest dark_forest old_growth_birch_forest old_growth_pine_taiga old_growth_spruce_taiga taiga"
            + " snowy_taiga savanna savanna_plateau windswept_hills windswept_gravelly_hills windswept_forest windswept_savanna jungle"
            + " sparse_jungle bamboo_jungle badlands eroded_badlands wooded_badlands meadow cherry_grove grove snowy_slopes frozen_peaks"
            + " jagged_peaks stony_peaks river frozen_river beach snowy_beach stony_shore warm_ocean lukewarm_ocean deep_lukewarm_ocean"
            + " ocean deep_ocean cold_ocean deep_cold_ocean frozen_ocean deep_frozen_ocean mushroom_fields dripstone_caves lush_caves deep_dark";
    // Pairs of (regex found in the biome's name, its spawns "entity:weight:min:max").
    private static final String[] SPAWNS = {
            "", "bat:10:8:8",
            "^(?!mushroom|deep_dark)", "spider:100:4:4 zombie:95:4:4 skeleton:100:4:4 creeper:100:4:4 enderman:10:1:4 witch:5:1:1",
            "^(?!.*(ocean|river|beach|shore|caves|deep_dark|peaks|desert|badlands|mushroom))", "sheep:12:4:4 pig:10:4:4 chicken:10:4:4 cow:8:4:4",
            "plains", "horse:5:2:6 donkey:1:1:3",
            "desert", "husk:80:4:4 rabbit:4:2:3",
            "snowy|ice|frozen", "stray:80:4:4 rabbit:10:2:3 polar_bear:1:1:2",
            "forest|taiga|grove", "wolf:8:4:4",
            "taiga|grove", "fox:8:2:4",
            "jungle", "parrot:40:1:2 ocelot:2:1:3 panda:1:1:2",
            "savanna", "llama:8:4:4 horse:1:2:6",
            "meadow|cherry", "donkey:1:1:2 rabbit:2:2:6",
            "peaks|slopes|windswept", "goat:5:1:3",
            "swamp", "slime:1:1:1 frog:10:2:5",
            "mushroom", "mooshroom:8:4:8",
            "^beach", "turtle:5:2:5",
            "ocean", "squid:10:1:4 cod:10:3:6 drowned:5:1:1",
            "warm", "dolphin:2:1:2 tropical_fish:25:8:8 pufferfish:15:1:3",
            "cold|frozen_ocean", "salmon:15:1:5",
            "river", "squid:2:1:4 salmon:5:1:5 drowned:100:1:1",
            "lush", "axolotl:10:4:6 glow_squid:10:4:6",
            "dripstone", "drowned:95:4:4",
    };
    private static boolean done;

    private Bootstrap() {
    }

    /** Once: the vanilla generator and biome source codecs, entity types and structure types. */
    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Registers only the noise and flat generators and the multi_noise biome source; Minecraft
        // also has the debug generator and the fixed, checkerboard and the_end sources.
        BuiltInRegistries.CHUNK_GENERATOR.register(mc("noise"), NoiseBasedChunkGenerator.CODEC);
        BuiltInRegistries.CHUNK_GENERATOR.register(mc("flat"), FlatLevelSource.CODEC);
        BuiltInRegistries.BIOME_SOURCE.register(mc("multi_noise"), MultiNoiseBiomeSource.CODEC);
        entities(MobCategory.MONSTER, "zombie skeleton creeper spider enderman witch slime drowned husk stray zombie_villager");
        entities(MobCategory.CREATURE, "sheep pig chicken cow horse donkey rabbit wolf fox polar_bear llama panda parrot ocelot goat frog mooshroom turtle camel");
        entities(MobCategory.AMBIENT, "bat");
        entities(MobCategory.AXOLOTLS, "axolotl");
        entities(MobCategory.UNDERGROUND_WATER_CREATURE, "glow_squid");
        entities(MobCategory.WATER_CREATURE, "squid dolphin");
        entities(MobCategory.WATER_AMBIENT, "cod salmon tropical_fish pufferfish");
        entities(MobCategory.MISC, "armor_stand item_frame boat minecart player");
        BuiltinStructures.bootstrap();
    }

    /** The overworld biomes, the overworld noise settings, the vanilla and the datapacks' structures. */
    public static RegistryAccess.Frozen createWorldgenRegistries(Path datapacksDir) {
        // Overworld entries only, with one noise setting, where Minecraft's worldgen registries
        // also hold nether and end entries.
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
        for (String name : BIOMES.split(" ")) {
            biomes.register(mc(name), new Biome(spawns(name)));
        }
        // This tag is every registered biome; tags in datapacks are not read.
        biomes.bindTag(mc("is_overworld"), biomes.holders().map(h -> (Holder<Biome>) h).toList());
        MappedRegistry<NoiseGeneratorSettings> noise = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        noise.register(mc("overworld"), new NoiseGeneratorSettings(63));
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.f_256944_);
        BuiltinStructures.registerVanilla(structures, biomes);
        RegistryAccess.Frozen access = RegistryAccess.of(biomes, structures, noise);
        // Only unzipped folders and only structure files are read:
        // mypack/data/ns/worldgen/structure/sub/a.json gives the id ns:sub/a.
        if (Files.isDirectory(datapacksDir)) {
            // <pack>/data/<namespace>/worldgen/structure/<path>.json
            try (Stream<Path> files = Files.walk(datapacksDir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    Path rel = datapacksDir.relativize(file);
                    if (rel.getNameCount() < 6 || !rel.getName(1).toString().equals("data")
                            || !rel.getName(3).toString().equals("worldgen") || !rel.getName(4).toString().equals("structure")) {
                        continue;
                    }
                    String path = rel.subpath(5, rel.getNameCount()).toString().replace('\\', '/');
                    String id = rel.getName(2) + ":" + path.substring(0, path.length() - 5);
                    try {
                        String json = Files.readString(file);
                        Structure structure = RegistryOps.withRegistries(access, () -> Structure.DIRECT_CODEC.decode(JsonParser.parseString(json)));
                        structures.register(new ResourceLocation(id), structure);
                    } catch (IOException | RuntimeException e) {
                        LOGGER.warn("Skipping structure {} from {}: {}", id, file, e.getMessage());
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot read datapacks in {}: {}", datapacksDir, e.getMessage());
            }
        }
        return access;
    }

    /**
     * Spawns come from the SPAWNS name patterns, not biome data, so they can differ from
     * Minecraft's: the common monsters here lack slime and zombie_villager.
     */
    private static MobSpawnSettings spawns(String biome) {
        Map<MobCategory, List<MobSpawnSettings.SpawnerData>> byCategory = new EnumMap<>(MobCategory.class);
        for (int i = 0; i < SPAWNS.length; i += 2) {
            if (!Pattern.compile(SPAWNS[i]).matcher(biome).find()) {
                continue;
            }
            for (String entry : SPAWNS[i + 1].split(" ")) {
                String[] p = entry.split(":");
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.m_7745_(mc(p[0]));
                byCategory.computeIfAbsent(type.m_20674_(), c -> new ArrayList<>()).add(new MobSpawnSettings.SpawnerData(
                        type, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
            }
        }
        return new MobSpawnSettings(byCategory);
    }

    private static void entities(MobCategory category, String names) {
        for (String name : names.split(" ")) {
            BuiltInRegistries.ENTITY_TYPE.register(mc(name), new EntityType<>(category, !name.equals("player")));
        }
    }

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
