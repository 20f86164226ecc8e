/*
 * Keeps a looping, linearly attenuated wind sound placed 0.8 blocks above a unicorn. Each tick it
 * moves with the unicorn and eases its volume and pitch toward values set by the unicorn's speed.
 * It stops itself when the unicorn is removed, dead or silent, or once it has faded out while not
 * flying.
 */
package in2bubble.flying.unicorns.render;

import in2bubble.flying.unicorns.UnicornSounds;
import in2bubble.flying.unicorns.entity.UnicornEntity;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Looping wind sound that follows a unicorn, streamed through
 * {@link MonoWindStream}. Volume and pitch follow the unicorn's speed while it flies.
 */
public final class UnicornWindSound extends AbstractTickableSoundInstance
        implements FabricSoundInstance {
    private final UnicornEntity unicorn;

    public UnicornWindSound(UnicornEntity unicorn) {
        super(UnicornSounds.WIND, SoundSource.NEUTRAL, RandomSource.create());
        this.unicorn = unicorn;
        this.looping = true;
        this.delay = 0;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.volume = 0.01f;
        this.pitch = 0.95f;
        this.x = unicorn.getX();
        this.y = unicorn.getY() + 0.8;
        this.z = unicorn.getZ();
    }

    @Override
    public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier sound, boolean repeatInstantly) {
        // The streamed audio for the sound is wrapped in MonoWindStream before playback.
        return loader.getStream(sound, repeatInstantly).thenApply(MonoWindStream::new);
    }

    @Override public boolean canStartSilent() { return true; }

    @Override
    public void tick() {
        if (unicorn.isRemoved() || !unicorn.isAlive() || unicorn.isSilent()) {
            stop();
            return;
        }
        x = unicorn.getX();
        y = unicorn.getY() + 0.8;
        z = unicorn.getZ();
        float speed = (float) unicorn.getDeltaMovement().length();
        // Entity speed covers passive/unmounted flight as well as rider input.
        float target = unicorn.isFlying() ? Mth.clamp(speed * 0.4f, 0.025f, 0.32f) : 0f;
        // Volume closes 15% of the gap each tick: at speed 0.5 the target is 0.2, and a volume of
        // 0.01 rises to 0.0385.
        volume += (target - volume) * 0.15f;
        // Pitch runs from 0.9 to 1.06; speed 0.5 gives 1.0.
        pitch = 0.9f + Mth.clamp(speed * 0.2f, 0f, 0.16f);
        // When not flying the target is 0, so volume shrinks by 15% per tick; from the 0.32 cap it
        // drops below 0.005 after 26 ticks.
        if (!unicorn.isFlying() && volume < 0.005f) stop();
    }
}
