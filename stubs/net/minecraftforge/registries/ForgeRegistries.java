// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries (the real one can't be had here).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    /**
     * Only ENTITY_TYPES is offered here, while Forge's ForgeRegistries has a field for each
     * vanilla registry.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(BuiltInRegistries.ENTITY_TYPE);

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> wrap(Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceLocation getKey(V value) {
                return registry.m_7981_(value);
            }

            @Override
            public V getValue(ResourceLocation id) {
                return registry.m_7745_(id);
            }

            @Override
            public Collection<V> getValues() {
                Collection<V> values = new ArrayList<>();
                registry.forEach(values::add);
                return values;
            }
        };
    }
}
