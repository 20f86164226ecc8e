/*
 * Draws ten wing icons pixel by pixel when the local player, seen from its own camera, rides a
 * unicorn. Each icon is worth two of twenty stamina units, and the colors switch while flight is
 * exhausted.
 */
package in2bubble.flying.unicorns.render;

import in2bubble.flying.unicorns.entity.UnicornEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.tags.FluidTags;

/**
 * Draws the ridden unicorn's flight stamina as a row of wing icons above the
 * health and air bars. The pixel map comes from {@link UnicornStaminaLayout}.
 */
public final class UnicornStaminaHud {
    private UnicornStaminaHud() {}

    public static void render(GuiGraphicsExtractor gui, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.isSpectator()
                || client.getCameraEntity() != client.player
                || !(client.player.getVehicle() instanceof UnicornEntity unicorn)) return;
        // A visible air bar lifts the row by another ten pixels.
        boolean airVisible = client.player.isEyeInFluid(FluidTags.WATER)
                || client.player.getAirSupply() < client.player.getMaxAirSupply();
        int y = UnicornStaminaLayout.rowY(gui.guiHeight(), unicorn.getMaxHealth(), airVisible);
        int units = UnicornStaminaLayout.filledUnits(unicorn.flightStaminaFraction());

        for (int slot = 0; slot < UnicornStaminaLayout.COUNT; slot++) {
            int x = UnicornStaminaLayout.slotX(gui.guiWidth(), slot);
            // Each slot takes two units: with 7 units, slots 0 to 2 are full, slot 3 is half and
            // the rest are empty. Slot 0 sits rightmost, since x falls by 8 per slot.
            int fill = Math.clamp(units - slot * 2, 0, 2);
            for (int py = 0; py < 9; py++) for (int px = 0; px < 9; px++) {
                int pixel = UnicornStaminaLayout.pixel(
                        px, py, fill, unicorn.isFlightExhausted());
                // A pixel value of zero means transparent, so only drawn cells get a 1×1 fill.
                if (pixel != 0) gui.fill(x + px, y + py, x + px + 1, y + py + 1, pixel);
            }
        }
    }
}
