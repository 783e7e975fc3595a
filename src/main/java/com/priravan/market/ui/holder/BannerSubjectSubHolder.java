/*
 * Shows a subject banner made of a title, a time line, a description and one image fetched through
 * AsyncImageLoader. The constructor calls initView at once, so subclass overrides of
 * createRootView and getImageFrameLayoutParam run before any subclass constructor body.
 * setupHolder hides the whole root view when both title and description are empty; otherwise it
 * fills the texts, resizes the image and wires the click listener. Image loading goes from
 * loadImages to the loader. The loader checks getCachedImage first, then calls loadInBackground,
 * and finally reports through onLoadStart and onLoadComplete. mImageKey and mLoadFromMem carry
 * state between these calls.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.GraphicUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class BannerSubjectSubHolder extends BannerBaseHolder<FourColumnsBanner> implements ImageItem,
        AsyncImageLoader.ImageLoader {
    /**
     * The image height is this fraction of the list's width after subtracting 12 dp.
     */
    public static final float IMAGE_RATIO = 0.37553647F;
    private FrameLayout mLayoutImg;
    private LinearLayout mLayoutTitle;
    /**
     * Set when the memory cache supplies the image, so onLoadComplete shows it without the fade
     * animation. It is reset before each load and after each completion.
     */
    private boolean mLoadFromMem;
    private AbsListView mListView;
    private AsyncImageLoader mLoader;
    private View mRootView;
    private TextView mTxtDesc;
    private TextView mTxtSecondaryTime;
    private TextView mTxtTitle;
    private ImageFrame mImageFrame;
    private Object mImageKey;
    /**
     * Raised only for the duration of each text or image setter call below.
     */
    private boolean mBlockLayout = false;
    
    public BannerSubjectSubHolder(MarketBaseActivity activity, AbsListView listView,
            FourColumnsBanner banner) {
        super(activity, banner);
        this.mListView = listView;
        this.mLoader = AsyncImageLoader.getInstance(getActivity());
        // initView runs inside the constructor, so mListView and mLoader must be assigned before
        // it.
        initView();
    }
    
    /**
     * Hides or shows the whole root view (VISIBLE or GONE), not just a sub-layout.
     */
    private void setLayoutSecondaryVisible(boolean visible) {
        if (this.mRootView != null)
            this.mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        if (this.mTxtTitle != null) {
            blockLayoutRequest();
            this.mTxtTitle.setText(title);
            unblockLayoutRequest();
        }
    }
    
    public void setSecondaryTime(String time) {
        if (this.mTxtSecondaryTime != null) {
            blockLayoutRequest();
            this.mTxtSecondaryTime.setText(time);
            unblockLayoutRequest();
        }
    }
    
    public void setDescription(String description) {
        if (this.mTxtDesc != null) {
            blockLayoutRequest();
            this.mTxtDesc.setText(description);
            unblockLayoutRequest();
        }
    }
    
    private void setImageFrame(Drawable drawable, boolean animate) {
        if (this.mImageFrame != null) {
            blockLayoutRequest();
            this.mImageFrame.setForegroundDrawable(drawable, animate);
            unblockLayoutRequest();
        }
    }

    @Override
    public View getRootView() {
        return this.mRootView;
    }
    
    private void initView() {
        this.mRootView = createRootView();
        this.mRootView.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(
                R.drawable.bg_list_banner)));
        this.mTxtTitle = ((TextView) this.mRootView.findViewById(R.id.txt_banner_title));
        this.mTxtSecondaryTime = ((TextView) this.mRootView.findViewById(R.id.txt_banner_time));
        this.mTxtDesc = ((TextView) this.mRootView.findViewById(R.id.txt_banner_desc));
        if (this.mTxtSecondaryTime != null)
            this.mTxtSecondaryTime.setTextColor(getActivity().getThemeColor(R.color.banner_secondary_time_color));
        this.mLayoutImg = ((FrameLayout) this.mRootView.findViewById(R.id.layout_bannner_img));
        this.mImageFrame = new ImageFrame(getActivity());
        adjustImageSize();
        this.mLayoutImg.addView(this.mImageFrame);
    }
    
    protected View createRootView() {
        return inflate(R.layout.banner_subject);
    }
    
    private void adjustImageSize() {
        FrameLayout.LayoutParams layoutParams = getImageFrameLayoutParam();
        if (layoutParams != null)
            this.mImageFrame.setLayoutParams(layoutParams);
    }
    
    /**
     * Returns null when there is nothing to change: no data, views not yet built, a list not yet
     * measured, or a frame that already has the target height. For example, a 720 px list with 12
     * dp = 24 px gives (720 - 24) * 0.37553647 ≈ 261 px.
     */
    protected FrameLayout.LayoutParams getImageFrameLayoutParam() {
        FourColumnsBanner banner = (FourColumnsBanner) getData();
        if ((banner == null) || (this.mRootView == null) || (this.mListView == null)
                || (this.mImageFrame == null))
            return null;
        int height = (int) ((this.mListView.getMeasuredWidth() - getActivity().dip2px(12.0F)) * 0.37553647F);
        // An unmeasured list has width 0, which makes the height zero or negative. The frame then
        // keeps its current size until setupHolder retries.
        if (height <= 0)
            return null;
        ViewGroup.LayoutParams layoutParams = this.mImageFrame.getLayoutParams();
        // New params are built only when the frame has none or its height differs from the
        // computed one.
        if ((layoutParams != null) && ((layoutParams == null) || (height == layoutParams.height)))
            return null;
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
    }
    
    public void setupHolder() {
        if ((getData() == null)
                || ((TextUtils.isEmpty(((FourColumnsBanner) getData()).getTitle())) && (TextUtils
                        .isEmpty(((FourColumnsBanner) getData()).getDescription())))) {
            setLayoutSecondaryVisible(false);
        } else {
            // The size is recomputed on every setup, because the list may only have been measured
            // after construction.
            adjustImageSize();
            setLayoutSecondaryVisible(true);
            setTitle(((FourColumnsBanner) getData()).getTitle());
            setDescription(((FourColumnsBanner) getData()).getDescription());
            // Without launch parameters no click listener is set here.
            if (((FourColumnsBanner) getData()).getLaunchParam() != null)
                this.mRootView.setOnClickListener(new SubjectBannerOnClickListener(((FourColumnsBanner) getData())
                        .getLaunchParam()));
        }
    }
    
    public void blockLayoutRequest() {
        this.mBlockLayout = true;
    }
    
    public void unblockLayoutRequest() {
        this.mBlockLayout = false;
    }
    
    public void loadImages() {
        // Any request for the current data's key is cancelled first, and the frame is cleared, so
        // an old image is not left on screen while the new one loads.
        this.mLoader.cancel(getImageKey(), this);
        setImageFrame(null, false);
        this.mLoadFromMem = false;
        this.mImageKey = getImageKey();
        this.mLoader.load(this.mImageKey, this);
    }
    
    private Object getImageKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getImage3GUrl();
    }
    
    public void cancelLoadImages() {
        this.mLoader.cancel(this.mImageKey, this);
    }
    
    /**
     * Returns null whenever shouldDisplayImage() is false, even if the cache holds the image.
     */
    public Drawable getCachedImage(Object key) {
        if (!shouldDisplayImage()) {
            return null;
        }
        Drawable drawable = ImageMemCache.getImage(key);
        if ((drawable != null) && (!this.mLoadFromMem)) {
            this.mLoadFromMem = true;
        }
        return drawable;
    }
    
    public Drawable loadInBackground(Object key) {
        // The local file name is the key's hash code. The key itself is cast to String and used as
        // the download address, so keys must be strings.
        String name = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), name, false);
        if (drawable != null)
            return drawable;
        return AsyncImageLoader.downloadImage(getActivity(), name, (String) key, false);
    }
    
    public boolean onLoadStart(Object key) {
        // Keys that no longer match the current data's image are refused, so a recycled holder
        // does not start work for a banner it no longer shows.
        if (key.equals(getImageKey())) {
            return shouldDisplayImage();
        } else {
            return false;
        }
    }
    
    public void onLoadComplete(Object key, Drawable drawable) {
        // A result for a stale key is neither cached nor shown, but mLoadFromMem is still reset
        // for the next load.
        if (key.equals(getImageKey())) {
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
            // Images from the network fade in; images taken from the memory cache appear without
            // animation.
            setImageFrame(drawable, !this.mLoadFromMem);
        }
        this.mLoadFromMem = false;
    }
    
    protected class SubjectBannerOnClickListener extends BannerBaseHolder<FourColumnsBanner>.BannerOnClickListener {
        private LaunchBaseInfo mInfo;
        
        public SubjectBannerOnClickListener(LaunchBaseInfo info) {
            super(info);
            this.mInfo = info;
        }
        
        public void onClick(View view) {
            // A listener built with null launch info ignores clicks and records nothing.
            if (this.mInfo == null)
                return;
            PathAnalysis.append(1835018L);
            super.onClick(view);
        }
    }
}
