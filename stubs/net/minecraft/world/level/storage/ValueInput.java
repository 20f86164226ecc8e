// Stand-in for Minecraft's ValueInput: reads an entity's saved values from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * Unlike Minecraft, where ValueInput is an interface, this is a class wrapping one CompoundTag and
 * exposing it through tag().
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public CompoundTag tag() { return tag; }

    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }

    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }

    public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }

    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }

    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }

    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }

    public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(ValueInput::new); }
}
