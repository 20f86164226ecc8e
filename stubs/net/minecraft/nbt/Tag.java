// Stand-in for Minecraft's Tag: one value of the NBT tree, written in the binary NBT layout.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8,
            TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    byte getId();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput output) throws IOException;

    Tag copy();
}
