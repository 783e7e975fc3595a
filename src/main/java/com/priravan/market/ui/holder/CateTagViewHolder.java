/*
 * Builds one row of a category list in code. A left cell one third of the screen wide shows the
 * category icon and name. A right area two thirds wide holds the category's tags in a two-column
 * grid with divider lines. The view tree is built once in the constructor. setCateTags then stores
 * the category and fills the title and tag grid, so it must run before loadImages,
 * cancelLoadImages or the image callbacks, which all read that category. Taps on the left cell or
 * on a tag go to the listener set with setOnCategoryItemClickListener. The category icon loads
 * through AsyncImageLoader with this holder as the callback, while each tag's corner image uses a
 * callback of its own.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.widget.IconView;

import java.util.List;

public class CateTagViewHolder extends BaseHolder<CategoryInfo> implements ImageItem, AsyncImageLoader.ImageLoader {

    /**
     * Receives both kinds of click; while it is null, taps do nothing.
     */
    private OnCategroyItemClickListener mListener;

    private LinearLayout mRootView;


    private TextView mTxtCateTitle;
    private LinearLayout mTagRootView;
    private MarketBaseActivity mActivity;

    private IconView mIcon;

    /**
     * Set when the icon comes from the memory cache, so onLoadComplete shows it without the fade
     * used for fresh loads; each loadImages resets it.
     */
    private boolean mLoadFromMem = false;

    /**
     * The category shown; it stays null until setCateTags, because the constructor passes its item
     * only to the base class.
     */
    private CategoryInfo mCategoryInfo;

    /**
     * One third of the screen width. The left cell takes one width and the tag area two, e.g. 360
     * and 720 pixels on a 1080 pixel screen.
     */
    private int mItemWidth = 0;

    /**
     * Divider above the row, which setTopHorizontalLineVisible can hide.
     */
    private View topHorizonTalLine;
    //当前是否是listview中最后一个item
    private boolean mLastItem = false;

    /**
     * May be null; shouldRefreshImages then depends on the icon setting alone.
     */
    private MarketBaseListAdapter<CategoryInfo> mAdapter;

    public CateTagViewHolder(MarketBaseActivity pActivity, CategoryInfo pItemInfo
            , MarketBaseListAdapter<CategoryInfo> pAdapter, boolean pLastItem) {
        super(pActivity, pItemInfo, pAdapter);
        mActivity = pActivity;
        mAdapter = pAdapter;
        mLastItem = pLastItem;
        initView();
    }

    public void setCateTags(CategoryInfo pCategoryInfo) {
        mCategoryInfo = pCategoryInfo;
        refreshView();
    }

    public void setOnCategoryItemClickListener(OnCategroyItemClickListener pListener) {
        mListener = pListener;
    }

    /**
     * Builds the fixed view tree: a vertical root with a one pixel top divider, then a horizontal
     * row holding the clickable category cell and the tag container. No data is read here, so the
     * tag grid stays empty until setCateTags runs.
     */
    private void initView() {
        if (mItemWidth == 0)
            mItemWidth = mActivity.getScreenWidth() / 3;// 左侧分类栏占1/3宽度
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_page));

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
        topHorizonTalLine = createHorizontalLine();
        mRootView.addView(topHorizonTalLine, lParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        LinearLayout childrenRoot = new LinearLayout(mActivity);
        childrenRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.addView(childrenRoot, params);

        LinearLayout catateGroyLayout = new LinearLayout(mActivity);
        catateGroyLayout.setOrientation(LinearLayout.VERTICAL);
        catateGroyLayout.setGravity(Gravity.CENTER);
        //点击打开Category页面
        catateGroyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCategoryItemClick(mCategoryInfo);
                }
            }
        });
        catateGroyLayout.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.category_item_bg_color));
        catateGroyLayout.setId(1);
        // After the icon's first layout, later requestLayout calls are dropped, so a new drawable
        // repaints the icon without relaying out the whole row; this relies on the icon keeping
        // the fixed size from its layout params.
        mIcon = new IconView(mActivity) {
            boolean isLayouted = false;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                isLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            public void requestLayout() {
                //布局完成后不再请求重新布局
                if (isLayouted)
                    return;
                super.requestLayout();
            }
        };
        mIcon.setId(1);
        mIcon.setDefaultResource(R.drawable.ic_app_default);
        int iconWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_title_icon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        catateGroyLayout.addView(mIcon, lp);
        mTxtCateTitle = new TextView(mActivity);
        mTxtCateTitle.setId(3);
        int txtSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.general_rule_f_6);
        mTxtCateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mTxtCateTitle.setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_5));
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tparams.gravity = Gravity.CENTER_HORIZONTAL;
        tparams.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_title_margin);
        catateGroyLayout.addView(mTxtCateTitle, tparams);
        // The width is fixed, not weighted, and the tag area beside it takes the other two thirds.
        LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.FILL_PARENT);
        childrenRoot.addView(catateGroyLayout, cLayoutParams);


        mTagRootView = new LinearLayout(mActivity);
        mTagRootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mItemWidth * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        childrenRoot.addView(mTagRootView, params2);

    }


    /**
     * 计算出纵向有几个子栏目，添加在当前layout容器中
     */
    private void addTagView() {
        // Old rows are removed first, so a rebind with fewer tags leaves no stale cells. With no
        // tags the area stays empty and only a log line is written.
        List<CategoryTag> tags = mCategoryInfo.getTags();
        mTagRootView.removeAllViews();
        if (tags == null || tags.size() == 0) {
            LogUtils.e("tags ==" + (tags == null ? "null" : " not null"));
            return;
        }
        // The row count is half the tag count rounded up, but never fewer than two. 5 tags give
        // 2.5 + 1 = 3.5, cut to 3 rows. 1 or 2 tags give 1 row, raised to 2, so a short list still
        // fills two fixed-height rows, with blank cells where there are no tags.
        int lineCount = (int) (tags.size() % 2F == 0F ? tags.size() / 2F : (tags.size() / 2F + 1F));
        if (lineCount == 1) {
            lineCount = 2;
        }
        //一行两个格子
        int colum = 2;
        // Each row starts with a vertical divider. One more goes between the columns when the
        // first cell holds a tag. Both cells share the width with weight 1.
        for (int i = 0; i < lineCount; i++) {
            LinearLayout hLayout = new LinearLayout(mActivity);
            View vLine = createVerticalLine();
            RelativeLayout.LayoutParams vlineParams = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.FILL_PARENT);
            hLayout.addView(vLine, vlineParams);
            for (int j = 0; j < colum; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                //横向格子与数据之间的映射
                int index = i * colum + j;
                if (index >= tags.size()) {
                    hLayout.addView(new View(mActivity), params);
                } else {
                    hLayout.addView(createTagItemView(tags.get(index)), params);
                    if (j < 1) {
                        vLine = createVerticalLine();
                        vlineParams = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.FILL_PARENT);
                        hLayout.addView(vLine, vlineParams);
                    }
                }
            }
            LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_item_height));
            mTagRootView.addView(hLayout, hParams);
            // Horizontal dividers go only between rows, not after the last one.
            if (i < lineCount - 1) {
                View hLine = createHorizontalLine();
                LinearLayout.LayoutParams hLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                mTagRootView.addView(hLine, hLineParams);
            }
        }

    }


    /**
     * 创建选项item
     */
    private View createTagItemView(final CategoryTag categoryTag) {
        // Reports the tag as displayed each time its view is built, which is on every setCateTags.
        AdsAnalyze.getInstance().displayed(categoryTag);
        RelativeLayout tItemLayout = new RelativeLayout(mActivity);
        TextView tagTextItem = new TextView(mActivity);
        //显示区 item点击跳转
        tagTextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCategoryTagItemClick(mCategoryInfo, categoryTag);
                }
            }
        });
        tagTextItem.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.category_item_bg_color));
        tagTextItem.setGravity(Gravity.CENTER);
        tagTextItem.setText(categoryTag.getTagName());
        int txtSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.general_rule_f_2);
        tagTextItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        tagTextItem.setTextColor(mActivity.getResources().getColor(R.color.general_rule_c_5));
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        tItemLayout.addView(tagTextItem, tParams);
        //右边的图标
        final ImageView feature = new ImageView(mActivity);
        // Small image pinned to the cell's top right corner, 14 by 18 dp; it stays empty when the
        // tag has no icon URL.
        RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(mActivity.dip2px(14), mActivity.dip2px(18));
        fparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        fparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tItemLayout.addView(feature, fparams);
        String featuredUrl = categoryTag.getTagIcon();
        if (StringUtils.isEmpty(featuredUrl) == false) {
            // Uses its own callback rather than the holder. Its onLoadStart returns true for every
            // key, so tag images load regardless of the icon setting or the adapter's state.
            AsyncImageLoader.getInstance(mActivity).load(featuredUrl, new AsyncImageLoader.ImageLoader() {
                @Override
                public boolean onLoadStart(Object pKey) {
                    return true;
                }

                @Override
                public void onLoadComplete(Object pKey, Drawable pDrawable) {
                    // Ignores results for any URL other than this tag's current one; a match is
                    // cached in memory and kept before it is shown.
                    if (pKey.equals(categoryTag.getTagIcon())) {
                        ImageMemCache.putIcon(pKey, pDrawable);
                        ImageMemCache.keepIcon(pDrawable);
                        feature.setImageDrawable(pDrawable);
                    }

                }

                @Override
                public Drawable loadInBackground(Object pKey) {
                    // The disk file name is the key's hash code. A saved copy is used first, and
                    // the image is downloaded only when none is found.
                    String fileName = String.valueOf(pKey.hashCode());
                    Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, fileName, false);
                    if (drawable != null) {
                        return drawable;
                    }
                    String sUrl = (String) pKey;
                    drawable = AsyncImageLoader.downloadImage(mActivity, fileName, sUrl, false);
                    return drawable;
                }

                @Override
                public Drawable getCachedImage(Object pKey) {
                    if (pKey.equals(categoryTag.getTagIcon())) {
                        Drawable sDrawable = ImageMemCache.getIcon(pKey);
                        return sDrawable;
                    }
                    return null;
                }
            });
        }
        return tItemLayout;
    }


    /**
     * 竖线
     */
    private View createVerticalLine() {
        View vLine = new View(mActivity);
        Drawable lineDrawable = mActivity.getResDrawable(R.drawable.divider);
        vLine.setBackgroundDrawable(lineDrawable);
        return vLine;
    }

    /**
     * 横线
     *
     * @return
     */
    private View createHorizontalLine() {
        View hLine = new View(mActivity);
        Drawable lineDrawable = mActivity.getResDrawable(R.drawable.divider);
        hLine.setBackgroundDrawable(lineDrawable);
        return hLine;
    }


    /**
     * 顶部横线
     */
    public void setTopHorizontalLineVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden line gives up its one pixel of height.
        if (topHorizonTalLine != null) {
            topHorizonTalLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshView() {
        //初始化
        if (mTxtCateTitle != null) {
            mTxtCateTitle.setText(mCategoryInfo.getName());
        }
        // Rebuilds the whole tag grid each time, creating new views and image loads for every tag.
        addTagView();
    }


    public static interface OnCategroyItemClickListener {
        void onCategoryItemClick(CategoryInfo pInfo);

        void onCategoryTagItemClick(CategoryInfo pCategoryInfo, CategoryTag pInfo);
    }


    /****************
     * ImageLoader
     *******************/

    @Override
    public void loadImages() {
        LogUtils.e("loadImages");
        // Cancels any pending load for this holder and clears the old foreground first, so a
        // recycled row does not show the previous category's icon while the new one loads.
        AsyncImageLoader.getInstance(mActivity).cancel(mCategoryInfo.getIconUrl(), this);
        mIcon.setForegroundDrawable(null);
        // Cleared before the load so that getCachedImage can mark a memory hit for this request.
        mLoadFromMem = false;
        AsyncImageLoader.getInstance(mActivity).load(mCategoryInfo.getIconUrl(), this);
    }

    @Override
    public void cancelLoadImages() {
        AsyncImageLoader.getInstance(mActivity).cancel(mCategoryInfo.getIconUrl(), this);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }


    @Override
    public Drawable getCachedImage(Object pKey) {
        // Only the current category's URL is served from memory. A hit sets mLoadFromMem, so the
        // icon appears without fading.
        if (pKey.equals(mCategoryInfo.getIconUrl())) {
            mLoadFromMem = true;
            return ImageMemCache.getIcon(pKey);
        }
        return null;
    }


    @Override
    public Drawable loadInBackground(Object pKey) {
        // Runs off the main thread; the cast to String assumes keys are the URL strings passed to
        // load.
        String fileName = String.valueOf(pKey.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, fileName, false);
        if (drawable != null) {
            return drawable;
        }
        String sUrl = (String) pKey;
        drawable = AsyncImageLoader.downloadImage(mActivity, fileName, sUrl, false);
        return drawable;
    }

    @Override
    public boolean onLoadStart(Object pKey) {
        // A stale key from an earlier category returns false and is skipped; for the current key,
        // loading depends on shouldRefreshImages.
        if (pKey.equals(mCategoryInfo.getIconUrl())) {
            return shouldRefreshImages();
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object pKey, Drawable pDrawable) {
        // Caches and keeps the drawable, then fades it in only when it did not come from memory.
        if (pKey.equals(mCategoryInfo.getIconUrl())) {
            ImageMemCache.putIcon(pKey, pDrawable);
            ImageMemCache.keepIcon(pDrawable);
            mIcon.setForegroundDrawable(pDrawable, !mLoadFromMem);
        }
    }

    public boolean shouldDisplayImages() {
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }

    public boolean shouldRefreshImages() {
        // With an adapter, images load only when the show-icon setting is on and the adapter's
        // shouldRefreshImage also returns true.
        if (mAdapter != null) {
            return shouldDisplayImages() && mAdapter.shouldRefreshImage();
        }
        return shouldDisplayImages();
    }

}
