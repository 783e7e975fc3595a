package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the older Go screens' tab and title bars: an icon, a label and a badge (a count
 * shown at its corner). The active button is drawn selected.
 */
public class ActionBarButton extends LinearLayout {
    private final ImageView icon;
    private final TextView label;
    private final TextView badge;

    public ActionBarButton(Context context) {
        this(context, null);
    }

    public ActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        badge = new TextView(context);
        badge.setVisibility(GONE);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(badge);
        addView(icon);
        addView(label);
    }

    /** A button for a tab or title bar (layout names the bar it is made for). */
    public static ActionBarButton create(Context context, int layout) {
        return new ActionBarButton(context);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setLabel(int resId) {
        label.setText(resId);
    }

    public void setTitle(CharSequence title) {
        label.setText(title);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setBadgeText(String text) {
        badge.setText(text);
    }

    public void setBadgeBackground(Drawable background) {
        badge.setBackgroundDrawable(background);
    }

    public void setBadgeVisible(boolean visible) {
        badge.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActive(boolean active) {
        setSelected(active);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
