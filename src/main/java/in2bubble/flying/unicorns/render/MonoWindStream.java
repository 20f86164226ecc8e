/*
 * Wraps a 16-bit signed PCM stream and turns it into mono samples in native byte order, averaging
 * the two channels of each stereo frame; mono input is only reordered. The constructor closes the
 * source and throws for any other format. read pulls whole frames from the source and converts
 * them.
 */
package in2bubble.flying.unicorns.render;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public final class MonoWindStream implements AudioStream {
    private final AudioStream source;
    private final AudioFormat format;
    private final int channels;
    private final ByteOrder inputOrder;

    public MonoWindStream(AudioStream source) {
        this.source = source;
        AudioFormat input = source.getFormat();
        this.channels = input.getChannels();
        if (!AudioFormat.Encoding.PCM_SIGNED.equals(input.getEncoding())
                || input.getSampleSizeInBits() != 16
                || channels < 1 || channels > 2
                || input.getFrameSize() != channels * 2) {
            try {
                source.close();
            } catch (IOException ignored) {
            }
            throw new IllegalArgumentException("Unicorn wind requires decoded mono/stereo PCM16");
        }
        this.inputOrder = input.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        this.format = new AudioFormat(input.getSampleRate(), 16, 1, true,
                ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int bytes) throws IOException {
        // upper bound keeps the stereo source request within int range
        if (bytes < 0 || bytes > 1073741821) {
            throw new IllegalArgumentException("Invalid audio buffer size");
        }

        // Rounds up to whole output samples: 5 bytes asks for 3 frames, which is 12 source bytes
        // in stereo and gives 6 output bytes. At the upper bound, 536870911 stereo frames need
        // 2147483644 bytes, still within int.
        int sourceFrames = (bytes + 1) / 2;
        ByteBuffer input = source.read(sourceFrames * channels * 2);
        if (input == null) {
            return null;
        }
        input = input.duplicate().order(inputOrder);
        // A trailing partial frame would make getShort read past a sample, so it is reported as an
        // error.
        if (input.remaining() % (channels * 2) != 0) {
            throw new IOException("Incomplete PCM frame in unicorn wind");
        }

        ByteBuffer output = ByteBuffer.allocateDirect(input.remaining() / channels).order(ByteOrder.nativeOrder());
        while (input.hasRemaining()) {
            int sample = input.getShort();
            if (channels == 2) {
                // The sum of two shorts fits in int, and half of it always fits back in a short.
                sample = (sample + input.getShort()) / 2;
            }
            output.putShort((short) sample);
        }
        return output.flip();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
