// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedRandomList (the real one can't be had here).
package net.minecraft.util.random;

import java.util.List;

public final class WeightedRandomList<E> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) {
        this.items = items;
    }

    // create
    public static <E> WeightedRandomList<E> m_146328_(List<? extends E> items) {
        return new WeightedRandomList<>(List.copyOf(items));
    }

    public static <E> WeightedRandomList<E> empty() {
        return new WeightedRandomList<>(List.of());
    }

    // unwrap
    public List<E> m_146338_() {
        return items;
    }
}
