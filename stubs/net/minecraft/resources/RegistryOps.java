// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryOps (the real one can't be had here):
// the registries that holder codecs resolve against while a world's settings are decoded.
package net.minecraft.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

public final class RegistryOps {
    private static final ThreadLocal<RegistryAccess> CONTEXT = new ThreadLocal<>();

    private RegistryOps() {
    }

    /**
     * Registries travel in a thread-local that is set for the call and restored afterwards, even
     * on a throw, so nested calls see the inner access; Minecraft's RegistryOps carries them in
     * the ops object instead.
     */
    public static <T> T withRegistries(RegistryAccess access, Supplier<T> action) {
        RegistryAccess previous = CONTEXT.get();
        CONTEXT.set(access);
        try {
            return action.get();
        } finally {
            CONTEXT.set(previous);
        }
    }

    public static RegistryAccess current() {
        RegistryAccess access = CONTEXT.get();
        if (access == null) {
            throw new IllegalStateException("No registries to decode against");
        }
        return access;
    }

    public static <T> Codec<Holder<T>> holderCodec(ResourceKey<? extends Registry<T>> registryKey) {
        // Reads only an id string, so an inline value throws; Minecraft's registry file codecs can
        // also decode an inline value.
        return Codec.of(holder -> new JsonPrimitive(idOf(holder).toString()), json -> lookup(registryKey, json.getAsString()));
    }

    public static <T> Codec<HolderSet<T>> holderSetCodec(ResourceKey<? extends Registry<T>> registryKey) {
        return Codec.of(set -> {
            JsonArray array = new JsonArray();
            set.holders().forEach(holder -> array.add(idOf(holder).toString()));
            return array;
        }, json -> {
            List<Holder<T>> holders = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(element -> holders.add(lookup(registryKey, element.getAsString())));
            } else if (json.getAsString().startsWith("#")) {
                // An unknown tag yields an empty set here; Minecraft reports the tag as missing.
                Registry<T> registry = current().m_175515_(registryKey);
                holders.addAll(registry.getTag(new ResourceLocation(json.getAsString().substring(1))));
            } else {
                holders.add(lookup(registryKey, json.getAsString()));
            }
            return HolderSet.direct(holders);
        });
    }

    /**
     * A codec that writes "type" (the id of the value's type in the given static registry) beside the value's own keys,
     * and reads a value back through the codec of the type that "type" names.
     */
    public static <E, K> Codec<E> dispatch(ResourceKey<? extends Registry<K>> typeRegistry, Function<? super E, ? extends K> typeOf,
                                           Function<? super K, ? extends Codec<? extends E>> codecOf) {
        return Codec.of(value -> {
            K type = typeOf.apply(value);
            ResourceLocation id = BuiltInRegistries.get(typeRegistry).m_7981_(type);
            if (id == null) {
                throw new IllegalStateException("Unregistered type of " + value);
            }
            @SuppressWarnings("unchecked")
            Codec<E> codec = (Codec<E>) codecOf.apply(type);
            JsonObject object = Codec.object(codec.encode(value)).deepCopy();
            object.addProperty("type", id.toString());
            return object;
        }, json -> {
            JsonElement id = Codec.object(json).get("type");
            ResourceLocation location = id == null ? null : ResourceLocation.m_135820_(id.getAsString());
            K type = location == null ? null : BuiltInRegistries.get(typeRegistry).m_7745_(location);
            if (type == null) {
                throw new IllegalStateException("Unknown type " + id + " in " + typeRegistry.location());
            }
            return codecOf.apply(type).decode(json);
        });
    }

    private static ResourceLocation idOf(Holder<?> holder) {
        if (holder instanceof Holder.Reference<?> reference) {
            return reference.key().location();
        }
        throw new IllegalStateException("Cannot write a direct holder: " + holder.m_203334_());
    }

    private static <T> Holder<T> lookup(ResourceKey<? extends Registry<T>> registryKey, String id) {
        Registry<T> registry = current().m_175515_(registryKey);
        return registry.getHolder(new ResourceLocation(id))
                .orElseThrow(() -> new IllegalStateException("Unknown " + registryKey.location() + " entry " + id));
    }
}
