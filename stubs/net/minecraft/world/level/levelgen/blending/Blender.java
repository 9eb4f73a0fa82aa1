// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.blending.Blender (the real one can't be had here).
package net.minecraft.world.level.levelgen.blending;

/** Only handed to fillFromNoise; there are no old chunks to blend with. */
public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}
