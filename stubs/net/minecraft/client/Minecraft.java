// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (the real one can't be had here).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public int width = 640;
    public int height = 360;
    public final Font font = new Font();
    private Screen screen;

    // getInstance
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // setScreen: makes it current and lays it out for the window size
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public Screen screen() {
        return screen;
    }
}
