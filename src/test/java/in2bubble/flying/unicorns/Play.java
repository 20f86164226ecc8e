package in2bubble.flying.unicorns;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import host.Launcher;
import host.Out;

/** Plays action lines through the launcher, with the mod loaded as the launcher loads it, and returns what it printed. */
final class Play implements AutoCloseable {
    static final long SEED = 20261217L;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Launcher launcher;

    Play(Path world) {
        Out.stream = new PrintStream(printed, true, StandardCharsets.UTF_8);
        launcher = new Launcher(world, SEED);
    }

    String run(String... lines) {
        int start = printed.size();
        for (String line : lines) launcher.run(line);
        return printed.toString(StandardCharsets.UTF_8).substring(start);
    }

    @Override public void close() { launcher.quit(); }
}
