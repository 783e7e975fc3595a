/*
 * Binds one followed-app list row to its download and install status. updateState reads the
 * download state from the shared DownloadManager and the installed version code from AppManager,
 * then maps them to a display state from 0 to 13. applyProgressState renders that display state as
 * texts, colours, visibility and progress bars. The state field keeps the last display state, so
 * applyState can tell the renderer whether it changed. The updating flag is raised around the
 * refresh in init and bind, and its negation is passed to setSecondProgressValue. Clicks on the
 * two button layouts are forwarded to a StateListener as index 0 or 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * 列表状态View
 */

public class FollowsStateItem extends AppItemHolder implements View.OnClickListener{
    /**
     * Last display state passed to applyState. It is -1 before the first refresh, and again after
     * an unknown value reaches the default branch of applyProgressState.
     */
    protected int state;
    /**
     * Shared manager queried for download state, progress, download info and installing status.
     */
    private DownloadManager cache;
    /**
     * Filled in createContentView with exactly two entries: index 0 is the go_to_update view and
     * index 1 the go_to_install view.
     */
    private List<View> stateViews;
    private RelativeLayout primaryLayout;
    private RelativeLayout secondaryLayout;
    /**
     * Receives the button clicks from onClick. While it is null, clicks are only passed to the
     * base handler.
     */
    private StateListener listener;
    private int pendingState = -1;
    /**
     * True during the refresh run by init and bind. Display states 2, 3, 4, 5 and 13 also set it,
     * and only init and bind clear it again.
     */
    private boolean updating;

    public FollowsStateItem(MarketBaseActivity activity, AdapterHost host, FollowsInfo info) {
        super(activity, host, info);
        // The manager must be fetched before init, because init's refresh reaches it through
        // updateState.
        this.cache = DownloadManager.getInstance(activity);
        init();
    }

    public int getState() {
        return this.state;
    }

    @Override
    public Object getPrimaryKey() {
        // Casts the bound data to FollowsInfo, so data of another type throws ClassCastException
        // here.
        return ((FollowsInfo) getData()).getKey();
    }

    @Override
    public void setData(Object data) {
        // Every data change goes through bind, so a new item also recomputes the row's display
        // state.
        bind((FollowsInfo) data);
    }

    @Override
    public String getImageUrl() {
        return ((FollowsInfo) getData()).getUrl();
    }

    public void bind(FollowsInfo info) {
        // Calls the base setData directly to store the data without re-entering this class's
        // override. The refresh then runs with updating held true.
        super.setData(info);
        updating = true;
        refresh();
        updating = false;
    }

    @Override
    public void setStateViewVisible(int index, boolean visible) {
        // Negative or too-large indices are ignored, including every index while the list is
        // empty. A null entry left by a missing view id is skipped.
        if (index < 0 || index >= stateViews.size())
            return;
        View v = stateViews.get(index);
        if (v != null)
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideButtons() {
        // Each info view is checked separately, because either may be absent.
        if (getPrimaryInfoView() != null)
            getPrimaryInfoView().setVisibility(View.GONE);
        if (getSecondaryInfoView() != null)
            getSecondaryInfoView().setVisibility(View.GONE);
    }

    /**
     * 设置状态
     *
     * @param newState       状态
     */
    protected void setState(int newState, boolean isImmediateSet) {
        // Passes a ratio of -1 in place of a download progress. Every state set this way is
        // applied through this path.
        applyState(newState, -1, isImmediateSet);
    }

    protected void applyState(int newState, float ratio, boolean isImmediateSet) {
        // The previous state is compared before it is overwritten, so the renderer can tell entry
        // into a state from a repeat. For example, 0 to 1 counts as changed, while a progress tick
        // from 1 to 1 does not, and entry-only resets are skipped on the tick.
        boolean stateChanged = state != newState;
        state = newState;
        applyProgressState(state, stateChanged, ratio);
    }

    private void init() {
        // Starting at -1 makes the first refresh count as a state change, so the entry-only resets
        // in applyProgressState run for whichever state comes first.
        this.state = -1;
        this.updating = true;
        resetProgress();
        refresh();
        this.updating = false;
        // Badges, the label and the subtitle are hidden after the refresh, so the state rendering
        // does not decide them.
        hideBadges();
        setLabelVisible(false);
        setSubtitleVisibleAt(-1);
    }

    public void refresh() {
        // Null makes updateState read the current download state from the manager rather than
        // reuse a cached one.
        updateState(null);
    }

    @Override
    public View createContentView() {
        // If inflation returns null, none of the setup runs and null is returned as is.
        View inflatedView = View.inflate(getContext(), R.layout.layout_listview_item_follows, null);
        if (inflatedView != null) {
            // Capacity 2 fits the two views added below. Their add order fixes the indices that
            // setStateViewVisible uses.
            stateViews = new ArrayList(2);
            primaryLayout = (RelativeLayout) inflatedView.findViewById(R.id.layout_primary);
            ImageView primaryImgv = (ImageView) inflatedView.findViewById(R.id.imgv_primary);
            primaryImgv.setImageDrawable(this.getActivity().getThemeDrawable(R.drawable.list_item_btn_bg_selector));
            ((TextView) inflatedView.findViewById(R.id.txt_primary)).setText(this.getActivity().getThemeString(R.string.update));
            // Both layouts use this holder as their listener, and onClick tells them apart by
            // identity.
            primaryLayout.setOnClickListener(this);
            secondaryLayout = (RelativeLayout) inflatedView.findViewById(R.id.layout_secondary);
            secondaryLayout.setOnClickListener(this);
            stateViews.add(inflatedView.findViewById(R.id.go_to_update));
            stateViews.add(inflatedView.findViewById(R.id.go_to_install));
            inflatedView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }

        return inflatedView;
    }

    @Override
    public View createLeftView() {
        RelativeLayout layout = (RelativeLayout) super.createLeftView();
        if (layout != null) {
            RelativeLayout containerLayout = getContainerLayout();
            if (containerLayout != null && containerLayout.getLayoutParams() != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                if (params != null) {
                    // Places the container below the ltv_itv view. An ABOVE rule with anchor 0
                    // clears any ABOVE rule set earlier. The margins of 8 dp on top and 15 dp
                    // below are converted to pixels for the screen density.
                    params.addRule(RelativeLayout.BELOW, R.id.ltv_itv);
                    params.addRule(RelativeLayout.ABOVE, 0);
                    params.topMargin = activity.dpToPx(8.0F);
                    params.bottomMargin = activity.dpToPx(15.0F);
                }
            }
            return layout;
        } else {
            return layout;
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click. Then the primary layout maps to index 0 and
        // the secondary layout to index 1.
        super.onClick(view);
        if (view == primaryLayout) {
            if (listener != null)
                listener.onStateSelected(0, this);
        } else if (view == secondaryLayout) {
            if (listener != null)
                listener.onStateSelected(1, this);
        }
    }

    public void setExpandListener(StateListener listener) {
        // Only one listener is kept. A later call replaces it, and null turns the callbacks off.
        this.listener = listener;
    }

    /**
     * Download state mappings: null checks installation; 1 becomes 1; 3 becomes 6; 2 becomes 7; 5
     * becomes 3 while installing, else 2; 6 becomes 4 if installed, else 2; 10 becomes 13; 8
     * becomes 9; 9 becomes 10. Any other value leaves the current display untouched.
     */
    public void updateState(Integer cachedState) {
        FollowsInfo item = (FollowsInfo) getData();
        // Before data is bound there is nothing to compute, and the row keeps its current display.
        if (item == null) {
            return;
        }
        Integer state;
        long id = item.getId();
        String packageName = item.getPackageName();
        int versionCode = item.getRequiredVersion();
        if (cachedState == null)  // if state of cache is not specified, always recalculate
            state = cache.getDownloadState(id);
        else // otherwise, use the previously cached state
            state = cachedState;
        // 获取已安装的版本号
        Integer installedVersion = AppManager.getInstance((Context) this.getActivity()).getInstalledVersionCode(packageName);
        // Installed means AppManager returned a version code. installedVersion is unboxed only
        // inside installed branches, so a null never reaches the comparison.
        boolean installed = (installedVersion != null);
        // Status code "0" is handled apart from all other codes. With the app installed it gives
        // display 11; without it, display 12.
        String goreplay = item.getStatusCode();
        if (state == null) { //未下载
            // Example with no download and a status code other than "0": installed version 10
            // against required version 12 gives 10 < 12, so display 5. Installed version 12 gives
            // display 4. Not installed gives display 0.
            if (("0".equals(goreplay)) && !installed) {
                setState(12, true);
            } else if (installed) {
                if ("0".equals(goreplay)) {
                    setState(11, true);
                } else {
                    if (installedVersion < versionCode) { //当前版本小于更新版本
                        setState(5, true);
                    } else {
                        setState(4, true);
                    }
                }
            } else {
                setState(0, true);
            }
        } else if (state == 1) {
            // Active download states pass the manager's progress fraction through applyState, so
            // the renderer can draw the bars.
            applyState(1, cache.getDownloadProgress(id), true);
        } else if (state == 3) {
            applyState(6, cache.getDownloadProgress(id), true);
        } else if (state == 2) {
            applyState(7, cache.getDownloadProgress(id), true);
        } else if (state == 5) {
            if (cache.isInstalling(id)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (state == 6) {
            if (installed) {
                setState(4, true);
            } else {
                setState(2, true);
            }
        } else if (state == 10) {
            setState(13, true);
        } else if (state == 4) {
            // Download state 4 repeats the checks of the not-downloaded branch. An older installed
            // version, or no installation, shows display 8 with progress. A current installed
            // version shows 8 only for a historical version, and 4 otherwise.
            if (("0".equals(goreplay)) && !installed) {
                setState(12, true);
            } else if (installed) {
                if ("0".equals(goreplay)) {
                    setState(11, true);
                } else {
                    if (installedVersion < versionCode) { //当前版本小于更新版本
                        applyState(8, cache.getDownloadProgress(id), true);
                    } else {
                        applyState(item.isHistoricalVersion() ? 8 : 4, cache.getDownloadProgress(id), true);
                    }
                }
            } else {
                applyState(8, cache.getDownloadProgress(id), true);
            }
        } else if (state == 8) {
            applyState(9, cache.getDownloadProgress(id), true);
        } else if (state == 9) {
            applyState(10, cache.getDownloadProgress(id), true);
        }
    }

    /**
     * 设置状态
     *
     * @param state          状态
     * @param updateDownload 状态是否已改变
     */
    protected void applyProgressState(int state, boolean updateDownload, float ratio) {
        // The same data is cast to AppInfo for its id and size, so the bound item must also be an
        // AppInfo or this cast throws. downloadInfo is null when the manager has no record, and it
        // is used only after a null check.
        AppInfo info = (AppInfo) getData();
        DownloadInfo downloadInfo = cache.getDownloadInfo(info.getId());
        // Each case sets the tab, extra, price and bottom visibility, the status text and the
        // style. The extra area is shown for states 1, 6, 7, 8, 9, 10 and 13, and hidden for 0, 2,
        // 3, 4, 5, 11 and 12.
        switch (state) {
            case 0: {
                // download icon
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setInfoVisible(true);
                // Status type 2 shows the item's own status text instead of the fixed resource
                // string.
                if (((FollowsInfo) getData()).getStatusType() == 2)
                    this.setStatusText((((FollowsInfo) getData()).getStatusText()));
                else
                    this.setStatusText(getResources().getString(R.string.to_be_updated));
                // The time view and progress are reset only when the row enters this state, not on
                // later refreshes in it.
                if (updateDownload){
                    this.setTimeVisible(false);
                    resetProgress();
                }
                setStatusStyle(0);
                setBottomVisible(true);
                break;
            }
            case 1: {
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setInfoVisible(false);
                // sp is read from the manager again here, while ratio is the value updateState
                // passed in.
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                FormatUtils.formatSize(info.getSize());
                long totalSize = info.getSize();
                setSecondProgress(sp);
                // The fraction is scaled to a whole percent and truncated, so 0.537 gives 53. The
                // second argument is false during the refresh run by init or bind.
                setSecondProgressValue((int) (ratio * 100), !updating);
                setProgressMax(totalSize);
                // The second circle argument is true only when the state did not change, which
                // means a progress tick within state 1.
                setCircleValue(ratio, !updateDownload);
                // Without download info, the previous detail text stays on screen.
                if (downloadInfo != null) {
                    this.setDetailText(downloadInfo.getSpeed());
                }
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                this.setStatusText(getResources().getString(R.string.downloading));
                setStatusStyle(0);
                this.setProgressTextColor(getActivity().getColorRes(R.color.darker_gray));
                setBottomVisible(false);
                break;
            }
            case 2: {
                setTabVisible(true);
                setInfoVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                this.setStatusText(getActivity().getString(R.string.form_update));
                if (updateDownload){
                    this.setTimeVisible(false);
                    // Setting updating here lasts beyond a plain refresh, because only init and
                    // bind clear it. Later progress states then pass false as the second argument
                    // of setSecondProgressValue.
                    updating = true;
                }
                setStatusStyle(1);
                setBottomVisible(true);
                break;
            }
            case 3: {
                setSecondProgress(DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId()));
                // The install-ready state shows the secondary progress value at a full 100.
                setSecondProgressValue(100, false);
                this.setStatusText(getActivity().getString(R.string.install));
                this.setDetailText("");
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setInfoVisible(true);
                if (updateDownload) {
                    updating = true;
                }
                setStatusStyle(1);
                setBottomVisible(true);
                break;
            }
            case 4: {
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setInfoVisible(true);
                this.setStatusText(getActivity().getString(R.string.game_update));
                if (updateDownload) {
                    this.setTimeVisible(false);
                    updating = true;
                }
                setStatusStyle(2);
                setBottomVisible(true);
                break;
            }
            case 5: {
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setInfoVisible(true);
                this.setStatusText(getActivity().getString(R.string.in_update));
                if (updateDownload){
                    updating = true;
                    this.setTimeVisible(false);
                }
                setStatusStyle(0);
                setBottomVisible(true);
                break;
            }
            case 6: {
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setInfoVisible(false);
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                setSecondProgress(sp);
                // Truncated whole percent of the passed fraction. For example, 0.999 gives 99, and
                // the value feeds both the secondary and main progress values.
                int progressPercent = (int) (ratio * 100);
                setSecondProgressValue(progressPercent, !updating);
                setProgressMax(info.getSize());
                setCircleValue(ratio, !updateDownload);
                resetCircle();
                resetSecondProgress();
                this.setDetailText(getActivity().getString(R.string.to_be_downloaded));
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                // A download marked suspended in the preferences clears the detail text and shows
                // the network-unavailable message in the circle. Otherwise, download info with a
                // thread count of exactly 9 shows the other network message.
                if (AppPrefs.getInstance(getActivity()).isSuspended(info.getId())) {
                    this.setDetailText("");
                    this.setCircleText(getActivity().getString(R.string.network_not_available));
                } else {
                    DownloadInfo downloadInfo1 = DownloadManager.getInstance(getActivity()).getDownloadInfo(info.getId());
                    if (downloadInfo1 != null && downloadInfo1.getThreadCount() == 9) {
                        this.setDetailText("");
                        this.setCircleText(getActivity().getString(R.string.no_wap_network));
                    }
                }
                setCircleProgress(sp);
                this.setProgressValue(progressPercent, false);
                this.setStatusText(this.getResources().getString(R.string.load_waiting_text));
                // Logs the visibility of four progress views at error level each time this state
                // is rendered.
                Logger.error("mDownloadProgress "+ circleProgressView.getVisibility()
                        +", mDownloadedSize "+downloadedSizeView.getVisibility()
                        +", mProgressLay "+extraLayout.getVisibility()
                        +", mTxtCenterProgressRightInfo "+detailView.getVisibility());
                setStatusStyle(1);
                setBottomVisible(false);
                break;
            }
            case 7: {
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setProgressTextColor(this.getActivity().getColorRes(R.color.darker_gray));
                this.setStatusText(this.getResources().getString(R.string.wait_download));
                long totalSize = info.getSize();
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                FormatUtils.formatSize(info.getSize());
                setSecondProgress(sp);
                setSecondProgressValue((int) (ratio * 100), !updating);
                setProgressMax(totalSize);
                setProgressMax(info.getSize());
                setCircleValue(ratio, !updateDownload);
                resetCircle();
                // The waiting detail text here, and the texts in cases 8 and 9, are literal
                // strings rather than resources.
                this.setDetailText("等待中");
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                setStatusStyle(0);
                setBottomVisible(false);
                break;
            }
            case 8: {
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setProgressTextColor(this.getActivity().getColorRes(R.color.darker_gray));
                this.setDetailText("下载失败");
                this.setDetailColor(getActivity().getColorRes(R.color.orange));
                setStatusText(this.getResources().getString(R.string.reload));
                // Progress values are set and then reset only on entry into this state. Later
                // refreshes redo only the texts and colours.
                if (updateDownload) {
                    float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                    setSecondProgress(sp);
                    int progressPercent = (int) (ratio * 100);
                    setSecondProgressValue(progressPercent, !updating);
                    setProgressMax(info.getSize());
                    setCircleValue(ratio, true);
                    resetCircle();
                    resetProgress();
                }
                setStatusStyle(0);
                setBottomVisible(false);
                break;
            }
            case 9: {
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setProgressTextColor(this.getActivity().getColorRes(R.color.darker_gray));
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                setSecondProgress(sp);
                float progressPercent = cache.getDownloadProgress(((FollowsInfo) getData()).getId());
                // progressTenPercent holds the fraction times 100, truncated, so 0.25 gives 25.
                int progressTenPercent = (int) (progressPercent * 100);
                setSecondProgressValue(progressTenPercent, false);
                setDetailText("");
                setCircleText("空间不足");
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                setStatusText(this.getResources().getString(R.string.free_up_space_and_load));
                if (updateDownload){
                    this.setTimeVisible(false);
                }
                setStatusStyle(1);
                setBottomVisible(false);
                break;
            }
            case 10: {
                setProgressMax(info.getSize());
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                setSecondProgress(sp);
                setCircleValue(ratio, !updateDownload);
                int progressTenPercent = (int) (cache.getDownloadProgress(((FollowsInfo) getData()).getId()) * 100);
                setSecondProgressValue(progressTenPercent, false);
                setStatusText(getActivity().getString(R.string.installing));
                setDetailText(getActivity().getString(R.string.installing));
                this.setDetailColor(getActivity().getColorRes(R.color.darker_gray));
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                // States 10 and 13 are the ones that make the time view visible. Style -1 is
                // passed to setStatusStyle for installing.
                setTimeVisible(true);
                setBottomVisible(false);
                setProgressTextColor(this.getActivity().getColorRes(R.color.darker_gray));
                setStatusStyle(-1);
                break;
            }
            case 11: {
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                this.setStatusText(getResources().getString(R.string.game_update));
                if (updateDownload) {
                    this.setTimeVisible(false);
                }
                setStatusStyle(2);
                setBottomVisible(true);
                break;
            }
            case 12: {
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setStatusText(getResources().getString(R.string.to_be_updated));
                if (updateDownload)
                    this.setTimeVisible(false);
                setStatusStyle(0);
                setBottomVisible(true);
                break;
            }
            case 13: {
                setStatusText(getActivity().getString(R.string.reload));
                setDetailText(getActivity().getString(R.string.resume_install));
                this.setDetailColor(getActivity().getColorRes(R.color.orange));
                setPriceVisible(false);
                setExtraVisible(true);
                setInfoVisible(false);
                // Unlike states 2 to 5, this state raises updating on every render, not just on
                // entry.
                updating = true;
                this.setTimeVisible(true);
                this.setTimeColor(getActivity().getThemeColor(R.color.defaulted_8));
                setProgressMax(info.getSize());
                float sp = DownloadManager.getInstance(getActivity()).getDownloadProgress(((FollowsInfo) getData()).getId());
                setSecondProgress(sp);
                // This state is reached only through setState, so ratio is -1 here, and that value
                // goes to setCircleValue.
                setCircleValue(ratio, !updateDownload);
                int progressTenPercent = (int) (cache.getDownloadProgress(((FollowsInfo) getData()).getId()) * 100);
                setSecondProgressValue(progressTenPercent, false);
                this.setStatusStyle(0);
                setBottomVisible(false);
                setProgressTextColor(this.getActivity().getColorRes(R.color.darker_gray));
                break;
            }
            default: {
                // Resetting to -1 makes the next valid state count as a change, so its entry-only
                // resets run.
                this.state = -1;
                Logger.error("Undefined state " + state);
            }
        }
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // A null key throws here. The row's own icon URL goes through loadDrawable. Any other key
        // is taken as a URL String: it is looked up first as a local icon file named by its hash
        // code, then through the cached URL loader.
        if (key.equals(getImageUrl())) {
            return loadDrawable(getImageUrl(), AppImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
        } else {  // load both image and icon
            // The hash code, written in decimal, names the cached file. A hash of -42 gives "-42",
            // and URLs with equal hash codes share one entry.
            String keyStr = String.valueOf(key.hashCode());
            Drawable drawable = loadCachedIcon(keyStr);
            if (drawable != null)
                return drawable;
            else {
                return AppImageLoader.loadUrlDrawableCached(getActivity(), keyStr, (String) key, false, AppImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
            }
        }
    }

    /**
     * Returns null when the path is null or the file is missing, and also when decoding fails. An
     * OutOfMemoryError is logged and swallowed, so the caller falls back to the URL loader.
     */
    private Drawable loadCachedIcon(String keyStr) {
        Bitmap bm = null;
        BitmapDrawable ld = null;
        String file = StorageDirs.getIconFilePath(this.getActivity(), keyStr);
        if (file != null && FileUtil.exists(file)) {
            try {
                bm = BitmapFactory.decodeFile(file);
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
                bm = null;
            }
            if (bm != null)
                ld = new BitmapDrawable(this.getActivity().getResources(), bm);
            return ld;
        }
        return null;
    }

    @Override
    public Object getSecondaryKey() {
        return null;
    }

    @Override
    public RotateButton createRotateButton() {
        RotateButton rb = new RotateButton(getActivity());
        rb.setImageResource(R.drawable.login_page_error_close);
        rb.setIsUpArrow(false);
        return rb;
    }


    @Override
    public boolean hasCircleProgress() {
        return true;
    }

    /**
     * T is the holder type passed back with the selected index. onClick passes this item itself.
     */
    public interface StateListener<T> {
        void onStateSelected(int state, T holder);
    }
}
