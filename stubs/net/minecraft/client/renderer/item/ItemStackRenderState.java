// Stand-in for Minecraft's ItemStackRenderState: one stack resolved for drawing through its item definition
// (assets/<ns>/items/<id>.json); a GeckoLib special model is drawn by the item's GeckoLib renderer.
package net.minecraft.client.renderer.item;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private static final Map<Item, Boolean> GECKOLIB_MODELS = new HashMap<>();
    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private LivingEntity owner;
    private float partialTick;

    /** Host: what the item model resolver fills in for a stack held by an entity. */
    public void update(ItemStack stack, ItemDisplayContext displayContext, LivingEntity owner, float partialTick) {
        this.stack = stack;
        this.displayContext = displayContext;
        this.owner = owner;
        this.partialTick = partialTick;
    }

    public void submit(PoseStack poses, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (stack.isEmpty()) return;
        String item = "item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + displayContext.name().toLowerCase(Locale.ROOT);
        if (!usesGeckoLib(stack.getItem())) {
            collector.record(poses, item, "");
        } else if (stack.getItem() instanceof GeoItem geo && geo.getRenderProvider() instanceof GeoRenderProvider provider) {
            provider.getGeoItemRenderer().submit(stack, displayContext, owner, partialTick, poses, collector, light, overlay);
        } else {
            collector.record(poses, item, " without a GeckoLib renderer");
        }
    }

    /**
     * Unlike the game, which resolves item models through its loaded resources, this reads the
     * item's definition JSON from the classpath once per item and caches whether its model is a
     * special GeckoLib one; an item with no such file counts as not GeckoLib.
     */
    private static boolean usesGeckoLib(Item item) {
        return GECKOLIB_MODELS.computeIfAbsent(item, key -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(key);
            InputStream in = ItemStackRenderState.class.getResourceAsStream("/assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
            if (in == null) return false;
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
            return model.get("type").getAsString().equals("minecraft:special") && model.has("model")
                    && model.getAsJsonObject("model").get("type").getAsString().equals("geckolib:geckolib");
        });
    }
}
