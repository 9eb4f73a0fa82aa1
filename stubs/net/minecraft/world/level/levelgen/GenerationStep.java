// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.GenerationStep (the real one can't be had here).
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Carving {
        AIR, LIQUID
    }
}
