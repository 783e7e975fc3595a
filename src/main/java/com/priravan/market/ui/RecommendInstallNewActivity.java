/*
 * Shows a paged screen of recommended apps in groups, lets the user tick apps on each page and,
 * from the last page, hands the ticked apps to the download manager. onCreate builds a page
 * indicator and a LoadingFrame whose loaded view is a pager backed by the inner adapter. Each page
 * is a PageHolder with header art and a grid adapter that reports ticks back to this activity.
 * Per-page selections live in selectedItems, keyed by page index; they are filled when a page is
 * selected and edited by tick callbacks, and initResources turns their total into the button and
 * summary texts. onDestroy stops the grid observers started as pages are built and unregisters the
 * network observer added in onCreate.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.NewRecommendInstallGroup;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.adapter.RecommendInstallAdapter.OnAppSelectedInfoChangeListener;
import com.priravan.market.ui.adapter.RecommendInstallAdapter.OnAppSelectedStateListener;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPrefs;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ConfigManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.net.protocol.RecommendInstallProtocol;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.GridContentView;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.NetworkMonitor;
import unnamed.OnlineAnalysis;
import unnamed.PagerView;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

/**
 * Handles the next and back buttons, network changes and the selection callbacks of every page's
 * grid adapter.
 */
public class RecommendInstallNewActivity extends MarketBaseActivity implements OnClickListener, ConfigManager.NetChangedObserver,
        OnAppSelectedInfoChangeListener, OnAppSelectedStateListener {
    private TextView summaryText;
    private Button nextButton;
    private PagerView pager;
    private List<NewRecommendInstallGroup> pageItems;
    /**
     * Scratch layout params reused for the indicator, the loading frame and, through
     * PageHolder.initViews, each page's back button and grid; its value only matters right after
     * each assignment.
     */
    private LayoutParams layoutParams;

    /**
     * Selected apps per page index. Each list is a copy of the grid adapter's selection taken in
     * onPageSelected and is then edited by onAppAddInfoChange; a page with no entry adds nothing
     * to the totals.
     */
    private Map<Integer, List<RecommendInstallInfo>> selectedItems = new HashMap<Integer, List<RecommendInstallInfo>>();

    public RecommendInstallNewActivity() {
        pageItems = new ArrayList<NewRecommendInstallGroup>();
        layoutParams =null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("NewRecommendedInstall OnCreate");
        // Records in the app preferences that the screen was shown, and when.
        AppPrefs.getInstance(this).setRecommendInstalled();
        AppPrefs.getInstance(this).setRecommendInstallDisTms(
                System.currentTimeMillis());


        View contentView = inflateView(2131427620);
        RelativeLayout rootLayout = (RelativeLayout) contentView.findViewById(2131297405);


        // Kept hidden until createLoadedView knows how many pages there are.
        final SelectionIndicator indicator = new SelectionIndicator(this);
        indicator.setId(R.id.recommenditemIndicator);
        final int indicatopaddingH = getThemeDimenPixelSize(2131165299);
        final int indicatorpaddingV = getThemeDimenPixelSize(2131165300);
        indicator.setPadding(indicatopaddingH, indicatorpaddingV, indicatopaddingH, indicatorpaddingV);
        indicator.setInterval(dpToPx(10));
        indicator.setIndicatorDrawable(getThemeDrawable(2131231695));
        indicator.setVisibility(View.GONE);
        // The indicator is centred above the bottom bar view with an 8 dp gap; its id lets the
        // loading frame below be laid out above it.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ABOVE, 2131297401);
        layoutParams.bottomMargin = dpToPx(8);
        rootLayout.addView(indicator, layoutParams);

        summaryText = (TextView) rootLayout.findViewById(R.id.summary_text);
        nextButton = (Button) rootLayout.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        String path = getIntent().getStringExtra("EXTRA_DATA");

        RecommendInstallProtocol protocol = new RecommendInstallProtocol(this,
                true);
        // Results land in pageItems, the same list the pager adapter reads; the String array gets
        // further output that this class never reads back.
        protocol.setOutput(new String[4], pageItems);
        protocol.setIsRequestDepot(false);
        protocol.setPath(path);
        // The load fills pageItems from the server and always returns true, so the pager is built
        // from whatever pageItems holds at that point.
        LoadingFrame statefulLayout = new LoadingFrame(this) {
            @Override
            public boolean load(View initialContent) {
                protocol.request();
                return true;
            }

            @Override
            public View createLoadedView() {
                indicator.setVisibility(View.VISIBLE);
                // One indicator dot per page, or none if the list is null.
                indicator.setCount(pageItems == null ? 0 : pageItems.size());
                pager = new MarketViewPager(RecommendInstallNewActivity.this);
                // Paging stops at the last group instead of wrapping round, which the last-page
                // checks in initResources and onClick rely on.
                pager.setRepeatable(false);
                pager.setFocusable(true);
                pager.setPadding(0, 0, 0, 0);
                pager.setAdapter(new RecommendInstallAdapter(
                        RecommendInstallNewActivity.this, pageItems));
                pager.setOnPageChangeListener(new PagerView.OnPageChangeListener() {
                    // On each page change: move the indicator, let the page reload its header
                    // images, copy that page's grid selection into selectedItems (replacing any
                    // earlier list for the page), then recompute the texts.
                    @Override
                    public void onPageSelected(int page) {
                        Logger.info("PageSelected:" + page);
                        indicator.setSelection(page);
                        View view = pager.getCurrentPage();
                        Object tag = view.getTag();
                        if (tag instanceof RecommendInstallAdapter.PageHolder) {
                            RecommendInstallAdapter.PageHolder holder = (RecommendInstallAdapter.PageHolder) tag;
                            holder.updateContent();
                        }
                        // Because this is a copy, later ticks edit only selectedItems; coming back
                        // to a page replaces its list with a new copy of whatever the grid adapter
                        // then reports.
                        selectedItems.put(page, new ArrayList<RecommendInstallInfo>(((com.priravan.market.ui.adapter.RecommendInstallAdapter)((GridContentView)pager.getCurrentPage().findViewById(R.id.grid_content)).getAdapter()).getSelectedItems()));
                        Logger.info("PageSelected size :" + selectedItems.get(page).size());
                        initResources();
                    }

                    @Override
                    public void onPageDocked(int page, boolean dock) {
                    }
                });
                return pager;
            }

        };


        // The loading frame fills the space from the top down to the indicator.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.recommenditemIndicator);
        rootLayout.addView(statefulLayout, layoutParams);

        setContentView(contentView);
        // Starts the load, which in turn builds the pager through createLoadedView.
        statefulLayout.show();

        // Registered here and removed in onDestroy; onNetChanged refreshes the texts because the
        // summary wording depends on Wi-Fi.
        ConfigManager.getInstance(this).registerNetChangedObserver(this);

        // Flag 2 is sent as soon as the screen is built.
        reportRecommendFlag(2);
    }

    /**
     * Recomputes the next button label and summary from the number of selected apps across pages.
     * count is the index of the last page, so with 3 pages and the selection at 2 the last-page
     * label is used. With apps selected, the summary takes the total and its wording differs on
     * Wi-Fi; with none, a fixed summary is shown. Does nothing before the pager exists.
     */
    private void initResources() {

        if (pager == null) {
            return;
        }
        int current = pager.getSelection();
        int count = pager.getChildCount() - 1;
        int sum  = 0 ;

        // Sums the lists stored under keys 0 up to the map size minus one, skipping nulls; pages 0
        // and 1 holding 2 and 3 apps give a sum of 5.
        for (int i=0;i<selectedItems.size();i++) {
            List<RecommendInstallInfo> list = selectedItems.get(i);
            if (list != null) {
                sum += list.size();
            }
        }
        if(sum>0){
            if (current == count) {
                nextButton.setText(getThemeString(2131559409));
            } else {
                nextButton.setText(getThemeString(2131559404));
            }


            if (NetworkMonitor.getInstance(this).isWifi()) {
                summaryText.setText(((MarketBaseActivity) this).getThemeString(
                        2131559406,
                        sum));
            } else {
                summaryText.setText(((MarketBaseActivity) this).getThemeString(
                        2131559405,
                        sum));
            }
        }else{

            if (current == count) {
                nextButton.setText(getThemeString(2131559408));
            } else {
                nextButton.setText(getThemeString(2131559404));
            }
                summaryText.setText(((MarketBaseActivity) this).getThemeString(
                        2131559413));
        }
    }

    /**
     * Called by a grid adapter when an app is ticked or unticked. The change goes to the list of
     * the page shown now; if onPageSelected has not yet stored a list for that page, the change is
     * dropped. remove drops only the first equal entry.
     */
    @Override
    public void onAppAddInfoChange(RecommendInstallInfo info, boolean isSelected) {
        if (pager == null || info==null) {
            return;
        }
        int current = pager.getSelection();
        List<RecommendInstallInfo> tmpList = selectedItems.get(current);
        if(tmpList==null){
            return;
        }else{
            if(isSelected){
                tmpList.add(info);
            }else{
                tmpList.remove(info);
            }

            initResources();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including those from the next and back
        // buttons and from onChecked.
        overridePendingTransition(0, 2130771990);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Half a second after each resume, closes the main activity's dialog if that activity is
        // alive and its dialog is still up; onDestroy repeats the same check at once.
        postDelayed2(new Runnable() {

            @Override
            public void run() {
                MainActivity mainActivity = MainActivity.getInstance();
                if (mainActivity != null && !mainActivity.isFinishing()
                        && !mainActivity.isDialogDismissed()) {
                    mainActivity.dismissDialogOnMain();
                }
            }
        }, 500);
    }



    @Override
    protected void onDestroy() {
        Logger.info("NewRecommendedInstall OnDestory");
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null && !mainActivity.isFinishing()
                && !mainActivity.isDialogDismissed()) {
            mainActivity.dismissDialogOnMain();
        }
        super.onDestroy();
        if (pager!=null) {
            // Stops the observer each page's grid adapter started in PageHolder.initViews; each
            // pager child is expected to hold a grid_content view backed by that adapter type.
            for (int i=0;i <pager.getChildCount(); i++)
            ((com.priravan.market.ui.adapter.RecommendInstallAdapter) (((GridContentView) pager.getChildAt(i).findViewById(R.id.grid_content)).getAdapter())).stopObserver();
        }
        ConfigManager.getInstance(this).unregisterNetChangedObserver(this);
        // Releases the app manager when the screen goes away.
        AppManager.getInstance(this).release();
    }

    // Reports how the page was left (0 back button, 1 exit, 2 shown) in the background
    private void reportRecommendFlag(final int flag) {

        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                String tag = "BK_RECOMMEND_INSTALL_NEW";

                OnlineAnalysis oa = new OnlineAnalysis(
                        MarketApplication.getApplication());

                oa.setInput(tag, flag);
                int status = oa.send();
                Logger.info("path -->>" + tag + ", flag=" + flag + ", code="
                        + status);
            }
        });
    }

    @Override
    protected boolean exitToParent() {

        // Flag 1 is reported before leaving to the parent.
        reportRecommendFlag(1);
        return super.exitToParent();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.next_button: {
                if (pager == null) {
                    return;
                }

                // Moves on one page while one exists: with 3 pages and the selection at 1,
                // nextPage 2 is below 3, so the pager advances; at 2 the selection is submitted
                // instead.
                int nextPage = pager.getSelection() + 1;
                if (pager.getChildCount() > nextPage) {
                    pager.setCurrentItem(nextPage, false);
                } else {
                    // Last page: queue every app selected on any page
                    final List<RecommendInstallInfo> selectedItemsFinal = new ArrayList<RecommendInstallInfo>();
                    // Unlike initResources, this merges every key in the map, whatever its number.
                    for (Integer key : selectedItems.keySet()) {
                        selectedItemsFinal.addAll(selectedItems.get(key));
                    }
                    if(selectedItemsFinal.size()>0) {
                        // Sorts by ascending position: positions 7 and 3 give 4, so the app at 3
                        // comes first.
                        Collections.sort(selectedItemsFinal,
                                new Comparator<RecommendInstallInfo>() {

                                    @Override
                                    public int compare(RecommendInstallInfo lhs, RecommendInstallInfo rhs) {
                                        return comparePosition(
                                                lhs, rhs);
                                    }

                                    public int comparePosition(
                                            RecommendInstallInfo info1,
                                            RecommendInstallInfo info2) {
                                        return info1.getPosition() - info2.getPosition();
                                    }
                                });


                        StatsReporter.record(22020097L);
                        final List<AppInfo> appList = new ArrayList<>();
                        for (RecommendInstallInfo info : selectedItemsFinal) {
                            // Each app is tagged with source position -6 and the current stat path
                            // before it is handed over as an AppInfo.
                            info.setSrcPosition(-6);
                            info.setAnalysisPath(StatsReporter.getPath());

                            appList.add(info);
                        }
                        DownloadManager downloadManager = DownloadManager.getInstance(this);
                        // Off Wi-Fi, every app is flagged selected before the download check.
                        if (!NetworkMonitor.getInstance(this).isWifi()) {
                            for (AppInfo appInfo : appList) {
                                appInfo.setSelected(true);
                            }
                        }
                        // The listener logs the event, finishes the screen and shows a toast with
                        // the app count once the check completes; the code after this call runs as
                        // soon as it returns, not after onChecked.
                        downloadManager.checkAndDownload(this, appList, new DownloadManager.DownloadCheckListener() {

                            @Override
                            public void onChecked(long sessionId) {
                                EventLogger el = EventLogger.getInstance(
                                        RecommendInstallNewActivity.this);
                                el.logEvent("RECOMMEND_INSTALL", 1);
                                finish();
                                CharSequence message = getThemeString(2131559407, selectedItemsFinal.size());
                                showToast(message, Toast.LENGTH_SHORT);
                            }
                        });

                        // Collects apps whose existing download record has download state 5 and is
                        // auto, then resumes them as a batch.
                        ArrayList<Long> ids = new ArrayList<>();
                        for (AppInfo appInfo : appList) {
                            DownloadInfo downInfo = DownloadManager.getInstance(this).getDownloadInfo(appInfo.getAid());
                            if (downInfo != null && downInfo.getDownloadState() == 5 && downInfo.isAuto()) {
                                ids.add(appInfo.getAid());
                            }
                        }
                        // Called even when no download matched, in which case ids is empty.
                        DownloadManager.getInstance(this).installDownloaded(this, ids, true);


                    }else{
                        // With nothing selected on any page, the last page just closes the screen.
                        finish();
                    }
                }
            }
            break;
            // Every page header's back button is routed here by PageHolder.initViews.
            case R.id.back_pre_button: {
                reportRecommendFlag(0);
                finish();
            }
            break;
        }
    }

    @Override
    public boolean isStatusBarOverlay() {
        return true;
    }

    @Override
    public void onNetChanged(final NetworkInfo networkInfo) {
        // Moves the refresh onto the UI thread; a null or unavailable network leaves the texts as
        // they are.
        post2(new Runnable() {

            @Override
            public void run() {
                if (networkInfo != null && networkInfo.isAvailable()) {
                    initResources();
                }
            }
        });
    }

    /**
     * Size changes of a grid selection need no handling here.
     */
    @Override
    public void onSelectedState(int expandHeight, long expandWidth) {
    }

    /**
     * Pager adapter that gives one PageHolder view per NewRecommendInstallGroup.
     */
    class RecommendInstallAdapter extends BaseAdapter {

        private MarketBaseActivity activity;
        /**
         * Same list object as pageItems, so it holds whatever the protocol filled in.
         */
        private List<NewRecommendInstallGroup> items;

        public RecommendInstallAdapter(MarketBaseActivity activity, List<NewRecommendInstallGroup> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            if(items!=null) {
                Logger.info("size :"+items.size()+"");
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null, so getView returns null for it.
            if (items != null && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a page when the convert view carries a PageHolder tag, rebinding it to the new
         * group; otherwise builds a holder and tags its root, so onPageSelected and later reuse
         * can find it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            if (obj instanceof NewRecommendInstallGroup) {
                NewRecommendInstallGroup item = (NewRecommendInstallGroup) obj;
                PageHolder pageHolder = null;
                if (convertView == null || !(convertView.getTag() instanceof PageHolder)) {
                    pageHolder = new PageHolder(activity, item);
                    pageHolder.getRootView().setTag(pageHolder);
                }else {
                    pageHolder = (PageHolder) convertView.getTag();
                    pageHolder.bindItem(item);
                }
                // The holder's position is updated on both paths, as a reused holder may have been
                // at another page.
                pageHolder.setPosition(position);
                return pageHolder.getRootView();
            }
            return null;
        }

        /**
         * One pager page: a header image or an icon and title, plus a 3-column grid of apps. It
         * loads its images through AsyncImageLoader.
         */
        class PageHolder extends BaseHolder implements AsyncImageLoader.ImageLoader {
            private RelativeLayout rootLayout;
            private View container;

            private ImageFrame imageFrame;
            private GifImageView gifView;
            private ImageView iconView;
            private TextView titleView;

            /**
             * Each page has its own grid adapter, which onPageSelected and onDestroy reach through
             * the grid_content view.
             */
            private com.priravan.market.ui.adapter.RecommendInstallAdapter gridAdapter;
            /**
             * The URLs the header views are meant to show now; image callbacks compare keys
             * against them to ignore results for earlier groups.
             */
            private String iconUrl;
            private String previewUrl;
            private String bannerUrl;

            @Override
            public void setData(Object data) {
                bindItem((NewRecommendInstallGroup) data);

            }

            public PageHolder(MarketBaseActivity activity, NewRecommendInstallGroup item) {
                super(activity, item);
                initViews(activity, item);
            }

            private View getRootView() {
                return rootLayout;
            }

            /**
             * Clears the grid's selection before the new apps are set, so a reused page starts
             * with nothing ticked.
             */
            public void bindItem(NewRecommendInstallGroup data) {
                super.setData(data);
                gridAdapter.getSelectedItems().clear();
                gridAdapter.setItems(data.getItems());
            }

            private void initViews(MarketBaseActivity activity, NewRecommendInstallGroup item) {
                rootLayout = (RelativeLayout) activity.inflateView(2131427621);

                container = rootLayout.findViewById(R.id.container);
                View backButton = container.findViewById(R.id.back_pre_button);
                backButton.setOnClickListener(RecommendInstallNewActivity.this);

                // With a translucent status bar the back button is pushed down by the bar's
                // height, otherwise by 5 dp; this writes the activity's layoutParams field.
                if (isTranslucentStatusEnabled()) {
                    layoutParams = (RelativeLayout.LayoutParams) backButton
                            .getLayoutParams();
                    layoutParams.topMargin = getStatusBarHeight();
                    backButton.setLayoutParams(layoutParams);
                } else {
                    int topMargin = 0;
                    topMargin += dpToPx(5);
                    layoutParams = (RelativeLayout.LayoutParams) backButton
                            .getLayoutParams();
                    layoutParams.topMargin = topMargin;
                    backButton.setLayoutParams(layoutParams);
                }


                imageFrame = (ImageFrame) container
                        .findViewById(R.id.recommend_install_image);
                gifView = (GifImageView) container.findViewById(R.id.recommend_install_gif);

                iconView = (ImageView) container.findViewById(R.id.recommend_install_icon);
                titleView = (TextView) container.findViewById(R.id.recommend_install_title);
                // The grid is built in code and given the grid_content id that the activity looks
                // up.
                GridContentView gridView = new GridContentView(activity);
                gridView.setId(R.id.grid_content);
                gridView.setCacheColorHint(Color.TRANSPARENT);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setOverScrollMode(GridContentView.OVER_SCROLL_NEVER);
                gridView.setNumColumns(3);
                int padding_h = dpToPx(6);
                int padding_top = dpToPx(26);
                int padding_bot = dpToPx(20);
                int spacing = dpToPx(13);
                gridView.setPadding(padding_h, padding_top, padding_h, padding_bot);
                gridView.setVerticalSpacing(spacing);
                gridView.setGravity(Gravity.TOP | Gravity.LEFT);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                // startObserver here pairs with stopObserver in onDestroy; both listeners point at
                // the activity, so ticks reach onAppAddInfoChange.
                gridAdapter = new com.priravan.market.ui.adapter.RecommendInstallAdapter(activity, item.getItems(), gridView, 3);
                gridAdapter.startObserver();
                gridAdapter.setAppSelectedStateListener(RecommendInstallNewActivity.this);
                gridAdapter.setAppSelectedInfoChangeListener(RecommendInstallNewActivity.this);


                gridView.setAdapter(gridAdapter);

                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.container);
                rootLayout.addView(gridView, layoutParams);


                // Fills the header once at build time; onPageSelected calls it again each time the
                // page is shown.
                updateContent();
            }

            private void updateContent() {

                NewRecommendInstallGroup item = (NewRecommendInstallGroup)getData();
                if (item != null) {
                    // A page lacking either background picture is intent-style. It shows an icon and
                    // title, with the image area kept invisible.
                    boolean isIntent = !(StringUtils.isNotBlank(item.getBgPic()) && StringUtils.isNotBlank(item.getBgPicGif()));
                    AsyncImageLoader imageLoader4 = AsyncImageLoader.getInstance(RecommendInstallNewActivity.this);
                    if(isIntent){
                        titleView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        imageFrame.setVisibility(View.INVISIBLE);
                        gifView.setVisibility(View.INVISIBLE);

                        titleView.setText(item.getTxt());
                        // The load for the old icon URL is cancelled before the URL is replaced,
                        // and a placeholder shows until the new icon arrives.
                        imageLoader4.cancel(iconUrl, this);
                        iconUrl = item.getIcon();
                        iconView.setImageDrawable(getDrawableRes(2131231616));

                        container.setBackgroundColor(item.getColor());

                        imageLoader4.load(iconUrl,this);
                    }else{
                        titleView.setVisibility(View.INVISIBLE);
                        iconView.setVisibility(View.INVISIBLE);
                        imageFrame.setVisibility(View.VISIBLE);
                        // Cancels loads for the previous pictures and clears the gif and
                        // foreground, so art from an earlier group is not shown while the new one
                        // loads.
                        imageLoader4.cancel(previewUrl, this);
                        if (ImageUtils.isNotBlank(bannerUrl)) {
                            imageLoader4.cancel(bannerUrl, this);
                        }
                        gifView.setMovie(null);
                        gifView.setAlwaysMeasure(true);
                        imageFrame.setForegroundDrawable(null);
                        previewUrl = item.getBgPic();
                        bannerUrl = item.getBgPicGif();
                        container.setBackgroundColor(item.getColor());
                        // When the banner is a gif already in the gif cache, the preview is not
                        // loaded: onLoadComplete hides the gif view for any non-gif key, so a late
                        // preview would cover the gif.
                        if (ImageUtils.isGifFile(bannerUrl) && ImageMemCache.getGifIcon(bannerUrl) != null) {
                        }else{
                            imageLoader4.load(previewUrl, this);
                        }
                        imageLoader4.load(bannerUrl,this);
                    }
                }
            }

            @Override
            public Drawable getCachedImage(Object key) {
                return ImageMemCache.getIcon(key);
            }

            @Override
            public Drawable loadInBackground(Object key) {
                // Disk and download caches are keyed by the key's hash code as a string.
                String cacheKey = String.valueOf(key.hashCode());
                if (ImageUtils.isGifFile(key + "")) {
                    return com.priravan.market.util.ImageUtils.getGifIcon(RecommendInstallNewActivity.this, key + "", key, cacheKey, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
                } else {
                    // The icon URL is loaded with the item-icon loader type; preview and banner
                    // use the default type.
                    Drawable drawable = AsyncImageLoader.loadLocalImage(RecommendInstallNewActivity.this, cacheKey, false,
                            key.equals(iconUrl) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
                    if (drawable == null) {
                        drawable = AsyncImageLoader.downloadImage(
                                RecommendInstallNewActivity.this,
                                cacheKey, (String) key, false,
                                key.equals(iconUrl) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
                    }
                    return drawable;
                }
            }

            @Override
            public boolean onLoadStart(Object key) {
                return key != null && (key.equals(iconUrl) || key.equals(previewUrl) || key.equals(bannerUrl));
            }

            @Override
            public void onLoadComplete(Object key, Drawable drawable) {
                // Failed loads leave the placeholder or previous picture in place.
                if (drawable == null) {
                    return;
                }
                if (key != null) {
                    if (key.equals(iconUrl)) {
                        iconView.setImageDrawable(drawable);
                        ImageMemCache.putIcon(key, drawable);
                        ImageMemCache.keepIcon(drawable);
                    } else if (key.equals(previewUrl) || key.equals(bannerUrl)) {
                        Logger.info(key.toString() );
                        // A gif already in the gif cache plays in the gif view and hides the
                        // frame; any other picture pauses and hides the gif view and shows in the
                        // frame.
                        if (ImageUtils.isGifFile(key + "") && ImageMemCache.getGifIcon(key) != null) {
                            gifView.animated = false;
                            gifView.setVisibility(View.VISIBLE);
                            gifView.setPaused(false);
                            gifView.setMovieByteDrawable(key);
                            imageFrame.setVisibility(View.INVISIBLE);
                        } else {
                            gifView.setPaused(true);
                            gifView.animated = false;
                            gifView.setVisibility(View.INVISIBLE);
                            imageFrame.setVisibility(View.VISIBLE);
                            imageFrame.setForegroundDrawable(drawable);
                        }
                        // Only the preview is kept in the icon cache; banner results are not
                        // stored there.
                        if(key.equals(previewUrl)) {
                            ImageMemCache.putIcon(key, drawable);
                            ImageMemCache.keepIcon(drawable);
                        }
                    }
                }
            }
        }
    }
}
