// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.Structure (the real one can't be had here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    // Dispatch over the structure type registry: the type's codec output plus "type", the type's id.
    public static final Codec<Structure> DIRECT_CODEC = RegistryOps.dispatch(Registries.f_256938_, Structure::m_213658_, StructureType::codec);

    private static final MapCodec<StructureSettings> SETTINGS_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryOps.holderSetCodec(Registries.f_256952_).fieldOf("biomes").forGetter(StructureSettings::biomes),
            Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(StructureSettings::step)
    ).apply(i, StructureSettings::new));

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    // settingsCodec: the settings' keys inline in the structure's object
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return SETTINGS_CODEC.forGetter(s -> s.settings);
    }

    // biomes
    public HolderSet<Biome> m_226559_() {
        return settings.biomes();
    }

    // type
    public abstract StructureType<?> m_213658_();

    // findGenerationPoint
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    // generate: a start with the stub's pieces, or INVALID_START when no point is found or its biome fails
    public StructureStart m_226596_(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos,
                                    int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        Optional<GenerationStub> stub = m_214086_(new GenerationContext(generator, randomState, templates, chunkPos, heightAccessor));
        if (stub.isEmpty()) {
            return StructureStart.f_73561_;
        }
        BlockPos p = stub.get().position();
        Holder<Biome> biome = biomeSource.m_203407_(p.m_123341_() >> 2, p.m_123342_() >> 2, p.m_123343_() >> 2, randomState.sampler());
        if (!validBiome.test(biome)) {
            return StructureStart.f_73561_;
        }
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        StructureStart start = new StructureStart(this, chunkPos, references, builder.build());
        return start.m_73603_() ? start : StructureStart.f_73561_;
    }

    // The settings common to all structures; step is the generation step's name.
    public record StructureSettings(HolderSet<Biome> biomes, String step) {
    }

    // What findGenerationPoint gets to look at.
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, StructureTemplateManager f_226625_,
                                    ChunkPos f_226628_, LevelHeightAccessor f_226629_) {
    }

    // Where a structure goes and how it adds its pieces.
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
