/*
 * Binds a CommonInfo post to a row with its title, content text and icon, loading the icon through
 * AsyncImageLoader. The title is dimmed to item_content when the post id is in TablePostLoaded and
 * distinguishReadingStatus allows it; otherwise it uses item_title. setData must run before
 * loadImages, which stores the image URL as mIconKey. The loader callbacks then compare every key
 * with mIconKey and ignore the others.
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
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;

public class GameForumPostHolder  extends RecyclerView.ViewHolder implements ImageItem, AsyncImageLoader.ImageLoader {
    private CommonInfo mData;
    private MarketBaseActivity mActivity;
    private ImageView mIvIcon;
    private Object mIconKey;

    private TextView mTxtTitle,mTvContent;
    private boolean mLoadFromMem;
    protected AsyncImageLoader mLoader;

    public GameForumPostHolder(View itemView, MarketBaseActivity activity) {
        super(itemView);
        this.mActivity = activity;
        mIvIcon = (ImageView)itemView.findViewById(R.id.icon);
        mTxtTitle = (TextView)itemView.findViewById(cn.ralrenex.market.R.id.post_title);
        mTvContent = (TextView)itemView.findViewById(cn.ralrenex.market.R.id.tv_post_content);
        mLoader = AsyncImageLoader.getInstance(activity);

    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Only the current icon key is looked up in ImageMemCache.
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

    public void setData(CommonInfo data) {
        this.mData = data;
        // Resets to the placeholder icon so a reused row does not keep the old icon.
        mIvIcon.setBackgroundResource(cn.ralrenex.market.R.drawable.ic_app_default);
        mTxtTitle.setText(data.getTitle());

        // For example, a post whose id is already in TablePostLoaded gets item_content; a post
        // never opened keeps item_title.
        int colorId = cn.ralrenex.market.R.color.item_title;
        if (distinguishReadingStatus() && TablePostLoaded.getInstance(mActivity).contains(data.getId()))
            colorId = cn.ralrenex.market.R.color.item_content;
        mTxtTitle.setTextColor(mActivity.getThemeColor(colorId));

        mTvContent.setText(data.getContent());
    }

    @Override
    public Drawable loadInBackground(Object key) {
        mLoadFromMem = false;
        // Keys other than mIconKey return null without touching disk or network.
        if (key.equals(mIconKey)) {
            String id = String.valueOf(key.hashCode());
            // Checks the local copy first and downloads only when it is missing; the cache id is
            // the key's hashCode as text.
            Drawable d = AsyncImageLoader.loadLocalImage(mActivity, id, false,
                    key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
            if (d != null) return d;

            return AsyncImageLoader.downloadImage(mActivity, id, (String) key, false,
                    key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        }

        return null;
    }

    @Override
    public boolean onLoadStart(Object key) {
        if (key.equals(mIconKey))
            return shouldLoadImages();
        return false;
    }

    public boolean shouldLoadImages() {
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }

    @Override
    public void onLoadComplete(Object key, Drawable d) {
        // For the current key the result is passed to ImageMemCache, and the view is only updated
        // when the drawable is non-null.
        if (mIconKey.equals(key.toString())) {
            ImageMemCache.putIcon(key, d);
            ImageMemCache.keepIcon(d);
            if (d != null) {
                mIvIcon.setBackgroundDrawable(d);
            }
        }
    }

    @Override
    public void loadImages() {
        // Cancels the previous key's request before rebinding mIconKey.
        mLoader.cancel(mIconKey, this);
        mLoadFromMem = false;
        String imgUrl = mData.getImageUrl();

        mIconKey = imgUrl;
        mLoader.load(imgUrl, this);
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mIconKey, this);
    }

    /**
     * Subclasses can return false so every title uses the item_title colour whatever the read
     * history.
     */
    protected boolean distinguishReadingStatus() {
        return true;
    }

}
