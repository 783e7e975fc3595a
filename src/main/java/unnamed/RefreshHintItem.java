/*
 * Shows a tappable pink bar, 35 dp tall, with one centred line of text. A tap scrolls the list
 * back to its first position and starts the home tab's pull-to-refresh animation.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

public class RefreshHintItem extends BaseItem implements View.OnClickListener, PageRootView {


    private FrameLayout container;


    public RefreshHintItem(MarketBaseActivity activity, Object data, ListItemController parent) {
        super(activity, data, parent);
        init();
    }

    public void init() {
        container = new FrameLayout(getActivity());
        container.setBackgroundColor(getResources().getColor(R.color.ad_pink_64));

        container.setOnClickListener(this);

        TextView text = new TextView(getActivity());
        text.setText("刚刚看到这里 点击刷新");
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(R.dimen.ad_text_size_minor));
        text.setTextColor(getResources().getColor(R.color.app_white));
        text.setGravity(Gravity.CENTER);
        text.setLines(1);
        // Text that is too long is cut to one line with an ellipsis at the end.
        text.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, getActivity().dpToPx(35f));
        container.addView(text, params);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public void onClick(View v) {
        // Needs a parent controller and a MainActivity host; otherwise the tap does nothing.
        if (parent != null && activity instanceof MainActivity) {
            parent.loadMore().setSelection(0);

            PullRefreshLayout pullRefreshLayout = ((MainActivity) activity).getHomeTab()
                    .getPullToRefreshWrapper();
            // Refreshing is switched on only when the home tab provides a pull-to-refresh wrapper.
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setRefreshing(true, 0);
            }
        }
    }

}
