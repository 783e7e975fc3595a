/*
 * Shows favorite apps, grouped into named sections, in a sectioned list with a pinned header. Each
 * group gets a header labelled with its name and item count, and each favorite gets a row holder.
 * The constructor registers this adapter with AppManager and DownloadManager as observer of
 * favorites, downloads, packages, delta updates, app updates and installs. stopObserveAppState
 * undoes every one of those registrations. Favorite and package events reload all groups through
 * setData, while download and install events repaint only the displayed rows whose aid matches.
 * Row buttons dispatch on the holder's numeric state to DownloadManager or the activity.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.FavoritesInfoHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.util.StringFormatUtils;

import java.util.List;

/**
 * One object serves as listener for every observer and holder callback it implements. Paging is
 * turned off: getMoreSectionData returns 0, hasMore returns false and isMoreLoaded returns true,
 * so all groups must be supplied up front.
 */
public class FavoritesAdapter extends MarketSectionListAdapter<FavoritesInfo, FavoritesGroupInfo, Void> implements
        AppManager.FavoriteObserver, DownloadManager.DownloadObserver, AppManager.PackageObserver,
        AppManager.DeltaUpdateObserver, DownloadManager.InstallObserver, AppManager.AppUpdateObserver,
        IconItemHolder.OnBodyBottomStateListener, FavoritesInfoHolder.OnExpandItemClickListener
{

    /**
     * AppManager instance for the activity. It supplies the favorite groups, install checks and
     * update records, and is where favorite, package, delta and update observers are registered.
     */
    private AppManager appManage;

    /**
     * Same object as the base class activity, kept as MarketBaseActivity for theme strings and
     * colors, posting Runnables and startActivityForBackupLauncher.
     */
    private MarketBaseActivity mActivity;

    /**
     * List passed to the constructor; onScrollStateChanged walks its children.
     */
    private ListView mListView;

    public FavoritesAdapter(MarketBaseActivity activity, List<FavoritesGroupInfo> data, ListView listView)
    {
        super(activity, data, listView);

        mActivity = activity;

        appManage = AppManager.getInstance(activity);

        mListView = listView;

        // Observation starts as soon as the adapter is built, so the owner must call
        // stopObserveAppState to end it.
        startObserveAppState();
    }

    @Override
    public void startObserveAppState()
    {
        appManage.registerFavoriteObserver(0, this);
        getDownloadManager().registerDownloadObserver(this);
        appManage.registerPackageObserver(this);
        appManage.registerDeltaUpdateObserver(this);
        appManage.registerAppUpdateObserver(this);
        getDownloadManager().registerInstallObserver(this);
    }

    @Override
    public void stopObserveAppState()
    {
        // Mirrors startObserveAppState one for one; a registration added there needs its removal
        // here.
        appManage.unregisterFavoriteObserver(this);
        getDownloadManager().unregisterDownloadObserver(this);
        appManage.unregisterPackageObserver(this);
        appManage.unregisterDeltaUpdateObserver(this);
        appManage.unregisterAppUpdateObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header views shift list positions, for example with one header a tap at position 3 maps
        // to item 2.
        AbsListView absListView = getListView();
        if (absListView instanceof ListView)
        {
            position -= ((ListView) absListView).getHeaderViewsCount();
        }

        // Taps on header views become negative after the shift and are dropped here, as are
        // positions past the end.
        if (position < 0 || position >= getCount())
        {
            // invalid position.
            return;
        }

        if (view == null)
        {
            return;
        }

        // Only rows tagged with a FavoritesInfoHolder respond; section headers carry a
        // SectionHeaderHolder tag and are ignored.
        Object tag = view.getTag();
        if (!(tag instanceof FavoritesInfoHolder))
        {
            return;
        }

        ((FavoritesInfoHolder) tag).triggerBodyBottom(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public SectionHeaderHolder<FavoritesGroupInfo> getPinnedHeaderHolder()
    {
        // Starts with an empty FavoritesGroupInfo; its text is filled in later by
        // onConfigurePinnedHeader.
        return new SectionHeaderHolder<FavoritesGroupInfo>(getActivity(), new FavoritesGroupInfo(), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onConfigurePinnedHeader(View headerView, int position, int alpha)
    {
        if (headerView != null && headerView.getTag() instanceof SectionHeaderHolder)
        {
            SectionHeaderHolder<FavoritesGroupInfo> holder = (SectionHeaderHolder<FavoritesGroupInfo>) headerView
                    .getTag();
            int section = getSectionForPosition(position);
            // mFirstVisibleSection caches the last configured section, so scrolling within one
            // section changes nothing. Crossing from section 0 into section 1 relabels the header
            // and stores 1.
            if (section != mFirstVisibleSection)
            {
                // Range check is needed because getSectionName indexes the data list without one.
                if (mSections != null && section >= 0 && section < mSections.size())
                {
                    holder.setSectionName(getSectionName(section) + "(" + getItemCount(section) + ")");
                }

                holder.setSectionArrowArea(getArrowVisible(section), getArrowRes(section),
                        getHeaderClickListener(section));

                // Lays the pinned header out again after its text and arrow area have changed.
                if (getListView() instanceof SectionListView)
                {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }

                mFirstVisibleSection = section;
            }
        }
    }

    @Override
    protected CharSequence getSectionName(int section)
    {
        // No range or null check; callers must pass a valid section index.
        return getData().get(section).getName();
    }

    @Override
    public int getSectionItemCount(int section)
    {
        // Null data counts as zero items.
        if (getData() != null)
        {
            return getData().get(section).size();
        }

        return 0;
    }

    @Override
    public Object getItemInner(int position, int section, int index)
    {
        if (getData() != null)
        {
            // Null data yields null, which getHolder turns into a null holder.
            return getData().get(section).getItem(index);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ImageItem getSectionHeader(int position, int section, ImageItem recycle)
    {
        SectionHeaderHolder<FavoritesGroupInfo> headerHolder;
        if (recycle instanceof SectionHeaderHolder)
        {
            headerHolder = (SectionHeaderHolder<FavoritesGroupInfo>) recycle;
        }
        else
        {
            headerHolder = new SectionHeaderHolder<FavoritesGroupInfo>(getActivity(), getData().get(section), this);
        }
        // Label is the name followed by the count in brackets, for example a group named Games
        // with 3 items reads "Games(3)". It is reset on every call so a recycled header shows the
        // current group.
        headerHolder.setSectionName(getData().get(section).getName() + "(" + getItemCount(section) + ")");

        return headerHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ImageItem getHolder(int position, int section, int index, ImageItem recycle)
    {
        Object item = getItem(position, section, index);

        // Anything other than a FavoritesInfo yields no holder.
        if (!(item instanceof FavoritesInfo))
        {
            return null;
        }

        FavoritesInfo favInfo = (FavoritesInfo) item;

        FavoritesInfoHolder infoHolder;
        // A recycled holder only gets new data because its listeners were attached when it was
        // created. A new holder gets this adapter as operation, expand-menu and expand-item
        // listener.
        if (recycle instanceof FavoritesInfoHolder)
        {
            infoHolder = (FavoritesInfoHolder) recycle;
            infoHolder.setData(favInfo);
        }
        else
        {
            infoHolder = new FavoritesInfoHolder(getActivity(), this, favInfo);
            infoHolder.setOnOperationClickListener(this);
            infoHolder.setOnExpandMenuStateListener(this);
            infoHolder.setOnExpandItemClickListener(this);
        }

        // Stored position is later copied into the favorite or AppInfo as its source position when
        // a row action runs.
        infoHolder.setPosition(position);

        setupItemHolder(position, infoHolder, favInfo);

        return infoHolder;
    }

    private void setupItemHolder(int position, FavoritesInfoHolder holder, FavoritesInfo favInfo)
    {
        // Expand state lives on the FavoritesInfo, not on the holder, so a recycled holder shows
        // the state of the item it now displays.
        if (favInfo.getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED)
        {
            holder.hideBodyBottomView(false);
        }
        else
        {
            holder.showBodyBottomView(false);
        }
        // Option item 1 is reset to visible on each bind because recycled holders may have had it
        // hidden by the branch below.
        holder.setOptionItemVisibility(1, true);
        holder.setTitle(favInfo.getAppName());

        CharSequence leftText;
        long favAppSize = favInfo.getAppSize();
        String strAdaptive = favInfo.getAdaptiveState();
        // Adaptive state "0" shows the not-adaptive text and color, hides option item 1 and the
        // rating, and enables the operation button only if the package is installed. Any other
        // value, including null, takes the normal branch.
        if (favInfo.getAdaptiveState() != null && "0".equals(strAdaptive))
        {
            holder.setBottomInfo(mActivity.getThemeString(R.string.favorites_is_not_adaptive));
            holder.setBottomInfoColor(mActivity.getThemeColor(R.color.no_adaptive));
            holder.setNoAdapterInfo();
            holder.setOptionItemVisibility(1, false);
            holder.setRatingVisible(false);

            if (appManage.isInstalled(favInfo.getPackageName()))
            {
                holder.setOperationEnabled(true);
            }
            else
            {
                holder.setOperationEnabled(false);
            }

        }
        else
        {
            // Center text is the version resource string followed directly by the version name,
            // for example "V" and "2.1" give "V2.1".
            String leftTextPrefix = getActivity().getThemeString(R.string.version);
            String versionName = favInfo.getAppVersionName();
            leftText = leftTextPrefix + versionName;

            CharSequence rightText;
            // A size of -1 shows the calculating text. Any other size is formatted and passed with
            // aid and package name to getDownloadSizeText.
            if (favAppSize == -1)
            {
                rightText = getActivity().getThemeString(R.string.calculating_size);
            }
            else
            {
                rightText = AppManager.getDownloadSizeText(true, getActivity(), StringFormatUtils.formatFileSize(favInfo.getAppSize()),
                        favInfo.getAid(), favInfo.getPackageName(), true);
            }
            holder.setRatingVisible(false);
            holder.setBottomInfoColor(mActivity.getThemeColor(R.color.item_content));
            holder.setBottomInfo(rightText);

            holder.setCenterInfo(leftText);

            holder.setOperationEnabled(true);
        }
    }

    @Override
    public void onExpandItemClick(int index, FavoritesInfoHolder holder)
    {
        FavoritesInfo favInfo = holder.getData();
        // Index 0 asks for confirmation before removing the favorite, index 1 opens details, and
        // any other index is ignored.
        switch (index)
        {
        case 0:
            PathAnalysis.append(9437186L);
            getActivity().showCommonConfirmDialog(null, R.string.favorites_del_msg, R.string.ok,
                    new RemoveFavoritesClickListener(favInfo, getActivity()), null, null);
            break;
        case 1:
            // Favorites whose getAppFrom is 2 go to enterThirdWapDetail instead of
            // AppDetailsActivity.
            if (favInfo.getAppFrom() == 2)
            {
                AppInfoListAdapter.enterThirdWapDetail(getActivity(), favInfo);
            }
            else
            {
                PathAnalysis.append(9437187L);
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 2);
                // AppInfo copies the favorite's identity, icon, version, size and author, is
                // flagged as a favorite and takes the holder's position as source.
                AppInfo info = new AppInfo();
                info.setAid(favInfo.getAid());
                info.setPackageName(favInfo.getPackageName());
                info.setAppName(favInfo.getAppName());
                info.setIconUrl(favInfo.getIconUrl());
                info.setIconGifUrl(favInfo.getIconGifUrl());
                info.setAppVersionName(favInfo.getAppVersionName());
                info.setAppVersionCode(favInfo.getAppVersionCode());
                info.setAppSize(favInfo.getAppSize());
                info.setAuthor(favInfo.getAuthor());
                info.setFavorites(true);
                info.setSrcPosition(holder.getPosition());
                intent.putExtra("EXTRA_DATA", info);// AppInfo
                // A failed launch is logged instead of propagating out of the click handler.
                try
                {
                    getActivity().startActivity(intent);
                }
                catch (Exception e)
                {
                    LogUtils.e(e);
                }
            }
            break;
        }
    }

    @Override
    public void onOperationClick(final BaseAppItemHolder<?> holder)
    {
        if (!(holder instanceof FavoritesInfoHolder))
        {
            return;
        }

        FavoritesInfoHolder favHolder = (FavoritesInfoHolder) holder;
        FavoritesInfo favInfo = favHolder.getData();

        // A missing signature is filled from a pending update record for the same package, before
        // any download action below uses it.
        AppUpdateInfo appUpdateInfo = appManage.getAppUpdateByPackageName(favInfo.getPackageName());
        if (StringUtils.isEmpty(favInfo.getSignature()) && appUpdateInfo != null)
        {
            favInfo.setSignature(appUpdateInfo.getSignature());
        }

        // 0 downloads, 1 and 7 pause, 6 resumes, 2 installs the downloaded file, 4 and 11 call
        // startActivityForBackupLauncher, 8 retries, 5 downloads again, and 9 patches a delta.
        // Unlisted states do nothing.
        switch (favHolder.getState())
        {
        case 0:
            // Source position is recorded before the download starts so the download carries the
            // row it came from.
            favInfo.setSrcPosition(holder.getPosition());
            if (favInfo.getAppFrom() == 2)
            {
                AppInfoListAdapter.enterThirdWapDetail(getActivity(), favInfo);
            }
            else
            {
                PathAnalysis.append(9437185L);
                getDownloadManager().checkAndDownload(getActivity(), favInfo);
            }
            break;
        case 1:
        case 7:
            getDownloadManager().pauseDownload(favInfo.getAid());
            break;
        case 6:
            getDownloadManager().checkAndResumeDownload(getActivity(), favInfo.getAid());
            break;
        case 2:
            getDownloadManager().installDownloaded(favInfo.getAid(), false, false);
            break;
        case 4:
            mActivity.startActivityForBackupLauncher(favInfo.getPackageName(), favInfo.getAid());
            break;
        case 8:
            PathAnalysis.append(getOperatorClickNode(favHolder.getState()));
            favInfo.setSrcPosition(holder.getPosition());
            getDownloadManager().checkAndRetryDownload(mActivity, favInfo.getAid());
            break;
        case 5:
            PathAnalysis.append(getOperatorClickNode(favHolder.getState()));
            favInfo.setSrcPosition(holder.getPosition());
            getDownloadManager().checkAndDownload(getActivity(), favInfo);
            break;
        case 9:
            getDownloadManager().patchDeltaDownload(favInfo.getAid());
            break;
        case 11:
            mActivity.startActivityForBackupLauncher(favInfo.getPackageName(), favInfo.getAid());
            break;
        default:
            break;
        }
    }

    @Override
    public void onAddFavoritesState(boolean status, boolean isDup, FavoritesInfo info)
    {
        // Duplicate adds are ignored and failed adds leave data unchanged; only a successful add
        // reloads all groups.
        if (isDup)
        {
            return;
        }
        else if (status)
        {
            setData(appManage.getFavoriteGroups());
        }

    }

    @Override
    public void onRemoveFavoritesState(boolean status, FavoritesInfo removedInfo)
    {
        if (status)
        {
            // After a successful removal the groups are reloaded. If none remain and the host is
            // MyFavoritesActivity, reloadContent is posted to run later rather than inside this
            // callback.
            List<FavoritesGroupInfo> data = appManage.getFavoriteGroups();
            setData(data);
            if (data == null || data.size() == 0)
            {
                if (mActivity instanceof MyFavoritesActivity)
                {
                    mActivity.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((MyFavoritesActivity) mActivity).reloadContent();
                        }
                    });
                }
            }
        }

    }

    /**
     * 根据组名获取对应的收藏分组
     */
    public FavoritesGroupInfo getGroupInfo(String groupName)
    {
        // Linear search returning the first group whose name equals groupName, or null when none
        // does.
        List<FavoritesGroupInfo> list = getData();
        for (FavoritesGroupInfo groupInfo : list)
        {
            if (groupInfo.getName().equals(groupName))
            {
                return groupInfo;
            }
        }
        return null;
    }

    /** 刷新可见item的状态 */
    @SuppressWarnings("unchecked")
    @Override
    protected void refreshItem(long aid, final Integer newState)
    {
        try
        {
            // Only holders currently on screen are examined; off-screen rows are not touched here.
            List<ImageItem> items = getDisplayedItems();
            for (int i = 0; i < items.size(); i++)
            {
                ImageItem item = items.get(i);

                if (item instanceof FavoritesInfoHolder)
                {
                    final FavoritesInfoHolder holderToRefresh = (FavoritesInfoHolder) item;
                    final FavoritesInfo info = holderToRefresh.getData();

                    if (aid == info.getAid())
                    {
                        // Update runs in a Runnable posted to the activity, so it happens after
                        // this method returns, using the captured holder and info of the matching
                        // row.
                        getActivity().post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                holderToRefresh.refreshState(newState);
                                // Repeats the adaptive-state check so the bottom text and color
                                // agree with what setupItemHolder shows.
                                if (info.getAdaptiveState() != null && "0".equals(info.getAdaptiveState()))
                                {
                                    holderToRefresh.setBottomInfo(mActivity
                                            .getThemeString(R.string.favorites_is_not_adaptive));
                                    holderToRefresh.setBottomInfoColor(mActivity.getThemeColor(R.color.no_adaptive));
                                }
                                else
                                {
                                    CharSequence downloadSizeText = AppManager.getDownloadSizeText(true,
                                            getActivity(), StringFormatUtils.formatFileSize(info.getAppSize()), info.getAid(), info.getPackageName(), true);
                                    holderToRefresh.setBottomInfo(downloadSizeText);
                                    holderToRefresh.setBottomInfoColor(mActivity.getThemeColor(R.color.item_content));
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // An IndexOutOfBoundsException while walking the displayed items is logged and ends
            // the refresh.
            LogUtils.e(e);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo downloadInfoCreated)
    {
        refreshItem(downloadInfoCreated.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aid, int status, int reason)
    {
        LogUtils.d("state updated, new state = " + status);

        // This check comes before the aid count check, so such events cause no refresh at all.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall() && status == 5)
        {
            // with root quick install enabled, state 5 is not refreshed
            return;
        }

        // Exactly one aid refreshes that row; zero or several aids refresh every row.
        if (aid.length == 1)
        {
            refreshItem(aid[0]);
        }
        else
        {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long currentBytes, long totalBytes)
    {
        LogUtils.d("updated, currentBytes = " + currentBytes);

        refreshItem(aid);
    }

    @Override
    public void onDownloadDeleted(long[] aid)
    {
        // Deletion refreshes every row, whatever the number of aids.
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing)
    {
        // Groups are reloaded on install and uninstall, since whether a not-adaptive row's button
        // is enabled depends on isInstalled.
        setData(appManage.getFavoriteGroups());
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing)
    {
        setData(appManage.getFavoriteGroups());
    }

    /**
     * Holds the favorite chosen when the dialog was shown. Confirming removes it through
     * AppManager with the current analysis path, and the result comes back through
     * onRemoveFavoritesState.
     */
    class RemoveFavoritesClickListener implements DialogInterface.OnClickListener
    {
        private FavoritesInfo info;

        public RemoveFavoritesClickListener(FavoritesInfo info, MarketBaseActivity ctx)
        {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            appManage.removeFavorites(info, true, getActivity(), PathAnalysis.getPath());

        }

    }

    @Override
    public void onAppUpdateChecked(int totalCount, int checked, String packageName, boolean result)
    {
        // Update-check and delta-updatable events both refresh every row.
        refreshAll();
    }

    @Override
    public void onDeltaUpdatableChange(boolean updatable)
    {
        refreshAll();
    }

    public void onAllFavoritesLoaded()
    {

    }

    @Override
    public void onInformingUpdateCountChanged(int count)
    {

    }

    @Override
    public void onInstallStart(long aid)
    {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean success)
    {
        // Only a failed install refreshes the row here; success does not.
        if (!success)
        {

            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid)
    {
        refreshItem(aid);
    }

    @Override
    protected int getMoreSectionData(List<FavoritesGroupInfo> data, int offset, int length)
    {
        // Groups are complete, so no further section data is ever loaded.
        return 0;
    }

    @Override
    public boolean hasMore()
    {
        return false;
    }

    @Override
    protected boolean isMoreLoaded(int section)
    {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        super.onScrollStateChanged(view, scrollState);

        // Outside a fling, every visible child requests layout again; during a fling the children
        // are left alone.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            for (int i = mListView.getChildCount() - 1; i >= 0; i--)
            {
                mListView.getChildAt(i).requestLayout();
            }
        }
    }

    /**
     * Aid of the row whose option menu was last shown, or null when none is recorded.
     */
    private Long mShowOptionMenuAt;

    @Override
    public void onShow(IconItemHolder<?> holder)
    {
        if (!(holder instanceof FavoritesInfoHolder))
        {
            return;
        }

        // The previous value is passed before it is replaced, so the holder receives the aid of
        // the menu shown before, or null.
        holder.autoScrollList(mShowOptionMenuAt);

        FavoritesInfo data = ((FavoritesInfoHolder) holder).getData();
        mShowOptionMenuAt = data.getAid();
    }

    @Override
    public void onHide(IconItemHolder<?> holder)
    {
        if (!(holder instanceof FavoritesInfoHolder))
        {
            return;
        }

        if (mShowOptionMenuAt != null)
        {
            FavoritesInfo data = ((FavoritesInfoHolder) holder).getData();
            // Cleared only when the hidden row is the recorded one, so hiding an older row keeps a
            // newer record.
            if (data.getAid() == mShowOptionMenuAt)
            {
                mShowOptionMenuAt = null;
            }
        }
    }

}
