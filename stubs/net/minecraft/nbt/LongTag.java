// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    @Override public byte getId() { return TAG_LONG; }

    @Override public void write(DataOutput output) throws IOException { output.writeLong(value); }

    @Override public LongTag copy() { return this; }

    @Override public String toString() { return value + "L"; }
}
