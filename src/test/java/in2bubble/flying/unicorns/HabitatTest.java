/*
 * Drives a launched world through Play to check unicorn habitats from end to end. It covers the
 * locate and habitat commands, the natural herd that appears once, herd flight limits, fleeing and
 * homing, and the pure candidate, foal and chroma functions of UnicornHabitats. Each world test
 * opens a fresh Play on a JUnit temporary directory and reads back the printed text. herd() picks
 * the habitat's members out of an entities listing, and fromHome() measures their horizontal
 * distance from the home at -246, 69, 555. naturalHerdAppearsOnceAndIsNeverRefilled reopens the
 * same world directory after deleting one of its data files.
 */
package in2bubble.flying.unicorns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import in2bubble.flying.unicorns.entity.UnicornChroma;
import in2bubble.flying.unicorns.entity.UnicornHabitats;
import net.minecraft.core.BlockPos;

class HabitatTest {
    /** The nearest suitable candidate from the start at seed 20261217; the two nearer ones are on sand and in taiga. */
    static final String FOUND = "Unicorn habitat: -246, 69, 555";

    /** The fields of the listed unicorns of that habitat: [1] #id, [3] uuid, [5..7] x y z, [8] flying, [9] landing, [12] chroma, [17] age. */
    static List<String[]> herd(String out) {
        // Each matching line is split on single spaces, so the field indices hold only while the
        // listing keeps one space between fields. Members of any other habitat have a different
        // home and are left out.
        return out.lines().filter(l -> l.contains("home=-246,69,555")).map(l -> l.split(" ")).toList();
    }

    /**
     * Only x (field 5) and z (field 7) are used. Adding 246 and subtracting 555 moves the home to
     * the origin, so a member at -240, y, 563 is hypot(6, 8) = 10 blocks away.
     */
    static double fromHome(String[] f) { return Math.hypot(Double.parseDouble(f[5]) + 246, Double.parseDouble(f[7]) - 555); }

    @Test void locateAnswersTheNearestHabitatOnlyWhereAllowed(@TempDir Path world) {
        try (Play play = new Play(world)) {
            String out = play.run("/unicorn locate", "/unicorn locate", "tick 40");
            // Splitting with limit -1 gives one more piece than there are matches, so 2 here means
            // both locate commands started a search.
            assertEquals(2, out.split("Searching for a rare unicorn habitat\\.\\.\\.", -1).length - 1, out);
            // Two pieces means the found line appears exactly once in the 40 ticks after both
            // searches started.
            assertEquals(2, out.split(FOUND, -1).length, out);
            // At x 40000000 the bounded search gives up, and it has 250 ticks to report that.
            assertTrue(play.run("tp 40000000 80 0", "/unicorn locate", "tick 250")
                    .contains("No suitable habitat found within the bounded search. Try from another area."));
            assertTrue(play.run("tp 0 80 0 the_nether", "/unicorn locate").contains("Unicorn habitats are in the Overworld."));
            // With op 0, the command must be reported as unknown or incomplete, and no search may
            // start.
            out = play.run("tp 0 80 0 overworld", "op 0", "/unicorn locate", "tick 40");
            assertTrue(out.contains("Unknown or incomplete command") && !out.contains("Searching"), out);
        }
    }

    @Test void habitatFillsAHerdAndTakesThePlayerThere(@TempDir Path world) {
        try (Play play = new Play(world)) {
            // The listing uses radius 80, and the herd's size must fall between 16 and 22.
            String out = play.run("/unicorn habitat", "tick 20", "entities 80");
            assertTrue(out.contains(FOUND), out);
            List<String[]> herd = herd(out);
            assertTrue(herd.size() >= 16 && herd.size() <= 22, out);
            // Foals sit at every fourth listed place: indices 3, 7 and 11 must have a nonzero age,
            // and every other index must have age=0. This holds only if the listing follows the
            // members' order.
            for (int i = 0; i < herd.size(); i++) assertEquals(i % 4 == 3, !herd.get(i)[17].equals("age=0"), out);
            // The distinct count must equal the herd size, so no two members share a chroma.
            assertEquals(herd.size(), herd.stream().map(f -> f[12]).distinct().count(), out);
        }
    }

    @Test void naturalHerdAppearsOnceAndIsNeverRefilled(@TempDir Path world) throws Exception {
        int size;
        try (Play play = new Play(world)) {
            // With mob spawning off and the player 50 blocks east of the home, no herd appears in
            // 100 ticks.
            assertEquals(0, herd(play.run("gamerule spawn_mobs false", "tp -196 80 555", "tick 100", "entities 120")).size());
            // Once spawning is on the natural herd appears. Its size is kept to compare after the
            // reload.
            size = herd(play.run("gamerule spawn_mobs true", "tick 100", "entities 120")).size();
            assertTrue(size >= 16 && size <= 22);
            // After save and reload the same number of members is listed, so loading neither
            // refills nor duplicates the herd.
            List<String[]> herd = herd(play.run("save", "reload", "tick 100", "entities 120"));
            assertEquals(size, herd.size());
            // The entity number is the listed id with its leading # cut off.
            play.run("attack " + herd.get(0)[1].substring(1), "tick 1");
        }
        // A habitat on record whose herd fell below 4 (all fled) is not refilled, even without the record of being complete.
        Files.delete(world.resolve("data/in2bubble_flying_unicorns/unicorn_herds_expanded.json"));
        try (Play play = new Play(world)) {
            // The reopened world may list no more members than the first herd had.
            assertTrue(herd(play.run("tick 100", "entities 200")).size() <= size);
        }
    }

    @Test void herdLimitsLeisureFlightsAndClimbsAboveAMonster(@TempDir Path world) {
        try (Play play = new Play(world)) {
            // Reloading clears the members' ground cooldowns, so many want to fly at once.
            play.run("/unicorn habitat", "tick 20", "save", "reload");
            // most keeps the largest number of flying adults seen in any sample.
            int most = 0;
            for (int i = 0; i < 40; i++) {
                // Members with a nonzero age are dropped, so the cap counts adults only.
                List<String[]> adults = herd(play.run("tick 15", "entities 80")).stream().filter(f -> f[17].equals("age=0")).toList();
                int flying = (int) adults.stream().filter(f -> f[8].equals("flying=true")).count();
                // The cap is half the adults, rounded up, but never below 2. With 15 adults it is
                // 16 / 2 = 8, and with 3 adults it is max(2, 2) = 2.
                assertTrue(flying <= Math.max(2, (adults.size() + 1) / 2), flying + " of " + adults.size());
                most = Math.max(most, flying);
            }
            // At least two adults must have flown at once in the 40 samples, so grounding everyone
            // cannot pass.
            assertTrue(most >= 2, "flights: " + most);
            // The greedy regex keeps the digits after the last '#' in the summon output. The
            // zombie stands 6 blocks east and 5 south of the home.
            String zombie = play.run("summon minecraft:zombie -240 70 560").replaceAll("(?s).*#(\\d+).*", "$1");
            // After 150 ticks every listed member must be more than 10 blocks above the home's y
            // of 69.
            for (String[] f : herd(play.run("tick 150", "entities 80"))) assertTrue(Double.parseDouble(f[6]) > 69 + 10, String.join(" ", f));
            // Twenty-one attacks are made 10 ticks apart. Afterwards every member must be on the
            // ground or landing within 260 ticks.
            for (int i = 0; i < 21; i++) play.run("attack " + zombie, "tick 10");
            for (String[] f : herd(play.run("tick 260", "entities 80"))) assertTrue(f[8].equals("flying=false") || f[9].equals("landing=true"), String.join(" ", f));
        }
    }

    @Test void attackedHerdFleesByAirAndIsGoneFarFromPlayers(@TempDir Path world) {
        try (Play play = new Play(world)) {
            // Only the first member is attacked, yet the next listing must show the herd in
            // flight.
            play.run("attack " + herd(play.run("/unicorn habitat", "tick 20", "entities 80")).get(0)[1].substring(1), "tick 1");
            // Far from the player, only the escape tickets keep the fleeing herd loaded until it is gone.
            List<String[]> herd = herd(play.run("tp -246 80 1355", "tick 100", "entities 1000"));
            // The player is 800 blocks away along z, and the 1000-block listing must still see at
            // least 16 members, all of them flying.
            assertTrue(herd.size() >= 16 && herd.stream().allMatch(f -> f[8].equals("flying=true")), herd.size() + " listed");
            // Within 450 more ticks every fled member must be gone from the listing.
            assertEquals(0, herd(play.run("tick 450", "entities 1000")).size());
            // Back at the home the herd does not reappear.
            assertEquals(0, herd(play.run("tp -246 80 555", "tick 1", "entities 1000")).size());
        }
    }

    @Test void strayMemberFliesBackHome(@TempDir Path world) {
        try (Play play = new Play(world)) {
            play.run("attack " + herd(play.run("/unicorn habitat", "tick 20", "entities 80")).get(0)[1].substring(1));
            // After 330 ticks the member farthest from home by fromHome is taken as the stray.
            String[] stray = herd(play.run("tick 330", "entities 400")).stream().max(Comparator.comparingDouble(HabitatTest::fromHome)).orElseThrow();
            assertTrue(fromHome(stray) > 76, String.join(" ", stray));
            // Riding it ends its escape; set free beyond 76 blocks (the player back home) it flies home.
            String out = play.run("ride " + stray[1].substring(1), "tick 1", "tp -246 70 555", "tick 300", "entities 400");
            // The same member is found again by its uuid (field 3).
            String[] back = herd(out).stream().filter(f -> f[3].equals(stray[3])).findFirst().orElseThrow();
            assertTrue(fromHome(back) < 76, String.join(" ", back));
        }
    }

    @Test void candidatesFoalsAndColoursFollowTheirPatterns() {
        int found = 0;
        Set<BlockPos> all = new HashSet<>();
        // Two seeds over a 40 by 40 block of cells make 3200 candidate calls.
        for (long seed : new long[] {Play.SEED, -7L}) for (int x = -20; x < 20; x++) for (int z = -20; z < 20; z++) {
            BlockPos p = UnicornHabitats.candidate(seed, x, z);
            // A repeated call with the same seed and cell must return an equal result.
            assertEquals(p, UnicornHabitats.candidate(seed, x, z));
            if (p == null) continue;
            found++;
            all.add(p);
            // Each candidate has y 0 and lies 160 to 607 blocks into its 768-block cell on both
            // axes. For cell x = 1, x must lie from 928 to 1375.
            assertTrue(p.getY() == 0 && p.getX() - x * 768 >= 160 && p.getX() - x * 768 < 608 && p.getZ() - z * 768 >= 160 && p.getZ() - z * 768 < 608, p.toString());
        }
        // More than 960 and fewer than 1184 of the 3200 cells hold a candidate (30% to 37%), and
        // over 90% of the found positions are distinct.
        assertTrue(found > 3200 * 0.3 && found < 3200 * 0.37 && all.size() > found * 0.9, "candidates: " + found);
        // foalMember is true for indices 3, 7, 11 and so on, the same pattern the herd's ages
        // follow.
        for (int i = 0; i < 40; i++) assertEquals(i % 4 == 3, UnicornHabitats.foalMember(i));
        for (int rotation = 0; rotation < 32; rotation++) {
            Set<UnicornChroma> seen = new HashSet<>();
            // For every rotation, the 32 consecutive indices 5 to 36 must give 32 distinct
            // chromas.
            for (int i = 5; i < 37; i++) seen.add(UnicornHabitats.memberChroma(i, rotation));
            assertEquals(32, seen.size());
            // Member 0 takes the chroma at the rotation's own place in UnicornChroma.values().
            assertEquals(UnicornChroma.values()[rotation], UnicornHabitats.memberChroma(0, rotation));
        }
    }
}
