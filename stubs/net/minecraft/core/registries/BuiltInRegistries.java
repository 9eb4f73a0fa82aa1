// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries (the real one can't be had here).
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** The static registries, filled at bootstrap and by Forge's register event. */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();

    public static final MappedRegistry<Codec<? extends BiomeSource>> BIOME_SOURCE = get(Registries.f_256826_);
    public static final MappedRegistry<Codec<? extends ChunkGenerator>> CHUNK_GENERATOR = get(Registries.f_256783_);
    public static final MappedRegistry<StructureType<?>> STRUCTURE_TYPE = get(Registries.f_256938_);
    public static final MappedRegistry<StructurePieceType> STRUCTURE_PIECE = get(Registries.f_256786_);
    /**
     * Gives null for an unknown id; Minecraft's entity type registry is defaulted and answers with
     * pig.
     */
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = get(Registries.ENTITY_TYPE);

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key.location(), ignored -> new MappedRegistry<>(key));
    }
}
