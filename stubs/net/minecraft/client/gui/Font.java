// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (the real one can't be had here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    // split: wraps the text into lines of at most maxWidth (fixed width per character)
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                cut = cut > 0 ? cut : max;
                lines.add(FormattedCharSequence.of(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.of(rest));
        }
        return lines;
    }
}
