/*
 * Reuses the post list row for the user's own posts. It hides the author view, shows the date as
 * given instead of the `reply_to` format, keeps titles in the unread colour, and never requests
 * the identify icon.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.view.ViewGroup;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class MyPostHolder extends PostListHolder {

    public MyPostHolder(MarketBaseActivity context, CommonInfo data, ViewGroup parent) {
        super(context, data, parent);
        // The author view exists in the shared `item_post` layout, so it is removed with GONE to
        // let the rest of the row close the gap.
        getRootView().findViewById(R.id.post_author).setVisibility(View.GONE);
    }

    @Override
    protected String getTimeString(String timeStr) {
        return timeStr;
    }

    @Override
    protected boolean distinguishReadingStatus() {
        return false;
    }

    @Override
    public void loadImages() {
        //Nothing need to be loaded
    }
}
