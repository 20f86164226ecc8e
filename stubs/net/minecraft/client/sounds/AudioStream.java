// Stand-in for Minecraft's AudioStream: decoded PCM read in buffers, as the audio engine pulls it.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to {@code bytes} bytes of PCM; null or an empty buffer at the end. */
    ByteBuffer read(int bytes) throws IOException;

    @Override void close() throws IOException;
}
