// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** One field of a record O: its codec and how to get it from O. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> field;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field) {
        this.getter = getter;
        this.field = field;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(getter, field);
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    private void write(O value, JsonObject into) {
        field.encode(getter.apply(value)).entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
    }

    public static final class Instance<O> {
        private Instance() {}

        /**
         * Only a three-field group exists here, while DataFixerUpper's Instance offers group
         * overloads for up to sixteen fields.
         */
        public <F1, F2, F3> Group3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                        RecordCodecBuilder<O, F3> f3) {
            return new Group3<>(f1, f2, f3);
        }
    }

    public static final class Group3<O, F1, F2, F3> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;

        private Group3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        /**
         * The instance argument is ignored, and each field's map codec reads from and writes into
         * the same JSON object.
         */
        public MapCodec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return new MapCodec<>() {
                @Override public JsonObject encode(O value) {
                    JsonObject object = new JsonObject();
                    f1.write(value, object);
                    f2.write(value, object);
                    f3.write(value, object);
                    return object;
                }

                @Override public O decode(JsonObject json) {
                    return constructor.apply(f1.field.decode(json), f2.field.decode(json), f3.field.decode(json));
                }
            };
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }
}
