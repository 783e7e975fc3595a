/*
 * Binds one category to an inflated grid item with a title, app text and an icon created in code,
 * and loads that icon asynchronously with the holder as the loader callback. The background
 * alternates by position, and the title is exposed for marquee scrolling. In the empty-holder
 * state no icon is shown and no load starts. Fades are limited, so an icon that arrives again for
 * the same key appears without a second fade.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class CategoryItemHolder extends BaseHolder<CategoryInfo> implements MarqueeItem
        , ImageItem, AsyncImageLoader.ImageLoader {

    private TextView mCateTitle;

    private TextView mCateApp;

    private IconView mCateIcon;

    private View mRootView;
    private RelativeLayout mIconLayout;

    private TextView[] mMarqueeTextViews;

    private boolean mLoadFromMem;

    /**
     * When true, loadImages clears the placeholder and starts no load, leaving the icon area
     * blank.
     */
    private boolean mIsEmptyHolder = false;

    /**
     * Key of the load in progress, used to cancel it; null when the category has no icon URL.
     */
    private Object mIconKey;

    /**
     * Key whose icon last faded in; setIcon compares against it.
     */
    private Object mFadeIconKey;

    private AsyncImageLoader mLoader;

    public CategoryItemHolder(MarketBaseActivity pContext, CategoryInfo pItemInfo) {
        super(pContext, pItemInfo);
        mLoader = AsyncImageLoader.getInstance(pContext);
        initView();
        // Only the title scrolls as a marquee.
        mMarqueeTextViews = new TextView[]{mCateTitle};
    }

    public void setCateName(CharSequence name) {
        if (mCateTitle != null)
            mCateTitle.setText(name);
    }

    public void setAppName(CharSequence name) {
        if (mCateApp != null)
            mCateApp.setText(name);
    }

    public void setEmptyHolderState(boolean pState) {
        mIsEmptyHolder = pState;
    }

    private void initView() {
        mRootView = (RelativeLayout) inflate(R.layout.category_item_content);
        if (mRootView != null) {
            mIconLayout = (RelativeLayout) mRootView.findViewById(R.id.img_icon_layout);
            mCateTitle = (TextView) mRootView.findViewById(R.id.txt_title);
            mCateApp = (TextView) mRootView.findViewById(R.id.txt_app);
            // The IconView is created in code and centered in the icon frame, as a square sized by
            // the category_item_icon_side dimension.
            mCateIcon = new IconView(getActivity());
            mCateIcon.setDefaultResource(R.drawable.ic_app_default);
            int iconWidth = getThemeResources().getDimensionPixelSize(R.dimen.category_item_icon_side);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mIconLayout.addView(mCateIcon, lp);
        }
    }

    @Override
    public void setPosition(int pPosition) {
        super.setPosition(pPosition);
        // Even positions use the left background and odd ones the right, e.g. position 3 takes the
        // right one.
        mRootView.setBackgroundResource(pPosition % 2 == 0 ? R.drawable.bg_feature_list_left_item : R.drawable.bg_feature_list_right_item);
        mRootView.invalidate();
    }


    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void loadImages() {
        // Cancels by the previous key before mIconKey is replaced, then clears the foreground
        // without a fade.
        mLoader.cancel(mIconKey, this);
        setIcon(null, false);
        if (!mIsEmptyHolder) {
            mCateIcon.setDefaultResource(R.drawable.ic_app_default);
            mLoadFromMem = false;
            // The key is recomputed from the current data, so a rebound holder loads its new
            // category's icon.
            mIconKey = getIconKey();
            mLoader.load(mIconKey, this);
        } else {
            mCateIcon.setDefaultResource(null);
        }

    }

    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mIconKey, this);
    }

    @Override
    public Drawable getCachedImage(Object pKey) {
        // Memory is checked only when the show-icon setting is on. A hit sets mLoadFromMem, so
        // onLoadComplete skips the fade.
        if (shouldDisplayImage()) {
            Drawable drawable = ImageMemCache.getIcon(pKey);
            if (drawable != null) {
                if (!mLoadFromMem) {
                    mLoadFromMem = true;
                }
                return drawable;
            }
            return null;
        }
        return null;
    }

    @Override
    public Drawable loadInBackground(Object pKey) {
        String fileName = String.valueOf(pKey.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
        if (drawable != null) {
            return drawable;
        }
        String sUrl = (String) pKey;

        drawable = AsyncImageLoader.downloadImage(getActivity(), fileName, sUrl, false);
        return drawable;
    }

    public void onLoadComplete(Object pKey, Drawable pDrawable) {
        // Compares with the current data's URL, so a late result for an earlier category is
        // dropped. A memory hit is shown without a fade and the flag is cleared; a fresh load asks
        // setIcon to fade.
        if (pKey.equals(getIconKey())) {
            ImageMemCache.putIcon(pKey, pDrawable);
            ImageMemCache.keepIcon(pDrawable);
            if (mLoadFromMem) {
                setIcon(pDrawable, false);
                mLoadFromMem = false;
            } else {
                setIcon(pDrawable, true);
            }
        }
    }

    public boolean onLoadStart(Object pKey) {
        if (pKey.equals(getIconKey())) {
            return shouldLoadImage();
        }
        return false;
    }

    public boolean shouldDisplayImage() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }


    public boolean shouldLoadImage() {
        return shouldDisplayImage();
    }

    private Object getIconKey() {
        String iconUrl = getData().getIconUrl();
        // An empty URL becomes null, so no load is keyed by an empty string.
        return TextUtils.isEmpty(iconUrl) ? null : iconUrl;
    }

    public void setIcon(Drawable pDrawable, boolean fadeIn) {

        if (fadeIn == true) {
            // Reference comparison: a fade runs once per key object; a repeat fade for the same
            // key sets the drawable without fading.
            if (mFadeIconKey != getIconKey()) {
                mFadeIconKey = getIconKey();
                fadeIn = true;
            } else {
                fadeIn = false;
            }

            //ignore repeat fadein
            if (fadeIn == false) {
                LogUtils.i("ignore repeat fadein. Key:" + getIconKey());
            }
        }
        mCateIcon.setForegroundDrawable(pDrawable, fadeIn);
    }

    @Override
    public Object getHolder() {
        return null;
    }

    @Override
    public TextView[] getMarqueeTextViews() {
        return mMarqueeTextViews;
    }

}
