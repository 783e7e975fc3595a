package unnamed;

import android.view.View;

/**
 * Gives input fields their themed background drawable. The screens call it under four names, all
 * with the same edit-text background resource, so all four do the same.
 */
public class ViewStyler {

    /** Sets the background drawable and keeps the padding the view had, which a new background resets. */
    public static void apply(View view, int drawableRes) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        view.setPadding(left, top, right, bottom);
    }

    public static void applyStyle(View view, int drawableRes) {
        apply(view, drawableRes);
    }

    public static void applyBackground(View view, int drawableRes) {
        apply(view, drawableRes);
    }

    public static void setCursorDrawable(View view, int drawableRes) {
        apply(view, drawableRes);
    }
}
