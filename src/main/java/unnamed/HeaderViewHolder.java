/*
 * Header row for a PointDetail page that inflates its layout in the constructor and keeps direct
 * references to the title, subtitle, footer and icon container. Because bindViews runs during
 * construction, the setters can be called right away and getRootView returns the inflated layout.
 * The setters assume the layout contains each looked-up id.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;

public class HeaderViewHolder extends BaseItem<PointDetail> implements
        ItemView {

    private TextView titleText;
    private TextView subtitleText;
    private TextView footerText;
    private RelativeLayout rootLayout;

    private RelativeLayout iconLayout;

    public HeaderViewHolder(MarketBaseActivity activity, PointDetail data) {
        super(activity, data);
        bindViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int titleColor) {
        titleText.setTextColor(titleColor);
    }

    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }

    public void setFooter(String footer) {
        footerText.setText(footer);
    }

    public void setIconBackground(Drawable drawable) {
        iconLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Nothing to refresh on show or init, since all views are bound at construction.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) getActivity6().inflateView(
                2131427611);

        titleText = (TextView) rootLayout.findViewById(R.id.title);
        subtitleText = (TextView) rootLayout.findViewById(R.id.subtitle);
        footerText = (TextView) rootLayout.findViewById(R.id.footer);
        iconLayout = (RelativeLayout) rootLayout.findViewById(R.id.point_icon);

    }

}
