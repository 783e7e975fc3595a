/*
 * Gives the same card behavior as AreaItemCard, built from the alternate layout and ids. bindData
 * fills in the name, summary, publish time and read count, reports a display and applies the
 * detail theme; a click opens AreaListWebPageActivity for the item's second URL. Views are made by
 * inflateViews, called from the constructor, and the initViews override does nothing. On click it
 * logs DETAILS with 2 and sends EXTRA_TYPE 1, where AreaItemCard uses 3 and 2.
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

public class AreaItemCardAlt extends BaseItem<AreaItemInfo> implements View.OnClickListener, PageRootView {
    private View rootView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private TextView sizeView;
    private RelativeLayout footerLayout;
    private MarketBaseActivity activity;
    private AppInfo appInfo;

    public AreaItemCardAlt(MarketBaseActivity activity, AreaItemInfo data, AppInfo appInfo) {
        super(activity, data);
        this.activity = activity;
        this.appInfo = appInfo;
        inflateViews();
    }

    public void updateData(AreaItemInfo data, AppInfo appInfo) {
        super.setData(data);
        // Swaps the data only; call bindData to refresh the views.
        this.appInfo = appInfo;
    }

    private void inflateViews() {
        rootView = activity.inflate(R.layout.area_detail_list_item_card_alt);
        rootView.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.middle_alt);
        titleView = (TextView) rootView.findViewById(R.id.title_alt);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle_alt);
        priceView = (TextView) rootView.findViewById(R.id.price_alt);
        sizeView = (TextView) rootView.findViewById(R.id.size_alt);
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.footer_alt);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }

    public void bindData() {
        AreaItemInfo data = getData();
        if (null == data) {
            return;
        }
        // A display is reported on every bindData call.
        AdStatistics.getInstance().reportDisplayed(data);
        titleView.setText(data.getAname());
        subtitleView.setText(data.getSummary());
        // priceView holds the publish time and sizeView the read count.
        priceView.setText(data.getPublishTime());
        sizeView.setText(data.getReadCounts());
        DetailThemeInfo themeInfo = getActivity().getDetailTheme();
        onThemeInfo(themeInfo);
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        // Leaves the colors alone for a null theme or theme type 0.
        if (themeInfo == null || themeInfo.getThemeType() == 0) {
            return;
        }
        // The title takes the button color, the subtitle the divider color, and the root and
        // content backgrounds the text color.
        titleView.setTextColor(themeInfo.getButtonColor());
        subtitleView.setTextColor(themeInfo.getDividerColor());
        rootView.setBackgroundColor(themeInfo.getTextColor());
        contentLayout.setBackgroundColor(themeInfo.getTextColor());
    }

    @Override
    public void onClick(View v) {
        AreaItemInfo data = getData();
        // Without data, nothing is reported or launched.
        if (data == null) {
            return;
        }
        AdStatistics.getInstance().reportClicked(data);
        EventLogger.getInstance(activity).logEvent("DETAILS", 2);
        StatsReporter.report(18415618L);
        Intent intent = new Intent(activity, AreaListWebPageActivity.class);
        // appInfo is passed whole as an extra, so its type must be one an Intent can carry.
        intent.putExtra("EXTRA_DATA", appInfo);
        intent.putExtra("EXTRA_TYPE", 1);
        intent.putExtra("EXTRA_TITLE", data.getAname());
        intent.putExtra("EXTRA_URL", data.getUrl2());
        intent.putExtra("EXTRA_LAUNCH", true);
        activity.startActivity(intent);
    }
}
