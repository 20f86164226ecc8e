// Host part: the language table read from the mod's lang file, which Component.getString() translates through.
package host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

public final class Lang {
    private static final Map<String, String> TABLE = new HashMap<>();

    private Lang() {}

    /**
     * Only this one file is read; the game merges every namespace's lang files.
     */
    public static void load(String resource) {
        var stream = Lang.class.getResourceAsStream(resource);
        if (stream == null) return;
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static String get(String key) { return TABLE.get(key); }
}
