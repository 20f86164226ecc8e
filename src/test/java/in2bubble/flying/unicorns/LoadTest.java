/*
 * Boots the launcher with the mod loaded and checks that its registrations are visible: creative
 * tab entries, the unicorn's attribute set, sound events, the whistle binding recipe serializer,
 * the escape ticket type, and the /unicorn command answering in chat.
 */
package in2bubble.flying.unicorns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

class LoadTest {
    @Test void launcherLoadsTheModThroughFabricModJson(@TempDir Path world) {
        try (Play play = new Play(world)) {
            String out = play.run("creative ingredients", "creative spawn_eggs", "creative tools_and_utilities", "tick 20");
            // Each item must be printed with both its display name and its id.
            assertTrue(out.contains("ingredients: ") && out.contains("Unicorn Horn (in2bubble_flying_unicorns:unicorn_horn)"), out);
            assertTrue(out.contains("Unicorn Spawn Egg (in2bubble_flying_unicorns:unicorn_spawn_egg)"), out);
            assertTrue(out.contains("Unicorn Whistle (in2bubble_flying_unicorns:unicorn_whistle)"), out);
            // No exception text may appear anywhere in the output of opening the three tabs.
            assertTrue(!out.contains("Exception"), out);
            // The unicorn's registered attributes must equal a freshly built set of base horse
            // attributes.
            assertEquals(AbstractHorse.createBaseHorseAttributes().build(), AttributeSupplier.forType(In2bubble.UNICORN));
            for (String sound : new String[] {"unicorn.wind", "unicorn.flap_3", "unicorn.tired_2"}) {
                assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(In2bubble.id(sound)), sound);
            }
            assertNotNull(BuiltInRegistries.RECIPE_SERIALIZER.getValue(In2bubble.id("unicorn_whistle_binding")));
            assertNotNull(BuiltInRegistries.TICKET_TYPE.getValue(In2bubble.id("escape")));
            assertTrue(play.run("/unicorn locate").contains("[chat] Searching for a rare unicorn habitat..."));
        }
    }
}
