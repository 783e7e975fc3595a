/*
 * Binds a ForumInfo to a row, filling the title, theme count and post count and loading the forum
 * icon through AsyncImageLoader. setData must run before loadImages, because loadImages reads the
 * icon URL from mData and stores it as mIconKey. The loader then calls back into getCachedImage,
 * onLoadStart, loadInBackground and onLoadComplete. Each callback compares its key with mIconKey,
 * so a result for an older URL does not reach a row that has been bound to new data.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class GameForumHolder extends RecyclerView.ViewHolder implements ImageItem, AsyncImageLoader.ImageLoader {
    private ForumInfo mData;
    public MarketBaseActivity mActivity;
    private ImageView mIvIcon;
    /**
     * URL of the current icon request; it stays null until loadImages runs.
     */
    private Object mIconKey;

    private TextView mTxtTitle, mTxtThemeCount, mTxtPostCount;
    /**
     * Set to true on a memory-cache hit and to false when a load or background fetch starts.
     */
    private boolean mLoadFromMem;
    protected AsyncImageLoader mLoader;

    public GameForumHolder(View itemView, MarketBaseActivity activity) {
        super(itemView);
        this.mActivity = activity;
        mIvIcon = (ImageView)itemView.findViewById(R.id.icon);
        mTxtTitle = (TextView)itemView.findViewById(cn.ralrenex.market.R.id.post_title);
        mTxtThemeCount = (TextView)itemView.findViewById(cn.ralrenex.market.R.id.theme_count);
        mTxtPostCount = (TextView)itemView.findViewById(cn.ralrenex.market.R.id.post_count);
        mLoader = AsyncImageLoader.getInstance(activity);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Only the current key is served from ImageMemCache; any other key gets null.
        if (key != null && key.equals(mIconKey)) {
            mLoadFromMem = true;
            return ImageMemCache.getIcon(key);
        }
        return null;
    }

    @Override
    public View getRootView() {
        return itemView;
    }

    public ForumInfo getData() {
        return mData;
    }

    /**
     * 设置ForumInfo数据
     *
     * @param info
     */
    public void setData(ForumInfo info) {
        this.mData = info;
        // Resets the icon to the placeholder so a reused row does not show the previous forum's
        // icon while the new one loads.
        mIvIcon.setBackgroundResource(cn.ralrenex.market.R.drawable.ic_app_default);
        mTxtTitle.setText(info.getTitle());
        // The theme-string formats take the sub count and the post count as arguments.
        mTxtThemeCount.setText(mActivity.getThemeString(cn.ralrenex.market.R.string.forum_theme_count,info.getSubNum()));
        mTxtPostCount.setText(mActivity.getThemeString(cn.ralrenex.market.R.string.forum_post_count,info.getPostNum()));
    }

    @Override
    public Drawable loadInBackground(Object key) {
        mLoadFromMem = false;
        // The local cache id is the key's hashCode as text, so the same URL always maps to the
        // same id.
        String id = String.valueOf(key.hashCode());
        // Tries the local copy first and downloads only when that returns null; the load type is
        // ITEM for the current key and DEFAULT for any other key.
        Drawable d = AsyncImageLoader.loadLocalImage(mActivity, id, false,
                key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        if (d != null) return d;

        // The key is cast to String, so keys must be the URL strings that loadImages passes in.
        return AsyncImageLoader.downloadImage(mActivity, id, (String) key, false,
                key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Allows a load only for the current key, and only when settings enable icons.
        if (key.equals(mIconKey))
            return shouldLoadImages();
        return false;
    }

    public boolean shouldLoadImages() {
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }

    @Override
    public void onLoadComplete(Object key, Drawable d) {
        // Drops results whose key no longer matches mIconKey. A non-null icon is cached, kept, and
        // set as the background after forceLayout.
        if (mIconKey.equals(key.toString())) {
            if (d != null) {
                ImageMemCache.putIcon(key, d);
                ImageMemCache.keepIcon(d);
                itemView.forceLayout();
                mIvIcon.setBackgroundDrawable(d);
            }
        }
    }

    public void setTextColor(int color) {
        mTxtTitle.setTextColor(color);
        mTxtThemeCount.setTextColor(color);
        mTxtPostCount.setTextColor(color);
    }

    @Override
    public void loadImages() {
        // Cancels any pending request for the old key before switching, so a stale load is not
        // left running for this holder.
        mLoader.cancel(mIconKey, this);
        mLoadFromMem = false;
        String imgUrl = mData.getImgUrl();
        mIconKey = imgUrl;
        mLoader.load(imgUrl, this);
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mIconKey, this);
    }
}
