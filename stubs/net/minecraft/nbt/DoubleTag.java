// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements Tag {
    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public void write(DataOutput output) throws IOException { output.writeDouble(value); }

    @Override public DoubleTag copy() { return this; }

    @Override public String toString() { return value + "d"; }
}
