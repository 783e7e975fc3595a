/*
 * Shows a banner block of three stacked app rows, built from the first three entries of the data's
 * info list, either with rank numbers or with the rank view removed. Every row root sends its
 * clicks to this holder's onClick. That handler reports the launch and then either runs the
 * banner's launch info or opens SceneListActivity with the banner's apps. Each row's action button
 * goes through onOperationClick to the static operationClick, which picks a numeric action code
 * from the download state and installed version and hands it to setState. mDisplayHolder is shared
 * by setupHolder, image loading and the refreshState overloads, which walk it in the same index
 * order as the info list.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.net.protocol.PostLaunchResultProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends a banner holder over NewListAppInfo and acts as the click listener for every row root
 * and as the operation listener for each row's button.
 */
public class MutilLinePageHolder extends BannerBaseHolder<NewListAppInfo> implements ImageItem, View.OnClickListener,BaseAppItemHolder.OnOperationClickListener {
    protected LinearLayout mRootView;
    protected LinearLayout mContentView;
    private LinearLayout.LayoutParams lp ;

    /**
     * Row holders in display order; in setupHolder, index i is paired with
     * getData().getInfo().get(i), so this order must match the info list.
     */
    private List<RankingHolder> mDisplayHolder = new ArrayList<RankingHolder>();
    private boolean mBlockLayout = false;
    private DownloadManager mDownloadMgr;
    /**
     * Decides at row creation whether rows keep their rank view; changing it later only affects
     * whether setupHolder writes rank text, because the existing rows are not rebuilt.
     */
    private boolean isRanking ;//是否为排行榜
    /**
     * Banner metadata read by onClick; while it is null, row clicks do nothing.
     */
    private BannerMutilLineInfo info;

    public MutilLinePageHolder(MarketBaseActivity activity,  ImageListAdapter adapter, NewListAppInfo data, boolean gifSwitch,boolean isRanking, BannerMutilLineInfo info) {
        super(activity, data, adapter, gifSwitch);
        mDownloadMgr = DownloadManager.getInstance(activity);

        // The adapter is optional; when one is given it is told that this holder contains GIF
        // views.
        if (adapter != null) {
            adapter.setHasGifView(true);
        }
        // Both fields are assigned before initView because createItemHolder reads the ranking flag
        // while it builds the rows.
        this.isRanking = isRanking;
        this.info = info;
        initView(activity);
    }

    public BannerMutilLineInfo getInfo(){
        return info;
    }
    public void initView(MarketBaseActivity activity) {
        mRootView = new LinearLayout(activity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mContentView = new LinearLayout(mActivity);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContentView,lp);
        // Clearing first keeps mDisplayHolder at exactly the rows of the new content view, since
        // each call creates a fresh mContentView.
        mDisplayHolder.clear();
        // Exactly three rows are built, so getData().getInfo() must hold at least three entries;
        // otherwise get(index) throws IndexOutOfBoundsException out of the constructor.
        for (int i = 0; i < 3; i++) {
            View v = createItemHolder(i);
            mContentView.removeView(v);
            mContentView.addView(v);
        }
    }

    public void setRanking(boolean isRanking){
        this.isRanking = isRanking;
    }

    public boolean getRanking(){
        return isRanking;
    }
    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * Reads the list item height in pixels from the activity theme; it does not measure the rows.
     */
    public int getItemHeight() {
        int itemHeight = getActivity().getThemeDimensionPixel(R.dimen.list_item_height);
        return itemHeight;
    }

    @Override
    public void setData(NewListAppInfo data) {
        super.setData(data);
    }
    /**
     * Stores the new banner info first, so it is in place before the single-argument setData runs.
     */
    public void setData(NewListAppInfo data, BannerMutilLineInfo info) {
        this.info = info;
        setData(data);
    }
    /**
     * Updates the ranking flag and info before delegating; the flag only changes rank text in
     * later setupHolder calls.
     */
    public void setData(NewListAppInfo data, boolean isRanking, BannerMutilLineInfo info) {
        this.info = info;
        this.isRanking = isRanking;
        setData(data);
    }
    @Override
    public void loadImages() {
        // Only IndexOutOfBoundsException is caught and logged; any other exception from a row's
        // loadImages propagates.
        try {
            List<RankingHolder> holders = mDisplayHolder;
            for (int i = 0; i < holders.size(); i++) {
                AppInfoHolder holder = holders.get(i);
                holder.loadImages();
            }
        } catch (IndexOutOfBoundsException ie) {
            LogUtils.e(ie);
        }
    }

    /**
     * Builds one RankingHolder for info entry index, registers this holder as its click and
     * operation listener, appends it to mDisplayHolder and returns its root view for the caller to
     * add.
     */
    public View createItemHolder(final int index) {
        if(getRanking()){
            final RankingHolder holder = new RankingHolder(getActivity(), mAdapter,getData().getInfo().get(index), isGifAnim);
            holder.getRootView().setOnClickListener(this);
            holder.setOnOperationClickListener(this);
            mDisplayHolder.add(holder);
            return holder.getRootView();
        }else {
            // The anonymous subclass returns null from createRankView, so non-ranking rows are
            // built without a rank view.
            final RankingHolder holder = new RankingHolder(getActivity(), mAdapter,getData().getInfo().get(index), isGifAnim){
                //不需要序列号
                public View createRankView(){
                    return null;
                }
            };
            holder.getRootView().setOnClickListener(this);
            holder.setOnOperationClickListener(this);
            mDisplayHolder.add(holder);
            return holder.getRootView();
        }
    }

    /**
     * Rebinds each existing row to the entry at the same index, sets rank text only in ranking
     * mode, fills the row texts through setupItemHolder and starts image loading; the info list
     * needs at least as many entries as there are rows.
     */
    public void setupHolder() {
        if(mDisplayHolder != null && mDisplayHolder.size() > 0) {
            for (int i = 0; i < mDisplayHolder.size(); i++) {
                if(getRanking()){
                    // Concatenating with an empty string turns whatever getRankText returns into a
                    // String.
                    mDisplayHolder.get(i).setRankText(""+getData().getInfo().get(i).getRankText());
                }
                mDisplayHolder.get(i).setData(getData().getInfo().get(i));
                setupItemHolder(mDisplayHolder.get(i), getData().getInfo().get(i));
                mDisplayHolder.get(i).loadImages();
            }
        }
    }

    private Drawable goldDrawable;
    /**
     * Fills one row with the title, the download size, the download count with a themed suffix,
     * and a bottom line that is either the brief description or, for scored apps, the score text
     * with a gold icon; it ends by applying the current download state for the app's id.
     */
    protected void setupItemHolder(AppInfoHolder holder, final AppInfo data) {
        AppInfoListAdapter.setTitleWithDrawable(0, holder, data, false, false);
        holder.clearIdentifieImage();
        CharSequence txt = AppManager.getDownloadSizeText(getActivity(), data.getAppSize(), data.getAid(), data.getPackageName(), data.getAppVersionCode());
        holder.setCenterInfo(txt);
        holder.setCenterRightInfo(data.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums));
        holder.setTxtBottomInfo(data.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        // 运营位显示积分
        if (!data.hasPrivilege() && data.getScore() > 0 && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(data)) {
            // The icon is loaded once and cached in goldDrawable, and its bounds are set to its
            // intrinsic width and height so it has a size when drawn beside the text.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                if (goldDrawable != null) {
                    int w = goldDrawable.getIntrinsicWidth();
                    int h = goldDrawable.getIntrinsicHeight();
                    goldDrawable.setBounds(0, 0, w, h);
                }
            }
            holder.setTxtBottomInfo(data.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }
        // The identification container is shown only when the row still reports an identification
        // after clearIdentifieImage and the title setup.
        boolean hasIdentifie = holder.hasIndentification();
        holder.setCenterWithImgContainerVisible(hasIdentifie);
        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(
                data.getAid()));
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Refreshes only the rows whose app id equals aid; any exception, such as a row with null
     * data, is logged and ends the loop.
     */
    public void refreshState(long aid) {
        try {
            List<RankingHolder> holders = mDisplayHolder;
            for (int i = 0; i < holders.size(); i++) {
                AppInfoHolder holder = holders.get(i);
                if (holder.getData().getAid() == aid) {
                    holder.refreshState();
                }
            }
        } catch (Exception ie) {
            LogUtils.e(ie);
        }
    }

    /**
     * An empty package name falls back to refreshing all rows; otherwise rows are matched on the
     * app's parent package, not its own package name.
     */
    public void refreshState(String packagename) {
        if(StringUtils.isEmpty(packagename)) {
            refreshState();
            return;
        }
        try {
            List<RankingHolder> holders = mDisplayHolder;
            for (int i = 0; i < holders.size(); i++) {
                AppInfoHolder holder = holders.get(i);
                if (holder.getData().getParentPkg().equals(packagename)) {
                    holder.refreshState();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Each row's refresh is queued through the activity's post instead of running at once; each
     * holder is captured in a final local for its Runnable.
     */
    @Override
    public void refreshState() {
        try {
            List<RankingHolder> holders = mDisplayHolder;
            for (int i = 0; i < holders.size(); i++) {
                final AppInfoHolder holderToRefresh = holders.get(i);
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holderToRefresh.refreshState();
                    }
                });
            }
        } catch (IndexOutOfBoundsException ie) {
            LogUtils.e(ie);
        }
    }

    /**
     * Null entries are skipped; any exception is logged and ends the loop.
     */
    @Override
    public void refreshGifState() {
        try {
            List<RankingHolder> holders = mDisplayHolder;
            for (int i = 0; i < holders.size(); i++) {
                AppInfoHolder holder = holders.get(i);
                if(holder != null){
                    holder.refreshGifState();
                }
            }
        } catch (Exception ie) {
            LogUtils.e(ie);
        }
    }

    // 最上面的 holder 不支持点击
    public void addTopSingleHolderClick() {
        View viewRoot = getRootView();
        if (viewRoot != null) {
            viewRoot.setOnClickListener(null);
        }
    }

    /**
     * 统计广告跳转回执
     * @param id
     */
    protected void postLaunchResult(final String id) {
        // Skips the report when there is no data, the activity is missing or finishing, or id is
        // empty.
        if (getData() != null && mActivity != null && !mActivity.isFinishing()
                && !StringUtils.isEmpty(id)) {
            // The path is read on the calling thread before the task is queued, so the report
            // carries the path as it stood at click time.
            final String path = PathAnalysis.getPath();
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PostLaunchResultProtocol protocol = new PostLaunchResultProtocol(mActivity, "");
                    String extra = id;
                    protocol.setExtra(extra);

                    // 没有分类id时传""
                    String categoryId =  "";

                    // categoryId stays an empty string when the data has no id.
                    if(getData().getId()!=null) categoryId = getData().getId();

                    protocol.setInput(0,
                            1, categoryId,mActivity.getCooperation());

                    protocol.setPath(path);
                    protocol.request();
                }
            });
        }
    }

    /**
     * Every row root uses this handler, so a tap on any of the three rows opens the banner as a
     * whole rather than that row's app. Without banner info nothing happens; otherwise a path node
     * is appended and the launch is reported with the info id. Then either LaunchManager runs the
     * launch info with this holder's position, or the banner's app list is cached in BannerManager
     * and SceneListActivity is started.
     */
    @Override
    public void onClick(View v) {
        if(getInfo()==null){
            return;
        }
        PathAnalysis.append(25165880L);
        postLaunchResult(getInfo().getId());

        if (getInfo() != null && getInfo().getLaunchInfo() != null) {
            LaunchManager launchManager = LaunchManager.getInstance();
            launchManager.launch(getInfo().getLaunchInfo(), getPosition(), getActivity(), 1, getInfo().getId());
        } else {
            // The app list goes into BannerManager's scene list cache before the activity starts;
            // the intent itself carries only the title and MORE_TYPE.
            NewListAppInfo info = new NewListAppInfo();
            info.setAllAppInfos(getInfo().getAllAppInfo());
            BannerManager.getInstance().setSceneListCache(info);
            Intent intent = new Intent(getActivity(), SceneListActivity.class);
            // TITLE and MORE_TYPE 1 are added only when the banner has a non-empty name.
            if (!StringUtils.isEmpty(getInfo().getName())) {
                intent.putExtra("TITLE", getInfo().getName());
                intent.putExtra("MORE_TYPE", 1);
            }
            getActivity().startActivity(intent);
        }
    }

    private DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    /**
     * Maps a row's app to an action code. With no download state, an uninstalled app gives 0, an
     * older installed version gives 5 and an equal or newer one gives 4, while historical versions
     * give 0. For example, download state null, installed version 3, app version 5 and not
     * historical gives 5, a checkAndDownload. Operators that are not an AppInfoHolder are ignored.
     */
    public static void operationClick(MarketBaseActivity activity, ImageItem operator) {
        if (operator == null) {
            return;
        }
        if (operator instanceof AppInfoHolder) {
            AppInfoHolder holder = (AppInfoHolder) operator;
            AppInfo data = holder.getData();
            long aid = data.getAid();
            String pkg = data.getPackageName();
            int versionCode = data.getAppVersionCode();
            // The holder position, which onOperationClick sets, is copied onto the data as its
            // source position before the action runs.
            data.setSrcPosition(holder.getPosition());
            final Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(aid);
            final Integer installVersion = AppManager.getInstance(activity).getInstalledVersion(pkg);
            // installVersion is unboxed only inside the isInstalled branches, so a null installed
            // version never reaches the < comparisons.
            boolean isInstalled = installVersion == null ? false : true;
            if (downloadState == null) {
                if (isInstalled) {
                    if (installVersion < versionCode) {
                        if (data.isHistoricalVersion())
                            setState(activity, 0, data);
                        else
                            setState(activity, 5, data);
                    } else {
                        if (data.isHistoricalVersion())
                            setState(activity, 0, data);
                        else
                            setState(activity, 4, data);
                    }
                } else
                    setState(activity, 0, data);
            } else if (downloadState == 1) {
                setState(activity, 1, data);
            } else if (downloadState == 3) {
                setState(activity, 6, data);
            } else if (downloadState == 2) {
                setState(activity, 7, data);
            } else if (downloadState == 5) {
                // State 5 yields code 3 while DownloadManager reports the app as installing;
                // setState has no case for 3, so it does nothing. Otherwise code 2 installs the
                // downloaded file.
                if (DownloadManager.getInstance(activity).isInstalling(aid))
                    setState(activity, 3, data);
                else
                    setState(activity, 2, data);
            } else if (downloadState == 4 || downloadState == 10) {
                // States 4 and 10 retry through code 8, except for an installed app that is up to
                // date and not historical, which gets code 4.
                if (isInstalled) {
                    if (installVersion < versionCode) {
                        setState(activity, 8, data);
                    } else {
                        setState(activity, data.isHistoricalVersion() ? 8 : 4, data);
                    }
                } else
                    setState(activity, 8, data);
            } else if (downloadState == 6) {
                if (isInstalled)
                    setState(activity, 4, data);
                else
                    setState(activity, 2, data);
            } else if (downloadState == 8) {
                // State 9 maps to code 10, which falls to the default in setState and does
                // nothing.
                setState(activity, 9, data);
            } else if (downloadState == 9) {
                setState(activity, 10, data);
            }
        }
    }

    /**
     * Executes an action code for one app: 0 downloads, or for appFrom 2 calls
     * enterThirdWapDetail; 1 and 7 pause; 2 installs the downloaded file; 4 starts the package
     * through the activity; 5 and 8 append a path node and then download or retry; 6 resumes; 9
     * calls patchDeltaDownload. Code 3, code 10 and any other value do nothing.
     */
    public static void setState(MarketBaseActivity activity, int state, AppInfo data) {
        final long id = data.getAid();
        switch (state) {
            case 0:
                if (data.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(activity, data);
                } else {
                    PathAnalysis.append(25165881L);
                    DownloadManager.getInstance(activity).checkAndDownload(activity, data);
                }
                break;
            case 1:
                DownloadManager.getInstance(activity).pauseDownload(id);
                break;
            case 2:
                DownloadManager.getInstance(activity).installDownloaded(data, false, false);
                break;
            case 4:
                activity.startActivityForBackupLauncher(data.getPackageName(), data.getAid());
                break;
            case 5:
                PathAnalysis.append(25165882L);
                DownloadManager.getInstance(activity).checkAndDownload(activity, data);
                break;
            case 6:
                DownloadManager.getInstance(activity).checkAndResumeDownload(activity, id);
                break;
            case 7:
                DownloadManager.getInstance(activity).pauseDownload(id);
                break;
            case 8:
                PathAnalysis.append(25165883L);
                DownloadManager.getInstance(activity).checkAndRetryDownload(activity, id);
                break;
            case 9:
                DownloadManager.getInstance(activity).patchDeltaDownload(id);
                break;
            default:
                break;
        }
    }

    /**
     * Stamps this banner's position on the row holder before operationClick copies it into the
     * app's source position; nothing happens without data or a holder.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (getData() != null && holder != null) {
            holder.setPosition(getPosition());
            operationClick(mActivity,holder);
        }
    }

    /**
     * Returns 0 for any position.
     */
    public long getBannerOperatorClickNode(int position) {
        return 0;
    }
}
