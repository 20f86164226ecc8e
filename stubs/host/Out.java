// Host part: what the player would see, printed by the launcher as "[kind] text" lines.
package host;

import java.io.PrintStream;

public final class Out {
    public static PrintStream stream = System.out;

    private Out() {}

    public static void line(String kind, String text) {
        stream.println("[" + kind + "] " + text);
        stream.flush();
    }
}
