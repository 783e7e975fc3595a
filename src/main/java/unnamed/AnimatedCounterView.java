/*
 * Counts a number up from startValue to endValue over duration, writing each animated value as the
 * view's text. animateTo sets the target and switches to whole-number counting, then
 * startAnimation runs a ValueAnimator. animationState stops a second start while one is running.
 * On the frame whose fraction reaches 1, the state is cleared and the end listener is called.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

/**
 * Text view that animates a number counting up to a value.
 */
public class AnimatedCounterView extends TextView {

	/** Integer digit limits: 9, 99, 999, ..., Integer.MAX_VALUE */
	static final int[] DIGIT_LIMITS = { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE };

	private int animationState = STATE_NONE;
	private static final int STATE_NONE = 0;
	private static final int STATE_ANIMATING = 1;

	private float startValue;
	private float endValue;

	private long duration = 1500L;
	private int animationMode = MODE_STATIC;
	private static final int MODE_STATIC = 0x2;
	private static final int MODE_NUMBER = 0x1;

	/** Format for decimal values */
	private DecimalFormat format;

	public AnimatedCounterView(Context context) {
		super(context);
	}

	public boolean isAnimating() {
		return animationState == STATE_ANIMATING;
	}

	/** Generating decimal type animation views */
	private void animateDecimal() {
		// The "##0.00" pattern always shows two decimals, so 3.456 is shown as "3.46".
		format = new DecimalFormat("##0.00");
		ValueAnimator task = ValueAnimator.ofFloat(new float[] { startValue, endValue });
		task.setDuration(duration);
		task.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator progressAnimator) {
				// getAnimatedValue returns an Object, so the float is read back from its string
				// form.
				float value = Float.parseFloat(progressAnimator.getAnimatedValue().toString());
				setText(format.format(value));
				// The finish is found inside the update callback, so the state is cleared and the
				// listener fires on the final frame.
				if (progressAnimator.getAnimatedFraction() >= 1.0f) {
					animationState = STATE_NONE;
					if (endListener != null) endListener.onEnd();
				}
			}
		});
		task.start();
	}

	/** Generating integer type animation views */
	private void animateInteger() {
		// The casts truncate the float bounds, so 12.9 counts to 12.
		ValueAnimator task = ValueAnimator.ofInt(new int[] { (int) startValue, (int) endValue });
		task.setDuration(duration);
		task.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator progressAnimator) {
				setText(progressAnimator.getAnimatedValue().toString());

				// Drawing is finished
				if (progressAnimator.getAnimatedFraction() >= 1.0f) {
					animationState = STATE_NONE;
					if (endListener != null) endListener.onEnd();
				}
			}
		});
		task.start();
	}

	/**
	 * Start the counter animation if not animating
	 */
	public void startAnimation() {
		// A call made while animating does nothing, and the running animation keeps its values.
		if (!isAnimating()) {
			animationState = STATE_ANIMATING;
			// Any mode other than MODE_NUMBER, including the initial MODE_STATIC, takes the
			// decimal path.
			switch (animationMode) {
				case MODE_NUMBER:
					animateInteger();
					break;
				default:
					animateDecimal();
					break;
			}
		}
	}

	/**
	 * Set the value the counter animates to
	 * 
	 * @param value end value
	 * @return view
	 */
	public AnimatedCounterView animateTo(long value) {
		endValue = value;
		animationMode = MODE_NUMBER;
		// Map duration
		if (value < 50) {
			// Small targets count faster: 20 gives 600 ms, while 50 or more keeps the current
			// duration (1500 ms at first).
			duration = value * 30;
		}
		return this;
	}

	/** End listener */
	private OnEndListener endListener = null;

	public void setOnEnd(OnEndListener listener) {
		this.endListener = listener;
	}

	public static interface OnEndListener {

		void onEnd();
	}
}
