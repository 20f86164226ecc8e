// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    @Override public byte getId() { return TAG_INT; }

    @Override public void write(DataOutput output) throws IOException { output.writeInt(value); }

    @Override public IntTag copy() { return this; }

    @Override public String toString() { return Integer.toString(value); }
}
