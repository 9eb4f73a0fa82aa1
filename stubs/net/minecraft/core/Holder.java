// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (the real one can't be had here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    // value
    T m_203334_();

    /** A holder of a registered value, which knows its key. Equal when the keys are equal. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> reference && key.equals(reference.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key.location() + "}";
        }
    }
}
