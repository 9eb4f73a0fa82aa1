// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseGeneratorSettings (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;

/** Only the sea level is kept. */
public record NoiseGeneratorSettings(int seaLevel) {
    // CODEC: the settings' id, read against the registries of the world being loaded
    public static final Codec<Holder<NoiseGeneratorSettings>> f_64431_ = RegistryOps.holderCodec(Registries.NOISE_SETTINGS);
}
