// Stand-in for Minecraft's ClientLevel: the client's copy of the level it is in, holding replicas of the server's entities.
package net.minecraft.client.multiplayer;

import java.util.List;

import host.Terrain;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, new Terrain(seed, dimension.equals(NETHER))); }

    @Override public boolean isClientSide() { return true; }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override public List<Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Host: the mirror adds a replica under the server entity's id. */
    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }

    @Override public void removeEntity(Entity entity, Entity.RemovalReason reason) { entities.remove(entity.getId()); }

    @Override public boolean hasChunk(int x, int z) { return true; }

    @Override public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z)); }

    /** Only the local player's own sounds are played here; the server sends everyone else's. */
    @Override public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
