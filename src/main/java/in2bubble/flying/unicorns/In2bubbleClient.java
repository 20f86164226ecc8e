/*
 * Client entry point. It wires up rendering: a lazily built item renderer for the whistle, the
 * unicorn entity renderer and a stamina HUD element. One end-of-tick handler does three jobs in
 * order. It updates HornHands, then keeps one looping wind sound per nearby flying unicorn, keyed
 * by UUID and cleared on each level change. Last, while the player rides a unicorn, it turns key
 * states into flight packets. Jump is sent only on its edges; forward and descend are sent on
 * change and refreshed periodically. All state lives in the fields of this single instance and is
 * touched only from that tick handler.
 */
package in2bubble.flying.unicorns;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.renderer.GeoItemRenderer;

import in2bubble.flying.unicorns.entity.UnicornEntity;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;
import in2bubble.flying.unicorns.render.HornHands;
import in2bubble.flying.unicorns.render.UnicornHornRenderer;
import in2bubble.flying.unicorns.render.UnicornRenderer;
import in2bubble.flying.unicorns.render.UnicornStaminaHud;
import in2bubble.flying.unicorns.render.UnicornWindSound;

import net.fabricmc.api.ClientModInitializer;

public class In2bubbleClient implements ClientModInitializer {
    // ========== Client-side flight input sending ==========
    
    private boolean previousJump = false;
    /**
     * The previous* flags hold last tick's key states, so changes can be found by comparison.
     */
    private boolean previousForward = false;
    private boolean previousDescend = false;
    /**
     * Counts mounted ticks to time the periodic refresh, and restarts at 0 whenever the player is
     * not riding a unicorn.
     */
    private int controlTicks = 0;
    /**
     * -1 marks "no mount", so the first mounted tick sees a different id and forces a refresh.
     */
    private int controlledEntity = -1;
    private final java.util.Map<java.util.UUID, UnicornWindSound> windSounds =
            new java.util.HashMap<>();
    /**
     * The level the current wind sounds belong to. A mismatch with client.level means the world
     * changed or the player left it.
     */
    private net.minecraft.client.multiplayer.ClientLevel soundLevel;

    @Override
    public void onInitializeClient() {
        // Hand the Unicorn Whistle a GeckoLib render provider; the renderer
        // is created lazily on first use.
        UnicornWhistleItem.clientRenderProvider =
                new GeoRenderProvider() {
            private UnicornHornRenderer renderer;
            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                // Built on first request, not when the provider is created.
                if (renderer == null) {
                    renderer = new UnicornHornRenderer();
                }
                return renderer;
            }
        };

        // ========== Unicorn entity rendering ==========

        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                In2bubble.UNICORN,
                UnicornRenderer::new);

        // Stamina HUD element, drawn last.
        net.fabricmc.fabric.api.client.rendering.v1.hud
                .HudElementRegistry.addLast(
                In2bubble.id("unicorn_stamina"),
                UnicornStaminaHud::render);

        // Wind wash: one sound instance per nearby flying unicorn.
        net.fabricmc.fabric.api.client.event.lifecycle.v1
                .ClientTickEvents.END_CLIENT_TICK.register(client -> {
            HornHands.tick(client.player);

            // On any level change, including to null on leaving a world, every playing wind sound
            // is stopped and forgotten so none outlives its world.
            if (soundLevel != client.level) {
                windSounds.values().forEach(sound ->
                        client.getSoundManager().stop(sound));
                windSounds.clear();
                soundLevel = client.level;
            }
            // Drops finished sounds so that a unicorn whose loop ended can get a new one below.
            windSounds.values().removeIf(
                    sound -> sound.isStopped());
            if (client.level != null && client.player != null) {
                for (var entity : client.level.entitiesForRendering()) {
                    // A unicorn gets a sound only if it flies, is not silenced, has none already,
                    // and is within 48 blocks. The squared-distance test compares against 2304.
                    if (entity instanceof UnicornEntity unicorn
                            && unicorn.isFlying()
                            && !unicorn.isSilent()
                            && unicorn.distanceToSqr(client.player) < 48 * 48
                            && !windSounds.containsKey(unicorn.getUUID())) {
                        var sound = new UnicornWindSound(unicorn);
                        windSounds.put(unicorn.getUUID(), sound);
                        client.getSoundManager().play(sound);
                    }
                }
            }

            // Not riding a unicorn resets all input state. The previous* flags go false, so no
            // release is sent for keys held at dismount, and the next mount triggers a refresh.
            if (client.player == null || !(client.player.getVehicle() instanceof UnicornEntity)) {
                previousJump = false;
                previousForward = false;
                previousDescend = false;
                controlledEntity = -1;
                controlTicks = 0;
                return;
            }

            // With a screen open, every key reads as up. Opening a menu mid-flight therefore sends
            // forward and descend releases, plus a jump release if jump was held.
            boolean acceptingGameplayInput = !ClientVersionBridge.hasOpenScreen(client);
            boolean jump = acceptingGameplayInput && client.options.keyJump.isDown();
            boolean forward = acceptingGameplayInput && client.options.keyUp.isDown();
            boolean descend = acceptingGameplayInput && client.options.keyDown.isDown();
            int entityId = client.player.getVehicle().getId();
            // Held states are resent on a mount change and every 10 ticks.
            boolean refresh = entityId != controlledEntity || ++controlTicks % 10 == 0;
            controlledEntity = entityId;

            // Sends whichever of hold or release matches the current state, on a change or a
            // refresh. Repeating it keeps the server's flag in step even if it missed a packet.
            if (forward != previousForward || refresh) {
                if (forward) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new HorseFlightNetworking.ForwardHoldPayload());
                } else {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new HorseFlightNetworking.ForwardReleasePayload());
                }
            }

            // Jump is never refreshed. Only the down edge sends a press and only the up edge sends
            // a release, so the server sees one toggle per key press.
            if (jump && !previousJump) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                        .send(new HorseFlightNetworking.JumpPressPayload());
            } else if (!jump && previousJump) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                        .send(new HorseFlightNetworking.JumpReleasePayload());
            }

            if (descend != previousDescend || refresh) {
                if (descend) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new HorseFlightNetworking.DescendHoldPayload());
                } else {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new HorseFlightNetworking.DescendReleasePayload());
                }
            }

            // Stored after sending, so the next tick compares against what was just reported.
            previousJump = jump;
            previousForward = forward;
            previousDescend = descend;
        });
    }
}
