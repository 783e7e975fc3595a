/*
 * Builds a title row for a list: the constructor inflates the layout and pads its title text,
 * bindItem copies the held TitledInfo's title into it, and getRootView returns the inflated
 * container.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class TitleHeaderHolder extends BaseItem<TitledInfo> implements PageRootView {
    private TextView titleView;

    private MarketBaseActivity activity;

    public TitleHeaderHolder(MarketBaseActivity activity,
                             TitledInfo data, ListItemController controller,
                             boolean isAddToChild) {
        super(activity, data, controller, isAddToChild);
        this.activity = activity;
        // Runs after the activity field is set, since inflating reads it.
        initViews();
    }

    private RelativeLayout container;

    private void initViews() {
        container = (RelativeLayout) activity.inflateView(
                R.layout.item_title_header_holder);
        titleView = (TextView) container.findViewById(R.id.title);

        int padding = activity.getDimenPixelSize(R.dimen.margin);
        // Bottom padding is added only when DeviceUtils asks for it; the top always gets the
        // margin.
        if (DeviceUtils.needsBottomPadding()) {
            titleView.setPadding(0, padding, 0, padding);
        } else {
            titleView.setPadding(0, padding, 0, 0);
        }
    }

    @Override
    public void onShow() {
    }

    private void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void bindItem() {
        TitledInfo info = this.getData3();
        // Without data the title keeps its previous text.
        if (info == null) {
            return;
        }
        setTitle(info.getTitle22());
    }

    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public void onHide() {
    }
}
