// Stand-in for Minecraft's Biome: the stand-in world knows biomes only by their keys.
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
