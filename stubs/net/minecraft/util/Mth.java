// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (the real one can't be had here).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // clamp
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // floor
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    // ceil
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    // lerp
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    // hsvToRgb
    public static int m_14169_(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}
