// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (the real one can't be had here).
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: its map codec and the getter that reads it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    /** The built record: a map codec over all the grouped fields. */
    public interface App<O> {
        MapCodec<O> mapCodec();
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<O>> builder) {
        return builder.apply(new Instance<>()).mapCodec();
    }

    @SuppressWarnings("unchecked")
    private static <O> App<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        MapCodec<O> codec = MapCodec.of(object -> {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).codec.decode(object);
            }
            return constructor.apply(values);
        }, (value, object) -> {
            for (RecordCodecBuilder<O, ?> field : fields) {
                RecordCodecBuilder<O, Object> raw = (RecordCodecBuilder<O, Object>) field;
                raw.codec.encode(raw.getter.apply(value), object);
            }
        });
        return () -> codec;
    }

    /**
     * The library's Instance groups any count of fields from one to sixteen; this stub offers only
     * one, two, three, six and twelve.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> f0) {
            return new P1<>(List.of(f0));
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1) {
            return new P2<>(List.of(f0, f1));
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2) {
            return new P3<>(List.of(f0, f1, f2));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5) {
            return new P6<>(List.of(f0, f1, f2, f3, f4, f5));
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L> P12<O, A, B, C, D, E, F, G, H, I, J, K, L> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6, RecordCodecBuilder<O, H> f7, RecordCodecBuilder<O, I> f8, RecordCodecBuilder<O, J> f9, RecordCodecBuilder<O, K> f10, RecordCodecBuilder<O, L> f11) {
            return new P12<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11));
        }
    }

    public record P1<O, A>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function<A, O> constructor) {
            return build(fields, a -> constructor.apply((A) a[0]));
        }
    }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            return build(fields, a -> constructor.apply((A) a[0], (B) a[1]));
        }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return build(fields, a -> constructor.apply((A) a[0], (B) a[1], (C) a[2]));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function6<A, B, C, D, E, F, O> constructor) {
            return build(fields, a -> constructor.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4], (F) a[5]));
        }
    }

    public record P12<O, A, B, C, D, E, F, G, H, I, J, K, L>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public App<O> apply(Instance<O> instance, Function12<A, B, C, D, E, F, G, H, I, J, K, L, O> constructor) {
            return build(fields, a -> constructor.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4], (F) a[5], (G) a[6], (H) a[7], (I) a[8], (J) a[9], (K) a[10], (L) a[11]));
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function6<A, B, C, D, E, F, R> {
        R apply(A a, B b, C c, D d, E e, F f);
    }

    public interface Function12<A, B, C, D, E, F, G, H, I, J, K, L, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l);
    }
}
