// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence (the real one can't be had here).
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
