/*
 * Renders one download-list row and its expandable option menu (delete, cancel, details) for a
 * DownloadInfo, keeping the row in step with the download manager. Binding, through the
 * constructor or setData, calls refreshState, which reads the task state from DownloadManager, or
 * installed and update versions from AppManager, and turns it into a display state. setState
 * records that state in mState, works out whether it changed and hands off to onState, which sets
 * progress bars, status texts and menu entries for that state. Clicks on the operation view and
 * menu entries go through onClick to two listener interfaces. getIconKey and loadInBackground pick
 * and load the row icon from a URL, a local cache or the downloaded package file.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.LocalPackageManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The holder is its own click listener: createBodyBottomView registers it on the three menu
 * layouts, and onClick also matches the operation view.
 */
public class DownloadInfoHolder extends BaseAppItemHolder<DownloadInfo> implements MarqueeItem,View.OnClickListener {

    /**
     * Called from onClick when the operation view is tapped; the holder is passed so the receiver
     * can read getState and getData to decide what the tap means.
     */
    public static interface OnOperationClickListener {
        public void onDownloadOperationClick(DownloadInfoHolder info);
    }
    
    /**
     * Receives one of the OPTION_* codes according to which menu layout was tapped.
     */
    public interface OnExpandItemClickListener {
		public void onExpandItemClick(int option, DownloadInfoHolder info);
	}

    /**
     * These codes are also indices into mBtnOptions, so they must match the order in which
     * createBodyBottomView adds the delete, cancel and details parent views (0, 1, 2).
     */
    public static final int OPTION_DELETE = 0;
    public static final int OPTION_CANCEL = 1;
    public static final int OPTION_DETAILS = 2;

    /**
     * Named display states; onState also handles the bare display states 1 to 10, and these values
     * sit above that range so the two sets do not overlap.
     */
    public static final int STATE_INSTALLED = 11;
    public static final int STATE_INSTALL_FAILED = 12;
    public static final int STATE_UPDATE = 13;
    public static final int STATE_DOWNLOAD = 14;
    
    /**
     * Last display state passed to setState; setState compares against it to decide whether menu
     * entries need reconfiguring, and it is -1 after init or after onState meets an undefined
     * state.
     */
    protected int mState;

    /**
     * Passed negated as the second argument of setProgress in the waiting, running, paused and
     * failed states; it is set true on bind, in onInstalledState and when waiting or paused is
     * entered.
     */
    protected boolean mIsInitProgress;

    private DownloadManager mDownloadMgr;
    private AppManager mAppMgr;
    private OnOperationClickListener mOnOperationClickListener;
    private OnExpandItemClickListener mOnExpandItemClickListener;

    /**
     * The managers must be fetched before init, because init calls refreshState, which reads
     * mDownloadMgr and mAppMgr.
     */
    public DownloadInfoHolder(MarketBaseActivity activity, ImageListAdapter al, DownloadInfo data) {
        super(activity, al, data);
        mDownloadMgr = DownloadManager.getInstance(activity);
        mAppMgr = AppManager.getInstance(activity);

        init();
    }

    public int getState() {
        return mState;
    }

    /**
     * The flag and resetProgress clear what the previously bound item left on the progress bar
     * before refreshState draws the new item, since holders are rebound with new data.
     */
    @Override
    public void setData(DownloadInfo info) {
        super.setData(info);
        mIsInitProgress = true;
        resetProgress();
        refreshState();
    }

    public void setOnOperationDownloadClickListener(OnOperationClickListener listener) {
        mOnOperationClickListener = listener;
    }
    
    public void setOnExpandItemClickListener(OnExpandItemClickListener l) {
    	mOnExpandItemClickListener = l;
    }
    
    /**
     * Null until createBodyBottomView runs; it holds the parent containers of the menu entries,
     * indexed by OPTION_DELETE, OPTION_CANCEL and OPTION_DETAILS, so valid indices are 0 to 2.
     */
    private List<View> mBtnOptions;
    
    /**
     * Does nothing until the menu has been created; hiding uses GONE, so a hidden entry takes no
     * space in the menu row.
     */
    @Override
    public void setOptionItemVisibility(int option, boolean visible) {
    	if (mBtnOptions != null) {
			View v = mBtnOptions.get(option);
			if (v != null) {
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
    	}
    }
    
    /**
     * Acts only when the entry is a RelativeLayout with a child at index 0; both that child and
     * the container get the flag, so the icon or text inside greys out along with the clickable
     * area.
     */
    @Override
    public void setOptionItemEnabled(int option, boolean enabled) {
    	if (mBtnOptions != null) {
			View v = mBtnOptions.get(option);
			if (v != null) {
				if (v instanceof RelativeLayout) {
					View childView = ((RelativeLayout)v).getChildAt(0);
					if (childView != null) {
						childView.setEnabled(enabled);
						v.setEnabled(enabled);
					}
				}
			}
    	}
    }
    
    /**
     * A progress of -1 stands for "no progress supplied", and operation enablement defaults to
     * false.
     */
    public void setState(int state) {
        setState(state, -1);
    }

    public void setState(int state, float progress) {
        setState(state, progress, false);
    }

    /**
     * Clickable menu layouts compared by identity in onClick; they are distinct from the *_parent
     * containers kept in mBtnOptions.
     */
    private RelativeLayout mLayDelete;
    private RelativeLayout mLayCancel;
    private RelativeLayout mLayDetail;
    /**
     * Changes the clickable details layout, not its parent in mBtnOptions, and must only be called
     * after createBodyBottomView has assigned mLayDetail.
     */
    public void setDetailVisible(boolean visible) {
    	if (visible)  {
    		mLayDetail.setVisibility(View.VISIBLE);
    	} else {
    		mLayDetail.setVisibility(View.GONE);
    	}    	
    }
    
    protected void setState(int state, boolean enabled) {
        setState(state, -1, enabled);
    }

    /**
     * stateChange is computed before mState is overwritten; for example, two progress ticks in
     * running state give true then false, so the second tick only moves progress and leaves the
     * menu alone.
     */
    protected void setState(int state, float progress, boolean enabled) {
        boolean stateChange = mState != state;
        mState = state;
        setOperationEnabled(enabled);

        onState(state, stateChange, progress, enabled);
    }
    
    /**
     * Starting mState at -1 makes the first setState always report a change, so the first state
     * applied sets the menu entries fully.
     */
    private void init() {
        mState = -1;
        mIsInitProgress = true;
        // The center image container is hidden and the center info stretched to the full row width
        // before the first state is drawn.
        setCenterWithImgContainerVisible(false);
        setCenterInfoWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        
        refreshState();
    }

    public void refreshState() {
        refreshState(null);
    }

    /**
     * A null argument means "ask the download manager"; callers that already know the task state
     * can pass it in to skip that lookup.
     */
    public void refreshState(Integer currentState) {
        DownloadInfo data = getData();
        if (data == null) {
            return;
        }

        long aid = data.getAid();
        if (currentState == null) {
            currentState = mDownloadMgr.getDownloadState(aid);
        }
        // No task is known for this aid: an item with file type 3 is shown as installed, and any
        // other item keeps whatever the row already shows.
        if (currentState == null) {
            if (data.getFileType() == 3) {
                setState(STATE_INSTALLED, true);
            }

            return;
        }

        // 下载任务状态映射为列表项显示状态
        if (currentState == 1) {
            // Manager code 1 is shown as display state 1 (running), and the progress fraction
            // comes from the manager, not from the bound DownloadInfo.
            setState(1, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 3) {
            // Codes 3, 2, 4, 8 and 9 map to display states 6, 7, 8, 9 and 10 (paused, waiting,
            // failed, insufficient space, verifying in onState's labels), each with the manager's
            // current progress.
            setState(6, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 2) {
            setState(7, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 4) {
            setState(8, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 8) {
            setState(9, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 9) {
            setState(10, mDownloadMgr.getDownloadProgress(aid), true);
        } else if (currentState == 10) {
            setState(STATE_INSTALL_FAILED, true);
        } else if (currentState == 5
                || currentState == 6) {
            // Codes 5 and 6 share the install decision below; only code 5 while the manager
            // reports the package as installing gives display state 3 (installing).
            if (currentState == 5
                    && mDownloadMgr.isInstalling(aid)) {
                setState(3, true);
            } else {
                // A null installed version means the package is not on the device, which falls
                // through to display state 2 (install button).
                Integer versionCode = mAppMgr.getInstalledVersion(data.getPackageName());
                boolean installed = versionCode != null;
                if (installed) {
                    AppUpdateInfo appUpdate = mAppMgr
                            .getAppUpdateByPackageName(data.getPackageName());
                    // Without update info the row is installed only when the downloaded and
                    // installed version codes are equal; installed 10 and downloaded 10 gives
                    // installed, while downloaded 12 (or 8) gives state 2 so the download can be
                    // installed.
                    if (appUpdate == null) {// 没有应用更新信息
                        // 比较安装版本和下载版本
                        if (data.getAppVersionCode() == versionCode) {
                            setState(STATE_INSTALLED, true);
                        } else {
                            setState(2, true);
                        }

                    } else {
                        // Example with installed 10 and update 12: downloaded 10 gives installed,
                        // downloaded 12 gives state 2 (install the ready update), and downloaded
                        // 11 gives STATE_UPDATE so a newer version can be fetched.
                        if (versionCode < appUpdate.getAppVersionCode()) { // 安装版本小于有更新版本
                            // 比较安装版本和下载版本
                            if (data.getAppVersionCode() == versionCode) {// 相同,安装完成

                                setState(STATE_INSTALLED, true);
                            } else {
                                // 比较下载版本和有更新版本
                                if (data.getAppVersionCode() == appUpdate.getAppVersionCode()) {// 相同
                                    setState(2, true);
                                } else {// 下载版本与更新版本不同
                                    setState(STATE_UPDATE, true);
                                }
                            }
                        } else {// 安装版本>=有更新版本
                            // When the installed version already meets the update, only a
                            // downloaded version older than the installed one shows the install
                            // button; an equal or newer one shows installed.
                            if (data.getAppVersionCode() < versionCode) { // 下载版本较低
                                setState(2, true);
                            } else {
                                setState(STATE_INSTALLED, true);
                            }
                        }
                    }
                } else {
                    setState(2, true);
                }
            }
        } else {
            // Other task states are only logged; mState and the views are left unchanged.
            LogUtils.w("DownloadState " + currentState + " is not supposed to be displayed.");
        }

    }

    /**
     * progress is a fraction that setProgress receives as a whole percent, so 0.375 becomes 37;
     * stateChange limits menu toggles to the moment a state is entered, so repeated updates in one
     * state only touch progress and texts.
     */
    protected void onState(int state, boolean stateChange, float progress, boolean enabled) {

        DownloadInfo info = getData();

        // getData is used without a null check here, so onState relies on data being bound;
        // refreshState returns early when it is not.
        LogUtils.w(info.getAppName() + " onState "+ state + "," + stateChange + ",vn "+ info.getAppVersionName()+",progress "+progress);
        switch (state) {
            // The operation text and view are disabled only on entry; duplicate-parent-state is
            // turned off first so the text keeps its own disabled look instead of following its
            // parent.
            case 3: {// 安装中
                onInstalledState(stateChange, info,
                        getThemeResources().getString(R.string.installing));
                if (stateChange) {// 不可点
                    if (mTxtOp!=null && getOperationView()!=null) {
                        mTxtOp.setDuplicateParentStateEnabled(false);
                        mTxtOp.setEnabled(false);
                        getOperationView().setEnabled(false);
                    }
                    
                    setOptionItemVisibility(OPTION_DELETE, true);
                    setOptionItemVisibility(OPTION_CANCEL, false);
                }
                // Delete is visible while installing but disabled on every call, not just on
                // entry.
                setOptionItemEnabled(OPTION_DELETE, false);
                setProStatus(1);
            }
                break;
            // Installed, update and download rows share onInstalledState and differ only in the
            // operation text and the setProStatus value.
            case STATE_INSTALLED: {// 已安装
                onInstalledState(stateChange, info, getActivity().getString(R.string.open));
                setProStatus(2);
            }
                break;
            case STATE_UPDATE: {// 有更新
                onInstalledState(stateChange, info, getActivity().getString(R.string.update));
                setProStatus(0);
            }
                break;
            case STATE_DOWNLOAD: {// 下载
                onInstalledState(stateChange, info, getActivity().getString(R.string.download));
                setProStatus(0);
            }
                break;
            // The bar percent is read from the manager rather than from the progress argument,
            // because this state is reached through setState without a progress value.
            case STATE_INSTALL_FAILED: {// 安装,失败
                setOperationText(getActivity().getString(R.string.retry));
                setRightProgressIndicator(getActivity().getString(R.string.do_not_install));
                setRightProgressColor(getActivity().getThemeColor(R.color.red));
                setBottomInfoVisible(false);
                setProgressLayVisible(true);
                setCenterInfoVisible(false);
                setOptionItemVisibility(OPTION_DELETE, true);
                setOptionItemEnabled(OPTION_DELETE, true);
                setOptionItemVisibility(OPTION_CANCEL, false);
                setCenterRightInfoVisible(true);
                
                // A retry button with a red "do not install" indicator; delete is offered and
                // cancel hidden.
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setProgress((int) (100 * mDownloadMgr.getDownloadProgress(getData().getAid())),
                        false);

                setMaxDownloadedProgress(info.getAppSize());
                setDownloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setDownloadedSizeProgress(progress, !stateChange);
                
                setProStatus(0);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
            }
                break;
            // Waiting shows cancel instead of delete and marks progress as initial on entry, so
            // the next running tick draws without the !mIsInitProgress flag.
            case 7: {// 等待
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                if (stateChange) {
                    setOptionItemVisibility(OPTION_DELETE, false);
                    setOptionItemEnabled(OPTION_DELETE, true);
                    setOptionItemVisibility(OPTION_CANCEL, true);
                    mIsInitProgress = true;
                }
                long appSize = info.getAppSize();
                float initialProgress = DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid());
                String awaitingSize = StringFormatUtils.formatFileSize(info.getAppSize());
                String formatFileDownloadedSize = StringFormatUtils
                        .formatFileSize((int) (mDownloadMgr.getDownloadProgress(info.getAid())
                                                * info.getAppSize()), true);

                setDowloadedInitialProgress(initialProgress);
                setProgress((int) (100 * progress), !mIsInitProgress);
                setMaxDownloadedProgress(appSize);
                
                setMaxDownloadedProgress(info.getAppSize());
                setDownloadedInitialProgress(initialProgress);
                setDownloadedSizeProgress(progress, true);

                // Called after the size progress is set, as in the paused and failed states.
                nonSmoothForDownloadedPause();
                
                setRightProgressIndicator("等待中");
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.waiting));

                setProStatus(0);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
            }
                break;
            // The cancel entry takes the enabled flag passed to setState, so callers can show it
            // but block it.
            case 1: {// 运行中
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setOperationText(getActivity().getString(R.string.pause));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                if (stateChange) {
                    setOptionItemVisibility(OPTION_CANCEL, true);
                    setOptionItemEnabled(OPTION_CANCEL, enabled);
                    setOptionItemVisibility(OPTION_DELETE, false);
                }

                long appSize = info.getAppSize();
                float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
                String awaitingSize = StringFormatUtils.formatFileSize(info.getAppSize());
                String formatFileDownloadedSize = StringFormatUtils.formatFileSize(
                        			(int) (mDownloadMgr.getDownloadProgress(info.getAid()) * info.getAppSize() ), 
                        			true);

                setDowloadedInitialProgress(initialProgress);
                // The bar moves with the flag only after the first tick and once progress differs
                // from the delta initial progress; for example, resuming at 0.25 with initial 0.25
                // draws directly.
                setProgress((int) (100 * progress), !mIsInitProgress && initialProgress != progress);
                // The size counter is set only for a known positive app size, which keeps a zero
                // maximum out of the size progress.
                if (appSize > 0) {
                    setMaxDownloadedProgress(appSize);
                    setDownloadedSizeProgress(progress, !stateChange);
                }
                
                // Speed text comes from the manager's own DownloadInfo for this aid; if that is
                // null, the previous indicator text stays.
                DownloadInfo downloadInfo = mDownloadMgr.getDownloadInfo(info.getAid());
                if (downloadInfo != null) {
                	setRightProgressIndicator(downloadInfo.getCurrentSpeed());
                }

                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));

                setProStatus(0);
            }
                break;
            // The finished download shows version and size in the center and bottom rows, hides
            // progress, and swaps cancel for an enabled delete.
            case 2: {// 下载完成
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);

                setOperationText(getActivity().getString(R.string.install));

                setRightProgressIndicator("下载完成");
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                
                setCenterInfo(getActivity().getString(R.string.version) + info.getAppVersionName());

                setCenterInfoColor(getActivity().getColorRes(R.color.item_content));

                setBottomInfo(StringFormatUtils.formatFileSize(info.getAppSize()));

                setOptionItemVisibility(OPTION_DELETE, true);
                setOptionItemEnabled(OPTION_DELETE, true);
                setOptionItemVisibility(OPTION_CANCEL, false);

                setProStatus(1);
            }
                break;
            // Verifying locks the operation button on entry the same way as installing, and keeps
            // delete visible but disabled.
            case 10: {// 校验中
                setMaxDownloadedProgress(info.getAppSize());
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setDownloadedSizeProgress(progress, !stateChange);
                setProgress((int) (100 * mDownloadMgr.getDownloadProgress(getData().getAid())),
                        false);
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                setOperationText(getActivity().getString(R.string.please_wait));
                setRightProgressIndicator(getActivity().getString(R.string.checking));
                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                
                if (stateChange) {
                    if (mTxtOp!=null && getOperationView()!=null) {
                        mTxtOp.setDuplicateParentStateEnabled(false);
                        mTxtOp.setEnabled(false);
                        getOperationView().setEnabled(false);
                    }
                    setOptionItemVisibility(OPTION_DELETE, true);
                    setOptionItemEnabled(OPTION_DELETE, false);
                    setOptionItemVisibility(OPTION_CANCEL, false);
                }
                setProStatus(-1);
            }
                break;
            // Insufficient space replaces the indicator with an error text and keeps cancel, not
            // delete, available.
            case 9: {// 空间不足
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid()));
                setProgress((int) ((100 * mDownloadMgr.getDownloadProgress(getData().getAid()))),
                        false);
                setRightProgressIndicator("");
                setDownloadProgressErrorInfo("空间不足");

                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.wait_to_check));

                if (stateChange) {
                    setCenterRightInfoVisible(false);
                    setOptionItemVisibility(OPTION_DELETE, false);
                    setOptionItemVisibility(OPTION_CANCEL, true);
                }
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                setProStatus(1);
            }
				break;

            // The operation progress is also set from percentDownloaded so the button shows how
            // far the paused download got.
            case 6: {// 暂停
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                setOperationText(getActivity().getString(R.string.resume));

                if (stateChange) {
                    setOptionItemVisibility(OPTION_DELETE, false);
                    setOptionItemEnabled(OPTION_DELETE, enabled);
                    setOptionItemVisibility(OPTION_CANCEL, true);
                    mIsInitProgress = true;
                }

                float initialProgress = DownloadManager.getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(getData().getAid());
                String awaitingSize = StringFormatUtils.formatFileSize(info.getAppSize());
                String formatFileDownloadedSize = StringFormatUtils
                        .formatFileSize((int) (mDownloadMgr.getDownloadProgress(info.getAid())
                                                * info.getAppSize()), true);

                setDowloadedInitialProgress(initialProgress);
                // Computed once so the bar and the operation button show the same percent.
                int percentDownloaded = (int) (progress * 100);
                setProgress(percentDownloaded, !mIsInitProgress);

                setMaxDownloadedProgress(info.getAppSize());
                setDownloadedInitialProgress(initialProgress);
                setDownloadedSizeProgress(progress, !stateChange);

                nonSmoothForDownloadedPause();
                nonSmoothForProgressBarPause();

                setRightProgressColor(getActivity().getThemeColor(R.color.item_content));

                // The status line has one of three sources in priority order: a suspended flag in
                // DataPref, then error type 9 (no-space text), then downloaded over total size;
                // for example, 0.4 of 50,000,000 bytes formats 20,000,000 as the downloaded part.
                if (DataPref.getInstance(getActivity()).isSuspendedDownload(info.getAid())) {
                    setRightProgressIndicator("");
                    setDownloadProgressErrorInfo(getActivity().getString(R.string.suspended_task_txt));
                    setProgressTextColor(getActivity().getThemeColor(R.color.item_content));
                }
                else if(info.getErrorType()==9){
                	setRightProgressIndicator("");
                	setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
                	setProgressTextColor(getActivity().getColorRes(
                			R.color.list_no_space));
                	
                }else{
                	setRightProgressIndicator(getActivity().getString(R.string.download_paused));
                	String totalSize = StringFormatUtils.formatFileTotalSize(info.getAppSize());
                	String downloadedSize = StringFormatUtils.formatFileDownloadedSize((int) (mDownloadMgr.getDownloadProgress(info.getAid())
                			* info.getAppSize() ));
                	setDownloadProgressErrorInfo(downloadedSize+"/"+totalSize);
                	setProgressTextColor(getActivity().getColorRes(
                			R.color.item_content));
                }
                setOperationInitialProgress(initialProgress);
                setOperationProgress(percentDownloaded, false);
                setOperationText(getThemeResources().getString(R.string.resume));
                setProStatus(1);
            }
                break;

            // A failed download always draws from an initial progress of 0, and on entry
            // resetProgress runs after the bar was drawn, clearing it until the next update.
            case 8: {// 下载失败
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);

                setOperationText(getThemeResources().getString(R.string.retry));
                setRightProgressIndicator("下载失败");
                setRightProgressColor(getActivity().getColorRes(R.color.red));

                setDowloadedInitialProgress(0.0F);
                setProgress((int) (100 * progress), !mIsInitProgress);
                setMaxDownloadedProgress(info.getAppSize());
                setDownloadedInitialProgress(0.0F);
                setDownloadedSizeProgress(progress, true);
                nonSmoothForDownloadedPause();
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));

                if (stateChange) {
                    DownloadManager.getInstance(getActivity())
                            .getDeltaDownloadInitialProgress(getData().getAid());
                    setOptionItemVisibility(OPTION_DELETE, false);
                    setOptionItemEnabled(OPTION_DELETE, enabled);
                    setOptionItemVisibility(OPTION_CANCEL, true);
                    resetProgress();
                }
                setProStatus(0);
            }
                break;

            // Resetting mState to -1 makes the next valid state count as a change, so menu entries
            // are configured again.
            default:
            	mState = -1;
                LogUtils.e("Undefined state "+ state);
                break;
        }
    }

    /**
     * Shared by installing, installed, update and download: delete is shown and enabled, the
     * progress layout gives way to version and size, and mIsInitProgress is set so a later
     * download state starts with a fresh bar.
     */
    protected void onInstalledState(boolean stateChange, DownloadInfo info, CharSequence text) {
        setOptionItemVisibility(OPTION_DELETE, true);
        setOptionItemEnabled(OPTION_DELETE, true);
        setOptionItemVisibility(OPTION_CANCEL, false);

        setCenter_containerVisible(true);
        setProgressLayVisible(false);
        setBottomInfoVisible(true);
        // The bar is zeroed only on entry, so repeated refreshes in the same state skip the extra
        // progress call.
        if (stateChange) {
            setProgress(0, false);
        }
        setOperationText(text);
        mIsInitProgress = true;

        setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
        setRightProgressIndicator("");

        setCenterInfo(getActivity().getThemeString(R.string.version) + info.getAppVersionName());

        setCenterInfoColor(getActivity().getColorRes(R.color.item_content));

        setBottomInfo(StringFormatUtils.formatFileSize(info.getAppSize()));
    }

    /**
     * Moves the progress block below the title; a RelativeLayout rule with anchor 0 removes the
     * ABOVE rule the base layout may have set.
     */
    @Override
    public View createContentView() {
        RelativeLayout layout = (RelativeLayout)super.createContentView();
        if (layout != null) {
            RelativeLayout layProgress = getCenterProgress();
            if (layProgress != null && layProgress.getLayoutParams()!=null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layProgress.getLayoutParams();
                if (params != null) {
                    params.addRule(RelativeLayout.BELOW, R.id.txt_title);
                    params.addRule(RelativeLayout.ABOVE, 0);

                    // Margins are given in dp and converted to pixels through the activity.
                    params.topMargin = mActivity.dip2px(10);
                    params.bottomMargin = mActivity.dip2px(15);
                }
            }
        }
        
        return layout;
    }
    
    /**
     * The add order below defines the OPTION_* indices used by setOptionItemVisibility and
     * setOptionItemEnabled.
     */
    @Override
    public View createBodyBottomView() {
    	View v = View.inflate(getThemeContext(), R.layout.download_option_menu,
				null);
		mBtnOptions = new ArrayList<View>();
    	if (v != null) {
    		mLayDelete = (RelativeLayout) v.findViewById(R.id.lay_delete);
    		mLayDelete.setOnClickListener(this);
			mLayCancel = (RelativeLayout) v.findViewById(R.id.lay_cancel);
			mLayCancel.setOnClickListener(this);
			mLayDetail = (RelativeLayout) v.findViewById(R.id.lay_details);
			mLayDetail.setOnClickListener(this);
			
			mBtnOptions.add(v.findViewById(R.id.lay_delete_parent));
			mBtnOptions.add(v.findViewById(R.id.lay_cancel_parent));
			mBtnOptions.add(v.findViewById(R.id.lay_details_parent));
		}
    	
	    return v;
    }

	/**
	 * Each branch needs its listener; a tap with no listener set is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v==getOperationView() && mOnOperationClickListener!=null) {
			mOnOperationClickListener.onDownloadOperationClick(this);
		} else if (v == mLayDelete && mOnExpandItemClickListener != null) {
			mOnExpandItemClickListener
					.onExpandItemClick(OPTION_DELETE, this);
		} else if (v == mLayDetail && mOnExpandItemClickListener != null) {
			mOnExpandItemClickListener
					.onExpandItemClick(OPTION_DETAILS, this);
		} else if (v == mLayCancel && mOnExpandItemClickListener != null) {
			mOnExpandItemClickListener
					.onExpandItemClick(OPTION_CANCEL, this);
		}
	}

    /**
     * For file type 6 in download state 5 or 6 with no icon URL, the APK path becomes the key so
     * the icon is read from the package file; otherwise the URL is the key.
     */
    @Override
    public Object getIconKey() {
        String iconUrl = getData().getIconUrl();
        if (StringUtils.isEmpty(iconUrl) && getData().getFileType() == 6
                && ((getData().getDownloadState() == 5)
                        || getData().getDownloadState() == 6)) {
        		return getData().getApkPath();
        
        }
        return iconUrl;
    }
    
    @Override
    public String getIconGifUrl() {
        return getData().getIconGifUrl();
    }

    /**
     * Runs off the UI thread for the key from getIconKey: the GIF URL loads an animated icon, a
     * package-file item reads its icon from the APK, and anything else is looked up in the local
     * cache before downloading.
     */
    @Override
    public Drawable loadInBackground(Object data) {
        if (data == null)
            return null;

        if (data.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        }
        
        Drawable image = null;
        if (StringUtils.isEmpty(getData().getIconUrl())
                && getData().getFileType() == 6
                && ((getData().getDownloadState() == 5)
                        || getData().getDownloadState() == 6)) {
            // 从安装包读取图标
            image = (Drawable) LocalPackageManager.showUninstallAPKIcon(getActivity(),
                    getData().getApkPath(), true);

        } else {
            String iconUrl = (String) data;
            // URLs starting with "http" are cached under their hash code, other paths under their
            // last segment; "icons/a.png" becomes "a.png", and a path without "/" keeps the hash
            // name.
            String fileName = String.valueOf(data.hashCode());
            if (!iconUrl.startsWith("http")) {
                int index = iconUrl.lastIndexOf("/");
                if (index != -1) {
                    fileName = iconUrl.substring(index + 1);
                }
            }
            image = AsyncImageLoader.loadLocalImage(getActivity(), fileName, false);
            if (image != null) {
                return image;
            }
            // Reached only on a cache miss; downloadImage gets both the cache file name and the
            // source URL.
            image = AsyncImageLoader.downloadImage(getActivity(), fileName, iconUrl,false);
        }
        return image;
    }

    /**
     * Null means this row has no decoration image to load.
     */
    @Override
    public Object getDecorKey() {
        return null;
    }

    /**
     * Rows always reserve space for progress, since most download states draw a bar.
     */
    @Override
    public boolean showProgress() {
        return true;
    }
    
    @Override
    public RotateButton createBodyArrowView() {
        RotateButton button = new RotateButton(getActivity());
        button.setImageResource(R.drawable.arrow_up);
        button.setIsUpArrow(false);
        return button;
    }

    /**
     * The holder is its own holder object, so callers get this instance back.
     */
    @Override
    public Object getHolder() {
        return this;
    }
}
