/*
 * Builds and binds one list row that shows a news item and its related app, in one of two
 * hand-built layouts chosen by the page constant given at construction. initView creates the view
 * tree, and setupHolder fills its text from getData() and appInfo, so both must be set first. On
 * the search result page, loadImages and cancelLoadImages drive an AsyncImageLoader that calls
 * back into getCachedImage, onLoadStart, loadInBackground and onLoadComplete. Those callbacks
 * route each drawable to the news image or the app icon by comparing it against the current keys.
 * The mLoaded flag carries state from a memory cache hit to the next completion, where it decides
 * fade animation and display reporting. Clicks on the app area open app details, and
 * addOnClickListener makes the whole row open the news web page.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewsItemInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.IconView;

public class NewsItemInfoHolder extends BaseHolder<NewsItemInfo> implements View.OnClickListener,
        AsyncImageLoader.ImageLoader, ImageItem {
    public static final int NEWS_LIST_PAGE = 0;
    public static final int SEARCH_RESULT_PAGE = 1;
    private TextView mTitle;
    private TextView mAppNameTxt;
    private IconView mNewsImg;
    private TextView mContentTxt;
    private TextView mTime;
    private ImageView mAppIcon;
    private LinearLayout appLayout;
    /**
     * Read by initView, so the constructor sets it before building views. Only NEWS_LIST_PAGE and
     * SEARCH_RESULT_PAGE add child views; any other value leaves an empty root.
     */
    private int mPage = NEWS_LIST_PAGE;
    private RelativeLayout mRootView = null;
    /**
     * True only after getCachedImage found the news image in memory. onLoadComplete then skips
     * animation and display reporting and resets it to false.
     */
    private boolean mLoaded = false;
    private AppInfo appInfo;
    /**
     * Divider exists only in the search layout. On the list page setBottonLineVisibility finds it
     * null and does nothing.
     */
    private View line = null;
    /**
     * Created only for the search page. The image methods return before touching it on the list
     * page.
     */
    private AsyncImageLoader mLoader;

    public NewsItemInfoHolder(MarketBaseActivity activity, NewsItemInfo appInfo,
                              AppInfo appItemInfo, ImageListAdapter adapter, int page) {
        super(activity, appInfo, adapter);
        this.appInfo = appItemInfo;
        this.mPage = page;
        if (page == SEARCH_RESULT_PAGE) {
            mLoader = AsyncImageLoader.getInstance(activity);
        }
        // Must run after mPage is assigned, because the layout branch depends on it.
        initView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Image keys double as download URLs, since loadInBackground casts the key to String and
     * downloads from it. Returns null when no app is attached.
     */
    public String getAppIconKey() {
        if (appInfo == null) {
            return null;
        }
        return appInfo.getIconUrl();
    }

    public String getNewsImgKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getNewsImgUrl();
    }

    public void setAppIcon(Drawable drawable) {
        if (mAppIcon != null) {
            mAppIcon.setBackgroundDrawable(drawable);
        }
    }

    public void setNewsImg(Drawable drawable, boolean isDisplay, boolean anim) {
        if (mNewsImg != null) {
            if (isDisplay) {
                mNewsImg.setForegroundDrawable(drawable, anim);
            } else {
                mNewsImg.setForegroundDrawable(drawable, null, anim);
            }
        }
    }

    public void setNewsImgVisibility(boolean isSHowing) {
        if (mNewsImg != null) {
            mNewsImg.setVisibility(isSHowing ? View.VISIBLE : View.GONE);
        }
    }

    public void setRootViewVisibility(boolean isShowing) {
        if (mRootView != null) {
            mRootView.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleTxt(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setContentTxt(String content) {
        if (mContentTxt != null) {
            mContentTxt.setText(content);
        }
    }

    public void setAppName(String appName) {
        if (mAppNameTxt != null) {
            mAppNameTxt.setText(appName);
        }
    }

    public void setTimeTxt(String time) {
        if (mTime != null) {
            mTime.setText(time);
        }
    }

    public void setBottonLineVisibility(boolean isShow) {
        if (line != null) {
            line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void initView() {

        // Root background and 12dp side padding are shared by both layouts. The rest of the tree
        // depends on mPage.
        mRootView = new RelativeLayout(getActivity());
        mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));

        int padding = mActivity.dip2px(12);


        if (mPage == NEWS_LIST_PAGE) {
            mRootView.setPadding(padding,
                    mActivity.dip2px(5f),
                    padding,
                    mActivity.dip2px(5f));
            LinearLayout baseView = new LinearLayout(mActivity);
            baseView.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams baseParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Leaves 36dp on the right so the text column does not run under the arrow aligned to
            // the parent's right edge.
            baseParam.rightMargin = mActivity.dip2px(36f);
            mRootView.addView(baseView, baseParam);


            mTitle = new TextView(mActivity);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
            mTitle.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
            mTitle.setSingleLine(true);
            mTitle.setEllipsize(TruncateAt.END);
            mTitle.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams newsParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            newsParams.topMargin = mActivity.dip2px(3f);
            baseView.addView(mTitle, newsParams);

            mContentTxt = new TextView(mActivity);
            mContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
            mContentTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            mContentTxt.setMaxLines(2);
            mContentTxt.setEllipsize(TruncateAt.END);
            // Reuses newsParams, so the content text also gets the title's 3dp top margin.
            baseView.addView(mContentTxt, newsParams);

            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            mAppNameTxt = new TextView(mActivity);
            mAppNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
            mAppNameTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            mAppNameTxt.setSingleLine(true);
            mAppNameTxt.setEllipsize(TruncateAt.END);
            mAppNameTxt.setGravity(Gravity.CENTER_VERTICAL);
            // In the list layout the app name itself is the click target that onClick checks. In
            // the search layout the whole appLayout plays that role.
            mAppNameTxt.setOnClickListener(this);
            mAppNameTxt.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
            LinearLayout.LayoutParams appNameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            appNameParams.rightMargin = mActivity.dip2px(5f);
            layout.addView(mAppNameTxt, appNameParams);

            TextView linTxt = new TextView(mActivity);
            linTxt.setText("|");
            linTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            linTxt.setGravity(Gravity.CENTER_VERTICAL);
            // Reuses appNameParams, so the "|" separator also gets a 5dp right margin before the
            // time.
            layout.addView(linTxt, appNameParams);

            mTime = new TextView(mActivity);
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
            mTime.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            mTime.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            timeParams.leftMargin = mActivity.dip2px(3f);
            layout.addView(mTime, timeParams);


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = mActivity.dip2px(2);
            baseView.addView(layout, layoutParams);

            ImageView arrowView = new ImageView(mActivity);
            arrowView.setBackgroundResource(R.drawable.arrow_right_sigle);
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mRootView.addView(arrowView, arrowParams);

        } else if (mPage == SEARCH_RESULT_PAGE) {
            RelativeLayout baseRelativeLayout = new RelativeLayout(mActivity);
            baseRelativeLayout.setPadding(padding, 0, padding, 0);
            RelativeLayout.LayoutParams baseParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mRootView.addView(baseRelativeLayout, baseParam);

            // 新闻图标
            mNewsImg = new IconView(getActivity());
            // Ids 10 and 2 are used as anchors by the RIGHT_OF rules below, placing the text block
            // after the image and the time after the app row.
            mNewsImg.setId(10);
            mNewsImg.setBackgroundResource(R.drawable.bg_subject_thumbnail);
            mNewsImg.setScaleSize(mActivity.dip2px(40f),
                    mActivity.dip2px(40f), true);
            mNewsImg.setDefaultResource(R.drawable.ic_app_default);
            // Starts hidden. loadImages only requests the news image once setNewsImgVisibility has
            // made it visible.
            mNewsImg.setVisibility(View.GONE);
            RelativeLayout.LayoutParams newsImgParams = new RelativeLayout.LayoutParams(
                    getActivity().getThemeDimensionPixel(R.dimen.news_img_width),
                    getActivity().getThemeDimensionPixel(R.dimen.news_img_height)
            );
            newsImgParams.rightMargin = mActivity.dip2px(10f);
            newsImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            baseRelativeLayout.addView(mNewsImg, newsImgParams);

            // 文字相关信息
            RelativeLayout textInfoLayout = new RelativeLayout(mActivity);

            mTitle = new TextView(mActivity);
            mTitle.setId(1);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
            mTitle.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
            mTitle.setSingleLine(true);
            mTitle.setEllipsize(TruncateAt.END);
            mTitle.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams newsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textInfoLayout.addView(mTitle, newsParams);

            // app相关信息
            appLayout = new LinearLayout(mActivity);
            appLayout.setId(2);
            appLayout.setOrientation(LinearLayout.HORIZONTAL);
            appLayout.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
            appLayout.setGravity(Gravity.CENTER_VERTICAL);
            appLayout.setOnClickListener(this);
            RelativeLayout.LayoutParams mAppParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAppParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mAppParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textInfoLayout.addView(appLayout, mAppParams);

            mAppIcon = new ImageView(mActivity);
            mAppIcon.setBackgroundResource(R.drawable.ic_app_default);
            int width = mActivity.getThemeDimensionPixel(R.dimen.news_app_icon_width);
            LinearLayout.LayoutParams appIconParams = new LinearLayout.LayoutParams(width, width);
            appLayout.addView(mAppIcon, appIconParams);

            mAppNameTxt = new TextView(mActivity);
            mAppNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
            mAppNameTxt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            mAppNameTxt.setSingleLine(true);
            mAppNameTxt.setEllipsize(TruncateAt.END);
            mAppNameTxt.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams appNameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            appNameParams.leftMargin = mActivity.dip2px(3f);
            appLayout.addView(mAppNameTxt, appNameParams);

            mTime = new TextView(mActivity);
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
            mTime.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
            mTime.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            timeParams.addRule(RelativeLayout.RIGHT_OF, appLayout.getId());
            timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            timeParams.leftMargin = mActivity.dip2px(10f);
            textInfoLayout.addView(mTime, timeParams);

            // Gives the text block the news image's height. With the title at its top and the app
            // row and time at its bottom, both text lines align with the image edges.
            RelativeLayout.LayoutParams txtInfoParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    getActivity().getThemeDimensionPixel(R.dimen.news_img_height));
            txtInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            txtInfoParams.addRule(RelativeLayout.RIGHT_OF, mNewsImg.getId());
            baseRelativeLayout.addView(textInfoLayout, txtInfoParams);

            // 尾部 分割线
            line = new View(getActivity());
            line.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    1);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRootView.addView(line, lineParams);


            // Sets this as the row listener, but onClick only reacts to the app views. A row click
            // does nothing until addOnClickListener replaces this listener.
            mRootView.setOnClickListener(this);
        }
    }

    /**
     * Replaces any existing row listener. A click records the path and the ad click, then opens
     * the news URL in AreaListWebPageActivity with title, share data and type 3. The app is
     * attached as extra data only when the search-news bottom download preference is on.
     */
    public void addOnClickListener() {
        if (mRootView != null) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getData() == null) {
                        return;
                    }
                    PathAnalysis.append(6357010L);
                    AdsAnalyze.getInstance().clicked(getData());
                    Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
                    intent.putExtra("EXTRA_URL", getData().getNewsDetailUrl());
                    intent.putExtra("EXTRA_TITLE", getData().getNewsTitle());
                    if (DataPref.getInstance(getActivity()).isSearchNewsEnableBottomDownload()) {
                        intent.putExtra("EXTRA_DATA", appInfo);
                    }
                    intent.putExtra("EXTRA_SHARE", getData().getNewsShare());
                    intent.putExtra("EXTRA_TYPE", 3);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The path code depends on the page. An app with appFrom 2 goes to the third-party wap
        // detail. Any other app opens AppDetailsActivity with data type 2 and the AppInfo.
        if (v == appLayout || v == mAppNameTxt) {
            if (mPage == SEARCH_RESULT_PAGE) {
                PathAnalysis.append(6357011L);
            } else if (mPage == NEWS_LIST_PAGE) {
                PathAnalysis.append(6553602L);
            }
            AdsAnalyze.getInstance().clicked(appInfo);
            if (appInfo.getAppFrom() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(mActivity, appInfo);
            } else {
                Intent intent = new Intent(mActivity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Sets news and app together, because setupHolder binds nothing unless both are present.
     */
    public void setData(NewsItemInfo newsInfo, AppInfo appInfo) {
        super.setData(newsInfo);
        this.appInfo = appInfo;
    }

    public void setupHolder() {
        NewsItemInfo newsInfo = getData();
        // With either value missing it returns early and leaves whatever text the views already
        // show.
        if (newsInfo == null || appInfo == null) {
            return;
        }
        // Only the list page has a content view. The search page binds title, app name and time
        // only.
        if (mPage == SEARCH_RESULT_PAGE) {
            setTitleTxt(newsInfo.getNewsTitle());
            setAppName(appInfo.getAppName());
            setTimeTxt(newsInfo.getNewsTime());
        } else if (mPage == NEWS_LIST_PAGE) {
            setTitleTxt(newsInfo.getNewsTitle());
            setContentTxt(newsInfo.getNewsContent());
            setAppName(appInfo.getAppName());
            setTimeTxt(newsInfo.getNewsTime());
        }
    }

    private boolean shouldDisplayImage() {
        return SettingsManager.getInstance(getActivity()).isShowIcon();
    }

    @Override
    public void loadImages() {
        if (mPage == NEWS_LIST_PAGE) {
            return;
        }
        // Cancels any pending request for this key, clears mLoaded and blanks the image before
        // reloading, so the old drawable is not left up while the new one loads. The app icon is
        // reloaded whether or not the news image is shown.
        if (mNewsImg.getVisibility() == View.VISIBLE) {
            mLoader.cancel(getNewsImgKey(), this);
            mLoaded = false;
            setNewsImg(null, true, false);
            mLoader.load(getNewsImgKey(), this);
        }
        mLoader.cancel(getAppIconKey(), this);
        setAppIcon(null);
        mLoader.load(getAppIconKey(), this);
    }

    @Override
    public void cancelLoadImages() {
        if (mPage == NEWS_LIST_PAGE) {
            return;
        }
        // Clears mLoaded as well, so a later completion is treated as a fresh, animated load.
        mLoader.cancel(getNewsImgKey(), this);
        mLoaded = false;
        mLoader.cancel(getAppIconKey(), this);
    }

    @Override
    public Drawable getCachedImage(Object key) {
        Drawable drawable = ImageMemCache.getImage(key);
        // Only a memory hit for the news image sets mLoaded; an app icon hit does not touch it.
        if (drawable != null && getNewsImgKey().equals(key)) {
            mLoaded = true;
        }
        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        if (key == null) {
            return null;
        }
        // The local cache name is the key's hashCode as a decimal string. A miss there falls back
        // to downloading from the key as a URL under the same name.
        String key2 = String.valueOf(key.hashCode());
        Drawable drawable = null;
        drawable = AsyncImageLoader.loadLocalImage(mActivity, key2, false);
        if (drawable != null) {
            return drawable;
        }
        drawable = AsyncImageLoader.downloadImage(mActivity, key2, (String) key, false);
        return drawable;
    }

    @Override
    public boolean onLoadStart(Object key) {
        if (key == null) {
            return false;
        }
        // A key matching neither current key, for example one requested before the row got new
        // data, is refused. A matching key still loads only when the settings allow icons to be
        // shown.
        if (!getAppIconKey().equals(key)
                && !getNewsImgKey().equals(key)) {
            return false;
        }
        return shouldDisplayImage();
    }

    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(getNewsImgKey()) != null;
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        // Every finished drawable goes into the memory cache and is kept, so a later
        // getCachedImage for the same key can return it directly.
        ImageMemCache.putImage(key, drawable);
        ImageMemCache.keepImage(drawable);
        if (getNewsImgKey().equals(key)) {
            // When the image was not a memory hit (mLoaded false), it fades in and a display is
            // reported if the row is displayed. The flag is then reset for the next load.
            setNewsImg(drawable, false, !mLoaded);
            if (!mLoaded && isDisplayed()) {
                analysisDisplay();
            }
            mLoaded = false;

        } else if (getAppIconKey().equals(key)) {
            setAppIcon(drawable);
        }
    }
}
