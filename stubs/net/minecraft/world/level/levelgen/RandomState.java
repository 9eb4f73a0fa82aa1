// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState (the real one can't be had here).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The seeded noises of one world. */
public record RandomState(long seed, Climate.Sampler sampler) {
    public RandomState(long seed) {
        this(seed, new Climate.Sampler(seed));
    }
}
