// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level (its blocks come from the terrain generator).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LevelChunk(Level level, ChunkPos pos) {}
