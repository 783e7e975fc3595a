package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Scrolls a pager from one horizontal offset to another with ease-out, one step per post to the
 * view; each step reports the change since the previous step and the new offset.
 */
public abstract class PageScroller implements Runnable {

	private static final long DURATION = 300;

	private final View view;
	private boolean running;
	private long startTime;
	private int startX;
	private int deltaX;
	private int currentX;

	public PageScroller(View view) {
		this.view = view;
	}

	public boolean isRunning() {
		return running;
	}

	public void start(int fromX, int toX) {
		view.removeCallbacks(this);
		startX = fromX;
		currentX = fromX;
		deltaX = toX - fromX;
		startTime = SystemClock.uptimeMillis();
		running = deltaX != 0;
		if (running) {
			view.post(this);
		}
	}

	public void stop() {
		if (running) {
			running = false;
			view.removeCallbacks(this);
		}
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - startTime;
		int old = currentX;
		if (elapsed < DURATION) {
			// ease-out: delta * (2t/d - t²/d²)
			currentX = startX + (int) ((2 * (long) deltaX * elapsed) / DURATION
					- (long) deltaX * elapsed * elapsed / (DURATION * DURATION));
			onAnimationUpdate(elapsed, currentX - old, currentX, 0, 0, false);
			if (running) {
				view.post(this);
			}
		} else {
			running = false;
			currentX = startX + deltaX;
			onAnimationUpdate(DURATION, currentX - old, currentX, 0, 0, true);
		}
	}

	public abstract void onAnimationUpdate(long time, int dx, int scrollX, int dy, int scrollY,
			boolean animationCompleted);
}
