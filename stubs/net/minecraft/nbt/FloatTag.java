// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements Tag {
    @Override public byte getId() { return TAG_FLOAT; }

    @Override public void write(DataOutput output) throws IOException { output.writeFloat(value); }

    @Override public FloatTag copy() { return this; }

    @Override public String toString() { return value + "f"; }
}
