// Stand-in for Minecraft's ServerChunkCache: loads the chunks around players and around tickets (with their radius)
// and unloads the rest, storing their entities.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public static final int VIEW_DISTANCE = 6;
    /** Host: the short ticket that a direct chunk request takes. */
    private static final TicketType REQUEST = new TicketType(20L, 0);
    private record Ticket(TicketType type, ChunkPos pos, int radius) {}

    private final ServerLevel level;
    private final Map<Ticket, Long> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.put(new Ticket(type, pos, radius), type.timeout() == 0 ? 0L : level.getGameTime() + type.timeout());
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) { tickets.remove(new Ticket(type, pos, radius)); }

    public boolean hasChunk(int x, int z) { return level.entityManager().areEntitiesLoaded(new ChunkPos(x, z).pack()); }

    /** Loads the chunk now and keeps it a little while. */
    public void requestChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        addTicketWithRadius(REQUEST, pos, 0);
        level.entityManager().loadChunk(level, pos);
    }

    public void tick() {
        long now = level.getGameTime();
        tickets.values().removeIf(end -> end != 0 && end <= now);
        Set<Long> wanted = new HashSet<>();
        for (Player player : level.players()) square(player.chunkPosition(), VIEW_DISTANCE, wanted);
        for (Ticket ticket : tickets.keySet()) square(ticket.pos(), ticket.radius(), wanted);
        for (long pos : wanted) level.entityManager().loadChunk(level, ChunkPos.unpack(pos));
        for (long pos : level.entityManager().loadedChunks()) {
            if (!wanted.contains(pos)) level.entityManager().storeChunk(level, ChunkPos.unpack(pos), true);
        }
        // An entity that wandered into a chunk that is not loaded is stored with that chunk.
        for (Entity entity : level.getAllEntities()) {
            long pos = entity.chunkPosition().pack();
            if (!entity.isRemoved() && !(entity instanceof Player) && !entity.isPassenger() && !wanted.contains(pos)) {
                level.entityManager().loadChunk(level, entity.chunkPosition());
                level.entityManager().storeChunk(level, entity.chunkPosition(), true);
            }
        }
    }

    private static void square(ChunkPos center, int radius, Set<Long> into) {
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) into.add(new ChunkPos(center.x() + x, center.z() + z).pack());
    }
}
