package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The avatar menu's entry animations: a the panel rising from the bottom, b the fade-in behind it. */
public class AnimHelper {

    public static Animation a() {
        TranslateAnimation rise = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        rise.setDuration(250);
        return rise;
    }

    public static Animation b() {
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(250);
        return fade;
    }
}
