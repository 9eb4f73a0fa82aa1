// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome (the real one can't be had here).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;

/** A biome is only its spawn list here. */
public class Biome {
    // CODEC: the biome's id, read against the registries of the world being loaded
    public static final Codec<Holder<Biome>> f_47431_ = RegistryOps.holderCodec(Registries.f_256952_);

    private final BiomeInfo info;

    public Biome(MobSpawnSettings mobSpawnSettings) {
        this.info = new BiomeInfo(mobSpawnSettings);
    }

    // Forge's modifiableBiomeInfo(); get() gives the biome's current info
    public Supplier<BiomeInfo> modifiableBiomeInfo() {
        return () -> info;
    }

    // Forge's ModifiableBiomeInfo.BiomeInfo, reduced to the spawn settings
    public record BiomeInfo(MobSpawnSettings mobSpawnSettings) {
    }
}
