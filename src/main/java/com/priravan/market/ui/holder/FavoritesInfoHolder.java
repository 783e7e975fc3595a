/*
 * Binds one favorited app to a list row and keeps the row's download and install controls in step
 * with the download manager and the installed packages. refreshState reads the app's download
 * state from DownloadManager and its installed version from AppManager, maps both to a view state,
 * and passes that through setState into onState. onState then switches visibility, progress bars,
 * colours and the operation label for that state. mState keeps the last accepted state so onState
 * can tell a change from a repeat. Clicks on the expandable footer's delete and details options go
 * to an OnExpandItemClickListener, and icons come from the gif URL, a local cache file or a
 * download.
 */
package com.priravan.market.ui.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row holder typed on FavoritesInfo; it also listens for clicks on its own footer options.
 */
public class FavoritesInfoHolder extends BaseAppItemHolder<FavoritesInfo> implements
        View.OnClickListener {
    /**
     * These three codes extend the plain numeric view states handled in onState's switch;
     * refreshState chooses them from the installed-package check, the adaptive state and the
     * download state.
     */
    public static final int STATE_UNADAPTIVE_INSTALLED = 11;
    public static final int STATE_UNADAPTIVE_UNINSTALLED = 12;
    public static final int STATE_INSTALL_FAILED = 13;
    
    /**
     * Last view state accepted by onState; -1 means none yet, so the next valid state always
     * counts as a change.
     */
    protected int mState;
    
    /**
     * While true, setProgress is told not to animate, so a row being bound or rebound jumps
     * straight to its current progress instead of sliding there.
     */
    private boolean mIsInitProgress;
    public static final int OPTION_DELETE = 0;
    public static final int OPTION_DETAILS = 1;
    
    /**
     * Position supplied from outside through setSrcPosition; -1 until something sets it.
     */
    private int srcPosition = -1;
    private int lastState = -1;
    
    /**
     * Footer option views indexed by OPTION_DELETE and OPTION_DETAILS; built in
     * createBodyBottomView.
     */
    private List<View> mBtnOptions;
    
    private RelativeLayout mLayDelete;
    
    private RelativeLayout mLayDetail;
    
    private DownloadManager mDownloadMgr;
    
    /**
     * Receives footer option clicks; when null, those clicks do nothing beyond the base class
     * handling.
     */
    private OnExpandItemClickListener mOnExpandItemClickListener;
    
    private int childPosition;
    
    private String mThemePackageName;
    
    /**
     * Sets up the download manager before init because init runs refreshState, which asks that
     * manager for the state and progress.
     */
    public FavoritesInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            FavoritesInfo data) {
        super(activity, adapter, data);
        
        mDownloadMgr = DownloadManager.getInstance(activity);
        init();
    }
    
    public int getState() {
        return mState;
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
        return null;
    }
    
    @Override
    public boolean showProgress() {
        return true;
    }
    
    public int getSrcPosition() {
        return srcPosition;
    }
    
    public void setSrcPosition(int srcPosition) {
        this.srcPosition = srcPosition;
    }
    
    /**
     * Rebinding recomputes the state for the new app with animation off, so a recycled row does
     * not animate from the previous app's progress.
     */
    @Override
    public void setData(FavoritesInfo info) {
        super.setData(info);
        mIsInitProgress = true;
        refreshState();
        mIsInitProgress = false;
    }
    
    /**
     * Requires createBodyBottomView to have run, since that is where mBtnOptions is built. Indexes
     * outside the list are ignored, so only OPTION_DELETE (0) and OPTION_DETAILS (1) have any
     * effect.
     */
    @Override
    public void setOptionItemVisibility(int option, boolean value) {
        if (option < 0 || option >= mBtnOptions.size()) {
            return;
        }
        
        View btnOption = mBtnOptions.get(option);
        if (btnOption != null) {
            btnOption.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Hides both centre text views when present, leaving the row without its centre info line.
     */
    public void setNoAdapterInfo() {
        if (getTxtCenterInfo() != null) {
            getTxtCenterInfo().setVisibility(View.GONE);
        }
        if (getTxtCenterWithoutImgInfo() != null) {
            getTxtCenterWithoutImgInfo().setVisibility(View.GONE);
        }
    }
    
    /**
     * The shorter overloads pass a progress of -1.0f when none is known. States that draw from
     * downloadProg would then compute (int)(-1.0f * 100) = -100, so callers give a real progress
     * for the downloading, paused, waiting and failed states.
     */
    public void setState(int state) {
        setState(state, -1.0f);
    }
    
    public void setState(int state, float downloadProg) {
        setState(state, downloadProg, false);
    }
    
    protected void setState(int state, boolean anim) {
        setState(state, -1.0f, anim);
    }
    
    /**
     * The changed flag is worked out before mState is overwritten. For example, calling
     * setState(1, 0.4f) while mState is already 1 gives changed == false, so only the progress
     * moves. The anim argument is not used here; animation follows mIsInitProgress.
     */
    protected void setState(int state, float downloadProg, boolean anim) {
        boolean changed = (mState != state);
        mState = state;
        
        onState(state, changed, downloadProg);
    }
    
    /**
     * Starting from mState = -1 makes the first state look like a change, so the state-specific
     * resets in onState run once. Progress is reset before refreshState so the first state draws
     * on a clean bar.
     */
    private void init() {
        mState = -1;
        mIsInitProgress = true;
        resetProgress();
        refreshState();
        mIsInitProgress = false;
        hideIdentifieImage();
        setCenterWithImgContainerVisible(false);
        setCenterInfoWidth(-1);
    }
    
    /**
     * Download info is read once up front, but only the downloading case uses it, to show the
     * current speed. Each case sets its own mix of visible containers, the operation button text
     * and a setProStatus code. The default case leaves the views as they are.
     */
    protected void onState(int state, boolean changed, float downloadProg) {
        AppInfo appInfo = getData();
        
        DownloadManager mgr = mDownloadMgr;
        DownloadInfo downloadInfo = mgr.getDownloadInfo(appInfo.getAid());
        
        switch (state) {
            // Not downloaded: the operation text comes from the app's own download text when
            // getAppFrom() is 2, otherwise from the download string.
            case 0:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                if (getData().getAppFrom() == 2) {
                    setOperationText(getData().getDownloadTxt());
                } else {
                    setOperationText(getThemeResources().getString(R.string.download));
                }
                // The progress and the right-side info are cleared only on entry into this state,
                // so repeated refreshes do not redo the work.
                if (changed) {
                    setCenterRightInfoVisible(false);
                    resetProgress();
                }
                
                setProStatus(0);
                setCenter_bottomVisible(true);
                break;
            // Waiting: the progress bar shows downloadProg scaled to whole percent (0.25 becomes
            // 25) on top of the delta initial progress, with a hard-coded Chinese label on the
            // right.
            case 7:
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.feature_waiting));
                
                long size = appInfo.getAppSize();
                float initProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
                StringFormatUtils.formatFileSize(appInfo
                        .getAppSize());
                setDowloadedInitialProgress(initProgress);
                setProgress((int) (downloadProg * 100), !mIsInitProgress);
                setMaxDownloadedProgress(size);
                setMaxDownloadedProgress(appInfo.getAppSize());
                setDownloadedInitialProgress(initProgress);
                // The downloaded-size display animates only when the state did not change; on
                // entry it jumps straight to the value.
                setDownloadedSizeProgress(downloadProg, changed ? false : true);
                
                nonSmoothForDownloadedPause();
                
                setRightProgressIndicator("等待中");
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                
                setProStatus(0);
                setCenter_bottomVisible(false);
                break;
            // Paused: the same progress setup as waiting, but both the downloaded-size and bar
            // smoothing are stopped, and the operation button becomes resume.
            case 6:
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setCenterInfoVisible(false);
                
                float downloadInitialProgress = DownloadManager
                        .getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(
                                getData().getAid());
                
                setDowloadedInitialProgress(downloadInitialProgress);
                int r = (int) (downloadProg * 100);
                setProgress(r, !mIsInitProgress);
                setMaxDownloadedProgress(appInfo.getAppSize());
                setDownloadedInitialProgress(downloadInitialProgress);
                setDownloadedSizeProgress(downloadProg, changed ? false : true);
                
                nonSmoothForDownloadedPause();
                nonSmoothForProgressBarPause();

                setRightProgressIndicator(getActivity().getString(R.string.download_paused));
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                
                // A suspended task shows its own message in place of the paused label. Failing
                // that, a download error type of 9 shows the no-space message; any other error
                // keeps the paused label.
                if (DataPref.getInstance(getActivity()).isSuspendedDownload(appInfo.getAid())) {
                    setRightProgressIndicator("");
                    setDownloadProgressErrorInfo(getActivity().getString(R.string.suspended_task_txt));
                } else {
                    DownloadInfo downloadInfo2 = DownloadManager
                            .getInstance(getActivity()).getDownloadInfo(
                                    appInfo.getAid());
                    if (downloadInfo2 != null
                            && downloadInfo2.getErrorType() == 9) {
                        setRightProgressIndicator("");
                        setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
                    }
                }
                
                // The operation button carries its own progress, fed the same initial progress and
                // percent r as the main bar, without animation.
                setOperationInitialProgress(downloadInitialProgress);
                setOperationProgress(r, false);
                
                setOperationText(getThemeResources().getString(R.string.resume));
                
                LogUtils.e("mDownloadProgress " + mDownloadProgress.getVisibility() + ", " + "mDownloadedSize " + mDownloadedSize.getVisibility() + ", " + "mProgressLay " + mProgressLay.getVisibility() + ", " + "mTxtCenterProgressRightInfo " + mTxtCenterProgressRightInfo.getVisibility());
                setProStatus(1);
                setCenter_bottomVisible(false);
                break;
            // Failed download: a hard-coded Chinese label in red and a retry button. The progress
            // views are rebuilt only on entry into this state and then reset, so later refreshes
            // in this state leave them alone.
            case 8:
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                
                setRightProgressIndicator("下载失败");
                setRightProgressColor(getActivity().getColorRes(R.color.red));
                setOperationText(getThemeResources().getString(R.string.retry));
                
                if (changed) {
                    appInfo.getAppSize();
                    
                    float fdownloadInitialProgress = DownloadManager
                            .getInstance(getActivity())
                            .getDeltaDownloadInitialProgress(
                                    getData().getAid());
                    setDowloadedInitialProgress(fdownloadInitialProgress);
                    int progress = (int) (100 * downloadProg);
                    setProgress(progress, !mIsInitProgress);
                    setMaxDownloadedProgress(appInfo.getAppSize());
                    setDownloadedInitialProgress(fdownloadInitialProgress);
                    setDownloadedSizeProgress(downloadProg, true);
                    
                    nonSmoothForDownloadedPause();
                    
                    resetProgress();
                }
                
                setProStatus(0);
                setCenter_bottomVisible(false);
                break;
            
            // Downloaded and ready to install: back to the centre layout with the install label.
            // Entering this state re-arms mIsInitProgress so the next progress shown is not
            // animated.
            case 2:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                setOperationText(getActivity().getString(R.string.install));
                
                if (changed) {
                    setCenterRightInfoVisible(false);
                    mIsInitProgress = true;
                }
                
                setProStatus(1);
                setCenter_bottomVisible(true);
                break;
            
            // Installed and current: open label, with the same entry-only reset as the install
            // state.
            case 4:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                
                setOperationText(getActivity().getString(R.string.open));
                if (changed) {
                    setCenterRightInfoVisible(false);
                    mIsInitProgress = true;
                }
                
                setProStatus(2);
                setCenter_bottomVisible(true);
                break;
            
            // Install failed: retry label and a red notice. The bar reads its percent directly
            // from the manager rather than from downloadProg, which is -1 on this path because
            // refreshState calls setState without a progress.
            case 13:
                setOperationText(getActivity().getString(R.string.retry));
                
                setRightProgressIndicator(getActivity().getString(R.string.do_not_install));
                setRightProgressColor(getActivity().getColorRes(R.color.red));
                setBottomInfoVisible(false);
                setProgressLayVisible(true);
                setCenterInfoVisible(false);
                mIsInitProgress = true;
                setCenterRightInfoVisible(true);
                setCenterRightInfoColor(getActivity().getThemeColor(R.color.manage_download_fail));
                
                setMaxDownloadedProgress(appInfo.getAppSize());
                setDowloadedInitialProgress(DownloadManager
                        .getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(
                                getData().getAid()));
                setDownloadedSizeProgress(downloadProg, changed ? false
                        : true);
                setProgress((int) (100 * mgr.getDownloadProgress(getData().getAid())), false);
                
                setProStatus(0);
                setCenter_bottomVisible(false);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                break;
            
            // Installing: the bar is forced to 100 while the centre layout with the installing
            // label is shown.
            case 3:
                setDowloadedInitialProgress(DownloadManager
                        .getInstance(getActivity())
                        .getDeltaDownloadInitialProgress(
                                getData().getAid()));
                setProgress(100, false);
                
                setOperationText(getActivity().getString(R.string.installing));
                setRightProgressIndicator("");
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                
                if (changed) {
                    mIsInitProgress = true;
                }
                
                setProStatus(1);
                setCenter_bottomVisible(true);
                break;
            
            // Downloading: the only case that reads downloadInfo, showing its current speed on the
            // right when a record exists. The button offers pause.
            case 1:
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setCenterInfoVisible(false);
                
                float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
                StringFormatUtils.formatFileSize(appInfo.getAppSize());
                long appSize = appInfo.getAppSize();
                setDowloadedInitialProgress(initialProgress);
                setProgress((int) (downloadProg * 100), !mIsInitProgress);
                setMaxDownloadedProgress(appSize);
                setDownloadedInitialProgress(initialProgress);
                setDownloadedSizeProgress(downloadProg, changed ? false: true);
                
                if (downloadInfo != null) {
                    setRightProgressIndicator(downloadInfo.getCurrentSpeed());
                }
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.pause));
                
                setProStatus(0);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setCenter_bottomVisible(false);
                break;
            // Checking: like the install-failed state, the bar percent comes from the manager. The
            // pro status is set to -1, a value no other case uses.
            case 10:
                setMaxDownloadedProgress(appInfo.getAppSize());
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
                setDownloadedSizeProgress(downloadProg, changed ? false : true);
                setProgress((int) (100 * mgr.getDownloadProgress(getData().getAid())), false);
                setOperationText(getActivity().getString(R.string.checking));
                setRightProgressIndicator(getActivity().getString(R.string.checking));
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setCenterRightInfoVisible(true);
                
                setCenter_bottomVisible(false);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setProStatus(-1);
                break;
            // Mapped from download state 8 in refreshState: shows a hard-coded Chinese error text
            // with the bar percent read from the manager.
            case 9:
                setCenter_containerVisible(false);
                setProgressLayVisible(true);
                setBottomInfoVisible(false);
                setProgressTextColor(getActivity().getColorRes(R.color.item_content));
                setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid()));
                setProgress((int) (100 * mgr.getDownloadProgress(getData().getAid())), false);
                setRightProgressIndicator("");
                setDownloadProgressErrorInfo("空间不足");
                setRightProgressColor(getActivity().getColorRes(R.color.item_content));
                setOperationText(getThemeResources().getString(R.string.wait_to_check));
                if (changed) {
                    setCenterRightInfoVisible(false);
                }
                
                setProStatus(1);
                setCenter_bottomVisible(false);
                break;
            // Unadaptive and not installed: offers download. Unlike the plain not-downloaded
            // state, it leaves the centre info visibility untouched.
            case 12:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setOperationText(getThemeResources().getString(R.string.download));
                
                if (changed) {
                    setCenterRightInfoVisible(false);
                }
                
                setProStatus(0);
                setCenter_bottomVisible(true);
                break;
            case 5:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                setOperationText(getActivity().getString(R.string.update));
                
                if (changed) {
                    mIsInitProgress = true;
                    setCenterRightInfoVisible(false);
                }
                
                setProStatus(0);
                setCenter_bottomVisible(true);
                break;
            // Unadaptive but installed: offers open, with the same pro status as the plain
            // installed state.
            case 11:
                setCenter_containerVisible(true);
                setProgressLayVisible(false);
                setBottomInfoVisible(true);
                setOperationText(getThemeResources().getString(R.string.open));
                
                if (changed) {
                    setCenterRightInfoVisible(false);
                }
                
                setProStatus(2);
                setCenter_bottomVisible(true);
                break;
            default:
                // Resetting mState to -1 makes the next valid state count as a change. Returning
                // early leaves lastState at the last handled state.
                mState = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        
        lastState = state;
    }

	/**
	 * A key equal to the gif URL is loaded as an animated icon. Any other key is treated as a
	 * String URL: the local cache file named by its hash code is tried first, and only when that
	 * yields nothing is the image downloaded under the same hash name.
	 */
	@Override
	public Drawable loadInBackground(Object cbKey) {
		if (cbKey.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		} else {
			String hashCode = String.valueOf(cbKey.hashCode());
			Drawable d = loadLocalImage(hashCode);
			if (d != null) {
				return d;
			}

			String url = (String) cbKey;
			return AsyncImageLoader.downloadImage(getActivity(),
					hashCode, url, false, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		}
	}
    
    /**
     * Returns null when there is no icon path, when the file is not readable, or when decoding
     * fails. An OutOfMemoryError while decoding is logged and also gives null rather than crashing
     * the row.
     */
    private Drawable loadLocalImage(String hashCode) {
        BitmapDrawable bmp = null;
        
        String iconPath = StorageUtils.getIconPath(getActivity(), hashCode);
        if (iconPath != null && FileUtils.isReadable(iconPath)) {
            Bitmap b = null;
            try {
                b = BitmapFactory.decodeFile(iconPath);
            } catch (OutOfMemoryError e) {
                LogUtils.e(e);
            }
            if (b != null) {
                bmp = new BitmapDrawable(getActivity().getResources(), b);
            }
        }
        return bmp;
    }
    
    public static interface OnExpandItemClickListener {
        public void onExpandItemClick(int option, FavoritesInfoHolder holder);
    }
    
    /**
     * Inflates the option footer and wires the delete and details areas to this holder. The two
     * parent views go into mBtnOptions in the order delete then details, matching OPTION_DELETE
     * and OPTION_DETAILS. The cancel option is always hidden for favorites.
     */
    @Override
    public View createBodyBottomView() {
        LayoutInflater inflater = LayoutInflater.from(getThemeContext());
        View footerView = inflater.inflate(R.layout.download_option_menu,
                null);
        
        if (footerView != null) {
        	mBtnOptions = new ArrayList<View>(2);
        	mLayDelete = (RelativeLayout) footerView.findViewById(R.id.lay_delete);
        	mLayDelete.setOnClickListener(this);
        	mLayDetail = (RelativeLayout) footerView.findViewById(R.id.lay_details);
        	mLayDetail.setOnClickListener(this);
        	mBtnOptions.add(footerView.findViewById(R.id.lay_delete_parent));
        	mBtnOptions.add(footerView.findViewById(R.id.lay_details_parent));
        	footerView.findViewById(R.id.lay_cancel_parent).setVisibility(View.GONE);
        }
        
        return footerView;
    }
    
    /**
     * The base handling runs first. Then a click on the delete area or the details area is
     * forwarded with its option constant, and any other view gets no listener call.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mLayDelete) {
        	if (mOnExpandItemClickListener != null) {
        		mOnExpandItemClickListener.onExpandItemClick(OPTION_DELETE, this);
        	}
        }else if (view == mLayDetail) {
        	if (mOnExpandItemClickListener != null) {
        		mOnExpandItemClickListener.onExpandItemClick(OPTION_DETAILS, this);
        	}
        }
    }
    
    public void setOnExpandItemClickListener(OnExpandItemClickListener listener) {
        mOnExpandItemClickListener = listener;
    }

	/**
	 * Moves the centre progress block under the title and clears its ABOVE anchor by passing 0.
	 * Its top and bottom margins are then set to 8dp and 15dp, converted to pixels for the screen.
	 */
	@Override
	public View createContentView() {
		View v = super.createContentView();
		
		if (v != null) {
			RelativeLayout lay = getCenterProgress();
			if (lay != null && lay.getLayoutParams() != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lay.getLayoutParams();
				if (lp != null) {
					lp.addRule(RelativeLayout.BELOW, R.id.txt_title);
					lp.addRule(RelativeLayout.ABOVE, 0);
					
					lp.topMargin = (int) mActivity.dip2px(8);
					lp.bottomMargin = (int) mActivity.dip2px(15);
				}
			}
		}
		return v;
	}
	
    /**
     * Recomputes the state from the download manager with no override.
     */
    public void refreshState() {
        refreshState(null);
    }
    
    /**
     * Supplies the expand arrow for the row body, using the arrow_up drawable with
     * setIsUpArrow(false).
     */
    @Override
    public RotateButton createBodyArrowView() {
    	RotateButton arrow = new RotateButton(getActivity());
        arrow.setImageResource(R.drawable.arrow_up);
        arrow.setIsUpArrow(false);
        return arrow;
    }
    
    /**
     * An override replaces the download manager's state but not the installed-version check. With
     * no download record, the row shows unadaptive-uninstalled, not downloaded,
     * unadaptive-installed, update (5) when the installed version is older, or open (4).
     * installedVersion is unboxed only in branches where the app is installed, so that comparison
     * never meets null. Download state values not listed below leave the current state as it is.
     */
    public void refreshState(Integer overridedState) {
        FavoritesInfo appInfo = getData();
        if (appInfo == null) {
            return;
        }
        
        long aid = appInfo.getAid();
        String packageName = appInfo.getPackageName();
        int packageVersion = appInfo.getAppVersionCode();
        Integer downloadState = null;
        if (overridedState == null) {
            downloadState = mDownloadMgr.getDownloadState(aid);
        } else {
            downloadState = overridedState;
        }
        
        Integer installedVersion = AppManager.getInstance(getActivity())
                .getInstalledVersion(packageName);
        boolean isInstalled = installedVersion != null ? true : false;
        String adaptiveState = appInfo.getAdaptiveState();
        
        // The branches are ordered so the adaptive state of "0" wins before any version check. For
        // example, an uninstalled app with adaptive state "0" gets state 12 even though the
        // not-installed branch would also match.
        if (downloadState == null) {
            if ("0".equals(adaptiveState) && !isInstalled) {
                setState(STATE_UNADAPTIVE_UNINSTALLED, true);
            } else if (!isInstalled) {
                setState(0, true);
            } else if ("0".equals(adaptiveState)) {
                setState(STATE_UNADAPTIVE_INSTALLED, true);
            } else if (installedVersion < packageVersion) {
                setState(5, true);
            } else {
                setState(4, true);
            }
        } else if (downloadState == 1) {
            setState(1,
                    mDownloadMgr.getDownloadProgress(aid), true);
        } else if (downloadState == 3) {
            setState(6,
                    mDownloadMgr.getDownloadProgress(aid), true);
        } else if (downloadState == 2) {
            setState(7,
                    mDownloadMgr.getDownloadProgress(aid), true);
        } else if (downloadState == 5) {
            if (mDownloadMgr.isInstalling(aid)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 6) {
            if (isInstalled) {
                setState(4, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 10) {
            setState(STATE_INSTALL_FAILED, true);
        } else if (downloadState == 4) {
            if ("0".equals(adaptiveState) && !isInstalled) {
                setState(STATE_UNADAPTIVE_UNINSTALLED, true);
            } else if (!isInstalled || "0".equals(adaptiveState)) {
                if (!isInstalled) {
                    setState(8,
                            mDownloadMgr.getDownloadProgress(aid), true);
                } else {
                    setState(STATE_UNADAPTIVE_INSTALLED, true);
                }
            } else if (installedVersion < packageVersion) {
                setState(8,
                        mDownloadMgr.getDownloadProgress(aid), true);
            } else {
                setState(appInfo.isHistoricalVersion() ? 8
                                : 4, mDownloadMgr
                        .getDownloadProgress(aid), true);
            }
        } else if (8 == downloadState) {
            setState(9,
                    mDownloadMgr.getDownloadProgress(aid), true);
        } else if (9 == downloadState) {
            setState(10,
                    mDownloadMgr.getDownloadProgress(aid), true);
        }
    }
    
    /**
     * Position set from outside through setChildPosition; this class only stores and returns it.
     */
    public int getChildPosition() {
        return childPosition;
    }
    
    public void setChildPosition(int position) {
        childPosition = position;
    }
}
