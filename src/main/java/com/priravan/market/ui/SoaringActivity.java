/*
 * Shows a ranked app list with a header banner area, and may open a pop-up banner page when the
 * screen is created. createContentView3 builds a LoadingFrame: its loadContent fetches apps, ads
 * and banners through HomeSoaringBatchProtocol into the activity's fields, and its
 * createContentView builds the list, SoaringAdapter and header from those same fields.
 * LoadCallback later pushes cache-refreshed results into the adapter and header, and
 * SoaringAdapter fetches further pages with SoaringListProtocol. Most overridden node methods
 * return fixed ids that are passed on to stats reporting. The static sPopShowing flag is shared by
 * every caller of showPopBanner.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.net.protocol.HomeSoaringBatchProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.SoaringListProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.TopAppInfoListAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.widget.ObservableListView;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.TopBannerUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ProtocolRequest;
import unnamed.ActionBar;
import unnamed.FormatUtils;
import unnamed.ImageLoader4;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.StatsReporter;
import unnamed.TaskRunner2;
import unnamed.TitleActionBar;

/**
 * 飙升
 *
 */
public class SoaringActivity extends ActionBarActivity {

    /**
     * Handed to the adapter as the same list object; cleared at the start of every load and
     * refilled only when the request returns 200.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>(20);
    private List<BannerInfo> ads = new ArrayList<BannerInfo>();
    private LoadingFrame pageLoader;

    private ObservableListView listView;

    private CommonHeaderHolder headerBanner;
    private BannerMultipleLabelInfo banner = null;
    /**
     * Static gate shared across activities: true means a pop banner may be launched. It is set
     * false when one is launched and set back to true 5000 ms later.
     */
    private static AtomicBoolean sPopShowing = new AtomicBoolean(true);

    private BannerInfo bannerAd;
    private HomeSoaringBatchProtocol dataRequest;
    /**
     * Count read from DataPref on each load; sent with the batch request and used by the adapter
     * as a floor for its loaded count.
     */
    private int popCount = 0;
    private SoaringAdapter soaringAdapter;
    private TitleActionBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only schedules background work, so onCreate does not wait for the pop banner lookup.
        showPopBanner(this, 8, -1);
        // Paired with the same event id recorded with true in onDestroy.
        StatsReporter.recordEvent(2031616L);
    }

    /**
     * 显示弹出页广告
     */
    public static void showPopBanner(final MarketBaseActivity activity, final int display, final int version) {
        // When the gate is closed the call does nothing; nothing is queued for later.
        if (sPopShowing.get()) {
            Logger2.debug("---showPopBanner---activity--" + activity + "--display--" + display + "--id--" + version);
            TaskRunner2.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the TaskRunner2 worker, not on the caller's thread.
                    PopBannerInfo pbi = AppManager.getInstance(activity).findPopBanner(display, version, true);
                    // No banner is handled while the current activity is
                    // SubcribeAppAlarmRemaindActivity.
                    if (pbi != null && !(MarketBaseActivity.getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
                        String bannerCloseIds = DataPref.getInstance(activity).getClosePopBannerIds();
                        // The id is matched with the placeholder on each side, not as a bare
                        // substring. The else branch runs both when no image data is present and
                        // when the id is already closed.
                        if (pbi.getImageData() != null && !bannerCloseIds.contains(FormatUtils.PLACEHOLDER + pbi.getBannerId() + FormatUtils.PLACEHOLDER)) {
                            // Closed before launching, so any other call within the next 5 seconds
                            // skips entirely.
                            sPopShowing.set(false);
                            activity.postDelayed2(new Runnable() {
                                @Override
                                public void run() {
                                    sPopShowing.set(true);
                                }
                            }, 5000L);
                            // Removed before the page starts, so this banner is not returned by
                            // the next lookup.
                            AppManager.getInstance(activity).removePopBanner(pbi);
                            Intent intent = new Intent(activity, PopBannerActivity.class);
                            intent.putExtra("POP_DISPLAY", display);
                            activity.startActivity(intent);
                        } else {
                            // 读取广告图片并缓存
                            String filePath = StorageUtils.getManageDirectory(activity) + pbi.getIconUrl().hashCode();
                            Logger2.info("==== requestPopBanner get gif DynamicType filePath:" + filePath);
                            InputStream inputStream = null;
                            try {
                                // The cached file name is the hash of the icon URL inside the
                                // manage directory; a missing file falls back to loading the URL
                                // stream.
                                inputStream = new FileInputStream(filePath);
                            } catch (FileNotFoundException e) {
                                inputStream = ImageLoader4.loadUrlStream(activity, String.valueOf(pbi.getIconUrl().hashCode()), pbi.getIconUrl(), false);
                            }
                            Logger2.info("==== requestPopBanner inputStream inputStream:" + inputStream);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] b = new byte[1024];
                            int len = 0;
                            try {
                                // Copies in 1024-byte chunks until read returns 0 or -1, then
                                // stores the whole image through savePopBannerImage; this call
                                // does not show the banner.
                                while ((len = inputStream.read(b)) > 0) {
                                    baos.write(b, 0, len);
                                }
                                baos.flush();
                                AppManager.getInstance(activity).savePopBannerImage(pbi, baos.toByteArray());
                            } catch (Exception e) {
                                Logger2.error(e);
                            } finally {
                                try {
                                    if (inputStream != null)
                                        inputStream.close();
                                    if (baos != null)
                                        baos.close();
                                } catch (IOException e) {

                                }
                            }
                        }

                    }

                }
            });

        }
    }

    @Override
    public View createContentView3() {
        // loadContent fills the shared fields and createContentView reads them, so both rely on
        // the same activity state.
        pageLoader = new LoadingFrame(this) {

            @Override
            public boolean loadContent(View container) {
                apps.clear();
                // Results go into temporary lists first, so apps, ads and banner are only changed
                // on a 200 response.
                List<AppInfo> tmpApps = new ArrayList<AppInfo>(20);
                List<BannerInfo> tmpAds = new ArrayList<BannerInfo>();
                List<BannerInfo> tmpBanners = new ArrayList<BannerInfo>();
                JSONProtocol.OnCacheRefreshListener listener = new LoadCallback();
                dataRequest = new HomeSoaringBatchProtocol(SoaringActivity.this);
                dataRequest.setOnHomeSoaringCacheRefreshListener(listener);

                int clientX = DataPref.getInstance(SoaringActivity.this).getHomeSoaringCount();
                popCount = clientX;
                int ret = dataRequest.requestData(tmpApps, tmpAds, tmpBanners, StatsReporter.getPath(), popCount);
                // 200 fills the fields and returns true; a server error returns false; any other
                // code returns true with the lists left empty.
                if (200 == ret) {
                    apps.addAll(tmpApps);
                    bannerAd = TopBannerUtils.getTopBanner(tmpAds);
                    ads.addAll(tmpAds);
                    // Only the first banner is used, cast to BannerMultipleLabelInfo; an empty
                    // list leaves banner null.
                    banner = tmpBanners.size() > 0 ? (BannerMultipleLabelInfo)tmpBanners.get(0) : null;
                    return true;
                } else if (ProtocolRequest.isServerError(ret)) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View createContentView() {
                listView = new ObservableListView(SoaringActivity.this);
                listView.setId(R.id.list_soaring);

                // The adapter gets the apps and ads lists themselves, so later additions to them
                // are what it shows.
                soaringAdapter = new SoaringAdapter(SoaringActivity.this, apps,
                        ads, listView, null, StatsReporter.getPath());
                soaringAdapter.setRequstFirstP(true);

                headerBanner = new CommonHeaderHolder(SoaringActivity.this, listView, banner, bannerAd,
                        8, soaringAdapter, null) {
                    @Override
                    public int getTopBannerClickNode(int position) {
                        // Header positions 0 to 4 map to nodes 2031622 to 2031626, the same ids
                        // SoaringAdapter uses per app type; any other position uses the base
                        // value.
                        switch (position) {
                            case 0:
                                return 2031622;
                            case 1:
                                return 2031623;
                            case 2:
                                return 2031624;
                            case 3:
                                return 2031625;
                            case 4:
                                return 2031626;
                            default:
                                return super.getTopBannerClickNode(position);
                        }
                    }

                    @Override
                    public int getMultiLableNode() {
                        return 2031628;
                    }
                };
                // The header is added before setAdapter, which older Android ListView versions
                // require for header views.
                soaringAdapter.setListHeader(headerBanner);
                listView.addHeaderView(headerBanner.getRootView());
                TopBannerUtils.setSingleBannerHolder(soaringAdapter, headerBanner.getTopSingleHolder());
                listView.setAdapter(soaringAdapter);
                soaringAdapter.startObserveAppState();
                Logger2.debug("home createLoadedView mDataSoaring " + apps.size());
                return listView;
            }
        };
        // 开始读取数据
        pageLoader.load();
        // Loading starts before the frame is returned to the caller.
        return pageLoader;
    }

    /**
     * Registered on dataRequest to receive cache expiry and refreshed results.
     */
    class LoadCallback implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {
            // Load-more stays blocked until a refresh with at least two results unblocks it.
            if (soaringAdapter != null) {
                soaringAdapter.blockLoadMore();
            }
        }

        @Override
        public void onCacheRefreshed(int rc, Object... results) {
            if (results == null || soaringAdapter == null) {
                return;
            }
            // Results hold apps at index 0, ads at index 1 and optionally banners at index 2; with
            // a single result only the apps are replaced.
            if (results.length >= 2) {
                List<BannerInfo> tmpAds = (List<BannerInfo>) results[1];
                bannerAd = TopBannerUtils.getTopBanner(tmpAds);
                soaringAdapter.setData((List<? extends AppInfo>) results[0], tmpAds, dataRequest);
                soaringAdapter.unblockLoadMore();
                if (results.length >= 3 && results[2] instanceof List<?>) {
                    List<BannerMultipleLabelInfo> tmpList = (List<BannerMultipleLabelInfo>) results[2];
                    // banner changes only when a third result is a List; otherwise the previous
                    // banner is kept.
                    banner = tmpList.size() > 0 ? tmpList.get(0) : null;
                }
                // The header refresh is handed to post2, so it reads banner and bannerAd when it
                // runs rather than now.
                post2(new Runnable() {
                    @Override
                    public void run() {
                        if (headerBanner != null) {
                            headerBanner.refreshBanner(banner, bannerAd);
                        }
                    }
                });

            } else if (results.length >= 1) {
                soaringAdapter.setData((List<AppInfo>) results[0]);
            }
        }
    }

    class SoaringAdapter extends TopAppInfoListAdapter {
        /**
         * Set by clickRefresh and consumed by the next getNextPageData, which marks exactly one
         * request path.
         */
        private boolean needsFirstPage = false;
        private String statPath;

        public SoaringAdapter(MarketBaseActivity context, List<AppInfo> appList,
                List<BannerInfo> adList, ListView listView, PageGroup parent, String path) {
            // Reads the enclosing dataRequest field, so the batch protocol must already have been
            // created by loadContent.
            super(context, appList, adList, listView, parent, dataRequest);
            statPath = path;
            if (popCount > 0) {
                setLoadedCount(popCount);
            }
        }

        @Override
        protected void handleLoadMore(List<? extends AppInfo> itemsResults) {
            super.handleLoadMore(itemsResults);
            // Keeps the loaded count from dropping below popCount: with popCount 30 and 20 loaded,
            // it is raised to 30.
            if (popCount > 0 && getLoadedCount() < popCount) {
                setLoadedCount(popCount);
            }
        }

        @Override
        protected int getOnItemClickNode() {
            return 2031617;
        }

        @Override
        protected int getOperatorClickNode(int displayId) {
            // Display ids 0, 5 and 8 have their own nodes; any other display id gives 0.
            switch (displayId) {
                case 0:
                    return 2031618;
                case 5:
                    return 2031619;
                case 8:
                    return 2031620;
                default:
                    return 0;
            }
        }

        @Override
        public int getBannerFourIconClickNode(int position) {
            return 2031627;
        }

        @Override
        public int getBannerSelfClickNode() {
            return 2031622;
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo itemInfo) {
            // The centre text is built from the app's size, id, package and version code.
            return AppManager.getDownloadSizeText(getActivity(), itemInfo.getAppSize(),
                    itemInfo.getAid(), itemInfo.getPackageName(),
                    itemInfo.getAppVersionCode());
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> appList, List<BannerInfo> adList,
                int itemStart, int startIndex) {
            SoaringListProtocol request = new SoaringListProtocol(getActivity());
            if (needsFirstPage) {
                // With statPath "p" this request uses "p,2031621"; the flag is then cleared so
                // later pages use the plain path.
                request.setPath(statPath + ",2031621");
                needsFirstPage = false;
            } else {
                request.setPath(statPath);
            }
            return request.setInput(itemStart, startIndex, "1", "1")
                    .setOutput(appList, adList);
        }

        @Override
        protected void clickRefresh() {
            // The flag is set before super.clickRefresh so it is already set if that call requests
            // a page.
            needsFirstPage = true;
            super.clickRefresh();
        }

        @Override
        public int getLableClickNode() {
            return 2031628;
        }

        @Override
        public int getBannerClickNode(int position, int appType) {
            // Chosen by appType, not by position; types 0 to 4 reuse the header's node ids, others
            // defer to the base class.
            switch (appType) {
                case 0: return 2031622;
                case 1: return 2031623;
                case 2: return 2031624;
                case 3: return 2031625;
                case 4: return 2031626;

                default:
                    return super.getBannerClickNode(position, appType);
            }
        }
    }

    @Override
    public ActionBar createActionBar() {
        titleBar = new TitleActionBar(this);
        titleBar.setAction(-4, 0);
        titleBar.setAction(-1, 0);
        titleBar.setTitle(getString(R.string.tab_soaring));
        return titleBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the event opened in onCreate before the reporter is stopped and released.
        StatsReporter.recordEvent(2031616L, true);
        StatsReporter.stop();
        StatsReporter.release();
    }
}
