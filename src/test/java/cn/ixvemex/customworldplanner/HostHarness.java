package cn.ixvemex.customworldplanner;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import standin.ConsoleHost;

/** The console host in a temporary game folder, driven by the lines a player types. */
public final class HostHarness {
    public final Path gameDir;
    public final ConsoleHost host;

    public HostHarness(Path gameDir) {
        this.gameDir = gameDir;
        this.host = new ConsoleHost(gameDir);
    }

    /** Runs each line in turn and returns what the last one printed. */
    public String run(String... lines) {
        String output = "";
        for (String line : lines) {
            output = host.run(line);
        }
        return output;
    }

    public Screen screen() {
        return Minecraft.m_91087_().screen();
    }

    public Path plansDir() {
        return gameDir.resolve("config/custom_world_planner/plans");
    }
}
