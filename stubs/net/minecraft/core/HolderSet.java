// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderSet (the real one can't be had here).
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    List<Holder<T>> holders();

    // contains: compares the held values
    default boolean m_203333_(Holder<T> holder) {
        return holders().stream().anyMatch(member -> member.m_203334_() == holder.m_203334_());
    }

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }
}
