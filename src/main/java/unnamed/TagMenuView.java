/*
 * Provides a navigation title bar whose own title is hidden and whose center slot holds a
 * single-line clickable text, the tag menu. createCenterView builds that TextView inside a
 * RelativeLayout and forwards its clicks to whatever listener is registered at click time. The
 * text and visibility setters do nothing while the TextView is still null, before createCenterView
 * has run, whereas getTagMenuText reads it without a check.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class TagMenuView extends NavigationTitleBar {
    private TextView tagMenuText;
    private OnTagMenuClickListener onTagMenuClickListener;

    /**
     * Callback that receives the tag menu TextView itself as the clicked view.
     */
    public static interface OnTagMenuClickListener {
        public abstract void onTagMenuClick(View view);
    }

    public TagMenuView(MarketBaseActivity activity) {
        super(activity);

        setTitleVisibility(View.GONE);
    }

    public String getTagMenuText() {
        return tagMenuText.getText().toString();
    }

    public void setOnTagMenuClickListener(OnTagMenuClickListener onTagMenuClickListener) {
        this.onTagMenuClickListener = onTagMenuClickListener;
    }

    public void setTagMenuText(CharSequence text) {
        if (tagMenuText != null) {
            tagMenuText.setText(text);
        }
    }

    public void setTagMenuVisibility(int visibility) {
        if (tagMenuText != null) {
            tagMenuText.setVisibility(visibility);
        }
    }

    @Override
    public View createCenterView() {
        RelativeLayout main = new RelativeLayout(activity);

        tagMenuText = new TextView(activity);
        // Size is applied in raw pixels from a dimension resource, so Android does not scale it
        // again as sp.
        tagMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                .getDimenPixelSize(2131165294));
        tagMenuText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read when the click happens, so it can be set before or after
                // the view is built; with none set, clicks are ignored.
                if (onTagMenuClickListener != null) {
                    onTagMenuClickListener.onTagMenuClick(tagMenuText);
                }
            }
        });
        tagMenuText.setTextColor(activity.getThemeColor(2131100084));
        tagMenuText.setGravity(Gravity.CENTER_VERTICAL);
        tagMenuText.setBackgroundDrawable(activity.getThemeDrawable(2131231281));
        tagMenuText.setSingleLine();
        // Width wraps the text while height fills the bar, and the rule keeps the text vertically
        // centered.
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tagParams.addRule(RelativeLayout.CENTER_VERTICAL);

        main.addView(tagMenuText, tagParams);

        return main;
    }

}
