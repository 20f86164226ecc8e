// Stand-in for Minecraft's RecipeManager: the recipes of every data/*/recipe/*.json on the classpath, read by their serializers.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Reads the recipes once, when constructed, from the data folders on the classpath, unlike
 * Minecraft, which loads them from data packs on every resource reload; a file that fails to parse
 * or decode throws out of the constructor here, where Minecraft logs the file and goes on.
 */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private final Map<Identifier, CustomRecipe> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.sorted().toList()) {
                        Path relative = data.relativize(file);
                        if (relative.getNameCount() >= 3 && relative.getName(1).toString().equals("recipe")
                                && file.toString().endsWith(".json")) load(relative, file);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(Path relative, Path file) throws IOException {
        String name = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
        Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), name.substring(0, name.length() - 5));
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(json.get("type").getAsString()));
        if (serializer == null) {
            LOGGER.warn("Skipping recipe {}: unknown type {}", id, json.get("type").getAsString());
            return;
        }
        recipes.put(id, serializer.codec().decode(json));
    }

    /** The result of the first recipe the grid matches, or EMPTY. */
    public ItemStack craft(CraftingInput input, Level level) {
        for (CustomRecipe recipe : recipes.values()) {
            if (recipe.matches(input, level)) return recipe.assemble(input);
        }
        return ItemStack.EMPTY;
    }

}
