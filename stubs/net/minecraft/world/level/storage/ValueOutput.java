// Stand-in for Minecraft's ValueOutput: writes an entity's saved values into a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) { this.tag = tag; }

    public CompoundTag tag() { return tag; }

    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }

    public void putInt(String key, int value) { tag.putInt(key, value); }

    public void putLong(String key, long value) { tag.putLong(key, value); }

    public void putFloat(String key, float value) { tag.putFloat(key, value); }

    public void putDouble(String key, double value) { tag.putDouble(key, value); }

    public void putString(String key, String value) { tag.putString(key, value); }

    public void putIntArray(String key, int[] value) { tag.putIntArray(key, value); }

    /** A new compound under KEY, written through the returned output. */
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new ValueOutput(child);
    }
}
