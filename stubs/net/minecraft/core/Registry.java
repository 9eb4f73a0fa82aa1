// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (the real one can't be had here).
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    // get: null when absent
    T m_7745_(ResourceLocation id);

    // getKey: null when absent
    ResourceLocation m_7981_(T value);

    // keySet
    Set<ResourceLocation> m_6566_();

    // getHolder
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Stream<Holder.Reference<T>> holders();

    List<Holder<T>> getTag(ResourceLocation tag);
}
