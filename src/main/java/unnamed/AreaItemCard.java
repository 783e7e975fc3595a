/*
 * Shows one AreaItemInfo as a clickable card. bindData writes the name, summary, publish time and
 * read count into the inflated views, reports a display to AdStatistics and applies the activity's
 * detail theme. A click reports stats and an ad click, logs a DETAILS event and opens
 * AreaListWebPageActivity for the item's second URL. updateData only swaps the item and the app;
 * bindData must be called again to show them.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

public class AreaItemCard extends BaseItem<AreaItemInfo> implements View.OnClickListener, PageRootView {
    private View rootView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private TextView sizeView;
    private RelativeLayout footerLayout;
    private MarketBaseActivity activity;
    private AppInfo appInfo;

    public AreaItemCard(MarketBaseActivity activity, AreaItemInfo data, AppInfo appInfo) {
        super(activity, data);
        this.activity = activity;
        // appInfo is only forwarded to the web page screen on click.
        this.appInfo = appInfo;
        initViews();
    }

    public void updateData(AreaItemInfo data, AppInfo appInfo) {
        super.setData(data);
        this.appInfo = appInfo;
    }

    private void initViews() {
        rootView = activity.inflate(R.layout.area_detail_list_item_card);
        rootView.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.middle);
        titleView = (TextView) rootView.findViewById(R.id.title);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
        priceView = (TextView) rootView.findViewById(R.id.price);
        sizeView = (TextView) rootView.findViewById(R.id.size);
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.footer);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    public void bindData() {
        AreaItemInfo data = getData();
        if (null == data) {
            return;
        }
        // Every bindData call reports the item as displayed again.
        AdStatistics.getInstance().reportDisplayed(data);
        titleView.setText(data.getAname());
        subtitleView.setText(data.getSummary());
        // priceView shows the publish time and sizeView the read count.
        priceView.setText(data.getPublishTime());
        sizeView.setText(data.getReadCounts());
        DetailThemeInfo themeInfo = getActivity().getDetailTheme();
        onThemeInfo(themeInfo);
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        // A null theme or theme type 0 leaves the layout's own colors unchanged.
        if (themeInfo == null || themeInfo.getThemeType() == 0) {
            return;
        }
        // Colors are taken crosswise: the title uses the button color, the subtitle the divider
        // color, and both backgrounds the text color.
        titleView.setTextColor(themeInfo.getButtonColor());
        subtitleView.setTextColor(themeInfo.getDividerColor());
        rootView.setBackgroundColor(themeInfo.getTextColor());
        contentLayout.setBackgroundColor(themeInfo.getTextColor());
    }

    @Override
    public void onClick(View v) {
        AreaItemInfo data = getData();
        if (data == null) {
            return;
        }
        StatsReporter.report(18415620L);
        AdStatistics.getInstance().reportClicked(data);
        EventLogger.getInstance(activity).logEvent("DETAILS", 3);
        Intent intent = new Intent(activity, AreaListWebPageActivity.class);
        intent.putExtra("EXTRA_DATA", appInfo);
        // This card sends type 2 and logs 3, where AreaItemCardAlt sends 1 and logs 2.
        intent.putExtra("EXTRA_TYPE", 2);
        intent.putExtra("EXTRA_TITLE", data.getAname());
        intent.putExtra("EXTRA_URL", data.getUrl2());
        intent.putExtra("EXTRA_LAUNCH", true);
        activity.startActivity(intent);
    }
}
