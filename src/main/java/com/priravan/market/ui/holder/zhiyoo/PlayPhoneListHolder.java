/*
 * Post list row variant that shows the post image in the left icon frame instead of an identify
 * icon beside the time. Loading is gated by the user's show-icon setting, and the time line shows
 * the raw date.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class PlayPhoneListHolder extends PostListHolder {

    public PlayPhoneListHolder(MarketBaseActivity context, CommonInfo data, ViewGroup parent) {
        super(context, data, parent);
    }

    @Override
    public void onLoadComplete(Object key, Drawable bitmap) {
        // Only a non-null result for the current `mIconKey` is applied; a result for a key from an
        // earlier bind is ignored. The icon is cached and kept in `ImageMemCache` so
        // `getCachedImage` can serve it next time.
        if (mIconKey.equals(key.toString()) && bitmap != null) {
            ImageMemCache.putIcon(key, bitmap);
            ImageMemCache.keepIcon(bitmap);
            mTvIcon.setForegroundDrawable(bitmap);
        }
    }

    @Override
    public boolean shouldLoadImages() {
        // Read by the base class's `onLoadStart`, so turning icons off in settings stops every
        // request before it starts.
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }

    @Override
    public void setData(CommonInfo data) {
        // The old foreground is cleared before binding so a reused row shows no stale image until
        // the new one arrives. After `super.setData` sets the `reply_to` formatted time, it is
        // overwritten with the plain date.
        mTitleTv.setLines(2);
        mTvIcon.setVisibility(View.VISIBLE);
        mTvIcon.setForegroundDrawable(null);
        super.setData(data);
        setTimeTvText(data.getDate());
    }

    @Override
    public void loadImages() {

        // The key is the post image URL, not the identify icon the base class uses. An empty URL
        // returns without loading. Cancelling first drops any pending request for the same key and
        // holder before it is requested again.
        mIconKey  = getData().getImageUrl();

        if (StringUtils.isEmpty(mIconKey.toString())) {
            return;
        }
        mLoader.cancel(mIconKey, this);
        mLoadFromMem = false;
        mLoader.load(mIconKey, this);

    }
}
