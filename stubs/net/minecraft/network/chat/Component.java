// Stand-in for Minecraft's Component: chat text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

public record Component(String text, String key, Object[] args) {
    public static Component literal(String text) { return new Component(text, null, new Object[0]); }

    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    /** The text as the player reads it, translated through the language the host loaded. */
    public String getString() {
        if (key == null) return text;
        Object[] resolved = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        String pattern = host.Lang.get(key);
        try {
            return pattern == null ? key : String.format(pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof Component c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && Arrays.equals(args, c.args);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, Arrays.hashCode(args)); }

    @Override public String toString() { return getString(); }
}
