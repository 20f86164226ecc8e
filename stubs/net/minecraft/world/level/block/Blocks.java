// Stand-in for Minecraft's Blocks: the blocks the terrain is made of and the ones the mod checks for.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air", false, Fluid.EMPTY, SoundType.EMPTY);
    public static final Block STONE = solid("stone", SoundType.STONE);
    public static final Block DIRT = solid("dirt", SoundType.GRASS);
    public static final Block GRASS_BLOCK = solid("grass_block", SoundType.GRASS);
    public static final Block SAND = solid("sand", SoundType.SAND);
    public static final Block BEDROCK = solid("bedrock", SoundType.STONE);
    public static final Block NETHERRACK = solid("netherrack", SoundType.NETHERRACK);
    public static final Block WATER = new Block("water", false, Fluid.WATER, SoundType.EMPTY);
    public static final Block LAVA = new Block("lava", false, Fluid.LAVA, SoundType.EMPTY);
    public static final Block SNOW = new Block("snow", false, Fluid.EMPTY, SoundType.SNOW);
    public static final Block FIRE = new Block("fire", false, Fluid.EMPTY, SoundType.EMPTY);
    public static final Block SOUL_FIRE = new Block("soul_fire", false, Fluid.EMPTY, SoundType.EMPTY);
    public static final Block MAGMA_BLOCK = solid("magma_block", SoundType.STONE);
    /**
     * Campfires and cactus are full solid cubes here, whereas Minecraft gives campfires a low box
     * and cactus a slightly inset one; powder snow never collides here, unlike Minecraft for
     * entities wearing leather boots.
     */
    public static final Block CAMPFIRE = solid("campfire", SoundType.WOOD);
    public static final Block SOUL_CAMPFIRE = solid("soul_campfire", SoundType.WOOD);
    public static final Block CACTUS = solid("cactus", SoundType.GRASS);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", false, Fluid.EMPTY, SoundType.GRASS);
    public static final Block POWDER_SNOW = new Block("powder_snow", false, Fluid.EMPTY, SoundType.SNOW);
    public static final Block WITHER_ROSE = new Block("wither_rose", false, Fluid.EMPTY, SoundType.GRASS);

    private static Block solid(String name, SoundType sound) { return new Block(name, true, Fluid.EMPTY, sound); }
}
