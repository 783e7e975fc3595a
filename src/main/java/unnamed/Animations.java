package unnamed;

import android.view.animation.Animation;

/** Animations of the older Go forms. */
public class Animations {
    /** The shake that marks a wrong field, running for the given time (ms). */
    public static Animation shake(int duration) {
        return AnimationFactory.create(duration);
    }
}
