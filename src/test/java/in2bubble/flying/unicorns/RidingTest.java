/*
 * Rides a tamed, saddled unicorn through the launcher to check the takeoff and landing rules,
 * stamina, the stamina HUD row and the wind sound. It then checks the pure layout functions of
 * UnicornStaminaLayout and the MonoWindStream downmixer. mount(), state() and y() create a ridden
 * unicorn and read its line from the entities listing. top() finds where the HUD row begins in a
 * saved screenshot. Source is a minimal AudioStream that hands back one buffer and records whether
 * it was closed, so MonoWindStream can be fed exact samples.
 */
package in2bubble.flying.unicorns;

import static in2bubble.flying.unicorns.render.UnicornStaminaLayout.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import in2bubble.flying.unicorns.render.MonoWindStream;
import net.minecraft.client.sounds.AudioStream;

class RidingTest {
    /** Summons a unicorn at x y z, tames, saddles and mounts it with an empty hand; returns its id. */
    static String mount(Play p, String pos) {
        String id = p.run("summon in2bubble_flying_unicorns:unicorn " + pos).replaceAll("(?s).*#(\\d+).*", "$1");
        // The saddle is given and used first. The hand is then emptied, so the second interact
        // mounts the unicorn instead of using an item.
        p.run("tame " + id, "give minecraft:saddle", "interact " + id, "give minecraft:air", "interact " + id);
        return id;
    }

    static String state(Play p, String id) {
        // The space after the id keeps #1 from matching #12, and orElseThrow fails the test if the
        // unicorn is not listed.
        return p.run("entities").lines().filter(l -> l.contains("#" + id + " ")).findFirst().orElseThrow();
    }

    /**
     * Field 6 of a listing line is y.
     */
    static double y(String state) { return Double.parseDouble(state.split(" ")[6]); }

    /** The wing row's top: slot 0's last column is first drawn on the glyph's second row. */
    static int top(BufferedImage hud) {
        int y = 0;
        while (hud.getRGB(303, y) == 0) y++;
        // One row is taken off because that column's first pixel is on the glyph's second row.
        return y - 1;
    }

    @Test void runAndHeldJumpTakeOffClimbThenDescendToLand(@TempDir Path w) {
        try (Play p = new Play(w)) {
            String id = mount(p, "3 67 2");
            // Running alone for 8 ticks must not take off.
            p.run("look 180 0", "key forward down", "tick 8");
            assertTrue(state(p, id).contains("flying=false"), "run without a jump");
            p.run("key forward up", "key jump down", "tick 12");
            assertTrue(state(p, id).contains("flying=false"), "jump without a run");
            p.run("key forward down", "tick 8");
            assertTrue(state(p, id).contains("flying=false"), "a run of 7 ticks: the hold reaches the server a tick later");
            // One more tick completes the run, and the unicorn is airborne with stamina 2236.
            String out = p.run("tick 1");
            String s = state(p, id);
            assertTrue(s.contains("flying=true landing=false stamina=2236 "), s);
            out += p.run("tick 40");
            // Within 40 ticks it must be more than a block above its height at takeoff.
            assertTrue(y(state(p, id)) > y(s) + 1, "climbs");
            assertTrue(out.contains("unicorn.takeoff_") && out.contains("unicorn.flap_"), out);
            // The wind is streamed as one channel at 44100 Hz and 16 bits, the mono format that
            // MonoWindStream outputs.
            assertTrue(out.contains("[stream] in2bubble_flying_unicorns:unicorn.wind: 1 ch, 44100.0 Hz, 16 bit"), out);
            out = p.run("screen open", "tick 20");
            assertTrue(state(p, id).contains("clip=hover"), "a screen releases the held keys");
            // With jump released and back held, the unicorn must hover, glide and land within 90
            // ticks.
            out += p.run("screen close", "key jump up", "key forward up", "key back down", "tick 90");
            assertTrue(state(p, id).contains("flying=false"), out);
            assertTrue(out.contains("unicorn.hover_") && out.contains("unicorn.glide_") && out.contains("unicorn.land_"), out);
            // Thirty ticks after landing, no stream line is printed.
            assertFalse(p.run("tick 30").contains("[stream]"), "the wind fades out after landing");
        }
    }

    @Test void exhaustionForcesLandingRestsTheHudAndBlocksTakeOff(@TempDir Path w) throws Exception {
        try (Play p = new Play(w)) {
            String id = mount(p, "3 67 2");
            p.run("look 135 0", "key forward down", "tick 8", "key jump down", "tick 9");
            assertTrue(state(p, id).contains("flying=false"), "jump held 9 ticks");
            // Holding on for 571 more ticks drains stamina. Both warnings appear and a tired sound
            // plays.
            String out = p.run("tick 571");
            assertTrue(out.contains("[overlay] Your unicorn is getting tired"), out);
            assertTrue(out.contains("[overlay] Your unicorn is exhausted and must land") && out.contains("unicorn.tired_"), out);
            File png = w.resolve("hud.png").toFile();
            p.run("hud " + png);
            BufferedImage hud = ImageIO.read(png);
            // Both colours are read at offsets from top(hud), so they follow the row wherever it
            // sits.
            assertEquals(0xFF5B403B, hud.getRGB(223, top(hud) + 5), "resting outline");
            assertEquals(0xFF4B414F, hud.getRGB(224, top(hud) + 6), "empty wing");
            // An exhausted unicorn stays airborne but is forced into a landing at stamina 0.
            assertTrue(state(p, id).contains("flying=true landing=true stamina=0 exhausted=true"));
            // Once the keys are released, it has 740 ticks to land.
            p.run("key jump up", "key forward up", "tick 740");
            assertTrue(state(p, id).contains("flying=false"));
            // Running and jumping again is refused while it recovers.
            out = p.run("key forward down", "tick 8", "key jump down", "tick 10");
            assertTrue(out.contains("[overlay] Your unicorn is still catching its breath"), out);
            assertTrue(state(p, id).contains("flying=false"));
        }
    }

    @Test void inWaterJumpSwimsUpAndTheHudRowSitsAboveHeartsAndAir(@TempDir Path w) throws Exception {
        try (Play p = new Play(w)) {
            String[] png = {w.resolve("a.png").toString(), w.resolve("b.png").toString()};
            // Without a rider the HUD row fills no pixels, and once mounted it fills 460.
            assertTrue(p.run("tp -20 64 56", "hud " + png[0]).contains("0 pixels filled"), "not riding");
            String id = mount(p, "-20 58 58");
            assertTrue(p.run("tick 5", "hud " + png[0]).contains("460 pixels filled"));
            double start = y(state(p, id));
            // In water the same run and jump swim the unicorn up more than 2 blocks instead of
            // taking off.
            p.run("key forward down", "tick 8", "key jump down", "tick 12");
            String s = state(p, id);
            assertTrue(s.contains("flying=false") && s.contains("clip=swim") && y(s) > start + 2, s);
            p.run("tick 10", "hud " + png[1]);
            int[] top = new int[2];
            for (int i = 0; i < 2; i++) {
                BufferedImage hud = ImageIO.read(new File(png[i]));
                top[i] = top(hud);
                assertEquals(0xFFFFF3E2, hud.getRGB(224, top[i] + 6), "full wing, slot 9");
            }
            // The first screenshot's row is 10 pixels higher than the one taken after the swim.
            assertEquals(top[1] - 10, top[0], "the air bar pushes the row up");
        }
    }

    @Test void fallingRiderGlidesWithMonoWindThatALevelChangeStops(@TempDir Path w) {
        try (Play p = new Play(w)) {
            // Mounted at y 90, the unicorn falls and is gliding within 8 ticks.
            String id = mount(p, "3 90 2");
            String out = p.run("tick 8");
            assertTrue(state(p, id).contains("flying=true landing=true"), "a fall becomes a glide");
            assertTrue(out.contains("unicorn.wind: 1 ch, 44100.0 Hz, 16 bit"), out);
            // Changing dimension stops the wind stream at once.
            assertFalse(p.run("tp 0 80 0 the_nether", "tick 2").contains("[stream]"));
        }
    }

    @Test void staminaHudUnitsAndRows() {
        // filledUnits maps a fraction to 20 units and rounds any positive part up: 0.01 gives 1
        // and 0.5 gives 10. NaN and negatives give 0, and 3 gives 20.
        assertEquals(0, filledUnits(Float.NaN));
        assertEquals(0, filledUnits(-1));
        assertEquals(1, filledUnits(0.01f));
        assertEquals(10, filledUnits(0.5f));
        assertEquals(20, filledUnits(3));
        // heartRows gives 1 row up to 21 and 2 at 22, and 1000 still gives only 3.
        assertEquals(1, heartRows(0));
        assertEquals(1, heartRows(21));
        assertEquals(2, heartRows(22));
        assertEquals(3, heartRows(1000));
        assertEquals(191, rowY(240, 20, false));
        assertEquals(171, rowY(240, 40, true));
        // Slot 0 sits at 242 and slot 9 at 170 on a 320-wide screen, so slots step 8 pixels to the
        // left.
        assertEquals(242, slotX(320, 0));
        assertEquals(170, slotX(320, 9));
        assertEquals(0, pixel(0, 0, 2, false));
        assertEquals(0xFFBBA0D0, pixel(4, 4, 1, false), "a half wing lights columns 0-4");
        assertEquals(0xFF4B414F, pixel(6, 4, 1, false));
        assertEquals(0xFF5B403B, pixel(7, 0, 2, true));
    }

    record Source(AudioFormat getFormat, ByteBuffer data, boolean[] closed) implements AudioStream {
        /**
         * read ignores the requested size and returns the same buffer while it has bytes left,
         * then null.
         */
        public ByteBuffer read(int bytes) { return data.hasRemaining() ? data : null; }
        public void close() { closed[0] = true; }
    }

    static MonoWindStream mono(int channels, boolean bigEndian, short... samples) {
        // Samples are written in the chosen byte order, and the buffer is flipped so it can be
        // read.
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) data.putShort(s);
        return new MonoWindStream(new Source(new AudioFormat(44100, 16, channels, true, bigEndian), data.flip(), new boolean[1]));
    }

    @Test void windDownmixesStereoAndMonoPcmAndRejectsOtherFormats() throws Exception {
        // Three stereo frames: (1000, 3000), (32767, 32767) and (-32768, -32767).
        MonoWindStream stereo = mono(2, false, (short) 1000, (short) 3000, (short) 32767, (short) 32767, (short) -32768, (short) -32767);
        assertEquals(1, stereo.getFormat().getChannels());
        assertEquals(ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN, stereo.getFormat().isBigEndian());
        // Six bytes are asked for, and all three frames come back as three 2-byte mono samples.
        ByteBuffer out = stereo.read(6);
        assertEquals(6, out.remaining());
        // Each frame becomes the average of its two channels. 1000 and 3000 give 2000, the
        // extremes give 32767, and (-32768 + -32767) / 2 truncates to -32767.
        assertEquals(2000, out.getShort());
        assertEquals(32767, out.getShort());
        assertEquals(-32767, out.getShort());
        assertEquals(0x0102, mono(1, true, (short) 0x0102).read(2).getShort(), "mono, byte order turned native");
        boolean[] closed = new boolean[1];
        // An 8-bit source must be rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new MonoWindStream(new Source(new AudioFormat(44100, 8, 1, true, false), ByteBuffer.allocate(1), closed)));
        assertTrue(closed[0], "a rejected source is closed");
    }
}
