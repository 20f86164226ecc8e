// Stand-in for Minecraft's Fluid: water, lava or none.
package net.minecraft.world.level.material;

public enum Fluid { EMPTY, WATER, LAVA }
