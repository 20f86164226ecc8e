// Stand-in for Minecraft's SoundEvent: a named sound that the client resolves through sounds.json.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier id) { return new SoundEvent(id); }

    @Override public String toString() { return location.toString(); }
}
