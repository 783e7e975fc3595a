/*
 * Shows the local download screen: finished and in-progress downloads as two grouped sections or,
 * when both are empty, a list of recommended apps. A LoadingFrame drives the page through this
 * activity's methods. loadDownloads fills the list fields, hasDownloads chooses between the loaded
 * view and the no-content view, and buildDownloadView builds the list. The activity registers with
 * DownloadManager and AppManager so download and package events refresh the adapter, and it can
 * also start a download from a third-party URL in the launching intent. pendingState keeps the
 * pause-all and download-all actions from being repeated while the manager works on them.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.adapter.NoContentRecommendAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

import unnamed.ActionBar;
import unnamed.AdViewFactory;
import unnamed.AppLog;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.ui.adapter.DownloadSectionListAdapter;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.MutiThreadDownloadTask;
import unnamed.EventLogger;
import unnamed.FormatUtils;
import com.priravan.market.model.BaseGroupInfo;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.NetworkMonitor;
import unnamed.NoContentImageManager;
import unnamed.RetryHttpClient;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.async.AsyncCallback;
import unnamed.TaskExecutor2;
import unnamed.ThirdPartDownloadRequest;

public class DownloadActivity extends ActionBarActivity
        implements AppManager.PackageChangeListener, DownloadManager.DownloadObserver,
        NavigationTitleBar.OnNavigationListener {
    /**
     * Finished downloads from the manager's history, read again by every loadDownloads call; they
     * become the first section group.
     */
    private List<DownloadInfo> downloadedList;
    /**
     * Unfinished downloads; buildGroups sorts this list in place, so after a load the field is
     * already in display order.
     */
    private List<DownloadInfo> pendingList;
    /**
     * This count and pendingCount hold the list sizes from the last load, or whatever the setters
     * last stored; download events do not update them.
     */
    private int downloadedCount;
    private int pendingCount;
    /**
     * Replaced on every buildDownloadView call and null until the first build, which is why each
     * event callback checks it before refreshing.
     */
    private DownloadSectionListAdapter listAdapter;
    private MarketListView listView;
    /**
     * Built by loadDownloads and handed to the adapter in buildDownloadView, so a load must run
     * before the loaded view is built.
     */
    private List<BaseGroupInfo<DownloadInfo>> groups;
    private DownloadManager downloadManager;
    /**
     * Formatted sum of the pending items' app sizes, recomputed on each load.
     */
    private String totalSizeText;
    /**
     * List shown in place of the download list when both lists are empty; it holds the no-content
     * header and any recommended apps.
     */
    private MarketListView emptyView;
    /**
     * Adapter for the recommended apps; its app-state observation is stopped before a new adapter
     * replaces it.
     */
    private NoContentRecommendAdapter appAdapter;
    private LoadingFrame pageLayout;

    /**
     * Set only when buildHeaderView runs; until then findNoContentImg gives the frame null.
     */
    private ImageView emptyImage = null;

    /*
     * 表示下载界面的Tab三个Button的点击状态 0:表示是默认状态 1:表示点击全部开始按钮时的状态 2:表示点击全部安装按钮时的状态
     */
    int pendingState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opens the page event that onDestroy closes with onPageEnd using the same id.
        StatsReporter.onEvent(19988480L);
        downloadManager = DownloadManager.getInstance(this.getApplicationContext());
        // This observer and the package listener below are removed in onDestroy; keep the
        // registrations and removals paired.
        downloadManager.registerDownloadObserver(this);
        // 监听包的变化
        AppManager.getInstance(getApplicationContext()).addPackageListener(this);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a URL or install-all request in the starting intent is
        // acted on at creation; onNewIntent does the same for later intents.
        handleIntent(getIntent());
        OnlineAnalysisManager.reportMainFunction(this, 2);
    }

    @Override
    public View createContentView3() {
        // The frame's callbacks map onto this activity. load fills the fields, hasContent picks
        // the loaded or no-content view, createLoadedView builds the list, and findNoContentImg
        // returns the image captured by buildHeaderView.
        pageLayout = new LoadingFrame(this) {
            @Override
            public int getPageID() {
                return 8192;
            }

            @Override
            public View createLoadedView() {
                return buildDownloadView();
            }

            @Override
            public boolean load(final View title) {
                return loadDownloads();
            }

            @Override
            public View createNoContentView() {
                return buildHeaderView();
            };

            @Override
            public boolean hasContent() {
                return hasDownloads();
            };

            @Override
            public ImageView findNoContentImg() {
                if (emptyImage != null) {
                    return emptyImage;
                }
                return null;
            };
        };
        pageLayout.show();
        return pageLayout;
    }

    /**
     * Returns the frame made in createContentView3, or null if called before that method has run.
     */
    public LoadingFrame initViews() {
        return pageLayout;
    }

    /**
     * True when either list from the last load has rows. Otherwise it falls back to the manager's
     * recommendation list, so a page with no downloads but some recommendations still counts as
     * having content. Null lists count as empty, which covers calls made before the first load.
     */
    protected boolean hasDownloads() {
        int oldSize = this.pendingList == null ? 0 : this.pendingList.size();
        int newSize = this.downloadedList == null ? 0 : this.downloadedList
                .size();
        if ((oldSize + newSize) > 0) {
            return true;
        }
        List<AppInfo> updatableApps = DownloadManager.getInstance(
                DownloadActivity.this).getNoContentCommends();
        return updatableApps != null && updatableApps.size() > 0;
    }

    /**
     * Frame load step: reads both lists from the manager, records their counts and the pending
     * total, and rebuilds the groups. It always reports success and calls size() on both lists, so
     * the manager must return non-null lists.
     */
    protected boolean loadDownloads() {
        this.downloadedList = downloadManager.getDownloadedHistoryInfos();
        this.downloadedCount = this.downloadedList.size();
        this.pendingList = downloadManager.getAllDownloadingInfos();
        totalSizeText = formatTotalSize(this.pendingList);
        this.pendingCount = this.pendingList.size();
        groups = buildGroups(this.downloadedList, this.pendingList);
        return true;

    }

    // 获得头栏
    @Override
    public ActionBar createActionBar() {
        // setupMenu is overridden empty, so the bar gets no menu items; back navigation reaches
        // onNavigate, which finishes the activity.
        final NavigationTitleBar bar = new NavigationTitleBar(this) {
            @Override
            public void setupMenu(MarketBaseActivity context) {
            }
        };
        bar.setTitle(getString(2131558931));
        bar.setOnNavigationListener(this);
        return bar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * One intent can carry two independent requests. A data string starts a third-party download
     * and sets back2Parent. The INSTALL_ALL_DOWNLOADED flag installs every item from
     * getDownloadedList(true), one installDownloaded call per item id.
     */
    private void handleIntent(Intent intent) {
        if (intent == null)
            return;

        // 解析来自第三方应用的下载链接
        if (handleThirdPartyUrl(intent.getDataString())) {
            super.back2Parent = true;
        }

        boolean res = intent.getBooleanExtra("INSTALL_ALL_DOWNLOADED", false);
        if (res) {
            List<DownloadInfo> list = DownloadManager.getInstance(
                    this.getApplicationContext()).getDownloadedList(true);
            for (int i = 0; i < list.size(); ++i) {
                DownloadManager.getInstance(this.getApplicationContext())
                        .installDownloaded(list.get(i).getAid(), true, true);
            }
        }
    }

    /**
     * Any non-empty data string is taken as a download URL; null or empty does nothing and returns
     * false.
     */
    private boolean handleThirdPartyUrl(String url) {
        Logger.print("Parse Url from third part apk url " + url);
        if (!TextUtils.isEmpty(url)) {
            downloadThirdPartyApk(url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A non-cancelable loading dialog covers the work while a background task builds the
     * DownloadInfo. ThirdPartDownloadRequest fills that same DownloadInfo, which is both its input
     * and its output. Only when that leaves the size at zero does the task probe the URL itself.
     * The info then goes to checkAndNewDownloadForOuterAPK through post2, and the AsyncCallback's
     * onDoneInBackground hides the dialog.
     */
    private void downloadThirdPartyApk(final String url) {

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessageText(2131559125);
        loadingDialog.showLoading();

        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                final DownloadInfo info = new DownloadInfo();
                info.setFileUrl(url);
                // Mode 6 is one of the three modes that hasActiveDownload and
                // collectActiveDownloads count, so a download started here is included in both.
                info.setWeight(4);
                info.setDownloadMode(6);

                ThirdPartDownloadRequest request = new ThirdPartDownloadRequest(
                        DownloadActivity.this);
                request.setPath(StatsReporter.getPath());
                request.setInput(info).setOutput(info).send();

                // A zero size means the request did not supply one, so a direct GET to the
                // effective URL is used to learn the size, file name and final address.
                if(info.getAppSize() == 0) {
                    String uri = info.getEffectiveUrl();
                    RetryHttpClient client = null;
                    InputStream is = null;
                    HttpGet httpGet = null;
                    HttpEntity entity = null;
                    try {
                        // HTTPS addresses use the SSL client; every other scheme uses the plain
                        // client.
                        if (uri.startsWith("https://")) {
                            client = RetryHttpClient
                                    .createSslClient(getApplicationContext());
                        } else {
                            client = RetryHttpClient
                                    .createClient(getApplicationContext());
                        }
                        httpGet = new HttpGet();
                        httpGet.addHeader("User-Agent", "Marketly");
                        // The context is kept so getFinalUrl can later read the address reached
                        // after redirects.
                        BasicHttpContext httpContext = new BasicHttpContext();
                        httpGet.setURI(URI.create(uri));
                        HttpResponse response = client.execute(httpGet,
                                httpContext);
                        entity = response.getEntity();
                        // Stays -1 unless the response, its status line and its entity are all
                        // present, so a missing part skips the whole header check.
                        int responseCode = -1;

                        if (response != null
                                && response.getStatusLine() != null
                                && entity != null) {
                            responseCode = response.getStatusLine()
                                    .getStatusCode();
                        }
                        // Headers are read only for status 200; any other status falls through
                        // with the size still zero, and the download is posted anyway.
                        if (responseCode == HttpStatus.SC_OK) {
                            is = entity.getContent();
                            Header contentlengthHeader = response
                                    .getFirstHeader("Content-Length");
                            long lenght = FormatUtils
                                    .getContentLength(contentlengthHeader);
                            Header contentTypeHeader = response
                                    .getFirstHeader("Content-Type");
                            String contentType = FormatUtils
                                    .getHeaderValue(contentTypeHeader);
                            // 判断content
                            // type是否是application/开头的，比如有时会返回xml格式
                            Logger.print("thirdpart apk content lenght:" + lenght
                                    + ", contenttype " + contentType + "," + uri);
                            if (!StringUtils.isBlank((CharSequence) contentType)
                                    && contentType.startsWith("application/")) {
                                info.setAppSize(lenght);
                                Header headerDisposition = response
                                        .getFirstHeader("Content-Disposition");
                                info.setFileName(FormatUtils
                                        .getFileName(headerDisposition));
                                // When redirects led elsewhere, the final URL replaces the file
                                // URL and the real URL is written to the download table; a blank
                                // result keeps the original URL.
                                String requestUrl = MutiThreadDownloadTask
                                        .getFinalUrl(httpContext);
                                if (!StringUtils.isBlank((CharSequence) requestUrl))
                                    info.setFileUrl(requestUrl);
                                TableDownload.getInstance(getApplicationContext())
                                        .updateRealDownloadUrl(info);
                            } else {
                                showToast(2131559634, Toast.LENGTH_LONG);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Failures are only logged; execution goes on to post the download with
                        // whatever the info holds so far.
                        Logger.printStackTrace(e);
                    } finally {
                        // The request is aborted and the stream closed only when a stream was
                        // obtained; once a client exists, its expired connections are closed in
                        // every case.
                        if (is != null) {
                            try {
                                if (httpGet != null) {
                                    httpGet.abort();
                                }
                                is.close();
                            } catch (IOException e) {
                                AppLog.report(e);
                            }
                        }
                        if (client != null) {
                            client.getConnectionManager()
                                    .closeExpiredConnections();
                        }
                    }

                }

                // Reached after the probe, or directly when the request already gave a size; the
                // download is created through post2 rather than on this background thread.
                post2(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getInstance(DownloadActivity.this)
                                .checkAndNewDownloadForOuterAPK(info);
                    }
                });
            }
        }, new AsyncCallback() {
            @Override
            public void onDoneInBackground() {

                loadingDialog.hideLoading();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Ends the page event opened in onCreate, then flushes and resets the statistics.
        StatsReporter.onPageEnd(19988480L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
        // After the superclass teardown, stops the current adapter's app-state observation, clears
        // expand status, and removes both listeners added in onCreate.
        if (listAdapter != null)
            listAdapter.stopObserveAppState();
        downloadManager.clearAllDownloadExpandStatus();
        downloadManager.unregisterDownloadObserver(this);
        AppManager.getInstance(getApplicationContext()).removePackageListener(this);
    }

    @Override
    public void onNavigate() {
        finish();
    }

    /**
     * Sums getAppSize over all items and formats the total. For items of 10 MB, 20 MB and 0 the
     * result is the formatted 30 MB. An empty list formats 0; a null list is not accepted because
     * size() is called on it.
     */
    public String formatTotalSize(List<DownloadInfo> infos) {
        int size = infos.size();
        long sumSize = 0;
        for (int i = 0; i < size; i++) {
            DownloadInfo downloadInfo = infos.get(i);
            sumSize += downloadInfo.getAppSize();
        }
        return FormatUtils.formatSize(sumSize);
    }

    /**
     * The setters only overwrite the counts; the next loadDownloads recomputes both.
     */
    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * Builds a fresh list and adapter on every call, stopping the old adapter's observation first
     * so only one adapter observes at a time. When both lists are empty it returns the
     * recommendation list from buildEmptyView instead. This happens when hasDownloads was true
     * only because of recommendations.
     */
    public View buildDownloadView() {
        final RelativeLayout layout = new RelativeLayout(
                getApplicationContext());
        layout.setBackgroundColor(getColorRes(2131099722));
        listView = new MarketListView(this);

        if (listAdapter != null) {
            listAdapter.stopObserveAppState();
        }
        listAdapter = new DownloadSectionListAdapter(this, groups, listView);

        int oldSize = this.pendingList == null ? 0 : this.pendingList.size();
        int newSize = this.downloadedList == null ? 0 : this.downloadedList
                .size();
        if ((oldSize + newSize) > 0) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(listView, params);

            // 列表顶部的广告
            View topAd = AdViewFactory.createFooterAd(this, listView,
                    "YOUR_DOWNLOAD_AD_SLOT_ID", 33554432, false);
            if (topAd != null) {
                listView.addHeaderView(topAd);
            }

            // 页脚（footer）最底部的广告
            View bottomAd = AdViewFactory.createFooterAd(this, listView,
                    "YOUR_DOWNLOAD_AD_SLOT_ID", 67108864, true);
            if (bottomAd != null) {
                listView.addFooterView(bottomAd);
            }

            // The adapter is attached after the header and footer ads are added, and observation
            // starts only once it is attached.
            listView.setAdapter(listAdapter);
            listAdapter.startObserveAppState();
            return layout;
        } else {
            /**
             * 下载列表为空显示无数据界面
             */
            emptyView = buildEmptyView();
            return emptyView;
        }
    }

    /**
     * Makes at most two groups, each titled with its item count: finished downloads first with tag
     * 1, then in-progress downloads with tag 0. A null or empty list adds no group, so two empty
     * lists give an empty result. The pending list is sorted in place by its natural order, which
     * also reorders the caller's list.
     */
    public List<BaseGroupInfo<DownloadInfo>> buildGroups(
            List<DownloadInfo> downloadedInfos,
            List<DownloadInfo> pendingInfos) {
        if (pendingInfos != null && pendingInfos.size() > 0) {
            Collections.sort(pendingInfos);
        }

        final List<BaseGroupInfo<DownloadInfo>> groups = new ArrayList<BaseGroupInfo<DownloadInfo>>();
        BaseGroupInfo<DownloadInfo> list1 = new BaseGroupInfo<DownloadInfo>();
        if (downloadedInfos != null && downloadedInfos.size() > 0) {
            list1.setGroupName(getThemeString(2131559535,
                    new Object[] { downloadedInfos.size() }));
            list1.setItems(downloadedInfos);
            // 这里的Index,只用来把下载完成的信息放在前面，正在下载的信息放到后面去，只显示两个分组。
            list1.setTag(1);
            groups.add(list1);
        }

        BaseGroupInfo<DownloadInfo> list2 = new BaseGroupInfo<DownloadInfo>();
        if (pendingInfos != null && pendingInfos.size() > 0) {
            list2.setGroupName(getThemeString(2131559534,
                    new Object[] { pendingInfos.size() }));
            list2.setItems(pendingInfos);
            // 这里的Index,只用来把下载完成的信息放在前面，正在下载的信息放到后面去，只显示两个分组。
            list2.setTag(0);
            groups.add(list2);
        }
        return groups;
    }

    // ----------------------- Utilities for
    // creating
    // views------------------------------//

    protected View buildHeaderView() {
        // No-content view used when hasDownloads is false. It has an image, a description, a
        // hidden progress view and a button that returns to the main screen. The image is kept in
        // emptyImage for findNoContentImg.
        final View view = this.inflateView(2131427401);
        final TextView go = (TextView) view.findViewById(R.id.go);
        final TextView description = (TextView) view
                .findViewById(R.id.description);
        emptyImage = (ImageView) view.findViewById(R.id.image);
        go.setText(2131559263);
        go.setBackgroundDrawable(getThemeDrawable(2131231311));
        go.setPadding(dpToPx(5.0F), 0, dpToPx(5.0F), 0);
        final View progressBar = view.findViewById(R.id.progress);

        description.setText(2131558927);
        emptyImage.setImageResource(2131230919);
        progressBar.setVisibility(View.GONE);

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketBaseActivity.returnToMain(DownloadActivity.this);
            }
        });

        return view;
    }

    /**
     * Builds the list that replaces the download list when both lists are empty. A bitmap drawable
     * from NoContentImageManager is sized to its pixel size times screen density divided by 3. For
     * example, a 300x150 bitmap at density 2 becomes 200x100. Recommended apps, if any, fill the
     * list through a new adapter; otherwise the list holds only its header.
     */
    private MarketListView buildEmptyView() {
        NoContentRecommendAdapter adapter = null;
        View header = this.inflateView(2131427507);
        // This local image shadows the emptyImage field, so findNoContentImg never returns it.
        final ImageView emptyImage = (ImageView) header
                .findViewById(R.id.image);
        emptyImage.setImageResource(2131230919);
        emptyImage.setVisibility(View.VISIBLE);
        Drawable d = NoContentImageManager.getInstance(this)
                .getNoContentImgDrawable(4096, true);
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams lp = emptyImage.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null) {
                    lp.height = (int) (bitmap.getHeight() * density / 3.0F);
                    lp.width = (int) (density * bitmap.getWidth() / 3.0F);
                    emptyImage.setLayoutParams(lp);
                }
            }
            emptyImage.setImageDrawable(d);
        }
        TextView description = (TextView) header
                .findViewById(R.id.description);
        description.setText(getString(2131559264));

        TextView onlyDescript = (TextView) header
                .findViewById(R.id.only_description);
        onlyDescript.setText(getString(2131559262));
        MarketListView emptyListView = new MarketListView(this);
        emptyListView.addHeaderView(header);

        List<AppInfo> updatableapps = DownloadManager.getInstance(
                DownloadActivity.this).getNoContentCommends();

        if (updatableapps != null && updatableapps.size() > 0) {
            // The previous recommendation adapter stops observing before a new one replaces it.
            if (appAdapter != null) {
                appAdapter.stopObserveAppState();
            }

            adapter = appAdapter = new NoContentRecommendAdapter(this,
                    updatableapps, emptyListView);
            appAdapter.setLoadMoreEnabled(true);
            appAdapter.setCurrentTab(0);

            // 页眉的广告
            View adHeader = AdViewFactory.createFooterAd(this, emptyListView,
                    "YOUR_EMPTY_PAGE_AD_SLOT_ID", 134217728, false);
            if (adHeader != null) {
                emptyListView.addHeaderView(adHeader);
            }

            View topAd = AdViewFactory.createFooterAd(this, emptyListView,
                    "YOUR_EMPTY_PAGE_AD_SLOT_ID", 134217728, false);
            if (topAd != null) {
                emptyListView.addHeaderView(topAd);
            }

            emptyListView.setAdapter(adapter);
            appAdapter.startObserveAppState();
        }

        return emptyListView;
    }

    // -----------------------end of Utilities for
    // creating views------------------------------//

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * Pauses all downloads. pendingState 1 makes further calls return at once until the manager
     * runs the callback, which sets the state back to 0.
     */
    public void startClearTask() {
        if (pendingState == 1) {
            return;
        }
        pendingState = 1;
        EventLogger.getInstance(this).logEvent("LOCAL_V6000_NEW", 2);

        downloadManager.pauseAllDownloads(new Runnable() {

            @Override
            public void run() {
                pendingState = 0;
            }
        });
    }

    public void resetPendingState() {
        pendingState = 0;
    }

    public int getPendingState() {
        return pendingState;
    }

    /**
     * Hands the active downloads to checkAndDownloadAll. Calls are ignored while pendingState is
     * 2. That state is set only when the manager reports a check through onChecked, and the second
     * callback sets it back to 0.
     */
    public void installAllDownloaded() {
        if (pendingState == 2) {
            return;
        }
        EventLogger.getInstance(this).logEvent("LOCAL_V6000_NEW", 3);

        final List<DownloadInfo> activeDownloads = collectActiveDownloads();

        downloadManager.checkAndDownloadAll(DownloadActivity.this,
                activeDownloads, new DownloadManager.DownloadCheckListener() {

                    @Override
                    public void onChecked(long id) {
                        pendingState = 2;
                        // On Wi-Fi, sums the bytes still to fetch for each item in state 3 or 4:
                        // delta size in delta mode, app size otherwise, minus current bytes. Two
                        // 50 MB items with 20 MB done give 60 MB. Off Wi-Fi the sum stays zero and
                        // no toast appears.
                        boolean isWifi = NetworkMonitor.getInstance(
                                getApplicationContext()).isWifiConnected();
                        DownloadInfo info;
                        long totalSize = 0;
                        for (int i = activeDownloads.size() - 1; i >= 0; --i) {
                            info = activeDownloads.get(i);
                            if (info == null) {
                                continue;
                            }
                            switch (info.getDownloadState()) {
                            case 3:
                            case 4:
                                if (info != null && isWifi) {
                                    if (info.isDeltaMode()) {
                                        totalSize += info.getDeltaSize()
                                                - info.getCurrentBytes();
                                    } else {
                                        totalSize += info.getAppSize()
                                                - info.getCurrentBytes();
                                    }
                                }
                            }
                        }
                        if (totalSize > 0) {
                            String totalSizeText = FormatUtils
                                    .formatSize(totalSize);
                            showCurrentToast(
                                    getString(2131559636,
                                            totalSizeText), Toast.LENGTH_SHORT);

                        }
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        pendingState = 0;

                    }
                }, true);

    }

    // ------------------helpers------------------------------//

    // 判断是否还有正在等待或者已添加的事件
    public boolean hasActiveDownload() {
        // Returns at the first match; an empty manager list gives false.
        List<DownloadInfo> list = downloadManager.getAllDownloadInfos();
        Iterator<DownloadInfo> itr = list.iterator();
        while (itr.hasNext()) {
            DownloadInfo info = itr.next();
            // Counts modes 1, 3 and 6 in states 3 or 4; collectActiveDownloads applies the same
            // test, so change both together.
            if (info.getDownloadMode() == 1
                    || info.getDownloadMode() == 3
                    || info.getDownloadMode() == 6) {
                if (info.getDownloadState() == 4
                        || info.getDownloadState() == 3)
                    return true;
            }
        }
        return false;
    }

    // 返回激活的下载信息
    public List<DownloadInfo> collectActiveDownloads() {
        // Builds a new list in the manager's order, filtered exactly as in hasActiveDownload; an
        // empty result is possible.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        Iterator<DownloadInfo> itr = downloadManager.getAllDownloadInfos().iterator();
        while (itr.hasNext()) {
            DownloadInfo info = itr.next();
            if (info.getDownloadMode() == 1
                    || info.getDownloadMode() == 3
                    || info.getDownloadMode() == 6) {
                if (info.getDownloadState() == 4
                        || info.getDownloadState() == 3) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    // -----------------end of helpers------------------------------//

    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
        // Checks the lists held from the last load rather than the manager. If they were empty and
        // there are no recommendations, the frame is reset and shown again through post2.
        // Otherwise the current adapter is refreshed.
        if (!this.hasDownloads()) {
            DownloadActivity.this.post2(new Runnable() {

                @Override
                public void run() {
                    DownloadActivity.this.pageLayout.reset();
                    DownloadActivity.this.pageLayout.show();
                }
            });
        } else {
            if (listAdapter != null) {
                listAdapter.refreshAll();
            }
        }
    }

    /**
     * Progress ticks are ignored; the list refreshes only on creation, state changes, deletions
     * and package events.
     */
    @Override
    public void onDownloadProgressed(long id, long size, long progress) {
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int count, int max) {
        // Each event callback refreshes the whole list; the null check covers events that arrive
        // before any list has been built.
        if (listAdapter != null) {
            listAdapter.refreshAll();
        }
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
        if (listAdapter != null) {
            listAdapter.refreshAll();
        }
    }

    @Override
    public void onPackageInstalled(PackageInfo packageInfo, boolean replacing) {
        if (listAdapter != null) {
            listAdapter.refreshAll();
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        if (listAdapter != null) {
            listAdapter.refreshAll();
        }
    }

}
