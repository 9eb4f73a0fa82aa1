// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (the real one can't be had here).
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Reads and writes some keys of one JSON object; other keys are ignored. */
public abstract class MapCodec<A> {
    /**
     * Minecraft's DataFixerUpper MapCodec decodes through DynamicOps and returns a DataResult, but
     * this stub reads a Gson JsonObject directly and has no error result.
     */
    public abstract A decode(JsonObject object);

    public abstract void encode(A value, JsonObject object);

    public static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return decoder.apply(object);
            }

            @Override
            public void encode(A value, JsonObject object) {
                encoder.accept(value, object);
            }
        };
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(object -> to.apply(decode(object)), (value, object) -> encode(from.apply(value), object));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, json -> decode(Codec.object(json)));
    }
}
