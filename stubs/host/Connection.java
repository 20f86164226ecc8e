// Host part: the link between the integrated server and its one client: who the server player is.
package host;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Connection {
    public static MinecraftServer server;
    public static ServerPlayer player;

    private Connection() {}
}
