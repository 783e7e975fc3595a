package unnamed;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Builds new animation instances on each call, so a caller can never share one in progress.
 */
public class AnimationFactory {
	/**
	 * 渐入动画
	 */
	public static Animation fadeInAnimation() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		
		return animation;
	}
	
	public static Animation spinAnimation(boolean clockwise) {
		// One full turn, sign by direction, about the view's center, repeating forever at constant
		// speed.
		float toDegrees = clockwise ? 360f : -360f;
		Animation spinAnimation = new RotateAnimation(0f, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());

        return spinAnimation;
	}

	/**
	 * A short side-to-side shake that marks a field as wrong; it runs for the given time (ms).
	 */
	public static Animation create(int duration) {
		Animation shake = new TranslateAnimation(0f, 10f, 0f, 0f);
		shake.setDuration(duration);
		shake.setInterpolator(new CycleInterpolator(3f));
		return shake;
	}

	/** A short horizontal shake of the given number of cycles, to point at a field left empty. */
	public static Animation createShake(int cycles) {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(cycles));
		shake.setDuration(1000);
		return shake;
	}
}
