// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.FormattedText (the real one can't be had here).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
