/*
 * A view that shows one prize icon centered inside itself. The caller sets the URL with
 * setIconUrl, then calls loadImages. AsyncImageLoader then calls back into this class:
 * loadInBackground reads a local file named after the key's hash, or downloads the image when no
 * local file exists. onLoadComplete caches the drawable, shows it and notifies the observer.
 */
package com.priravan.market.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.ui.widget.IconView;

public class PrizeItemLayout extends RelativeLayout implements AsyncImageLoader.ImageLoader {
    private IconView mImgIcon;
    private String mPrizeIconKey;
    private ImageView mIcon;
    private AsyncImageLoader mLoader;
    private boolean mPrizeIconLoaded;

    private MarketBaseActivity mBaseActivity;

    public PrizeItemLayout(MarketBaseActivity baseActivity) {
        super(baseActivity);
        mBaseActivity = baseActivity;
        init();
    }

    /**
     * Only stores the key; nothing loads until loadImages runs.
     */
    public void setIconUrl(String iconUrl) {
        mPrizeIconKey = iconUrl;
    }

    public void setLoadCompleteObserver(ILoadCompleteObserver loadCompleteObserver) {
        this.loadCompleteObserver = loadCompleteObserver;
    }

    public void init() {
        mLoader = AsyncImageLoader.getInstance(mBaseActivity);
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);

        mBaseActivity.dip2px(3);
        mBaseActivity.dip2px(5);

        mImgIcon = new IconView(mBaseActivity) {
        };
        mImgIcon.setId(R.id.list_icon);
        // The default resource covers the time before a foreground drawable arrives; loadImages
        // clears the foreground with null.
        mImgIcon.setDefaultResource(R.drawable.ic_prize_default);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                (int) (mBaseActivity.getDimensionPixel(R.dimen.prize_icon_side)),
                (int) (mBaseActivity.getDimensionPixel(R.dimen.prize_icon_side)));
        // The icon is centered with a 10dp margin above and below.
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.topMargin = mBaseActivity.dip2px(10);
        iconParams.bottomMargin = mBaseActivity.dip2px(10);
        addView(mImgIcon, iconParams);
    }

    private void setImgIcon(Drawable icon, boolean crossFade) {
        if (mImgIcon == null) {
            return;
        }
        mImgIcon.setForegroundDrawable(icon, crossFade);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        Drawable image = ImageMemCache.getImage(key);
        return image;
    }

    public void loadImages() {
        // Cancels using the key already set by setIconUrl. A load still running for an earlier URL
        // is dropped later by the key check in onLoadComplete.
        mLoader.cancel(mPrizeIconKey, this);
        mPrizeIconLoaded = false;
        setImgIcon(null, false);
        LogUtils.i("loadImages mImgIcon:" + mImgIcon + " mPrizeIconKey:"
                + mPrizeIconKey);
        mLoader.load(mPrizeIconKey, this);
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key == null) {
            return null;
        }
        // The file name is the key's hashCode as a decimal string, so the same URL maps to the
        // same local file on later loads.
        String filename = String.valueOf(key.hashCode());
        Drawable image = AsyncImageLoader.loadLocalImage(mBaseActivity, filename,
                false, AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
        if (image != null) {
            return image;
        }
        return AsyncImageLoader.downloadImage(mBaseActivity, filename,
                (String) key, false,
                AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Lets every load start.
        return true;
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        // Only a result for the current key is applied, so late results for a replaced URL are
        // ignored.
        if (key.equals(mPrizeIconKey)) {
            // Caching here lets getCachedImage return this drawable on later loads.
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
            setImgIcon(drawable, false);
            if (loadCompleteObserver != null) {
                loadCompleteObserver.onInvalidated();
            }
        }

    }

    /**
     * Set through setLoadCompleteObserver; null means no one is notified.
     */
    private ILoadCompleteObserver loadCompleteObserver;

    public interface ILoadCompleteObserver {
        void onInvalidated();
    }

}
