// Stand-in for Minecraft's CompoundTag: an NBT map of named tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public void putInt(String key, int value) { put(key, new IntTag(value)); }

    public void putLong(String key, long value) { put(key, new LongTag(value)); }

    public void putFloat(String key, float value) { put(key, new FloatTag(value)); }

    public void putDouble(String key, double value) { put(key, new DoubleTag(value)); }

    public void putBoolean(String key, boolean value) { put(key, new ByteTag((byte) (value ? 1 : 0))); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public String getStringOr(String key, String fallback) { return tags.get(key) instanceof StringTag t ? t.value() : fallback; }

    /**
     * These getters read only their exact tag class, while Minecraft's accept any numeric tag, so
     * an IntTag read through getLongOr gives the fallback here but its value there.
     */
    public int getIntOr(String key, int fallback) { return tags.get(key) instanceof IntTag t ? t.value() : fallback; }

    public long getLongOr(String key, long fallback) { return tags.get(key) instanceof LongTag t ? t.value() : fallback; }

    public float getFloatOr(String key, float fallback) { return tags.get(key) instanceof FloatTag t ? t.value() : fallback; }

    public double getDoubleOr(String key, double fallback) { return tags.get(key) instanceof DoubleTag t ? t.value() : fallback; }

    /**
     * Only a ByteTag counts as a boolean here, while Minecraft treats any nonzero numeric tag as
     * true.
     */
    public boolean getBooleanOr(String key, boolean fallback) { return tags.get(key) instanceof ByteTag t ? t.value() != 0 : fallback; }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.value()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag t ? Optional.of(t) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
