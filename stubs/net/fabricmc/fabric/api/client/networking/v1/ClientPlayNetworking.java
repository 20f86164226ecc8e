// Stand-in for Fabric's ClientPlayNetworking: sends a payload over the integrated connection to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import host.Connection;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay().transmit(payload);
        ServerPlayNetworking.receive(received, new ServerPlayNetworking.Context(Connection.server, Connection.player));
    }
}
