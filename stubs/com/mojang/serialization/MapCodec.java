// Stand-in for DataFixerUpper's MapCodec: converts values to and from the fields of a gson JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

public interface MapCodec<A> {
    JsonObject encode(A value);

    A decode(JsonObject json);

    /** A codec with no fields: writes nothing and reads back a fresh value. */
    static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public JsonObject encode(A a) { return new JsonObject(); }

            @Override public A decode(JsonObject json) { return value.get(); }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** The fields as a whole JSON object. */
    default Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return map.encode(value); }

            @Override public A decode(JsonElement json) {
                if (!json.isJsonObject()) throw new IllegalArgumentException("Not an object: " + json);
                return map.decode(json.getAsJsonObject());
            }
        };
    }
}
