/*
 * Left-hand variant of the half-row app holder: once the superclass has built its views, the
 * constructor re-adds the icon layout to the body as a square of getIconSide() pixels. The icon is
 * centred vertically with a 12dp left margin, and the body reports a 12dp right padding.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class LeftHalfRowAppInfoHolder extends HalfRowAppInfoHolder {

    public LeftHalfRowAppInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            AppInfo appInfo, int type, int subType, List<Long> selectedOrderIds) {
        super(activity, adapter, appInfo, type, subType, selectedOrderIds);
        adjustImgIconTheme();
    }

    @Override
    public int getBodyPaddingRight() {
        return getActivity().dip2px(12f);
    }

    public void adjustImgIconTheme() {
        RelativeLayout bodyView =  getBodyView();
        RelativeLayout icon = getIconLayout();
        View decor = getIconDecor();
        // The icon is detached and added again so the new params take effect. addView puts it last
        // in drawing order, so the decor is brought to the front afterwards to stay drawn above
        // the icon.
        bodyView.removeView(icon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getIconSide(), getIconSide());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getActivity().dip2px(12f), 0, 0, 0);
        bodyView.addView(icon, params);
        decor.bringToFront();
    }
}
