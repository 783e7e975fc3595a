/*
 * Shows a pull-to-refresh list of cooperation groups and packets under a header of top banners,
 * one banner and one special packet, with help and share actions. Each load goes through
 * refreshPackets, which sends one request that fills fresh local lists and then copies them into
 * the fields the adapter and header were given. The first load runs inside the loading frame and
 * applies the data directly, while a pull refresh runs in the background and applies it on the UI
 * thread. Share settings come from a JSON array in app settings, finished shares are reported to
 * the task center, and plugin updates rebuild the header's assist view.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.persist.DataPref;
import unnamed.AppSettings2;
import com.priravan.market.net.protocol.PacketAssistProtocol;
import unnamed.BackgroundExecutor;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.ui.adapter.PacketCooperateAdapter;
import com.priravan.market.ui.holder.PacketAssistHeaderHolder;
import unnamed.LoadingFrame;
import unnamed.Logger;
import unnamed.Logger2;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.control.ShareManager;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.net.protocol.tms.GetSyncTaskResultProtocol;
import unnamed.TaskRunner2;
import unnamed.TitleActionBar;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.model.CooperateChannelInfo;
import com.priravan.market.model.CooperateNewsInfo;

public class PacketAssistActivity extends ActionBarActivity
        implements PullToRefreshViewWrapper.OnPullEventListener, PullToRefreshViewWrapper.OnRefreshListener,
        MarketPluginManager.OnPluginUpdateObserver {

    private PacketAssistHeaderHolder packetHeader;
    private PacketCooperateAdapter adapter;
    /**
     * First entry of the multi-label banners from the last successful load, or null when none came
     * back.
     */
    private BannerMultipleLabelInfo banner;
    /**
     * The packet with position -1, removed from the packet list by extractSpecialPacket, so it
     * appears only in the header; null when absent.
     */
    private BannerInfo specialPacket;
    /**
     * These three lists are created once and after that only cleared and refilled, so the objects
     * passed to the adapter and header at creation are the ones later updated.
     */
    private List<AdsImageInfo> topBanners;
    private List<BannerInfo> packets;
    private List<CooperateChannelGroupInfo> packetGroups;
    private ShareManager shareHelper;
    private LoadingFrame contentView;
    private TitleActionBar actionBar;
    /**
     * Share fields filled by parseShareInfo; they keep their earlier values, null at first, when
     * the setting is missing, too short or not valid JSON.
     */
    private String title;
    private String iconUrl;
    private String shareText;
    private String shareWapUrl;
    private String shareIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs before super.onCreate and again from onNewIntent, so each launch rereads
        // the share settings and the back-to-parent extra.
        initViews();
        StatsReporter.onPageStart(55705600L);
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy.
        MarketPluginManager.getInstance(getApplicationContext()).registerUpdateObserver(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so initViews reads the extras of the new intent rather than the
        // old one.
        setIntent(intent);
        initViews();
        StatsReporter.onPageStart(55705600L);
    }

    public void initViews() {
        String packetShareInfo = AppSettings2.getInstance(this).getPacketShareInfo();
        parseShareInfo(packetShareInfo);
        // The share manager is created once and reused on later intents; only its parameters are
        // set again.
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        shareHelper.setShareParams(title, iconUrl, shareText, shareWapUrl, shareIcon, this, this);
        back2Parent = getIntent().getBooleanExtra("EXTRA_BACK2PARENT", false);
        if (back2Parent) {
            // With packets switched off, the main screen is opened on tab 0, page 0 with forced
            // switch and clear top, wrapped in EXTRA_MAIN_INTENT, and this activity finishes.
            if (!DataPref.getInstance(this).isPacketOn()) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setClass(getApplicationContext(), MainActivity.class);
                broadcastIntent.putExtra("TAB_INDEX", 0);
                broadcastIntent.putExtra("PAGE_INDEX", 0);
                broadcastIntent.putExtra("EXTRA_FORCE_SWITCH", true);
                broadcastIntent.putExtra("EXTRA_CLEAR_TOP", true);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_MAIN_INTENT", broadcastIntent);
                MainActivity.launch(getApplicationContext(), intent);
                finish();
            } else {
                // Otherwise the shortcut use is reported on a background task, and the dot flag is
                // written only when it is still set.
                TaskRunner2.execute(new Runnable() {

                    @Override
                    public void run() {
                        new PostOnlineAnalysisProtocol(PacketAssistActivity.this)
                                .setInput("BK_PACKET_ASSIST_SHORTCUT", 2)
                                .request();
                    }
                });
                if (DataPref.getInstance(this).isPacketAssistDotVisible()) {
                    DataPref.getInstance(this).setPacketAssistDotVisible(false);
                }
            }
        }
    }

    /**
     * Expects a JSON array with more than three entries, read in the order title, share text, icon
     * url and wap url; for example a four-string array fills all four fields and shareIcon copies
     * the icon url, while three or fewer entries, an empty setting or invalid JSON change nothing.
     * A parse error is caught, so it does not reach the caller.
     */
    public void parseShareInfo(String info) {
        try {
            if (!StringUtils2.isEmpty((CharSequence) info)) {
                JSONArray infoArray = new JSONArray(info);
                if (infoArray != null && infoArray.length() > 3) {
                    title = infoArray.optString(0);
                    shareText = infoArray.optString(1);
                    iconUrl = infoArray.optString(2);
                    shareIcon = iconUrl;
                    shareWapUrl = infoArray.optString(3);
                }
            }
            Logger2.info("shareInfo:-->[Title:" + title + ",Text:" + shareText + ",IconUrl:" + iconUrl
                    + ",wapUrl:" + shareWapUrl + "]");
        } catch (JSONException e) {
        }
    }

    @Override
    public View createContentView3() {
        contentView = new LoadingFrame(this) {

            @Override
            public boolean loadContent(View obj) {
                // Passes false, so the results are applied directly inside loadContent, with no
                // toast and no saved values.
                return refreshPackets(false);
            }

            @Override
            public View createContentView() {
                return createListView();
            }
        };
        contentView.startLoad();
        return contentView;
    }

    @Override
    public ActionBar createActionBar() {
        actionBar = new TitleActionBar(this);
        actionBar.setTitle("红包助手");
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.GONE);
        // Menu ids 1 and 2 are the help and share cases in onActionItemClick.
        actionBar.addMenuItem(1, Integer.valueOf(R.drawable.ic_menu_help), null);
        actionBar.addMenuItem(2, Integer.valueOf(R.drawable.share_icon), null);
        actionBar.setOnNavigationListener(new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {

                exitToParent();
            }
        });
        return actionBar;
    }

    /**
     * Shared by the first load (false) and a pull refresh (true). The apply step always clears the
     * field lists and refills them only on 200, so any other code leaves every list empty. The
     * method returns false only for a code isServerError flags; 200 and other codes return true.
     */
    private boolean refreshPackets(final boolean showToastNum) {

        if (packetGroups == null) {
            packetGroups = new ArrayList<CooperateChannelGroupInfo>();
        }

        if (packets == null) {
            packets = new ArrayList<BannerInfo>();
        }

        if (topBanners == null) {
            topBanners = new ArrayList<AdsImageInfo>();
        }

        final List<AdsImageInfo> newTopBanners = new ArrayList<AdsImageInfo>();
        final List<BannerInfo> newApps = new ArrayList<BannerInfo>();
        final List<BannerMultipleLabelInfo> newBanners = new ArrayList<BannerMultipleLabelInfo>();
        final List<CooperateChannelGroupInfo> newFeedGroups = new ArrayList<CooperateChannelGroupInfo>();

        // Mutable holders let the request return the new-packet count and the packet total
        // alongside the lists.
        final AtomicInteger newNumHolder = new AtomicInteger(0);
        final AtomicLong totalRePacketHolder = new AtomicLong(0);

        // The value read here from the PACKET_ASSIST commit slot is the one savePacketAmount
        // writes after each successful pull refresh.
        long lastReloadTimestamp = AppSettings2.getInstance(this).getLastUpdateTimestampCommit("PACKET_ASSIST");

        PacketAssistProtocol request = new PacketAssistProtocol(this);
        request.setPath(StatsReporter.getPath());
        // The arguments 0 and 20 are passed as they stand, with the stored value as the third.
        request.setInput(0, 20, lastReloadTimestamp)
                .setOutput(newTopBanners, newApps, newBanners,
                        newFeedGroups, newNumHolder, totalRePacketHolder);

        final int rvCode = request.request();

        Runnable apply = new Runnable() {
            @Override
            public void run() {
                packetGroups.clear();
                packets.clear();
                topBanners.clear();
                if (rvCode == 200) {
                    topBanners.addAll(newTopBanners);
                    // extractSpecialPacket runs before addAll, so the special packet is taken out
                    // of newApps and never enters the packet list.
                    specialPacket = extractSpecialPacket(newApps);
                    packets.addAll(newApps);
                    // Null when no banner came back.
                    banner = newBanners.size() > 0 ? newBanners.get(0) : null;
                    packetGroups.addAll(newFeedGroups);
                }
                if (showToastNum) {
                    // Only a pull refresh pushes the data into the adapter and header; on the
                    // first load createListView passes these fields in when it builds them.
                    adapter.setData(packetGroups, packets);
                    packetHeader.setData(banner, topBanners, specialPacket);
                    packetHeader.refreshHeader();
                }
            }
        };
        // A pull refresh changes the displayed lists, so it does so on the UI thread.
        if (showToastNum) {
            post2(apply);
        } else {
            apply.run();
        }

        if (rvCode == 200) {
            if (showToastNum) {
                if (newNumHolder.get() > 0) {
                    // For example, 3 new packets fill the grab_package_num text with 3; a count of
                    // zero shows no toast.
                    showToast(getThemeResources().getString(R.string.grab_package_num, newNumHolder.get()), Toast.LENGTH_SHORT);
                }
                // The total and the current time are saved only after a successful pull refresh,
                // not after the first load.
                savePacketAmount(totalRePacketHolder.get());
                saveRefreshTime(System.currentTimeMillis());
            }
            // The plugin update check runs after every 200, on the first load as well as on
            // refreshes.
            MarketPluginManager.getInstance(getApplicationContext()).checkUpdate("com.priravan.plugin.snareden");
        } else if (JSONProtocol.isServerError(rvCode)) {
            return false;
        }

        return true;
    }

    /**
     * Removes and returns the first packet whose position is -1, changing the passed list; a null
     * or empty list, or no match, gives null and leaves the list as it was. The loop stops right
     * after the remove, so the shifted indexes are never used.
     */
    public BannerInfo extractSpecialPacket(List<BannerInfo> packets) {
        BannerInfo specialPacket = null;
        if (packets != null && packets.size() > 0) {
            for (int i = 0; i < packets.size(); i++) {
                BannerInfo app = packets.get(i);
                if (app.getPosition() == -1) {
                    specialPacket = packets.remove(i);
                    break;
                }
            }
        }
        return specialPacket;
    }

    private void savePacketAmount(long totalRePacket) {

        // Stores the packet total in the slot that refreshPackets reads back as its request value.
        AppSettings2.getInstance(this).setLastUpdateTimestampCommit(totalRePacket, "PACKET_ASSIST");
    }

    private void saveRefreshTime(long currentTime) {
        // The refresh time goes to a separate cooperate slot under the same key.
        AppSettings2.getInstance(this).setLastUpdateTimestampCooperate(currentTime, "PACKET_ASSIST");
    }

    private View createListView() {

        final MarketListView listView = new MarketListView(this);

        final PullToRefreshViewWrapper refreshLayout = new PullToRefreshViewWrapper(this, listView, false, false) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // A copy of the event is offset by this view's screen position, so the gallery
                // tracer works in screen coordinates.
                MotionEvent event = MotionEvent.obtain(ev);
                int[] location = new int[2];
                getLocationOnScreen(location);
                event.offsetLocation(location[0], location[1]);

                // a touch inside the header's own area cancels the pull gesture
                GalleryAdsenseHolder child = packetHeader.getAdsHolder();
                if (child != null) {
                    if (child.getGalleryGestureTracer().onTouchEvent(event)) {
                        // When the tracer takes the event, the layout gets a cancel copy to stop
                        // the pull, the event counts as handled, and both copies are recycled;
                        // otherwise the original event is dispatched as usual.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                        onTouchEvent(cancelEvent);
                        event.recycle();
                        cancelEvent.recycle();

                        return true;
                    }
                }

                return super.dispatchTouchEvent(ev);
            }
        };

        // Text resources for the pull, release and loading states, in that order.
        refreshLayout.setHeaderTextResId(R.string.pull_to_refresh, R.string.release_to_refresh, R.string.loading);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnPullEventListener(this);

        // The adapter and header receive the field lists and banner objects set by the first load;
        // the id string for the header is passed as it stands.
        adapter = new PacketCooperateAdapter(this, packetGroups, packets, listView, null, 1);

        packetHeader = new PacketAssistHeaderHolder(this, listView, null, banner,
                topBanners, specialPacket, adapter, "55705600-0");
        packetHeader.refreshHeader();

        View headerLayout = packetHeader.getAdsView();
        if (headerLayout != null) {
            // onRefresh registers the ads view again after a successful refresh that returned
            // groups.
            addIgnoredView(headerLayout);
        }

        adapter.setListHeader(packetHeader);

        // The header view is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(packetHeader.getRootView(), null, true);
        adapter.setSingleBannerHolder(packetHeader.getBottomBannerHolder());
        adapter.setHeaderEnabled(true);
        // Observation starts here and stops in onDestroy.
        adapter.startObserveAppState();
        listView.setAdapter(adapter);

        return refreshLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is null until the list view has been built.
        if (packetHeader != null) {
            packetHeader.onResume();
        }
    }

    @Override
    public void onActionItemClick(View view) {

        ActionItem item = (ActionItem) view.getTag();
        int actionId = item.getId();

        switch (actionId) {
            case 1:
                // Id 1 opens help with EXTRA_FROM set to 1; id 2 opens the share list.
                Intent intent = new Intent(this, FeedbackHelpActivity.class);
                intent.putExtra("EXTRA_FROM", 1);
                startActivity(intent);
                break;
            case 2:
                shareHelper.getSharedExtraList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The share manager sees every result before the request code is checked.
        shareHelper.onActivityResult(requestCode, resultCode, data);

        // For this request code with a non-empty EXTRA_ID, the first type 1 news item whose id
        // matches gets its read count raised by one, for example "41" becomes "42", and isBreak
        // then leaves both loops. An item whose count does not parse is skipped by the empty
        // catch, and the adapter is notified even when nothing matched.
        if (requestCode == 19079474) {
            if (data != null) {
                String packetRulePackageName = data.getStringExtra("EXTRA_ID");
                boolean isInstallPacketRulePkg = !StringUtils2.isEmpty((CharSequence) packetRulePackageName);
                if (adapter != null && isInstallPacketRulePkg) {
                    List<CooperateChannelGroupInfo> allDatas = adapter.getData();
                    boolean isBreak = false;
                    for (CooperateChannelGroupInfo appItemData : allDatas) {
                        List<CooperateChannelInfo> feedItems = appItemData.getItems();
                        for (CooperateChannelInfo item : feedItems) {
                            try {
                                if (item.getType() == 1) {
                                    CooperateNewsInfo webItem = item.getNewsInfo();
                                    if (packetRulePackageName.equals(webItem.getId())) {
                                        long incrAmount = Long.parseLong(webItem.getReadCnt()) + 1;
                                        webItem.setReadCnt(incrAmount + "");
                                        isBreak = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (isBreak) {
                            break;
                        }
                    }
                    notifyAdapterChanged(adapter);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the page with the id used in onCreate, stops app-state observation, destroys the
        // header and removes the plugin observer.
        StatsReporter.onPageEnd(55705600L, true);
        StatsReporter.flush();
        StatsReporter.release();
        if (adapter != null) {
            adapter.stopObserveAppState();
        }
        if (packetHeader != null) {
            packetHeader.onDestroy();
        }
        MarketPluginManager.getInstance(getApplicationContext()).unregisterUpdateObserver(this);
    }

    /**
     * Pull events need no handling here.
     */
    @Override
    public void onPullEvent(PullToRefreshViewWrapper refreshLayout, int event) {

    }

    @Override
    public void onRefresh(final PullToRefreshViewWrapper refreshLayout) {

        if (MarketApplication.isNetworkDisabled()) {
            // With the network off, the check-network toast shows and the indicator closes after a
            // one-second delay, and no request is sent.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    showToast(getThemeString(R.string.check_your_network), Toast.LENGTH_SHORT);
                    refreshLayout.onRefreshComplete();
                }
            }, 1000);
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    long time0 = System.currentTimeMillis();
                    final boolean flag = refreshPackets(true);
                    long time1 = System.currentTimeMillis();
                    long timeout = time1 - time0;
                    // keep the refresh indicator visible for a minimum time
                    if (timeout < 1800) {
                        try {
                            // When the load took under 1800 ms, the thread sleeps 2200 minus the
                            // elapsed time; for example a 500 ms load sleeps 1700 ms, while a 2000
                            // ms load does not sleep at all.
                            Thread.sleep(2200 - timeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing is posted once the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    post2(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.onRefreshComplete();
                        }
                    });

                    Logger.e("pulltorefresh onRefresh flag " + flag + ", size " + packetGroups.size());
                    // refreshPackets has already rebound the header and adapter; the auto switch
                    // and ignored view follow only when the refresh succeeded and returned groups,
                    // which are read on the UI thread, after they were applied.
                    if (flag) {
                        post2(new Runnable() {
                            @Override
                            public void run() {
                                if (packetGroups.isEmpty()) {
                                    return;
                                }
                                packetHeader.refreshAutoSwitchOn();

                                View headerLayout = packetHeader.getAdsView();
                                if (headerLayout != null) {
                                    addIgnoredView(headerLayout);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A two-slot array with both entries null, used as the input of the first task-result query.
     */
    protected Object[] createRequestArgs() {

        return new Object[2];
    }

    @Override
    public void onShareResult(int pluginID, int result) {
        // Only share results from plugin 1 are followed up, and the result code is not checked. On
        // a 200 reply, flag 0 is handled at once. Flag 1 waits the returned number of seconds (3
        // gives 3000 ms), queries again with the returned log id and count, and handles that reply
        // only on 200. Other flags and codes do nothing.
        if (pluginID == 1) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    TaskResultInfo resultCallback = new TaskResultInfo();
                    GetSyncTaskResultProtocol taskResultRequest = new GetSyncTaskResultProtocol(PacketAssistActivity.this);

                    int rvCode = taskResultRequest.setInput(createRequestArgs()).setOutput(resultCallback).request();

                    if (rvCode == 200) {
                        if (resultCallback.getFlag() == 0) {
                            handleOpenResult(resultCallback);
                        } else if (resultCallback.getFlag() == 1) {
                            try {
                                Thread.sleep(resultCallback.getQueryWait() * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            TaskResultInfo newResultCallback = new TaskResultInfo();
                            GetSyncTaskResultProtocol queryTaskResultRequest =
                                    new GetSyncTaskResultProtocol(PacketAssistActivity.this);

                            int newRvCode = queryTaskResultRequest
                                    .setInput(resultCallback.getSyncLogid(), resultCallback.getCount())
                                    .setOutput(new Object[]{newResultCallback}).request();

                            if (newRvCode == 200) {
                                handleOpenResult(newResultCallback);
                            }
                        }
                    }
                }
            });
        }
    }

    private void handleOpenResult(TaskResultInfo resultCallback) {
        // The toast shows finished count, total and points; then the task of the same type, if the
        // task center has one, takes the finished and total counts and noticeTaskInfoChanged is
        // called.
        showToast(getString(R.string.share_ok_package_tip, resultCallback.getFinishedQty(),
                resultCallback.getTotalQty(), resultCallback.getPoint()), Toast.LENGTH_SHORT);
        TaskInfo task = TaskCenterManager.getInstance(this).getTaskInfo(resultCallback.getType());
        if (task != null) {
            task.setFinishedNum(resultCallback.getFinishedQty());
            task.setTotalNum(resultCallback.getTotalQty());
            TaskCenterManager.getInstance(PacketAssistActivity.this).noticeTaskInfoChanged();
        }
    }

    @Override
    public void onUpdated(PluginInfo plugin) {
        if (packetHeader != null) {
            // On the activity's own thread the assist view is rebuilt at once; from any other
            // thread it is posted, and the header is checked again when the posted task runs.
            if (android.os.Process.myTid() == getThreadId()) {
                packetHeader.initAssistView();
            } else {
                post2(new Runnable() {

                    @Override
                    public void run() {
                        if (packetHeader != null) {
                            packetHeader.initAssistView();
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getShareTitle(int pluginId) {
        // Falls back to the action bar title when the share title setting is empty.
        return !StringUtils2.isEmpty((CharSequence) title) ? title : actionBar.getTitleString();
    }

    @Override
    public String getShareText(int pluginId) {
        // Joins title, text and wap url with no separators, leaving out an empty title; for
        // example title "A", text "B" and url "C" give "ABC".
        return !StringUtils2.isEmpty((CharSequence) title)
                ? title + shareText + shareWapUrl : shareText + shareWapUrl;
    }
}
