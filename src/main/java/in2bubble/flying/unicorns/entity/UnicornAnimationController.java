/*
 * Drives the unicorn's movement animation from values the entity syncs rather than from the
 * controller's own clock. The predicate picks the clip named by CLIP_RENDER. Each state extraction
 * sets the time from TIME_RENDER, rebuilds the pose point, and returns a state that blends from
 * the previous clip's last pose for up to 0.3 seconds after a clip change.
 */
package in2bubble.flying.unicorns.entity;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.loading.math.MolangQueries;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Movement controller driven by the entity's synced clip and clip time, blending briefly on clip changes. */
public final class UnicornAnimationController extends AnimationController<UnicornEntity> {
	/**
	 * Every entry loops under the key "animation.unicorn." plus its name, and names missing from
	 * the map fall back to idle in the constructor's predicate.
	 */
	private static final Map<String, RawAnimation> CLIPS = Stream.of(
			"idle", "idle_alert", "walk", "run", "takeoff", "fly", "climb", "hover", "glide", "landing",
			"fall", "swim", "graze", "rear").collect(Collectors.toUnmodifiableMap(name -> name,
			name -> RawAnimation.begin().thenLoop("animation.unicorn." + name)));
	private RawAnimation lastClip;
	private AnimationPoint lastPoint;
	private AnimationPoint blendFrom;
	private double changedAt;

	public UnicornAnimationController() {
		super("movement", 0, test -> test.setAndContinue(CLIPS.getOrDefault(test.getData(UnicornEntity.CLIP_RENDER), CLIPS.get("idle"))));
		setAnimationSpeed(0);
	}

	@Override public ControllerState extractControllerState(UnicornEntity entity, GeoRenderState state,
			AnimatableManager<UnicornEntity> manager, MolangQueries.Actor<UnicornEntity> actor, GeoModel<UnicornEntity> model) {
		ControllerState result = super.extractControllerState(entity, state, manager, actor, model);
		if (result == null || this.timeline == null) return result;
		// On a clip switch, the last pose built for the old clip becomes the blend source and the
		// switch age is stored for transitionTime.
		if (!this.currentRawAnimation.equals(this.lastClip)) {
			this.blendFrom = this.lastPoint;
			this.changedAt = state.getAnimatableAge();
			this.lastClip = this.currentRawAnimation;
		}
		Double renderTime = state.getOrDefaultGeckolibData(UnicornEntity.TIME_RENDER, 0.0);
		// Non-finite or negative synced times become 0, so the timeline is never sampled before
		// its start.
		this.setAnimationTime(UnicornAnimationTime.sanitize(renderTime == null ? 0.0 : renderTime));
		this.animationPoint = this.timeline.createAnimationPoint(this.timelineTime, this.animationPoint, this.easingOverride);
		// Kept so that the next clip switch can blend from this pose.
		this.lastPoint = this.animationPoint;
		double blendSeconds = transitionTime(state.getAnimatableAge(), this.changedAt);
		// Clearing blendFrom ends the blend once the window has passed.
		if (blendSeconds < 0) this.blendFrom = null;
		return new ControllerState(this.animationPoint, this.blendFrom, blendSeconds, 6, false, this.easingOverride, state, result.queryValues());
	}

	/**
	 * Age is in ticks, 20 per second: age 104 after a change at 100 gives 0.2 s, while 6 or more
	 * ticks reach 0.3 and return -1, meaning no blend; an age before changedAt clamps to 0.
	 */
	public static double transitionTime(double age, double changedAt) {
		double seconds = Math.max(0, (age - changedAt) / 20);
		return seconds >= 0.3 ? -1 : seconds;
	}
}
