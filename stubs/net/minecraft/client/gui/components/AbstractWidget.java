// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget (the real one can't be had here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private int x;
    private final int y;
    private int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // getX
    public int m_252754_() {
        return x;
    }

    // setX
    public void m_252865_(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    // getWidth
    public int m_5711_() {
        return width;
    }

    // setWidth
    public void m_93674_(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    // setMessage
    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    // setTooltip
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    /**
     * The game's version also requires the widget to be active; this stub checks only visibility.
     */
    public boolean isMouseOver(double mx, double my) {
        return f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    // Called by Screen.mouseClicked when this visible, active widget is clicked.
    public void onClick() {
    }

    // render: records the label
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The game draws nothing for an invisible widget; this stub records the label regardless.
        graphics.texts().add(message.getString());
    }
}
