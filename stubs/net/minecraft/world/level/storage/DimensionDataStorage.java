// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, kept as JSON files in its data folder.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Keeps each piece of saved data as a pretty-printed JSON file at folder/namespace/path.json,
 * unlike Minecraft, which stores it as compressed NBT ".dat" files in the level's data folder.
 */
public class DimensionDataStorage {
    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {}

    private final Path folder;
    private final Map<Identifier, Loaded<?>> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Loaded<?> loaded = cache.get(type.id());
        if (loaded != null) return (T) loaded.data();
        Path file = file(type.id());
        T data;
        if (Files.exists(file)) {
            try { data = type.codec().decode(JsonParser.parseString(Files.readString(file))); }
            catch (IOException e) { throw new UncheckedIOException(e); }
            catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                throw new IllegalStateException("Cannot read saved data " + file + ": " + e.getMessage(), e);
            }
        } else data = type.constructor().get();
        cache.put(type.id(), new Loaded<>(type, data));
        return data;
    }

    public void saveAll() {
        for (Loaded<?> loaded : cache.values()) save(loaded);
    }

    private <T extends SavedData> void save(Loaded<T> loaded) {
        if (!loaded.data().isDirty()) return;
        Path file = file(loaded.type().id());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(loaded.type().codec().encode(loaded.data())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.data().setDirty(false);
    }

    private Path file(Identifier id) { return folder.resolve(id.namespace()).resolve(id.path() + ".json"); }
}
