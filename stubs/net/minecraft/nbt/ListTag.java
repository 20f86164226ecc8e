// Stand-in for Minecraft's ListTag: an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        // A tag of another type than the first element throws here; Minecraft's ListTag accepts
        // mixed element types instead.
        if (!tags.isEmpty() && tag.getId() != tags.get(0).getId())
            throw new IllegalArgumentException("Tag type " + tag.getId() + " in a list of type " + tags.get(0).getId());
        return tags.add(tag);
    }

    public int size() { return tags.size(); }

    public Tag get(int index) { return tags.get(index); }

    @Override public Iterator<Tag> iterator() { return tags.iterator(); }

    @Override public byte getId() { return TAG_LIST; }

    @Override public void write(DataOutput output) throws IOException {
        output.writeByte(tags.isEmpty() ? TAG_END : tags.get(0).getId());
        output.writeInt(tags.size());
        for (Tag tag : tags) tag.write(output);
    }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) copy.tags.add(tag.copy());
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && tags.equals(l.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
