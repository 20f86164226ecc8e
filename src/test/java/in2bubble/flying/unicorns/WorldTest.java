/*
 * Drives a live game through Play commands and checks unicorn behaviour by parsing the text each
 * command returns. Helpers pull an entity's network id from summon output, find its line in the
 * entity listing by id or other text, and read fields from that line. On such a line,
 * space-separated field 1 is "#id", field 3 the UUID and fields 5 to 7 x, y and z, followed by
 * key=value pairs. Each test opens its own Play on a fresh temporary world and closes it with
 * try-with-resources. The rules test also calls UnicornEntity directly, editing saved NBT to set
 * counters it cannot reach by commands.
 */
package in2bubble.flying.unicorns;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import in2bubble.flying.unicorns.entity.UnicornChroma;
import in2bubble.flying.unicorns.entity.UnicornEntity;
import net.minecraft.nbt.CompoundTag;

class WorldTest {
    static final String U = "in2bubble_flying_unicorns:unicorn";

    /**
     * Greedy .* makes the group take the digits after the last '#' in the output; with no such
     * '#', replaceAll returns the whole output unchanged.
     */
    static String summon(Play p, String pos) { return p.run("summon " + U + " " + pos).replaceAll("(?s).*#(\\d+).*", "$1"); }

    static String state(Play p, String key) {
        // An all-digit key is a network id and must match "#id " with the trailing space, so 1
        // does not find #12; any other key is plain text such as a UUID or type. orElseThrow fails
        // the test when no line matches.
        return p.run("entities 200").lines().filter(l -> l.contains(key.matches("\\d+") ? "#" + key + " " : key)).findFirst().orElseThrow();
    }

    /**
     * Gives the value of the last " key=" on the line, up to the next space; if the key is missing
     * the whole line comes back, so later comparisons fail rather than throw.
     */
    static String f(String state, String key) { return state.replaceAll(".* " + key + "=(\\S+).*", "$1"); }

    /**
     * Field 6 is y, after "at" at 4 and x at 5.
     */
    static double y(String state) { return Double.parseDouble(state.split(" ")[6]); }

    /**
     * The first interact is made holding the saddle; the second follows a give of air, so it is
     * made with an empty hand and mounts.
     */
    static void mount(Play p, String id) { p.run("tame " + id, "give minecraft:saddle", "interact " + id, "give minecraft:air", "interact " + id); }

    /**
     * Round-trips the whole saved tag so only one key changes; every other field, including
     * exhaustion, goes back in as saved.
     */
    static void load(UnicornEntity u, String key, int value) {
        CompoundTag tag = u.saveWithoutId(new CompoundTag());
        tag.putInt(key, value);
        u.load(tag);
    }

    @Test void spawnEgg(@TempDir Path w) {
        try (Play p = new Play(w)) {
            // useon 3 66 3 targets the block whose top is at 67, and the unicorn appears centred
            // on it at 3.50 67.00 3.50.
            String out = p.run("give " + U + "_spawn_egg", "useon 3 66 3", "inv"), s = state(p, U + " ");
            assertTrue(out.contains("[use] SUCCESS_SERVER") && out.contains("main hand: empty"), out);
            // A fresh spawn has full stamina 2400, a full horn and the chroma that fromUuid
            // derives from its own UUID, taken from field 3.
            assertTrue(s.contains(" at 3.50 67.00 3.50 flying=false landing=false stamina=2400 exhausted=false chroma="
                    + UnicornChroma.fromUuid(UUID.fromString(s.split(" ")[3])).id + " horn=1.000 "), s);
        }
    }

    @Test void wildLife(@TempDir Path w) {
        try (Play p = new Play(w)) {
            // Summoned at y 95; after 60 ticks it must be below 80, so it came down rather than
            // staying aloft.
            String out = p.run("/unicorn habitat", "tick 60"), id = summon(p, "-240 95 550");
            out += p.run("tick 60");
            String s = state(p, id);
            assertTrue(y(s) < 80 && s.contains("health=22.0"), s);
            Set<String> flew = new HashSet<>();
            boolean landed = false;
            int cruising = 0; // fly or hover samples less climb samples
            String hooves = "(?s).*entity\\.horse\\.(step|gallop).*";
            // Samples every 50 ticks for at most 60 rounds (3000 ticks), stopping once a landing
            // and a hoof step have both been seen.
            for (int i = 0; i < 60 && !(landed && out.matches(hooves)); i++) {
                out += p.run("tick 50");
                for (String l : p.run("entities 100").lines().toList()) {
                    // flew holds the UUIDs of lines seen with flying=true; a later line without it
                    // for one of those UUIDs counts as a landing. cruising gains 1 for a fly or
                    // hover clip and loses 1 for climb.
                    if (l.contains("flying=true")) { flew.add(l.split(" ")[3]); cruising += l.matches(".* clip=(fly|hover) .*") ? 1 : l.contains(" clip=climb ") ? -1 : 0; }
                    else landed |= flew.contains(l.split(" ")[3]);
                }
            }
            assertTrue(landed && out.contains("unicorn.takeoff_") && out.contains("unicorn.land_"), out);
            assertTrue(out.matches(hooves), "hoof steps");
            assertTrue(cruising > 0, "unridden flights show fly or hover more than climb");
        }
    }

    @Test void tameSaddleRideNoArmour(@TempDir Path w) {
        try (Play p = new Play(w)) {
            String id = summon(p, "3 67 3");
            String out = p.run("tame " + id, "give minecraft:iron_horse_armor", "interact " + id, "inv");
            // PASS with the armour still in hand means it was refused.
            assertTrue(out.contains("[interact] PASS\n[inv] main hand: 1x minecraft:iron_horse_armor"), out);
            // Saddle, then an empty-hand interact to mount, then 20 ticks holding forward.
            out = p.run("give minecraft:saddle", "interact " + id, "give minecraft:air", "interact " + id, "key forward down", "tick 20");
            String s = state(p, id);
            // The owner must come directly before saddled=true in the line.
            assertTrue(out.contains("minecraft:entity.horse.saddle") && s.contains("owner=" + p.launcher.player().getUUID() + " saddled=true"), s);
            // Field 7 is z: past 6 means more than three blocks from the summon point at z 3.
            assertTrue(Double.parseDouble(s.split(" ")[7]) > 6, "ridden forward " + s);
        }
    }

    @Test void flightFood(@TempDir Path w) {
        try (Play p = new Play(w)) {
            String id = summon(p, "3 67 3");
            mount(p, id);
            // Forward and jump for 40 ticks, then back for 60, spend stamina below the full 2400.
            p.run("look 180 0", "key forward down", "key jump down", "tick 40", "key forward up", "key jump up", "key back down", "tick 60", "dismount");
            int stamina = Integer.parseInt(f(state(p, id), "stamina"));
            assertTrue(stamina < 2400);
            String out = p.run("give minecraft:golden_carrot 3", "interact " + id, "inv");
            // A carrot adds 600, capped at 2400, shown as a whole percent by integer division:
            // stamina 1000 gives 1600*100/2400 = 66%.
            assertTrue(out.contains("[overlay] Unicorn stamina restored: " + Math.min(2400, stamina + 600) * 100 / 2400 + "%"), out);
            assertTrue(out.contains("main hand: 2x minecraft:golden_carrot"), out);
            out = p.run("give minecraft:golden_carrot", "interact " + id, "give minecraft:wheat", "interact " + id, "inv");
            // The next carrot and the wheat are both turned away: no overlay appears, and all 3
            // carrots stay in the inventory.
            assertTrue(!out.contains("[overlay]") && out.contains("3x minecraft:golden_carrot") && out.contains("main hand: 1x minecraft:wheat"), out);
        }
    }

    @Test void shearing(@TempDir Path w) {
        try (Play p = new Play(w)) {
            String id = summon(p, "1 67 1"), s = state(p, id);
            String out = p.run("give minecraft:shears", "interact " + id, "tick 30", "inv");
            // The horn item is named after the first 8 UUID characters, uppercased.
            assertTrue(out.contains("[pickup] Unicorn's Horn [" + s.split(" ")[3].substring(0, 8).toUpperCase() + "]"), out);
            assertTrue(out.contains("UnicornChroma:\"" + f(s, "chroma") + "\"") && out.contains("minecraft:entity.sheep.shear"), out);
            // 30 ticks after shearing, the horn has started to regrow, so it prints as 0.001
            // rather than 0.000.
            assertEquals("0.001", f(state(p, id), "horn"));
            out = p.run("interact " + id, "tick 30");
            // With only a stub of horn, the interact still succeeds, but nothing drops and no
            // shear sound plays.
            assertTrue(out.contains("[interact] SUCCESS") && !out.contains("[pickup]") && !out.contains("sheep.shear"), out);
        }
    }

    @Test void breeding(@TempDir Path w) {
        try (Play p = new Play(w)) {
            // a and b stand side by side as a pair; c stands by the horse as a mixed pair.
            String a = summon(p, "3 67 3"), b = summon(p, "5 67 3"), c = summon(p, "3 67 8");
            String horse = p.run("summon minecraft:horse 5 67 8").replaceAll("(?s).*#(\\d+).*", "$1");
            p.run("tame " + a, "tame " + b, "tame " + c, "tame " + horse, "give minecraft:golden_carrot 9", "interact " + a, "interact " + b);
            String chromas = f(state(p, a), "chroma") + f(state(p, b), "chroma");
            p.run("tick 100", "interact " + c, "interact " + horse, "tick 100");
            // A newborn's age starts with -2; exactly one such line means the unicorn and the
            // horse did not breed.
            var foals = p.run("entities 200").lines().filter(l -> l.contains(" age=-2")).toList();
            assertEquals(1, foals.size(), foals.toString());
            // The foal's chroma must be one of its parents', checked as a substring of the two
            // values joined.
            assertTrue(chromas.contains(f(foals.get(0), "chroma")), chromas + foals);
            String foal = foals.get(0).split(" ")[1].substring(1);
            String out = p.run("give minecraft:shears", "interact " + foal, "tick 30");
            // A foal's horn cannot be sheared and stays at 1.000.
            assertTrue(out.contains("[interact] SUCCESS") && !out.contains("[pickup]") && state(p, foal).contains("horn=1.000"), out);
        }
    }

    @Test void saveAndReload(@TempDir Path w) {
        try (Play p = new Play(w)) {
            assertTrue(p.run("/unicorn habitat", "tick 60").contains("[chat] Unicorn habitat: -246, 69, 555"));
            // Picks a grounded, ownerless adult from the habitat; "age=0 " with the space requires
            // an age of exactly 0.
            String s = p.run("entities 30").lines().filter(l -> l.contains("flying=false") && l.contains("owner=-") && l.contains("age=0 ")).findFirst().orElseThrow();
            String id = s.split(" ")[1].substring(1), uuid = s.split(" ")[3];
            p.run("tame " + id, "give minecraft:shears", "interact " + id);
            mount(p, id);
            p.run("key forward down", "key jump down", "tick 30", "key jump up", "key back down", "tick 30");
            // After reload the unicorn is looked up again by its UUID rather than by network id.
            String before = state(p, id), out = p.run("save", "reload", "tick 1"), after = state(p, uuid);
            // Saved in flight, it comes back grounded and lower.
            assertTrue(before.contains("flying=true") && after.contains("flying=false landing=false") && y(after) < y(before), before + "\n" + after);
            for (String key : new String[] {"stamina", "exhausted", "chroma", "home", "owner", "saddled"}) assertEquals(f(before, key), f(after, key), key);
            // Horn growth may move by one three-decimal step over the extra tick, hence the 0.0011
            // tolerance.
            assertEquals(Double.parseDouble(f(before, "horn")), Double.parseDouble(f(after, "horn")), 0.0011);
            assertTrue(after.contains("home=-246,69,555") && Integer.parseInt(f(after, "stamina")) < 2400, after + out);
        }
    }

    @Test void soundVariety(@TempDir Path w) {
        try (Play p = new Play(w)) {
            String id = summon(p, "3 67 3"), out = "";
            Map<String, String> last = new HashMap<>();
            Set<String> heard = new HashSet<>();
            // Runs one tick at a time, up to 3000, until both a landing and an idle sound are
            // heard.
            for (int i = 0; i < 3000 && !(out.contains("unicorn.land_") && out.contains("unicorn.idle_")); i++) {
                String tick = p.run("tick");
                for (String sound : tick.lines().filter(l -> l.matches("\\[sound] " + U + "\\.\\w+_\\d.*")).toList()) {
                    // The key strips the _digit variant suffix, so put returns that family's
                    // previous line; the same line twice in a row fails, as does any line
                    // containing " x".
                    assertFalse(sound.contains(" x") || sound.equals(last.put(sound.replaceAll("_\\d", ""), sound)), out + tick);
                    heard.add(sound);
                }
                out += tick;
                // Only every 50th tick looks up the unicorn; otherwise s is empty and no tp runs.
                String s = i % 50 == 0 ? state(p, id) : "";
                // While the unicorn is grounded, runs tp to its x, y and z.
                if (s.contains("flying=false")) p.run("tp " + s.split(" ")[5] + " " + y(s) + " " + s.split(" ")[7]);
            }
            // heard holds distinct lines, so more than two flap lines need not be different
            // variants.
            assertTrue(heard.stream().filter(x -> x.contains(".flap_")).count() > 2 && out.contains("unicorn.idle_"), out);
        }
    }

    @Test void rules(@TempDir Path w) {
        for (int i = -20; i < 20; i++) {
            UUID id = new UUID(i * 7919L, i * -104729L);
            // Puts start on a mood boundary: multiples of 2400 shifted back by floorMod(hash,
            // 2200), which stays in 0 to 2199 even for a negative hash, while i + 30 keeps start
            // positive. With i = 0 and an offset of 100, start is 71900.
            long start = 2400L * (i + 30) - Math.floorMod(id.hashCode(), 2200);
            int mood = UnicornEntity.activityMood(id, start);
            // The mood is one of 4 and the same at start + 2399; it is one more mod 4 at start +
            // 2400 and one less (+3 mod 4) at start - 1.
            assertTrue(mood >= 0 && mood < 4 && mood == UnicornEntity.activityMood(id, start + 2399), "a mood holds 2400 ticks");
            assertEquals((mood + 1) % 4, UnicornEntity.activityMood(id, start + 2400));
            assertEquals((mood + 3) % 4, UnicornEntity.activityMood(id, start - 1));
        }
        try (Play p = new Play(w)) {
            String id = summon(p, "1 67 1");
            UnicornEntity u = (UnicornEntity) p.launcher.player().level().getEntity(Integer.parseInt(id));
            // Shearing zeroes the growth the loop below counts from; the shears stay in hand for
            // the reshear later on.
            p.run("give minecraft:shears", "interact " + id);
            // Ticks, then the growth clients see: steps of 20, up to the cap (loaded 10 ticks short of it).
            for (int[] t : new int[][] {{19, 0}, {1, 20}, {19, 20}, {0, 23990}, {9, 23990}, {1, 24000}, {40, 24000}}) {
                // The pair with 0 ticks first loads 23990 growth ticks. After that, 9 ticks still
                // show 23990 because the visible value moves only in 20-tick steps, 1 more reaches
                // the cap, and it stays there 40 ticks later.
                if (t[0] == 0) load(u, "HornGrowthTicks", 23990);
                p.run("tick " + t[0]);
                assertEquals(t[1] / (float) UnicornEntity.HORN_REGROW_TICKS, u.hornGrowth(), "horn " + t[1]);
            }
            p.run("interact " + id);
            assertEquals(0F, u.hornGrowth(), "a regrown horn shears again");
            // Each food starts from stamina 100: a carrot gives 700*100/2400 = 29%, and the
            // enchanted apple reaches the 100% cap.
            for (String[] food : new String[][] {{"golden_carrot", "29"}, {"golden_apple", "54"}, {"enchanted_golden_apple", "100"}}) {
                load(u, "FlightStamina", 100);
                assertTrue(p.run("give minecraft:" + food[0], "interact " + id).contains("restored: " + food[1] + "%"), food[0]);
            }
            // Zero stamina on load sets exhaustion; load then saves that flag, so 900 stamina
            // still loads exhausted.
            load(u, "FlightStamina", 0);
            assertTrue(u.isFlightExhausted(), "zero stamina loads exhausted");
            load(u, "FlightStamina", 900);
            assertTrue(u.isFlightExhausted(), "a saved exhausted state is kept");
        }
    }
}
