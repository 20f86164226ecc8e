// Stand-in for Minecraft's ParticleTypes: the particles the mod and the host send.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleOptions END_ROD = new ParticleOptions("minecraft:end_rod");
    public static final ParticleOptions HEART = new ParticleOptions("minecraft:heart");
}
