// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox (the real one can't be had here).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    // setMaxLength (truncates the value)
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            change(value.substring(0, maxLength));
        }
    }

    // setValue: refused when the filter fails
    public void m_94144_(String text) {
        if (filter.test(text)) {
            change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        }
    }

    // getValue
    public String m_94155_() {
        return value;
    }

    // setFilter
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    // setResponder
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    // setHint
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    // tick
    public void m_94120_() {
    }

    // Typing appends at the end, within the max length and the filter.
    public boolean charTyped(char c) {
        String next = value + c;
        if (next.length() > maxLength || !filter.test(next)) {
            return false;
        }
        change(next);
        return true;
    }

    public boolean keyBackspace() {
        if (value.isEmpty() || !filter.test(value.substring(0, value.length() - 1))) {
            return false;
        }
        change(value.substring(0, value.length() - 1));
        return true;
    }

    private void change(String next) {
        // The game's setValue notifies the responder on every accepted call, even when the value
        // is unchanged; this stub notifies only when the value differs.
        boolean changed = !next.equals(value);
        value = next;
        if (changed && responder != null) {
            responder.accept(value);
        }
    }

    // render: records the value, or the hint while empty
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty() || hint != null) {
            graphics.texts().add(value.isEmpty() ? hint.getString() : value);
        }
    }
}
