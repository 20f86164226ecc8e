// Stand-in for Minecraft's GameRules: the world's game rule values.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRules {
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true, Boolean::parseBoolean);
    public static final List<GameRule<?>> ALL = List.of(SPAWN_MOBS);
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    public <T> void set(GameRule<T> rule, T value) { values.put(rule, value); }

    /** Host: sets a rule from the text a player typed or the world file holds; false for an unknown rule. */
    public boolean set(String name, String value) {
        for (GameRule<?> rule : ALL) {
            if (rule.name().equals(name)) {
                values.put(rule, rule.parser().apply(value));
                return true;
            }
        }
        return false;
    }

    public Map<String, String> asStrings() {
        Map<String, String> out = new HashMap<>();
        for (GameRule<?> rule : ALL) out.put(rule.name(), String.valueOf(get(rule)));
        return out;
    }
}
