/*
 * Builds and drives a paged gift list screen. A LoadingFrame calls requestFirstPage, which fetches
 * the first 20 items of the primary list for parentTitleId and falls back to the secondary
 * (UnfollowListRequest) list when the primary answers 204 or reports zero items. buildListView
 * then wraps the fetched data in GiftListAdapter, adds a header chosen by the needFetch and
 * needFetch2 flags, and may add a module banner. The adapter pages further data and can switch
 * once from the primary source to the secondary one through tryExtraPage. It also runs gift
 * actions through GiftManager, parking a gift whose package is not ready until onPackageInstalled
 * fires for it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowManager;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.priravan.market.control.DownloadManager;

/**
 * Holds the state shared by the fetch methods and the inner adapter. needFetch, needFetch2,
 * totalCount, gatewayCode and topTabName are written by the first request and later read by
 * GiftListAdapter when it decides paging, stat codes and section header text.
 */
public class GiftListController {
    private final float ASPECT_RATIO = 0.2875F;
    /**
     * True while the primary list is the data source. requestFirstPage sets it and
     * requestSecSignel clears it. The adapter reads it to choose the request type, the stat codes
     * and whether a short first page may continue into the secondary list.
     */
    private boolean needFetch;
    /**
     * Holds the most recent first-page or fallback request; each fetch replaces it with a new
     * instance.
     */
    private CustomBannerListRequest appReq;
    private MarketBaseActivity activity;
    private LoadingFrame contentView;
    private GiftListAdapter adapter;
    private AppBaseInfo2 moduleInfo;
    /**
     * Image URLs filled by the primary request, or by the fallback when needFetch2 is false.
     * buildListView adds the recommend or banner header only when this list is non-empty.
     */
    private List<String> imageUrls;
    /**
     * Item list shared with the adapter. requestFirstPage clears it before each reload, so
     * shouldShowContent reflects only the latest fetch.
     */
    private List<AppListItem> mListData;
    /**
     * Side list filled by the requests and handed to the adapter as its image data. Its first
     * unready entry, taken by pollFirstUnready, becomes moduleInfo.
     */
    private List<AppBaseInfo2> mFollowAppList;
    private long parentTitleId;
    /**
     * Count reported by the last successful request, parsed from its text output. A zero from the
     * primary request sends loading to the fallback. The final value seeds the adapter's counters.
     */
    private int totalCount;
    /**
     * Text for addTitleHeader, set only when the primary request reports zero items.
     */
    private String headerTitle;
    /**
     * Label for the synthetic section header that requestPage inserts. When it is empty, a theme
     * string is used instead.
     */
    private String topTabName;
    /**
     * Limit that the adapter's loaded count must stay under for tryExtraPage to open the secondary
     * list.
     */
    private int gatewayCode;
    /**
     * Set only when the primary request succeeds with a zero count. In that case buildListView
     * shows the recommend row with a divider plus a title row.
     */
    private boolean needFetch2;
    private BannerSection moduleView;
    private BaseFramePage parentFrame;

    /**
     * Delegates with a null parent frame, so the adapter and the module banner both receive null
     * for it.
     */
    public GiftListController(MarketBaseActivity bravoactivity, long titleId) {
        this(bravoactivity, titleId, null);
    }

    /**
     * Starts in primary-list mode, allocates the shared lists and builds the LoadingFrame. The
     * fetch itself runs through that frame's loadContent callback.
     */
    public GiftListController(MarketBaseActivity bravoactivity, long titleId,
            BaseFramePage baseframepage) {
        needFetch = true;
        needFetch2 = false;
        activity = bravoactivity;
        mListData = new ArrayList();
        mFollowAppList = new ArrayList();
        // 10 is only the initial capacity; the list grows if a request adds more URLs.
        imageUrls = new ArrayList(10);
        parentTitleId = titleId;
        parentFrame = baseframepage;
        createContentView();
    }

    /**
     * Forces a reload. The frame is recreated if it is missing and then asked to load; its
     * loadContent runs requestFirstPage, which clears the old data before fetching.
     */
    public void refreshView() {
        if (contentView == null) {
            createContentView();
        }
        contentView.load();
    }

    /**
     * Unlike refreshView, this does not request a load. An existing frame only switches to its
     * not-yet-loaded state, and a missing one is just created.
     */
    public void showView() {
        if (contentView == null) {
            createContentView();
        } else {
            contentView.showUnloadedView();
        }
    }

    /**
     * Returns the LoadingFrame, not the list; the MarketListView is created later inside it by
     * buildListView.
     */
    public View getView() {
        return contentView;
    }

    /**
     * Null until buildListView has run, and replaced each time the frame builds its content view
     * again.
     */
    public GiftListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Wires the frame to this controller: loadContent fetches, createContentView builds the list
     * from the fetched data, and shouldShowContent needs at least one item. A successful but empty
     * response therefore shows no list.
     */
    private void createContentView() {
        contentView = new LoadingFrame(activity) {

            @Override
            public boolean loadContent(View view) {
                return requestFirstPage();
            }

            @Override
            public View createContentView() {
                return buildListView();
            }

            @Override
            public boolean shouldShowContent() {
                return mListData != null && mListData.size() > 0;
            }
        };
    }

    /**
     * Fetches page 0 of the primary list, 20 items for parentTitleId. Items and URLs go into the
     * shared lists, while the count, title, tab name and limit come back as text in four
     * StringBuilders. Returns false only for a status that ApiRequest classes as a server error. A
     * 200 response with items, a fallback after 204 or a zero count, and any other status all
     * return true unless the fallback itself reports a server error.
     */
    private boolean requestFirstPage() {
        // Clearing the list and resetting both flags makes every reload start in primary-list
        // mode, whatever mode the previous load ended in.
        mListData.clear();
        needFetch = true;
        needFetch2 = false;
        appReq = new ListRequest(activity);
        StringBuilder totalCountOut = new StringBuilder();
        StringBuilder titleOut = new StringBuilder();
        StringBuilder tabNameOut = new StringBuilder();
        StringBuilder gatewayCodeOut = new StringBuilder();
        appReq.setPath(StatsReporter.getPath());
        // The inputs are start 0, page size 20 and the parent title id. The adapter uses the same
        // 20 as its full-first-page threshold.
        appReq.setInput(Integer.valueOf(0), Integer.valueOf(20), Long.valueOf(parentTitleId));
        appReq.setOutput(mListData, imageUrls, totalCountOut, mFollowAppList, titleOut,
                tabNameOut, gatewayCodeOut);
        int status = appReq.send();
        if (status == 200) {
            // parseInt expects the request to have written decimal digits into each builder; an
            // empty builder would throw NumberFormatException.
            totalCount = Integer.parseInt(totalCountOut.toString());
            topTabName = tabNameOut.toString();
            gatewayCode = Integer.parseInt(gatewayCodeOut.toString());
            if (totalCount == 0) {
                // nothing followed yet: fall back to the secondary list
                headerTitle = titleOut.toString();
                // needFetch2 must be set before the fallback runs. requestSecSignel then passes
                // null instead of imageUrls, so the URLs from this primary response stay for the
                // recommend header.
                needFetch2 = true;
                return requestSecSignel();
            }
            // The first unready entry of the side list becomes the module banner source. A null
            // result means buildListView adds no module banner.
            moduleInfo = AdapterItemFactory.pollFirstUnready(mFollowAppList);
            return true;
        }
        // A 204 goes to the fallback with needFetch2 still false. The fallback may then refill
        // imageUrls, and buildListView later picks the single-image banner header.
        if (status == 204) {
            return requestSecSignel();
        } else {
            // Any other status ends loading without data unless it is a server error, which
            // returns false.
            return !ApiRequest.isServerError(status);
        }
    }

    /**
     * Loads page 0 of the secondary list and switches the controller to secondary mode by clearing
     * needFetch. That also changes the adapter's request type and stat codes. Returns false only
     * for a server error; any other non-200 status still counts as loaded, with whatever the lists
     * hold.
     */
    private boolean requestSecSignel() {
        needFetch = false;
        StringBuilder builder = new StringBuilder();
        appReq = new UnfollowListRequest(activity);
        appReq.setPath(StatsReporter.getPath());
        appReq.setInput(Integer.valueOf(0), Integer.valueOf(20));
        // In needFetch2 mode null replaces imageUrls, so the URLs already fetched by the primary
        // request are not overwritten.
        if (needFetch2)
            appReq.setOutput(mListData, null, builder,
                    mFollowAppList);
        else
            appReq.setOutput(mListData, imageUrls, builder,
                    mFollowAppList);
        int j = appReq.send();
        if (j == 200) {
            // On 200, totalCount is overwritten with the secondary list's count, which the adapter
            // then uses to decide paging.
            moduleInfo = AdapterItemFactory.pollFirstUnready(mFollowAppList);
            totalCount = Integer.parseInt(builder.toString());
            return true;
        }
        if (ApiRequest.isServerError(j))
            return false;
        return true;
    }

    /**
     * Builds the list once a fetch has finished. The header depends on the flags left by that
     * fetch. needFetch2 gives the recommend row with a divider plus the title row. needFetch alone
     * gives the recommend row without a divider. When neither is set, the header is a single image
     * banner from the first URL. needFetch2 is tested first because requestSecSignel has already
     * cleared needFetch in that mode.
     */
    private View buildListView() {
        MarketListView listview = new MarketListView(activity);
        // totalCount decides in the adapter constructor whether more pages follow, so it must come
        // from the request that just finished.
        adapter = new GiftListAdapter(activity, mListData, mFollowAppList, listview,
                totalCount, parentFrame);
        // Gift, state and progress listeners are registered before the list is shown.
        adapter.registerListeners();
        adapter.setLoadMoreEnabled(true);
        if (activity != null && imageUrls != null && imageUrls.size() > 0)
            if (needFetch2) {
                addRecommendHeader(listview, true);
                addTitleHeader(listview, headerTitle);
            } else if (needFetch)
                addRecommendHeader(listview, false);
            else
                addBannerHeader(listview, imageUrls.get(0));
        // The module banner needs the adapter, so it is created after the adapter exists. In
        // needFetch2 mode it is collapsed and its banner height is set to the measured content
        // height, with width MATCH_PARENT.
        if (moduleInfo != null) {
            moduleView = new BannerSection(activity, listview, null, moduleInfo, -1,
                    adapter, parentFrame);
            adapter.addObserver(moduleView);
            AdapterItemFactory.notifyItem(adapter, moduleView.getContent());
            if (needFetch2) {
                AdapterItemFactory.collapseItem(moduleView.getContent());
                View moudleView = moduleView.getBannerView();
                if (moudleView != null) {
                    ViewGroup.LayoutParams layoutparams = moudleView.getLayoutParams();
                    layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutparams.height = AdapterItemFactory.measureHeight(moduleView
                            .getContent());
                    moudleView.setLayoutParams(layoutparams);
                }
            }
            // ListView shows headers in the order they were added, so the module banner comes
            // after the other header and directly above the items.
            listview.addHeaderView(moduleView.getContainer(), null, true);
        }
        // setAdapter is called after every addHeaderView call; on older platform releases ListView
        // rejects headers once an adapter is set.
        listview.setAdapter(adapter);
        return listview;
    }

    /**
     * Adds a one-line, centred title row, used only in needFetch2 mode after the recommend header.
     * It also turns header dividers off for the whole list.
     */
    private void addTitleHeader(MarketListView listview, String tabTitle) {
        RelativeLayout container = new RelativeLayout(activity);
        container.setId(R.id.home_recom_detail_tab_id);
        container
                .setBackgroundDrawable(activity.getDrawableRes(2131230851));
        container.setGravity(RelativeLayout.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setId(R.id.header_title);
        title.setText(tabTitle);
        title.setLines(1);
        title.setTextColor(activity.getThemeColor(2131099857));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(2131166024));
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                activity.getThemeDimenPixelSize(2131165635));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(title, lp);
        listview.addHeaderView(container);
        listview.setHeaderDividersEnabled(false);

        // Android's View marks itself clickable even for a null listener, so taps on this row are
        // consumed and do nothing.
        container.setOnClickListener(null);
    }

    /**
     * Adds a banner image whose width is the screen's short side and whose height is 0.2875 of
     * that width. For a short side of 1080 px the height is (int) 310.5, which is 310 px. An empty
     * URL adds no header at all.
     */
    private void addBannerHeader(MarketListView listview, String imgUrl) {
        if (StringUtils.isEmpty(imgUrl))
            return;
        final String mImgUrl = imgUrl;
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        final ImageFrame frame = new ImageFrame(activity);
        int width = AppSessionState.screenShortSide;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (0.2875F * width));
        container.addView(frame, lp);
        if (!StringUtils.isEmpty(mImgUrl)) {
            // Each callback compares the key with mImgUrl, so a drawable delivered for another URL
            // never lands in this frame.
            ImageLoader4.ImageCallback icn = new ImageLoader4.ImageCallback() {
                public void showDrawable(Object obj, Drawable d) {
                    if (obj.equals(mImgUrl)) {
                        DrawableCache.putDrawable(obj, d);
                        DrawableCache.recycleDrawable(d);
                        frame.setForegroundDrawable(d);
                    }
                }

                public Drawable getLoadingDrawable(Object obj) {
                    // The cache tag is the URL's hashCode as text. A hit in loadIcon avoids the
                    // URL load.
                    String tag = String.valueOf(obj.hashCode());
                    Drawable mDrawable = ImageLoader4.loadIcon(activity, tag, false);
                    if (mDrawable != null)
                        return mDrawable;
                    else
                        return ImageLoader4.loadUrlDrawable(activity, tag, (String) obj, false);
                }

                public boolean needsLoad(Object obj) {
                    return true;
                }

                // When loading fails, the frame gets whatever DrawableCache holds for this URL;
                // showDrawable stores that entry after a successful load.
                public Drawable getErrorDrawable(Object obj) {
                    if (obj.equals(mImgUrl))
                        return DrawableCache.getDrawable(obj);
                    else
                        return null;
                }
            };
            ImageLoader4 loader4 = ImageLoader4.getInstance(activity);
            loader4.display(mImgUrl, icn);
        }
        listview.addHeaderView(container);
        container.setOnClickListener(null);
    }

    /**
     * Builds a tappable row with a label, up to six icons from imageUrls and a fixed image on the
     * right. A tap reports a stat event and opens MyFollowManager. With needAddTab, an 8 dp strip
     * is added below the 63 dp row.
     */
    private void addRecommendHeader(MarketListView listview, boolean needAddTab) {
        RelativeLayout reContainer = new RelativeLayout(activity);
        LinearLayout linear = new LinearLayout(activity);
        linear.setId(R.id.follow_list_id);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(activity);
        textView.setText(activity.getThemeString(2131559169));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(14));
        textView.setTextColor(activity.getThemeColor(2131099836));
        textView.setLines(1);

        LinearLayout.LayoutParams layoutparmas1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparmas1.gravity = Gravity.CENTER_VERTICAL;
        int pddingRightLeft = activity.dpToPx(12);
        layoutparmas1.leftMargin = pddingRightLeft;
        layoutparmas1.rightMargin = pddingRightLeft;
        linear.addView(textView, layoutparmas1);
        // at most six followed app icons
        for (int count = Math.min(imageUrls.size(), 6), i = 0; i < count; i++) {
            // Each icon cell stacks a placeholder background and a mask, both filling a 27 dp
            // square with 10 dp right spacing. Six cells take 6 × 37 = 222 dp beside the label.
            RelativeLayout innerRe = new RelativeLayout(activity);
            final View follow_app_item_icon = new View(activity);
            follow_app_item_icon.setBackgroundResource(2131231293);
            RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            innerRe.addView(follow_app_item_icon, layoutparams2);
            View mask = new View(activity);
            mask.setBackgroundDrawable(activity.getDrawableRes(2131231579));
            innerRe.addView(mask, layoutparams2);

            LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(
                    activity.dpToPx(27), activity.dpToPx(27));
            layoutparams3.rightMargin = activity.dpToPx(10);
            layoutparams3.gravity = Gravity.CENTER_VERTICAL;
            // i is copied into a final local so the callback can compare its key with this cell's
            // URL.
            final int index = i;
            linear.addView(innerRe, layoutparams3);
            ImageLoader4.ImageCallback imageLoadedForReCommed = new ImageLoader4.ImageCallback() {
                public void showDrawable(Object obj, Drawable d) {
                    // A null result leaves the placeholder background in place.
                    if (d == null)
                        return;
                    DrawableCache.putDrawable(obj, d);
                    DrawableCache.recycleDrawable(d);
                    if (activity != null) {
                        // The cast expects the loader to deliver a BitmapDrawable. A new drawable
                        // wraps its bitmap, so the cell gets its own drawable instance.
                        BitmapDrawable b = new BitmapDrawable(activity.getResources(),
                                ((BitmapDrawable) d).getBitmap());
                        follow_app_item_icon.setBackgroundDrawable(b);
                    }
                }

                public Drawable getLoadingDrawable(Object obj) {
                    String tag = String.valueOf(obj.hashCode());
                    // The URL for this cell loads with ICON_ITEM_IMAGELOAD; any other key uses the
                    // default icon load type.
                    ImageLoader4.ImageLoadType type = obj.equals(imageUrls.get(index))
                            ? ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD
                            : ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD;
                    Drawable drawable = ImageLoader4.loadDrawable(activity, tag, false,
                            type);
                    if (drawable != null) {
                        return drawable;
                    }
                    return ImageLoader4.loadUrlDrawableCached(activity, tag, (String) obj, false,
                            type);
                }

                public boolean needsLoad(Object obj) {
                    return true;
                }

                public Drawable getErrorDrawable(Object obj) {
                    return DrawableCache.getDrawable(obj);
                }
            };
            ImageLoader4.getInstance(activity).display(imageUrls.get(i),
                    imageLoadedForReCommed);
        }
        // The fixed image gets an id so the icon row can be laid out LEFT_OF it instead of running
        // underneath it.
        ImageView img = new ImageView(activity);
        img.setId(R.id.icon);
        img.setImageResource(2131230832);
        RelativeLayout.LayoutParams layoutparams4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutparams4.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutparams4.rightMargin = pddingRightLeft;
        layoutparams4.leftMargin = pddingRightLeft;
        reContainer.addView(img, layoutparams4);

        RelativeLayout.LayoutParams layoutparams5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams5.addRule(RelativeLayout.CENTER_VERTICAL);
        // Placed left of the image, the label and icon row fill the remaining width and stay
        // vertically centred.
        layoutparams5.addRule(RelativeLayout.LEFT_OF, img.getId());
        reContainer.addView(linear, layoutparams5);

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutparams6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(63));
        container.addView(reContainer, layoutparams6);

        if (needAddTab) {
            View line = new View(activity);
            line.setId(R.id.detail_title_line);
            line.setBackgroundDrawable(activity.getDrawableRes(2131231199));
            LinearLayout.LayoutParams layoutparams7 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(8));
            container.addView(line, layoutparams7);
        }
        listview.addHeaderView(container);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the tap before the follow manager screen opens.
                StatsReporter.report(12648449L);
                Intent in = new Intent(activity, MyFollowManager.class);
                activity.startActivity(in);
            }
        });
    }

    /**
     * Adapter that pages items from the primary list and then, once, from the secondary list, and
     * turns gift button clicks into GiftManager actions. baseCount grows as pages load, and
     * baseCount2 is the snapshot taken in getLoadedCount. currentCount freezes baseCount when the
     * secondary list opens, and linkIndex accounts for the synthetic section header. Most of the
     * gift handlers only show dialogs when GiftManager reports this activity as its top one.
     */
    public class GiftListAdapter extends FeatureListAdapter3 implements
            GiftItemView.OnButtonClickListener, PreferenceManager.OnActivityResultListener,
            AppManager.PackageChangeListener, GiftManager.GiftStateListener,
            GiftManager.GiftChangeListener {

        /**
         * Posted with a 40 000 ms delay by every gift action. When it runs while GiftManager still
         * has a running task, it cancels that task, calls closeActivity and shows a toast;
         * otherwise it does nothing.
         */
        private Runnable timeoutTask;
        protected GiftManager giftHelper;
        /**
         * Set by onRetryClick and consumed by the next fetchPage, which tags only that one
         * request's path.
         */
        private boolean pendingRefresh = false;
        /**
         * Gifts whose action checkGiftAvailable refused, keyed by package name. onPackageInstalled
         * looks them up and resumes the matching action. Separate maps keep install, uninstall,
         * download and detail actions apart, and a second gift for the same package replaces the
         * first.
         */
        private Map<String, GiftInfo> pendingInstallGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingUninstallGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingDownloadGifts = new HashMap<String, GiftInfo>();
        private Map<String, GiftInfo> pendingDetailGifts = new HashMap<String, GiftInfo>();
        /**
         * Becomes true at most once, in tryExtraPage, when paging moves to the secondary list.
         */
        private boolean hasExtraPage = false;
        /**
         * Third input of the secondary page request; it stays 0 until tryExtraPage sets it to 1.
         */
        private int useType = 0;
        private int baseCount;
        private int baseCount2;
        private int currentCount;
        /**
         * Index offset given to the secondary request: the adapter's item count at switch-over
         * plus one.
         */
        private int startPosOut;
        /**
         * Becomes 1 once requestPage has inserted the section header, so later secondary offsets
         * subtract it.
         */
        private int linkIndex;

        /**
         * Seeds both counters with the first response's count and decides whether more pages
         * follow. A first page of 20 or more means more pages. A shorter primary page may still
         * continue into the secondary list, and a shorter secondary page ends paging. Example:
         * total 12, needFetch true and gatewayCode 30 make tryExtraPage(204) succeed, because 12 <
         * 30.
         */
        public GiftListAdapter(MarketBaseActivity activity, List<AppListItem> data,
                List<AppBaseInfo2> imageData, ListView listview, int totalCount,
                BaseFramePage reportTo) {
            super(activity, data, imageData, listview, reportTo, null);
            timeoutTask = new Runnable() {
                public void run() {
                    if (giftHelper != null && giftHelper.getRunningTask() != null) {
                        giftHelper.getRunningTask().cancel();
                        giftHelper.closeActivity(getActivity4());
                        getActivity4()
                                .showToast(2131559462, 1);
                    }
                }
            };
            baseCount = totalCount;
            baseCount2 = totalCount;
            giftHelper = GiftManager.getInstance(activity);
            giftHelper.registerActivity(activity);
            hasExtraPage = false;
            boolean result;
            if (baseCount2 >= 20)
                result = true;
            else {
                // 204 is passed as if the primary list had run out, since a first page under 20
                // items has nothing further.
                if (needFetch) {
                    result = tryExtraPage(204);
                } else {
                    result = false;
                }
            }
            setHasMore(result);
        }

        /**
         * Counts loaded items, which hasReachedEnd compares against the baseCount2 snapshot.
         */
        public void addLoadedCount(int num) {
            baseCount += num;
        }

        // once the primary list has no more content, continue paging from the secondary list
        public boolean tryExtraPage(int status) {
            // Opens the secondary list at most once, only for status 204 and only while the
            // snapshot count is below gatewayCode. currentCount freezes at baseCount so later
            // start positions can be rebased to 0 for the secondary list. Example: baseCount 25
            // with 14 items in the adapter gives currentCount 25 and startPosOut 15.
            if (!hasExtraPage && status == 204 && baseCount2 < gatewayCode) {
                hasExtraPage = true;
                currentCount = baseCount;
                useType = 1;
                startPosOut = getItemCount() + 1;
                return true;
            }
            return false;
        }

        @Override
        protected int isReady() {
            // Adds 2 to the value the base adapter computes.
            return super.isReady() + 2;
        }

        @Override
        protected ItemView createAppView(int position, ItemView itemview) {
            Object obj = getItem(position);
            if ((obj instanceof AppGiftInfo)) {
                AppGiftInfo mGiftAppinfo = (AppGiftInfo) obj;
                GiftItemView giftItemView = null;
                if (itemview instanceof GiftItemView) {
                    giftItemView = (GiftItemView) itemview;
                } else {
                    giftItemView = new GiftItemView(getActivity4(), mGiftAppinfo,
                            this, mGiftAppinfo.getAppInfo());
                    giftItemView.setListener(this);
                }
                giftItemView.bindGift(mGiftAppinfo, mGiftAppinfo.getAppInfo());
                giftItemView.updatePosition(position);
                giftItemView.getImageKey();
                giftItemView.setDividerVisible(shouldShowDivider(position));
                return giftItemView;
            } else {
                return super.createAppView(position, itemview);
            }
        }

        @Override
        protected ItemView createItem(int position, ItemView itemview) {
            if (position < 0 || position >= getItemCount()) {
                return null;
            }
            CategoryHeaderView item = null;
            int type = getDataViewType(position);
            if (type == 53) {
                Object obj = getItem(position);
                if (!(obj instanceof AppBaseInfo2)) {
                    return null;
                } else {
                    boolean showDivder = shouldShowDivider(position);
                    if (itemview instanceof CategoryHeaderView) {
                        item = (CategoryHeaderView) itemview;
                    } else {
                        item = new CategoryHeaderView(getActivity4(),
                                (AppBaseInfo2) obj);
                    }
                    item.showDivider(showDivder);
                    return item;
                }
            } else {
                return super.createItem(position, itemview);
            }
        }

        @Override
        protected int resolveViewType(AppBaseInfo2 item) {
            // Used only when the base adapter finds no type (-1). Version code 37 marks gift items
            // as type 52, and 1001 marks the synthetic section header as type 53. The version code
            // field serves here as a type tag.
            int viewType = super.resolveViewType(item);
            if (viewType == -1 && item != null) {
                int versionCode = item.getVersionCode();
                if (versionCode == 37) {
                    viewType = 52;
                } else if (versionCode == 1001) {
                    viewType = 53;
                }
            }
            return viewType;
        }

        @Override
        protected CharSequence buildSubtitle(int pos, AppInfo item) {
            // Joins the size, download, comment and update texts through AppManager's formatter.
            return AppManager.formatAppInfo(getActivity4(),
                    item.getSizeText(), item.getDownloadText(),
                    item.getCommentText(), item.getUpdateText());
        }

        @Override
        protected CharSequence buildExtraText(int pos, AppInfo item) {
            // Appends a theme string to the app title.
            String title = item.getAppTitle();
            title += getActivity4().getThemeString(2131558935);
            return title;
        }

        @Override
        protected int getLoadedCount() {
            // Side effect: baseCount is copied into baseCount2, so hasReachedEnd measures growth
            // since this call.
            baseCount2 = baseCount;
            return baseCount;
        }

        @Override
        protected boolean hasReachedEnd(int start, int limit, int status) {
            // Example with limit 20: a snapshot of 20 and a baseCount of 40 differ by 20, which is
            // not below 20, so the result is true. With a baseCount of 27 the difference is 7, so
            // tryExtraPage decides, and it returns true only for the first 204 while under
            // gatewayCode.
            if (baseCount - baseCount2 < limit) {
                return tryExtraPage(status);
            } else {
                return true;
            }
        }

        @Override
        public int calcRequestSize(int size) {
            // In secondary mode the request asks for one item more than the given size; otherwise
            // the base class decides.
            if (hasExtraPage) {
                return size + 1;
            } else {
                return super.calcRequestSize(size);
            }
        }

        @Override
        protected ApiRequest fetchPage(List<AppListItem> list, List<AppBaseInfo2> infoList,
                int startPos, int pageSize) {
            // Uses the primary source while needFetch holds and the secondary list has not opened.
            // Otherwise it uses the secondary source, with the start rebased to startPos -
            // currentCount - linkIndex. Example: currentCount 25 and linkIndex 1 turn startPos 46
            // into 20, and the first secondary request, at startPos 25 with linkIndex 0, becomes
            // 0.
            CustomBannerListRequest loader = null;
            if (needFetch && !hasExtraPage) {
                loader = new ListRequest(getActivity4());
                loader.setInput(Integer.valueOf(startPos), Integer.valueOf(pageSize),
                        Long.valueOf(parentTitleId));
                loader.setOutput(list, null, this);
            } else {
                loader = new UnfollowListRequest(getActivity4());
                loader.setInput(
                        Integer.valueOf(startPos - currentCount - linkIndex),
                        Integer.valueOf(pageSize), Integer.valueOf(useType));
                ((UnfollowListRequest) loader).setIndexOffset(startPosOut);
                loader.setOutput(list, null, this,
                        infoList);
            }
            loader.setCallback(callback);
            // Only the first page request after a retry gets the extra path suffix; the flag is
            // cleared right away.
            if (pendingRefresh) {
                loader.setPath(StatsReporter.getPath() + ",57016326");
                pendingRefresh = false;
            } else
                loader.setPath(StatsReporter.getPath());
            return loader;
        }

        @Override
        protected int requestPage(List<AppListItem> list,
                List<AppBaseInfo2> infoList, int startPos, int pageSize) {
            // After the base request fills the list, the first secondary page (startPos equal to
            // currentCount) gets a synthetic header at index 0. Its version code is 1001, so
            // resolveViewType gives 53, and the package-name field carries the label: topTabName,
            // or a theme string when it is empty. linkIndex becomes 1 so later offsets skip it.
            // The returned count comes from the base call, so it does not include this header.
            int count = super.requestPage(list, infoList, startPos, pageSize);
            // first page of the secondary list gets a section header in front
            if ((startPos - currentCount) == 0 && hasExtraPage) {
                AppBaseInfo2 item = new AppBaseInfo2();
                item.setName(String.valueOf(-1));
                item.setPackageName(StringUtils.isEmpty(topTabName) ?
                                getActivity4().getThemeString(2131558976) : topTabName);
                item.setVersionCode(1001);
                AppListItem dataItem = new AppListItem();
                dataItem.setTitle(String.valueOf(-1));
                dataItem.setDetail(item);
                dataItem.setPosition(1);
                list.add(0, dataItem);
                linkIndex = 1;
            }
            return count;
        }

        @Override
        protected void onRetryClick() {
            // Marks the next fetchPage for path tagging before the base class retries.
            pendingRefresh = true;
            super.onRetryClick();
        }

        @Override
        public void registerListeners() {
            super.registerListeners();
            if (giftHelper == null) {
                giftHelper = GiftManager.getInstance(getActivity4());
            }
            giftHelper.addChangeListener(this);
            giftHelper.addStateListener(this);
            ProgressNotifier.getInstance(getActivity4()).addListener(this);
        }

        @Override
        public void unregisterListeners() {
            super.unregisterListeners();
            if (giftHelper == null) {
                giftHelper = GiftManager.getInstance(getActivity4());
            }
            giftHelper.removeChangeListener(this);
            giftHelper.removeStateListener(this);
            ProgressNotifier.getInstance(getActivity4()).removeListener(this);
        }

        @Override
        public int getItemStatId(int pos, int eventType) {
            if (needFetch) {
                switch (eventType) {
                case 0:
                    return 12648455;
                case 1:
                    return 12648456;
                case 2:
                    return 12648457;
                case 3:
                    return 12648458;
                case 4:
                    return 12648459;
                default:
                    return super.getItemStatId(pos, eventType);
                }
            } else {
                switch (eventType) {
                case 0:
                    return 12648471;
                case 1:
                    return 12648472;
                case 2:
                    return 12648473;
                case 3:
                    return 12648474;
                case 4:
                    return 12648475;
                default:
                    return super.getItemStatId(pos, eventType);
                }
            }
        }

        @Override
        protected int getTopViewType() {
            if (needFetch) {
                return 12648450;
            }
            return 12648466;
        }

        @Override
        protected int getCustomViewType(int type) {
            if (needFetch) {
                switch (type) {
                case 0:
                    return 12648451;
                case 8:
                    return 12648453;
                case 4:
                    return 12648454;
                case 5:
                    return 12648452;
                default:
                    return 0;
                }
            }
            switch (type) {
            case 0:
                return 12648467;
            case 8:
                return 12648469;
            case 4:
                return 12648470;
            case 5:
                return 12648468;
            default:
                return 0;
            }
        }

        @Override
        public int getFooterCount() {
            if (needFetch) {
                return 12648455;
            }
            return 12648471;
        }

        @Override
        public int getListPadding(int position) {
            if (needFetch) {
                return 12648460;
            }
            return 12648476;
        }

        @Override
        public int getBannerOffset() {
            if (needFetch) {
                return 12648461;
            }
            return 12648477;
        }

        /**
         * Acts on the item at the position GiftManager holds as selected type, which onItemClick2
         * stored; the argument is only forwarded to startGiftDownload. A position at or past the
         * item count, a non-gift item or a null gift does nothing. The gift's remaining value
         * picks the action: 1 and 5 claim through startGiftInstall, 2 through startGiftDownload, 3
         * validates after a confirm dialog, and 4 copies the code and offers launch or download.
         */
        private void handleGiftClick(int position) {
            if (giftHelper.getSelectedType() >= getItemCount())
                return;
            Object obj = getItem(giftHelper.getSelectedType());
            if ((obj instanceof AppGiftInfo)) {
                AppGiftInfo mGiftAppinfo = (AppGiftInfo) obj;
                GiftInfo giftInfo = mGiftAppinfo.getGiftInfo();
                final GiftItemView itemView = (GiftItemView) createItem(giftHelper.getSelectedType(), null);
                if (giftInfo == null)
                    return;
                switch (giftInfo.getRemaining()) {
                case 1:
                    // When checkGiftAvailable refuses, the gift is parked by package name and the
                    // claim restarts from onPackageInstalled.
                    if (giftHelper.checkGiftAvailable(giftInfo, getActivity4())) {
                        giftHelper.showAlertDialog(0, getActivity4());
                        // Every started action arms the 40 s timeout, so a stalled GiftManager
                        // task gets cancelled.
                        getActivity4().postDelayed2(timeoutTask, 40000L);
                        // The claim runs on a background thread; the button text change is posted
                        // to the UI thread before the claim starts.
                        BackgroundExecutor.execute(new Runnable() {
                            public void run() {
                                getActivity4().post2(new Runnable() {
                                    public void run() {
                                        itemView.setButtonText(getActivity4().getThemeString(2131558988));
                                        itemView.setStatusVisible(false);
                                    }
                                });
                                startGiftInstall(giftInfo, giftHelper.getSelectedType(), true,
                                        StatsReporter.getPath());
                            }
                        });
                    } else {
                        pendingInstallGifts.put(giftInfo.getPackageName(), giftInfo);
                    }
                    break;

                case 2:
                    if (giftHelper.checkGiftAvailable(giftInfo, getActivity4())) {
                        giftHelper.showAlertDialog(1, getActivity4());
                        getActivity4().postDelayed2(timeoutTask, 40000L);
                        startGiftDownload(giftInfo, position, 1, StatsReporter.getPath());
                    } else {
                        pendingDownloadGifts.put(giftInfo.getPackageName(), giftInfo);
                    }
                    break;

                case 3:
                    // Nothing starts until the user confirms. The positive button then shows the
                    // progress dialog, arms the timeout and validates with mode 0.
                    new MarketDialog.Builder(getActivity4())
                            .setTitle(2131558826)
                            .setTextContent(2131558850)
                            .setPositiveButtonListener(
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            giftHelper.showAlertDialog(2, getActivity4());
                                            getActivity4().postDelayed2(timeoutTask, 40000L);
                                            giftHelper.validateGift(giftInfo.getRanking(),
                                                    giftInfo, 0, getActivity4(), 0);
                                        }
                                    }).create().show();
                    break;
                case 4:
                    if (giftHelper != null) {
                        giftHelper.copyGiftCode(giftInfo, getActivity4());
                        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity4());
                        builder.setNegativeButtonVisible(true).setNegativeButtonText(
                                getActivity4().getString(2131558612));
                        builder.setTitle(getActivity4().getString(2131558826));
                        // An installed package gets a launch offer. Confirming launches the app
                        // and sends a launch report on a worker thread.
                        if (AppManager.getInstance(getActivity4()).isPackageInstalled(
                                giftInfo.getPackageName())) {
                            builder.setPositiveButtonText(getActivity4().getString(
                                    2131559045));
                            builder.setTextContent(getActivity4().getString(
                                    2131559046));

                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity4().launchAppTracked(
                                            giftInfo.getPackageName(), giftInfo.getCacheTime());

                                    // refPath is read on the UI thread at click time, before the
                                    // worker thread sends the report.
                                    final String refPath = StatsReporter.getPath();
                                    TaskExecutor2.execute(new Runnable() {
                                        public void run() {
                                            PostLaunchedProtocol protocol = new PostLaunchedProtocol(
                                                    getActivity4());
                                            protocol.setParams(Integer.valueOf(5),
                                                    Long.valueOf(giftInfo.getTitleId()),
                                                    Long.valueOf(giftInfo.getCacheTime()),
                                                    giftInfo.getPackageName());
                                            protocol.setPath(refPath);
                                            protocol.send();
                                        }
                                    });
                                }

                            });
                        } else {
                            // The gift is recorded even when the method returns early below, so a
                            // later install of the package shows the launch dialog from
                            // onPackageInstalled.
                            pendingDetailGifts.put(giftInfo.getPackageName(), giftInfo);
                            // The download state is read once here, and the dialog listener uses
                            // this value, not the state at the time of the tap. States 1 and 2
                            // only toast. State 3 resumes the download and toasts. State 5
                            // installs on confirm, and null or 0 opens the details screen with
                            // auto-download.
                            Integer status = DownloadManager.getInstance(getActivity4())
                                    .getDownloadState(giftInfo.getCacheTime());
                            if (status != null
                                    && (status.intValue() == 1 || status.intValue() == 2)) {
                                getActivity4().showToast(
                                        (CharSequence) getActivity4().getString(
                                                2131559044), 0);
                                return;
                            }
                            if (status != null
                                    && status.intValue() == 3) {
                                DownloadManager.getInstance(getActivity4()).checkAndResumeDownload(
                                        getActivity4(), giftInfo.getCacheTime());
                                getActivity4().showToast(
                                        (CharSequence) getActivity4().getString(
                                                2131559044), 0);
                                return;
                            }
                            builder.setPositiveButtonText(getActivity4().getString(
                                    2131559091));
                            builder.setTextContent(getActivity4().getString(
                                    2131559047));
                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (status != null
                                            && status.intValue() == 5) {
                                        DownloadManager.getInstance(getActivity4()).installDownloaded(
                                                giftInfo.getCacheTime(), false, false);
                                    } else if (status == null
                                            || status.intValue() == 0) {
                                        Intent intent = new Intent(getActivity4(),
                                                AppDetailsActivity.class);
                                        AppInfo baseInfo = new AppInfo();
                                        baseInfo.setPackageName(giftInfo.getPackageName());
                                        baseInfo.setDetailUrl(giftInfo.getLinkUrl());
                                        intent.putExtra("EXTRA_DATA", baseInfo);
                                        intent.putExtra("EXTRA_AUTODOWN", 1);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        // A failure to start the details screen is logged and does
                                        // not reach the caller.
                                        try {
                                            getActivity4().startActivity(intent);
                                        } catch (Exception ex) {
                                            Logger.logError(ex);
                                        }
                                    }
                                }
                            });
                        }
                        builder.create().show();
                    }
                    break;
                case 5:
                    // Same flow as remaining value 1, but with alert mode 3, another button text
                    // and a failure recorded in pendingUninstallGifts.
                    if (giftHelper.checkGiftAvailable(giftInfo, getActivity4())) {
                        giftHelper.showAlertDialog(3, getActivity4());
                        getActivity4().postDelayed2(timeoutTask, 40000L);
                        BackgroundExecutor.execute(new Runnable() {
                            public void run() {
                                getActivity4().post2(new Runnable() {

                                    public void run() {
                                        itemView.setButtonText(getActivity4().getThemeString(
                                                2131558989));
                                        itemView.setStatusVisible(false);
                                    }

                                });
                                startGiftInstall(giftInfo, giftHelper.getSelectedType(), true,
                                        StatsReporter.getPath());
                            }
                        });
                    } else {
                        pendingUninstallGifts.put(giftInfo.getPackageName(), giftInfo);
                    }
                }
            }
        }

        /**
         * A null gift does nothing. Otherwise GiftManager validates with mode argument 1, where
         * case 3 of handleGiftClick uses 0.
         */
        protected void startGiftDownload(GiftInfo giftInfo, int type, int is_from_cache,
                String refPath) {
            if (giftInfo != null) {
                GiftManager.getInstance(getActivity4()).validateGift(
                        giftInfo.getRanking(), giftInfo, 1, getActivity4(),
                        0);
            }
        }

        /**
         * Starts the claim through purchaseGift. There is no null check, so callers pass a
         * non-null gift; the position argument is not forwarded.
         */
        protected void startGiftInstall(GiftInfo giftInfo, int position,
                boolean isUserAction, String refPath) {
            GiftManager.getInstance(getActivity4()).purchaseGift(
                    giftInfo.getRanking(), giftInfo, isUserAction, refPath,
                    getActivity4(), 0);
        }

        @Override
        public void onGiftRemoved(GiftInfo giftInfo) {
            updateMatchingGift(giftInfo, 3);
            getActivity4().notifyAdapterChanged(this);
            if (!giftHelper.isSameAsTopActivity(getActivity4())) {
                return;
            }
            giftHelper.closeActivity(getActivity4());
            if (giftInfo != null) {
                if (!giftInfo.isReceived()) {
                    if (3 == giftInfo.getRemaining()) {
                        giftHelper.showGiftMessage(2, giftInfo, getActivity4());
                    } else if (2 == giftInfo.getRemaining()) {
                        giftHelper.showGiftMessage(1, giftInfo, getActivity4());
                    } else if (1 == giftInfo.getRemaining()) {
                        giftHelper.showGiftMessage(3, giftInfo, getActivity4());
                    }
                } else {
                    if (3 == giftInfo.getRemaining()) {
                        getActivity4().post2(new Runnable() {
                            public void run() {
                                giftHelper.showGiftActionDialog(giftInfo, getActivity4());
                            }
                        });

                    } else if (2 == giftInfo.getRemaining()) {
                        getActivity4().showToast(2131559037, 0);
                    }
                }
            }
        }

        @Override
        public void onGiftAdded(final GiftInfo giftInfo) {
            getActivity4().post2(new Runnable() {
                public void run() {
                    GiftManager.getInstance(getActivity4()).copyGiftCode(giftInfo, getActivity4());
                }
            });
            updateMatchingGift(giftInfo, 1);
            getActivity4().notifyAdapterChanged(this);
            if (!giftHelper.isSameAsTopActivity(getActivity4())) {
                return;
            }
            if (giftInfo != null) {
                switch (giftInfo.getPrice()) {
                case 1:
                    giftHelper.closeActivity(getActivity4());
                    getActivity4().post2(new Runnable() {
                        public void run() {
                            giftHelper.copyGiftCode(giftInfo, getActivity4());
                            giftHelper.showConfirmDialog(giftInfo, getActivity4());
                        }
                    });
                    break;
                case 0:
                    giftHelper.closeActivity(getActivity4());
                    if (giftInfo.getRemaining() == 5) {
                        giftHelper.showGiftMessage(4, giftInfo, getActivity4());
                    } else if (giftInfo.getCount() != 3) {
                        giftHelper.showGiftMessage(0, giftInfo, getActivity4());
                    }
                    getActivity4().notifyAdapterChanged(this);
                }
            }
        }

        /**
         * Scans the items in order and copies the new state into the first gift entry with the
         * same title id, then stops. A null gift or no match changes nothing.
         */
        private void updateMatchingGift(GiftInfo giftInfo, int taskStatus) {
            if (giftInfo == null) {
                return;
            }
            List<AppListItem> recommendList = GiftListAdapter.this.getItems();
            for (AppListItem item : recommendList) {
                AppBaseInfo2 item2 = item.getDetail();
                if (item2 == null
                        || item2.getVersionCode() != 37) {
                    continue;
                }
                // Any item with version code 37 is expected to be an AppGiftInfo here.
                GiftInfo refer = ((AppGiftInfo) item2).getGiftInfo();
                if (refer.getTitleId().equals(giftInfo.getTitleId())) {
                    giftHelper.copyGiftFields(refer, giftInfo, taskStatus);
                    return;
                }
            }
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 3 && resultCode == -1) {
                getActivity4().postDelayed2(new Runnable() {
                    public void run() {
                        handleGiftClick(giftHelper.getSelectedType());
                    }
                }, 1000L);
                return true;
            }
            return false;
        }

        @Override
        public void onPackageInstalled(final PackageInfo packageInfo, boolean success) {
            super.onPackageInstalled(packageInfo, success);
            if (!giftHelper.isSameAsTopActivity(getActivity4())) {
                return;
            }
            getActivity4().post2(new Runnable() {
                public void run() {
                    ItemView itemView2 = createItem(giftHelper.getSelectedType(), null);
                    if (!(itemView2 instanceof GiftItemView)) {
                        return;
                    }
                    final GiftItemView itemView = (GiftItemView) itemView2;
                    // The order of the checks decides which parked action runs when a package is
                    // in several maps. Every branch except the detail one removes its entry.
                    synchronized (itemView) {
                        if (pendingInstallGifts.containsKey(packageInfo.packageName)) {
                            final GiftInfo gift = pendingInstallGifts.get(packageInfo.packageName);
                            pendingInstallGifts.remove(packageInfo.packageName);
                            if (gift != null) {
                                getActivity4().post2(new Runnable() {
                                    public void run() {
                                        giftHelper.showAlertDialog(0, getActivity4());
                                        getActivity4().postDelayed2(
                                                timeoutTask, 40000L);
                                        itemView
                                                .setButtonText(getActivity4().getThemeString(
                                                        2131558988));
                                        itemView.setStatusVisible(false);
                                    }
                                });

                                BackgroundExecutor.execute(new Runnable() {
                                    public void run() {
                                        startGiftInstall(gift, giftHelper.getSelectedType(),
                                                true, StatsReporter.getPath());
                                    }
                                });
                            }
                        } else if (pendingUninstallGifts.containsKey(
                                packageInfo.packageName)) {
                            final GiftInfo gift = pendingUninstallGifts.get(
                                    packageInfo.packageName);
                            pendingUninstallGifts.remove(packageInfo.packageName);
                            if (gift != null) {
                                getActivity4().post2(new Runnable() {
                                    public void run() {
                                        giftHelper.showAlertDialog(3, getActivity4());
                                        getActivity4().postDelayed2(
                                                timeoutTask, 40000L);
                                        itemView.setButtonText(getActivity4().getThemeString(
                                                2131558989));
                                        itemView.setStatusVisible(false);
                                    }
                                });

                                BackgroundExecutor.execute(new Runnable() {
                                    public void run() {
                                        startGiftInstall(gift, giftHelper.getSelectedType(),
                                                true, StatsReporter.getPath());
                                    }
                                });
                            }
                        } else if (pendingDetailGifts.containsKey(
                                packageInfo.packageName)) {
                            final GiftInfo gift = pendingDetailGifts.get(packageInfo.packageName);
                            giftHelper.copyGiftCode(gift, getActivity4());
                            MarketDialog.Builder builder = new MarketDialog.Builder(getActivity4());
                            builder.setNegativeButtonVisible(true)
                                    .setNegativeButtonText(getActivity4().getString(2131558612));
                            builder.setTitle(getActivity4().getString(2131558826));

                            builder.setPositiveButtonText(getActivity4().getString(
                                    2131559045));
                            builder.setTextContent(
                                    getActivity4().getString(2131559046));

                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity4().launchAppTracked(gift.getPackageName(),
                                            gift.getCacheTime());
                                    final String refPath = StatsReporter.getPath();
                                    TaskExecutor2.execute(new Runnable() {
                                        public void run() {
                                            PostLaunchedProtocol protocol =
                                                    new PostLaunchedProtocol(getActivity4());
                                            protocol.setParams(Integer.valueOf(5),
                                                    Long.valueOf(gift.getTitleId()),
                                                    Long.valueOf(gift.getCacheTime()),
                                                    gift.getPackageName());
                                            protocol.setPath(refPath);
                                            protocol.send();
                                        }
                                    });
                                }
                            }).create().show();
                        } else if (pendingDownloadGifts.containsKey(
                                packageInfo.packageName)) {
                            final GiftInfo gift = pendingDownloadGifts.get(packageInfo.packageName);
                            pendingDownloadGifts.remove(packageInfo.packageName);
                            if (gift != null) {
                                getActivity4().post2(new Runnable() {
                                    public void run() {
                                        giftHelper.showAlertDialog(1, getActivity4());
                                        getActivity4().postDelayed2(
                                                timeoutTask, 40000L);
                                    }
                                });

                                BackgroundExecutor.execute(new Runnable() {
                                    public void run() {
                                        startGiftDownload(gift, giftHelper.getSelectedType(), 1,
                                                StatsReporter.getPath());
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onPackageChanged(final String packageName, boolean exist) {
            super.onPackageChanged(packageName, exist);
        }

        @Override
        public void onItemClick2(GiftItemView itemView) {
            giftHelper.setSelectedType(itemView.getPosition());
            String tips = "";
            AppGiftInfo data = (AppGiftInfo) itemView.getData3();
            GiftInfo gift = data.getGiftInfo();
            int version = gift.getRemaining();
            switch (version) {
            case 1:
                StatsReporter.report(getGiftStatCode(1, gift.getFlag()));
                tips = getActivity4().getString(2131559642);
                break;

            case 2:
                StatsReporter.report(getGiftStatCode(2, gift.getFlag()));
                tips = getActivity4().getString(2131559643);
                break;

            case 3:
                StatsReporter.report(getGiftStatCode(3, gift.getFlag()));
                tips = getActivity4().getString(2131559642);
                break;

            case 5:
                StatsReporter.report(getGiftStatCode(5, gift.getFlag()));
                break;
            }
            if (!AppPrefs.getInstance(getActivity4()).isAnonymous()) {
                handleGiftClick(itemView.getPosition());
            } else {
                Intent intent = new Intent(getActivity4(),
                        AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE", 2);
                getActivity4().startActivityForResult(intent, 3);
                getActivity4().showToast((CharSequence) tips, 0);
            }
        }

        /**
         * Maps types 1, 2, 3 and 5 to fixed stat codes; any other type gives 0, and flag does not
         * change the result.
         */
        public int getGiftStatCode(int type, int flag) {
            int statId = 0;
            switch (type) {
            case 1:
                statId = 25165875;
                break;
            case 2:
                statId = 25165876;
                break;
            case 3:
                statId = 25165877;
                break;
            case 5:
                statId = 25165878;
                break;
            }
            return statId;
        }

        @Override
        protected boolean isSelectable(int viewType) {
            switch (viewType) {
            case 52:
            case 53:
                return false;
            }
            return true;
        }

        @Override
        public void onStateChanged(int state) {
        }
    }
}
