/*
 * Drives one followed-app list item from download and install status. refreshState reads the app's
 * download record, its installed version and its adaptive flag, and maps them to an internal
 * display code. setState records that code and calls onState, which shows or hides the item's
 * parts and sets the progress and the action text. The constructor and setData both run a refresh,
 * with mIsInitProgress raised around it. An expandable bottom menu reports cancel and details taps
 * through OnExpandItemClickListener. Icons come from a local cache file named after the URL's
 * hash, or else from a download.
 */
package com.priravan.market.ui.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.util.List;

/**
 * 有图标的通用Item对应的Holder
 */
public class FollowsInfoHolder extends BaseAppItemHolder<FollowsInfo>
		implements View.OnClickListener {
	
	/**
	 * Indexes into mBtnOptions, so the cancel option is the first view added in
	 * createBodyBottomView.
	 */
	public static final int OPTION_CANCEL = 0;

	/**
	 * Stays -1 until a caller assigns a position through setSrcPosition.
	 */
	private int srcPosition = -1;
	
	/**
	 * Holds -1 before the first refresh and after onState meets an unknown code; otherwise it
	 * holds the last code passed to setState.
	 */
	protected int mState;
	/**
	 * 应用不适配,已安装
	 */
	public static final int STATE_UNADAPTIVE_INSTALLED = 11;

	/**
	 * 应用不适配，未安装
	 */
	public static final int STATE_UNADAPTIVE_UNINSTALLED = 12;
	
	/**
	 * Matches the second entry of mBtnOptions, which is the details option's parent view.
	 */
	public static final int OPTION_DETAILS = 1;
	
	/**
	 * Codes 11 to 13 sit above 0 to 10, the plain codes that refreshState passes for download and
	 * install states.
	 */
	public static final int STATE_INSTALL_FAILED = 13; 

	/**
	 * While true, setProgress receives false as its second argument in the downloading, waiting,
	 * paused and failed states.
	 */
	private boolean mIsInitProgress;

	/**
	 * Stays null until createBodyBottomView runs, so setOptionItemVisibility must not be called
	 * before that.
	 */
	private List<View> mBtnOptions;
	private RelativeLayout mLayCancel;
	private RelativeLayout mLayDetail;
	private OnExpandItemClickListener mOnExpandItemClickListener;
	
	private int childPosition;
	
	private DownloadManager mDownloadMgr;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param adapter
	 */
	public FollowsInfoHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, FollowsInfo itemInfo) {
		super(activity, adapter, itemInfo);
		// Must be assigned before init, because init runs refreshState, which queries the download
		// manager.
		mDownloadMgr = DownloadManager.getInstance(activity);
		init();
	}
	
	public int getState() {
		return mState;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getIconKey() {
		return this.getData().getIconUrl();
	}

	/**
	 * app_icon_gif_url
	 * 
	 * @return
	 */
	@Override
	public String getIconGifUrl() {
		return this.getData().getIconGifUrl();
	}

	public int getSrcPosition() {
		return srcPosition;
	}

	public void setSrcPosition(int srcPosition) {
		this.srcPosition = srcPosition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setData(FollowsInfo data) {
		super.setData(data);
		// Flag raised only for the refresh of the new data, so progress for a newly bound item is
		// set with false as setProgress's second argument.
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
	}

	/**
	 * 设置某项操作item的是否显示 (例:index = OPTION_DETAILS, visible = true, 则显示详情;
	 * 详见该类对OPTION_*的定义)
	 * 
	 * @param index
	 *            操作item的索引
	 * @param visible
	 *            是否显示
	 */
	@Override
	public void setOptionItemVisibility(int index, boolean visible) {
		// Indexes outside 0 to size-1 are ignored; for example, index 2 does nothing with the two
		// options built here.
		if (index < 0 || index >= mBtnOptions.size()) {
			return;
		}
		View view = mBtnOptions.get(index);
		if (view != null) {
			int visibility = visible ? View.VISIBLE : View.GONE;
			view.setVisibility(visibility);
		}
	}

	/**
	 * Hides both centre info text views, the one beside the image and the one without it, when
	 * each exists.
	 */
	public void setNoAdapterInfo() {
		if(getTxtCenterInfo() != null){
			getTxtCenterInfo().setVisibility(View.GONE);
		}
		
		if (getTxtCenterWithoutImgInfo() != null) {
			getTxtCenterWithoutImgInfo().setVisibility(View.GONE);
		}
		
	 
	}

	/**
	 * 设置当前状态
	 */
	public void setState(int state) {
		setState(state, -1);
	}

	public void setState(int state, float progress) {
		setState(state, progress, false);
	}

	protected void setState(int state, boolean forceUpdate) {
		setState(state, -1.0f, forceUpdate);
	}

	protected void setState(int state, float progress, boolean forceUpdate) {
		// Compared before mState is overwritten; onState uses the result to do reset work only
		// when the code actually changes.
		boolean stateChanged = mState != state;
		mState = state;
		onState(state, stateChanged, progress);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Every code that refreshState passes is 0 or greater, so the first refresh always reaches
		// onState with changed true.
		mState = -1;
		mIsInitProgress = true;
		this.resetProgress();
		refreshState();
		mIsInitProgress = false;
		// After the first refresh, the identifier image and the image-side centre container are
		// hidden, and the centre info spans the full width.
		hideIdentifieImage();
		setCenterWithImgContainerVisible(false);
		setCenterInfoWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * 刷新item的状态
	 */
	public void refreshState() {
		refreshState(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View createBodyBottomView() {
		View view = View.inflate(this.getThemeContext(),
				R.layout.download_option_menu, null);
		if (view != null) {
			// Capacity 2 matches the two OPTION_* indexes, and the order of the add calls below
			// fixes which index is which.
			mBtnOptions = new java.util.ArrayList<View>(2);
			mLayCancel = (RelativeLayout)view.findViewById(R.id.lay_delete);
			ImageView imgCancelIcon = (ImageView) view
					.findViewById(R.id.iv_delete);
			// The delete slot of the shared menu layout is relabelled, with a theme icon and text,
			// as the follow-cancel action.
			imgCancelIcon.setImageDrawable(getActivity().getThemeDrawable(R.drawable.cancel_follow));
			TextView txtCancel = (TextView) view
					.findViewById(R.id.btn_delete);
			txtCancel.setText(getActivity().getThemeString(R.string.app_follow_cancel));
			mLayCancel.setOnClickListener(this);
			mLayDetail = (RelativeLayout)view.findViewById(R.id.lay_details);
			mLayDetail.setOnClickListener(this);
			mBtnOptions.add(view.findViewById(R.id.lay_delete_parent));
			mBtnOptions.add(view.findViewById(R.id.lay_details_parent));
			// The layout's third option is always hidden, leaving only cancel and details.
			View layCancel = view.findViewById(R.id.lay_cancel_parent);
			layCancel.setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public View createContentView() {
		// Reuses the parent's layout and moves the progress block below the title, with an 8dp top
		// margin and a 15dp bottom margin.
		RelativeLayout recomd = (RelativeLayout) super.createContentView();
		if (recomd != null) {

			RelativeLayout progressLayout = getCenterProgress();
			if (progressLayout != null && progressLayout.getLayoutParams() != null) {
				RelativeLayout.LayoutParams params = 
					(RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
				if(params != null){
					params.addRule(RelativeLayout.BELOW, R.id.txt_title);
					// An anchor of 0 clears any ABOVE rule the parent layout set, so only the
					// BELOW rule places the block.
					params.addRule(RelativeLayout.ABOVE, 0);
					params.topMargin = mActivity.dip2px(8);
					params.bottomMargin = mActivity.dip2px(15);
				}
			}
		}
		return recomd;
	}
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are matched by identity against the two layouts stored in createBodyBottomView,
        // after the parent has handled the click.
        if (v == mLayCancel) {
            if (mOnExpandItemClickListener != null) {
            	mOnExpandItemClickListener.onExpandItemClick(OPTION_CANCEL, this);
            }
        }else if(v == mLayDetail){
        	if (mOnExpandItemClickListener != null) {
            	mOnExpandItemClickListener.onExpandItemClick(OPTION_DETAILS, this);
            }
        }
    };
	
	
	 /**
     * 设置点击扩展区域的监听器
     * @param onExpandItemClickListener OnExpandItemClickListener
     */
    public void setOnExpandItemClickListener(OnExpandItemClickListener onExpandItemClickListener) {
    	this.mOnExpandItemClickListener = onExpandItemClickListener;
    }
    
    /**
	 * 刷新item的状态
	 */
	public void refreshState(Integer state) {
		// Without bound data, the current state and the view stay unchanged.
		FollowsInfo info = getData();
		if (info == null) {
			return;
		}
		final long aid = info.getAid();
		String packageName = info.getPackageName();
		final int appVersionCode = info.getAppVersionCode();

		// A state passed by the caller overrides the download manager's record. A null result
		// means the app has no download record.
		Integer curState = state == null ? mDownloadMgr
				.getDownloadState(aid) : state;
		Integer installedVersion = AppManager.getInstance(getActivity())
				.getInstalledVersion(packageName);
		// The app counts as installed when any version of its package is found, whatever that
		// version is.
		boolean installed = (installedVersion != null);
		String adaptiveState = info.getAdaptiveState();

		// With no download record, the code comes from install status alone. For example,
		// installed version 3 and online version 5 give 5, while 5 and 5 give 4. Adaptive flag "0"
		// gives 12 when not installed or 11 when installed.
		if (curState == null) {
				if ("0".equals(adaptiveState) && !installed) {
					/**
					 * 未升级到该机型且未安装
					 */
					setState(STATE_UNADAPTIVE_UNINSTALLED, true);
				} else if (installed) {
					/**
					 * 应用已安装
					 */
					if ("0".equals(adaptiveState)) {
						/**
						 * 未升级到该机型,已安装
						 */
						setState(STATE_UNADAPTIVE_INSTALLED, true);
					} else if (installedVersion < appVersionCode) {
						/** 安装版本低于线上版本 */
						setState(5, true);
					} else {
						/** 安装版本高于或等于线上版本 */
						setState(4, true);
					}
				} else {
					/** 初始状态 */
					setState(0, true);
				}
		} else if (curState == 1) {
			/** 下载中 */
			setState(1, mDownloadMgr.getDownloadProgress(aid),
					true);
		} else if (curState == 3) {
			/** 已暂停 */
			setState(6, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (curState == 2) {
			/** 等待中 */
			setState(7, mDownloadMgr.getDownloadProgress(aid), true);
		} else if (curState == 5) {
			/** 下载完成 */
			if (mDownloadMgr.isInstalling(aid)) {
				// A finished download shows 3 while the manager reports it is installing, and 2
				// otherwise.
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (curState == 6) {
			// Download code 6 shows 4 when the app is installed, and 2 when it is not.
			if(installed){
				setState(4, true);
			} else {
				setState(2, true);
			}
		} else if (curState == 10) {
			setState(STATE_INSTALL_FAILED, true);
		} else if (curState == 4) {
			/** 下载失败 */
			if ("0".equals(adaptiveState) && !installed) {
				setState(STATE_UNADAPTIVE_UNINSTALLED, true);
			} else if (installed) {
				if ("0".equals(adaptiveState)) {
					setState(STATE_UNADAPTIVE_INSTALLED, true);
				} else if (installedVersion < appVersionCode) {
					/** 安装版本低于线上版本 */
					setState(8,
							mDownloadMgr.getDownloadProgress(aid), true);
				} else {
					/** 安装版本高于或等于线上版本 */
					setState(info.isHistoricalVersion() ? 8
							: 4,
							mDownloadMgr.getDownloadProgress(aid), true);
				}
			} else {
				setState(8,
						mDownloadMgr.getDownloadProgress(aid), true);
			}
		} else if (curState == 8) {
			/** 空间不足 */
			setState(9,
					mDownloadMgr.getDownloadProgress(aid), true);
		} else if (curState == 9) {
			/** 校验中 */
			setState(10,
					mDownloadMgr.getDownloadProgress(aid), true);
		}
	}
	
	/**
	 * The progress value is a fraction scaled by 100 for the bars; for example, 0.42 becomes 42.
	 * The overloads without a progress value pass -1.
	 */
	protected void onState(int state, boolean changed, float progress) {
		FollowsInfo info = getData();
		DownloadInfo downloadInfo = 
			mDownloadMgr.getDownloadInfo(info.getAid());
		switch (state) {
		case 10: // 校验中
			// Verification takes the bar's position from the download manager and ignores the
			// progress value passed in.
			setMaxDownloadedProgress(info.getAppSize());
			setDowloadedInitialProgress(mDownloadMgr
					.getDeltaDownloadInitialProgress(getData().getAid()));
			setDownloadedSizeProgress(progress, !changed);
			setProgress((int) (mDownloadMgr.getDownloadProgress(getData().getAid())*100), false);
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
		case 9: // 空间不足
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setBottomInfoVisible(false);
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setDowloadedInitialProgress(mDownloadMgr
					.getDeltaDownloadInitialProgress(getData().getAid()));
			setProgress((int) (mDownloadMgr.getDownloadProgress(getData().getAid()) * 100), false);
			setRightProgressIndicator("");
			// The error text is a fixed literal, not a string resource.
			setDownloadProgressErrorInfo("空间不足");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.wait_to_check));
			// The right info is hidden only on entering this state, so repeated refreshes in the
			// same state leave it as it is.
			if(changed){
				setCenterRightInfoVisible(false);
			}
			setProStatus(1);
			setCenter_bottomVisible(false);
			break;
		case 1: // 下载中
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setBottomInfoVisible(false);
			setCenterInfoVisible(false);
			float dowloadInitialProgress = mDownloadMgr
			.getDeltaDownloadInitialProgress(getData().getAid());
			
			StringFormatUtils.formatFileSize(info.getAppSize());
			long appSize = info.getAppSize();
			
			setDowloadedInitialProgress(dowloadInitialProgress);
			// The bar uses the progress value passed in. The speed text is shown only when the
			// manager has a download record.
			setProgress((int) (progress * 100), !mIsInitProgress);
			setMaxDownloadedProgress(appSize);
			setDownloadedSizeProgress(progress, !changed);
			if (downloadInfo != null) {
				setRightProgressIndicator(downloadInfo.getCurrentSpeed());
			}
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.pause));
			setProStatus(0);
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setCenter_bottomVisible(false);
			break;
		case STATE_INSTALL_FAILED:
			setOperationText(getActivity().getString(R.string.retry));
			setRightProgressIndicator(getActivity().getString(R.string.do_not_install));
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setBottomInfoVisible(false);
			setProgressLayVisible(true);
			setCenterInfoVisible(false);
			// mIsInitProgress stays true after this state until the next setData, as it does after
			// states 2 to 5.
			mIsInitProgress = true;
			setCenterRightInfoVisible(true);
			setCenterRightInfoColor(getActivity().getThemeColor(R.color.manage_download_fail));
			setMaxDownloadedProgress(info.getAppSize());
			setDowloadedInitialProgress(mDownloadMgr
					.getDeltaDownloadInitialProgress(getData().getAid()));
			setDownloadedSizeProgress(progress, !changed);
			setProgress((int) (mDownloadMgr.getDownloadProgress(getData().getAid())*100), false);
			setProStatus(0);
			setCenter_bottomVisible(false);
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			break;
		case 8: // 下载失败
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setBottomInfoVisible(false);
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setRightProgressIndicator("下载失败");
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setOperationText(getThemeResources().getString(R.string.retry));
			// Progress is set only on entering the failed state, then resetProgress runs, so later
			// refreshes in this state keep the reset values.
			if (changed) {
				setDowloadedInitialProgress(mDownloadMgr
						.getDeltaDownloadInitialProgress(getData().getAid()));
				setProgress((int) (progress * 100), !mIsInitProgress);
				setMaxDownloadedProgress(info.getAppSize());
				setDownloadedSizeProgress(progress, true);
				nonSmoothForDownloadedPause();
				resetProgress();
			}
			
			setProStatus(0);
			setCenter_bottomVisible(false);
			break;
		case 7: // 等待中
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setBottomInfoVisible(false);
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.feature_waiting));
			appSize = info.getAppSize();
			dowloadInitialProgress = mDownloadMgr
					.getDeltaDownloadInitialProgress(getData().getAid());
			StringFormatUtils.formatFileSize(info.getAppSize());
			setDowloadedInitialProgress(dowloadInitialProgress);
			setProgress((int) (progress * 100), !mIsInitProgress);
			setMaxDownloadedProgress(appSize);
			setMaxDownloadedProgress(info.getAppSize());
			setDownloadedSizeProgress(progress, !changed);
			nonSmoothForDownloadedPause();
			setRightProgressIndicator("等待中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			setCenter_bottomVisible(false);
			break;
		case 6: // 已暂停
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setBottomInfoVisible(false);
			setCenterInfoVisible(false);
			dowloadInitialProgress = mDownloadMgr.
			getDeltaDownloadInitialProgress(getData().getAid());
			setDowloadedInitialProgress(dowloadInitialProgress);
			// The same percentage drives the main bar and the progress of the operation button.
			int pr = (int) (progress * 100);
			setProgress(pr, !mIsInitProgress);
			setMaxDownloadedProgress(info.getAppSize());
			setDownloadedSizeProgress(progress, !changed);
			nonSmoothForDownloadedPause();
			nonSmoothForProgressBarPause();
			setRightProgressIndicator(getActivity().getString(R.string.download_paused));
			setRightProgressColor(
					getActivity().getColorRes(R.color.item_content));
			
			// A suspended download takes precedence: its message replaces the speed text, and the
			// no-space error is then not checked.
			if(DataPref.getInstance(getActivity()).isSuspendedDownload(info.getAid())){
				setRightProgressIndicator("");
				setDownloadProgressErrorInfo(getActivity().
						getString(R.string.suspended_task_txt));
			}else{
				DownloadInfo dinfo = DownloadManager.getInstance(getActivity())
				.getDownloadInfo(info.getAid());
				// 错误类型9: 空间不足
				if(dinfo != null && dinfo.getErrorType() == 9){
					setRightProgressIndicator("");
					setDownloadProgressErrorInfo(getActivity().
							getString(R.string.no_space));
				}
			}
			
			setOperationInitialProgress(dowloadInitialProgress);
			setOperationProgress(pr, false);
			setOperationText(getThemeResources().getString(R.string.resume));
			// Logs the visibility of the four progress views each time the paused state is
			// applied.
			LogUtils.e("mDownloadProgress " + mDownloadProgress.getVisibility() + ", mDownloadedSize " + 
					mDownloadedSize.getVisibility() + ", mProgressLay " + mProgressLay.getVisibility() + 
					", mTxtCenterProgressRightInfo " + mTxtCenterProgressRightInfo.getVisibility());
			setProStatus(1);
			setCenter_bottomVisible(false);
			break;
		case 3: // 安装中
			dowloadInitialProgress = mDownloadMgr
					.getDeltaDownloadInitialProgress(getData().getAid());
			setDowloadedInitialProgress(dowloadInitialProgress);
			// Installing always shows a full bar, then hides the progress block in favour of the
			// info area.
			setProgress(100, false);
			setOperationText(getActivity().getString(R.string.installing));
			setRightProgressIndicator("");
			setRightProgressColor(
					getActivity().getColorRes(R.color.item_content));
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
		case 2: // 安装
			setCenter_containerVisible(true);
			setCenterInfoVisible(true);
			setProgressLayVisible(false);
			setBottomInfoVisible(true);
			setOperationText(getActivity().getString(R.string.install));
			if (changed) {
				setCenterRightInfoVisible(false);
				mIsInitProgress = true;
			}
			setProStatus(1);
			setCenter_bottomVisible(true);
			break;
		case 4: // 打开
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
		case 5: // 更新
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
		case 0: // 下载
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			setBottomInfoVisible(true);
			setCenterInfoVisible(true);
			// Items with appFrom 2 use their own download text instead of the generic download
			// label.
			if (getData().getAppFrom() == 2) {
				setOperationText(getData().getDownloadTxt());
			} else {
				setOperationText(getThemeResources().getString(R.string.download));
			}
			if (changed) {
				setCenterRightInfoVisible(false);
				// Returning to the download state from any other state clears the bar.
				resetProgress();
			}
			setProStatus(0);
			setCenter_bottomVisible(true);
			break;
		case STATE_UNADAPTIVE_UNINSTALLED:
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
		case STATE_UNADAPTIVE_INSTALLED:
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
		// An unknown code sets mState back to -1, so the next valid code counts as a change.
		default:
			mState = -1;
			LogUtils.e("Undefined state " + state);
			break;

		}
	}
	
	@Override
	public Drawable loadInBackground(Object data) {
		// A key equal to the GIF URL loads the animated icon. Any other key is a plain icon URL:
		// the cache is tried first and the download runs only when the cache gives nothing.
		if (data.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl(),
					AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		} else {
			// The file name is the decimal hashCode of the key, and a negative hash gives a name
			// that starts with "-".
			String iconName = String.valueOf(data.hashCode());
			Drawable drawable = loadLocalImage(iconName);
			if (drawable == null) {
				drawable = AsyncImageLoader.downloadImage(this.getActivity(),
						iconName, (String) data, false,
						AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
			}

			return drawable;
		}
	}
	
	private Drawable loadLocalImage(String iconName) {
		String iconPath = StorageUtils.getIconPath(getActivity(), iconName);
		// A missing path or a file that cannot be read returns null, which makes loadInBackground
		// download the icon.
		if (iconPath != null && FileUtils.isReadable(iconPath)) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(iconPath);
			} catch (OutOfMemoryError oome) {
				// Running out of memory while decoding leaves bitmap null, so the caller falls
				// back to downloading.
				LogUtils.e(oome);
			}

			Drawable drawable = null;
			if (bitmap != null) {
				drawable = new BitmapDrawable(getActivity().getResources(),
						bitmap);
			}

			return drawable;
		} else {
			return null;
		}
	}
	
	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}
	
	/**
     * 点击扩展区域操作项的监听器
     */
    public static interface OnExpandItemClickListener<T> {
        /**
         * The holder passes itself as the second argument, together with OPTION_CANCEL or
         * OPTION_DETAILS.
         */
        void onExpandItemClick(int operation, T holder);
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public RotateButton createBodyArrowView() {
		RotateButton mButton = new RotateButton(getActivity());
		mButton.setImageResource(R.drawable.arrow_up);
		// The arrow is drawn from the up-arrow image but marked as not pointing up.
		mButton.setIsUpArrow(false);
		return mButton;
	}

	@Override
	public boolean showProgress() {
		// Returns true in every case.
		return true;
	}

	@Override
	public Object getDecorKey() {
		// Returns null in every case.
		return null;
	}
	
}
