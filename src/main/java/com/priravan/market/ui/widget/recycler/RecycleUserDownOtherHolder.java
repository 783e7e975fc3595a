/*
 * Binds an AppInfo to a recycled list item that shows an icon (static or GIF), the app name and a
 * progress-style action button. setupHolder and setData fill the views, and refreshState reads the
 * download record and the installed version, maps them to one of the STATE_ constants, and lets
 * onState restyle the button's text, progress and colours. Clicks on the item body open a details
 * screen, while clicks on the button act on the state stored by the last refresh. Icons arrive
 * through AsyncImageLoader callbacks, which share the loading flags and remembered keys with
 * loadImages and cancelLoadImages.
 */
package com.priravan.market.ui.widget.recycler;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.ImageUtils;

/**
 * Acts as the item's image target and click listener as well as its data holder, so one instance
 * serves as the loader callback for its own icon, GIF and corner keys.
 */
public class RecycleUserDownOtherHolder extends BaseHolder<AppInfo> implements ImageItem, AsyncImageLoader.ImageLoader, View.OnClickListener {

    protected TextView mAppName;
    protected IconView mImgIcon;
    protected GifImageView mGifIcon;
    /**
     * Action button whose progress, centre text, background and text colour all change with
     * mState.
     */
    private MarketProgressBar mTxtOp;
    private AsyncImageLoader mLoader;
    private DownloadManager mDownloadManager;
    private View contentView;
    private View mRootView;

    /**
     * View id of the clickable item body; initView looks it up with this id and onClick switches
     * on the same value, so both must stay equal.
     */
    protected static final int UIINTERACT = 0x10;
    protected boolean mBlockLayout = false;
    boolean mForceLayout = false;
    /**
     * Keys of the last requested loads, kept so the next loadImages or cancelLoadImages can cancel
     * them even after getData() has moved on to another app.
     */
    private Object mIconKey;
    /**
     * Icon key that last received a fade-in, used by setIcon to fade each key only once.
     */
    private Object mFadeIconKey;
    private Object mCornerKey;
    /**
     * Set by getCachedImage on a memory hit and read by onLoadComplete to skip the fade and the
     * display report for that icon.
     */
    private boolean mLoadFromMem;
    /**
     * Becomes true once the main icon has been set; until then a corner drawable is parked in
     * mDecorDrawable instead of being applied.
     */
    private boolean mIconLoaded;
    private boolean mLoadGifFromMem;

    public static final int STATE_UNDEFINED = -1;
    public static final int STATE_DOWNLOAD = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_INSTALL = 2;
    public static final int STATE_INSTALLING = 3;
    public static final int STATE_INSTALLED = 4;
    public static final int STATE_UPDATE = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_WAITING = 7;
    public static final int STATE_FAILED = 8;
    public static final int STATE_TO_VALIDATE = 9;
    public static final int STATE_VALIDATING = 10;
    public static final int PRO_STATE_NORMAL =0;
    public static final int PRO_STATE_YELLOW = 1;
    public static final int PRO_STATE_GRAY = 2;
    public static final int TYPE_USER_OTHER_DOWNLOAD = 1;
    public static final int TYPE_SAME_AUTHOR = 2;
    public static final int TYPE_SHORTCUT_RECOMMEND = 3;
    public static final int TYPE_DETAIL_RECOMMEND_CHILD = 4;

    /**
     * Display state last applied to the button; onClick decides what a button press does from this
     * value.
     */
    private int mState = STATE_UNDEFINED;
    /**
     * Corner drawable that arrived before the main icon, applied and cleared once the icon is set.
     */
    private Drawable mDecorDrawable;
    private int type = 0;
    /**
     * True after the user starts, resumes, retries or updates a download, or while a download is
     * shown as running; states such as download, paused, failed, waiting and update set it back to
     * false.
     */
    private boolean mClick = false;
    private ImageListAdapter mAdapter;
    private BaseAdapter baseAdapter;

    /**
     * Binds the item without an image adapter, so GIF icons are never paused by adapter state.
     */
    public RecycleUserDownOtherHolder(View root, MarketBaseActivity activity) {
        super(root, activity);
        mLoader = AsyncImageLoader.getInstance(activity);
        mDownloadManager = DownloadManager.getInstance(activity);
        mRootView = root;
        initView();
    }

    /**
     * Same as the other constructor, but when an adapter is given it is told that items contain
     * GIF views, and refreshIcon later copies its GIF pause state onto this item.
     */
    public RecycleUserDownOtherHolder(View root, MarketBaseActivity activity, ImageListAdapter adapter) {
        super(root, activity);
        mLoader = AsyncImageLoader.getInstance(activity);
        mDownloadManager = DownloadManager.getInstance(activity);
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.setHasGifView(true);
        }
        mRootView = root;
        initView();
    }

    /**
     * Both the item body and the action button use this holder as their click listener, so onClick
     * tells them apart by view id.
     */
    public void initView() {
        contentView = mRootView.findViewById(UIINTERACT);
        contentView.setOnClickListener(this);
        mImgIcon = (IconView) mRootView.findViewById(R.id.maybelike_icon);
        mGifIcon = (GifImageView) mRootView.findViewById(R.id.maybelike_icon_gif);
        mAppName = (TextView) mRootView.findViewById(R.id.maybelike_text);
        mTxtOp = (MarketProgressBar) mRootView.findViewById(R.id.user_other_down_opt_bar);
        mTxtOp.setOnClickListener(this);
    }

    /**
     * Styles and fills the name first, then computes the button state from the download manager,
     * then reports that the item was displayed.
     */
    public void setupHolder() {
        setAppNameColor(getActivity().getThemeColor(R.color.item_title));
        setAppNameSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        setAppNameText(getData().getAppName());
        refreshState(null);
        analysisDisplay(getData());
    }

    @Override
    protected boolean isImageInMem() {
        // An item counts as cached if either its static icon or its GIF icon is in memory.
        return ImageMemCache.getIcon(getIconKey()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
    }

    public void setIcon(Drawable drawable, boolean animate) {
        if (animate) {
            // Compares keys by reference, so the same key object is never faded twice in a row; a
            // changed key fades again.
            animate = mFadeIconKey != getIconKey();
            if (!animate) {
                LogUtils.i("ignore repeat fadein. Key:" + getIconKey());
            }
            mFadeIconKey = getIconKey();
        }
        // The final drawing choice between static and GIF views is made by setGifIcon, which also
        // receives whether icons may be shown at all.
        setGifIcon(mImgIcon, mGifIcon, drawable, animate, getIconGifUrl(), mAdapter, shouldDisplayImages());
    }

    public void refreshIcon(Drawable drawable, boolean animate) {
        // The GIF view is shown only when the URL names a GIF file and its data is already in
        // memory; otherwise the static icon view is made visible.
        if (ImageUtils.isGifFile(getIconGifUrl())
                && ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
            mImgIcon.setVisibility(View.INVISIBLE);
            mGifIcon.setVisibility(View.VISIBLE);
            mGifIcon.setMovieByteDrawable(getIconGifUrl());
            if (mAdapter != null) {
                mGifIcon.setPaused(mAdapter.getGifState());
            }
        } else {
            mImgIcon.setVisibility(View.VISIBLE);
            mGifIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setData(AppInfo data) {
        // Resetting mState to undefined makes the next setState report a change, so labels that
        // are only rewritten on change are refreshed even when the new app has the same state as
        // the one this recycled item showed before.
        super.setData(data);
        mState = STATE_UNDEFINED;
        refreshState(null);
    }

    public void setCornerIcon(Drawable drawable) {
        // Layout blocking wraps each visual change, setting mBlockLayout for the duration of the
        // call.
        blockLayout();
        mImgIcon.setDecorDrawable(drawable);
        unBlockLayout();
    }

    public void setAppNameText(CharSequence title) {
        mAppName.setText(title);
    }

    public void setAppNameSize(int unit, float size) {
        blockLayout();
        mAppName.setTextSize(unit, size);
        unBlockLayout();
    }

    public void setAppNameColor(int color) {
        blockLayout();
        mAppName.setTextColor(color);
        unBlockLayout();
    }

    protected Object getIconKey() {
        return getData().getIconUrl();
    }

    protected Object getCornerKey() {
        return getData().getCornerIconUrl();
    }

    public String getIconGifUrl() {
        return getData().getIconGifUrl();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Block layout call.
     */
    protected void blockLayout() {
        mBlockLayout = true;
    }

    /**
     * UnBlock void layout call.
     */
    protected void unBlockLayout() {
        mBlockLayout = false;
    }

    /**
     * Passing null asks the download manager for the raw state; a caller that already knows the
     * raw state can pass it in and skip that lookup.
     */
    public void refreshState(Integer state) {
        AppInfo app = getData();
        // A holder without data is left untouched.
        if (app == null) {
            return;
        }

        long aid = app.getAid();
        String pn = app.getPackageName();
        int versionCode = app.getAppVersionCode();

        if (state == null) {
            state = mDownloadManager.getDownloadState(aid);
        }

        AppManager appManager = AppManager.getInstance(getActivity());
        // A null version means the package is not installed; otherwise it is compared with the
        // app's version code to pick update or installed.
        Integer foundVersionCode = appManager.getInstalledVersion(pn);
        boolean foundIt = foundVersionCode != null;
        // state holds the raw download record state
        if (state == null) {
            // No download record: for example an installed version 10 against an app version 12
            // gives STATE_UPDATE, equal or higher gives STATE_INSTALLED, and not installed gives
            // STATE_DOWNLOAD.
            if (foundIt) {
                if (foundVersionCode < versionCode) {
                    setState(STATE_UPDATE, true);
                } else {
                    setState(STATE_INSTALLED, true);
                }
            } else {
                setState(STATE_DOWNLOAD, true);
            }
        } else if (state == 1) {
            float progress = mDownloadManager.getDownloadProgress(aid);
            setState(STATE_DOWNLOADING, progress, true);
        } else if (state == 3) {
            float progress = mDownloadManager.getDownloadProgress(aid);
            setState(STATE_PAUSED, progress, true);
        } else if (state == 2) {
            setState(STATE_WAITING, true);
        } else if (state == 5) {
            // Raw value 5 is split by whether an install is currently running for this aid.
            boolean installing = mDownloadManager.isInstalling(aid);
            if (installing) {
                setState(STATE_INSTALLING, true);
            } else {
                setState(STATE_INSTALL, true);
            }
        } else if (state == 4 || state == 10) {
            if (foundIt) {
                if (foundVersionCode < versionCode) {
                    setState(STATE_FAILED, true);
                } else {
                    setState(app.isHistoricalVersion() ? STATE_FAILED : STATE_INSTALLED, true);
                }
            } else {
                setState(STATE_FAILED, true);
            }
        } else if (state == 9) {
            setState(STATE_VALIDATING, true);
        } else if (state == 8) {
            setState(STATE_TO_VALIDATE, true);
        } else if (state == 6) {
            if (foundIt) {
                setState(STATE_INSTALLED, true);
            } else {
                setState(STATE_INSTALL, true);
            }
        }
        // Layout is requested after every mapping, because the button text and width may have
        // changed.
        getRootView().requestLayout();

    }

    /**
     * States without progress pass -1 as the progress value.
     */
    protected void setState(int state, boolean animate) {
        setState(state, -1, animate);
    }

    protected void setState(int state, float progress, boolean animate) {
        // changed is computed before mState is overwritten; onState uses it to avoid resetting
        // labels on repeated refreshes of the same state.
        boolean changed = mState != state;
        mState = state;
        onState(state, changed, progress);
    }

    protected void onState(int state, boolean changed, float progress) {
        // Each call enables the button first; only the installing and validating branches disable
        // it, and only when the state has just changed.
        mTxtOp.setEnabled(true);
        switch (state) {
            case STATE_DOWNLOAD:
                mClick = false;
                // Items with app source 2 use the label supplied in their data instead of the
                // standard download text.
                if (getData().getAppFrom() == 2) {
                    setOperationProgress(0, false, getData().getDownloadTxt());
                } else {
                    setOperationProgress(0, false, getThemeResources().getString(R.string.download));
                }
                setProStatus(PRO_STATE_NORMAL);
                break;

            case STATE_DOWNLOADING:
                mClick = true;
                // The progress fraction becomes a percentage, for example 0.42f gives 42; a
                // negative initial progress from the download manager turns the initial-progress
                // mark off.
                setOperationInitialProgress(mDownloadManager.getDeltaDownloadInitialProgress(getData().getAid()));
                setOperationProgress((int) (progress * 100), false, null);
                setProStatus(PRO_STATE_NORMAL);
                break;

            case STATE_INSTALL:
                if (changed) {
                    setOperationProgress(0, false, getActivity().getString(R.string.install));
                }
                setProStatus(PRO_STATE_YELLOW);
                break;

            case STATE_INSTALLING:
                if (changed) {
                    setTxtOperate(getActivity().getString(R.string.installing));
                    mTxtOp.setEnabled(false);
                }
                setProStatus(PRO_STATE_YELLOW);
                break;

            case STATE_INSTALLED:
                if (changed) {
                    setOperationProgress(0, false, getActivity().getString(R.string.open));
                }
                setProStatus(PRO_STATE_GRAY);
                break;

            case STATE_UPDATE:
                if (changed) {
                    mClick = false;
                    resetProgress();
                    setTxtOperate(getActivity().getString(R.string.update));
                }
                setProStatus(PRO_STATE_NORMAL);
                break;

            case STATE_PAUSED:
                setOperationInitialProgress(mDownloadManager.getDeltaDownloadInitialProgress(getData().getAid()));
                // Paused items keep their percentage but show the resume label over it.
                setOperationProgress((int) (progress * 100), false, getActivity().getString(R.string.resume));
                mClick = false;
                setProStatus(PRO_STATE_YELLOW);
                break;

            case STATE_WAITING:
                setProStatus(PRO_STATE_NORMAL);
                if (changed) {
                    mClick = false;
                    setTxtOperate(getActivity().getString(R.string.feature_waiting));
                }
                break;

            case STATE_FAILED:
                setProStatus(PRO_STATE_NORMAL);
                if (changed) {
                    resetProgress();
                    setTxtOperate(getActivity().getString(R.string.retry));
                    mClick = false;
                }
                break;

            case STATE_TO_VALIDATE:
                setProStatus(PRO_STATE_YELLOW);
                if (changed) {
                    setTxtOperate(getActivity().getString(R.string.wait_to_check));
                }
                break;

            case STATE_VALIDATING:
                if (changed) {
                    setTxtOperate(getActivity().getString(R.string.checking));
                    mTxtOp.setEnabled(false);
                }
                // -1 matches no colour case in setProStatus, so the button keeps the default
                // normal styling.
                setProStatus(-1);
                break;

            default:
                // An unknown state is stored as undefined, so a later button press does nothing.
                mState = STATE_UNDEFINED;
                LogUtils.e("Undefined state " + state);
                break;
        }

    }

    /**
     * 更新进度
     *
     * @param progress
     * @param animate
     */
    public void setOperationProgress(int progress, boolean animate, CharSequence text) {
        if (mTxtOp != null)
        {
            mTxtOp.requestLayout();
            mTxtOp.setProgress(progress, animate, text);
        }
    }

    /**
     * 设置文字色<br>
     * 设置背景
     *
     * @param status
     */
    public void setProStatus(int status) {
        // The normal drawable and colours are loaded up front, so any status other than the three
        // known ones falls back to them.
        Drawable background = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList textColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
        switch (status) {
            case PRO_STATE_NORMAL:
                background = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
                textColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
                break;
            case PRO_STATE_YELLOW:
                background = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
                textColor = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
                break;
            case PRO_STATE_GRAY:
                background = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
                textColor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;

            default:
                break;
        }
        if (mTxtOp != null)
        {
            mTxtOp.requestLayout();
            mTxtOp.setBackgroundDrawable(background);
            mTxtOp.setProgressTextColor(textColor);
        }
    }

    public void setOperationInitialProgress(float initialProgerss) {
        if (mTxtOp != null) {
            mTxtOp.requestLayout();
            // A negative value means there is no initial progress to mark, so the mark is disabled
            // instead of set.
            if (initialProgerss >= 0) {
                mTxtOp.setInitialProgress(initialProgerss);
            } else {
                mTxtOp.setInitialProgressEnabled(false);
            }
        }

    }

    public void setTxtOperate(CharSequence text) {
        // Empty or null text is ignored, leaving the previous centre text in place.
        if (mTxtOp != null && !TextUtils.isEmpty(text)) {
            mTxtOp.requestLayout();
            mTxtOp.setCenterText(text);
        }
    }

    /**
     * 重制
     */
    public void resetProgress() {
        // Clears both the initial-progress mark and the current progress without animation.
        if (mTxtOp != null) {
            mTxtOp.setInitialProgress(0);
            mTxtOp.setProgress(0, false);
        }
    }

    @Override
    public void onClick(View v) {
        AppInfo app = getData();
        int id = v.getId();
        int state;
        switch (id) {
            case UIINTERACT:
                // Records a fixed path node and an ad click before navigating.
                PathAnalysis.append(17891329L);
                AdsAnalyze.getInstance().clicked(app);
                // Apps from source 2 open a separate detail page; all others open
                // AppDetailsActivity with the item's position and a data type of 2.
                if (app.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), app);
                } else {
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    app.setSrcPosition(getPosition());
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                    intent.putExtra("EXTRA_DATA", app);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.user_other_down_opt_bar:
                // The action depends on the state stored by the last refresh, not on a fresh
                // query, so a stale mState leads to the matching stale action.
                state = mState;
                switch (state) {
                    case STATE_DOWNLOAD:
                        mClick = true;
                        app.setSrcPosition(getPosition());
                        // Source 2 apps are never downloaded from here; they open their detail
                        // page instead, and only other apps log a path node and start the
                        // download.
                        if (getData().getAppFrom() == 2) {
                            AppInfoListAdapter.enterThirdWapDetail(getActivity(), app);
                        } else {
                            PathAnalysis.append(getOperationClickNode(state));
                            mDownloadManager.checkAndDownload(getActivity(), app);
                        }
                        break;
                    case STATE_INSTALLED:
                        getActivity().startActivityForBackupLauncher(getData().getPackageName(), getData().getAid());
                        // For file type 3, a background task refreshes the bookshelf timestamp
                        // and, when a row changed, reloads the download manager's ebook list and
                        // reports the open.
                        if (getData().getFileType() == 3) {
                            UnimportantTaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    final int res = TableMyBookshelf.getInstance(getActivity()).updateTimestamp(app.getAid());
                                    if (res != 0) {
                                        mDownloadManager.initEbookDBList();
                                        mDownloadManager.notifyEbookOpen(app.getAid());
                                    }
                                }
                            });
                        }
                        break;
                    case STATE_INSTALL:
                        mDownloadManager.installDownloaded(app, false, false);
                        break;
                    // Both running and waiting downloads are paused by a press.
                    case STATE_DOWNLOADING:
                        mDownloadManager.pauseDownload(app.getAid());
                        break;
                    case STATE_PAUSED:
                        mClick = true;
                        mDownloadManager.checkAndResumeDownload(getActivity(), app.getAid());
                        break;
                    case STATE_WAITING:
                        mDownloadManager.pauseDownload(app.getAid());
                        break;
                    case STATE_FAILED:
                        mClick = true;
                        mDownloadManager.checkAndRetryDownload(getActivity(), app.getAid());
                        break;
                    case STATE_UPDATE:
                        mClick = true;
                        PathAnalysis.append(getOperationClickNode(state));
                        app.setSrcPosition(getPosition());
                        mDownloadManager.checkAndDownload(getActivity(), app);
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // With icons turned off in settings nothing is returned from memory.
        if (!shouldDisplayImages())
            return null;
        Drawable icon = ImageMemCache.getIcon(key);
        // A memory hit sets mLoadFromMem, so the completion that follows skips the fade-in.
        if (icon != null && !mLoadFromMem) {
            mLoadFromMem = true;
        }
        return icon;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // The GIF key is loaded through getGifIcon; any other key must be a String URL, whose hash
        // code names the local file.
        if (key.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        } else {
            String fileName = String.valueOf(key.hashCode());
            // The local file is tried first and the image is downloaded under the same file name
            // only when no local copy exists.
            Drawable image = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
            if (image != null) {
                return image;
            } else {
                return AsyncImageLoader.downloadImage(getActivity(), fileName, (String) key, false);
            }
        }
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Icon and GIF loads go ahead only when icons are enabled in settings; the corner key and
        // every other key return false.
        if (key.equals(getIconKey()) || key.equals(getIconGifUrl())) {
            return shouldLoadImages();
        } else if (key.equals(getCornerKey())) {
            return false;
        }
        return false;
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        if (key.equals(getIconKey())) {
            // The icon is stored in the memory cache before it is shown, so later bindings of the
            // same URL can hit the cache.
            ImageMemCache.putIcon(key, drawable);
            ImageMemCache.keepIcon(drawable);
            // Icons served from memory are set without fade and the flag is cleared; freshly
            // loaded icons fade in and report a display.
            if (mLoadFromMem) {
                setIcon(drawable, false);
                mLoadFromMem = false;
            } else {
                setIcon(drawable, true);
                if (!mLoadFromMem) {
                    analysisDisplay();
                }
            }
            mIconLoaded = true;
            // A corner drawable that arrived earlier is applied now that the icon is in place.
            if (mDecorDrawable != null) {
                setCornerIcon(mDecorDrawable);
                mDecorDrawable = null;
            }
            isGifAnim = false;
        } else if (key.equals(getCornerKey())) {
            ImageMemCache.putIcon(key, drawable);
            ImageMemCache.keepIcon(drawable);
            // The corner is parked until the main icon is set, so it is not drawn over an empty
            // icon view.
            if (!mIconLoaded) {
                mDecorDrawable = drawable;
            } else {
                setCornerIcon(drawable);
            }
        } else if (key.equals(getIconGifUrl())) {
            // The GIF is shown only once its data is in the memory cache, and the display is
            // reported only when the GIF was not already in memory at load start.
            if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
                setIcon(drawable, false);
                if (!mLoadGifFromMem) {
                    analysisDisplay();
                }
            }
        }
    }

    @Override
    public void loadImages() {
        // Loads still pending for the previous binding are cancelled before the views are cleared,
        // so a late result cannot land on the new app.
        mLoader.cancel(mIconKey, this);
        mLoader.cancel(mCornerKey, this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        setIcon(null, false);
        setCornerIcon(null);
        mIconLoaded = false;
        mDecorDrawable = null;
        mLoadFromMem = false;

        mIconKey = getIconKey();
        // A GIF missing from memory marks the GIF for animation, and its cache state is recorded
        // for the display report in onLoadComplete.
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
        mLoadGifFromMem = !isGifAnim;

        // The static icon is skipped only when a cached GIF will be shown instead.
        if (!(ImageUtils.isGifFile(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null)) {
            mLoader.load(mIconKey, this);
        }
        // The corner key is only remembered here so later calls can cancel it; no load is started
        // for it in this method.
        mCornerKey = getCornerKey();

        // A GIF URL is always requested as well, even when its data is already cached.
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            LogUtils.e("loadIMg:" + getIconGifUrl());
            mLoader.load(getIconGifUrl(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        // Clears the icon and corner flags as well, so a later completion treats the item as
        // having no icon yet.
        mIconLoaded = false;
        mDecorDrawable = null;
        mLoader.cancel(mIconKey, this);
        mLoader.cancel(mCornerKey, this);
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
    }

    protected int getOperationClickNode(int state) {
        // Only download and update have path nodes; every other state returns 0.
        int nodeId = 0;

        switch (state) {
            case STATE_DOWNLOAD:
                nodeId = 17891347;
                break;
            case STATE_UPDATE:
                nodeId = 17891348;
                break;

            default:
                break;
        }

        return nodeId;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Loading follows the same settings switch as display, so disabling icons stops both.
     */
    public boolean shouldLoadImages() {
        return shouldDisplayImages();
    }

    public boolean shouldDisplayImages() {
        SettingsManager manager = SettingsManager.getInstance(getActivity());
        return manager.isShowIcon();
    }

    public int getType() {
        return type;
    }

    /**
     * Lets callers see whether the user has triggered or resumed a download on this item.
     */
    public boolean isClick() {
        return mClick;
    }
}
