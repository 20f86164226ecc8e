// Stand-in for Minecraft's client: a ClientLevel and LocalPlayer that mirror the integrated server near the player,
// key states, the screen flag, the sound manager and the HUD.
package net.minecraft.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Connection;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }

    /**
     * Always the local player here, unlike Minecraft, whose camera entity can be another entity,
     * as when spectating.
     */
    public Entity getCameraEntity() { return player; }

    /** One client tick: copy the server's view, tick the replicas, run the end-of-tick callbacks, play sounds, send keys. */
    public void tick() {
        mirror();
        if (level != null) {
            for (Entity entity : level.getAllEntities()) if (!entity.isPassenger()) tickWithPassengers(entity);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        soundManager.tick();
        ServerPlayer server = Connection.player;
        boolean keys = gui.screen() == null;
        if (server != null) {
            server.getServer().execute(() -> server.applyInput(keys && options.keyUp.isDown() ? 1 : keys && options.keyDown.isDown() ? -1 : 0, 0,
                    keys && options.keyJump.isDown()));
        }
    }

    private void tickWithPassengers(Entity entity) {
        entity.tick();
        for (Entity passenger : entity.getPassengers()) tickWithPassengers(passenger);
    }

    /**
     * Copies the integrated server's state straight into the client level, where Minecraft gets
     * entities through network packets; a server entity farther than its type's tracking range
     * (chunks times 16 blocks) is skipped unless it is the player, and a replica with no source
     * this tick is discarded.
     */
    private void mirror() {
        ServerPlayer serverPlayer = Connection.player;
        if (serverPlayer == null || serverPlayer.isRemoved() && serverPlayer.getRemovalReason().shouldDestroy()) {
            level = null;
            player = null;
            return;
        }
        ServerLevel serverLevel = serverPlayer.level();
        if (level == null || !level.dimension().equals(serverLevel.dimension())) {
            level = new ClientLevel(serverLevel.dimension(), serverLevel.getSeed());
            player = new LocalPlayer(level);
            player.setId(serverPlayer.getId());
            level.addEntity(player);
        }
        level.setGameTime(serverLevel.getGameTime());
        Set<Integer> seen = new HashSet<>();
        for (Entity source : serverLevel.getAllEntities()) {
            double range = source.getType().clientTrackingRange() * 16.0;
            if (source != serverPlayer && (source.isRemoved() || source.distanceToSqr(serverPlayer) > range * range)) continue;
            Entity replica = level.getEntity(source.getId());
            if (replica == null) {
                replica = source.getType().create(level, EntitySpawnReason.LOAD);
                if (replica == null) continue;
                replica.setId(source.getId());
                level.addEntity(replica);
            }
            replica.setUUID(source.getUUID());
            replica.copyStateFrom(source);
            seen.add(source.getId());
        }
        for (Entity replica : List.copyOf(level.getAllEntities())) {
            if (!seen.contains(replica.getId())) {
                replica.stopRiding();
                replica.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        for (Entity source : serverLevel.getAllEntities()) {
            Entity replica = level.getEntity(source.getId());
            if (replica == null) continue;
            Entity vehicle = source.getVehicle() == null ? null : level.getEntity(source.getVehicle().getId());
            if (vehicle != replica.getVehicle()) {
                replica.stopRiding();
                if (vehicle != null) replica.startRiding(vehicle);
            }
            if (vehicle != null || source.isPassenger()) replica.setPos(source.getX(), source.getY(), source.getZ());
        }
    }
}
