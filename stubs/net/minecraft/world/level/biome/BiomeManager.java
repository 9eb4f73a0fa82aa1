// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeManager (the real one can't be had here).
package net.minecraft.world.level.biome;

/** Only handed to applyCarvers; the stand-in carves nothing. */
public class BiomeManager {
}
