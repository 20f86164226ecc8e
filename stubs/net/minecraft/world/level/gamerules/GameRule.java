// Stand-in for Minecraft's GameRule: a named world setting with its default.
package net.minecraft.world.level.gamerules;

import java.util.function.Function;

public record GameRule<T>(String name, T defaultValue, Function<String, T> parser) {}
