// Stand-in for Minecraft's StreamCodec: writes a value into a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    /** Writes nothing and reads back the one given value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, v) -> {}, buffer -> value);
    }

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public void encode(B buffer, V value) { encoder.accept(buffer, value); }

            @Override public V decode(B buffer) { return decoder.apply(buffer); }
        };
    }
}
