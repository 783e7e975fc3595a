/*
 * Draws an overscroll glow and edge using the platform's internal overscroll drawables, found by
 * reflection, and animates their alpha and height. setScale feeds pull offsets, release starts a
 * fade-out, and drawFrame advances the animation, draws both drawables and reports whether more
 * frames are needed. A small state machine drives this: PULL, then PULL_DECAY after 167 ms without
 * input, then RECEDE, then IDLE. Each shown value is interpolated with a decelerate curve from its
 * Start to its Finish field over duration, timed from startTime. create returns null outside API 9
 * to 20 or when the drawables are missing, and setSize must be called before drawing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class OverscrollEdgeEffect implements FrameRenderer {
	// ------------------------------------------------------------------------
	private static final int STATE_IDLE = 0x0000;
	private static final int STATE_PULL = 0x0001;
	private static final int STATE_ABSORB = 0x0002;
	private static final int STATE_RECEDE = 0x0003;
	private static final int STATE_PULL_DECAY = 0x0004;

	/**
	 * Set by setSize and used only for drawable bounds; they stay zero until setSize is called.
	 */
	private int width;
	private int height;

	private float edgeAlpha;
	private float edgeScale;
	private float glowAlpha;
	private float glowScale;

	/**
	 * updateAnimation moves each current value from its Start to its Finish; setScale sets both
	 * equal, so the value holds still during a pull.
	 */
	private float edgeAlphaStart;
	private float edgeAlphaFinish;
	private float edgeScaleStart;
	private float edgeScaleFinish;
	private float glowAlphaStart;
	private float glowAlphaFinish;
	private float glowScaleStart;
	private float glowScaleFinish;

	private final Drawable edgeDrawable;
	private final Drawable glowDrawable;
	private final int edgeHeight;
	private final int glowHeight;
	private final int glowWidth;
	private final int widthThreshold;

	private final Rect bounds = new Rect();

	private final Interpolator interpolator;

	/**
	 * Accumulates offsets over successive setScale calls and is reset to zero by release.
	 */
	private float pullDistance;

	private int state = STATE_IDLE;

	/**
	 * Times come from the AnimationUtils clock in milliseconds; the animation progress is (now -
	 * startTime) / duration.
	 */
	private long startTime;
	private float duration;

	private final int maxGlowHeight;

	private OverscrollEdgeEffect(Context context) {
		final Resources res = context.getResources();
		// Both ids come from reflection, where 0 means not found; if either is missing the
		// constructor throws, and create catches this.
		final int edgeId = getDrawableId("overscroll_edge");
		final int glowId = getDrawableId("overscroll_glow");
		if (edgeId != 0 && glowId != 0) {
			edgeDrawable = res.getDrawable(edgeId);
			glowDrawable = res.getDrawable(glowId);
		} else {
			throw new Resources.NotFoundException();
		}
		edgeHeight = edgeDrawable.getIntrinsicHeight();
		glowHeight = glowDrawable.getIntrinsicHeight();
		glowWidth = glowDrawable.getIntrinsicWidth();

		// Example: glowHeight 100 and glowWidth 500 give min(100*4*100/500*0.6, 400) = 48, rounded
		// by adding 0.5 before truncating.
		maxGlowHeight = (int) (Math.min(glowHeight * 4.f * glowHeight / glowWidth * 0.6f, glowHeight * 4.f) + 0.5f);

		// 300 density-independent pixels in pixels; at density 2 this is 600.
		widthThreshold = (int) (300 * res.getDisplayMetrics().density + 0.5f);

		interpolator = new DecelerateInterpolator();
	}

	/**
	 * Callers must check for null: it is returned below API 9, at API 21 or above, and when the
	 * drawables cannot be loaded.
	 */
	public static OverscrollEdgeEffect create(Context context) {
		// android 2.3以下，或者android 5.0以上不需要画边缘效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				return new OverscrollEdgeEffect(context);
			} catch (Resources.NotFoundException e) {
				Logger.warn("Viewpager EdgeEffect resource not found");
				Logger.log(e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads a static int field of the platform's internal R$drawable class; any reflection failure
	 * leaves the result at 0.
	 */
	private int getDrawableId(String idField) {
		int id = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$drawable");
			try {
				Field field = clazz.getField(idField);
				id = (Integer) field.get(null);
			} catch (NoSuchFieldException e) {

			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {

			}
		} catch (ClassNotFoundException e) {

		}
		return id;
	}

	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean isFinished() {
		return state == STATE_IDLE;
	}

	@Override
	public void setScale(float offset) {
		final long t = AnimationUtils.currentAnimationTimeMillis();
		// While a pull-decay animation is still running, new pull offsets are ignored.
		if (state == STATE_PULL_DECAY && t - startTime < duration) {
			// 如果已经在pulldecay状态，中断动画
			return;
		}
		// A fresh pull restarts the glow at scale 1 before momentum is added.
		if (state != STATE_PULL) {
			glowScale = 1.f;
		}
		state = STATE_PULL;
		startTime = t;
		// When these 167 ms pass without another setScale, updateAnimation turns the pull into a
		// one-second decay.
		duration = 167.f;
		pullDistance += offset;
		final float force = Math.abs(pullDistance);
		// Alpha is the total pull clamped to [0.6, 1]; scale is 7 times the pull clamped to [0.5,
		// 1]. For a pull of 0.3, alpha is 0.6 and scale is min(2.1, 1) = 1.
		edgeAlphaFinish = edgeAlpha = edgeAlphaStart = Math.max(0.6f, Math
				.min(force, 1.f));
		edgeScaleFinish = edgeScale = edgeScaleStart = Math.max(0.5f, Math
				.min(Math.abs(pullDistance) * 7.f, 1.f));

		// Glow alpha rises by 1.1 times each offset's size and is capped at 1.
		glowAlphaFinish = glowAlpha = glowAlphaStart = Math.min(1.f,
				glowAlpha + Math.abs(offset) * 1.1f);
		float momentum = Math.abs(offset);
		// A positive offset while the net pull is negative gives negative momentum, which shrinks
		// the glow. Example: glowScale 1 and offset 0.1 with a positive pull give 1 + 0.7 = 1.7,
		// capped at 4.
		if (offset > 0.f && pullDistance < 0.f) {
			momentum = -momentum;
		}
		if (pullDistance == 0.f) {
			glowScale = 0.f;
		}
		glowScaleFinish = glowScale = glowScaleStart = Math.min(4.f, Math.max(
				0.f, glowScale + momentum * 7.f));
	}

	@Override
	public void release() {
		// The pull is cleared on every call, but only the pull states start the recede; idle or
		// receding effects are left as they are.
		pullDistance = 0.f;
		if (state != STATE_PULL && state != STATE_PULL_DECAY) {
			return;
		}
		state = STATE_RECEDE;
		edgeAlphaStart = edgeAlpha;
		edgeScaleStart = edgeScale;
		glowAlphaStart = glowAlpha;
		glowScaleStart = glowScale;

		edgeAlphaFinish = 0.f;
		edgeScaleFinish = 0.f;
		glowAlphaFinish = 0.f;
		glowScaleFinish = 0.f;

		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = 1000.f; // ms
	}

	@Override
	public boolean drawFrame(Canvas canvas) {
		// need to update edge animation
		updateAnimation();

		// Alpha is clamped to 0..1 before it is scaled to 0..255.
		glowDrawable.setAlpha((int) (Math.max(0, Math.min(glowAlpha, 1)) * 255));
		// Example: glowHeight 100, glowWidth 500 and glowScale 2 give 100*2*100/500*0.6 = 24
		// pixels, capped at 400.
		int dy = (int) (Math.min(glowHeight * glowScale * glowHeight / glowWidth * 0.6f, 4.f * glowHeight));
		// On narrow views width_2 is negative, which centres a threshold-wide drawable: width 400
		// and threshold 600 give bounds -100..500.
		if (this.width < widthThreshold) {
			int width_2 = (this.width - widthThreshold) / 2;
			glowDrawable.setBounds(width_2, 0, this.width - width_2, dy);
		} else {
			glowDrawable.setBounds(0, 0, this.width, dy);
		}
		glowDrawable.draw(canvas);

		edgeDrawable.setAlpha((int) (Math.max(0, Math.min(edgeAlpha, 1)) * 255));
		// The height is truncated, so it reaches 0 before edgeScale reaches 0 exactly.
		int edgeDy = (int) (edgeHeight * edgeScale);
		if (this.width < widthThreshold) {
			int width_2 = (this.width - widthThreshold) / 2;
			edgeDrawable.setBounds(width_2, 0, this.width - width_2, edgeDy);
		} else {
			edgeDrawable.setBounds(0, 0, this.width, edgeDy);
		}
		edgeDrawable.draw(canvas);

		boolean res = false;
		// The recede ends early once both heights truncate to zero; otherwise the method returns
		// true in every state but idle, so the caller keeps redrawing.
		if (state == STATE_RECEDE && dy == 0 && edgeDy == 0) {
			state = STATE_IDLE;
		} else {
			res = state != STATE_IDLE;
		}

		return res;
	}

	private void updateAnimation() {
		// The fraction of the duration that has passed is clamped to 1 and then eased by the
		// decelerate interpolator.
		final float p = Math
				.min((AnimationUtils.currentAnimationTimeMillis() - startTime)
						/ duration, 1.f);
		final float q = interpolator.getInterpolation(p);

		edgeAlpha = edgeAlphaStart + (edgeAlphaFinish - edgeAlphaStart) * q;
		edgeScale = edgeScaleStart + (edgeScaleFinish - edgeScaleStart) * q;
		glowAlpha = glowAlphaStart + (glowAlphaFinish - glowAlphaStart) * q;
		glowScale = glowScaleStart + (glowScaleFinish - glowScaleStart) * q;
		// Transitions happen only once the current animation is complete.
		if (p >= .999f) {
			switch (state) {
			case STATE_ABSORB:
				state = STATE_RECEDE;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				duration = 1000.f;

				edgeAlphaStart = edgeAlpha;
				edgeScaleStart = edgeScale;
				glowAlphaStart = glowAlpha;
				glowScaleStart = glowScale;

				edgeAlphaFinish = 0.f;
				edgeScaleFinish = 0.f;
				glowAlphaFinish = 0.f;
				glowScaleFinish = 0.f;
				break;
			// A pull left untouched for its 167 ms decays to zero over one second.
			case STATE_PULL:
				state = STATE_PULL_DECAY;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				duration = 1000.f;

				edgeAlphaStart = edgeAlpha;
				edgeScaleStart = edgeScale;
				glowAlphaStart = glowAlpha;
				glowScaleStart = glowScale;

				edgeAlphaFinish = 0.f;
				edgeScaleFinish = 0.f;
				glowAlphaFinish = 0.f;
				glowScaleFinish = 0.f;

				break;
			// The edge step is scaled by the inverse square of the glow's finish scale, or by
			// Float.MAX_VALUE when that scale is zero.
			case STATE_PULL_DECAY: {
				float factor;
				if (glowScaleFinish != 0.f) {
					factor = 1.f / (glowScaleFinish * glowScaleFinish);
				} else {
					factor = Float.MAX_VALUE;
				}
				edgeScale = edgeScaleStart + (edgeScaleFinish - edgeScaleStart)
						* q * factor;
				// startTime is not reset here, so on the next update the progress is already 1,
				// every value lands on its zero Finish, and the RECEDE case sets IDLE.
				state = STATE_RECEDE;
				break;
			}
			case STATE_RECEDE:
				state = STATE_IDLE;
				break;
			}
		}
	}

}
