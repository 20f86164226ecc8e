// Stand-in for Minecraft's SoundType: a block surface's step volume and pitch.
package net.minecraft.world.level.block;

/**
 * Carries no sound events, only volume and pitch, unlike Minecraft's SoundType.
 */
public record SoundType(float volume, float pitch) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F), GRASS = new SoundType(1.0F, 1.0F),
            SAND = new SoundType(1.0F, 1.0F), SNOW = new SoundType(1.0F, 1.0F), EMPTY = new SoundType(1.0F, 1.0F),
            WOOD = new SoundType(1.0F, 1.0F), NETHER_WOOD = new SoundType(1.0F, 1.0F), STEM = new SoundType(1.0F, 1.0F),
            CHERRY_WOOD = new SoundType(1.0F, 1.0F), BAMBOO_WOOD = new SoundType(1.0F, 1.0F),
            NETHERRACK = new SoundType(1.0F, 0.9F);

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
