// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    @Override public byte getId() { return TAG_STRING; }

    @Override public void write(DataOutput output) throws IOException { output.writeUTF(value); }

    @Override public StringTag copy() { return this; }

    @Override public String toString() { return quote(value); }

    /**
     * Always uses double quotes, unlike Minecraft, which may use single quotes.
     */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
