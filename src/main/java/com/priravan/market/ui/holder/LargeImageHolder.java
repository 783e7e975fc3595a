/*
 * Base for holders that show one large image in an ImageFrame; subclasses supply the image key,
 * the wifi key and an optional placeholder. loadImages cancels the previous request, shows the
 * placeholder or nothing, then stores getImageKey in mImageKey and asks AsyncImageLoader for it
 * together with getImageWifiKey. The loader then calls back here: getCachedImage flags memory
 * hits, onLoadStart allows only mImageKey, loadInBackground reads disk then network, and
 * onLoadComplete caches and shows the image.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public abstract class LargeImageHolder<Data> extends BaseHolder<Data> implements ImageItem,
        AsyncImageLoader.ImageLoader {

    protected AsyncImageLoader mLoader;
    protected ImageFrame mRootView;
    /**
     * mLoadFromMem is set on a memory hit and decides in onLoadComplete whether the image is shown
     * lazily; it is cleared after each completion and on each loadImages call.
     */
    protected boolean mLoadFromMem, mLoadGifFromMem;
    /**
     * Key of the request in flight, kept so that cancel targets what was actually requested even
     * if getImageKey later returns something else.
     */
    protected Object mImageKey;
    protected int mType;

    public LargeImageHolder(MarketBaseActivity activity, Data data) {
        super(activity, data);
        mLoader = AsyncImageLoader.getInstance(activity);
        initViews();
    }

    public LargeImageHolder(MarketBaseActivity activity, Data data, int type) {
        super(activity, data);
        mType = type;
        mLoader = AsyncImageLoader.getInstance(activity);
        initViews();
    }

    protected abstract Object getImageKey();

    protected abstract Object getImageWifiKey();

    protected Drawable getTempImg() {
        return null;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * 设置大图的图片
     * 
     * @param drawable
     */
    public void setImage(Drawable drawable) {
        mRootView.setForegroundDrawable(drawable, false);
    }

    /**
     * 设置大图的图片
     * 
     * @param drawable
     */
    public void setImage(Drawable drawable, boolean lazy) {
        mRootView.setForegroundDrawable(drawable, lazy);
    }

    protected void initViews() {
        mRootView = new ImageFrame(getThemeContext());
    }

    public boolean shouldLoadImages() {
        return shouldDisplayImages();
    }

    public boolean shouldDisplayImages() {
        return true;
    }

    @Override
    public Drawable getCachedImage(Object url) {
        if (!shouldDisplayImages()) {
            return null;
        }
        Drawable drawable = ImageMemCache.getImage(url);
        if (drawable != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }
        return drawable;
    }

    protected AsyncImageLoader.EImageLoaderType getImageLoaderType() {
        return AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
    }

    @Override
    public Drawable loadInBackground(Object url) {
        // The disk cache name is the string form of the url's hashCode; the url must be a non-null
        // String.
        String key = String.valueOf(url.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), key, false, getImageLoaderType());
        if (drawable != null) {
            return drawable;
        }
        drawable = AsyncImageLoader.downloadImage(getActivity(), key, (String) url, false, getImageLoaderType());
        return drawable;
    }

    // 是否下载
    @Override
    public boolean onLoadStart(Object obj) {
        if (obj.equals(mImageKey)) {
            return shouldLoadImages();
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object obj, Drawable drawable) {
        if (obj.equals(getImageKey())) {
            ImageMemCache.putImage(obj, drawable);
            ImageMemCache.keepImage(drawable);
            // A memory hit shows the image at once, while a fetched image is set lazily.
            setImage(drawable, !mLoadFromMem);
        }
        mLoadFromMem = false;
    }

    @Override
    public void loadImages() {
        mLoader.cancel(mImageKey, this);
        Drawable drawable = getTempImg();
        if (null == drawable) {
            setImage(null, false);
        } else {
            setImage(drawable, false);
        }
        mLoadFromMem = false;
        mImageKey = getImageKey();
        mLoader.load(mImageKey, getImageWifiKey(), this);
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mImageKey, this);
    }

    public void release() {
        if (null != mRootView) {
            mRootView.release();
        }
        // After release the loader is null, so loadImages and cancelLoadImages must not be called
        // again.
        mLoader = null;
    }

}
