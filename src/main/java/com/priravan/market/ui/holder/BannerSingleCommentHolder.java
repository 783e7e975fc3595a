/*
 * Builds a banner list item for a single app review: a header row with a small app icon (static or
 * animated GIF) and the developer name, the app title, the review text, and a comment count pinned
 * to the bottom right of the banner image area. Both constructors and setData fill the text views
 * right after calling super, so the views that viewInit creates must already exist by then. The
 * holder shares mLoader with its parent holder, and every loader callback compares the key against
 * the parent's banner keys and this class's three small-icon keys to decide who handles it.
 * mLoadFromMems and isIconGifAnim carry state between getCachedImage, loadImages, onLoadComplete
 * and setMinIconImage.
 */
package com.priravan.market.ui.holder;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

/**
 * Adds the small-icon header, title and comment-count views on top of the review banner, and takes
 * part in the parent's image-loading callbacks for the small icon.
 */
public class BannerSingleCommentHolder extends BannerSingleWithReviewHolder {

    private TextView mTitle;
    private TextView mCommentCount;
    private TextView mDeveloperName;
    private IconView appIcon;
    private GifImageView appGificon;
    private LinearLayout nameLayout;

    /**
     * Key of the last small static icon request, kept so loadImages and cancelLoadImages can
     * cancel that request.
     */
    private Object mImageKeys;

    /**
     * True when the GIF icon was not yet in memory when loadImages ran, so the first display of
     * the downloaded movie animates; cleared once the icon is shown.
     */
    private boolean isIconGifAnim = false;
    /**
     * Set by getCachedImage when the small icon is found in memory, so onLoadComplete shows it
     * without the fade animation and then clears it.
     */
    private boolean mLoadFromMems;

    public BannerSingleCommentHolder(MarketBaseActivity context, AbsListView parent,
            BannerCommentInfo data,
            ViewGroup.LayoutParams layoutParams, boolean firstItem, boolean showTitle,
            ImageListAdapter adapter) {
        super(context, parent, data, layoutParams, firstItem, showTitle, adapter);
        // A null data object leaves the views unchanged; a non-null one must have non-null app
        // info.
        if (data != null) {
            mDeveloperName.setText(data.getDeveloperName());
            mTitle.setText(data.getAppInfo().getAppName());
            mCommentCount.setText(data.getAppInfo().getCommentsNumber());
            mTxtReviews.setText(data.getComment());
        }
    }

    public BannerSingleCommentHolder(MarketBaseActivity context, AbsListView parent,
            BannerCommentInfo info, boolean isGPU,
            boolean showTitle, ImageListAdapter adapter) {
        super(context, parent, info, isGPU, showTitle, adapter);
        if (info != null) {
            mDeveloperName.setText(info.getDeveloperName());
            mTitle.setText(info.getAppInfo().getAppName());
            mCommentCount.setText(info.getAppInfo().getCommentsNumber());
            mTxtReviews.setText(info.getComment());
        }
    }

    /**
     * Rebinds a reused holder to new data; the same null rule as the constructors applies.
     */
    public void setData(BannerCommentInfo info) {
        super.setData(info);
        if (info != null) {
            mDeveloperName.setText(info.getDeveloperName());
            mTitle.setText(info.getAppInfo().getAppName());
            mCommentCount.setText(info.getAppInfo().getCommentsNumber());
            mTxtReviews.setText(info.getComment());
        }
    }

    @Override
    public void initView(MarketBaseActivity context) {
        super.initView(context);
        // The base title view is hidden, and the app name is shown in mTitle inside the content
        // view instead.
        mTitleView.setVisibility(View.GONE);
        mRootView.setOnClickListener(this);
        viewInit(context);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing without data, and only banners of type 33 launch anything; other types
        // are ignored.
        if (getData() == null) {
            return;
        }
        if (getData().getType() == 33) {
            PathAnalysis.append(getBannerOperatorClickNode(0));
            AdsAnalyze.getInstance().clicked((getData()));
            // The ad info is copied into the launch parameters before launch, so LaunchManager
            // receives it.
            getData().adsInfoCopy(getData().getLaunchParam());
            LaunchManager.getInstance()
                    .launch(getData().getLaunchParam(), getData().getPosition(), getActivity(),
                            1, getData().getId());
        }

    }

    @Override
    protected int getRecommenderViewHeight() {
        // The height is 0 until nameLayout has been laid out.
        return nameLayout.getHeight();
    }

    /**
     * Builds three blocks in order: the header row at index 0 of mContentView, mTitle at index 1
     * just below it, and the comment-count row added to mIconLayout.
     */
    void viewInit(MarketBaseActivity context) {
        nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        {
            //口碑
            appIcon = new IconView(context);
            // The icon occupies an 18dp square with vertical margins, while its image scale size
            // is set to 28dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    mActivity.dip2px(18),
                    mActivity.dip2px(18));
            lp.topMargin = mActivity.dip2px(6);
            lp.bottomMargin = mActivity.dip2px(5);
            appIcon.setScaleSize(mActivity.dip2px(28), mActivity.dip2px(28), true);
            appIcon.setDefaultResource(R.drawable.ic_app_default);

            // The GIF view has the same 18dp size as appIcon and stays hidden until
            // setMinIconImage finds a cached movie.
            appGificon = new GifImageView(context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    mActivity.dip2px(18),
                    mActivity.dip2px(18));
            lp2.topMargin = mActivity.dip2px(5);
            lp2.bottomMargin = mActivity.dip2px(5);
            appGificon.setLayoutParams(lp2);
            appGificon.setGifViewParams(mActivity.dip2px(18), mActivity.dip2px(18));
            appGificon.setVisibility(View.GONE);

            mDeveloperName = new TextView(context);
            mDeveloperName.setSingleLine();
            mDeveloperName.setEllipsize(TextUtils.TruncateAt.END);
            mDeveloperName
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
            mDeveloperName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mDeveloperName.setTextColor(context.getThemeColor(R.color.item_content));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    mActivity.dip2px(28));
            lp1.leftMargin = mActivity.dip2px(4);
            nameLayout.addView(appIcon, lp);
            nameLayout.addView(appGificon, lp2);
            nameLayout.addView(mDeveloperName, lp1);
            setGifIcon(appGificon);
            // Index 0 places the header above the views the parent already added; mTitle then
            // relies on index 1 to sit directly under it.
            mContentView.addView(nameLayout, 0);
        }

        {
            mTitle = new TextView(context);
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
            mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTitle.setTextColor(context.getThemeColor(R.color.general_rule_c_5));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.bottomMargin = (mActivity.dip2px(5));
            mContentView.addView(mTitle, 1, lp1);
        }

        {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(0, 0, mActivity.dip2px(5),
                    mActivity.dip2px(3));
            {
                IconView icon = new IconView(context);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        mActivity.dip2px(11),
                        mActivity.dip2px(12));
                icon.setScaleSize(mActivity.dip2px(11), mActivity.dip2px(12), true);
                icon.setDefaultResource(R.drawable.single_bannicon_er_comment);
                lp1.rightMargin = context.dip2px(2);
                mCommentCount = new TextView(context);
                mCommentCount.setSingleLine();
                mCommentCount.setEllipsize(TextUtils.TruncateAt.END);
                mCommentCount
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
                mCommentCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                mCommentCount.setTextColor(context.getThemeColor(R.color.item_content));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(icon, lp1);
                layout.addView(mCommentCount, lp);
            }
            // Aligns the comment-count row to the bottom-right corner of the image area.
            rp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mIconLayout.addView(layout, rp);
        }
    }

    /**
     * The three getters return null when no data is bound, and callers pass that null on to
     * ImageUtils.isGifFile and ImageMemCache.
     */
    private Object getMinImageWifiUrl() {
        if (getData() == null) {
            return null;
        }
        return getData().getAppInfo().getIconRawUrl();
    }

    private Object getMinImageKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getAppInfo().getIconUrl();
    }

    private String getMinIconGifUrl() {
        if (getData() == null) {
            return null;
        }
        return getData().getAppInfo().getIconGifUrl();
    }

    public void setMinIconImage(Drawable drawable) {
        setMinIconImage(drawable, false);
    }

    @Override
    public void refreshGifState() {
        super.refreshGifState();
        // Also applies the adapter's GIF state to the small header GIF, not only to the parent's
        // GIF.
        refreshGifState(getAdapter(), appGificon);
    }

    /**
     * Shows the GIF only when the GIF URL is non-null, is a GIF file and its movie is already in
     * ImageMemCache; otherwise it shows the static drawable, and a null drawable clears it.
     * Example: for a URL ending in .gif with a cached movie, appGificon is shown and appIcon is
     * hidden; before the movie is cached, appIcon shows the drawable.
     */
    public void setMinIconImage(Drawable drawable, boolean isAnimation) {
        if (appIcon != null) {
            Movie movie = null;
            if (getMinIconGifUrl() != null) {
                movie = ImageMemCache.getGifIcon(getMinIconGifUrl());
            }
            if (ImageUtils.isGifFile(getMinIconGifUrl()) && movie != null) {
                // The animation flag is taken once and then reset, so later refreshes of the same
                // movie do not replay the animation.
                appGificon.animated = isIconGifAnim;
                appGificon.setVisibility(View.VISIBLE);
                appIcon.setVisibility(View.GONE);
                appGificon.setMovie(movie);
                isIconGifAnim = false;
                if (getAdapter() != null) {
                    // The GIF pause state follows the adapter's shared GIF state when there is an
                    // adapter.
                    appGificon.setPaused(getAdapter().getGifState());
                }
            } else {
                appIcon.setVisibility(View.VISIBLE);
                appGificon.setVisibility(View.GONE);
                appIcon.setForegroundDrawable(drawable, isAnimation);
            }
        }
    }

    @Override
    public long getBannerOperatorClickNode(int position) {
        // A fixed node value for path analysis, used whatever the position.
        return 25165857L;
    }

    @Override
    public void loadImages() {
        // Cancels the previous small-icon requests, clears the icon, then requests the static icon
        // unless a cached GIF movie can replace it, and always requests the GIF when the URL is a
        // GIF. Example: with a GIF URL and no cached movie, both are loaded and the static icon
        // shows until the movie arrives; with a cached movie, only the GIF request is made.
        super.loadImages();

        mLoader.cancel(mImageKeys, getMinImageWifiUrl(), this);
        if (ImageUtils.isGifFile(getMinIconGifUrl())) {
            mLoader.cancel(getMinIconGifUrl(), this);
        }
        // Clears the icon so a reused holder does not show the previous app's icon while loading.
        setMinIconImage(null);
        mLoadFromMems = false;
        mImageKeys = getMinImageKey();
        // Decided before loading: a GIF that still has to be downloaded will animate when it first
        // appears.
        isIconGifAnim = ImageMemCache.getGifIcon(getMinIconGifUrl()) == null;
        if (!ImageUtils.isGifFile(getMinIconGifUrl())
                || ImageMemCache.getGifIcon(getMinIconGifUrl()) == null) {
            mLoader.load(mImageKeys, getMinImageWifiUrl(), this);
        }
        if (ImageUtils.isGifFile(getMinIconGifUrl())) {
            mLoader.load(getMinIconGifUrl(), this);
        }

    }

    @Override
    public void cancelLoadImages() {
        super.cancelLoadImages();
        mLoader.cancel(mImageKeys, getMinImageWifiUrl(), this);
        if (ImageUtils.isGifFile(getMinIconGifUrl())) {
            mLoader.cancel(getMinIconGifUrl(), this);
        }
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // The parent's GIF key is checked first, so if it equals the small GIF URL the parent
        // handles it.
        if (key.equals(getIconGifUrl())) {
            return super.loadInBackground(key);
        } else if (key.equals(getMinIconGifUrl())) {
            return getGifIcon(getMinIconGifUrl(),
                    AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
        } else if (key.equals(getImageKey()) || key.equals(getImageWifiUrl())) {
            return super.loadInBackground(key);
        } else {
            // Any other key is treated as the small static icon URL: the local cache is tried
            // under the key's hash code string, and otherwise the key, cast to String, is
            // downloaded.
            String k = String.valueOf(key.hashCode());
            Drawable dr = AsyncImageLoader.loadLocalImage(getActivity(), k, false,
                    AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
            if (dr != null) {
                return dr;
            } else {
                return AsyncImageLoader
                        .downloadImage(getActivity(), k, (String) key, false,
                                AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
            }
        }
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Known keys load only while shouldDisplayImage allows it; any other key is refused with
        // false.
        if (key.equals(mImageKeys) || key.equals(getMinImageWifiUrl()) ||
                key.equals(getMinIconGifUrl())) {
            return shouldDisplayImage();
        } else if (key.equals(getImageKey()) || key.equals(getImageWifiUrl()) ||
                key.equals(getIconGifUrl())) {
            return shouldDisplayImage();
        } else {
            return false;
        }
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        // The parent's GIF key goes to the parent only once its movie is in memory; otherwise the
        // key falls through to the branches below.
        if (key.equals(getImageKey()) || key.equals(getImageWifiUrl())
                || (key.equals(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null)) {
            super.onLoadComplete(key, drawable);
        } else if (key.equals(getMinImageKey()) || key.equals(getMinImageWifiUrl())) {
            // The small icon is stored and kept in ImageMemCache so getCachedImage can return it
            // on later binds.
            ImageMemCache.putImage(key, drawable);
            ImageMemCache.keepImage(drawable);
            // A memory hit is shown without animation; a fresh load is shown with animation and
            // counts as a display for analysis when the item is visible.
            if (mLoadFromMems) {
                setMinIconImage(drawable, false);
                mLoadFromMems = false;
            } else {
                setMinIconImage(drawable, true);
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            isIconGifAnim = false;
        } else if (key.equals(getMinIconGifUrl())) {
            // A finished GIF is ignored unless its movie is now cached; setMinIconImage then
            // chooses the movie over the drawable.
            if (ImageMemCache.getGifIcon(getMinIconGifUrl()) == null) {
                return;
            }
            setMinIconImage(drawable, false);
        }
    }

    @Override
    protected boolean isImageInMem() {
        // Only the parent banner image and GIF are checked, not the small header icon.
        return ImageMemCache.getImage(getImageKey()) != null ||
                ImageMemCache.getGifIcon(getIconGifUrl()) != null ||
                ImageMemCache.getImage(getImageWifiUrl()) != null;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Nothing is returned from cache while images should not be displayed.
        if (!shouldDisplayImage()) {
            return null;
        }
        if (key.equals(getImageKey()) || key.equals(getImageWifiUrl()) || key.equals(getIconGifUrl())) {
            return super.getCachedImage(key);
        } else if (key.equals(getMinImageKey()) || key.equals(getMinImageWifiUrl())
                || key.equals(getMinIconGifUrl())) {
            // All three small-icon keys return the static icon stored under getMinImageKey, and a
            // hit sets mLoadFromMems so onLoadComplete shows it without animation.
            Drawable drawable = ImageMemCache.getImage(getMinImageKey());
            if (drawable != null && !mLoadFromMems) {
                mLoadFromMems = true;
            }
            return drawable;
        } else {
            return null;
        }
    }

}
