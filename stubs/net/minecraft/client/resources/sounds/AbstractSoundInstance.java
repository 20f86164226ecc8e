// Stand-in for Minecraft's AbstractSoundInstance: a sound instance whose settings are plain fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Unlike the game's class, this keeps only the event location and never resolves a sound variant,
 * so there is no resolve or getSound here.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected Attenuation attenuation = Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.location();
        this.source = source;
        this.random = random;
    }

    @Override public Identifier getLocation() { return location; }

    @Override public SoundSource getSource() { return source; }

    @Override public boolean isLooping() { return looping; }

    @Override public boolean isRelative() { return relative; }

    @Override public int getDelay() { return delay; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getZ() { return z; }

    @Override public Attenuation getAttenuation() { return attenuation; }

    @Override public String toString() { return "SoundInstance[" + location + "]"; }
}
