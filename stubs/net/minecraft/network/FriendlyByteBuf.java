// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer that packets are written into and read from.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int readIndex, writeIndex;

    public FriendlyByteBuf writeByte(int value) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readIndex == writeIndex) throw new IndexOutOfBoundsException("No readable bytes left");
        return bytes[readIndex++];
    }

    public int readableBytes() { return writeIndex - readIndex; }
}
