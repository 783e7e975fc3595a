/*
 * Shows a grouped app list with a banner header, and on creation may start a pop-up banner screen
 * from a background task. ContentLayout.load runs NecessaryGroupProtocol and fills groupList,
 * itemKeys, bannerItems, firstBanner and bannerList. createLoadedView then builds the list view,
 * adapter and CommonHeaderHolder from those fields, so it relies on load having filled them first.
 * DataCallback takes later cache refreshes and pushes them into the adapter and the header,
 * posting the header update through post2. The static canShowPopBanner flag is shared by all
 * instances and gates showPopBanner; it is cleared when a pop-up screen starts and set again 5000
 * ms later.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.NecessaryGroupInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.priravan.market.util.TopBannerUtils;
import unnamed.ActionBar;
import com.priravan.market.model.BannerInfo;
import unnamed.AppPrefs;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import unnamed.FormatUtils;
import unnamed.ImageLoader4;
import unnamed.InterceptingListView;
import com.priravan.market.model.BannerMultipleLabelInfo;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.NecessaryAdapter;
import com.priravan.market.net.protocol.NecessaryGroupProtocol;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.StatsReporter;
import unnamed.StorageDirs;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.TaskExecutor2;

public class NecessaryActivity extends ActionBarActivity {

    /**
     * Static, so one flag covers every instance and the static showPopBanner. After a pop-up
     * screen is launched it stays false for 5000 ms, and calls in that window do nothing.
     */
    private static AtomicBoolean canShowPopBanner = new AtomicBoolean(true);
    private NecessaryAdapter groupAdapter;
    private NavigationTitleBar titleBar;
    /**
     * Filled by ContentLayout.load and handed by reference to NecessaryAdapter, so whatever load
     * puts here is what the adapter shows.
     */
    private List<NecessaryGroupInfo> groupList = new ArrayList(20);
    private List<BannerInfo> bannerList = new ArrayList(10);
    private BannerInfo firstBanner;
    private LoadingFrame contentLayout;
    private InterceptingListView listView;
    /**
     * The same set goes to the request output and to the adapter, so keys the protocol collects
     * are seen by the adapter.
     */
    private Set<String> itemKeys = new HashSet();
    /**
     * Starts as an empty object, so the header holder gets a non-null value when load finds no
     * type-10 banner. DataCallback may later set it to null.
     */
    private BannerMultipleLabelInfo bannerItems = new BannerMultipleLabelInfo();
    private CommonHeaderHolder bannerSection;

    /**
     * Posted 5000 ms after a pop-up screen starts, to allow pop-ups again.
     */
    static class ReenablePopBannerTask implements Runnable {
        ReenablePopBannerTask() {
        }

        @Override
        public void run() {
            NecessaryActivity.canShowPopBanner.set(true);
        }
    }

    /**
     * Runs on TaskExecutor2 from showPopBanner. It either caches the banner's icon bytes or starts
     * PopBannerActivity, never both in one run.
     */
    static class ShowPopBannerTask implements Runnable {
        private final MarketBaseActivity activity;
        private final int display;
        private final int id;

        ShowPopBannerTask(MarketBaseActivity activity, int display, int id) {
            this.activity = activity;
            this.display = display;
            this.id = id;
        }

        @Override
        public void run() {
            // A null banner from AppManager ends the task with nothing done.
            PopBannerInfo info = AppManager.getInstance(this.activity).getPopBanner(this.display, this.id, true);
            // No pop-up work is done while the current activity is
            // SubcribeAppAlarmRemaindActivity.
            if (info != null && !(MarketBaseActivity.getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
                String closedIds = AppPrefs.getInstance(this.activity).getPopBannerCloseIds();
                Intent intent;
                // The banner id is searched for with FormatUtils.PLACEHOLDER on both sides, so id
                // 12 matches only an entry stored as 12 between placeholders, not the 12 inside
                // 123. With no image data yet, or with a closed id, this branch loads and saves
                // the icon bytes instead of showing the screen.
                if (info.getImageData() == null || closedIds.contains(FormatUtils.PLACEHOLDER + info.getBannerId() + FormatUtils.PLACEHOLDER)) {
                    InputStream inputStream;
                    // The cache file is the manage directory plus the decimal hash code of the
                    // icon URL. The same hash string is the key passed to ImageLoader4 when the
                    // file is absent.
                    String fName = StorageDirs.getManageDirectory(this.activity) + String.valueOf(info.getIconUrl().hashCode());
                    Logger.debug("==== requestPopBanner get gif DynamicType filePath:" + fName);
                    try {
                        inputStream = new FileInputStream(fName);
                    } catch (FileNotFoundException e) {
                        // No cached file, so the icon is loaded from its URL as a stream instead.
                        inputStream = ImageLoader4.loadUrlStream(this.activity, String.valueOf(info.getIconUrl().hashCode()), info.getIconUrl(), false);
                    }
                    Logger.debug("==== requestPopBanner inputStream inputStream:" + inputStream);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    try {
                        // Copies 1024 bytes at a time. A read returning 0 or -1 ends the copy, the
                        // bytes are saved against the banner and the task returns. The finally
                        // block still closes both streams.
                        while (true) {
                            int r = inputStream.read(buff);
                            if (r > 0) {
                                out.write(buff, 0, r);
                            } else {
                                out.flush();
                                AppManager.getInstance(this.activity).saveIconData(info, out.toByteArray());
                                return;
                            }
                        }
                    } catch (Exception e2) {
                        // Any exception while reading or saving is only logged, and the icon bytes
                        // are not saved.
                        Logger.logException(e2);
                    } finally {
                        // Errors from closing the streams are ignored.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e3) {
                        }
                    }
                } else {
                    // The gate is closed before the screen starts, and reopened by
                    // ReenablePopBannerTask after 5000 ms. The banner is marked shown and the
                    // display value is passed as POP_DISPLAY.
                    NecessaryActivity.canShowPopBanner.set(false);
                    this.activity.postDelayed2(new ReenablePopBannerTask(), 5000L);
                    AppManager.getInstance(this.activity).markPopShown(info);
                    intent = new Intent(this.activity, PopBannerActivity.class);
                    intent.putExtra("POP_DISPLAY", this.display);
                    this.activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Loading frame whose load fetches the data and whose createLoadedView builds the list from
     * the fields that load set.
     */
    class ContentLayout extends LoadingFrame {

        /**
         * List view with a pinned header distance fixed at 15.
         */
        class PinnedHeaderListView extends InterceptingListView {
            PinnedHeaderListView(MarketBaseActivity context) {
                super(context);
            }

            @Override
            protected int getPinnedHeaderDistance() {
                return 15;
            }
        }

        ContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean load(View contentView) {
            // groupList is cleared so a reload does not repeat groups. bannerList is not cleared
            // here and keeps what earlier loads added.
            NecessaryActivity.this.groupList.clear();
            List<NecessaryGroupInfo> ngis = new ArrayList(10);
            List<BannerInfo> banners = new ArrayList(10);
            NecessaryGroupProtocol request = new NecessaryGroupProtocol(NecessaryActivity.this);
            // DataCallback receives later cache refreshes for this request.
            request.setOnCacheRefreshListener(new DataCallback());
            request.setPath(StatsReporter.getPath());
            // Requests with inputs 0 and 10. Groups go to ngis, keys straight into itemKeys, and
            // banners into the local list.
            int statusCode = request.setInput(Integer.valueOf(0), Integer.valueOf(10)).setOutput(ngis, NecessaryActivity.this.itemKeys, banners).request();
            // On 200 the results are copied into the fields. A server error returns false. Any
            // other code returns true with nothing copied, so the frame still builds the list.
            if (200 == statusCode) {
                NecessaryActivity.this.groupList.addAll(ngis);
                // Only the first banner is tested for type 10, and it stays in bannerList.
                // DataCallback instead scans the whole list and removes the match.
                if (banners.size() > 0 && banners.get(0).getType() == 10) {
                    NecessaryActivity.this.bannerItems = (BannerMultipleLabelInfo) banners.get(0);
                }
                // The top banner is chosen by TopBannerUtils from the same received list.
                NecessaryActivity.this.firstBanner = TopBannerUtils.getTopBanner(banners);
                NecessaryActivity.this.bannerList.addAll(banners);
                return true;
            } else if (JSONProtocol.isServerError(statusCode)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public View createLoadedView() {
            // Builds views from state filled by load, so it must run after load.
            NecessaryActivity.this.listView = new PinnedHeaderListView(NecessaryActivity.this);
            NecessaryActivity.this.listView.setId(2131296983);
            NecessaryActivity.this.groupAdapter = new NecessaryAdapter(NecessaryActivity.this, NecessaryActivity.this.groupList, NecessaryActivity.this.listView, NecessaryActivity.this.itemKeys, StatsReporter.getPath());
            NecessaryActivity.this.groupAdapter.setLoadMoreEnabled(true);
            NecessaryActivity.this.groupAdapter.startObserveAppState();
            // The header is built from bannerItems and firstBanner as they are now. Later values
            // reach it only through refreshBanner in DataCallback. Top-banner click indexes 0 to 4
            // map to their own node values, and other indexes go to the superclass.
            NecessaryActivity.this.bannerSection = new CommonHeaderHolder(NecessaryActivity.this, NecessaryActivity.this.listView, NecessaryActivity.this.bannerItems, NecessaryActivity.this.firstBanner, 16, NecessaryActivity.this.groupAdapter, null) {
                @Override
                public int getMultiLableNode() {
                    return 1245191;
                }

                @Override
                public int getTopBannerClickNode(int index) {
                    switch (index) {
                        case 0:
                            return 1245192;
                        case 1:
                            return 1245193;
                        case 2:
                            return 1245194;
                        case 3:
                            return 1245195;
                        case 4:
                            return 1245196;
                        default:
                            return super.getTopBannerClickNode(index);
                    }
                }
            };
            // The header is registered with the adapter and added to the list before setAdapter is
            // called, the order older ListView versions require for header views.
            NecessaryActivity.this.groupAdapter.setListHeader(NecessaryActivity.this.bannerSection);
            NecessaryActivity.this.listView.addHeaderView(NecessaryActivity.this.bannerSection.getRootView());
            // Links the header's single-banner holder to the adapter through TopBannerUtils.
            TopBannerUtils.setSingleBannerHolder(NecessaryActivity.this.groupAdapter, NecessaryActivity.this.bannerSection.getTopSingleHolder());
            NecessaryActivity.this.listView.setAdapter(NecessaryActivity.this.groupAdapter);
            return NecessaryActivity.this.listView;
        }
    }

    /**
     * Reads refreshed cache results by position: index 0 holds the group list and index 2 the
     * banner list.
     */
    class DataCallback implements JSONProtocol.OnCacheRefreshListener {
        DataCallback() {
        }

        @Override
        public void onCacheExpired() {
        }

        @Override
        public void onCacheRefreshed(int statusCode, Object[] results) {
            if (results != null) {
                // The groups are applied only once the adapter exists. A refresh that arrives
                // before createLoadedView does not update the groups.
                if (results.length >= 1 && NecessaryActivity.this.groupAdapter != null && results[0] != null) {
                    NecessaryActivity.this.groupAdapter.setData((List) results[0]);
                }
                // firstBanner is picked from the full list before the type-10 entry is removed
                // from it.
                if (results.length >= 3 && (results[2] instanceof List)) {
                    List<BannerInfo> aInfos = (List) results[2];
                    NecessaryActivity.this.firstBanner = TopBannerUtils.getTopBanner(aInfos);
                    BannerMultipleLabelInfo b = null;
                    int i = 0;
                    // Takes the first type-10 banner, removes it from the received list and stops.
                    // With none, bannerItems becomes null.
                    while (i < aInfos.size()) {
                        BannerInfo ai = (BannerInfo) aInfos.get(i);
                        if (10 == ai.getType()) {
                            b = (BannerMultipleLabelInfo) ai;
                            aInfos.remove(b);
                            break;
                        }
                        i++;
                    }
                    NecessaryActivity.this.bannerItems = b;
                    if (NecessaryActivity.this.bannerSection != null) {
                        // The header update is posted through post2, and bannerSection is checked
                        // again when it runs. The fields are read at run time, so the latest
                        // refresh wins.
                        NecessaryActivity.this.post2(new Runnable() {
                            @Override
                            public void run() {
                                if (NecessaryActivity.this.bannerSection != null) {
                                    NecessaryActivity.this.bannerSection.refreshBanner(NecessaryActivity.this.bannerItems, NecessaryActivity.this.firstBanner);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a pop banner for display 16 with id -1 on every create. The gate may skip it.
        showPopBanner(this, 16, -1);
        StatsReporter.begin(1245184L);
    }

    /**
     * Only reads the gate and does not close it, so several calls before a task starts the screen
     * can each queue a task.
     */
    public static void showPopBanner(MarketBaseActivity activity, int display, int id) {
        if (canShowPopBanner.get()) {
            Logger.error("---showPopBanner---activity--" + activity + "--display--" + display + "--id--" + id);
            TaskExecutor2.execute(new ShowPopBannerTask(activity, display, id));
        }
    }

    @Override
    public View createContentView3() {
        this.contentLayout = new ContentLayout(this);
        // show() starts the loading frame at once.
        this.contentLayout.show();
        return this.contentLayout;
    }

    @Override
    public ActionBar createActionBar() {
        this.titleBar = new NavigationTitleBar(this);
        this.titleBar.setItemVisibility(-4, View.VISIBLE);
        this.titleBar.setItemVisibility(-1, View.VISIBLE);
        this.titleBar.setTitle(getString(2131559549));
        return this.titleBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the stats node begun in onCreate, then flushes and resets the reporter.
        StatsReporter.end(1245184L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }
}
