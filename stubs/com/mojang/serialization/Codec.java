// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (the real one can't be had here): a small working codec over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Encodes a value to JSON and decodes it back; a failure throws IllegalStateException. */
public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<String> STRING = of(JsonPrimitive::new, json -> primitive(json).getAsString());
    Codec<Integer> INT = of(JsonPrimitive::new, json -> primitive(json).getAsInt());
    Codec<Float> FLOAT = of(JsonPrimitive::new, json -> primitive(json).getAsFloat());

    static <A> Codec<A> of(Function<? super A, JsonElement> encoder, Function<JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                try {
                    return decoder.apply(json);
                } catch (IllegalStateException exception) {
                    throw exception;
                } catch (RuntimeException exception) {
                    throw new IllegalStateException("Cannot decode " + json + ": " + exception.getMessage(), exception);
                }
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) {
            throw new IllegalStateException("Not a primitive: " + json);
        }
        return json.getAsJsonPrimitive();
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(encode(value)));
            return array;
        }, json -> {
            if (!json.isJsonArray()) {
                throw new IllegalStateException("Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(decode(element)));
            return List.copyOf(list);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(object -> {
            if (!object.has(name)) {
                throw new IllegalStateException("No key " + name + " in " + object);
            }
            return decode(object.get(name));
        }, (value, object) -> object.add(name, encode(value)));
    }

    /**
     * Unlike DataFixerUpper as used by Minecraft 1.20.1, which gives an empty Optional when a
     * present field fails to decode, this stub throws.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(object -> object.has(name) ? Optional.of(decode(object.get(name))) : Optional.empty(),
                (value, object) -> value.ifPresent(present -> object.add(name, encode(present))));
    }

    /**
     * The library's form with a default writes nothing when the value equals the default; this
     * stub writes every non-null value, the default included.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), Optional::ofNullable);
    }

    /** Used by record codecs: the JSON object form of a value. */
    static JsonObject object(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            throw new IllegalStateException("Not an object: " + json);
        }
        return json.getAsJsonObject();
    }
}
