package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The avatar menu's entry animations: slideUp the panel rising from the bottom, fadeIn the fade-in behind it. */
public class AnimHelper {

    public static Animation slideUp() {
        TranslateAnimation rise = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        rise.setDuration(250);
        return rise;
    }

    public static Animation fadeIn() {
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(250);
        return fade;
    }
}
