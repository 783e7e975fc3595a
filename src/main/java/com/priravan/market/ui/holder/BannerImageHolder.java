/*
 * Shows one banner image as a list row: a RelativeLayout root holding an ImageFrame whose width is
 * the screen width minus twice the banner padding and whose height keeps the image's aspect ratio.
 * Sizes are set in initView and recomputed by adjustImageAndRootSize when the data or the vertical
 * margins change. loadImages cancels the previous request and asks the shared AsyncImageLoader for
 * the image, which then calls getCachedImage, loadInBackground, onLoadStart and onLoadComplete;
 * mImageKey and mLoadFromMem carry state between those callbacks.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class BannerImageHolder extends BaseHolder<BannerImageInfo> implements ImageItem, AsyncImageLoader.ImageLoader{
    private AsyncImageLoader mLoader;

    private RelativeLayout mRootView;
    private ImageFrame mIconView;

    /**
     * Read by the root view's requestLayout override; once the root has been laid out, true makes
     * it drop layout requests.
     */
    private boolean mBlockLayout = false;
    /**
     * Key of the last requested load, kept so a cancel can still target it after setData has
     * swapped the data.
     */
    private Object mImageKey;
    /**
     * Set when getCachedImage finds the image in memory, so onLoadComplete shows it without the
     * fade and without a display report; cleared again after use.
     */
    private boolean mLoadFromMem;

    private RelativeLayout.LayoutParams rp;
    private int mWidth = 0;
    private int mBtmMargin = 0;
    private int mTopMargin = 0;

    public BannerImageHolder(MarketBaseActivity activity, BannerImageInfo data,
            ImageListAdapter adapter, boolean isCanDisplayed) {
        super(activity, data, adapter, isCanDisplayed);
       
        mLoader = AsyncImageLoader.getInstance(activity);
        
        initView(activity);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * 锁定Layout,不让其它地方请求
     */
    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    /**
     * 解锁Layout
     */
    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * 设置imageFrame中imageView的显示图片
     * 
     * @param d
     *            需要显示的图片
     */
    public void setIconImage(Drawable d) {
        if (mIconView != null) {
            mIconView.setForegroundDrawable(d);
        }
    }

    /**
     * 设置imageFrame中imageView的显示图片
     * 
     * @param d
     *            需要显示的图片
     */
    public void setIconImage(Drawable d, boolean anim) {
        if (mIconView != null) {
            mIconView.setForegroundDrawable(d, anim);
        }
    }
    
    public void setMargin(int mTop, int mBtm) {
        mTopMargin = mTop;
        mBtmMargin = mBtm;
        adjustImageAndRootSize();
    }
    
    private void adjustImageAndRootSize() {
        if (mRootView == null)
            return;

        BannerImageInfo info = getData();
        // Example: a screenWidth of 720 and a padding of 16 give mWidth 688, and a 640x200 image
        // then gives a height of 688 * 0.3125 = 215.
        int paddingSize = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        mWidth = GlobalData.getInstance().screenWidth - (paddingSize * 2);
        int height = (int) ((float) mWidth * ((float) info.getImageH() / (float) info.getImageW()));

        // After initView the icon already has params, so this branch keeps their fixed width and
        // side margins and updates only the height and the vertical margins.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
        if (rp != null) {
            rp.height = height;
            rp.bottomMargin = mBtmMargin;
            rp.topMargin = mTopMargin;
            mIconView.setLayoutParams(rp);
        } else {
            rp = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    height);
            rp.bottomMargin = mBtmMargin;
            rp.topMargin = mTopMargin;
            mIconView.setLayoutParams(rp);
        }

        // The root uses AbsListView params, so it sits as a list row; its height is the image
        // height plus both vertical margins, e.g. 215 + 10 + 10 = 235.
        AbsListView.LayoutParams gp = (AbsListView.LayoutParams) mRootView.getLayoutParams();
        height = height + mBtmMargin + mTopMargin;
        if (gp != null) {
            gp.height = height;
            mRootView.setLayoutParams(gp);
        } else {
            gp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            mRootView.setLayoutParams(gp);
        }
    }

    private void initView(MarketBaseActivity act) {
        mRootView = new RelativeLayout(act) {
            // Stays false until the first layout pass, so the first layout always goes through
            // even while requests are blocked.
            private boolean mLayouted = false;

            public void requestLayout() {
                if (mLayouted && mBlockLayout) {
                    return;
                }
                super.requestLayout();
            };

            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };

        int paddingSize = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        int width = GlobalData.getInstance().screenWidth - (paddingSize * 2);
        BannerImageInfo info = getData();
        int height = (int) ((float) width * ((float) info.getImageH() / (float) info.getImageW()));

        // The width is fixed here; the left and right margins equal the padding taken off the
        // screen width, so the frame sits centred.
        rp = new RelativeLayout.LayoutParams(width, height);
        mIconView = new ImageFrame(act);

        rp.rightMargin = paddingSize;
        rp.leftMargin = paddingSize;
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootView.addView(mIconView, rp);
    }
    
    @Override
    public void setData(BannerImageInfo data) {
        super.setData(data);
        // The height depends on the new image's dimensions, so it is recomputed on every data
        // change.
        adjustImageAndRootSize();
    }

    @Override
    public void loadImages() {
        // Cancels with the old 3G key but the current wifi key, then clears the icon before asking
        // for the new image.
        mLoader.cancel(mImageKey, this.getImageWifiKey(), this);
        
        setIconImage(null, false);
        mLoadFromMem = false;
        
        mImageKey = this.getImageKey();
        mLoader.load(mImageKey, this.getImageWifiKey(), this);
    }
    
    private Object getImageKey() {
        BannerImageInfo info = getData();
        if (info == null)
            return null;
        return info.getImage3GURL();
    }
    
    private Object getImageWifiKey() {
        BannerImageInfo info = getData();
        if (info == null)
            return null;
        return info.getImageWifiUrl();
    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mImageKey, this.getImageWifiKey(), this);
    }

    @Override
    public Drawable loadInBackground(Object path) {
        // The cache file name is the key's hashCode as a decimal string; the local file is tried
        // first, and the download runs only when that returns null.
        String filepath = String.valueOf(path.hashCode());
        Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), filepath, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (d != null) {
            return d;
        }

        // The path is cast to String here, so keys handed to the loader must be URL strings.
        d = AsyncImageLoader.downloadImage(getActivity(), filepath,
                (String) path, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        return d;
    }
    
    @Override
    public Drawable getCachedImage(Object key) {
        Drawable d = ImageMemCache.getImage(key);
        // A memory hit marks the load as instant for onLoadComplete.
        if (d != null && !mLoadFromMem)
            mLoadFromMem = true;
        return d;
    }

    @Override
    public boolean onLoadStart(Object key) {
        // A key that matches neither the last requested key nor the current wifi key gives false.
        if (key.equals(mImageKey) || key.equals(this.getImageWifiKey()))
            return true;
        return false;
    }

    @Override
    public void onLoadComplete(Object key, Drawable d) {
        // 使用自己之前下载的key
        if (key.equals(this.getImageKey())) {
            // Only a result under the current 3G key is used; it is put in the memory cache and
            // kept there before it is shown.
            ImageMemCache.putImage(key, d);
            ImageMemCache.keepImage(d);
            // Memory hits are shown at once; fresh loads fade in and report a display when the row
            // is currently visible.
            if (mLoadFromMem) {
                setIconImage(d, false);
                mLoadFromMem = false;
            } else {
                setIconImage(d, true);
                if (isDisplayed())
                    analysisDisplay();
            }
        }
    }
    
    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(getImageKey()) != null || ImageMemCache.getImage(getImageWifiKey()) != null;
    }
}
