/*
 * Per-instance state that turns successive clip times into one-shot sound cues: a wing stroke when
 * the time passes a marker since the previous call, and a tired breath when exhaustion starts and
 * then at spaced ticks.
 */
package in2bubble.flying.unicorns.entity;

public final class UnicornAudioTiming {
	private String previousClip = ""; private double previousTime; private boolean wasExhausted; private int nextBreathTick;

	public void stopWings() { this.previousClip = ""; }

	public boolean wingStroke(String clip, double time) {
		if (!Double.isFinite(time) || time < 0) { stopWings(); return false; }
		// The first call for a new clip only stores a baseline, so a clip switch never strokes.
		if (!clip.equals(this.previousClip)) { this.previousClip = clip; this.previousTime = time; return false; }
		double duration = switch (clip) {
			case "takeoff" -> 1.5;
			case "hover" -> 1.6;
			case "glide" -> 2.4;
			case "climb" -> 0.9;
			default -> 1.05;
		};
		// Hover strokes at 0.1 s and 0.9 s; other clips stroke at a fifth of their length, for
		// example 0.21 s for the default 1.05.
		boolean stroke = clip.equals("hover") ? crossed(time, 0.1) || crossed(time, 0.9) : crossed(time, duration * 0.2);
		this.previousTime = time;
		return stroke;
	}

	/**
	 * A time below the previous one means the loop wrapped, so a marker counts if it lies after
	 * the previous time or at or before the new time; the 1e-7 tolerance absorbs rounding.
	 */
	private boolean crossed(double time, double marker) {
		return time + 0.0000001 < this.previousTime
				? (marker > previousTime + 0.0000001 || marker <= time + 0.0000001)
				: (marker > this.previousTime + 0.0000001 && marker <= time + 0.0000001);
	}

	public boolean tiredBreath(boolean exhausted, boolean flying, int tick, int variation) {
		boolean play = exhausted && (!this.wasExhausted || tick >= this.nextBreathTick);
		// The next breath comes after 100 ticks when flying or 140 otherwise, plus the variation
		// clamped to 0..40.
		if (play) this.nextBreathTick = tick + (flying ? 100 : 140) + Math.clamp(variation, 0, 40);
		this.wasExhausted = exhausted;
		return play;
	}
}
