/*
 * Builds a list row with a header (business tag, title and a "more" action), an optional
 * description, and a horizontally scrolling ParallaxScrollView whose background is a banner image
 * and whose content is a transparent spacer followed by app item holders. The constructor first
 * computes pixel sizes from the screen width, then builds the views and all DISPLAYDEFAULT child
 * holders once; setupHolder later binds a FourColumnsBanner to them and shows only as many as the
 * banner has apps. The scroll view reports its offset through Callback, which saves the offset
 * into the data and reports exposure for items that enter the screen. The background image loads
 * through AsyncImageLoader using a 3G and a Wi-Fi URL key plus the shared memory cache. Clicks are
 * recorded in path and ad analytics, then launched through LaunchManager, AdsManager or an app
 * detail screen.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.ParallaxScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滑动的多应用横幅
 */
public class BannerMultipleFlowHolder extends BaseHolder<FourColumnsBanner>
        implements ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener,
        ParallaxScrollView.PositionCallback {

    /**
     * 日志标志
     */
    public static final String TAG = "BannerMultipleFlowHolder";

    /**
     * Number of child item holders created in createChildrenHolder and the upper bound returned by
     * getRealItemCnt, so the holders list always has at least getRealItemCnt entries to index.
     */
    public static final int DISPLAYDEFAULT = 8;

    /**
     * 根视图
     */
    private LinearLayout mRootView;

    /**
     * 大图ImageView
     */
    protected ImageView bodyBackgroundImg;


    /**
     * 流程容器
     */
    protected LinearLayout bodyImgFlowLayout;

    /**
     * 容器
     */
    protected ParallaxScrollView parallaxSV;

    /**
     * 描述文本
     */
    protected TextView bodyDescTxt;

    /**
     * title layout
     */
    protected RelativeLayout headerTitleLayout;

    /**
     * 标题类型提示
     */
    protected TextView headerTypeTxt;
    /**
     * 标题文本
     */
    protected TextView headerTitleTxt;
    /**
     * 查看更多按钮
     */
    protected TextView headerActionTxt;

    /**
     * LayoutParams
     */
    private LayoutParams lp;

    /**
     * RelativeLayout.LayoutParams
     */
    private RelativeLayout.LayoutParams rp;

    /**
     * Image key
     */
    private Object mImageKey;

    /**
     * 图片异步加载器
     */
    private AsyncImageLoader mLoader;

    /**
     * 是否是从内存加载的图片
     */
    private boolean mLoadFromMem = false;

    /**
     * Screen width in pixels, captured once in cacluteData; all the layout values below are
     * derived from it.
     */
    protected int mScreenWidth = 0;
    //子item的宽度
    protected int itemWidth = 0;

    //左侧空白填充
    private View blankView;

    //item之间的间隔
    protected int itemMargin = 0;

    //空白部分的宽度
    protected int blankWidth = 0;

    //每个item的左边距离屏幕边线的距离
    protected int itemLeft = 0;

    //每个item的右边距离屏幕边线的距离
    protected int itemRight = 0;

    //滑动时出现第几个图片，用于判读第几个图片曝光
    protected int scrollCount = -1;

    //隐藏的item的宽度
    protected int itemHideWidth = 0;

    /**
     * Source of analytics node ids for clicks; when it is null the three getBanner...Node methods
     * return 0.
     */
    protected OpNodeCallBack mOpNodeCallBack;

    /**
     * Filled once by createChildrenHolder with DISPLAYDEFAULT holders; later binds reuse them and
     * only toggle visibility.
     */
    private List<DownloadRecommendHolder> holders = new ArrayList<DownloadRecommendHolder>();

    /**
     * Background image height ratio handed to the scroll view; 0 means the scroll view's own
     * IMAGE_RATIO_DENSITY_HEIGH is used.
     */
    private float imgRatioDensity = 0.0f;

    /**
     * Sizes must be computed before initView, because initView passes blankWidth to the scroll
     * view and createChildrenHolder uses itemWidth and itemMargin. imgRatioDensity is assigned
     * before initView builds the scroll view whose override reads it.
     */
    public BannerMultipleFlowHolder(MarketBaseActivity activity, FourColumnsBanner content, ImageListAdapter parentAdapter,
                                    boolean isInHeader, OpNodeCallBack callBack, float imgRatioDensity) {
        super(activity, content, parentAdapter, isInHeader);
        // A null callback leaves mOpNodeCallBack null, which makes every click node lookup return
        // 0.
        if (callBack != null) {
            mOpNodeCallBack = callBack;
        }
        mLoader = AsyncImageLoader.getInstance(getActivity());
        cacluteData();
        this.imgRatioDensity = imgRatioDensity;
        initView();
    }

    public BannerMultipleFlowHolder(MarketBaseActivity activity, FourColumnsBanner content, ImageListAdapter parentAdapter,
                                    boolean isInHeader, OpNodeCallBack callBack) {
        // Delegates with a ratio of 0, so the scroll view falls back to its default image ratio.
        this(activity, content, parentAdapter, isInHeader, callBack, 0.0f);
    }

    public List<DownloadRecommendHolder> getItemHolders() {
        return holders;
    }

    /**
     * Order matters: getBlankWidth reads itemWidth and itemMargin, and getItemHideWidth reads
     * blankWidth, so each value must be set before the next one is computed.
     */
    public void cacluteData() {
        mScreenWidth = getActivity().getScreenWidth();
        itemWidth = getItemWidth();
        itemMargin = getItemMargin();
        blankWidth = getBlankWidth();
        itemHideWidth = getItemHideWidth();
    }

    /**
     * 获取每个小图片的宽度
     *
     * @return
     */
    public int getItemWidth() {
        return getActivity().dip2px(85.0f);
    }

    /**
     * Counts how many item slots (item plus margin) are needed to cover the screen width left of
     * the spacer, rounding up, and returns how far that last slot overhangs the right edge.
     * Example: screen 1080, blank 261, item 255, margin 6: 819/261 rounds up to 4, and 261 + 261*4
     * - 1080 gives 225.
     */
    public int getItemHideWidth() {
        int tempHideWidth = (int) Math.ceil(((mScreenWidth - blankWidth) * 1f) / (itemWidth + itemMargin));
        int hideWidth = blankWidth + (itemMargin + itemWidth) * tempHideWidth - mScreenWidth;

        return hideWidth;
    }

    /**
     * 获取小图之间的间隔
     *
     * @return
     */
    public int getItemMargin() {
        return getActivity().dip2px(2.0f);
    }

    /**
     * 获取空白部分的宽度
     *
     * @return
     */
    public int getBlankWidth() {
        // Leaves room for three full items, four margins and a 10dp inset; the remainder becomes
        // the left spacer. With screen 1080, item 255, margin 6 and a 30-pixel inset this is 1080
        // - 819 = 261.
        int blankWidth = mScreenWidth - (itemWidth * 3 + itemMargin * 4 + mActivity.dip2px(10.0f));
        LogUtils.e("ParallexView left blank width:" + blankWidth);
        return blankWidth;
    }

    /**
     * Number of items actually shown: the banner's app count capped at DISPLAYDEFAULT, or 0 for an
     * empty list.
     */
    public int getRealItemCnt() {
        return Math.min(DISPLAYDEFAULT, getData().getAppInfoList().size());
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // root view
        mRootView = new LinearLayout(getActivity());
        // Children stack vertically: title row, description, then the scroll strip.
        mRootView.setOrientation(LinearLayout.VERTICAL);
        // title view
        View titleV = createTitleView();
        if (titleV != null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, getTitleViewHeight());
            mRootView.addView(titleV, lp);
        }

        // content desc view
        View descV = createContentDescView();
        if (descV != null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, getContentDescViewHeight());
            mRootView.addView(descV, lp);
        }

        // parallax
        parallaxSV = new ParallaxScrollView(getActivity(), getData(), blankWidth) {
            @Override
            public float getImageRatioDensityHeigh() {
                if (imgRatioDensity != 0.0f) {
                    return imgRatioDensity;
                }
                return IMAGE_RATIO_DENSITY_HEIGH;
            }

            @Override
            public int getItemSize() {
                return getRealItemCnt();
            }

            @Override
            public int getScrollContentBottomMargin() {
                return getScrollItemsBottomMargin();
            }
        };
        parallaxSV.setPositionCallback(this);

        // body imageview
        bodyBackgroundImg = (ImageView) parallaxSV.getBackGroundView();
        bodyBackgroundImg.setOnClickListener(this);

        //content container
        bodyImgFlowLayout = parallaxSV.getContentContainer();

        //空白填充
        blankView = new View(getActivity());
        lp = new LayoutParams(blankWidth, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        bodyImgFlowLayout.addView(blankView, lp);
        blankView.setBackgroundColor(Color.TRANSPARENT);
        blankView.setOnClickListener(this);

        // Must run after the spacer is added so the item views follow it inside the content
        // container.
        createChildrenHolder();

        // Height comes from the scroll view's calImageHeight, so parallaxSV must already exist
        // here.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getBodyImgHeight());
        mRootView.addView(parallaxSV, lp);
    }

    /**
     * Hook for subclasses; 0 adds no space below the scrolling items.
     */
    public int getScrollItemsBottomMargin() {
        return 0;
    }

    public int getTitleViewHeight() {
        return getActivity().getDimensionPixel(R.dimen.banner_multi_title_height);
    }

    public int getContentDescViewHeight() {
        // Reuses the title height dimension for the description row.
        return getActivity().getDimensionPixel(R.dimen.banner_multi_title_height);
    }

    /**
     * 创建标题头
     *
     * @return 新生成的view
     */
    public View createTitleView() {
        // The ids set here and on the tag and action views exist so the title's RIGHT_OF and
        // LEFT_OF rules can refer to them.
        headerTitleLayout = new RelativeLayout(getActivity());
        headerTitleLayout.setId(10);
        headerTitleLayout.setOnClickListener(this);
        headerTitleLayout.setBackgroundDrawable(getActivity()
                .getThemeDrawable(R.drawable.bg_list_item));
        int padding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        headerTitleLayout.setPadding(padding, 0, padding, 0);

        // layout business label
        headerTypeTxt = new TextView(getActivity());
        headerTypeTxt.setId(1);
        headerTypeTxt.setSingleLine();
        headerTypeTxt.setEllipsize(TruncateAt.END);
        // Placeholder label and colour; setBunisessLable replaces or hides them on bind.
        headerTypeTxt.setText("多排");
        headerTypeTxt.setGravity(Gravity.CENTER_VERTICAL);
        headerTypeTxt.setBackgroundColor(Color.RED);
        headerTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        headerTypeTxt.setTextColor(getActivity().getResources().getColor(
                R.color.general_rule_c_1));
        int linePadding = getActivity().dip2px(3.0f);
        headerTypeTxt.setPadding(linePadding, 0, linePadding, 0);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        headerTitleLayout.addView(headerTypeTxt, rp);

        // layout action
        headerActionTxt = new TextView(getActivity());
        headerActionTxt.setId(2);
        headerActionTxt.setSingleLine();
        headerActionTxt.setEllipsize(TruncateAt.END);
        headerActionTxt.setText("更多");
        headerActionTxt.setOnClickListener(this);
        headerActionTxt.setClickable(true);
        headerActionTxt.setTextColor(getActivity().getThemeColor(
                R.color.general_rule_c_7));
        headerActionTxt.setGravity(Gravity.CENTER_VERTICAL);
        headerActionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        headerTitleLayout.addView(headerActionTxt, rp);

        // layout title
        headerTitleTxt = new TextView(getActivity());
        // Placeholder title; setHeaderTitleTxt overwrites it in setupHolder.
        headerTitleTxt.setText("这里是标题!");
        headerTitleTxt.setSingleLine();
        headerTitleTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerTitleTxt.setEllipsize(TruncateAt.END);
        headerTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        headerTitleTxt.setTextColor(getActivity().getResources().getColor(
                R.color.general_rule_c_5));
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Puts the title between the business tag on the left and the action text on the right, so
        // a long title is ellipsized instead of overlapping them.
        rp.addRule(RelativeLayout.RIGHT_OF, headerTypeTxt.getId());
        rp.addRule(RelativeLayout.LEFT_OF, headerActionTxt.getId());
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        int marginLeft = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding);
        rp.leftMargin = marginLeft;
        headerTitleLayout.addView(headerTitleTxt, rp);

        return headerTitleLayout;
    }


    public View createContentDescView() {
        bodyDescTxt = new TextView(getActivity());
        bodyDescTxt.setId(20);
        // Description wraps to at most two lines before being ellipsized.
        bodyDescTxt.setMaxLines(2);
        bodyDescTxt.setEllipsize(TruncateAt.END);
        bodyDescTxt.setTextColor(getActivity().getResources().getColor(
                R.color.item_content));
        bodyDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_2));
        bodyDescTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int padding = getActivity().getDimensionPixel(R.dimen.banner_multi_padding);
        bodyDescTxt.setPadding(padding, 0, padding, 0);
        bodyDescTxt.setOnClickListener(this);
        return bodyDescTxt;
    }

    public int getBodyImgHeight() {
        return parallaxSV.calImageHeight();
    }

    /**
     * Static estimate of the row height before any holder exists: the body height dimension is
     * scaled by screen width over (density * 480 / 1.5), and the title height is added. Example:
     * density 3 and width 1080 give 1080/960 = 1.125, so a 300-pixel body becomes 337 plus the
     * title height. A null activity or list view yields 0.
     */
    public static int getRootHeight(ThemeBasedActivity activity, AbsListView listview) {
        if (activity == null || listview == null) {
            return 0;
        }
        return (int) (activity.getThemeDimenPixelSize(R.dimen.banner_multi_body_height) *
                (((MarketBaseActivity) activity).getScreenWidth() * 1f / (activity.getResources()
                        .getDisplayMetrics().density * 480 / 1.5f)))
                + activity.getThemeDimenPixelSize(R.dimen.banner_multi_title_height);
    }

    /**
     * 重新计算大图竖向位置及内部各标签位置
     */
    public void recaculate() {
        // Passes the current data to the scroll view so it can recompute its image and label
        // positions; it does nothing before initView has built the scroll view.
        if (parallaxSV != null) {
            parallaxSV.setDataForScrollabled(getData());
        }
    }

    /**
     * 设置业务标签文本和背景前景色
     *
     * @param lable
     * @param blv
     *            背景色值
     */
    public void setBunisessLable(CharSequence lable, int blv) {
        // An empty label hides the tag and removes the title's left margin so the title starts at
        // the left padding; a non-empty label restores the margin used in createTitleView.
        if (headerTypeTxt != null) {
            if (!StringUtils.isEmpty(lable)) {
                headerTypeTxt.setVisibility(View.VISIBLE);
                headerTypeTxt.setText(lable);
                headerTypeTxt.setBackgroundColor(blv);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerTitleTxt.getLayoutParams();
                int marginLeft = getActivity().getThemeDimensionPixel(R.dimen.banner_single_opt_padding);
                lp.leftMargin = marginLeft;
                headerTitleTxt.setLayoutParams(lp);
            } else {
                headerTypeTxt.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerTitleTxt.getLayoutParams();
                lp.leftMargin = 0;
                headerTitleTxt.setLayoutParams(lp);
            }
        }
    }

    /**
     * 设置描述标题
     *
     * @param title
     */
    public void setHeaderTitleTxt(CharSequence title) {
        if (headerTitleTxt != null) {
            // The title is passed both as the text and as the highlight argument to the HTML
            // highlight helper.
            headerTitleTxt.setText(StringUtils.getHighLightTextByHtml(
                    title, (String) title));
        }
    }

    /**
     * 设置查看更多按钮的文本内容
     *
     * @param title
     */
    public void setHeaderActionTxt(CharSequence title) {
        if (headerActionTxt != null) {
            headerActionTxt.setText(title);
        }
    }

    /**
     * 获取3G版的图片
     *
     * @return
     */
    private Object getImageKey() {
        // Returns null when no data is bound; loadImages and onLoadStart then have no 3G key to
        // match.
        if (getData() == null) {
            return null;
        }
        return getData().getImage3GUrl();
    }

    /**
     * 获取WIFI版的图片
     *
     * @return
     */
    private Object getImageWifiKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getImageWifiUrl();
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImages() {
        // The previous request is cancelled with the old mImageKey before it is replaced, and the
        // background is reset to the theme placeholder so a recycled row does not show the
        // previous banner while the new one loads.
        mLoader.cancel(mImageKey, getImageWifiKey(), this);
        changeBodyBackgroundImg();
        mImageKey = getImageKey();
        mLoader.load(mImageKey, getImageWifiKey(), this);
    }

    /**
     * 取消图片加载
     */
    @Override
    public void cancelLoadImages() {
        // Uses the key saved by the last loadImages, so it cancels the request that call started.
        mLoader.cancel(mImageKey, getImageWifiKey(), this);
    }

    /**
     * 获取根视图
     */
    @Override
    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * 获取滑动容器
     *
     * @return
     */
    public ParallaxScrollView getParallax() {
        return parallaxSV;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        if (key == null) {
            return null;
        }
        Drawable image = ImageMemCache.getImage(key);
        if (image != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }

        return image;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // The file name used for both the local copy and the download is the key's hash code as
        // text; the local copy is tried first and the network only when it is missing. The key is
        // cast to String for the download URL.
        String uid = String.valueOf(key.hashCode());
        Drawable image = AsyncImageLoader.loadLocalImage(getActivity(), uid,
                false);
        if (image != null) {
            return image;
        }
        image = AsyncImageLoader.downloadImage(getActivity(), uid, (String) key,
                false);
        if (image != null) {
            return image;
        }
        return null;
    }

    @Override
    public boolean onLoadStart(Object key) {
        if (key == null) {
            return false;
        }
        if (key.equals(mImageKey) || key.equals(getImageWifiKey())) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object key, Drawable image) {
        if (key == null) {
            return;
        }
        // Compares against freshly read keys, so an image for data that has since been replaced is
        // ignored. A matching image is cached and kept in memory before being shown.
        if (key.equals(getImageKey()) || key.equals(getImageWifiKey())) {
            ImageMemCache.putImage(key, image);
            ImageMemCache.keepImage(image);
            // An image that came from the memory cache is only shown and the flag cleared; a newly
            // loaded image also reports the banner display when the holder is on screen.
            if (mLoadFromMem) {
                bodyBackgroundImg.setBackgroundDrawable(image);
                mLoadFromMem = false;
            } else {

                bodyBackgroundImg.setBackgroundDrawable(image);
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
        }
    }

    @Override
    protected boolean isImageInMem() {
        return ImageMemCache.getImage(getImageKey()) != null
                || ImageMemCache.getImage(getImageWifiKey()) != null;
    }

    public void refreshState() {
        // Only the first getRealItemCnt holders are refreshed; the rest are hidden and keep stale
        // data.
        if (holders != null && holders.size() > 0) {
            for (int i = 0; i < getRealItemCnt(); i++) {
                holders.get(i).refreshState(null);
            }
        }
    }

    public void setupHolder() {
        // Resetting to -1 makes the next Callback report exposure for every visible item again,
        // since isNeedDisplay always returns true for -1.
        scrollCount = -1;
        FourColumnsBanner data = getData();
        setHeaderTitleTxt(data.getTitle());
        setupChildrenHolder();
        if (parallaxSV != null) {
            // Restores the offset that Callback saved into the data, so a recycled row keeps its
            // scroll position.
            parallaxSV.scrollForebackground(data.getScrollOffset());
        }
        setDesc();
        setBunisessLable(data.getBusinessLable(),
                data.getBusinessBgColor());
        setActionBtnVisible(data);
        // Must run after the root view exists, as it registers mRootView with the hosting
        // activity.
        handleBackGestureTouchEvent();
    }

    protected int getDefaultbodyBackground() {
        return R.drawable.bg_item_pressed_shape;
    }

    /**
     * A theme whose style type is not 0 gets a flat background colour; otherwise the default
     * drawable is used. loadImages calls this before each load so the placeholder matches the
     * theme.
     */
    public void changeBodyBackgroundImg() {
        DetailThemeInfo themeInfo = getActivity().getThemeInfo();
        if (themeInfo != null && themeInfo.getStyleType() != 0) {
            bodyBackgroundImg.setBackgroundColor(themeInfo.getModelBackgroundColor());
        } else {
            bodyBackgroundImg.setBackgroundDrawable(getActivity().getResDrawable(
                    getDefaultbodyBackground()));
        }
    }

    @Override
    public void changeUITheme(DetailThemeInfo themeInfo) {
        // Expects a non-null theme and views already built by initView.
        headerTitleTxt.setTextColor(themeInfo.getTitleColor());
        headerActionTxt.setTextColor(themeInfo.getButtonColor());
        mRootView.setBackgroundColor(themeInfo.getModelBackgroundColor());
    }

    /**
     * Adds the root view to the back-gesture ignore list of whichever of the three activity types
     * hosts it; other activities are left unchanged.
     */
    public void handleBackGestureTouchEvent() {
        // Add back gesture ignore view
        if (getActivity() instanceof AppDetailsActivity) {
            ((AppDetailsActivity) getActivity()).getViewGroup()
                    .getReturnGesture().addIgnoreView(mRootView);
        } else if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(mRootView);
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(mRootView);
        }
    }

    /**
     * The action text is shown only when the banner has launch info, matching onClick, which
     * ignores clicks without it. A null data argument leaves visibility unchanged.
     */
    public void setActionBtnVisible(FourColumnsBanner data) {
        if (data != null) {
            int visible = data.getLaunchInfo() == null ? View.GONE : View.VISIBLE;
            headerActionTxt.setVisibility(visible);
        }
    }


    @Override
    public void refreshGifState() {
        // Relies on createChildrenHolder having filled holders, since it indexes up to
        // getRealItemCnt.
        for (int i = 0; i < getRealItemCnt(); i++) {
            holders.get(i).refreshGifState();
        }
    }


    protected void setupChildrenHolder() {
        List<AppInfo> appInfoList = getData().getAppInfoList();
        // Walks all DISPLAYDEFAULT holders: the first getRealItemCnt get data and a click
        // listener, the rest are hidden so leftovers from a previous bind do not show.
        for (int i = 0; i < DISPLAYDEFAULT; i++) {
            if (i < getRealItemCnt()) {
                final AppInfo tempInfo = appInfoList.get(i);
                final DownloadRecommendHolder rm = holders.get(i);
                rm.getRootView().setVisibility(View.VISIBLE);
                rm.setPosition(getPosition());
                rm.setData(tempInfo);
                rm.setIsShowLayer(true);
                // A new listener is set on each bind, and it captures tempInfo so the click uses
                // the app bound at that time.
                rm.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Sub type 2 records a fixed path node; otherwise the callback's four-icon
                        // node is used, falling back to a fixed node when the callback gives 0.
                        if (getData().getSubType() == 2) {
                            PathAnalysis.append(17891365L);
                        } else {
                            PathAnalysis.append(getBannerFourIconClickNode() == 0 ? 393217L : getBannerFourIconClickNode());
                        }
                        AdsAnalyze.getInstance().clicked(tempInfo);
                        // Apps whose source is 2 open a third-party web detail page. Other apps go
                        // through AdsManager when Wi-Fi is connected and usable and the opt flag
                        // is non-zero, and otherwise open AppDetailsActivity with the app as extra
                        // data.
                        if (tempInfo.getAppFrom() == 2) {
                            AppInfoListAdapter.enterThirdWapDetail(getActivity(), tempInfo);
                        } else {
                            Connectivity connect = Connectivity.getInstance(mActivity);
                            if (connect.isWifiConnected() && connect.isWifiAvailable()
                                    && tempInfo.getOptFlg() != 0) {
                                AdsManager.getInstance(getActivity()).processAppListApp(tempInfo,
                                        LaunchAppDetailInfo.FROM_TYPE_BANNER);
                            } else {
                                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                                intent.putExtra("EXTRA_DATA_TYPE", 1);
                                intent.putExtra("EXTRA_DATA", tempInfo);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                DownloadRecommendHolder holder = holders.get(i);
                holder.getRootView().setVisibility(View.GONE);
            }
        }
    }


    protected void createChildrenHolder() {

        DownloadRecommendHolder rm;
        for (int i = 0; i < DISPLAYDEFAULT; i++) {
            // Each holder is created with null data; setupChildrenHolder binds the real app later.
            rm = new RecommendAppItemHolder(getActivity(), null, getAdapter(), isInHeader, getData().getDisplay()) {
                @Override
                protected int getOperatorClickNode(int position) {
                    LogUtils.e("BannerMultipleFlowHolder subType = "
                            + BannerMultipleFlowHolder.this.getData().getSubType());
                    if (BannerMultipleFlowHolder.this.getData().getSubType() == 2) {
                        if (position == 0) {
                            return 17891347;
                        } else if (position == 5) {
                            return 17891348;
                        } else if (position == 8) {
                            return 17891363;
                        } else {
                            return 0;
                        }

                    } else {
                        if (position == 0) {
                            return (int) BannerMultipleFlowHolder.this.getBannerOperatorClickNode(1);
                        } else if (position == 5) {
                            return (int) BannerMultipleFlowHolder.this.getBannerOperatorClickNode(2);
                        } else if (position == 8) {
                            return (int) BannerMultipleFlowHolder.this.getBannerOperatorClickNode(3);
                        } else {
                            return 0;
                        }
                    }
                }

            };
            holders.add(rm);

            // Items are sized to itemWidth, and every item after the first is separated by
            // itemMargin, which matches the slot width used in the exposure arithmetic.
            rm.setPosition(getPosition(), false);
            LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            if (i != 0) {
                lp.leftMargin = itemMargin;
            }
            bodyImgFlowLayout.addView(rm.getRootView(), lp);
        }
    }

    /**
     * 设置描述
     */
    protected void setDesc() {
        // Hides the description row when the text is empty, so the row collapses instead of
        // leaving blank space.
        if (bodyDescTxt != null && getData() != null) {
            String desc = getData().getDescription();
            bodyDescTxt.setText(desc);
            if (StringUtils.isEmpty(desc)) {
                bodyDescTxt.setVisibility(View.GONE);
            } else {
                bodyDescTxt.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Handles the background image, spacer, title row, description and action text; none of
        // them do anything when the banner has no launch info.
        final FourColumnsBanner data = getData();
        if (data.getLaunchInfo() == null)
            return;
        // The action text records the operator node for slot 4 (or a fixed node for sub type 2);
        // every other view records the banner's own click node.
        if (v == headerActionTxt) {

            if (data.getSubType() == 2) {
                PathAnalysis.append(17891364L);
            } else {
                PathAnalysis.append(getBannerOperatorClickNode(4));
            }
        } else {
            if (data.getSubType() == 2) {
                PathAnalysis.append(17891329L);
            } else {
                PathAnalysis.append(getBannerSelfClickNode());
            }
        }
        AdsAnalyze.getInstance().clicked(data);
        // The ad info is copied into the launch parameters before the launch so the target
        // receives it.
        getData().adsInfoCopy(getData().getLaunchParam());
        LaunchManager.getInstance().launch(data.getLaunchParam(), getPosition(), getActivity(), 1, data.getId());
    }

    public void setGifState() {
        for (int i = 0; i < getRealItemCnt(); i++) {
            holders.get(i).setGifState();
        }
    }

    @Override
    public void Callback(int mPosX) {
        FourColumnsBanner data = getData();
        if (data != null) {
            data.setScrollOffset(mPosX);
            setGifState();
            // Exposure is checked only when isNeedDisplay reports a new slot count, not on every
            // scroll event.
            boolean flag = isNeedDisplay(mPosX, scrollCount);
            if (flag) {
                for (int i = 0; i < getRealItemCnt(); i++) {
                    DownloadRecommendHolder holder = holders.get(i);
                    // Item positions inside the container are shifted by the offset to get screen
                    // coordinates; an item counts as visible when any part of it lies between 0
                    // and the screen width. Its flag is cleared when it leaves, so it is reported
                    // again on its next entry.
                    itemLeft = holder.getRootView().getLeft() + mPosX;
                    itemRight = holder.getRootView().getRight() + mPosX;
                    if (itemRight > 0 && itemLeft < mScreenWidth) {
                        if (!holder.isAdAnalysis()) {
                            holder.analysisDisplay();
                            holder.setAdAnalysis(true);
                        }
                    } else {
                        holder.setAdAnalysis(false);
                    }
                }

                int currCount = -1;
                int hideWidth = -mPosX;
                //所有的图片，根据scrollview 的左边移动的距离，计算出当前第几个图片曝光
                if (hideWidth > (itemHideWidth + itemMargin)) {
                    currCount = (int) Math.ceil(((hideWidth - itemHideWidth - itemMargin - 3) * 1f) / (itemWidth + itemMargin));
                    scrollCount = currCount;
                } else if (scrollCount == -1) {
                    scrollCount = 0;
                }
            }

        }
    }

    /**
     * Returns true on the first check after a reset (-1). Otherwise it returns true only once the
     * scroll passes the overhang, margin and 3 pixels and lands in a slot count different from the
     * stored one. Example: with threshold 234 and slot 261, offset -500 gives count 2, so a stored
     * 2 returns false.
     */
    public boolean isNeedDisplay(int left, int scrollcount) {

        if (scrollcount == -1) {
            return true;
        } else {
            int hideWidth = -left;

            if (hideWidth < itemHideWidth + itemMargin + 3) {
                return false;
            } else {
                int currCount = (int) Math.ceil(((hideWidth - itemHideWidth - itemMargin - 3) * 1f) / (itemWidth + itemMargin));
                if (currCount == scrollcount) {
                    return false;
                } else {

                    return true;
                }
            }
        }
    }

    /**
     * Each of these lookups returns 0 when no callback was given.
     */
    public long getBannerOperatorClickNode(int pos) {
        if (mOpNodeCallBack == null) {
            return 0;
        }
        return mOpNodeCallBack.getBannerOperatorClickNode(pos);
    }

    public long getBannerFourIconClickNode() {
        if (mOpNodeCallBack == null) {
            return 0;
        }
        return mOpNodeCallBack.getBannerFourIconClickNode();
    }

    public long getBannerSelfClickNode() {
        if (mOpNodeCallBack == null) {
            return 0;
        }
        return mOpNodeCallBack.getBannerSelfClickNode();
    }

    /**
     * Implemented by the list that creates the holder to supply path-analysis node ids: operator
     * slots by position, the four-icon item click, and the banner's own click.
     */
    public interface OpNodeCallBack {
        long getBannerOperatorClickNode(int pos);

        long getBannerFourIconClickNode();

        long getBannerSelfClickNode();
    }
}
