package unnamed;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * View property helpers for title bars and sliding views; the properties go through
 * {@link ViewHelper} so they also apply before API 11.
 */
public class TitleUtils {

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            ViewHelper.setAlpha(view, alpha);
        }
    }

    /** The search screen's name for setAlpha. */
    public static void setTitleAlpha(View view, float alpha) {
        setAlpha(view, alpha);
    }

    /**
     * Moves the view vertically by the given offset.
     */
    public static void setSlideOffset(View view, float offset) {
        if (view != null) {
            ViewHelper.setTranslationY(view, offset);
        }
    }
}
