// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess (the real one can't be had here).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess {
    // registryOrThrow
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {
    }

    /** The given registries; any other key is answered by the static registry of that key. */
    @SuppressWarnings("unchecked")
    static Frozen of(Registry<?>... registries) {
        Map<ResourceLocation, Registry<?>> byKey = new HashMap<>();
        for (Registry<?> registry : registries) {
            byKey.put(registry.key().location(), registry);
        }
        return new Frozen() {
            @Override
            public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = byKey.get(key.location());
                return (Registry<E>) (registry != null ? registry : BuiltInRegistries.get((ResourceKey<Registry<E>>) key));
            }
        };
    }
}
