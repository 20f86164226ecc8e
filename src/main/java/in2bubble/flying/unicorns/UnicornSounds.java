/*
 * Holds the unicorn's sound events: a single wind event and an enum of banks, each with a fixed
 * number of numbered variants. register() creates and registers them all at startup, and until
 * then bank entries are null. Palette lets a caller pick random variants while never repeating its
 * previous pick from the same bank.
 */
package in2bubble.flying.unicorns;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

/**
 * Unicorn sound events: a wind loop plus banks of numbered variants,
 * each registered as a variable-range event.
 */
public final class UnicornSounds {
    private UnicornSounds() {}

    /**
     * The number given to each bank fixes how many variants it registers. Every bank has at least
     * three.
     */
    public enum Bank {
        FLAP(4), HOVER(3), IDLE(4), HORN(3), CALL(3), EAT(3),
        TAKEOFF(3), LAND(3), BOND(3), GLIDE(3), TIRED(3);

        final SoundEvent[] events;
        Bank(int count) {
            this.events = new SoundEvent[count];
        }
    }

    public static final SoundEvent WIND =
            SoundEvent.createVariableRangeEvent(In2bubble.id("unicorn.wind"));

    public static void register() {
        Registry.register(BuiltInRegistries.SOUND_EVENT,
                WIND.location(), WIND);
        for (Bank bank : Bank.values()) {
            for (int i = 0; i < bank.events.length; i++) {
                // Ids take the form "unicorn.<bank>_<i>" in the mod namespace. For example, FLAP
                // with 4 variants yields unicorn.flap_0 through unicorn.flap_3.
                Identifier id = In2bubble.id("unicorn." + bank.name()
                        .toLowerCase(java.util.Locale.ROOT) + "_" + i);
                bank.events[i] = Registry.register(
                        BuiltInRegistries.SOUND_EVENT, id,
                        SoundEvent.createVariableRangeEvent(id));
            }
        }
    }

    /**
     * Picks a random variant from a bank, never the one it returned last
     * for that bank.
     */
    public static final class Palette {
        /**
         * Remembers the last index returned for each bank; the memory is per Palette instance.
         */
        private final java.util.EnumMap<Bank, Integer> last =
                new java.util.EnumMap<>(Bank.class);

        public SoundEvent next(Bank bank, RandomSource random) {
            // A bank not yet used has no previous index, so all its variants can be drawn.
            int prev = last.getOrDefault(bank, -1);
            // Draws from one fewer slot once a previous pick exists, then shifts every index at or
            // above that pick up by one. With 4 variants and a previous pick of 1, nextInt(3)
            // gives 0, 1 or 2, which map to 0, 2 or 3. Every other variant stays equally likely.
            // This needs at least two variants in the bank once a previous pick exists.
            int index = random.nextInt(bank.events.length
                    - (prev < 0 ? 0 : 1));
            if (prev >= 0 && index >= prev) {
                index++;
            }
            last.put(bank, index);
            return bank.events[index];
        }
    }
}
