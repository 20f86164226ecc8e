/*
 * Defines six serverbound, data-free payloads that carry a rider's flight input to the server, and
 * registers a receiver for each. In2bubbleClient sends them from its client tick. Each receiver
 * runs on the server, finds the unicorn the sending player is riding and sets a control on it.
 * Forward and descend come as hold/release pairs, so a flag stays set until its matching release
 * arrives. The client resends those held states every 10 ticks and whenever the mount changes.
 * Jump is sent only on its press and release edges.
 */
package in2bubble.flying.unicorns;

import in2bubble.flying.unicorns.entity.UnicornEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * Serverbound packet channels for mounted unicorn control. The client
 * reports its input; the server applies it to the unicorn the player rides.
 */
public class HorseFlightNetworking {
    /**
     * Each payload record has no fields, so the packet's type id alone is the message; type() ties
     * the record to its channel id below.
     */
    public record JumpPressPayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return JUMP_PRESS_TYPE;
        }
    }

    public record JumpReleasePayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return JUMP_RELEASE_TYPE;
        }
    }

    public record ForwardHoldPayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return FORWARD_HOLD_TYPE;
        }
    }

    public record ForwardReleasePayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return FORWARD_RELEASE_TYPE;
        }
    }

    public record DescendHoldPayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return DESCEND_HOLD_TYPE;
        }
    }

    public record DescendReleasePayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return DESCEND_RELEASE_TYPE;
        }
    }

    /**
     * Channel ids live under the mod namespace. Each type here is the same object the matching
     * record returns from type(), which links outgoing records to their codecs.
     */
    public static final CustomPacketPayload.Type<JumpPressPayload> JUMP_PRESS_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "jump_press"));
    public static final CustomPacketPayload.Type<JumpReleasePayload> JUMP_RELEASE_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "jump_release"));
    public static final CustomPacketPayload.Type<ForwardHoldPayload> FORWARD_HOLD_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "forward_hold"));
    public static final CustomPacketPayload.Type<ForwardReleasePayload> FORWARD_RELEASE_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "forward_release"));
    public static final CustomPacketPayload.Type<DescendHoldPayload> DESCEND_HOLD_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "descend_hold"));
    public static final CustomPacketPayload.Type<DescendReleasePayload> DESCEND_RELEASE_TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath(In2bubble.MOD_ID, "descend_release"));

    /**
     * Unit codecs write no bytes and decode to the one shared instance. On encode they require the
     * payload to equal that instance, which holds because empty records of one type are always
     * equal.
     */
    public static final StreamCodec<FriendlyByteBuf, JumpPressPayload> JUMP_PRESS_CODEC = StreamCodec.unit(new JumpPressPayload());
    public static final StreamCodec<FriendlyByteBuf, JumpReleasePayload> JUMP_RELEASE_CODEC = StreamCodec.unit(new JumpReleasePayload());
    public static final StreamCodec<FriendlyByteBuf, ForwardHoldPayload> FORWARD_HOLD_CODEC = StreamCodec.unit(new ForwardHoldPayload());
    public static final StreamCodec<FriendlyByteBuf, ForwardReleasePayload> FORWARD_RELEASE_CODEC = StreamCodec.unit(new ForwardReleasePayload());
    public static final StreamCodec<FriendlyByteBuf, DescendHoldPayload> DESCEND_HOLD_CODEC = StreamCodec.unit(new DescendHoldPayload());
    public static final StreamCodec<FriendlyByteBuf, DescendReleasePayload> DESCEND_RELEASE_CODEC = StreamCodec.unit(new DescendReleasePayload());

    /**
     * Must run during common initialization. The payload types and codecs are registered first,
     * and then receivers are attached to those same types.
     */
    public static void registerServerPackets() {
        PayloadTypeRegistry.serverboundPlay().register(JUMP_PRESS_TYPE, JUMP_PRESS_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(JUMP_RELEASE_TYPE, JUMP_RELEASE_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FORWARD_HOLD_TYPE, FORWARD_HOLD_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FORWARD_RELEASE_TYPE, FORWARD_RELEASE_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DESCEND_HOLD_TYPE, DESCEND_HOLD_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DESCEND_RELEASE_TYPE, DESCEND_RELEASE_CODEC);

        // Jump press is the only handler without the controlling-passenger check, so any player
        // riding a unicorn reaches toggleFlight. The player is passed along with the call.
        ServerPlayNetworking.registerGlobalReceiver(JUMP_PRESS_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    // The lookup runs inside server().execute, on the server thread that owns the
                    // world. A player riding nothing has a null vehicle, which fails the
                    // instanceof test, so nothing happens.
                    Entity vehicle = context.player().getVehicle();
                    if (vehicle instanceof UnicornEntity unicorn) {
                        unicorn.toggleFlight(context.player());
                    }
                }));
        ServerPlayNetworking.registerGlobalReceiver(JUMP_RELEASE_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    Entity vehicle = context.player().getVehicle();
                    // Only the passenger who steers the unicorn gets through. Packets from a
                    // second rider on the same unicorn are ignored.
                    if (vehicle instanceof UnicornEntity unicorn
                            && unicorn.getControllingPassenger() == context.player()) {
                        unicorn.releaseFlightControl(context.player());
                    }
                }));
        // Hold sets the forward flag. Because the client resends its state every 10 ticks, a lost
        // release is corrected within that interval.
        ServerPlayNetworking.registerGlobalReceiver(FORWARD_HOLD_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    Entity vehicle = context.player().getVehicle();
                    if (vehicle instanceof UnicornEntity unicorn
                            && unicorn.getControllingPassenger() == context.player()) {
                        unicorn.setForwardHeld(true);
                    }
                }));
        ServerPlayNetworking.registerGlobalReceiver(FORWARD_RELEASE_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    Entity vehicle = context.player().getVehicle();
                    if (vehicle instanceof UnicornEntity unicorn
                            && unicorn.getControllingPassenger() == context.player()) {
                        unicorn.setForwardHeld(false);
                    }
                }));
        // The descend pair follows the same rules as forward: only the controlling passenger, with
        // a hold or release flag.
        ServerPlayNetworking.registerGlobalReceiver(DESCEND_HOLD_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    Entity vehicle = context.player().getVehicle();
                    if (vehicle instanceof UnicornEntity unicorn
                            && unicorn.getControllingPassenger() == context.player()) {
                        unicorn.setDescending(true);
                    }
                }));
        ServerPlayNetworking.registerGlobalReceiver(DESCEND_RELEASE_TYPE, (payload, context) ->
                context.server().execute(() -> {
                    Entity vehicle = context.player().getVehicle();
                    if (vehicle instanceof UnicornEntity unicorn
                            && unicorn.getControllingPassenger() == context.player()) {
                        unicorn.setDescending(false);
                    }
                }));
    }
}
