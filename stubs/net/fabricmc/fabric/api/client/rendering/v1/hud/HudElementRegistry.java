// Stand-in for Fabric's HudElementRegistry: HUD elements drawn each frame, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    /** Host: draws every element into the GUI. */
    public static void render(GuiGraphicsExtractor gui, DeltaTracker delta) { ELEMENTS.values().forEach(e -> e.render(gui, delta)); }

    public interface HudElement {
        void render(GuiGraphicsExtractor gui, DeltaTracker delta);
    }
}
