// Stand-in for Minecraft's ByteTag: an NBT byte, also used for booleans.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return TAG_BYTE; }

    @Override public void write(DataOutput output) throws IOException { output.writeByte(value); }

    @Override public ByteTag copy() { return this; }

    @Override public String toString() { return value + "b"; }
}
