// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (the real one can't be had here).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen {
    private static boolean shiftDown;
    protected Minecraft f_96541_; // minecraft
    public int f_96543_; // width
    public int f_96544_; // height
    protected Font f_96547_; // font
    protected final Component f_96539_; // title
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    // rebuildWidgets: clear, init again, then Forge's Init.Post
    protected void m_232761_() {
        widgets.clear();
        focused = null;
        m_7856_();
        // Forge's screen setup also posts ScreenEvent.Init.Pre before init; this stub posts only
        // Init.Post.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    // init: subclasses lay out widgets
    protected void m_7856_() {
    }

    // addRenderableWidget
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    // removeWidget
    protected void m_169411_(AbstractWidget widget) {
        widgets.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    // setInitialFocus
    protected void m_264313_(AbstractWidget widget) {
        focused = widget;
    }

    // Live list in add order (ScreenEvent.Init adds to it).
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public Component getTitle() {
        return f_96539_;
    }

    public boolean charTyped(char c) {
        return focused instanceof EditBox box && box.f_93624_ && box.f_93623_ && box.charTyped(c);
    }

    public boolean keyBackspace() {
        return focused instanceof EditBox box && box.f_93624_ && box.f_93623_ && box.keyBackspace();
    }

    // hasShiftDown
    public static boolean m_96638_() {
        // The game reads the shift keys' live state from the window; this stub returns the flag
        // set by setShiftDown.
        return shiftDown;
    }

    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    // onClose
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    // tick
    public void m_86600_() {
    }

    // render: draws the visible widgets, then the tooltip of the hovered one
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.f_93624_) {
                widget.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
        AbstractWidget hovered = widgetAt(mouseX, mouseY, false);
        if (hovered != null && hovered.getTooltip() != null) {
            graphics.tooltips().add(List.of(hovered.getTooltip().message().getString()));
        }
    }

    // renderBackground
    public void m_280273_(GuiGraphics graphics) {
    }

    // mouseClicked: the topmost visible, active widget under the point gets it
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The game's mouseClicked tries children in add order and starts dragging on a left click;
        // this stub picks the last-added match and never sets dragging.
        AbstractWidget target = widgetAt(mouseX, mouseY, true);
        focused = target;
        if (target == null) {
            return false;
        }
        target.onClick();
        return true;
    }

    // mouseDragged
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The game forwards drags, releases and scrolls to child widgets; these three stubs just
        // return false.
        return false;
    }

    // mouseReleased
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    // mouseScrolled
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    // setDragging
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    private AbstractWidget widgetAt(double x, double y, boolean activeOnly) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget widget = widgets.get(i);
            if (widget.isMouseOver(x, y) && (widget.f_93623_ || !activeOnly)) {
                return widget;
            }
        }
        return null;
    }
}
