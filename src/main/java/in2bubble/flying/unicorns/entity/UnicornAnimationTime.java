/*
 * Turns tick counters and the partial tick into clip-local seconds, so every renderer derives the
 * same time from the same inputs. One-shot clips clamp just below their end and looping clips wrap
 * at their length.
 */
package in2bubble.flying.unicorns.entity;

/** Deterministic mapping from simulation ticks to each renderer's local clip time. */
public final class UnicornAnimationTime {
	private UnicornAnimationTime() {}
	public static double sanitize(double value) { return Double.isFinite(value) ? Math.max(0, value) : 0; }

	public static double clipTime(String clip, int flightTicks, int touchdownTicks, int age, float partialTick, double strideTime) {
		double partial = Math.min(1, sanitize(partialTick));
		// Sustained flight starts 30 ticks after flight does, when takeoff's 1.5 s ends:
		// flightTicks 31 gives a flight value of 1.5 and a sustainedFlight value of 0.
		double flight = sanitize((flightTicks - 1 + partial) / 20.0), sustainedFlight = sanitize((flightTicks - 31 + partial) / 20.0);
		double elapsed = sanitize((age + partial) / 20.0);
		return switch (clip) {
			case "takeoff" -> Math.min(1.499, flight);
			case "fly" -> sustainedFlight % 1.05;
			case "climb" -> sustainedFlight % 0.9;
			case "hover" -> sustainedFlight % 1.6;
			case "glide" -> elapsed % 2.4;
			case "fall" -> elapsed % 1.6;
			// touchdownTicks counting down from 15 moves landing forward: 15 gives 0, and 0 gives
			// 0.75, which is clamped to 0.749.
			case "landing" -> Math.min(0.749, sanitize((15 - touchdownTicks + partial) / 20.0));
			case "walk", "run" -> sanitize(strideTime) % 1.0;
			case "swim", "rear" -> elapsed % 1.4;
			case "graze" -> elapsed % 3.2;
			// Alert plays in the last 60 ticks of each 240-tick cycle; earlier ages go negative
			// and sanitize to 0, and age 200 gives 1.0 s.
			case "idle_alert" -> Math.min(2.799, sanitize((age % 240 - 180 + partial) / 20.0));
			default -> elapsed % 5.6;
		};
	}
}
