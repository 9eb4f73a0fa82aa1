// The console host standing in for Minecraft's client and integrated server: typed lines become the player's input.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ConsoleHost {
    private static final String HELP = """
            show                      the screen: title, widgets, drawn texts, tooltips
            click <label|#index> [right]  click the centre of a visible widget
            type <text> | clear       type into / empty the focused box
            press|drag|release x y [button], scroll x y delta, move x y   the mouse
            shift on|off, esc, tick   hold shift, Escape, one client tick
            seed <n>, radius <n>      world seed and chunk radius used by "创建新的世界"
            biome x z, height x z, top x z, block x y z, mobs x y z CATEGORY, structures   ask the created world
            help, quit
            """;
    private final Path gameDir;
    private final RegistryAccess.Frozen registries;
    private final StructureTemplateManager templates;
    private final StringBuilder out = new StringBuilder();
    private double mouseX, mouseY;
    private long seed = 12345;
    private int radius = 4;
    private HostWorld world;

    public ConsoleHost(Path gameDir) {
        this.gameDir = gameDir;
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.load();
        Path datapacks = gameDir.resolve("datapacks");
        registries = Bootstrap.createWorldgenRegistries(datapacks);
        templates = new StructureTemplateManager(datapacks);
        WorldCreationUiState state = new WorldCreationUiState(registries, WorldPresets.normal(registries), WorldPresets.flat(registries));
        // Minecraft's Screen reads Shift from the keyboard; this host sets it by hand, off at
        // start and then through the shift command.
        Screen.setShiftDown(false);
        Minecraft.m_91087_().m_91152_(new CreateWorldScreen(state, this::createWorld)); // setScreen
    }

    public static void main(String[] args) throws IOException {
        PrintStream ps = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleHost host = new ConsoleHost(Path.of(args.length > 0 ? args[0] : "run"));
        ps.print(host.run("show"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            ps.print(host.run(line));
        }
    }

    /** Runs one input line and returns what it prints. */
    public String run(String line) {
        out.setLength(0);
        String[] a = line.trim().split("\\s+");
        try {
            command(line.trim(), a);
        } catch (RuntimeException e) {
            HostWorld.LOGGER.error("Command failed: {}", line, e);
            println("error: " + e);
        }
        return out.toString();
    }

    private void command(String line, String[] a) {
        Screen screen = Minecraft.m_91087_().screen();
        switch (a[0]) {
            case "", "quit" -> { }
            case "help" -> out.append(HELP);
            case "seed" -> println("seed " + (seed = Long.parseLong(a[1])));
            case "radius" -> println("radius " + (radius = Integer.parseInt(a[1])));
            case "shift" -> {
                Screen.setShiftDown(a[1].equals("on"));
                println("shift " + a[1]);
            }
            case "biome", "height", "top", "block", "mobs", "structures" -> {
                if (world == null) {
                    println("no world yet: click 创建新的世界 first");
                } else {
                    world.query(a, out);
                }
            }
            default -> {
                if (screen == null) {
                    println(List.of("show", "click", "type", "clear", "press", "drag", "release", "scroll", "move", "esc", "tick")
                            .contains(a[0]) ? "no screen" : "unknown command (try help)");
                    return;
                }
                if (input(screen, line, a)) {
                    show();
                }
            }
        }
    }

    // The screen commands; true when the screen should be shown afterwards.
    private boolean input(Screen screen, String line, String[] a) {
        switch (a[0]) {
            case "show", "tick" -> {
                if (a[0].equals("tick")) {
                    screen.m_86600_(); // tick
                }
            }
            case "click" -> {
                boolean right = a.length > 2 && a[a.length - 1].equals("right");
                String label = line.substring(5).trim();
                label = right ? label.substring(0, label.length() - 5).trim() : label;
                AbstractWidget w = find(screen, label);
                if (w == null) {
                    println("no visible widget " + label);
                    return false;
                }
                mouseX = w.m_252754_() + w.m_5711_() / 2;
                mouseY = w.getY() + w.getHeight() / 2;
                screen.m_6375_(mouseX, mouseY, right ? 1 : 0); // mouseClicked
                screen.m_6348_(mouseX, mouseY, right ? 1 : 0); // mouseReleased
            }
            case "type", "clear" -> {
                if (!(screen.getFocused() instanceof EditBox box)) {
                    println("no focused box");
                    return false;
                }
                if (a[0].equals("type")) {
                    line.substring(4).trim().chars().forEach(c -> screen.charTyped((char) c));
                } else {
                    for (int i = box.m_94155_().length(); i > 0; i--) {
                        screen.keyBackspace();
                    }
                }
            }
            case "press", "drag", "release", "move" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                switch (a[0]) {
                    case "press" -> screen.m_6375_(x, y, button);
                    case "drag" -> screen.m_7979_(x, y, button, x - mouseX, y - mouseY);
                    case "release" -> screen.m_6348_(x, y, button);
                    default -> { }
                }
                mouseX = x;
                mouseY = y;
            }
            case "scroll" -> screen.m_6050_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "esc" -> screen.m_7379_(); // onClose
            default -> {
                println("unknown command (try help)");
                return false;
            }
        }
        return true;
    }

    // A visible widget by "#index", else by exact label, else by a label containing the text.
    private static AbstractWidget find(Screen screen, String label) {
        List<AbstractWidget> widgets = screen.widgets();
        if (label.isEmpty()) {
            return null;
        }
        if (label.matches("#\\d+")) {
            int i = Integer.parseInt(label.substring(1));
            return i < widgets.size() && widgets.get(i).f_93624_ ? widgets.get(i) : null;
        }
        List<AbstractWidget> visible = widgets.stream().filter(w -> w.f_93624_).toList();
        return visible.stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElse(visible.stream().filter(w -> w.getMessage().getString().contains(label)).findFirst().orElse(null));
    }

    private void show() {
        Screen screen = Minecraft.m_91087_().screen();
        if (screen == null) {
            println("(no screen)");
            return;
        }
        println("== " + screen.getTitle().getString() + " ==");
        List<AbstractWidget> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String label = w.getMessage().getString();
            if (w instanceof EditBox box) {
                label += ": \"" + box.m_94155_() + "\"";
            }
            println("[" + i + "] " + label + " (" + w.m_252754_() + "," + w.getY() + " " + w.m_5711_() + "×" + w.getHeight() + ")"
                    + (w.f_93623_ ? "" : " [inactive]") + (w.f_93624_ ? "" : " [hidden]") + (screen.getFocused() == w ? " [focused]" : ""));
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, (int) mouseX, (int) mouseY, 0f); // render
        println("texts:");
        graphics.texts().forEach(t -> println("  " + t));
        graphics.tooltips().forEach(t -> println("tooltip: " + String.join(" / ", t)));
    }

    /**
     * Where Minecraft would start an integrated server and join the world, this host only builds a
     * HostWorld from the generator chosen on the screen and then closes the screen.
     */
    private void createWorld(CreateWorldScreen screen) {
        world = HostWorld.create(gameDir, registries, templates, screen.m_267748_().m_267573_().f_243796_().m_246737_(), seed, radius, out);
        Minecraft.m_91087_().m_91152_(null); // setScreen: the game leaves the screen
    }

    private void println(String s) {
        out.append(s).append('\n');
    }
}
