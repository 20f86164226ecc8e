// Stand-in for DataFixerUpper's Codec: converts values to and from gson JSON trees.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Values convert directly to and from gson trees, and failures throw IllegalArgumentException,
 * whereas DataFixerUpper's Codec works through DynamicOps and reports failures as a DataResult.
 */
public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<Long> LONG = of(JsonPrimitive::new, json -> {
        try { return number(json).longValueExact(); }
        catch (ArithmeticException e) { throw new IllegalArgumentException("Not a long: " + json); }
    });
    Codec<Integer> INT = of(JsonPrimitive::new, json -> {
        try { return number(json).intValueExact(); }
        catch (ArithmeticException e) { throw new IllegalArgumentException("Not an int: " + json); }
    });
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (json instanceof JsonPrimitive p && p.isString()) return p.getAsString();
        throw new IllegalArgumentException("Not a string: " + json);
    });

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> {
                if (!(keyCodec.encode(k) instanceof JsonPrimitive key)) throw new IllegalArgumentException("Map key is not a string: " + k);
                object.add(key.getAsString(), valueCodec.encode(v));
            });
            return object;
        }, json -> {
            if (!json.isJsonObject()) throw new IllegalArgumentException("Not a map: " + json);
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                map.put(keyCodec.decode(new JsonPrimitive(e.getKey())), valueCodec.decode(e.getValue()));
            return map;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A a : list) array.add(encode(a));
            return array;
        }, json -> {
            if (!json.isJsonArray()) throw new IllegalArgumentException("Not a list: " + json);
            List<A> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(decode(e));
            return list;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), json -> to.apply(decode(json)));
    }

    /** The value as field NAME of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public JsonObject encode(A value) {
                JsonObject object = new JsonObject();
                object.add(name, codec.encode(value));
                return object;
            }

            @Override public A decode(JsonObject json) {
                if (!json.has(name)) throw new IllegalArgumentException("Missing field \"" + name + "\" in " + json);
                try { return codec.decode(json.get(name)); }
                catch (IllegalArgumentException e) { throw new IllegalArgumentException("Field \"" + name + "\": " + e.getMessage(), e); }
            }
        };
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return encoder.apply(value); }

            @Override public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    private static BigDecimal number(JsonElement json) {
        if (json instanceof JsonPrimitive p && p.isNumber()) return new BigDecimal(p.getAsString());
        throw new IllegalArgumentException("Not a number: " + json);
    }
}
