/*
 * Extends the app row with a subject description placed below its container. The root gets a tiled
 * list-item background and the body none, and decor images are added straight onto the root.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.GraphicUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class SubjectDetailHolder extends AppInfoHolder {

    public TextView mSubjectDscript;

    public SubjectDetailHolder(MarketBaseActivity activity,
                               ImageListAdapter adapter, AppInfo data) {
        super(activity, adapter, data);
        // Runs after the superclass constructor, when the root and container already exist.
        initView();
    }

    public void setSubjectBottomDescript(CharSequence dscript) {
        // A null value leaves the previous description in place.
        if (dscript != null) {
            mSubjectDscript.setText(dscript);
        }
    }

    private void initView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the description below the container by id; here and in dynamicAddDecorImg, the
        // root is cast to RelativeLayout.
        params.addRule(RelativeLayout.BELOW, getContainer().getId());
        ((RelativeLayout) getRootView()).addView(getBottomView(), params);

        ((RelativeLayout) getRootView()).setBackgroundDrawable(GraphicUtils.getRepeatDrawble(
                getActivity().getThemeDrawable(R.drawable.bg_list_item)));
        setBodyBackgroundDrawable(null);
    }

    private View getBottomView() {
        View bottomViews = inflate(R.layout.subject_info_bottom);
        // mSubjectDscript is set only when inflation returns a view.
        if (bottomViews != null) {
            mSubjectDscript = (TextView) bottomViews.findViewById(R.id.txt_subject_info);
        }
        return bottomViews;
    }

    @Override
    public void dynamicAddDecorImg(View view, ViewGroup.LayoutParams lp) {
        ((RelativeLayout) getRootView()).addView(view, lp);
    }
}
