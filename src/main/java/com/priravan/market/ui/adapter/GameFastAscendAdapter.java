/*
 * Feeds a sectioned ListView of apps grouped under named sections: it loads further pages over the
 * network, builds the row views and handles item and operation-button clicks. getMoreSectionData
 * fills each page through a GameFastAscendProtocal. filterSection strips installed apps from each
 * section, and in mode 1 isSectionDuplicate and unionSection merge a section into an existing one
 * with the same group name. Rows are built by getItemHolder or getItemDownloadRecommendHolder, and
 * both end in setupAppItemHolder. Clicks append a PathAnalysis node chosen by mType, then open
 * details or drive DownloadManager, and refreshItem later updates matching visible holders by
 * posting work to the activity.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.GameFastAscendProtocal;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.GameFastAscendThumbnailsHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.ui.widget.RichTxtView;

import java.util.List;

public class GameFastAscendAdapter extends MarketSectionListAdapter<AppInfo, BaseGroupInfo<AppInfo>, Void> {

    /**
     * Mode switch, 0 by default; only the value 1 changes behaviour here (page size 20, the
     * "FIRST_RELEASE_APPS" request key, duplicate-section merging and a separate set of click node
     * ids), and any other value takes the default branches.
     */
    private int mType = 0;
    /**
     * Set from every onScroll callback together with mVisibleItemCount; both stay -1 until the
     * first scroll event arrives.
     */
    int mFirstVisibleItem = -1;
    int mVisibleItemCount = -1;
    /**
     * Handed to the protocol on every page request in getMoreSectionData.
     */
    private String mPath;

    /**
     * Both constructors turn on "more" loading so the base list can ask getMoreSectionData for
     * further pages; they differ only in passing a PageGroup to the base class.
     */
    public GameFastAscendAdapter(MarketBaseActivity activity, List<BaseGroupInfo<AppInfo>> data, ListView listView, String path) {
        super(activity, data, listView);
        setMoreEnabled(true);
        mPath = path;
    }

    public GameFastAscendAdapter(MarketBaseActivity activity, List<BaseGroupInfo<AppInfo>> data, ListView listView, String path, PageGroup pageGroup) {
        super(activity, data, listView, pageGroup);
        setMoreEnabled(true);
        mPath = path;
    }

    /**
     * Read again on each page request, duplicate check and click-node lookup, so a change applies
     * from the next such call.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With no sections loaded there is nothing to open, so the click is dropped before any
        // position math.
        if (getData().size() == 0) {
            return;
        }

        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity();

        if (listView instanceof ListView) {
            // 此处为ListView,需要减去HeaderCount才行,因为如果有HeaderView,position就会错位.
            position = position - ((ListView) listView).getHeaderViewsCount();
        }
        // Uses the header-corrected position, e.g. a tap at 3 with one header view looks up item
        // 2.
        Object o = getItem(position);

        if (o instanceof AppInfo && activity != null) {

            AppInfo appInfo = (AppInfo) o;
            // The source position is stored even when the click is then ignored as a historical
            // version.
            appInfo.setSrcPosition(position);

            // Historical versions return here, before any path or ad analytics are recorded.
            if (appInfo.isHistoricalVersion())
                return;

            // Analytics come first: the item-click node for the current mType, then the ad click,
            // and only then navigation.
            PathAnalysis.append(getOnItemClickNode());

            AdsAnalyze.getInstance().clicked(appInfo);

            // Items with appFrom 2 go to the third-party web detail page and skip the Wi-Fi and
            // opt-flag check below.
            if (appInfo.getAppFrom() == 2) {
                AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
            } else {
                // All three must hold (Wi-Fi connected, Wi-Fi available and a non-zero opt flag)
                // for AdsManager to handle the click; otherwise the details activity opens with
                // data type 1 and the AppInfo as extra.
                if (Connectivity.getInstance(getActivity()).isWifiConnected()
                        && Connectivity.getInstance(getActivity()).isWifiAvailable()
                        && appInfo.getOptFlg() != 0) {
                    AdsManager.getInstance(getActivity()).processAppListApp(appInfo,
                            LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
                } else {
                    Intent intent = new Intent(activity, AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", appInfo);
                    getActivity().startActivity(intent);
                }
            }
        }

    }

    //重写SectionList相关方法	begin

    @Override
    public SectionHeaderHolder<BaseGroupInfo<AppInfo>> getPinnedHeaderHolder() {
        // Built on an empty group and styled like getSectionHeader, except that the item count is
        // hidden on the pinned header.
        ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>> holder = new ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>>(
                getActivity(), new BaseGroupInfo<AppInfo>());
        holder.setSectionItemCountVisible(false);
        holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
        holder.setSectionTxtLayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop),
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
        holder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
        return holder;
    }

    @Override
    public int getSectionIncrement() {
        // Mode 1 asks for 20 items per page; every other mode keeps the base increment.
        return mType == 1 ? 20 : super.getSectionIncrement();
    }

    @Override
    protected int unionSection(BaseGroupInfo<AppInfo> oldSection, BaseGroupInfo<AppInfo> newSection) {
        // Appends the new section's items into the old one and returns the new section's size, not
        // the merged total; e.g. old 20 plus new 15 leaves 35 in the old section and returns 15.
        oldSection.addAllInfo(newSection.getItems());
        return newSection.size();
    }

    @Override
    public boolean isSectionDuplicate(BaseGroupInfo<AppInfo> o, BaseGroupInfo<AppInfo> t) {
        // Outside mode 1 no two sections are ever treated as the same, so nothing is merged.
        if (mType != 1) {
            return false;
        }
        // A null on either side counts as a duplicate; otherwise sections with equal group names
        // count as one.
        if (o == null || t == null) {
            return true;
        } else {
            return o.getGroupName().equals(t.getGroupName());
        }
    }

    @Override
    protected int getMoreSectionData(List<BaseGroupInfo<AppInfo>> table, int offset, int length) {
        // Anonymous subclass so the request key follows mType at the time the request is built.
        GameFastAscendProtocal protocol = new GameFastAscendProtocal(mContext) {
            @Override
            public String getKey() {
                return GameFastAscendAdapter.this.mType == 1 ? "FIRST_RELEASE_APPS" : super.getKey();
            }
        };
        protocol.setPath(mPath);
        // Requests length items starting at offset, writes the parsed sections into table, and
        // hands the result of request() back to the base class unchanged.
        protocol.setInput(offset, length).setOutput(table);
        return protocol.request();
    }

    @Override
    protected CharSequence getSectionName(int section) {
        // The name is the group name of the section at that index in getData().
        return getData().get(section).getGroupName();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Null data or an index outside 0 to size-1 yields 0, e.g. section -1 or section equal to
        // the section count.
        if (getData() != null && section > -1 && section < getData().size()) {
            return getData().get(section).size();
        }
        return 0;
    }

    @Override
    public Object getItemInner(int position, int section, int offset) {
        if (getData() != null) {
            // offset indexes the item inside the section, not the flat list.
            return getData().get(section).getChildItem(offset);
        }
        return null;
    }

    @Override
    protected ImageItem getSectionHeader(int position, int section, ImageItem itemHolder) {

        ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>> holder;
        // A recycled ThemeSectionHeaderHolder is reused, otherwise a new one is bound to this
        // section; in both cases the name and style are reapplied because a recycled holder may
        // still show another section.
        if (itemHolder instanceof ThemeSectionHeaderHolder<?>) {
            holder = (ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>>) itemHolder;
        } else {
            holder = new ThemeSectionHeaderHolder<BaseGroupInfo<AppInfo>>(getActivity(),
                    getData().get(section));
        }

        holder.setSectionName(getData().get(section).getGroupName());
        holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
        holder.setSectionTxtLayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop),
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
        holder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
        return holder;
    }

    @Override
    protected boolean downloadRecomEnabled() {
        // Returns false for every section, turning off download-recommend rows in this adapter.
        return false;
    }

    @Override
    protected ImageItem getItemHolder(int position, int section, int offset, ImageItem itemHolder) {
        // Positions that do not resolve to an AppInfo yield no holder.
        Object o = getItem(position, section, offset);
        if (!(o instanceof AppInfo)) {
            return null;
        }

        AppInfo appInfo = (AppInfo) o;
        GameFastAscendThumbnailsHolder holder;
        // A recycled holder only takes the new data; a new one also registers this adapter as its
        // operation listener so onOperationClick receives its button presses.
        if (itemHolder instanceof GameFastAscendThumbnailsHolder) {
            holder = (GameFastAscendThumbnailsHolder) itemHolder;
            holder.setData(appInfo);
        } else {
            holder = new GameFastAscendThumbnailsHolder(getActivity(), this, appInfo);
            holder.setOnOperationClickListener(this);
        }
        // Set on every bind so that holder.getPosition in onOperationClick matches the row being
        // shown.
        holder.setPosition(position);
        setupAppItemHolder(position, holder, appInfo);
        return holder;
    }

    @Override
    protected ImageItem getItemDownloadRecommendHolder(int position, int section, int offset,
                                                       ImageItem itemHolder) {
        // Resolved through getItemInnerInfo rather than getItem, unlike getItemHolder.
        Object o = getItemInnerInfo(position, section, offset);
        if (!(o instanceof AppInfo)) {
            return null;
        }

        AppInfo appInfo = (AppInfo) o;

        GameFastAscendThumbnailsHolder holder;

        DownloadRecommendWidgetHolder downRecomWidgetHolder;

        // On reuse the existing recommend widget is rebound to the new position and info;
        // otherwise a widget is created, wired to this adapter, attached to the holder and filled
        // from the app's download-recommend info.
        if (itemHolder instanceof GameFastAscendThumbnailsHolder) {
            holder = (GameFastAscendThumbnailsHolder) itemHolder;
            holder.setData(appInfo);
            downRecomWidgetHolder = holder.getDownRecomWidgetHolder();
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setDownloadRecommInfo(appInfo);
        } else {
            holder = new GameFastAscendThumbnailsHolder(getActivity(), this, appInfo);
            holder.setOnOperationClickListener(this);
            downRecomWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), holder, this,
                    appInfo);
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownRecomWidget(downRecomWidgetHolder);
            downRecomWidgetHolder.setupItemHolder(appInfo.getDownRecInfo());

        }

        // The option menu is hidden and the widget icon refreshed before the shared row fields are
        // filled.
        holder.showOptionMenu(false);
        downRecomWidgetHolder.refreshDownloadHolderIcon();
        setupDownRecommendHolder(position, holder, appInfo);

        final GameFastAscendThumbnailsHolder recommendWidget = holder;
        // Delayed by 200 ms so the root view has been laid out before its height is stored in
        // recommendWidgetHeight.
        getActivity().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟获取布局完成后的推荐控件高度
                recommendWidgetHeight = recommendWidget.getRootView().getHeight();
            }
        }, 200L);
        return holder;
    }

    @Override
    protected void setupDownRecommendHolder(int section, AppInfoHolder holder, AppInfo info) {
        // Only GameFastAscendThumbnailsHolder rows are filled; other holder types pass through
        // untouched, and the value named section is forwarded as received.
        if (holder instanceof GameFastAscendThumbnailsHolder)
            setupAppItemHolder(section, (GameFastAscendThumbnailsHolder) holder, info);
    }

    protected void setupAppItemHolder(int section, GameFastAscendThumbnailsHolder holder, AppInfo appInfo) {
        // Fills title, size text, download count, download state and a brief description; the
        // bottom line may then be replaced by the score text below.
        holder.setupPadding();
        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        holder.setTitle(appInfo.getAppName());
        holder.setCenterInfo(AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(),
                appInfo.getAid(), appInfo.getPackageName(), appInfo.getAppVersionCode()));
        holder.setCenterRightInfo(appInfo.getDownloadNumber()
                + getActivity().getThemeString(R.string.downloadnums));
        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(
                appInfo.getAid()));
        holder.setTxtBottomInfo(appInfo.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        // The score replaces the description only when the app has no privilege, its score is
        // above 0 and TaskCenterManager does not report it as downloaded.
        if (!appInfo.hasPrivilege() && appInfo.getScore() > 0
                && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(appInfo)) {
            // The coin drawable is created once, sized to its intrinsic width and height, and
            // reused for every later row.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                int width = goldDrawable.getIntrinsicWidth();
                int height = goldDrawable.getIntrinsicHeight();
                goldDrawable.setBounds(0, 0, width, height);
            }
            holder.setTxtBottomInfo(appInfo.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }

    }

    protected void setCenterInfo(int section, AppInfoHolder holder, AppInfo appInfo) {
        // Text ending with RichTxtView.MODE_1_MARK gets the delta colour, other text the app-size
        // colour, and the text is trimmed before display.
        CharSequence centerInfo = getDownloadSizeText(section, appInfo);
        if (centerInfo.toString().endsWith(RichTxtView.MODE_1_MARK)) {
            holder.setCenterInfoColor(getActivity().getThemeColor(R.color.item_delta_text));
        } else {
            holder.setCenterInfoColor(getActivity().getThemeColor(
                    R.color.list_expand_down_recommend_item_appsize));
        }
        holder.setCenterInfo(centerInfo.toString().trim());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The base handler runs first; the visible range is recorded afterwards.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
    }

    protected CharSequence getDownloadSizeText(int position, AppInfo appInfo) {
        // position is accepted but not used in building the text.
        return AppManager.getDownloadTotalOrDeltaSize(getActivity(), appInfo.getAppSize(),
                appInfo.getAid(), appInfo.getPackageName());
    }

    @Override
    protected int getOperatorClickNode(int type) {
        // Types other than 0, 5 and 8 keep the base class's node id.
        int result = super.getOperatorClickNode(type);
        if (mType == 1) {
            // Each mode maps states 0, 5 and 8 to its own node id; these are the states in
            // onOperationClick that append a path node.
            switch (type) {
                case 0:
                    result = 57737218;
                    break;
                case 5:
                    result = 57737219;
                    break;
                case 8:
                    result = 57737220;
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    result = 32505858;
                    break;
                case 5:
                    result = 32505859;
                    break;
                case 8:
                    result = 32505860;
                    break;
            }
        }
        return result;
    }

    @Override
    protected int getOnItemClickNode() {
        // Mode 1 and all other modes report different item-click nodes, appended in onItemClick.
        if (mType == 1) {
            return 57737217;
        }
        return 32505857;
    }

    //重写SectionList相关方法	end

    //重写操作按钮点击事件	begin

    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {

        // Only AppInfoHolder rows carry the data and state needed below.
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        AppInfoHolder appInfoHolder = (AppInfoHolder) holder;
        final AppInfo item = appInfoHolder.getData();
        long aid = item.getAid();
        // Branches on the holder's download state: 0 and 5 download, 1 and 7 pause, 2 installs, 4
        // opens, 6 resumes, 8 retries, 9 applies a delta patch, and any other value is ignored;
        // after downloading, resuming, retrying or pausing from state 1, expandRecommend is
        // called.
        switch (appInfoHolder.getState()) {
            case 0:
                // The position is recorded before the third-party branch, so it is also set when
                // the web detail page opens.
                item.setSrcPosition(holder.getPosition());
                if (item.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
                } else {
                    PathAnalysis.append(getOperatorClickNode(0));
                    getDownloadManager().checkAndDownload(getActivity(), item);
                    expandRecommend(holder, item, aid);
                }
                break;
            case 1:
                getDownloadManager().pauseDownload(aid);
                expandRecommend(holder, item, aid);
                break;
            case 2:
                getDownloadManager().installDownloaded(item, false, false);
                break;
            case 4:
                getActivity().startActivityForBackupLauncher(item.getPackageName(), item.getAid());
                // For file type 3, the bookshelf timestamp is updated on UnimportantTaskExecutor;
                // only when at least one row changed is the ebook list reloaded and the open
                // notified.
                if (item.getFileType() == 3) {
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int line = TableMyBookshelf.getInstance(getActivity()).updateTimestamp(
                                    item.getAid());
                            if (line != 0) {
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(item.getAid());
                            }
                        }
                    });
                }
                // RecentGameInfo items get the current time as last play time when opened.
                if (item instanceof RecentGameInfo) {
                    ((RecentGameInfo) item).setLastPlayTime(System.currentTimeMillis());
                }
                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(5));
                item.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), item);
                expandRecommend(holder, item, aid);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                expandRecommend(holder, item, aid);
                break;
            case 7:
                getDownloadManager().pauseDownload(aid);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(8));
                item.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                expandRecommend(holder, item, aid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshAll() {
        // Redraw goes through the activity's refreshAdapterViewSafe rather than a direct notify on
        // the adapter.
        getActivity().refreshAdapterViewSafe(this);
    }

    @Override
    protected void refreshItem(String packageName, final Integer state) {
        // A null package name matches nothing, so the walk is skipped.
        if (packageName == null) {
            return;
        }
        try {
            // Walks the currently displayed holders; for each whose app has this package, the
            // state and size text are applied in a runnable posted to the activity, using final
            // copies of the holder, data and list index.
            List<ImageItem> holderList = getDisplayedItems();

            for (int i = 0; i < holderList.size(); i++) {
                ImageItem imageItem = holderList.get(i);
                if (imageItem instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) imageItem;

                    final AppInfo appInfo = (AppInfo) holderToRefresh.getData();

                    if (packageName.equals(appInfo.getPackageName())) {
                        final int pos = i;
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                holderToRefresh.refreshState(state);
                                setCenterInfo(pos, holderToRefresh, appInfo);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException during the walk is logged and the remaining holders are
            // skipped.
            LogUtils.e(e);
        }

    }

    @Override
    protected void refreshItem(long aid, final Integer state) {
        try {
            // Same walk as the package-name variant but matched on app id; the primitive id needs
            // no null check.
            List<ImageItem> holderList = getDisplayedItems();

            for (int i = 0; i < holderList.size(); i++) {
                ImageItem imageItem = holderList.get(i);
                if (imageItem instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) imageItem;

                    final AppInfo appInfo = (AppInfo) holderToRefresh.getData();

                    if (aid == appInfo.getAid()) {
                        final int pos = i;
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                holderToRefresh.refreshState(state);
                                setCenterInfo(pos, holderToRefresh, appInfo);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }

    }
    //重写操作按钮点击事件	end

    @Override
    protected boolean filterSection(BaseGroupInfo<AppInfo> section) {
        // A null section returns false; otherwise installed apps are removed from the section's
        // own list in place.
        if (section != null) {

            List<AppInfo> list = section.getItems();
            if (list != null && list.size() > 0) {
                // Iterates from the end so that a removal never shifts an index not yet visited;
                // e.g. with 3 items where 2 and 0 are installed, removing 2 leaves 0 and 1 where
                // they were.
                for (int i = list.size() - 1; i >= 0; --i) {
                    AppInfo appInfo = list.get(i);
                    if (AppInfoListAdapter.filterInstalled(getContext(), appInfo)) {
                        list.remove(i);
                    }
                }
                // Returns false while any item remains, and true when the list was null, was empty
                // or was emptied by the filter.
                if (list.size() != 0) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    protected int getNonHeaderItemViewType(int section, int group, int position) {
        // Delegates to the base class unchanged.
        return super.getNonHeaderItemViewType(section, group, position);
    }

    @Override
    protected int getNonHeaderItemViewTypeCount() {
        // Delegates to the base class unchanged, matching getNonHeaderItemViewType.
        return super.getNonHeaderItemViewTypeCount();
    }
}
