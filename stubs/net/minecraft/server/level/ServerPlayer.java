// Stand-in for Minecraft's ServerPlayer: the player on the server, with messages, permission level and teleports.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * Every player starts at permission level 4 here, whereas Minecraft takes the level from the
     * server's operator list.
     */
    private int permissionLevel = 4;
    private boolean jumpHeld;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    public int permissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    public void sendSystemMessage(Component message) { host.Out.line("chat", message.getString()); }

    @Override public void sendOverlayMessage(Component message) { host.Out.line("overlay", message.getString()); }

    /** Host: the movement keys the client reports each tick; a jump press on a horse is a horse jump. */
    public void applyInput(float forward, float strafe, boolean jump) {
        zza = forward;
        xxa = strafe;
        setJumping(jump && !isPassenger());
        if (jump && !jumpHeld && getVehicle() instanceof AbstractHorse horse && horse.canJump()) {
            horse.handleStartJump(100);
            horse.onPlayerJump(100);
        } else if (!jump && jumpHeld && getVehicle() instanceof AbstractHorse horse) {
            horse.handleStopJump();
        }
        jumpHeld = jump;
    }

    @Override public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<Relative> relatives, float yaw,
            float pitch, boolean setCamera) {
        stopRiding();
        if (destination != level()) {
            level().takePlayer(this);
            destination.addFreshEntity(this);
        }
        snapTo(x, y, z, yaw, pitch);
        return true;
    }
}
