/*
 * Shows recommended apps in a grid and keeps the subset the user has chosen to install, reporting
 * how many are chosen and their combined download size. The constructor seeds the selection
 * through initData. A click toggles an entry in mSelectInfos, redraws the matching on-screen
 * holder and pushes new totals to the state listener. After startObserver or register, download
 * state changes and app update checks also redraw items and resend totals; stopObserver or
 * unregister removes these registrations. initData locks mSelectInfos while rebuilding it, and
 * calculateTotalDownloadSize and isSelect iterate over a snapshot copy of it.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.ui.holder.RecommendInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class RecommendInstallAdapter
                extends MarketBaseGridAdapter<RecommendInstallInfo>
                implements DownloadManager.DownloadObserver, AppManager.AppUpdateObserver {
    /**
     * Kept so initData can test whether the host screen is a RecommendInstallNewActivity, and
     * passed to each new holder.
     */
    private MarketBaseActivity mActivity;
    /**
     * The same list the base adapter was built with; getItem and getItemCount read it, and
     * setItems replaces it.
     */
    private List<RecommendInstallInfo> mItems;
    /**
     * Passed to every RecommendInfoHolder created in getHolder.
     */
    private int mColumnNum;

    public RecommendInstallAdapter(MarketBaseActivity activity,
            List<RecommendInstallInfo> list, GridView view, int columnNum) {
        super(activity, list, view, true);
        mActivity = activity;
        mItems = list;
        mColumnNum = columnNum;
        // mAppMgr and mSelectInfos are assigned here, before initData, because initData reads
        // both.
        mAppMgr = AppManager.getInstance(activity);
        mSelectInfos = new ArrayList<RecommendInstallInfo>();
        initData();
    }
    /**
     * An item is pre-selected only when three things hold: it is not installed or has an update
     * for its version code, it is not invalidated, and, on a RecommendInstallNewActivity only, its
     * isSelcected flag is true. For example, an installed app with no update is left out. An
     * uninstalled app whose flag is false is left out on RecommendInstallNewActivity but kept on
     * any other activity.
     */
    private void initData() {
        // mSelectInfos is assigned only in the constructor, so every call locks on the same
        // object.
        synchronized (mSelectInfos) {
            mSelectInfos.clear();
            for(int i = 0; i < mItems.size(); i++) {
                RecommendInstallInfo ri = mItems.get(i);
                if((!mAppMgr.isInstalled(ri.getPackageName())
                    || mAppMgr.isUpdate(ri.getPackageName(), ri.getAppVersionCode()))
                    && (!ri.isInvalidate())
                    && !(mActivity instanceof RecommendInstallNewActivity
                        && !ri.isSelcected())) {
                    mSelectInfos.add(mItems.get(i));
                }
            }
        }
    }
    /**
     * Call this before expecting download or update callbacks, and pair it with stopObserver so
     * the managers drop this adapter.
     */
    public void startObserver() {
        getAppManager().registerAppUpdateObserver(this);
        getDownloadManager().registerDownloadObserver(this);
    }

    public void stopObserver() {
        getAppManager().unregisterAppUpdateObserver(this);
        getDownloadManager().unregisterDownloadObserver(this);
    }

    /** RecommendInstallActivity's names for startObserver, stopObserver and the size listener. */
    public void register() {
        startObserver();
    }

    public void unregister() {
        stopObserver();
    }

    public interface SizeListener {
        void onSizeChanged(int size, long length);
    }

    /**
     * Replaces any state listener already set, because only one is held. The callback fires
     * straight away with the current totals, so listener must not be null.
     */
    public void setSizeListener(final SizeListener listener) {
        setAppSelectedStateListener(new OnAppSelectedStateListener() {
            @Override
            public void onSelectedState(int count, long totalSize) {
                listener.onSizeChanged(count, totalSize);
            }
        });
    }
    private AppManager mAppMgr;
    private List<RecommendInstallInfo> mSelectInfos;
    /**
     * Receives the selected count and total size; notifyTotalAppSize does nothing while this is
     * null.
     */
    private OnAppSelectedStateListener mListener;
    private OnAppSelectedInfoChangeListener mSelectedInfoListener;

    public interface OnAppSelectedStateListener {
        /**
         * 将系统的选择应用信息回调给外部
         * @param Count 被选中的应用数量 包含0
         * @param totalSize 被选中的应用的总容量
         */
        void onSelectedState(int Count, long totalSize);
    }

    public interface OnAppSelectedInfoChangeListener {
        void onAppAddInfoChange(RecommendInstallInfo info, boolean isAdd);
    }

    /**
     * Sums the size for each selected app. An app whose download is in state 5 and came from a
     * silent download adds nothing. Otherwise the delta size from AppManager is used when it is
     * not null, and the full app size is used when it is. For example, one app with a delta of
     * 3,000,000 plus one with no delta and an app size of 10,000,000 gives 13,000,000.
     */
    private long calculateTotalDownloadSize() {
        // The loop runs over a snapshot, so changes made to the selection meanwhile do not disturb
        // it.
        ArrayList<RecommendInstallInfo> temp =
                new ArrayList<RecommendInstallInfo>(mSelectInfos);
        long total = 0;
        for (int i = 0; i < temp.size(); i++) {
            RecommendInstallInfo installInfo = temp.get(i);
            DownloadInfo downloadInfo = DownloadManager
                            .getInstance(mActivity).getDownloadInfo(installInfo.getAid());
            if (downloadInfo != null
                            && downloadInfo.getDownloadState() == 5
                            && downloadInfo.isDownloadedFromSilent()) {
                total += 0;
                continue;
            }
            Long size = mAppMgr.getDeltaSize(installInfo.getAid(), false, false);
            if (size != null) {
                total += size.longValue();
            } else {
                total += installInfo.getAppSize();
            }
        }
        return total;
    }

    /**
     * No bounds check; a position outside mItems throws.
     */
    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem imageItem) {
        // mItems holds only RecommendInstallInfo, so the null return is reached only for a null
        // element.
        Object item = getItem(position);
        if (!(item instanceof RecommendInstallInfo)) {
            return null;
        }
        RecommendInstallInfo ii = (RecommendInstallInfo) item;
        RecommendInfoHolder holder;
        // A recycled holder is re-pointed at the new item; otherwise a fresh holder is built with
        // the column count.
        if (imageItem instanceof RecommendInfoHolder) {
            holder = (RecommendInfoHolder) imageItem;
            holder.setData(ii);
        } else {
            holder = new RecommendInfoHolder(mActivity, this, ii, mColumnNum);
        }

        holder.getIconLayout().setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) holder.getIconLayout().
                        getLayoutParams();
        // A holder whose icon layout has no params gets wrap-content params before the top and
        // center rules are added.
        if (layoutParams == null) {
            layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.getIconLayout().setLayoutParams(layoutParams);
        holder.getGrpBottomView().setVisibility(View.VISIBLE);

        // The position is set before refreshState so the redraw reflects this item.
        holder.setPosition(position);
        holder.refreshState();
        holder.getRootView().invalidate();

        return holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getItem(position);
        if (item instanceof RecommendInstallInfo) {
            RecommendInstallInfo info = (RecommendInstallInfo) item;
            // 已安装的应用，点击不生效
            if(mAppMgr.isInstalled(info.getPackageName(),info.getAppVersionCode(),true)) {
                return;
            }
            if (info.isInvalidate()) {
                return;
            }
            // contains and remove rely on RecommendInstallInfo equality, whereas isSelect matches
            // by aid. A first click adds the app and reports isAdd true; a second click removes it
            // and reports false.
            if (!mSelectInfos.contains(info)) {
                mSelectInfos.add(info);
                notifyAppSelectedInfoChanged(info,true);
            } else {
                mSelectInfos.remove(info);
                notifyAppSelectedInfoChanged(info,false);
            }
            refreshState(info.getAid());
            notifyTotalAppSize();
        }
    }

    /**
     * Only holders currently on screen whose data has this aid are redrawn. Items off screen get
     * refreshState later, when getHolder binds them.
     */
    private void refreshState(long aid) {

        List<ImageItem> items = getDisplayedItems();
        for (int i = 0; i < items.size(); i++) {
            ImageItem item = items.get(i);
            if (item instanceof RecommendInfoHolder) {
                final RecommendInfoHolder holder = (RecommendInfoHolder) item;
                // 只刷新与该应用对应的holder
                if (aid == holder.getData().getAid()) {
                    // The redraw is handed to the activity's post method instead of running inline
                    // in this call.
                    getActivity().post(new Runnable() {
                        public void run() {
                            holder.refreshState();
                        }
                    });
                }
            }
        }
    }


    private void notifyTotalAppSize() {
        if (mListener != null && mSelectInfos != null) {
            int size = mSelectInfos.size();
            // The total is recomputed from scratch on every call, with one DownloadManager lookup
            // per selected app.
            long calculateTotalDownloadSize = calculateTotalDownloadSize();
            mListener.onSelectedState(size, calculateTotalDownloadSize);
        }
    }

    /**
     * A null listener is ignored, so once set the listener cannot be cleared here. Setting it
     * reports the current totals at once.
     */
    public 	void  setAppSelectedStateListener(OnAppSelectedStateListener listener) {
        if (listener != null) {
            mListener = listener;
            notifyTotalAppSize();
        }
    }
    /**
     * Unlike the state listener, no callback is sent when this is set; it fires only on later
     * clicks.
     */
    public 	void  setAppSelectedInfoChangeListener(OnAppSelectedInfoChangeListener listener) {
        if (listener != null) {
            mSelectedInfoListener = listener;
        }
    }

    private void notifyAppSelectedInfoChanged(
                                RecommendInstallInfo installInfo, boolean isAdd) {
        if (mSelectedInfoListener != null) {
            mSelectedInfoListener.onAppAddInfoChange(installInfo, isAdd);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Paging is off: no further data is loaded, and hasMore reports false.
     */
    @Override
    protected int onLoadMore(int start, int count) {
        return 0;
    }

    @Override
    protected int getMoreData(List<RecommendInstallInfo> tempData,
                    List<BannerInfo> tempBannerData, int count, int tempSize) {
        return 0;
    }

    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }
    /**
     * Matches on aid over a snapshot copy and skips null entries.
     */
    public boolean isSelect(long aid) {
        ArrayList<RecommendInstallInfo> temp =
                new ArrayList<RecommendInstallInfo>(mSelectInfos);
        for (int i = 0; i < temp.size(); i++) {
            RecommendInstallInfo item = temp.get(i);
            if (item != null && item.getAid() == aid) {
                return true;
            }
        }
        return false;
    }
    /**
     * Shows another list of apps; the list is kept here as well as in the base adapter, which
     * refreshes the grid.
     */
    public void setItems(List<RecommendInstallInfo> items) {
        // The selection is not rebuilt here; it changes only through clicks and
        // onAppUpdateChecked.
        mItems = items;
        setData(items);
    }

    /**
     * Returns the live list itself, so changes made by the caller affect later totals and click
     * toggling.
     */
    public List<RecommendInstallInfo> getSelectedItems() {
        return mSelectInfos;
    }
    /**
     * Creation, progress and deletion events leave the grid as it is; only state changes are
     * handled.
     */
    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownloadProgressed(long id, long downloaded, long total) {
    }

    @Override
    public void onDownloadDeleted(long[] id) {
    }

    @Override
    public void onDownloadStateChanged(long[] id, int oldState, int newState) {
        // A single id redraws just that app's holder; an array of any other length, including
        // empty, redraws everything. The totals are resent because a finished silent download
        // counts as zero.
        if (id.length == 1) {
            refreshState(id[0]);
        } else {
            refreshAll();
        }
        notifyTotalAppSize();
    }

    @Override
    public void onInformingUpdateCountChanged(int count) {
    }

    /**
     * Install and update status may have changed, so the selection is rebuilt by the initData
     * rules, replacing any picks the user made by clicking.
     */
    @Override
    public void onAppUpdateChecked(int count,int skipCount,
                        String pkgName, boolean isFromCache) {
        initData();
        refreshAll();
        notifyTotalAppSize();
    }
}
