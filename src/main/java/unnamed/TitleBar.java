package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A plain title bar: an icon, then the title. */
public class TitleBar extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        icon = new ImageView(context);
        addView(icon);
        title = new TextView(context);
        title.setSingleLine(true);
        title.setPadding(pad, 0, 0, 0);
        addView(title);
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
