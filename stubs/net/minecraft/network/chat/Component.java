// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (the real one can't be had here): plain text only.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    // literal
    static Component m_237113_(String text) {
        return new Component() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }

    // empty
    static Component m_237119_() {
        return m_237113_("");
    }
}
