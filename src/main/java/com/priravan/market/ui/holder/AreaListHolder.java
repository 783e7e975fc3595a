/*
 * Shows one area list entry as text only: the row is inflated from a layout, and its title,
 * content, browse count and time are set through plain setters.
 */
package com.priravan.market.ui.holder;

import android.os.Build;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class AreaListHolder extends BaseHolder<AreaItemInfo> implements ImageItem {
    private RelativeLayout mRootView;
    private TextView mTitle;
    private TextView mContent;
    private TextView mBrowseCount;
    private TextView mTime;

    public AreaListHolder(MarketBaseActivity activity, AreaItemInfo data) {
        super(activity, data);
        // The views are looked up right after super, so the setters can be called as soon as the
        // constructor returns.
        initRootView();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setBrowseCount(String browseCount) {
        mBrowseCount.setText(browseCount);
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    private void initRootView() {
        // The result is cast to RelativeLayout, so the inflated layout's root must be one.
        mRootView = (RelativeLayout) inflate(R.layout.area_list_item);
        mTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mBrowseCount = (TextView) mRootView.findViewById(R.id.tv_browse_count);
        mTime = (TextView) mRootView.findViewById(R.id.tv_time);

        //API 14 及以上时内容末尾省略
        if (Build.VERSION.SDK_INT >= 14) {
            mContent.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * The row has no images, so loading and cancelling do nothing.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }

    @Override
    public RelativeLayout getRootView() {
        return mRootView;
    }
}
