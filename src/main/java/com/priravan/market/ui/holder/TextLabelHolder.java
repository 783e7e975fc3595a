package com.priravan.market.ui.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * App row whose rank view is a single-line centred text label.
 */
public class TextLabelHolder extends AppInfoHolder {

    private TextView label;

    public TextLabelHolder(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo info) {
        super(activity, adapter, info);
    }

    public TextLabelHolder(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo info,
            int jumpType, List<Long> displayedHolders) {
        super(activity, adapter, info, jumpType, displayedHolders);
    }

    /**
     * Layout requests are held back while the text changes, so updating the label does not re-lay
     * out the row; it does nothing before createRankView has run.
     */
    public void setLabelText(CharSequence content) {
        if (label != null) {
            blockLayoutRequest();
            label.setText(content);
            unblockLayoutRequest();
        }
    }

    @Override
    public View createRankView() {
        label = new TextView(getActivity());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.multiple_package_text_size));
        label.setTextColor(getActivity().getThemeColor(R.color.list_app_version_color));
        label.setGravity(Gravity.CENTER);
        label.setLines(1);

        return label;
    }
}
