// Stand-in for Minecraft's IntArrayTag: an NBT int array, such as an entity's UUID.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

public record IntArrayTag(int[] value) implements Tag {
    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public void write(DataOutput output) throws IOException {
        output.writeInt(value.length);
        for (int i : value) output.writeInt(i);
    }

    @Override public IntArrayTag copy() { return new IntArrayTag(value.clone()); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }

    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override public String toString() {
        return Arrays.stream(value).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
