/*
 * Moves an int from a start to an end value over a duration on an ease-out curve and calls
 * onAnimationUpdate on each frame. start resets the state and posts this Runnable through the
 * view, or through the handler when the view is null. Each run works out the next value and
 * reposts itself while running, and stop removes the pending step. Once the duration has passed,
 * the step lands exactly on the end value with finished set.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class ProgressAnimator implements Runnable {
	
	private boolean running;
	protected long duration;
	protected long startTime;
	protected int startValue;
	protected int delta;
	protected int currentValue;
	protected View view;
	protected Handler handler;
	
	public ProgressAnimator(View view) {
		this.view = view;
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void start(int start, int end) {
		start(start, end, 300);
	}
	
	public void start(int start, int end, long duration) {
		running = true;
		startValue = start;
		currentValue = start;
		delta = end - start;
		// A negative duration becomes 0, which makes the first run the final step.
		this.duration = duration >= 0 ? duration : 0;
		startTime = SystemClock.uptimeMillis();
		removeStep();
		// When start and end are equal nothing is posted, so onAnimationUpdate is not called.
		if (delta == 0) {
			running = false;
		} else {
			postStep();
		}
	}
	
	public void stop() {
		if (running) {
			running = false;
			removeStep();
		}
	}
	
	/**
	 * Ease-out value delta·(2t/d − t²/d²), worked in long arithmetic: delta 100, duration 300 and
	 * t 150 give 100 − 25 = 75.
	 */
	protected int interpolate(int elapsedTime) {
		return (int) ((2 * (long) delta * elapsedTime) / duration - (long) delta * elapsedTime * elapsedTime / (duration * duration));
	}

	@Override
	public void run() {
		long elapsedTime = SystemClock.uptimeMillis() - startTime;
		if (elapsedTime < duration) {
			int old = currentValue;
			currentValue = startValue + interpolate((int) elapsedTime);
			onAnimationUpdate(elapsedTime, currentValue - old, currentValue, startValue, startValue + delta, false);
			if (running) {
				postStep();
			}
		} else {
			running = false;
			removeStep();
			int old = currentValue;
			currentValue = startValue + delta;
			onAnimationUpdate(duration, currentValue - old, currentValue, startValue, currentValue, true);
		}
	}
	
	private void postStep() {
		if (view != null) view.postOnAnimation(this);
		else if (handler != null) handler.post(this);
	}
	
	private void removeStep() {
		if (view != null) view.removeCallbacks(this);
		else if (handler != null) handler.removeCallbacks(this);
	}

	public abstract void onAnimationUpdate(long elapsedTime, int step, int current, int start, int end, boolean finished);
}
