/*
 * Shows a titled group of up to eight app tiles that scroll sideways inside a parallax header,
 * over a background image. The constructor measures sizes with initSizes and then createViews
 * builds the fixed layout: a title bar, a description line, and the scroll list holding a blank
 * spacer and eight tile holders. bindData fills these views from the group data and restores the
 * saved scroll offset. onShow starts a background image load with a primary and a fallback key,
 * and the DrawableLoader callback methods below decide which results are kept. Scroll callbacks
 * store the offset back into the group's count and rebind tiles as they enter the screen, page by
 * page.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiFlowBannerHolder extends BaseItem<AppGroupInfo> implements
        ParallaxHeaderLayout.PositionCallback,
        View.OnClickListener, DrawableLoader.ImageCallback, PageRootView {
    
    /**
     * Exactly this many tile holders are created; getItemCount caps how many of them are shown.
     */
    private static final int PER_ICON_SIZE = 8;
    
    /**
     * Set by getErrorDrawable when a cached drawable is found for a key. showDrawable then applies
     * the next drawable without rebinding and clears the flag.
     */
    private boolean backgroundLoaded = false;
    
    protected RelativeLayout titleBar;
    
    protected TextView tagView;
    
    protected TextView titleView;
    
    protected TextView moreView;
    
    protected LinearLayout contentContainer;
    
    protected TextView descView;
    
    protected ParallaxHeaderLayout scrollList;
    
    protected ImageView backgroundView;
    
    /**
     * 容器
     */
    private LinearLayout rootLayout;
    
    /**
     * 左侧空白
     */
    private View spacerView;
    
    /**
     * 标题的params
     */
    private RelativeLayout.LayoutParams titleParams;
    
    /**
     * itemParams
     */
    private LinearLayout.LayoutParams itemParams;
    
    /**
     * Key of the background load started by onShow. It is cancelled before being replaced, and
     * needsLoad accepts results only for it or the secondary key.
     */
    private Object currentImageKey;

    protected int screenWidth = 0;

    protected int itemWidth = 0;

    protected int itemGap = 0;

    protected int leftBlankWidth = 0;

    /**
     * childLeft and childRight are scratch values for the tile bounds tested in onPositionChanged.
     */
    protected int childLeft = 0;

    protected int childRight = 0;

    /**
     * -1 means no page has been computed yet, which makes isPageChanged return true; bindData
     * resets it to -1.
     */
    protected int lastPage = -1;

    /**
     * How far the last tile column reaches past the right screen edge, from getRemainder; the page
     * maths in onPositionChanged and isPageChanged subtract it.
     */
    protected int remainder = 0;

    protected StatsProvider mStatsProvider;

    private DrawableLoader mImageLoader;

    private List<DownloadRecommendHolder> mItemHolders = new ArrayList<DownloadRecommendHolder>();

    /**
     * 0 means the scroll list falls back to ParallaxHeaderLayout.imageRatio.
     */
    private float mImageRatio = 0;

    /**
     * Supplies the stat ids reported on clicks; when no provider is set, the getters at the end of
     * the class return 0.
     */
    public interface StatsProvider {
        long getStatIdAt(int index);

        long getTopStatId();

        long getBottomStatId();
    }

    public List<DownloadRecommendHolder> getItems() {
        return mItemHolders;
    }

    @Override
    public View getRootView() {
        return this.getRootLayout();
    }

    /**
     * initSizes must run before createViews, because the spacer and tile widths read
     * leftBlankWidth, itemWidth and itemGap. mImageRatio is also set first, so the scroll list's
     * ratio override sees it.
     */
    public MultiFlowBannerHolder(MarketBaseActivity activity, AppGroupInfo appGroupInfo,
            ListItemController controller, boolean isListView, StatsProvider statsProvider, float imageRatio) {
        super(activity, appGroupInfo, controller, isListView);
        if (statsProvider != null) {
            this.mStatsProvider = statsProvider;
        }
        mImageLoader = DrawableLoader.getInstance(getActivity());
        initSizes();
        mImageRatio = imageRatio;
        createViews();
    }

    public MultiFlowBannerHolder(MarketBaseActivity activity, AppGroupInfo appGroupInfo,
            ListItemController controller, boolean isListView, StatsProvider statsProvider) {
        this(activity, appGroupInfo, controller, isListView, statsProvider, 0);
    }

    /**
     * Order matters: getLeftBlankWidth reads screenWidth, itemWidth and itemGap, and getRemainder
     * reads all of them. Subclasses that override these getters change the values only through
     * this call.
     */
    public void initSizes() {
        screenWidth = getActivity().getScreenWidth();
        itemWidth = getItemWidth();
        itemGap = getItemGap();
        leftBlankWidth = getLeftBlankWidth();
        remainder = getRemainder();
    }

    public int getItemWidth() {
        return this.getActivity().dpToPx(85.0F);
    }

    /**
     * Example: say screenWidth is 1080, itemWidth 255, itemGap 6 and leftBlankWidth 261. Then
     * count = ceil(819 / 261) = 4 and the result is 261 + 261 * 4 - 1080 = 225.
     */
    public int getRemainder() {
        int count = (int) Math.ceil((screenWidth - leftBlankWidth) * 1.0F / (itemWidth + itemGap));
        return leftBlankWidth + (itemWidth + itemGap) * count - screenWidth;
    }

    public int getItemGap() {
        return this.getActivity().dpToPx(2.0F);
    }

    /**
     * The screen width minus three tiles, four gaps and 10dp. If dpToPx gives 255, 6 and 30 on a
     * 1080 px screen, this is 1080 - 819 = 261. The same value is logged first.
     */
    public int getLeftBlankWidth() {
        Logger.e("ParallexView left blank width:"
                + (screenWidth - (itemWidth * 3 + itemGap * 4 + activity.dpToPx(10.0F))));
        return screenWidth - (itemWidth * 3 + itemGap * 4 + activity.dpToPx(10.0F));
    }

    /**
     * Fails if the data or its app list is null.
     */
    public int getItemCount() {
        AppGroupInfo data = getData();
        return Math.min(PER_ICON_SIZE, data.getAppList().size());
    }

    /**
     * itemParams is reused for each child, so every addView gets the params built just before it.
     * The spacer is added to the content container before createItemHolders, so the tiles start
     * after leftBlankWidth px. getListHeight is only called after scrollList exists.
     */
    public void createViews() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        View titleBarView = createTitleBar();
        if (titleBarView != null) {
            this.itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getTitleBarHeight());
            rootLayout.addView(titleBarView, this.itemParams);
        }

        View descView = createDescView();
        if (descView != null) {
            // 位于标题和列表之间
            this.itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getDescHeight());
            rootLayout.addView(descView, this.itemParams);
        }
        // Hooks the scroll list to this holder: the image ratio, the tile count from getItemCount,
        // and the bottom margin from getBottomMargin.
        this.scrollList = new ParallaxHeaderLayout(getActivity(), getData(), leftBlankWidth) {
            @Override
            public float getImageRatioDensityHeigh() {
                if (mImageRatio != 0) {
                    return mImageRatio;
                }
                return ParallaxHeaderLayout.imageRatio;
            }

            @Override
            public int getItemSize() {
                return MultiFlowBannerHolder.this.getItemCount();
            }

            @Override
            public int getScrollContentBottomMargin() {
                return MultiFlowBannerHolder.this.getBottomMargin();
            }

        };
        scrollList.setPositionCallback(this);
        backgroundView = (ImageView) scrollList.getBackGroundView();
        backgroundView.setOnClickListener(this);
        contentContainer = scrollList.getContentContainer();
        spacerView = new View(getActivity());
        this.itemParams = new LinearLayout.LayoutParams(leftBlankWidth,
                LayoutParams.MATCH_PARENT);
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        contentContainer.addView(spacerView, itemParams);
        spacerView.setBackgroundColor(Color.TRANSPARENT);
        spacerView.setOnClickListener(this);
        createItemHolders();
        // getListHeight asks scrollList, so this line must stay after it is created.
        this.itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getListHeight());
        rootLayout.addView(scrollList, this.itemParams);
    }

    /**
     * 得到多条列表标题栏的高度
     * 
     * @return
     */
    public int getTitleBarHeight() {
        // getDescHeight returns the same dimension as this title bar height.
        return this.getActivity().getDimenPixelSize(2131165341);
    }

    /**
     * 获取文案的高度
     * 
     * @return
     */
    public int getDescHeight() {
        return this.getActivity().getDimenPixelSize(2131165341);
    }

    /**
     * 标题栏
     * 
     * @return
     */
    public View createTitleBar() {
        // The tag and More views get ids 1 and 2 so that the title's RIGHT_OF and LEFT_OF rules
        // can refer to them. The bar also forwards its own clicks to onClick.
        titleBar = new RelativeLayout(this.getActivity());
        titleBar.setId(10);
        titleBar.setOnClickListener(this);
        titleBar.setBackgroundDrawable(this.getActivity().getThemeDrawable(
                2131230905));
        int paddingSize = this.getActivity().getDimenPixelSize(2131165337);
        titleBar.setPadding(paddingSize, 0, paddingSize, 0);

        // tag
        tagView = new TextView(this.getActivity());
        tagView.setId(1);
        tagView.setSingleLine();
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setText("多排");
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setBackgroundColor(Color.RED);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getActivity().getDimenPixelSize(2131165648));
        tagView.setTextColor(getActivity().getResources().getColor(2131099856));
        int paddingsize = this.getActivity().dpToPx(3.0F);
        tagView.setPadding(paddingsize, 0, paddingsize, 0);
        titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(tagView, titleParams);

        // more
        moreView = new TextView(this.getActivity());
        moreView.setId(2);
        moreView.setSingleLine();
        moreView.setEllipsize(TextUtils.TruncateAt.END);
        moreView.setText("更多");
        moreView.setOnClickListener(this);
        moreView.setClickable(true);
        moreView.setTextColor(this.getActivity().getThemeColor(2131099861));
        moreView.setGravity(Gravity.CENTER_VERTICAL);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getActivity().getDimenPixelSize(2131165648));
        titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(moreView, titleParams);

        // Title
        titleView = new TextView(this.getActivity());
        titleView.setText("这里是标题!");
        titleView.setSingleLine();
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getActivity().getDimenPixelSize(2131165648));
        titleView.setTextColor(this.getActivity().getResources().getColor(2131099859));
        titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // These rules keep the title between the tag on the left and the More link on the right,
        // and it is truncated with an ellipsis when space runs out.
        titleParams.addRule(RelativeLayout.RIGHT_OF, tagView.getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, moreView.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.leftMargin = this.getActivity().getThemeDimenPixelSize(
                2131165345);
        titleBar.addView(titleView, titleParams);
        return titleBar;
    }

    public View createDescView() {
        descView = new TextView(getActivity());
        descView.setId(20);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextColor(getActivity().getResources().getColor(2131099890));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity().getDimenPixelSize(2131165647));
        descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int margin = this.getActivity().getDimenPixelSize(2131165337);
        descView.setPadding(margin, 0, margin, 0);
        descView.setOnClickListener(this);

        return descView;
    }

    /**
     * Reads scrollList, so it fails if called before createViews has built the list.
     */
    public int getListHeight() {
        return scrollList.computeParallaxHeight();
    }

    // refresh
    public void refreshData() {
        // Hands the current group data to the scroll list; does nothing before createViews.
        if (scrollList != null) {
            this.scrollList.setDataForScrollabled(getData());
        }
    }

    /**
     * 计算轮播图高度
     * 
     * @param activity
     * @param listView
     * @return
     */
    public static int computeBannerHeight(ThemeBasedActivity activity,
            AbsListView listView) {
        // Returns 0 when either argument is null; listView is only null-checked. The banner
        // dimension is scaled by screen width over 480 * density / 1.5, and then the title bar
        // dimension is added. For example, at density 1.5 and width 480 the factor is 1, giving
        // bannerHeight plus the title bar height. activity must be a MarketBaseActivity for the
        // cast to succeed.
        int flowHeight = 0;
        if (activity == null) {
            return flowHeight;
        }
        if (listView == null) {
            return flowHeight;
        }
        int bannerHeight = activity.getDimenPixelSize(2131165331);
        int displayWidth = ((MarketBaseActivity) activity).getScreenWidth();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        flowHeight = (int) (((displayWidth * 1.0f) / (480 * density / 1.5F)) * bannerHeight);
        flowHeight += activity.getDimenPixelSize(2131165341);
        return flowHeight;
    }

    /**
     * Non-empty text shows the tag in tagColor and gives the title its left margin. Empty text
     * hides the tag and sets the margin to 0, so the title sits at the left edge.
     */
    public void setTagText(CharSequence text, int tagColor) {
        if (tagView != null) {
            if (!StringUtils.isEmpty(text)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(text);
                tagView.setBackgroundColor(tagColor);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView
                        .getLayoutParams();
                params.leftMargin = getActivity().getThemeDimenPixelSize(
                        2131165345);
                titleView.setLayoutParams(params);
            } else {
                tagView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView
                        .getLayoutParams();
                params.leftMargin = 0;
                titleView.setLayoutParams(params);
            }
        }
    }

    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            // The cast requires text to be a String or null.
            titleView.setText(StringUtils.format(text, (String) text));
        }
    }

    /**
     * The background's primary image key is the group description; getSecondaryImageKey gives the
     * footer as the fallback.
     */
    private Object getCurrentImageKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getDescription();
    }
    
    /**
     * 二级图片url
     * 
     * @return
     */
    private Object getSecondaryImageKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getFooter();
    }

    @Override
    public void onShow() {
        // Cancels the previous load, applies the theme so a placeholder or solid colour shows
        // while loading, then records the new key before starting the new load. needsLoad compares
        // against this recorded key.
        mImageLoader.cancel(currentImageKey, getSecondaryImageKey(), MultiFlowBannerHolder.this);
        applyTheme();
        currentImageKey = getCurrentImageKey();
        mImageLoader.displayWithFallback(currentImageKey, getSecondaryImageKey(),
                MultiFlowBannerHolder.this);
    }

    @Override
    public void initViews() {
        // Only cancels any pending background load for the current keys.
        mImageLoader.cancel(currentImageKey, getSecondaryImageKey(), MultiFlowBannerHolder.this);
    }
    
    public ViewGroup getRootLayout() {
        return rootLayout;
    }
    
    public ParallaxHeaderLayout getScrollList() {
        return scrollList;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // Returns null when the key is null or nothing is cached for it. A cache hit sets
        // backgroundLoaded, so the next showDrawable skips the rebind.
        Drawable drawable = key == null ? null : DrawableCache.getSmallDrawable(key);
        if (drawable != null) {
            if (!backgroundLoaded) {
                backgroundLoaded = true;
            }
        }
        return drawable;
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The key's hash code serves as the cache namespace. A stored icon is tried first, then a
        // load by URL, which needs key to be a non-null String; null is returned when both miss.
        String namespace = String.valueOf(key.hashCode());
        Drawable drawable = DrawableLoader.loadIcon(getActivity(), namespace, false);
        if (drawable != null) {
            return drawable;
        }

        drawable = DrawableLoader.loadUrlDrawable(getActivity(), namespace, (String) key, false);
        if (drawable != null) {
            return drawable;
        }
        return null;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Results are wanted only for the recorded primary key or the current secondary key, so
        // loads for stale keys are dropped.
        if (key == null) {
            return false;
        }

        if (key.equals(currentImageKey) || key.equals(getSecondaryImageKey())) {
            return true;
        }

        return false;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {

        if (key == null) {
            return;
        }

        // Compares with a fresh getCurrentImageKey rather than the recorded field. A matching
        // drawable is cached and set as the background either way. When backgroundLoaded was set,
        // the flag is cleared without rebinding; otherwise the item rebinds if it is visible.
        if (key.equals(getCurrentImageKey()) || key.equals(getSecondaryImageKey())) {
            DrawableCache.putSmallDrawable(key, drawable);

            if (backgroundLoaded) {
                backgroundView.setBackgroundDrawable(drawable);
                backgroundLoaded = false;
            } else {
                backgroundView.setBackgroundDrawable(drawable);
                if (isItemVisible()) {
                    rebindIfNeeded();
                }
            }
        }
    }

    @Override
    protected boolean needsRefresh() {
        // True as soon as either background key has a cached drawable.
        if (DrawableCache.getSmallDrawable(getCurrentImageKey()) != null
                || DrawableCache.getSmallDrawable(getSecondaryImageKey()) != null) {
            return true;
        }
        return false;
    }

    public void resetItems() {
        // Only the first getItemCount holders are reset.
        if (mItemHolders != null && mItemHolders.size() > 0) {
            for (int i = 0; i < getItemCount(); i++) {
                mItemHolders.get(i).refreshState((Integer) null);
            }
        }
    }
    
    public void bindData() {
        // Resetting lastPage makes the next onPositionChanged treat the page as changed and rebind
        // the visible tiles. The scroll offset is restored from getCount, where onPositionChanged
        // saved it. The tag text comes from the detail URL, and its colour from the rank.
        lastPage = -1;
        final AppGroupInfo appGroupInfo = getData();
        setTitleText(appGroupInfo.getTitle());
        bindItems();
        if (scrollList != null) {
            scrollList.scrollContentTo(appGroupInfo.getCount());
        }
        bindDescription();
        setTagText(appGroupInfo.getDetailUrl(), appGroupInfo.getRank());
        updateMoreVisibility(appGroupInfo);
        registerIgnoredView();
    }
    
    public void applyTheme() {
        DetailThemeInfo detailThemeInfo = getActivity().getDetailTheme();
        // A non-zero theme type paints a solid theme colour; otherwise the placeholder drawable
        // from getPlaceholderResId is used.
        if (detailThemeInfo != null
                && detailThemeInfo.getType() != 0) {
            backgroundView.setBackgroundColor(detailThemeInfo
                    .getBackgroundColor());
        } else {
            backgroundView.setBackgroundDrawable(getActivity()
                    .getDrawableRes(getPlaceholderResId()));
        }
    }
    
    @Override
    public void onThemeInfo(DetailThemeInfo detailThemeInfo) {
        // detailThemeInfo must not be null.
        titleView.setTextColor(detailThemeInfo.getTitleColor());
        moreView.setTextColor(detailThemeInfo.getLinkColor());

        rootLayout.setBackgroundColor(detailThemeInfo.getBackgroundColor());
    }
    
    public void registerIgnoredView() {
        // Adds the root layout to the activity's back-gesture ignore list. The types are checked
        // in this order and the first match wins; any other activity registers nothing.
        if (this.getActivity() instanceof AppDetailsActivity) {
            ((AppDetailsActivity) this.getActivity()).getDetailView().getReturnGesture()
                .addIgnoredView(rootLayout);
        } else if (this.getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) this.getActivity()).addIgnoredView(rootLayout);
        } else if (this.getActivity() instanceof SearchActivity) {
            ((SearchActivity) this.getActivity()).addBackGestrueIgnoreView(rootLayout);
        }
    }
    
    public void updateMoreVisibility(AppGroupInfo appGroupInfo) {
        if (appGroupInfo != null) {
            // The More link is hidden when the group has no link, and onClick ignores clicks in
            // that case too.
            moreView.setVisibility(appGroupInfo.getLink() == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 继续gif的播放
     */
    @Override
    public void resumeGif() {
        for (int i = 0; i < getItemCount(); i++) {
            mItemHolders.get(i).resumeGif();
        }
    }

    /**
     * 填充小ITEM
     */
    protected void bindItems() {
        // Walks all eight holders. The first getItemCount are shown and bound with a click
        // listener; the rest are set to GONE. Each listener reports a stat, records the ad click,
        // then opens either a web page, the ad launcher (only when connected, on Wi-Fi and with a
        // non-zero app count), or AppDetailsActivity with the app as extra data.
        AppGroupInfo appGroupInfo = getData();
        final List<AppInfo> list = appGroupInfo.getAppList();
        for (int index = 0; index < PER_ICON_SIZE; index++) {
            if (index < getItemCount()) {
                final AppInfo appInfo = list.get(index);
                DownloadRecommendHolder holder = mItemHolders.get(index);
                holder.getRootView().setVisibility(View.VISIBLE);
                holder.updatePosition(getPosition());
                holder.bindAppInfo(appInfo);
                holder.setOverlayVisible(true);
                holder.getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getData().getStatus() == 2) {
                            StatsReporter.report(17891365L);
                        } else {
                            // Falls back to this default id when the provider is missing or
                            // returns 0.
                            StatsReporter.report(getTopStatId() == 0 ? 393217L
                                    : getTopStatId());
                        }
                        AdStatistics.getInstance().reportClicked(appInfo);
                        if (appInfo.getIsShowBanner() == 2) {
                            WebPageHelper.openWebPage(getActivity(), appInfo);
                        } else if (NetworkMonitor.getInstance(activity).isConnected()
                                && NetworkMonitor.getInstance(activity).isWifi()
                                && appInfo.getAppCount() != 0) {
                            AdsLauncher.getInstance(getActivity()).launchAppDetails(
                                    appInfo, LaunchAppDetailInfo.TYPE_ONE);
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    AppDetailsActivity.class);
                            intent.putExtra("EXTRA_DATA_TYPE", 1);
                            intent.putExtra("EXTRA_DATA", appInfo);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else {
                DownloadRecommendHolder holder = mItemHolders.get(index);
                holder.getRootView().setVisibility(View.GONE);
            }

        }

    }

    /**
     * 创建小条目
     */
    protected void createItemHolders() {
        // Builds eight holders with no data; bindItems fills them later. Each tile is itemWidth px
        // wide, and every tile after the first gets an itemGap left margin. In the overridden
        // getClickStatId, only indexes 0, 5 and 8 map to ids; any other index returns 0.
        for (int index = 0; index < PER_ICON_SIZE; index++) {
            final ProgressItem holder = new ProgressItem(getActivity(), null, getController(), forceRefresh, getData().getStyle()) {

                @Override
                protected int getClickStatId(int index) {
                    
                    Logger.e("BannerMultipleFlowHolder subType = "+ MultiFlowBannerHolder.this.getData().getStatus());
                    
                    if (MultiFlowBannerHolder.this.getData().getStatus() == 2) {
                        if (index == 0) {
                            return 17891347;
                        } else if (index == 5) {
                            return 17891348;
                        } else if (index == 8) {
                            return 17891363;
                        }
                    } else {
                        if (index == 0) {
                            // Provider indexes 1 to 3 serve these tile positions; onClick uses
                            // index 4 for More.
                            return (int) MultiFlowBannerHolder.this.getStatIdAt(1);
                        } else if (index == 5) {
                            return (int) MultiFlowBannerHolder.this.getStatIdAt(2);
                        } else if (index == 8) {
                            return (int) MultiFlowBannerHolder.this.getStatIdAt(3);
                        }
                    }
                    return 0;
                }
            };
            this.mItemHolders.add(holder);
            holder.setPosition(getPosition(), false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            if (index != 0) {
                params.leftMargin = itemGap;
            }

            contentContainer.addView(holder.getRootView(), params);
        }
    }

    /**
     * 绑定文案
     */
    protected void bindDescription() {
        // Shows the subtitle when it is non-empty and hides the view otherwise; nothing changes
        // when the data is null.
        if (descView != null) {
            if (getData() != null) {
                String content = getData().getSubtitle();
                descView.setText(content);
                if (StringUtils.isEmpty(content)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        // Handles the More link, title bar, description, background and spacer, but does nothing
        // when the group has no link. More reports provider index 4 (or its fixed id when status
        // is 2); the other views report the bottom id. The group's action info is then added to it
        // and dispatched with this item's position and referer.
        AppGroupInfo appGroupInfo = getData();

        if (appGroupInfo.getLink() == null) return;
        
        if (view == moreView) {
            if (getData().getStatus() == 2) {
                StatsReporter.report(17891364L);
            } else {
                StatsReporter.report(getStatIdAt(4));
            }
        } else {
            if (getData().getStatus() == 2) {
                StatsReporter.report(17891329L);
            } else {
                StatsReporter.report(getBottomStatId());
            }
        }
        AdStatistics.getInstance().reportClicked(appGroupInfo);
        getData().addApp((ActionInfo) getData().getActionInfo());
        ActionDispatcher.getInstance().dispatch(appGroupInfo.getActionInfo(), getPosition(),
                getActivity(), 1, appGroupInfo.getReferer());
    }

    public void refreshItems() {
        for (int index = 0; index < getItemCount(); index++) {
            
            // Only the first getItemCount holders are touched.
            mItemHolders.get(index).refreshGifPlayback();
        }
    }

    @Override
    public void onPositionChanged(int posX) {
        // posX is the content offset, negative when scrolled left. It is saved in the group's
        // count so that bindData can restore it. On a page change, a tile counts as on screen when
        // its bounds shifted by posX overlap 0 to screenWidth. On-screen tiles that are not yet
        // marked get rebound and marked, and off-screen tiles are unmarked, so they rebind when
        // they return.
        AppGroupInfo appGroupInfo = getData();
        if (appGroupInfo == null) {
            return;
        }
        appGroupInfo.setCount(posX);
        refreshItems();
        if (isPageChanged(posX, lastPage)) {
            for (int i = 0; i < getItemCount(); i++) {
                DownloadRecommendHolder holder = mItemHolders.get(i);
                this.childLeft = holder.getRootView().getLeft() + posX;
                this.childRight = holder.getRootView().getRight() + posX;
                if (childRight > 0 && childLeft < screenWidth) {
                    // 当前页的item需要刷新按钮状态
                    if (!holder.isPendingRefresh()) {
                        holder.rebindIfNeeded();
                        holder.setPendingRefresh(true);
                    }
                } else {
                    // 非当前页的item需要标记刷新状态
                    holder.setPendingRefresh(false);
                }
            }
            int tempX = -posX;
            // 更新当前页
            if (tempX > remainder + itemGap) {
                // Example with itemWidth 255, itemGap 6 and remainder 225: posX = -600 gives tempX
                // = 600, which is over 231, so lastPage = ceil((600 - 225 - 6 - 3) / 261) =
                // ceil(1.40) = 2. While tempX stays at or below 231, lastPage changes only from -1
                // to 0.
                lastPage = (int) Math.ceil((tempX - remainder - itemGap - 3) * 1.0F / (itemWidth + itemGap));
            } else if (lastPage == -1) {
                lastPage = 0;
            }
        }
    }

    /**
     * Uses the same page formula as onPositionChanged. Offsets below remainder + itemGap + 3
     * report no change unless lastPage is -1. For example, posX = -600 gives page 2, which equals
     * a lastPage of 2, so the result is false.
     */
    public boolean isPageChanged(int x, int lastPage) {
        if (lastPage == -1) {
            return true;
        }
        x = -x;
        if (x < (this.remainder + this.itemGap + 3)) {
            return false;
        }
        int count = (int) Math.ceil((x - this.remainder - this.itemGap - 3) * 1.0F / (itemWidth + itemGap));
        return !(count == lastPage);
    }

    public long getStatIdAt(int index) {
        // getStatIdAt, getTopStatId and getBottomStatId all return 0 when no provider was given.
        return mStatsProvider == null ? 0 : mStatsProvider.getStatIdAt(index);
    }

    public long getTopStatId() {
        return mStatsProvider == null ? 0 : mStatsProvider.getTopStatId();
    }

    public long getBottomStatId() {
        return mStatsProvider == null ? 0 : mStatsProvider.getBottomStatId();
    }

    public int getBottomMargin() {
        // Passed to the scroll list as its content bottom margin; subclasses may override it.
        return 0;
    }

    protected int getPlaceholderResId() {
        // Drawable resource used by applyTheme when the theme type is 0 or no theme is set.
        return 2131230901;
    }

}
