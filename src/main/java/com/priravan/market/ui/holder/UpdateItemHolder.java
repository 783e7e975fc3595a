/*
 * Renders one row of an app-update list and keeps it in step with download and install progress.
 * refreshState reads the download state from DownloadManager and the installed version from
 * AppManager, and turns them into a numeric display state. setState stores that code, and onState
 * then lays out the operation button, the progress bar and the status texts for it.
 * mIsInitProgress is set only around the first refresh in the constructor and in setData, so those
 * refreshes draw progress without animation. The update description expands and collapses under an
 * arrow, and its status is stored on the AppUpdateInfo so a rebound row restores it without
 * measuring again.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic argument ties getData() to AppUpdateInfo, so the update-only fields (ignore flag,
 * update text, expand status) are read with no casts.
 */
public class UpdateItemHolder extends BaseAppItemHolder<AppUpdateInfo> {

    // 选项菜单项的类型
    public static final int OPTION_IGNORE = 0;
    /**
     * Option codes double as indexes into mBtnOptions. createBodyBottomView adds a view only for
     * OPTION_IGNORE (index 0), so the other codes fall outside the list and
     * setOptionItemVisibility/Enabled do nothing for them.
     */
    public static final int OPTION_UNINSTALL = 1;
    public static final int OPTION_OPEN = 2;
    public static final int OPTION_CANCEL = 3;
    public static final int OPTION_DELETE = 4;
    public static final int OPTION_DETAILS = 5;

    // 状态：已忽略升级、安装失败
    public static final int STATE_CANCEL_IGNORE = 11;
    /**
     * Kept above the plain display codes 0–10 used by refreshState and onState so the switch cases
     * never collide.
     */
    public static final int STATE_INSTALL_FAILED = 12;

    /**
     * Set at the end of onState to each state it handled; the default branch returns before this
     * assignment.
     */
    private int lastState = -1;

    /**
     * Holds option views in OPTION_* order; it is filled in createBodyBottomView, so it is empty
     * until that runs.
     */
    private List<View> mBtnOptions;

    private LinearLayout mLayOptionMenu;
    private LinearLayout mLayUpdateDesc;
    private RotateButton mArrow;
    private TextView mTxtUpdateTime;
    private TextView mTxtUpdateDesc;

    private TextView mTxtRecommDescription;
    private RelativeLayout mTxtRecommExpandCollapse;
    private RelativeLayout mRecommView;

    /**
     * When true, every path that could show the option menu (constructor, refreshState,
     * expandDesc) keeps it GONE.
     */
    private boolean mIsIgnoreHolder;// 是不是“忽略更新”

    // 是否是初始化进度条，区别于下载时的平滑刷新进度条
    private boolean mIsInitProgress;

    private RelativeLayout mLayIgnore;

    private DownloadManager mDownloadMgr;

    /**
     * -1 means nothing has been rendered yet, or onState met an undefined code; either way the
     * next setState counts as a change.
     */
    protected int mState;

    // 初始化
    public UpdateItemHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            AppUpdateInfo data, boolean isIgnore) {
        // mLayOptionMenu must already exist when init() runs for an ignore holder, since
        // refreshState() touches it whenever data is present.
        super(activity, adapter, data);
        mIsIgnoreHolder = isIgnore;// 是不是“忽略更新”

        mDownloadMgr = DownloadManager.getInstance(activity);

        setRatingVisible(false);

        // 初始化进度条
        mIsInitProgress = true;

        // init() runs the first refreshState before initView() sets backgrounds and widths; the
        // init flag stays true across it, so no progress animation plays on the first draw.
        init();

        initView();

        mIsInitProgress = false;

        // Hidden again after the first render, because nothing in init() or initView() re-shows it
        // but the visible state is not guaranteed either.
        if (mIsIgnoreHolder) {// 是不是“忽略更新”
            mLayOptionMenu.setVisibility(View.GONE);
        }
    }

    public int getState() {
        return this.mState;
    }

    // 选项菜单项的事件监听器
    public static interface OnExpandItemClickListener {
        // 当选项菜单项被点击时会调用此方法，参数i为选项的类型，
        // 参数holder为此选项菜单所在的Holder。
        public abstract void onExpandItemClick(int i, UpdateItemHolder holder);
    }

    // 选项菜单项的事件监听器
    private OnExpandItemClickListener mOnExpandItemClickListener;

    // 设置选项菜单项的事件监听器
    public void setOnExpandItemClickListener(OnExpandItemClickListener listener) {
        mOnExpandItemClickListener = listener;
    }

    @Override
    public void setData(AppUpdateInfo data) {
        // Resetting progress before the refresh clears a recycled row's old bar before the new
        // app's state is applied; the init flag turns off animation for this jump.
        super.setData(data);
        mIsInitProgress = true;
        resetProgress();
        refreshState();
        mIsInitProgress = false;
    }

    public void setState(int newState) {
        // Passes -1 as the progress and false for the operation flag; callers that need a real
        // progress value must use the two-argument form.
        setState(newState, -1);
    }

    public void setState(int newState, float downloadProgress) {
        setState(newState, downloadProgress, false);
    }

    protected void setState(int newState, boolean scaleOperation) {
        setState(newState, -1, scaleOperation);
    }

    /**
     * onState's second parameter receives stateChanged, not scaleOperation, so branches guarded by
     * it run only when the code differs from mState. Example: two refreshes while downloading both
     * call setState(1, p, true); the first passes true, the second false.
     */
    protected void setState(int newState, float downloadProgress, boolean scaleOperation) {
        boolean stateChanged = mState != newState;
        mState = newState;
        setOperationEnabled(scaleOperation);
        onState(newState, stateChanged, downloadProgress);
    }

    public void setRecommViewVisibility(int visibility) {
        if (mRecommView != null) {
            mRecommView.setVisibility(visibility);
        }
    }

    public void setRecommDescriptionMaxLines(int maxLines) {
        if (mTxtRecommDescription != null) {
            mTxtRecommDescription.setMaxLines(maxLines);
        }
    }

    public void setRecommDescr(CharSequence cs) {
        if (mTxtRecommDescription != null) {
            // Keep the block and unblock calls paired around the text change; any new early return
            // between them would leave them unbalanced.
            blockLayoutRequest();
            mTxtRecommDescription.setText(cs);
            unblockLayoutRequest();
        }
    }

    public void setRecommExpandCollapseVisibility(int visibility) {
        if (mTxtRecommExpandCollapse != null) {
            mTxtRecommExpandCollapse.setVisibility(visibility);
        }
    }

    /**
     * Strips exactly one trailing line break: "a\r\n" and "a\n" become "a", but "a\n\n" becomes
     * "a\n". The input must not be null, since endsWith is called on it.
     */
    public void setUpdateDescText(String updateDescText) {
        int trimLen = 0;

        if (updateDescText.endsWith("\r\n")) {
            trimLen = 2;
        } else if (updateDescText.endsWith("\r") || updateDescText.endsWith("\n")) {
            trimLen = 1;
        }

        if (trimLen != 0) {
            updateDescText = updateDescText.substring(0, updateDescText.length() - trimLen);
        }

        mTxtUpdateDesc.setText(updateDescText);
    }

    public void setUpdateTime(String updateTimeText) {
        mTxtUpdateTime.setText(updateTimeText);
    }

    public void setUpdateDescVisible(boolean visible) {
        mLayUpdateDesc.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 设置指定选项的显示或隐藏
    @Override
    public void setOptionItemVisibility(int optionType, boolean visible) {
        // Guards against codes with no view; with only the ignore option added, any optionType
        // other than 0 is skipped.
        if (optionType >= 0 && optionType < mBtnOptions.size()) {
            View optionItem = mBtnOptions.get(optionType);
            if (optionItem != null) {
                optionItem.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    // 设置指定选项的可用或不可用
    @Override
    public void setOptionItemEnabled(int optionType, boolean enabled) {
        if (optionType >= 0 && optionType < mBtnOptions.size()) {
            View optionItem = mBtnOptions.get(optionType);
            if (optionItem != null) {
                optionItem.setEnabled(enabled);
            }
        }
    }

    private void init() {
        // Forcing -1 makes the first setState see a change, so transition-only steps such as
        // resetProgress and the install text always run once.
        mState = -1;

        // 初始化进度条
        mIsInitProgress = true;

        refreshState();

        mIsInitProgress = false;
    }

    /**
     * The menu is hidden here as well as in the constructor because refreshState is public and can
     * run after expandDesc has shown the menu.
     */
    public void refreshState() {
        if (getData() != null) {
            if (mIsIgnoreHolder) {// 是不是“忽略更新”
                mLayOptionMenu.setVisibility(View.GONE);
            }
        }
        refreshState(null);
    }

    /**
     * Maps the ignore flag and the download state to a display code: no record gives 0, 4 or 5 by
     * installed version; 1→1, 3→6, 2→7, 5→3 or 2, 4→8, 6→4 or 2, 8→9, 9→10, 10→12. Example: not
     * ignored, no record, installed version 3, new version 5, not historical → setState(5), the
     * update button.
     */
    public void refreshState(Integer downloadState) {

        AppUpdateInfo appInfo = getData();
        if (appInfo == null) {
            return;
        }

        final DownloadManager downloadMgr = DownloadManager.getInstance(getActivity());
        final AppManager appMgr = AppManager.getInstance(getActivity());

        final long aid = appInfo.getAid();
        final String packageName = appInfo.getPackageName();
        final int newVersion = appInfo.getAppVersionCode();

        if (downloadState == null) {
            // A null argument means "look it up"; the manager may still return null, which is read
            // below as "no download record".
            downloadState = downloadMgr.getDownloadState(aid);
        }

        final boolean isInstalled;
        // A null installed version means the package is not installed; the comparisons below unbox
        // oldVersion only after this check or behind a short-circuit.
        final Integer oldVersion = appMgr.getInstalledVersion(packageName);
        if (oldVersion != null) {
            isInstalled = true;
        } else {
            isInstalled = false;
        }

        if (appInfo.isIgnore()) {// 已忽略升级
            // The ignore flag wins over any download state, so an ignored app shows only the
            // cancel-ignore option even mid-download.
            setState(STATE_CANCEL_IGNORE, true);
        } else {
            if (downloadState == null) {
                if (isInstalled) {// 已安装
                    if (oldVersion < newVersion) {
                        if (appInfo.isHistoricalVersion()) {
                            // Code 4 shares onState's case with 0, so a historical version is
                            // offered as a plain download rather than an update.
                            setState(4, true);
                        } else {
                            setState(5, true);// 升级
                        }
                    } else {
                        setState(0, true);
                    }
                } else {// 未安装
                    setState(0, true);
                }
            } else if (downloadState == 1) {
                // 下载中
                setState(1, downloadMgr.getDownloadProgress(aid), true);
            } else if (downloadState == 3) {
                // 暂停下载
                setState(6, downloadMgr.getDownloadProgress(aid), true);
            } else if (downloadState == 2) {
                // 等待下载
                setState(7, downloadMgr.getDownloadProgress(aid), true);
            } else if (downloadState == 5) {
                // 已下载
                if (downloadMgr.isInstalling(aid)) {
                    // 正在安装
                    setState(3, true);
                } else {
                    // 没有安装过
                    setState(2, true);
                }
            } else if (downloadState == 4) {// 下载失败
                // No progress is passed, so onState receives -1 for downloadProgress in this
                // state.
                setState(8, true);
            } else if (downloadState == 6) {
                // Not installed, or installed at the same or a newer version, gives 4 (download);
                // only an older install gives 2 (install). The || keeps oldVersion from being
                // unboxed when it is null.
                if (!isInstalled || oldVersion >= newVersion) {
                    setState(4, true);
                } else {// 升级
                    setState(2, true);
                }
            } else if (downloadState == 8) {
                // 空间不足
                setState(9, downloadMgr.getDownloadProgress(aid), true);
            } else if (downloadState == 9) {
                // 检查包名中
                setState(10, downloadMgr.getDownloadProgress(aid), true);
            } else if (downloadState == 10) {
                // 安装失败
                setState(STATE_INSTALL_FAILED, true);
            } else {
                // Unknown states only log; mState and the views keep whatever the last handled
                // state set.
                LogUtils.w("DownloadState " + downloadState
                        + " is not supposed to be displayed.");
            }
        }
        // Runs after every branch, including the logging one, but not when data is null, since
        // that case returns first.
        getRootView().requestLayout();
    }

    // 设置底部信息
    @Override
    public void setBottomInfo(CharSequence cs) {
        // Both branches send the trimmed text to the rich view and set the plain view INVISIBLE,
        // not GONE, so its layout space is kept. If there is no rich view, nothing is shown. cs
        // must not be null.
        final TextView txtBottomInfo = getTxtBottomInfo();
        if (txtBottomInfo != null) {
            blockLayoutRequest();
            final RichTxtView txtBottomRichInfo = getTxtBottomRichInfo();
            if (txtBottomRichInfo != null) {
                // The trailing marker chooses MODE_2 and the delta colour; any other text uses
                // MODE_1 and the description colour.
                if (cs.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                    txtBottomRichInfo.setRichTextColor(getActivity().getThemeColor(
                            R.color.item_delta_text));
                    txtBottomRichInfo.setMode(RichTxtView.MODE_2);
                    txtBottomRichInfo.setRichText(cs.toString().trim());
                    txtBottomRichInfo.requestLayout();
                    txtBottomInfo.setText("");
                    txtBottomInfo.setVisibility(View.INVISIBLE);
                } else {
                    txtBottomRichInfo.setMode(RichTxtView.MODE_1);
                    txtBottomRichInfo.setRichTextColor(getActivity().getThemeColor(
                            R.color.update_desc_txt_color));
                    txtBottomRichInfo.setRichText(cs.toString().trim());
                    txtBottomRichInfo.requestLayout();
                    txtBottomInfo.setText("");
                    txtBottomInfo.setVisibility(View.INVISIBLE);
                }
            }
            unblockLayoutRequest();
        }
    }

    /**
     * The second parameter carries setState's stateChanged. The button is re-enabled at the start
     * of every call; states 3 and 10 disable it again only on a transition, so a repeated call in
     * those states leaves it enabled.
     */
    protected void onState(int newState, boolean scaleOperation, float downloadProgress) {
        final AppUpdateInfo appInfo = getData();
        final TextView txtOperation = getOperationTxt();
        if (txtOperation != null && getOperationView() != null) {
            txtOperation.setDuplicateParentStateEnabled(true);
            txtOperation.setEnabled(true);
            getOperationView().setEnabled(true);
        }

        switch (newState) {

            // 下载
            case 4:
            // Codes 4 and 0 share this layout; the progress reset runs only on a transition, so
            // repeated refreshes do not restart it.
            case 0: {
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                if (scaleOperation) {
                    resetProgress();
                }
                setProStatus(0);

                // Apps with appFrom 2 show the label stored on the data instead of the standard
                // download string.
                if (appInfo.getAppFrom() == 2) {
                    setOperationText(appInfo.getDownloadTxt());
                } else {
                    setOperationText(getThemeResources().getString(R.string.download));
                }

                break;
            }
            // 升级
            case 5: {
                // Such apps keep their own label only when the entry is not marked as an update
                // type; otherwise the standard update label is used.
                if (appInfo.getAppFrom() == 2
                        && !appInfo.isUpdateType()) {
                    setOperationText(appInfo.getDownloadTxt());
                } else {
                    setOperationText(getThemeResources().getString(R.string.update));
                }

                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                if (scaleOperation) {
                    setProgress(0, false);
                }
                setProStatus(0);

                break;
            }

            // 已下载，待安装
            case 2: {
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                // The install label and "download complete" text are set only on entry to this
                // state; later calls in the same state change only the pro status.
                if (scaleOperation) {
                    setOperationText(getActivity().getString(R.string.install));
                    setRightProgressIndicator("下载完成");
                }
                setProStatus(1);
                break;
            }
            // 安装中
            case 3: {
                // The bar is forced to full without animation, whatever progress was passed in.
                setProgress(100, false);
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setRightProgressIndicator("");
                setOperationText(getThemeResources().getString(R.string.installing));
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                if (scaleOperation && txtOperation != null
                        && getOperationView() != null) {
                    txtOperation.setDuplicateParentStateEnabled(false);
                    txtOperation.setEnabled(false);
                    getOperationView().setEnabled(false);
                }
                setProStatus(1);
                break;
            }
            // 下载中
            case 1: {

                // The initial progress of a delta download is the baseline for both the bar and
                // the animation check below.
                float downloadedInitialProgress = DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid());
                long size = appInfo.getAppSize();
                StringFormatUtils.formatFileSize(
                        (int) (mDownloadMgr.getDownloadProgress(appInfo.getAid()) * appInfo
                                .getAppSize()), true);

                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                setDowloadedInitialProgress(downloadedInitialProgress);
                // Animation is skipped on the first draw and when progress still equals the
                // initial value, so the bar jumps straight there. Example: initial 0.2, progress
                // 0.2 → no animation; progress 0.37 → setProgress(37, true).
                boolean progressAnim = true;
                if (mIsInitProgress) {// 开始下载的时候不用进度条动画效果
                    progressAnim = false;
                }
                // 当前进度与初始进度相同时不用动画效果
                if (downloadProgress == downloadedInitialProgress) {
                    progressAnim = false;
                }
                // The cast truncates, so 0.999 shows as 99 until the manager reports 1.0.
                setProgress((int) (100 * downloadProgress), progressAnim);
                setMaxDownloadedProgress(size);
                // With the flag inverted, the first call after a transition passes false and later
                // updates in the same state pass true.
                setDownloadedSizeProgress(downloadProgress, !scaleOperation);

                // Without download info the speed text is left as the previous state set it.
                DownloadInfo downloadInfo = mDownloadMgr.getDownloadInfo(appInfo.getAid());
                if (downloadInfo != null) {
                    setRightProgressIndicator(downloadInfo.getCurrentSpeed());
                }
                // 设置进度条上字的颜色
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                setOperationText(getThemeResources().getString(R.string.pause));
                setProStatus(0);

                break;
            }
            // 暂停中
            case 6: {

                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                // 暂停及等待状态设置平滑的已下载进度
                float downloadedInitialProgress = DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid());
                long size = appInfo.getAppSize();

                setDowloadedInitialProgress(downloadedInitialProgress);
                // Paused progress animates except during the init refresh, where the bar is set
                // directly.
                setProgress((int) (100 * downloadProgress), !mIsInitProgress);
                setMaxDownloadedProgress(size);
                setDownloadedInitialProgress(downloadedInitialProgress);
                setDownloadedSizeProgress(downloadProgress, !scaleOperation);

                nonSmoothForDownloadedPause();
                nonSmoothForProgressBarPause();
                setRightProgressIndicator(getActivity().getString(R.string.download_paused));
                // 设置进度条上字的颜色
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                // A suspended download takes precedence; the no-space text appears only when the
                // task is not suspended and its info reports error type 9, which also switches the
                // text colour.
                if (DataPref.getInstance(getActivity()).isSuspendedDownload(appInfo.getAid())) {
                    setRightProgressIndicator("");
                    setDownloadProgressErrorInfo(getActivity().getString(
                            R.string.suspended_task_txt));
                } else {
                    DownloadInfo downloadInfo = DownloadManager.getInstance(getActivity())
                            .getDownloadInfo(appInfo.getAid());
                    if (downloadInfo != null
                            && downloadInfo.getErrorType() == 9) {
                        setRightProgressIndicator("");
                        setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
                        setProgressTextColor(getActivity().getColorRes(R.color.list_no_space));
                    }
                }

                // The operation button carries its own progress copy, always set without animation
                // in this state.
                setOperationInitialProgress(downloadedInitialProgress);
                setOperationProgress((int) (100 * downloadProgress), false);
                setOperationText(getThemeResources().getString(R.string.resume));
                setProStatus(1);
                break;
            }
            // 等待中
            case 7: {

                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                // 暂停及等待状态设置平滑的已下载进度
                long size = appInfo.getAppSize();
                float downloadedInitialProgress = DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid());
                StringFormatUtils.formatFileSize(
                        (int) (mDownloadMgr.getDownloadProgress(appInfo.getAid()) * appInfo
                                .getAppSize()), true);
                setDowloadedInitialProgress(downloadedInitialProgress);
                setProgress((int) (100 * downloadProgress), !mIsInitProgress);
                setMaxDownloadedProgress(size);
                setDownloadedInitialProgress(downloadedInitialProgress);
                setDownloadedSizeProgress(downloadProgress, !scaleOperation);

                nonSmoothForDownloadedPause();
                // Waiting shows a fixed label on the right and leaves the progress-bar smoothing
                // alone; only the downloaded-size smoothing is paused here.
                setRightProgressIndicator("等待中");
                // 设置进度条上字的颜色
                setRightProgressColor(this.getActivity()
                        .getThemeColor(R.color.item_content));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.feature_waiting));
                setProStatus(0);
                break;
            }
            // 下载失败
            case 8: {
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setOperationText(getThemeResources().getString(R.string.retry));
                setRightProgressIndicator("下载失败");
                setRightProgressColor(getActivity().getThemeColor(R.color.red));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                // Progress values are pushed only on a transition; resetProgress runs last in that
                // block, after the bar and size have been set.
                if (scaleOperation) {
                    float downloadedInitialProgress = DownloadManager.getInstance(getActivity())
                            .getDeltaDownloadInitialProgress(getData().getAid());
                    setDowloadedInitialProgress(downloadedInitialProgress);
                    setProgress((int) (100 * downloadProgress), !mIsInitProgress);
                    setMaxDownloadedProgress(appInfo.getAppSize());
                    setDownloadedInitialProgress(downloadedInitialProgress);
                    setDownloadedSizeProgress(downloadProgress, true);
                    nonSmoothForDownloadedPause();
                    resetProgress();
                }
                setProStatus(0);
                break;
            }
            // 已忽略升级
            case STATE_CANCEL_IGNORE: {
                // The button text and layout are applied only on a transition; later refreshes in
                // this state change only the pro status.
                if (scaleOperation) {
                    setOperationText(getActivity()
                            .getString(R.string.cancel_ignored));
                    setCenter_containerVisible(true);
                    setProgressLayVisible(false);
                    setBottomInfoVisible(true);
                }
                setProStatus(0);
                break;
            }
            // 安装失败
            case STATE_INSTALL_FAILED: {

                // The progress comes from the manager, not the parameter, because refreshState
                // passes no progress for this state. This case hides the center info rather than
                // the center container.
                setOperationText(getActivity().getString(R.string.retry));
                setRightProgressIndicator(getActivity().getString(R.string.do_not_install));
                setRightProgressColor(getActivity().getThemeColor(R.color.red));
                setBottomInfoVisible(false);
                setProgressLayVisible(true);
                setCenterInfoVisible(false);

                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setProgress((int) (mDownloadMgr.getDownloadProgress(getData()
                        .getAid()) * 100), false);
                setMaxDownloadedProgress(appInfo.getAppSize());
                setDownloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setDownloadedSizeProgress(mDownloadMgr.getDownloadProgress(getData().getAid()),
                        !scaleOperation);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setProStatus(0);
                break;
            }

            // 空间不足
            case 9: {
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                // The bar is set without animation from the passed progress; the smoothing pauses
                // run only on a transition.
                setProgress((int) (100 * downloadProgress), false);
                setRightProgressIndicator("");
                setDownloadProgressErrorInfo("空间不足");
                // 设置进度条上字的颜色
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.wait_to_check));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                if (scaleOperation) {
                    setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                            .getDeltaDownloadInitialProgress(getData().getAid()));
                    nonSmoothForDownloadedPause(); // 已下载暂停了
                    nonSmoothForProgressBarPause(); // 进度条暂停了
                }
                setProStatus(1);
                break;
            }

            // 检查包名中
            case 10: {
                // Progress is read from the manager here rather than from the parameter, and
                // setProStatus(-1) is used only by this state.
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setProgress((int) (DownloadManager.getInstance(getActivity())
                        .getDownloadProgress(getData().getAid()) * 100), false);
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setRightProgressIndicator(getActivity().getString(R.string.checking));
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));

                setOperationText(getActivity().getString(R.string.please_wait));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                // The button is disabled and the size set only on entry; on later calls the start
                // of onState re-enables it.
                if (scaleOperation) {
                    if (txtOperation != null && getOperationView() != null) {
                        txtOperation.setDuplicateParentStateEnabled(false);
                        txtOperation.setEnabled(false);
                        getOperationView().setEnabled(false);
                    }
                    setMaxDownloadedProgress(appInfo.getAppSize());
                    setDownloadedSizeProgress(downloadProgress, true);
                    nonSmoothForDownloadedPause(); // 已下载暂停了
                    nonSmoothForProgressBarPause(); // 进度条暂停了
                }
                setProStatus(-1);
                break;
            }
            default: {
                // Resetting mState makes the next valid setState count as a change, so its
                // transition-only steps run.
                mState = -1;
                LogUtils.e("Undefined state " + newState);
                return;
            }
        }
        // Reached only by handled states; the default branch returned above.
        lastState = newState;
    }

    @Override
    public View createContentView() {
        // Moves the center progress block below the title. addRule with anchor 0 removes the
        // inherited ABOVE rule so the two do not conflict; the 10dp and 15dp margins are converted
        // to pixels.
        RelativeLayout mLayContent = (RelativeLayout) super.createContentView();
        if (mLayContent != null) {
            RelativeLayout lay_center_progress = getCenterProgress();
            if (lay_center_progress != null
                    && lay_center_progress.getLayoutParams() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lay_center_progress
                        .getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.txt_title);
                    layoutParams.addRule(RelativeLayout.ABOVE, 0);
                    layoutParams.topMargin = mActivity.dip2px(10);
                    layoutParams.bottomMargin = mActivity.dip2px(15);
                }
            }
        }
        return mLayContent;
    }

    /**
     * Unlimited lines show the full text. The animate flag goes on as the "clear" argument, so
     * expandDesc(false, true) ends in setRotate(true, true).
     */
    public void expandDesc(boolean animate, boolean refresh) {
        mTxtUpdateDesc.setMaxLines(Integer.MAX_VALUE);
        if (mIsIgnoreHolder) {// 是不是“忽略更新”
            mLayOptionMenu.setVisibility(View.GONE);
        } else {
            mLayOptionMenu.setVisibility(View.VISIBLE);
        }
        setArrowResAndVisibility(View.VISIBLE, animate, refresh);
    }

    /**
     * Collapsing always hides the option menu, ignore holder or not; collapseDesc(true, true) ends
     * in setRotate(false, true).
     */
    public void collapseDesc(boolean animate, boolean refresh) {
        mTxtUpdateDesc.setMaxLines(1);
        mLayOptionMenu.setVisibility(View.GONE);
        setArrowResAndVisibility(View.VISIBLE, animate, refresh);
    }

    /**
     * Any running animation is cleared first. Rotation is applied only when the arrow is made
     * visible, using the inverse of clear; hidden arrows keep their last rotation.
     */
    public void setArrowResAndVisibility(int visibility, boolean clear, boolean refresh) {
        if (mArrow != null) {
            mArrow.clearAnimation();
            if (visibility == View.VISIBLE) {
                mArrow.setRotate(!clear, refresh);
            }
            mArrow.setVisibility(visibility);
        }
    }

    @Override
    protected boolean isBodyBottomViewDefaultHide() {
        return false;
    }

    @Override
    protected int getBodyBottomLeftMargin() {
        return 0;
    }

    @Override
    protected int getBodyBottomLeftPadding() {
        return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

    @Override
    protected int getBodyBottomRightMargin() {
        return 0;
    }

    @Override
    protected int getBodyBottomRightPadding() {
        return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

    @Override
    public View createBodyBottomView() {

        View layContent;
        RelativeLayout layOption;

        // Views found here are read by setUpdateDescText, setUpdateTime, expandDesc and the option
        // setters, so those must not run before this method.
        layContent = inflate(R.layout.update_option_menu);

        mBtnOptions = new ArrayList<View>();

        if (layContent != null) {
            mLayUpdateDesc = (LinearLayout) layContent.findViewById(R.id.lay_update_desc);

            mLayOptionMenu = (LinearLayout) layContent.findViewById(R.id.lay_option_menu);

            // The whole bottom area routes clicks to onClick, which expands or collapses when the
            // id matches grp_bottom.
            layContent.setOnClickListener(this);

            // The ignore row is both the list's index-0 entry (OPTION_IGNORE) and the view onClick
            // compares ids against.
            layOption = mLayIgnore = (RelativeLayout) layContent.findViewById(R.id.lay_ignore);
            mBtnOptions.add(layOption);
            mLayIgnore.setOnClickListener(this);

            mTxtUpdateDesc = (TextView) layContent.findViewById(R.id.txt_update_desc);

            mTxtUpdateTime = (TextView) layContent.findViewById(R.id.txt_update_desc_title);

            mArrow = (RotateButton) layContent.findViewById(R.id.iv_arrow);
            mArrow.setImageResource(R.drawable.arrow_up);
            mArrow.setIsUpArrow(false);
        }

        return layContent;
    }

    /**
     * Removes the root background and repeats the theme list-item background on the container, so
     * the tiled image fills rows of any height.
     */
    private void initView() {
        // 隐藏右侧图片
        hideIdentifieImage();
        setCenterWithImgContainerVisible(false);
        setCenterInfoWidth(ViewGroup.LayoutParams.FILL_PARENT);
        getRootView().setBackgroundDrawable(null);
        getContainer().setBackgroundDrawable(GraphicUtils
                .getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item)));

    }

    @Override
    public Object getIconKey() {
        return getData().getIconUrl();
    }

    @Override
    public String getIconGifUrl() {
        return getData().getIconGifUrl();
    }

    @Override
    public Object getDecorKey() {
        // Empty strings become null, so rows without a corner icon get no decor key.
        String decor = getData().getCornerIconUrl();
        if (StringUtils.isEmpty(decor)) {
            decor = null;
        }
        return decor;
    }

    @Override
    public boolean showProgress() {
        return true;
    }

    @Override
    public Drawable loadInBackground(Object key) {

        // A GIF icon key goes through the GIF loader; every other key is loaded as a static image.
        if (key.equals(getIconGifUrl())) {
            return this.getGifIcon(getIconGifUrl(),
                    AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
        }

        // The key's hashCode names the cached file: the local copy is tried first and downloaded
        // only on a miss. The key must be a String for the download cast.
        String id = String.valueOf(key.hashCode());

        Drawable result = AsyncImageLoader.loadLocalImage(getActivity(),
                id, false, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
        if (result != null) {
            return result;
        }

        return AsyncImageLoader.downloadImage(getActivity(), id,
                (String) key, false,
                AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // super.onClick runs first for shared handling. The ignore row reports OPTION_IGNORE to
        // the listener, if one is set; the bottom group toggles the description.
        if (v.getId() == mLayIgnore.getId()) {

            if (mOnExpandItemClickListener != null) {
                mOnExpandItemClickListener.onExpandItemClick(OPTION_IGNORE, this);
            }

        } else if (v.getId() == R.id.grp_bottom) {
            changeExpandView();
        }
    }

    public void setTxtDescription() {
        // A null status means the row has never been measured, so the decision is put off until
        // after layout, when the TextView has a width.
        if (getData().getExpandStatus() == null) {
            final String updateDes = getData().getUpdateDes();
            mTxtUpdateDesc.setText(updateDes);
            mTxtUpdateDesc.setMaxLines(1);
            final AppInfo info = getData();
            // 布局完成后按文字宽度估算行数，决定是否显示展开箭头
            mTxtUpdateDesc.post(new Runnable() {

                @Override
                public void run() {
                    // Estimates the line count from text width over content width. Example: text
                    // 450px, width 200px → 2, and 2*200−450 < 0 adds 1, giving 3. A text with a
                    // line break that fits (150 < 200) starts at 0 and becomes 2, so the arrow
                    // still shows.
                    float dscrLineWidth = UpdateItemHolder.this.mTxtUpdateDesc.getPaint()
                            .measureText(updateDes);
                    float finalWidth = UpdateItemHolder.this.mTxtUpdateDesc.getWidth()
                            - UpdateItemHolder.this.mTxtUpdateDesc.getPaddingLeft()
                            - UpdateItemHolder.this.mTxtUpdateDesc.getPaddingRight();
                    int lineCount = (int) (dscrLineWidth / finalWidth);
                    if (updateDes.contains("\r") || updateDes.contains("\n")
                            || updateDes.contains("\r\n")) {
                        if (lineCount == 0 && dscrLineWidth < finalWidth) {
                            lineCount += 2;
                        } else {
                            if (lineCount * finalWidth - dscrLineWidth < 0) {
                                lineCount += 1;
                            }
                        }
                    } else {
                        if (lineCount * finalWidth - dscrLineWidth < 0) {
                            lineCount += 1;
                        }
                    }

                    // One line or fewer hides the arrow and stores NONE; more stores COLLAPSED, so
                    // later binds take the cheap branches below.
                    if (lineCount <= 1) {
                        UpdateItemHolder.this.setArrowResAndVisibility(View.INVISIBLE,
                                false, false);
                        info.setExpandStatus(BaseAppInfo.ExpandStatus.NONE);
                    } else {
                        UpdateItemHolder.this.setArrowResAndVisibility(View.VISIBLE, false,
                                false);
                        info.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
                    }
                }
            });
        } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
            // Stored statuses restore the text, line limit and arrow directly, with no measuring.
            mTxtUpdateDesc.setText(getData().getUpdateDes());
            mTxtUpdateDesc.setMaxLines(Integer.MAX_VALUE);
            setArrowResAndVisibility(View.VISIBLE, true, false);
        } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            final String updateDes = getData().getUpdateDes();
            mTxtUpdateDesc.setText(updateDes);
            mTxtUpdateDesc.setMaxLines(1);
            setArrowResAndVisibility(View.VISIBLE, false, false);
        } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.NONE) {
            mTxtUpdateDesc.setText(getData().getUpdateDes());
            mTxtUpdateDesc.setMaxLines(1);
            setArrowResAndVisibility(View.INVISIBLE, true, false);
        }
    }

    private void changeExpandView() {
        // EXPAND goes to COLLAPSED, COLLAPSED goes to EXPAND and scrolls, and anything else (null
        // or NONE) is set to NONE with the arrow hidden.
        if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
            collapseDesc(true, true);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
        } else if (getData().getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            expandDesc(false, true);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.EXPAND);

            // 展开后若条目超出列表可见区域底部，则滚动使其完整显示
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    final View rootview = UpdateItemHolder.this.getRootView();
                    AbsListView listView = null;

                    if (getAdapter() != null) {
                        listView = getAdapter().getListView();
                        if (listView instanceof SectionListView) {
                            SectionListView list = (SectionListView) listView;

                            // Example: list height 1000 with a 100px bottom overlay gives bottom
                            // 900; a row at top 700 and height 300 ends at 1000 > 900, so it is
                            // selected at offset 600 and its bottom lines up with 900.
                            final int bottom = list.getHeight() - list.getBottomOverlayHeight();

                            final int height = rootview.getHeight();
                            final int pos = UpdateItemHolder.this.getPosition();

                            if (rootview.getTop() + height > bottom) {
                                // Adds the header count because setSelectionFromTop uses list
                                // positions, which include header views.
                                list.setSelectionFromTop(pos + list.getHeaderViewsCount(),
                                        bottom - height);
                            }
                        }

                    }
                }
            });

        } else {
            // Covers both null and NONE, so a click on an unmeasured row fixes it at one line with
            // no arrow.
            mTxtUpdateDesc.setMaxLines(1);
            setArrowResAndVisibility(View.INVISIBLE, true, false);
            getData().setExpandStatus(BaseAppInfo.ExpandStatus.NONE);
        }
    }
}
