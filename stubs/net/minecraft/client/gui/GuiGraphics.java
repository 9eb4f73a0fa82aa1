// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (the real one can't be had here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

// Records the drawn strings and tooltips; shapes are ignored.
public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();

    public List<String> texts() {
        return texts;
    }

    public List<List<String>> tooltips() {
        return tooltips;
    }

    // drawCenteredString
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        // The position and colour are dropped and only the text is kept, where Minecraft draws the
        // string centred on x.
        texts.add(text.getString());
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        texts.add(text.text());
    }

    // drawString
    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    // renderComponentTooltip
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    // renderOutline
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    // vLine
    public void m_280315_(int x, int y1, int y2, int color) {
    }

    // hLine
    public void m_280656_(int x1, int x2, int y, int color) {
    }

    // enableScissor
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    // disableScissor
    public void m_280618_() {
    }
}
