/*
 * Builds a pull-to-refresh list page of ad images, a top banner, a label block and cooperate
 * channel groups, all filled from one PacketAssistProtocol request. loadData copies the request's
 * output into member fields, and createLoadedView hands those same fields to a new adapter and
 * header holder, so loadData should run first. A pull starts onRefresh, which runs loadData(true)
 * on a CommonTaskExecutor thread and then posts the new lists to the header and adapter on the UI
 * thread. The constructor registers this object as a plugin update observer, and onDestory removes
 * it.
 */
package com.priravan.market.ui.widget;

import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PacketAssistProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.PacketCooperateAdapter;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.ui.holder.PacketAssistHeaderHolder;
import com.priravan.plugin.util.LogPluginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 资讯的总体视图
 */
public class PacketAssistPageView implements PullToRefreshViewWrapper.OnRefreshListener,
        PullToRefreshViewWrapper.OnPullEventListener, MarketPluginManager.OnPluginUpdateObserver {
    /** 上下活动或者专题的列表 **/
    private List<CooperateChannelGroupInfo> mGroupList;
    /** 资讯列表 **/
    private List<BannerInfo> mBannerList;
    /** 顶部广告图片列表 **/
    private List<AdsImageInfo> mAdsList;
    /** 包体推荐信息 **/
    private BannerMultipleLabelInfo mLabelInfo;
    /**
     * Null until createLoadedView runs; loadData checks it to decide whether to clear the current
     * lists or replace them with new ones.
     */
    private PacketCooperateAdapter adapter;
    /** 顶部广告Banner **/
    private BannerInfo mTopBannerInfo;
    /**
     * Null until createLoadedView runs, which is why onUpdated checks it before use.
     */
    private PacketAssistHeaderHolder assistHeader;

    private MarketBaseActivity mActivity;

    public PacketAssistHeaderHolder getAssistHolder() {
        return assistHeader;
    }

    /**
     * The observer registered here is removed only in onDestory.
     */
    public PacketAssistPageView(MarketBaseActivity marketActivity) {
        mActivity = marketActivity;
        MarketPluginManager.getInstance(marketActivity).registerUpdateObserver(this);
    }

    /**
     * Clears the three member lists in place before createLoadedView has run; once the adapter and
     * header built there hold these lists, fresh lists are made and handed to them on the UI thread.
     */
    public boolean loadData(boolean isCheckUpdate) {
        if (mAdsList == null || adapter != null)
            mAdsList = new ArrayList<AdsImageInfo>();
        mAdsList.clear();
        if (mBannerList == null || adapter != null)
            mBannerList = new ArrayList<BannerInfo>();
        mBannerList.clear();
        if (mGroupList == null || adapter != null)
            mGroupList = new ArrayList<CooperateChannelGroupInfo>();
        mGroupList.clear();
        // The protocol fills these local lists; they reach the member lists only on status 200, so
        // any other status leaves the member lists empty while mTopBannerInfo and mLabelInfo keep
        // their earlier values.
        List<AdsImageInfo> adsList = new ArrayList<AdsImageInfo>();
        List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
        List<BannerMultipleLabelInfo> bannerLabel = new ArrayList<BannerMultipleLabelInfo>();
        List<CooperateChannelGroupInfo> groupList = new ArrayList<CooperateChannelGroupInfo>();
        // 新增内容的数量
        AtomicInteger countAtomicInteger = new AtomicInteger(0);
        // Filled by the protocol; when isCheckUpdate is true it is saved as the new refresh time,
        // and the next request sends it back as lastTimeCommit.
        AtomicLong commitTime = new AtomicLong(0);
        // 获取上次提交的时间
        long lastTimeCommit = DataPrefBranch.getInstance(mActivity).getLastUpdateTimeCommit("PACKET_ASSIST");
        // The request and any sleep in onRefresh run on a worker thread, so loadData is not called
        // on the UI thread in this class.
        PacketAssistProtocol protocol = new PacketAssistProtocol(mActivity);
        protocol.setPath(PathAnalysis.getPath());
        protocol.setInput(0, 20, lastTimeCommit).setOutput(adsList, bannerList, bannerLabel, groupList, countAtomicInteger,
                commitTime);
        int statusCode = protocol.request();
        if (statusCode == 200) {
            mAdsList.addAll(adsList);
            // getTopBannerInfo removes the position -1 banner from bannerList before the addAll
            // below, so that banner appears only in the header and not again in the list.
            mTopBannerInfo = getTopBannerInfo(bannerList);
            mBannerList.addAll(bannerList);
            // Only the first label entry is kept; an empty result clears the label to null.
            mLabelInfo = (bannerLabel.size() > 0) ? bannerLabel.get(0) : null;
            mGroupList.addAll(groupList);
            // Only onRefresh passes true: the toast appears when the count is above zero, and both
            // saved times move forward even when the count is zero.
            if (isCheckUpdate) {
                if (countAtomicInteger.get() > 0) {
                    mActivity.showToastSafe(
                            mActivity.getThemeResources().getString(R.string.toast_navi_update_count,
                                    countAtomicInteger.get()), Toast.LENGTH_SHORT);
                }
                // 更新最新的刷新时间
                updateLastRefreshTime(commitTime.get());
                // 更新最新的时间合作活动的时间
                updateLastCooperateTime(System.currentTimeMillis());
            }
            MarketPluginManager.getInstance(mActivity).checkUpdate("com.priravan.plugin.snareden");
        } else if (JSONProtocol.isServerError(statusCode)) {
            return false;//服务端错误不显示任何内容的
        }
        return true;
    }

    /**
     * 资讯更新时间点
     */
    private void updateLastRefreshTime(long lastTime) {
        DataPrefBranch.getInstance(mActivity).setLastUpdateTimeCommit(lastTime, "PACKET_ASSIST");
    }

    /**
     * 上下活动更新时间点
     */
    private void updateLastCooperateTime(long lastTime) {
        DataPrefBranch.getInstance(mActivity).setLastUpdateTimeCooperate(lastTime, "PACKET_ASSIST");
    }

    /**
     * 获取顶部广告Banner
     */
    public static BannerInfo getTopBannerInfo(List<BannerInfo> list) {
        // Returns the first banner whose position is -1 and removes it from the given list. It
        // returns null for a null list, an empty list or no match. Example: positions [3, -1, -1]
        // return the element at index 1 and leave the list as [3, -1].
        if (list != null && list.size() > 0) {
            for (int k = 0; k < list.size(); k++) {
                BannerInfo info = list.get(k);
                if (info.getPosition() == -1)
                    return list.remove(k);
            }
        }
        return null;
    }

    public View createLoadedView(MarketBaseActivity activity, final PageGroup pageGroup, String channelName) {
        MarketListView listView;
        if (pageGroup instanceof HomeGroup) {
            listView = new ObservableListView(activity);
        } else {
            listView = new MarketListView(activity);
        }
        // The adapter and header keep references to the current member lists; after this point
        // loadData makes new lists instead of clearing these.
        adapter = new PacketCooperateAdapter(activity, mGroupList, mBannerList, listView, pageGroup, 1);
        assistHeader = new PacketAssistHeaderHolder(activity, listView, pageGroup, mLabelInfo, mAdsList, mTopBannerInfo,
                adapter, channelName);
        assistHeader.refreshHeader();
        adapter.setListHeader(assistHeader);
        final PullToRefreshViewWrapper refreshViewWrapper = new PullToRefreshViewWrapper(activity, listView, false,
                false) {

            // The gallery's gesture tracer sees each touch first, using a copy moved to screen
            // coordinates. If it consumes the touch, the wrapper gets an ACTION_CANCEL through
            // onTouchEvent so its own pull tracking stops, and the event is not passed on to the
            // list.
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // 创建事件的copy
                MotionEvent eventCopy = MotionEvent.obtain(ev);
                int[] viewLocation = new int[2];
                // 这是作用是将左标转化为绝对的屏幕坐标
                getLocationOnScreen(viewLocation);
                eventCopy.offsetLocation(viewLocation[0], viewLocation[1]);
                GalleryAdsenseHolder adsHolder = assistHeader.getAdsHolder();
                if (adsHolder != null && adsHolder.getGalleryGestureTracer().onTouchEvent(eventCopy)) {
                    // gallery消费了手势，给自己发送取消事件
                    MotionEvent cancelGallery = MotionEvent.obtain(ev);
                    cancelGallery.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelGallery);
                    // 回收
                    eventCopy.recycle();
                    cancelGallery.recycle();
                    return true;
                } else {
                    // 再次自己分发
                    return super.dispatchTouchEvent(ev);
                }
            }

        };
        refreshViewWrapper.setHeaderTextResId(R.string.update_refresh_state_tip_pull,
                R.string.update_refresh_state_tip_release, R.string.update_refresh_state_tip_refreshing);
        refreshViewWrapper.setOnRefreshListener(this);
        refreshViewWrapper.setOnPullEventListener(this);
        // Registering the ads view lets a horizontal swipe on it stay with the gallery instead of
        // turning the page in the PageGroup.
        View adsView = assistHeader.getAdsView();
        if (adsView != null)
            pageGroup.addPagerTouchInterceptor(adsView);
        // The header is added before setAdapter is called.
        listView.addHeaderView(assistHeader.getRootView(), null, true);
        adapter.setSingleBannerHolder(assistHeader.getBottomBannerHolder());
        adapter.setToEndEnabled(true);
        adapter.startObserveAppState();
        listView.setAdapter(adapter);
        listView.setBottomOverlay(pageGroup.getNaviBar());
        // The caller receives the wrapper, not the list, so the pull header sits above the list.
        return refreshViewWrapper;
    }

    @Override
    public void onRefresh(final PullToRefreshViewWrapper refreshView) {
        // With the network off, nothing is loaded: the error toast shows and the spinner closes
        // after 1000 ms.
        if (MarketApplication.isNetworkDisabled()) {
            mActivity.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mActivity.showToastSafe(mActivity.getThemeString(R.string.update_net_error_txt),
                            Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Example: a load that takes 500 ms is followed by a 1700 ms sleep, so the spinner
                // shows for 2200 ms in all; a load of 1800 ms or more gets no sleep.
                long start = System.currentTimeMillis();
                final boolean b = loadData(true);
                long firetime = System.currentTimeMillis() - start;
                if (firetime < 1800) {
                    try {
                        Thread.sleep(2200 - firetime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If the activity is finishing, nothing is posted, so the spinner is not closed
                // and the views get no new data.
                if (mActivity.isFinishing()) {
                    return;
                }
                mActivity.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                });
                LogPluginUtils.e("pulltorefresh onRefresh flag " + b + ", size "
                        + PacketAssistPageView.this.mGroupList.size());
                // The header and adapter are refreshed only when the load succeeded and returned
                // at least one group; otherwise the views keep their old data and lists.
                if (b && PacketAssistPageView.this.mGroupList.size() > 0) {
                    mActivity.post(new Runnable() {

                        @Override
                        public void run() {
                            // mLabelInfo and the other fields are read when this runnable runs on
                            // the UI thread, not when it was posted.
                            PacketAssistPageView.this.assistHeader.setData(mLabelInfo, mAdsList, mTopBannerInfo);
                            PacketAssistPageView.this.assistHeader.refreshHeader();
                            PacketAssistPageView.this.assistHeader.refreshAutoSwitchOn();
                            PacketAssistPageView.this.adapter.setData(mGroupList, PacketAssistPageView.this.mBannerList);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onPullEvent(PullToRefreshViewWrapper refreshView, int event) {
    }

    /**
     * May be called on any thread: on the UI thread the assist view is rebuilt at once; otherwise
     * the work is posted and assistHeader is checked again when it runs.
     */
    @Override
    public void onUpdated(PluginInfo pluginInfo) {
        if (assistHeader != null) {
            int tid = Process.myTid();
            if (tid == mActivity.getUIThreadId()) {
                assistHeader.initAssistView();
            } else {
                mActivity.post(new Runnable() {

                    @Override
                    public void run() {
                        if (assistHeader != null)
                            assistHeader.initAssistView();
                    }
                });
            }
        }
    }

    /**
     * Uses the header without a null check, so createLoadedView must have run before this is
     * called.
     */
    public void onDestory() {
        PacketAssistHeaderHolder assist = getAssistHolder();
        assist.onDestroy();
        MarketPluginManager.getInstance(mActivity).unregisterUpdateObserver(this);
    }
}
