package com.priravan.market.ui.widget.recycler;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the rows of the recycler lists (the forum lists): keeps the activity and the bound data
 * and loads the pictures of the row by address, each into an icon view and, for animated
 * pictures, a GIF view.
 */
public abstract class BaseHolder<Data> extends RecyclerView.ViewHolder implements AsyncImageLoader.ImageLoader {

    protected boolean isGifAnim = false;
    protected MarketBaseActivity mActivity;
    private Data mData;

    /**
     * The views each picture address is shown in, filled by loadImage.
     */
    protected final Map<String, IconView> mImageViewMap = new HashMap<String, IconView>();
    protected final Map<String, GifImageView> mGifImageViewMap = new HashMap<String, GifImageView>();

    public BaseHolder(View itemView, MarketBaseActivity activity) {
        this(itemView, activity, null);
    }

    public BaseHolder(View itemView, MarketBaseActivity activity, Data data) {
        super(itemView);
        mActivity = activity;
        mData = data;
    }

    public MarketBaseActivity getActivity() {
        return mActivity;
    }

    public Data getData() {
        return mData;
    }

    public Resources getThemeResources() {
        return mActivity.getResources();
    }

    /**
     * The decoded animated icon of url, or null when url is not a GIF.
     */
    public Drawable getGifIcon(String url) {
        if (!ImageUtils.isGifFile(url)) {
            return null;
        }
        return ImageUtils.getGifIcon(mActivity, url, url, String.valueOf(url.hashCode()),
                AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
    }

    protected void analysisDisplay() {
        if (getData() instanceof BaseInfo) {
            analysisDisplay((BaseInfo) getData());
        }
    }

    /**
     * Reports the display of an ad row, with its place in the list and whether its picture was
     * already in memory.
     */
    protected void analysisDisplay(BaseInfo data) {
        if (data != null && data.isAdsAnalysis()) {
            data.setLocation(getAdapterPosition());
            data.setImgDisplayed(isImageInMem());
            AdsAnalyze.getInstance().displayed(data);
        }
    }

    protected boolean isImageInMem() {
        return false;
    }

    /**
     * Binds data to the row and loads its pictures.
     */
    public void setData(Data data) {
        mData = data;
        loadImages();
    }

    /**
     * Loads the pictures of the row; subclasses call loadImage for each.
     */
    public void loadImages() {
    }

    /**
     * Shows the picture at url in iconView (or, when it is animated, in gifView), from the cache
     * or else once it is loaded.
     */
    public void loadImage(IconView iconView, GifImageView gifView, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (iconView != null) {
            mImageViewMap.values().removeAll(Collections.singleton(iconView));
            mImageViewMap.put(url, iconView);
        }
        if (gifView != null) {
            mGifImageViewMap.values().removeAll(Collections.singleton(gifView));
            mGifImageViewMap.put(url, gifView);
        }
        Drawable cached = getCachedImage(url);
        if (cached != null) {
            onLoadComplete(url, cached);
        } else {
            AsyncImageLoader.getInstance(mActivity).load(url, this);
        }
    }

    /**
     * Like loadImage(iconView, gifView, url), showing defaultRes in iconView until the picture
     * arrives.
     *
     * @param showDefault whether defaultRes is shown meanwhile
     */
    public void loadImage(IconView iconView, GifImageView gifView, String url, int defaultRes,
            boolean showDefault) {
        if (iconView != null && showDefault) {
            iconView.setDefaultResource(defaultRes);
        }
        loadImage(iconView, gifView, url);
    }

    @Override
    public boolean onLoadStart(Object key) {
        return mImageViewMap.containsKey(key) || mGifImageViewMap.containsKey(key);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        if (key instanceof String && ImageUtils.isGifImage((String) key)) {
            return ImageMemCache.getGifIcon(key) == null ? null : ImageMemCache.getIcon(key);
        }
        return ImageMemCache.getIcon(key);
    }

    @Override
    public Drawable loadInBackground(Object key) {
        String url = (String) key;
        String fileKey = String.valueOf(url.hashCode());
        if (ImageUtils.isGifImage(url)) {
            return ImageUtils.getGifIcon(mActivity, url, url, fileKey,
                    AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        }
        Drawable image = AsyncImageLoader.loadLocalImage(mActivity, fileKey, false);
        if (image != null) {
            return image;
        }
        return AsyncImageLoader.downloadImage(mActivity, fileKey, url, false);
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (drawable != null) {
            ImageMemCache.putIcon(key, drawable);
        }
        IconView iconView = mImageViewMap.get(key);
        GifImageView gifView = mGifImageViewMap.get(key);
        if (iconView != null && gifView != null) {
            setGifIcon(iconView, gifView, drawable, false, (String) key, null, true);
        } else if (iconView != null) {
            iconView.setForegroundDrawable(drawable);
        }
    }

    /**
     * Shows the animated picture of url in gifView when it is a GIF already decoded in memory
     * (and hasCachedGif), else drawable in iconView.
     *
     * @param settingPause whether the icon fades in
     * @param adapter the list whose scrolling pauses the animation, or null
     */
    public static void setGifIcon(IconView iconView, GifImageView gifView, Drawable drawable,
            boolean settingPause, String url, ImageListAdapter adapter, boolean hasCachedGif) {
        if (ImageUtils.isGifFile(url) && ImageMemCache.getGifIcon(url) != null && hasCachedGif) {
            iconView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setMovie(ImageMemCache.getGifIcon(url));
            if (adapter != null) {
                gifView.setPaused(adapter.getGifState());
            }
        } else {
            gifView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setContentDrawable(drawable, settingPause);
        }
    }
}
