// Stand-in for Minecraft's ParticleOptions: a particle kind sent to players.
package net.minecraft.core.particles;

public record ParticleOptions(String name) {
    @Override public String toString() { return name; }
}
