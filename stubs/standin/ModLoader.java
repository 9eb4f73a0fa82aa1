// The console host standing in for Minecraft's client and integrated server: loads the mod as Forge does.
package standin;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<String> SKIPPED = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "standin/");
    private static String modId;

    private ModLoader() {
    }

    /** Bootstraps the vanilla content and loads the mod, once per JVM; returns the mod id. */
    public static synchronized String load() {
        if (modId != null) {
            return modId;
        }
        try {
            Bootstrap.bootStrap();
            Path root = modRoot();
            String id = readModId(root.resolve("META-INF/mods.toml"));
            List<Class<?>> classes = new ArrayList<>();
            ClassLoader loader = ModLoader.class.getClassLoader();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    if (SKIPPED.stream().noneMatch(name::startsWith)) {
                        classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                    }
                }
            }
            IEventBus modBus = IEventBus.create();
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id)) {
                    FMLJavaModLoadingContext.begin(modBus);
                    c.getDeclaredConstructor().newInstance();
                }
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(id))
                        && Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                }
            }
            // Forge fires RegisterEvent for every registry, but here it is posted only for these
            // five keys, once each, so deferred registers for any other registry are never filled.
            List<ResourceKey<? extends Registry<?>>> keys = List.of(Registries.f_256826_, Registries.f_256783_,
                    Registries.f_256938_, Registries.f_256786_, Registries.ENTITY_TYPE);
            for (ResourceKey<? extends Registry<?>> key : keys) {
                modBus.post(new RegisterEvent(key));
            }
            modId = id;
            return id;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    // The classpath folder holding META-INF/mods.toml (the mod's own classes sit beside it).
    private static Path modRoot() throws IOException {
        for (URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            if (url.getProtocol().equals("file")) {
                try {
                    return Path.of(url.toURI()).getParent().getParent();
                } catch (java.net.URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        throw new IOException("No META-INF/mods.toml in a classpath folder");
    }

    private static String readModId(Path toml) throws IOException {
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml, StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IOException("No modId in " + toml);
        }
        return m.group(1);
    }
}
