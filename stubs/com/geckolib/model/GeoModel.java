// Stand-in for GeckoLib's GeoModel: an animatable's geometry and animations, read from its Bedrock JSON assets.
package com.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Identifier modelResource, animationResource;
    private Map<String, GeoBone> bones;
    private Map<String, Double> animationLengths;

    protected GeoModel(Identifier modelResource, Identifier animationResource) {
        this.modelResource = modelResource;
        this.animationResource = animationResource;
    }

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public Optional<GeoBone> getBone(String name) { return Optional.ofNullable(bones().get(name)); }

    /** Host: the geometry's bones, parents first. */
    public Collection<GeoBone> getBones() { return bones().values(); }

    /** Host: the length in seconds of the named animation, or null when the animation file has none of that name. */
    public Double getAnimationLength(String name) {
        if (animationLengths == null) {
            animationLengths = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> animation : read(animationResource).getAsJsonObject("animations").entrySet()) {
                JsonElement length = animation.getValue().getAsJsonObject().get("animation_length");
                animationLengths.put(animation.getKey(), length == null ? 0.0 : length.getAsDouble());
            }
        }
        return animationLengths.get(name);
    }

    private Map<String, GeoBone> bones() {
        if (bones == null) {
            Map<String, JsonObject> json = new LinkedHashMap<>();
            JsonObject geometry = read(modelResource).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            for (JsonElement bone : geometry.getAsJsonArray("bones")) json.put(bone.getAsJsonObject().get("name").getAsString(), bone.getAsJsonObject());
            bones = new LinkedHashMap<>();
            json.keySet().forEach(name -> bone(name, json));
        }
        return bones;
    }

    private GeoBone bone(String name, Map<String, JsonObject> json) {
        GeoBone bone = bones.get(name);
        if (bone != null) return bone;
        JsonObject object = json.get(name);
        GeoBone parent = object.has("parent") ? bone(object.get("parent").getAsString(), json) : null;
        JsonArray pivot = object.has("pivot") ? object.getAsJsonArray("pivot") : JsonParser.parseString("[0,0,0]").getAsJsonArray();
        // Only each bone's name, parent and pivot are read; its cubes and rotation in the geometry
        // file are not loaded.
        bone = new GeoBone(name, parent, pivot.get(0).getAsFloat(), pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat());
        bones.put(name, bone);
        return bone;
    }

    /**
     * Assets are read straight from the classpath under /assets/, and a missing file throws
     * IllegalStateException; GeckoLib itself loads models through the game's resource reload into
     * its cache.
     */
    private static JsonObject read(Identifier resource) {
        String path = "/assets/" + resource.getNamespace() + "/" + resource.getPath();
        InputStream in = GeoModel.class.getResourceAsStream(path);
        if (in == null) throw new IllegalStateException("GeckoLib resource not found: " + path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
