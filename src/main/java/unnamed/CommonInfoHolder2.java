/*
 * Holds a row that shows a CommonInfo: its comment as the title, its date as the subtitle, and its
 * title inserted into a themed format string.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class CommonInfoHolder2 extends BaseItem implements ItemView {
    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView infoView;

    /**
     * The generic entry point casts to CommonInfo and hands off to bind; any other type throws
     * ClassCastException.
     */
    @Override
    public void setData(Object data) {
        bind((CommonInfo) data);
    }

    public CommonInfoHolder2(MarketBaseActivity activity, CommonInfo data, ViewGroup parent) {
        super(activity, data);
        rootView = activity.inflateView(2131427523, parent, false);
        titleView = (TextView) rootView.findViewById(2131297363);
        subtitleView = (TextView) rootView.findViewById(2131297362);
        infoView = (TextView) rootView.findViewById(2131297360);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * super.setData stores the item before the views are filled, so getData returns it afterward.
     */
    public void bind(CommonInfo data) {
        super.setData(data);
        titleView.setText(data.getComment());
        subtitleView.setText(data.getDate());
        infoView.setText(getActivity().getThemeString(2131559202, new Object[]{data.getTitle()}));
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }
}
