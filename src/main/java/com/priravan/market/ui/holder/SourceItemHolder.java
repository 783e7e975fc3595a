/*
 * Shows one source entry as a horizontal row of icon, name and an optional arrow, and loads the
 * entry's icon through AsyncImageLoader. The constructor builds the views. setupHolder hides the
 * row when there is no data and otherwise fills in the name, and loadImages clears the icon and
 * starts a load keyed by the data's icon URL. The loader then calls onLoadStart, getCachedImage,
 * loadInBackground and onLoadComplete; these use the image cache rather than the icon cache, and
 * except for loadInBackground they act only on the current icon URL.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class SourceItemHolder extends BaseHolder<AppInfo> implements
        ImageItem, AsyncImageLoader.ImageLoader {

    private LinearLayout mRootView;

    @Override
    public View getRootView() {
        return mRootView;
    }

    private ImageView appIcon;
    private TextView appNameTxt;
    private ImageView arrowView;


    public SourceItemHolder(MarketBaseActivity activity, AppInfo appInfo) {
        super(activity, appInfo);
        mLoader = AsyncImageLoader.getInstance(activity);
        initView();
    }

    private AsyncImageLoader mLoader;

    public String getAppIconKey() {
        // Null when the holder has no data.
        if (getData() == null) {
            return null;
        }

        return getData().getIconUrl();
    }

    /**
     * 设置app图标
     */
    public void setAppIcon(Drawable drawable) {
        if (appIcon != null)
            appIcon.setImageDrawable(drawable);
    }

    /**
     * 设置下拉框箭头的显示
     *
     * @param isVisiable
     */
    public void setArrowViewVisibility(boolean isVisiable) {
        if (arrowView != null) {
            // GONE frees the arrow's space in the row instead of leaving a gap.
            arrowView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置箭头向上
     */
    public void setArrowViewUp(boolean isUp) {
        if (arrowView != null) {
            if (isUp) {
                arrowView.setImageResource(R.drawable.arrow_down);
            } else {
                arrowView.setImageResource(R.drawable.arrow_up);
            }
        }
    }

    /**
     * 设置源名字
     */
    public void setAppNameTxt(String appName) {
        if (appNameTxt != null)
            appNameTxt.setText(appName);
    }

    /**
     * The listener and the clickable state apply to the whole row, not to single children.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (mRootView != null) {
            mRootView.setOnClickListener(listener);
        }
    }

    public void setClickable(boolean isClickable) {
        if (mRootView != null) {
            mRootView.setClickable(isClickable);
        }
    }

    /**
     * 设置源图标的大小   单位是像素
     *
     * @param pixelSize
     */
    public void setAppIconSize(int pixelSize) {
        if (appIcon != null) {
            // The cast holds because initView adds appIcon to a LinearLayout with LinearLayout
            // params; requestLayout applies the new square size.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appIcon.getLayoutParams();
            layoutParams.height = pixelSize;
            layoutParams.width = pixelSize;
            appIcon.requestLayout();
        }
    }

    /**
     * 设置源名字的字体大小
     *
     * @param size
     */
    public void setAppNameTxtSize(int size) {
        if (appNameTxt != null) {
            // The size is taken as raw pixels, so the user's font scale does not change it.
            appNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setSourceSelected(boolean isSelected) {
        if (appNameTxt != null) {
            // The name's colour comes from the state list pop_source_txt_color, so this flag picks
            // its selected or normal colour.
            appNameTxt.setSelected(isSelected);
        }
    }

    /**
     * Runs from the constructor. The icon is square, using pop_source_icon_width for both sides,
     * and has the default app image as its background.
     */
    public void initView() {
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);

        // A 3dp margin shared by the icon, the name and the arrow.
        int padding = mActivity.dip2px(3);
        //app图标
        appIcon = new ImageView(mActivity);
        appIcon.setBackgroundResource(R.drawable.ic_app_default);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.pop_source_icon_width),
                getActivity().getThemeDimensionPixel(R.dimen.pop_source_icon_width));
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = mActivity.dip2px(2);
        mRootView.addView(appIcon, layoutParams);

        //appname
        appNameTxt = new TextView(mActivity);
        appNameTxt.setText("腾讯视频");
        appNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
        appNameTxt.setTextColor(mActivity.getThemeColorStateList(R.color.pop_source_txt_color));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = padding;
        layoutParams.topMargin = padding;
        layoutParams.rightMargin = padding;

        mRootView.addView(appNameTxt, layoutParams);

        arrowView = new ImageView(mActivity);
        // Hidden until setArrowViewVisibility(true) is called.
        arrowView.setVisibility(View.GONE);
        arrowView.setImageResource(R.drawable.arrow_up);
        int width = getActivity().getThemeDimensionPixel(R.dimen.video_source_arrow_width);
        layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.rightMargin = padding;
        mRootView.addView(arrowView, layoutParams);
    }

    public void setupHolder() {
        AppInfo appInfo = this.getData();
        // With no data the row is GONE and takes no space; with data it is shown again, which
        // matters when the holder is rebound.
        if(appInfo == null){
            mRootView.setVisibility(View.GONE);
            return ;
        }else{
            mRootView.setVisibility(View.VISIBLE);
        }
        this.setAppNameTxt(appInfo.getAppName());
    }

    /**
     * Cancels the current key before loading it again, and clears the previous image so only the
     * default background shows until the new icon arrives.
     */
    public void loadImages() {
        mLoader.cancel(getAppIconKey(), this);
        setAppIcon(null);
        mLoader.load(getAppIconKey(), this);
    }

    public void cancelLoadImages() {
        mLoader.cancel(getAppIconKey(), this);
    }

    /**
     * 从内存缓存获取图标
     *
     * @param key
     */
    public Drawable getCachedImage(Object key) {
        // Returns a hit only when icons are enabled and the key is the current icon URL; any other
        // key yields null even if cached.
        if (shouldDisplayImage()) {
            Drawable drawable = ImageMemCache.getImage(key);
            if (drawable != null) {
                if (key.equals(getAppIconKey())) {
                    return drawable;
                }
            }
        }
        return null;
    }

    /**
     * 子线程下载图片
     *
     * @param key
     */
    public Drawable loadInBackground(Object key) {
        // The cache file name is the key's decimal hashCode. A local file is tried first, then the
        // key is cast to String and used as the download URL.
        String tempFileName = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity,
                tempFileName, false);
        if (drawable != null) {
            return drawable;
        }

        drawable = AsyncImageLoader.downloadImage(mActivity, tempFileName,
                (String) key, false);

        return drawable;
    }

    public boolean onLoadStart(Object key) {
        // A null key or a key from an earlier binding is refused.
        if (key != null && key.equals(getAppIconKey())) {
            return shouldDisplayImage();
        }
        return false;
    }

    public void onLoadComplete(Object key, Drawable value) {
        // The result is cached before any check. The view changes only for a non-null drawable
        // whose key is still the current icon URL, so a late result for a rebound row leaves its
        // icon alone.
        ImageMemCache.putImage(key, value);
        ImageMemCache.keepImage(value);
        if (value != null) {
            if (key.equals(getAppIconKey())) {
                setAppIcon(value);
            }
        }
    }

    public boolean shouldDisplayImage() {
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }
}
