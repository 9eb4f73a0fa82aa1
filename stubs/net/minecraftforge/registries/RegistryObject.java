// Stand-in for Forge 47's net.minecraftforge.registries.RegistryObject (the real one can't be had here).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    void fill(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T present = value;
        // This throws IllegalStateException, where Forge's RegistryObject throws
        // NullPointerException with this message.
        if (present == null) {
            throw new IllegalStateException("Registry Object not present: " + id);
        }
        return present;
    }

    public ResourceLocation getId() {
        return id;
    }
}
