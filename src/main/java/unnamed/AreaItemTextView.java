/*
 * A text row inflated from a layout, with setters that write straight into its title, subtitle,
 * header and text views; the AreaItemInfo is only handed to the base class.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class AreaItemTextView extends BaseItem<AreaItemInfo> implements PageRootView {
	private RelativeLayout headerLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView extraView;
    private TextView badgeView;
	
	public AreaItemTextView(MarketBaseActivity activity, AreaItemInfo data) {
		super(activity, data);
		initViews();
	}

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * The extra text goes to the view with id header.
     */
    public void setExtra(String extra) {
        extraView.setText(extra);
    }

    /**
     * The badge text goes to the view with id text.
     */
    public void setBadge(String badge) {
        badgeView.setText(badge);
    }

    public void initViews() {
        headerLayout = (RelativeLayout) inflateLayout(R.layout.area_detail_list_item_text);
        titleView = (TextView) headerLayout.findViewById(R.id.area_text_title);
        subtitleView = (TextView) headerLayout.findViewById(R.id.area_text_subtitle);
        extraView = (TextView) headerLayout.findViewById(R.id.header);
        badgeView = (TextView) headerLayout.findViewById(R.id.text);
        // On API 14 and up, the subtitle is cut with an ellipsis at its end.
        if (Build.VERSION.SDK_INT >= 14) {
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

	public RelativeLayout getRootLayout() {
		return headerLayout;
	}

    /**
     * The inflated layout is the root view.
     */
    @Override
    public View getRootView() {
        return getRootLayout();
    }

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}
}
