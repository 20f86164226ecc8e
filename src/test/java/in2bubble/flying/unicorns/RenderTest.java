/*
 * Checks how unicorns, whistles and the player's hands are drawn by reading the frame descriptions
 * the launcher prints. It also checks the pure timing helpers behind those drawings: clip times,
 * the blend window and the horn-holding pose. The world tests summon and prepare entities, then
 * alternate tick, entities and frame actions. They match each unicorn's listed state to its frame
 * line by entity number. The last three tests call static methods directly and need no world.
 */
package in2bubble.flying.unicorns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import in2bubble.flying.unicorns.entity.UnicornAnimationController;
import in2bubble.flying.unicorns.entity.UnicornAnimationTime;
import in2bubble.flying.unicorns.item.HornPose;
import in2bubble.flying.unicorns.render.HornHands;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

class RenderTest {
    private static final String U = "in2bubble_flying_unicorns:", WHISTLE = U + "unicorn_whistle";

    @Test void unicornsAreDrawnByChromaSaddleHornClipAndAge(@TempDir Path world) {
        try (Play play = new Play(world)) {
            play.run("tick 1");
            // The greedy regex keeps the digits after the last '#' of the summon output, the
            // entity number that later actions use.
            String a = play.run("summon " + U + "unicorn 2 70 0").replaceAll("(?s).*#(\\d+).*", "$1");
            String b = play.run("summon " + U + "unicorn 3 70 0").replaceAll("(?s).*#(\\d+).*", "$1");
            // a gets the saddle and b is sheared, so the frames can differ in saddle and horn
            // between the two.
            play.run("tame " + a, "tame " + b, "give minecraft:golden_carrot 2", "interact " + a, "interact " + b,
                    "give minecraft:saddle", "interact " + a, "give minecraft:shears", "interact " + b);
            Map<String, String> last = new HashMap<>();
            boolean blended = false;
            // falling, landing, one tick into the blend, then a foal is bred
            for (int n : new int[] {7, 6, 1, 50}) {
                String out = play.run("tick " + n, "entities 8", "frame");
                // Groups 1 to 6 capture, in order, the entity number, chroma, horn value, saddled
                // flag, age and current clip.
                Matcher e = Pattern.compile("#(\\d+) " + U + "unicorn .* chroma=(\\S+) horn=(\\S+) .* saddled=(\\S+) age=(-?\\d+) clip=(\\S+)").matcher(out);
                while (e.find()) {
                    String c = e.group(2), clip = e.group(6);
                    // The frame line for the same unicorn is found by its entity number.
                    Matcher f = Pattern.compile("unicorn #" + e.group(1) + ": (.*)").matcher(out);
                    assertTrue(f.find(), out);
                    // last holds each unicorn's previous frame line, so a clip change between
                    // samples can be detected.
                    String line = f.group(1), prev = last.put(e.group(1), line);
                    // The pearl chroma uses the base unicorn texture, and every other chroma uses
                    // its own file under chroma/.
                    assertTrue(line.startsWith("geo " + U + "textures/entity/" + (c.equals("pearl") ? "unicorn" : "chroma/" + c) + ".png"), line);
                    assertTrue(line.contains("movement: animation.unicorn." + clip + " t="), line);
                    assertTrue(line.contains(e.group(4).equals("true") ? "saddle shown" : "saddle hidden"), line);
                    // A horn value of exactly 1.000 draws both bones at full scale. Any other
                    // value must show the growth bone at a scale starting with 0.22.
                    assertTrue(line.contains(e.group(3).equals("1.000") ? "horn_growth scaleY=1.000, horn_tip scaleY=1.000"
                            : "horn_growth scaleY=0.22"), line);
                    // The tip is drawn at a scale starting with 0.00 exactly when the horn value
                    // starts with 0.00.
                    assertEquals(e.group(3).startsWith("0.00"), line.contains("horn_tip scaleY=0.00"), line);
                    // A negative age is drawn with shadow 0.75 and scale 0.50, and only a negative
                    // age is.
                    assertEquals(e.group(5).startsWith("-"), line.contains("shadow 0.75 scale 0.50;"), line);
                    // With no earlier line the clip counts as unchanged. Otherwise the earlier
                    // clip name is cut out of its movement entry.
                    String was = prev == null ? clip : prev.replaceAll(".*movement: animation\\.unicorn\\.(\\w+) .*", "$1");
                    if (!was.equals(clip)) {
                        // A changed clip must blend from the old one and start 0.00s into a 6-tick
                        // window.
                        assertTrue(line.contains("blend from animation.unicorn." + was + " t=") && line.contains("(0.00s into 6 ticks)"), line);
                        blended = true;
                    } else {
                        // An unchanged clip may still show a blend only if the step was under 6
                        // ticks and the previous line was blending, as after the 1-tick step. n <
                        // 6 is tested first, so the first 7-tick sample, which has no previous
                        // line, never reads prev.
                        assertEquals(n < 6 && prev.contains("blend from"), line.contains("blend from"), line);
                    }
                }
            }
            // Three unicorns must have been drawn by the end, which counts the bred foal, and at
            // least one clip change must have blended.
            assertTrue(blended && last.size() == 3, last.toString());
        }
    }

    @Test void whistleFollowsItsChromaAndBlowsWithSparksOnlyInTheBlowingHand(@TempDir Path world) {
        try (Play play = new Play(world)) {
            play.run("tick 1", "give minecraft:amethyst_shard", "give minecraft:gold_ingot", "give minecraft:shears");
            String id = play.run("summon " + U + "unicorn 0 70 0").replaceAll("(?s).*#(\\d+).*", "$1");
            play.run("interact " + id, "tick 12", "give minecraft:air");
            // The crafted whistle's chroma is cut from the UnicornChroma entry of the printed
            // craft result.
            String c = play.run("craft minecraft:amethyst_shard - - - minecraft:gold_ingot - - - " + U + "unicorn_horn")
                    .replaceAll("(?s).*UnicornChroma:\"(\\w+)\".*", "$1");
            String out = play.run("offhand " + WHISTLE, "use", "tick 7", "frame");
            // The frame output is split at the hand headings, which print main hand before off
            // hand.
            String main = out.substring(out.indexOf("main hand"), out.indexOf("off hand")), off = out.substring(out.indexOf("off hand"));
            // The main hand section draws the chroma's whistle texture blowing 0.40 seconds in,
            // with the spark part drawn twice. The off hand section shows the base whistle idle
            // and no spark part.
            assertTrue(main.contains("geo " + U + "textures/item/" + (c.equals("pearl") ? "unicorn_whistle" : "chroma/" + c + "_whistle")
                    + ".png at 0.10,-0.54,-0.40; horn: animation.horn.blow t=0.40"), out);
            assertTrue(main.contains("part 1.4x1.4x1.4 uv 2,2 entity_translucent " + U + "textures/item/unicorn_whistle.png x2"), out);
            assertTrue(off.contains("geo " + U + "textures/item/unicorn_whistle.png at -0.40,-0.58,-0.82; horn: animation.horn.idle"), out);
            assertFalse(off.contains("part 1.4x1.4x1.4"), out);
        }
    }

    @Test void handsAreDrawnByTheModAndTheSupportingHandOnceWhileTheLiftFades(@TempDir Path world) {
        try (Play play = new Play(world)) {
            String arm = "part 4x12x4 uv 40,16 entity_solid minecraft:textures/entity/player/wide/steve.png";
            String out = play.run("tick 1", "offhand " + WHISTLE, "use", "tick 6", "frame");
            // With the main hand empty, the mod draws that arm at 0.50,-0.86,-0.18 while the horn
            // blows.
            assertTrue(out.contains("main hand (empty): nothing") && out.contains(arm + " at 0.50,-0.86,-0.18") && out.contains("horn.blow"), out);
            // the unbound whistle stops at its blow tick: the lift fades and the other arm still supports it
            out = play.run("tick 2", "frame", "tick 3", "frame");
            assertTrue(out.contains("[overlay] This whistle is not bound to a unicorn"), out);
            assertFalse(out.contains("vanilla"), out);
            // After the stop the arm appears at both 0.50,-0.86,-0.18 and 0.68,-0.96,-0.07 with
            // the horn idle, and no vanilla hand drawing appears.
            assertTrue(out.contains(arm + " at 0.50,-0.86,-0.18") && out.contains("horn.idle") && out.contains(arm + " at 0.68,-0.96,-0.07"), out);
            // The main hand still counts as the supporting hand while the lift fades.
            assertTrue(HornHands.isSupportingHand(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
            // After six more ticks, shears in the main hand bring back the vanilla item drawing,
            // and the mod's arm is gone.
            out = play.run("tick 6", "give minecraft:shears", "tick 1", "frame");
            assertTrue(out.contains("main hand (1x minecraft:shears):\n[frame]   vanilla item for MAIN_HAND"), out);
            assertFalse(out.contains(arm), out);
            out = play.run("give " + U + "unicorn_horn", "tick 1", "frame");
            // A unicorn horn in the main hand is drawn with the mod's arm and placed at the
            // first-person right-hand position.
            assertTrue(out.contains("main hand (1x " + U + "unicorn_horn):\n[frame]   " + arm) && !out.contains("vanilla"), out);
            assertTrue(out.contains("item " + U + "unicorn_horn first_person_right_hand at 0.43,-0.26,-0.75"), out);
            out = play.run("give minecraft:air", "tick 1", "frame");
            assertTrue(out.contains("main hand (empty): vanilla right arm"), out);
            // Once the hand is empty again, the vanilla arm is drawn and the main hand no longer
            // counts as supporting.
            assertFalse(HornHands.isSupportingHand(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
        }
    }

    @Test void clipTimesAreSanitisedAndWrapped() {
        // NaN, infinity and negative times all sanitise to 0.
        for (double bad : new double[] {Double.NaN, Double.POSITIVE_INFINITY, -1}) assertEquals(0, UnicornAnimationTime.sanitize(bad));
        // Takeoff and landing results stop just short of a clip end (1.499, 0.749), while fly at
        // 31 comes back as 0.025 and hover at 10 as 0.
        assertEquals(1.499, UnicornAnimationTime.clipTime("takeoff", 100, 0, 0, 0.5F, 0));
        assertEquals(0.025, UnicornAnimationTime.clipTime("fly", 31, 0, 0, 0.5F, 0), 1e-9);
        assertEquals(0, UnicornAnimationTime.clipTime("hover", 10, 0, 0, 1F, 0));
        assertEquals(0.749, UnicornAnimationTime.clipTime("landing", 0, 0, 0, 1F, 0));
        assertEquals(0.05, UnicornAnimationTime.clipTime("landing", 0, 15, 0, 1F, 0), 1e-9);
        // With only the last argument set, walk turns 2.25 into 0.25, and run turns NaN into 0.
        assertEquals(0.25, UnicornAnimationTime.clipTime("walk", 0, 0, 0, 0F, 2.25), 1e-9);
        assertEquals(0, UnicornAnimationTime.clipTime("run", 0, 0, 0, 0F, Double.NaN));
        // idle_alert gives 0 at 100 and 1.0 at 200.
        assertEquals(0, UnicornAnimationTime.clipTime("idle_alert", 0, 0, 100, 0F, 0));
        assertEquals(1.0, UnicornAnimationTime.clipTime("idle_alert", 0, 0, 200, 0F, 0), 1e-9);
        // Adding 0.05 to both sides checks a result of 0 within the delta, so a NaN float argument
        // must not leak into idle.
        assertEquals(0.05, UnicornAnimationTime.clipTime("idle", 0, 0, 112, Float.NaN, 0) + 0.05, 1e-9);
        assertEquals(0.1, UnicornAnimationTime.clipTime("graze", 0, 0, 65, 5F, 0), 1e-9);
    }

    @Test void blendWindowLastsSixTicks() {
        // The result is in seconds at 20 ticks each: 3 ticks after the switch at 100 is 0.15, and
        // 5.9 ticks is 0.295. A time before the switch clamps to 0, and at 6 ticks the window is
        // over, giving -1.
        assertEquals(0.15, UnicornAnimationController.transitionTime(103, 100), 1e-9);
        assertEquals(0, UnicornAnimationController.transitionTime(99, 100));
        assertEquals(0.295, UnicornAnimationController.transitionTime(105.9, 100), 1e-9);
        assertEquals(-1, UnicornAnimationController.transitionTime(106, 100));
    }

    @Test void hornPoseRisesHoldsAndFadesAfterRelease() {
        // smooth keeps 0.5 as 0.5, turns NaN into 0 and clamps 3 to 1.
        assertEquals(0.5, HornPose.smooth(0.5), 1e-9);
        assertEquals(0, HornPose.smooth(Double.NaN));
        assertEquals(1, HornPose.smooth(3));
        // lift reaches 0.5 at 3.5 and 1 at 7, holds 1 through 39, and is back to 0 by 48.
        assertEquals(0.5, HornPose.lift(3.5), 1e-9);
        assertEquals(1, HornPose.lift(7), 1e-9);
        assertEquals(1, HornPose.lift(39), 1e-9);
        assertEquals(0, HornPose.lift(48), 1e-9);
        assertEquals(0, HornPose.breath(7));
        HornPose.Envelope envelope = new HornPose.Envelope();
        // A fresh envelope sampled while released reads 0.
        assertEquals(0, new HornPose.Envelope().sample(false, 0, 5));
        // The envelope keeps state between samples. A held sample at 100 reads 1, and after
        // release it falls from 1 at 101 to 0.5 at 104 and 0 at 107. value() repeats the most
        // recent sample.
        assertEquals(1, envelope.sample(true, 20, 100), 1e-9);
        assertEquals(1, envelope.sample(false, 0, 101), 1e-9);
        assertEquals(0.5, envelope.sample(false, 0, 104), 1e-9);
        assertEquals(0.5, envelope.value(), 1e-9);
        assertEquals(0, envelope.sample(false, 0, 107), 1e-9);
    }
}
