// Host part: the sound events heard since the last drain, counted in the order first heard.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SoundLog {
    private static final Map<String, Integer> HEARD = new LinkedHashMap<>();

    private SoundLog() {}

    public static synchronized void heard(String eventId) { HEARD.merge(eventId, 1, Integer::sum); }

    /** Lines "id xN" (just "id" when heard once); clears the log. */
    public static synchronized List<String> drain() {
        List<String> lines = new ArrayList<>();
        HEARD.forEach((id, count) -> lines.add(count == 1 ? id : id + " x" + count));
        HEARD.clear();
        return lines;
    }
}
