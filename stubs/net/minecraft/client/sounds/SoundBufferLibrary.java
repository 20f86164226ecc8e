// Stand-in for Minecraft's SoundBufferLibrary: opens a sound's .ogg from the classpath as 16-bit PCM (vorbisspi).
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.resources.Identifier;

/**
 * Unlike the game, which loads sounds through its resource manager on a background executor, this
 * opens the file from the classpath at once and returns an already completed future, failed when
 * the file is missing or cannot be decoded.
 */
public class SoundBufferLibrary {
    /** The sound "ns:path" is read from /assets/ns/sounds/path.ogg. */
    public CompletableFuture<AudioStream> getStream(Identifier soundFile, boolean repeatInstantly) {
        String path = "/assets/" + soundFile.namespace() + "/sounds/" + soundFile.path() + ".ogg";
        try {
            return CompletableFuture.completedFuture(new OggStream(path, repeatInstantly));
        } catch (IOException | UnsupportedAudioFileException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    static AudioInputStream openPcm(String path) throws IOException, UnsupportedAudioFileException {
        var resource = SoundBufferLibrary.class.getResourceAsStream(path);
        if (resource == null) throw new FileNotFoundException(path);
        AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(resource));
        AudioFormat base = in.getFormat();
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, base.getSampleRate(), 16,
                base.getChannels(), base.getChannels() * 2, base.getSampleRate(), false);
        return AudioSystem.getAudioInputStream(pcm, in);
    }

    private static final class OggStream implements AudioStream {
        private final String path;
        private final boolean looping;
        private AudioInputStream in;

        OggStream(String path, boolean looping) throws IOException, UnsupportedAudioFileException {
            this.path = path;
            this.looping = looping;
            this.in = openPcm(path);
        }

        @Override public AudioFormat getFormat() { return in.getFormat(); }

        @Override
        public ByteBuffer read(int bytes) throws IOException {
            int frame = in.getFormat().getFrameSize();
            byte[] data = new byte[bytes / frame * frame];
            int filled = 0;
            boolean fresh = false;
            while (filled < data.length) {
                int n = in.read(data, filled, data.length - filled);
                // The decoder gives 0 bytes while it reads headers; only -1 is the end.
                if (n >= 0) {
                    filled += n;
                    fresh &= n == 0;
                    continue;
                }
                // At the end a looping stream starts over; a file with no audio at all ends it.
                if (looping && !fresh) {
                    in.close();
                    try {
                        in = openPcm(path);
                    } catch (UnsupportedAudioFileException e) {
                        throw new IOException(e);
                    }
                    fresh = true;
                    continue;
                }
                break;
            }
            return filled == 0 ? null : ByteBuffer.allocateDirect(filled).put(data, 0, filled).flip();
        }

        @Override public void close() throws IOException { in.close(); }
    }
}
