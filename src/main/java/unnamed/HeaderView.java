/*
 * Inflates a header layout through the owning activity and caches its icon, title and subtitle
 * views for the setters to update. The inflated view gets list-item layout params, full width and
 * a height read from a dimension resource, so a list can host it as a row. If inflation yields
 * null, an empty plain View serves as the root instead. Each setter ignores null input, which
 * leaves the previous content in place.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * Header view manager.
 */
public class HeaderView {
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private View rootView;
    private MarketBaseActivity activity;

    /**
     * Constructs a header view.
     *
     * @param activity Owning activity.
     */
    public HeaderView(MarketBaseActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Applies the icon.
     *
     * @param drawable Icon drawable.
     */
    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            this.iconView.setImageDrawable(drawable);
        }
    }

    /**
     * Sets title text and color.
     *
     * @param title Text.
     * @param color Color.
     */
    public void setTitle(CharSequence title, int color) {
        // The color is applied only together with non-null text, so a null title also leaves the
        // old color unchanged.
        if (title != null) {
            this.titleView.setTextColor(color);
            this.titleView.setText(title);
        }
    }

    /**
     * Sets subtitle text.
     *
     * @param subtitle Text.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (subtitle != null) {
            this.subtitleView.setText(subtitle);
        }
    }

    private void initViews() {
        View headerView = this.activity.inflateView(2131427606);
        if (headerView != null) {
            // AbsListView.LayoutParams are used because the root is sized as a row of a list, not
            // as a child of an ordinary layout.
            AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    this.activity.getDimenPixelSize(2131165505));
            headerView.setLayoutParams(headerParams);
            this.iconView = (ImageView) headerView.findViewById(R.id.ickImage);
            this.titleView = (TextView) headerView.findViewById(R.id.appTitle);
            this.subtitleView = (TextView) headerView.findViewById(R.id.appSummary);
            this.rootView = headerView;
        } else {
            // With nothing inflated, callers still receive a non-null root from getRootView.
            this.rootView = new View(this.activity);
        }
    }

    /**
     * Returns the header view.
     *
     * @return Header view.
     */
    public View getRootView() {
        return this.rootView;
    }
}
