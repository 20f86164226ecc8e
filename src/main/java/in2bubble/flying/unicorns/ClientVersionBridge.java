/*
 * Reports whether the client currently has a screen open.
 */
package in2bubble.flying.unicorns;

import net.minecraft.client.Minecraft;

final class ClientVersionBridge {
    private ClientVersionBridge() {}

    static boolean hasOpenScreen(Minecraft client) {
        return client.gui.screen() != null;
    }
}
