/*
 * Builds and drives a feed item that shows a topic's title, a banner image and, when the topic
 * carries app info, a summary row with a download action button. The button's label, enabled flag,
 * colors and progress bar come from the download manager's state and the installed version
 * reported by the app manager. updateState maps these to the view's own state numbers, applyState
 * renders them, and onClick turns the rendered state into a download, pause, install, launch or
 * retry call. The banner image is keyed by the first image URL: onShow asks the image loader to
 * display it, and the loader calls back needsLoad, getLoadingDrawable, getErrorDrawable and
 * showDrawable. The view tree is built in the constructor, and visibility and text changes are
 * bracketed by lockLayout and unlockLayout.
 */
package unnamed;

import com.priravan.market.ui.adapter.AppInfoListAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * Holder for one TopicItem. As the click listener it serves both the summary row and the action
 * button, and tells them apart by view id.
 */
public class AppDownloadBanner extends AsyncIconHolder<TopicItem> implements View.OnClickListener, ItemView, ImageLoader4.ImageCallback {
    private LinearLayout rootLayout;
    private TextView titleView;

    private TextView mSummaryView;

    private RelativeLayout mButtonLayout;
    private MarketProgressBar mProgressBar;

    /**
     * Set by getErrorDrawable when a cached small drawable was found. showDrawable consumes it to
     * draw that image non-repeating. onShow clears it.
     */
    private boolean mImageLoaded = false;

    private ImageFrame mImageFrame;

    /**
     * View-level state last passed to setStateWithProgress, with the values handled in applyState.
     * It is -1 when unknown, and onClick reads it through getState.
     */
    protected int mDownloadState;

    public int getState() {
        return mDownloadState;
    }

    private DownloadManager downloadManager;

    private ImageLoader4 imageLoader4;
    private AppManager appManager;

    /**
     * The singletons are looked up before initViews20 builds the views. No state is applied here,
     * so the button keeps its initial look until updateText or onDataChanged runs.
     */
    public AppDownloadBanner(MarketBaseActivity activity, TopicItem data, AdapterHost adapterHost) {
        super(activity, data, adapterHost, false);
        this.imageLoader4 = ImageLoader4.getInstance(getActivity());
        this.downloadManager = DownloadManager.getInstance(getActivity());
        this.appManager = AppManager.getInstance((Context) getActivity());
        this.initViews20();
    }

    public AppDownloadBanner(MarketBaseActivity activity, TopicItem data) {
        this(activity, data, null);
    }

    /**
     * Read by the root layout's requestLayout override in initViews20.
     */
    private boolean mRenderLocked = false;

    // While locked, the root view passes on only its first layout request
    public void lockLayout() {
        mRenderLocked = true;
    }

    public void unlockLayout() {
        mRenderLocked = false;
    }

    @Override
    public void initViews() {
        // Only cancels a pending image request for this holder's first image URL; the views
        // themselves are built by initViews20.
        imageLoader4.cancel(this.getFirstTag(), this);
    }

    @Override
    public void onShow() {
        // The older request is cancelled first and the frame is cleared, so a previous image is
        // not left showing while the current URL loads. Clearing mImageLoaded means the next
        // showDrawable draws with repeating set, unless getErrorDrawable finds a cached drawable
        // first.
        imageLoader4.cancel(this.getFirstTag(), this);

        this.showImage(null, false);
        mImageLoaded = false;
        imageLoader4.display(this.getFirstTag(), this);
    }

    public int getImageWidth() {
        // Screen width minus a themed margin on each side, for example 1080 - 2 * 30 = 1020 px.
        return getActivity().getScreenWidth() - getActivity().getThemeDimenPixelSize(2131165641) * 2;
    }

    public float getImageHeight() {
        // Fixed aspect ratio: a 1020 px width gives about 344.6, which becomes 344 where callers
        // cast to int.
        return getImageWidth() / 2.96f;
    }

    private void setActionVisible(boolean visible) {
        // INVISIBLE, not GONE, so the text keeps its place in layout while the progress bar,
        // stacked on the same spot, is shown instead.
        if (actionText != null) {
            this.lockLayout();
            actionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.unlockLayout();
        }
    }

    public void setActionText(String text) {
        // Null or empty text leaves the previous label unchanged.
        if (actionText != null && !StringUtils.isEmpty((CharSequence) text)) {
            this.lockLayout();
            actionText.setText(text);
            actionText.setVisibility(View.VISIBLE);
            this.unlockLayout();
        }

        // Runs even when the text was skipped, so every state that sets a label also hides the
        // progress bar that shares its spot.
        this.setProgressVisible(false);
    }


    protected void setProgressVisible(boolean visible) {
        if (mProgressBar != null) {
            this.lockLayout();
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.unlockLayout();
        }
    }


    @Override
    public boolean needsLoad(Object uri) {
        // True only for the URL this holder currently shows, so a callback for an earlier URL is
        // ignored. canDownload returns true here, so the check reduces to the URL match.
        if (uri != null && uri.equals(this.getFirstTag())) {
            if (this.canDownload()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The key's hash code, as text, is the cache id. The cached drawable is tried first, and
        // only on a miss is the key, which must be a String URL, fetched without caching. Either
        // result is scaled to the banner's width and truncated height.
        String id = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader4.loadDrawable(getActivity(), id, false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null) {
            return ImageUtils.scaleDrawable(drawable, this.getImageWidth(), (int) this.getImageHeight());
        }

        drawable = ImageLoader4.loadUrlDrawableUncached(getActivity(), id, (String) key, false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        return ImageUtils.scaleDrawable(drawable, this.getImageWidth(), (int) this.getImageHeight());
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // Returns the small drawable cached under this key by an earlier showDrawable, or null if
        // none is cached. Finding one sets mImageLoaded, so the next showDrawable draws
        // non-repeating.
        if (!this.canDownload()) {
            return null;
        }

        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (drawable != null && !mImageLoaded) {
            mImageLoaded = true;
        }
        return drawable;
    }

    @Override
    public void showDrawable(Object tag, Drawable drawable) {
        // Acts only on a non-null drawable for the current first URL. Caching it under its tag is
        // what lets getErrorDrawable find it later.
        if (tag != null && tag.equals(this.getFirstTag()) && drawable != null) {
            DrawableCache.putSmallDrawable(tag, drawable);
            DrawableCache.recycleSmallDrawable(drawable);

            // The repeating flag is true unless getErrorDrawable set mImageLoaded since the last
            // onShow, and the flag is consumed here.
            if (mImageLoaded) {
                this.showImage(drawable, false);
                mImageLoaded = false;
            } else {
                this.showImage(drawable, true);
            }
        }
    }

    public void showImage(Drawable drawable, boolean repeating) {
        if (mImageFrame != null) {
            this.lockLayout();
            mImageFrame.setIconDrawable(drawable, repeating);
            this.unlockLayout();
        }
    }

    /**
     * Null when there is no data or the image list is empty. Callers compare with
     * tag.equals(getFirstTag()), so a null key never matches.
     */
    public String getFirstTag() {
        String keyURL = null;
        if (getData() != null) {
            List<String> imgUrls = getData().getImgUrls();
            if (imgUrls != null && imgUrls.size() > 0) {
                keyURL = imgUrls.get(0);
            }
        }
        return keyURL;
    }

    /**
     * Always true here, so neither needsLoad nor getErrorDrawable is cut short by it.
     */
    public boolean canDownload() {
        return true;
    }

    private AppDetailActionBar mActionBar;

    /**
     * Used only when the summary row is clicked, to send a share stat before opening the app; null
     * skips that stat.
     */
    public void setListener(AppDetailActionBar onClickListener) {
        mActionBar = onClickListener;
    }

    /**
     * Requires text of at least four characters, because the image span covers indices 0 to 4. The
     * square drawable replaces those characters, and updateText supplies them as the "mark" in
     * "mark " + title.
     */
    private SpannableString prependLabel(CharSequence text, Drawable drawable) {
        SpannableString ss = new SpannableString(text);
        int size = mActivity.getDimenPixelSize(2131165639);
        drawable.setBounds(0, 0, size, size);

        CenteredImageSpan span = new CenteredImageSpan(drawable);
        // 设置span
        ss.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    public void updateText() {
        if (getData() == null) {
            return;
        }

        TopicItem item = getData();

        CharSequence title = item.getTitle31();
        // A label is drawn only when both its text and its color are non-empty.
        if (!StringUtils.isEmpty((CharSequence) item.getLabelText())
                && !StringUtils.isEmpty((CharSequence) item.getLabelColor())) {
            // A label whose color is missing or cannot be parsed is left out, and the plain title
            // is shown.
            try {
                Drawable drawable = TextDrawable.newBuilder().buildWithColor(item.getLabelText(), Color.parseColor(item.getLabelColor()));
                title = prependLabel("mark " + title, drawable);
            } catch (IllegalArgumentException e) {
                Logger.error("Undefined label color " + item.getLabelColor());
            }
        }

        titleView.setText(title);

        int textColor;

        // The second theme color is used only when isSupported() is true and a real pid is stored
        // for the item's news id; otherwise the first is used.
        if (!isSupported() || !PostLoadedDao.getInstance(mActivity).hasRealPid(item.getNewsId())) {
            textColor = 2131100023;
        } else {
            textColor = 2131099890;
        }

        titleView.setTextColor(mActivity.getThemeColor(textColor));

        // The summary and the button are refreshed only when the item has app info. Progress is
        // zeroed before the state is recomputed, so a downloading state redraws from zero.
        if (item.getAppInfo() != null) {
            mSummaryView.setText(item.getAppInfo().getBrief());

            this.resetProgress();
            this.resetState();
        }
    }

    @Override
    public void setDetailTheme(DetailThemeInfo detailTheme) {
        // Overrides the title color chosen in updateText until updateText runs again.
        titleView.setTextColor(detailTheme.getTextColor());
        refreshTheme();
    }

    public boolean isSupported() {
        // True only when the adapter is a FeatureListAdapter that reports it is refreshing.
        if (getAdapter() != null && getAdapter() instanceof FeatureListAdapter) {
            return ((FeatureListAdapter)
                    getAdapter()).isRefreshing();
        } else {
            return false;
        }
    }

    /**
     * Setting -1 first makes any valid state count as a change in setStateWithProgress, so its
     * label is rewritten. mCheckUpdate is true only during this synchronous refresh, and it makes
     * state 1 draw its progress without animation.
     */
    protected void resetState() {
        mDownloadState = -1;
        mCheckUpdate = true;
        this.onDataChanged();
        mCheckUpdate = false;
    }

    private boolean mCheckUpdate = false;

    /**
     * Last state applyState rendered. An undefined state leaves it unchanged. State 1 reads it to
     * skip animation when coming from state 8.
     */
    private int mLastState = -1;

    /**
     * Sets both the initial and the current progress to zero, without animation.
     */
    public void resetProgress() {
        if (mProgressBar != null) {
            mProgressBar.setInitialProgress(0);
            mProgressBar.updateProgress(0, false);
        }
    }

    /**
     * Passes progress -1. In states 1 and 6 that becomes a percentage of -100, which showProgress
     * ignores, because only positive values update the bar.
     */
    protected void setState(int state, boolean anim) {
        this.setStateWithProgress(state, -1, anim);
    }

    protected void setStateWithProgress(int state, float progress, boolean anim) {
        // True only when the state changes. The label-setting branches in applyState depend on it,
        // so repeated updates in the same state, such as progress ticks, do not rewrite the text.
        // The button layout's enabled flag follows the caller's anim argument, and updateState
        // always passes true.
        boolean setAnim = mDownloadState != state;
        mDownloadState = state;
        this.setButtonEnabled(anim);
        this.applyState(state, setAnim, progress);
    }

    protected void applyState(int state, boolean anim, float progress) {
        Object object = getData();

        AppInfo appInfo = null;
        if (object != null && getData().getAppInfo() != null) {
            appInfo = getData().getAppInfo();
        }
        if (appInfo == null) {
            return;
        }

        // Each case's source download state is chosen in updateState. Case 0 always sets its label
        // and is not gated on anim.
        switch (state) {
            case 0: {
                // Value 2 shows the app's own description. onClick uses the same value to open the
                // third wap detail instead of downloading.
                if (appInfo.getIsShowBanner() == 2) {
                    this.setActionText(appInfo.getDescription());
                } else {
                    this.setActionText(getResources().getString(2131558923));
                }

                this.setActionEnabled(true);
                if (mProgressBar != null) {
                    mProgressBar.setProgress(0);
                }

                this.applyStateColors(0);

                break;
            }
            case 1: {

                // Progress is a fraction: 0.375 gives 37 percent. Animation is off during a
                // resetState refresh or right after state 8.
                float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(appInfo.getAppId());
                int percentage = (int) (progress * 100);
                boolean downloading;
                if (mCheckUpdate || mLastState == 8) {
                    downloading = false;
                } else {
                    downloading = true;
                }

                // showProgress also hides the label, so the bar takes the button's place.
                this.setProgress(initialProgress);
                this.showProgress(percentage, downloading);
                this.setActionEnabled(true);

                this.applyStateColors(0);

                break;
            }
            case 2: {

                // From here on most states change the label only when the state changes, while the
                // colors are reapplied every time.
                if (anim) {
                    this.setActionText(getResources().getString(2131559091));
                    this.setActionEnabled(true);
                }

                this.applyStateColors(1);
                break;
            }
            case 3: {
                if (anim) {
                    this.setActionText(getResources().getString(2131559107));
                    this.setActionEnabled(false);
                }

                this.applyStateColors(1);
                break;
            }
            case 4: {

                if (anim) {
                    this.setActionText(getResources().getString(2131559330));
                    this.setActionEnabled(true);
                }

                this.applyStateColors(2);

                break;
            }
            case 5: {

                if (anim) {
                    // Entering the update state also zeroes any progress left from an earlier
                    // download.
                    this.resetProgress();
                    this.setActionText(getResources().getString(2131559718));
                    this.setActionEnabled(true);
                }

                this.applyStateColors(0);

                break;
            }
            case 6: {

                // Never animates the bar. Because setActionText runs after showProgress, the label
                // is what stays visible here, and the progress bar is hidden again.
                float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(appInfo.getAppId());
                int percentage = (int) (progress * 100);

                this.setProgress(initialProgress);
                this.showProgress(percentage, false);
                if (mProgressBar != null) {
                    this.setActionText(getResources().getString(2131559432));
                }
                this.setActionEnabled(true);
                this.applyStateColors(1);

                break;
            }
            case 7: {

                if (anim) {
                    this.setActionText(getResources().getString(2131558964));
                    this.setActionEnabled(true);
                }
                this.setActionEnabled(true);
                this.applyStateColors(0);

                break;
            }
            case 8: {

                if (anim) {
                    this.resetProgress();
                    this.setActionText(getResources().getString(2131559433));
                    this.setActionEnabled(true);
                }

                this.applyStateColors(0);

                break;
            }
            case 9: {

                if (anim) {
                    this.setActionText(getResources().getString(2131559774));
                    this.setActionEnabled(true);
                }

                this.applyStateColors(1);

                break;
            }
            case 10: {

                if (anim) {
                    this.setActionText(getResources().getString(2131558629));
                    this.setActionEnabled(false);
                }

                this.applyStateColors(0);

                break;
            }
            default: {
                // Returns before mLastState is updated. Resetting to -1 makes the next valid state
                // count as a change.
                mDownloadState = -1;
                Logger.error("Undefined state " + state);
                return;
            }
        }

        mLastState = state;
    }

    /**
     * A non-null argument replaces the download manager's state. The installed version comes from
     * the app manager, and null means not installed.
     */
    public void updateState(Integer i) {
        Object object = getData();

        AppInfo appInfo = null;
        if (object != null && getData().getAppInfo() != null) {
            appInfo = getData().getAppInfo();
        }
        if (appInfo == null) {
            return;
        }
        long appID = appInfo.getAppId();
        String packageName = appInfo.getPackageName();
        int versionCode = appInfo.getVersionCode();

        Integer downloadingUI;
        // 下载状态
        if (i != null) {
            downloadingUI = i;
        } else if (downloadManager == null) {
            downloadingUI = null;
        } else {
            downloadingUI = downloadManager.getDownloadState(appID);
        }

        // 安装状态
        Integer installed;
        if (appManager == null) {
            installed = null;
        } else {
            installed = appManager.getInstalledVersionCode(packageName);
        }
        boolean isInstalled;
        if (installed != null) {
            isInstalled = true;
        } else {
            isInstalled = false;
        }

        // With no download record: an older installed version gives 5, an equal or newer one gives
        // 4, and needing a reinstall or not being installed gives 0. For example, installed 10
        // against 12 without a reinstall flag gives 5.
        if (downloadingUI == null) {
            if (isInstalled) {
                if (installed < versionCode) {
                    if (appInfo.needsReinstall()) {
                        this.setState(0, true);
                    } else {
                        this.setState(5, true);
                    }
                } else {
                    if (appInfo.needsReinstall()) {
                        this.setState(0, true);
                    } else {
                        this.setState(4, true);
                    }
                }
            } else {
                this.setState(0, true);
            }

        } else if (downloadingUI == 1) {
            // Download states 1 and 3 carry the manager's progress fraction. State 3 is rendered
            // as view state 6.
            this.setStateWithProgress(1, downloadManager.getDownloadProgress(appID), true);

        } else if (downloadingUI == 3) {
            this.setStateWithProgress(6, downloadManager.getDownloadProgress(appID), true);

        } else if (downloadingUI == 2) {
            this.setState(7, true);

        } else if (downloadingUI == 5) {
            // Download state 5 splits on whether the manager is still installing: 3 while
            // installing, 2 otherwise.
            if (downloadManager.isInstalling(appID)) {
                this.setState(3, true);
            } else {
                this.setState(2, true);
            }

        } else if (downloadingUI == 4 || downloadingUI == 10) {

            // Gives 8 unless the app is installed at the same or a newer version and needs no
            // reinstall, which gives 4. For example, 12 against 12 without a reinstall flag gives
            // 4.
            if (isInstalled) {
                if (installed < versionCode) {
                    this.setState(8, true);
                } else {
                    if (!appInfo.needsReinstall()) {
                        this.setState(4, true);
                    } else {
                        this.setState(8, true);
                    }
                }
            } else {
                this.setState(8, true);
            }

        } else if (downloadingUI == 6) {
            // Installed gives 4, otherwise 2.
            if (isInstalled) {
                this.setState(4, true);
            } else {
                this.setState(2, true);
            }

        } else if (downloadingUI == 8) {
            this.setState(9, true);

        } else if (downloadingUI == 9) {
            // Download states not listed, such as 7, set no state, so the button keeps its
            // previous look.
            this.setState(10, true);
        }
    }

    @Override
    public void onDataChanged() {
        // Recomputes from the managers, with no overriding state.
        this.updateState(null);
    }

    @Override
    public void onClick(View v) {
        // The summary row opens the app details; the button acts on the currently rendered state.
        if (v.getId() == R.id.app_download_banner_root_layout) {
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }

            if (mActionBar != null) {
                mActionBar.sendShareStat(mActionBar.getPostUrl());
            }

            this.openApp(getData().getAppInfo());
        } else if (v.getId() == R.id.app_download_banner_button_layout) {
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }

            AppInfo appInfo = getData().getAppInfo();
            if (appInfo == null) {
                return;
            }

            getData().setAppInfo((BaseInfo) appInfo);

            long appID = appInfo.getAppId();

            // 0 downloads or opens the third wap detail, 1 and 7 pause, 2 installs, 4 launches, 5
            // downloads the update, 6 resumes, 8 retries and 9 patches. States 3 and 10 do
            // nothing, and their label was disabled on entry.
            switch (this.getState()) {
                case 0: {

                    appInfo.setSrcPosition(getSrcPosition());
                    if (appInfo.getIsShowBanner() == 2) {
                        AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                    } else {
                        StatsReporter.report(25165904L);

                        downloadManager.checkAndDownload(getActivity(), appInfo);
                    }

                    break;
                }
                case 1: {
                    downloadManager.pauseDownload(appID);
                    break;
                }
                case 2: {

                    downloadManager.installDownloaded(appInfo, false, false);
                    break;
                }
                case 4: {//启动

                    getActivity().launchAppTracked(appInfo.getPackageName(), appInfo.getAppId());
                    break;
                }
                case 5: {

                    StatsReporter.report(25165905L);

                    appInfo.setSrcPosition(getSrcPosition());
                    downloadManager.checkAndDownload(getActivity(), appInfo);
                    break;
                }
                case 6: {

                    downloadManager.checkAndResumeDownload(getActivity(), appID);
                    break;
                }
                case 7: {
                    downloadManager.pauseDownload(appID);
                    break;
                }
                case 8: {

                    StatsReporter.report(25165906L);

                    appInfo.setSrcPosition(getSrcPosition());
                    downloadManager.checkAndRetryDownload(getActivity(), appID);
                    break;
                }
                case 9: {
                    downloadManager.patchDeltaDownload(appID);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The ad click and the stat are reported first. Value 2 then opens the third wap detail.
     * Otherwise the AdsLauncher path is used only on an available Wi-Fi connection with a non-zero
     * app count, and every other case starts AppDetailsActivity with data type 1 and the app info.
     */
    public void openApp(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        AdStatistics.getInstance().reportClicked(getData());

        StatsReporter.report(25165903L);

        if (appInfo.getIsShowBanner() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
        } else {
            if (NetworkMonitor.getInstance(mActivity).isAvailable() && NetworkMonitor.getInstance(mActivity).isWifiConnected() && appInfo.getAppCount() != 0) {
                AdsLauncher.getInstance(getActivity()).openDetailsWithInfo(appInfo, LaunchAppDetailInfo.TYPE_THREE);
            } else {
                Intent intent;
                intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }
        }
    }

    public int getButtonWidth() {
        return getActivity().getThemeDimenPixelSize(2131165746);
    }

    /**
     * Shared height of the summary text, the action text, the progress bar and the button layout.
     */
    public int getRowHeight() {
        return getActivity().getThemeDimenPixelSize(2131165766);
    }

    /**
     * Created only by createActionButton, which runs only when the item had app info at
     * construction; the null checks cover the other case.
     */
    private TextView actionText;


    /**
     * Affects only the label. The surrounding button layout is enabled through setButtonEnabled.
     */
    public void setActionEnabled(boolean enabled) {
        if (actionText != null) {
            actionText.setEnabled(enabled);
        }
    }


    @SuppressWarnings("deprecation")
    public void applyStateColors(int state) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Drawable background = getActivity().getThemeDrawable(2131231216);
        ColorStateList textColor = getActivity().getThemeColorStateList(2131099849);

        switch (state) {
            case 0: {
                background = getActivity().getThemeDrawable(2131231216);
                textColor = getActivity().getThemeColorStateList(2131099849);
                break;
            }
            case 1: {
                background = getActivity().getThemeDrawable(2131231220);
                textColor = getActivity().getThemeColorStateList(2131100114);
                break;
            }
            case 2: {
                background = getActivity().getThemeDrawable(2131231218);
                textColor = getActivity().getThemeColorStateList(2131099945);
                break;
            }
        }

        if (actionText != null) {
            actionText.setBackgroundDrawable(background);
            actionText.setTextColor(textColor);
        }

        if (mProgressBar != null) {
            mProgressBar.setBackgroundDrawable(background);
            mProgressBar.setProgressTextColor(textColor);
        }

    }

    /**
     * Zero or more sets the initial progress and shows the bar. A negative value disables the
     * initial-progress marker and leaves visibility alone.
     */
    public void setProgress(float progress) {
        if (mProgressBar != null) {
            if (progress >= 0) {
                this.lockLayout();
                mProgressBar.setInitialProgress(progress);
                mProgressBar.setVisibility(View.VISIBLE);
                this.unlockLayout();
            } else {
                mProgressBar.setInitialProgressEnabled(false);
            }
        }
    }

    public void showProgress(int progress, boolean anim) {
        if (mProgressBar != null) {
            this.lockLayout();
            // Zero or negative values neither update nor show the bar, but the label is hidden
            // either way.
            if (progress > 0) {
                mProgressBar.updateProgress(progress, anim);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            this.unlockLayout();
        }

        this.setActionVisible(false);
    }

    public void setButtonEnabled(boolean enabled) {
        if (mButtonLayout != null) {
            mButtonLayout.setEnabled(enabled);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * The label and the progress bar are the same size, right-aligned and vertically centered, so
     * they occupy one spot. The bar is added second and so draws on top, and visibility decides
     * which shows. Both duplicate the layout's state, so pressed and enabled follow the layout,
     * which is the view that receives clicks.
     */
    public View createActionButton() {
        mButtonLayout = new RelativeLayout(this.getActivity());
        mButtonLayout.setId(R.id.app_download_banner_button_layout);

        actionText = new TextView(this.getContext());
        actionText.setGravity(Gravity.CENTER);
        actionText.setBackgroundDrawable(getActivity().getThemeDrawable(2131231216));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165738));
        actionText.setDuplicateParentStateEnabled(true);
        actionText.setTextColor(getActivity().getThemeColorStateList(2131099849));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getActivity().getThemeDimenPixelSize(2131165762),
                this.getRowHeight());

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mButtonLayout.addView(actionText, params);

        mProgressBar = new MarketProgressBar(getActivity());
        mProgressBar.setBackgroundDrawable(getActivity().getThemeDrawable(2131231216));
        // Works only because mProgressBar was assigned just above.
        this.resetProgress();

        mProgressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(2131165689));
        mProgressBar.setProgressTextColor(getActivity().getThemeColor(2131099849));
        mProgressBar.setDuplicateParentStateEnabled(true);

        // Hidden until a downloading state shows it.
        this.setProgressVisible(false);

        params = new RelativeLayout.LayoutParams(
                getActivity().getThemeDimenPixelSize(2131165762),
                this.getRowHeight());

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mButtonLayout.addView(mProgressBar, params);

        mButtonLayout.setOnClickListener(this);

        return mButtonLayout;
    }

    public void initViews20() {
        rootLayout = new LinearLayout(getActivity()) {
            private boolean mRequestedLayout = false;

            @Override
            public void requestLayout() {
                // mRequestedLayout is never reset, so after the first request, later ones reach
                // super only while unlocked.
                if (!mRequestedLayout || !mRenderLocked) {
                    mRequestedLayout = true;
                    super.requestLayout();
                }
            }
        };

        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = null;
        FrameLayout fl = null;

        // titleView
        LinearLayout rl = new LinearLayout(getActivity());
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setPadding(0, 0, 0, getActivity().getThemeDimenPixelSize(2131165361));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(rl, params);
        titleView = new TextView(this.getActivity());
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131165759));
        titleView.setTextColor(getActivity().getThemeColor(2131099859));
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rl.addView(titleView, params);

        // image
        fl = new FrameLayout(getActivity());
        // The image area's height is the truncated getImageHeight. The overlay is added after the
        // ImageFrame with the same size, so it draws over the image.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) this.getImageHeight());
        rootLayout.addView(fl, params);

        mImageFrame = new ImageFrame(getActivity());
        fl.addView(mImageFrame, params);

        fl.addView(getOverlayView(), params);

        // The summary row, and with it the action button, exists only if app info was present when
        // the views were built.
        if (getData() != null && getData().getAppInfo() != null) {
            View summaryView = this.createSummaryRow();
            if (summaryView != null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(summaryView, params);
            }
        }
    }

    private View createSummaryRow() {
        LinearLayout root = new LinearLayout(getActivity());
        // This id is how onClick recognizes a click on the row that opens the app.
        root.setId(R.id.app_download_banner_root_layout);
        root.setPadding(0, getActivity().getThemeDimenPixelSize(2131165361),
                0, getActivity().getThemeDimenPixelSize(2131165360));
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setOnClickListener(this);

        mSummaryView = new TextView(getActivity());
        mSummaryView.setGravity(Gravity.CENTER_VERTICAL);
        mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131165759));
        mSummaryView.setTextColor(getActivity().getThemeColor(2131099859));
        mSummaryView.setLines(1);
        mSummaryView.setEllipsize(TextUtils.TruncateAt.END);

        // The summary takes all width left over by the fixed-width button, through weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, this.getRowHeight(), 1.0f);
        root.addView(mSummaryView, params);

        root.addView(this.createActionButton(), new LinearLayout.LayoutParams(this.getButtonWidth(), this.getRowHeight()));

        return root;
    }

}
