/*
 * Shows the area lists for one app in tabs, with a bottom bar whose buttons download, pause,
 * resume, cancel, install, open or update the app, grab an activation code, and add or remove a
 * favorite. loadPage fills three shared lists (mContentItems, mRaiderItems, mNewItems) through
 * AreaListProtocol, and the mode set by mHideTab, sTabName and tabInfo picks what each page
 * requests. createLoadedView then binds the same list to an AreaListAdapter or an
 * AreaContentAdapter. Download, install, package and update callbacks all call refreshState, which
 * moves to the UI thread and lets changeState choose the visible buttons from the download state
 * and whether the package is installed. startAppStateObserver and stopAppStateObserver register
 * and unregister the same five observers, and onActivityFinish calls the stop side.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaContentListHolder;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.AreaListProtocol;
import com.priravan.market.net.protocol.GrabGameCodeProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.AreaListHolder;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.WordBreakTextView;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AreaListDynamicGroup extends DynamicPageGroup implements
		View.OnClickListener, DownloadManager.DownloadTaskCountObserver,
		PreferenceManager.OnActivityResultListener, DownloadManager.DownloadObserver,
		AppManager.PackageObserver, AppManager.AppUpdateObserver,
		DownloadManager.InstallObserver {
	// 底部区域
	private ImageButton mImgOpStart;
	private ImageButton mImgOpPause;
	private ImageButton mImgOpCancel;
	/**
	 * mLayoutProgress and mLayoutOperator swap visibility in changeState: for each state it
	 * handles, one is shown and the other hidden. Both also swallow touches through
	 * clickSpaceOfChildView.
	 */
	private RelativeLayout mLayoutProgress;
	private RelativeLayout mLayoutOperator;
	private MarketProgressBar mProgressBar;

	/**
	 * Tapping it asks the activity for its shared extra list.
	 */
	private TextView mShareBtn;

	// 是否显示添加收藏和分享按钮
	private TextView mAddFavBtn;
	/**
	 * Shown in place of mAddFavBtn once the app is a favorite; setBtnStateOnFavoritesed and
	 * setBtnStateOnCancelFavorites swap the two.
	 */
	private TextView mDelFavBtn;

	// 底部四个按钮
	private View mBtnDownload;
	/**
	 * Label of mBtnDownload; changeState and refreshDownladAndUpateButton rewrite it with a plain
	 * download, gift, score or activation-code text.
	 */
	private TextView txtDownload;

	private View mBtnInstall;
	private TextView txtInstall;

	private View mBtnUpdate;
	private TextView txtUpdate;

	private View mBtnOpen;
	private TextView txtOpen;

	/**
	 * Shown in place of mBtnUpdate when the app is this market's own package and
	 * AppManager.isUpdate reports no newer version code. It gets no click listener.
	 */
	private View mBtnNoUpdate;
	/**
	 * In the state-5 branch it replaces the install and open buttons while DownloadManager reports
	 * an install in progress. initAllBtnState does not touch it, so its visibility carries over
	 * unless a branch sets it.
	 */
	private View mBtnInstalling;

	/**
	 * Shown alone in state 8; its click calls patchDeltaDownload for the app.
	 */
	private View mToValidate;
	/**
	 * Shown in state 9 with every other action button hidden; it has no click listener.
	 */
	private TextView mValidating;

	/**
	 * Starts true and changes only in checkCanLaunch, and then only when the package is installed.
	 * changeState copies it into mBtnOpen's enabled flag.
	 */
	private boolean mCanLaunch = true;

	/**
	 * Lets at most one grab request run at a time: getAndSet(true) turns away a second tap, and
	 * the worker sets the flag back to false when it reaches its end.
	 */
	private AtomicBoolean mGrabLock = new AtomicBoolean(false);

	/**
	 * Last state that changeState accepted, after its remap of 6 to 5; onPageDocked replays it. It
	 * may be null, meaning no download record.
	 */
	private Integer mAppStatus;

	/**
	 * Bottom bar inflated by initPage. It is removed first there, so a repeated initPage does not
	 * stack a second bar.
	 */
	private View mChildBottomView;

	/**
	 * String resource ids of the tab titles. Its length is the page count, and loadPage and
	 * createLoadedView pick their two-tab or three-tab mapping by it. It stays empty unless the
	 * six-argument constructor supplies it.
	 */
	private int[] sTabName = new int[] {};

	private MarketListView marketListView;// 内容列表
	/**
	 * Each list gathers the results of one request type in requestPageData: mContentItems type 5,
	 * mRaiderItems type 1, mNewItems type 2. createLoadedView passes these same list objects to
	 * the adapters. requestPageData only appends to them, and nothing in this class clears them.
	 */
	List<AreaItemInfo> mContentItems = new ArrayList<AreaItemInfo>(); // 攻略
	List<AreaItemInfo> mRaiderItems = new ArrayList<AreaItemInfo>(); // 内测码
	List<AreaItemInfo> mNewItems = new ArrayList<AreaItemInfo>(); // 最新

	/**
	 * Rebuilt on every createLoadedView call, so it refers to the page built most recently;
	 * marketListView behaves the same way.
	 */
	private RelativeLayout root;
	/**
	 * Last PackageInfo for this app seen in onPackageAdded, used to skip a repeat add with the
	 * same version code. onPackageRemoved clears it for that package.
	 */
	private PackageInfo mOldInfo;
	/**
	 * Read once when the object is built, so grabCode sends the path from creation time even if
	 * the global path has moved on since.
	 */
	private String mPath = PathAnalysis.getPath();// 锁定当前过程路径

	/**
	 * Used only when mHideTab is set. It is then both the request type sent by loadPage and the
	 * selector of the adapter in createLoadedView (1, 2 or 5).
	 */
	private int mMoreType;// 更多类型（攻略，最新，内测）
	/**
	 * Picks the two-tab mapping. 3 gives pages of types 2 then 1, 5 gives 5 then 1, and 6 gives 5
	 * then 2. Any other value requests nothing and builds a list view without an adapter.
	 */
	private int tabInfo;

	/**
	 * With this constructor sTabName stays empty, so getPageCount returns 0.
	 */
	public AreaListDynamicGroup(MarketBaseActivity activity, boolean loadData) {
		super(activity, loadData);
	}

	/**
	 * Like the two-argument form, this leaves sTabName empty, and the position only goes to the
	 * parent.
	 */
	public AreaListDynamicGroup(MarketBaseActivity activity,
			boolean loadData, int position) {
		super(activity, loadData, position);
	}

	/**
	 * moreType, tabInfo and sTabNames decide what each page requests in loadPage and which list
	 * and adapter createLoadedView binds. hideTab goes to the parent, and the inherited mHideTab
	 * flag, read later, selects the single-list mode keyed by moreType.
	 */
	public AreaListDynamicGroup(MarketBaseActivity activity, boolean loadData,
			boolean hideTab, int moreType, int tabInfo, int[] sTabNames) {
		super(activity, loadData, hideTab);
		mMoreType = moreType;
		sTabName = sTabNames;
		this.tabInfo = tabInfo;
	}

	/**
	 * Registers this object with DownloadManager and AppManager for download, package, app update,
	 * install and download-count events. Most of these callbacks end in refreshState. Pair it with
	 * stopAppStateObserver, which unregisters the same five.
	 */
	public void startAppStateObserver() {
		DownloadManager.getInstance(getActivity()).registerDownloadObserver(
				this);
		AppManager.getInstance(getActivity()).registerPackageObserver(this);
		AppManager.getInstance(getActivity()).registerAppUpdateObserver(this);
		DownloadManager.getInstance(getActivity()).registerInstallObserver(this);
		DownloadManager.getInstance(mActivity)
				.registerDownloadCountObserver(this);
	}

	public void stopAppStateObserver() {
		DownloadManager.getInstance(getActivity()).unregisterDownloadObserver(
				this);
		AppManager.getInstance(getActivity()).unregisterPackageObserver(this);
		AppManager.getInstance(getActivity()).unregisterAppUpdateObserver(this);
		DownloadManager.getInstance(getActivity()).unregisterInstallObserver(this);
		DownloadManager.getInstance(mActivity)
				.unregisterDownloadCountObserver(this);
	}

	/**
	 * Begin the initialization.
	 */
	@Override
	protected void init() {
		super.init();
	}

	/**
	 * 初始化界面UI 比如button添加事件触发。字体等等
	 */
	@Override
	protected void initPage() {
		super.initPage();

		// On the first call mChildBottomView is still null. On later calls the old bar is taken
		// out before a fresh one is inflated, so the group never holds two bars.
		removeView(mChildBottomView);
		mChildBottomView = mActivity
				.inflate(R.layout.app_detail_introduction_bottom);
		// The bar is navi_bar_height tall and pinned to the bottom. createLoadedView pads each
		// page by the same height so the list ends above the bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				getActivity().getDimensionPixel(R.dimen.navi_bar_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mChildBottomView, lp);

		mLayoutOperator = (RelativeLayout) mChildBottomView
				.findViewById(R.id.relative_option_layout);
		mLayoutProgress = (RelativeLayout) mChildBottomView
				.findViewById(R.id.relative_progress_layout);

		// Both layouts consume every touch, so taps on empty space in the bar do not fall through
		// to the page underneath.
		clickSpaceOfChildView(mLayoutOperator);
		clickSpaceOfChildView(mLayoutProgress);

		// Each action button gets the same themed background and sends its clicks to onClick,
		// which dispatches on the view id.
		mBtnDownload = mChildBottomView.findViewById(R.id.btn_download);
		mBtnDownload.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mBtnDownload.setOnClickListener(this);
		txtDownload = (TextView) mBtnDownload.findViewById(R.id.txt_download);

		mBtnInstall = mChildBottomView.findViewById(R.id.btn_install);
		mBtnInstall.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mBtnInstall.setOnClickListener(this);
		txtInstall = (TextView) mBtnInstall.findViewById(R.id.txt_install);

		mBtnUpdate = mChildBottomView.findViewById(R.id.btn_update);
		mBtnUpdate.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mBtnUpdate.setOnClickListener(this);
		txtUpdate = (TextView) mBtnUpdate.findViewById(R.id.txt_update);

		mBtnOpen = mChildBottomView.findViewById(R.id.btn_open);
		mBtnOpen.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mBtnOpen.setOnClickListener(this);
		txtOpen = (TextView) mBtnOpen.findViewById(R.id.txt_open);

		mBtnNoUpdate = mChildBottomView.findViewById(R.id.btn_no_update);
		mBtnNoUpdate.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mBtnNoUpdate.setEnabled(false);

		mBtnInstalling = mChildBottomView.findViewById(R.id.btn_installing);
		mBtnInstalling.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		// It is disabled, and onClick has no case for its id, so a click that reached the listener
		// would fall to the default branch.
		mBtnInstalling.setEnabled(false);
		mBtnInstalling.setOnClickListener(this);

		mToValidate = mChildBottomView.findViewById(R.id.btn_to_validate);
		mToValidate.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_detail_bottom));
		mToValidate.setOnClickListener(this);

		mValidating = (TextView) mChildBottomView
				.findViewById(R.id.btn_validating);
		mValidating.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_intro_progress));
		mImgOpStart = (ImageButton) mChildBottomView.findViewById(R.id.btn_start);
		mImgOpStart.setOnClickListener(this);
		mImgOpPause = (ImageButton) mChildBottomView.findViewById(R.id.btn_pause);
		mImgOpPause.setOnClickListener(this);
		mImgOpCancel = (ImageButton) mChildBottomView
				.findViewById(R.id.btn_cancel);
		mImgOpCancel.setOnClickListener(this);

		// 收藏按钮
		mAddFavBtn = (TextView) mChildBottomView.findViewById(R.id.add_fav_btn);
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds come from the
		// drawable's minimum size. The drawable sits in the top slot, above the text.
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.bn_collect_normal);

		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
				drawableLeft.getMinimumHeight());
		mAddFavBtn.setText(R.string.detail_post_add_favorite);
		mAddFavBtn.setCompoundDrawables(null, drawableLeft, null, null);
		mAddFavBtn.setOnClickListener(this);

		// 取消收藏按钮
		mDelFavBtn = (TextView) mChildBottomView.findViewById(R.id.del_fav_btn);
		mDelFavBtn.setOnClickListener(this);
		// Runs after both favorite buttons exist, so the activity can set which one is visible.
		getActivity().refreshFavoritesState();

		// 分享按钮
		mShareBtn = (TextView) mChildBottomView.findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);

		// 下载进度部分
		RelativeLayout relativeLayout = (RelativeLayout) mChildBottomView
				.findViewById(R.id.progress_layout);
		// Built in code and added to progress_layout below. resetProgress zeroes both progress
		// values before the drawables, sizes and colours are set.
		mProgressBar = new MarketProgressBar(mActivity, true);
		resetProgress();
		mProgressBar
				.setProgressBackgroundResource(R.drawable.bg_intro_progress);
		mProgressBar.setInitialProgressResource(R.drawable.bg_init_progress);

		mProgressBar.setProgressResource(R.drawable.intro_progress);
		mProgressBar.setMinProgressWidth(mActivity
				.getThemeDimensionPixel(R.dimen.detail_download_progress_min_width));
		mProgressBar
				.setProgressTextSize(getActivity().getThemeDimensionPixel(
						R.dimen.general_rule_f_2));
		mProgressBar.setProgressTextColor(getActivity()
				.getThemeColorStateList(R.color.general_rule_c_7));
		// A click on the bar toggles the download. State 3 resumes it and state 1 pauses it; state
		// 2, any other state, or no record (null) is ignored. These match changeState, which shows
		// the start button for 3 and the pause button for 1 and 2.
		mProgressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				long id = getAppInfo().getAid();

				Integer state = DownloadManager.getInstance(mActivity)
						.getDownloadState(id);
				if (state == null) {
					return;
				}

				if (state == 3) {
					resumeDownload();
				} else if (state == 1) {
					pauseDownload();
				}
			}
		});
		relativeLayout.addView(mProgressBar, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// This registration runs on every initPage, apart from startAppStateObserver;
		// stopAppStateObserver is what removes it.
		DownloadManager.getInstance(mActivity).registerDownloadCountObserver(
				this);
		// Draws the bar for the current download state as soon as it has been built.
		refreshState(false);
	}

	/**
	 * When the page is undocked, this replays the remembered state with initProgress true and
	 * reapplies the score labels. It does not query DownloadManager again.
	 */
	@Override
	public void onPageDocked(int position, boolean docked) {
		super.onPageDocked(position, docked);
		if (!docked) {
			changeState(mAppStatus, true);
			refreshDownladAndUpateButton();
		}

	}

	@Override
	protected void onLayoutView() {
		super.onLayoutView();
	}

	/**
	 * 初始化底部所有按钮的状态，防止前后状态不一致
	 */
	private void initAllBtnState() {
		// Every branch of changeState starts from this baseline: these buttons all hidden and
		// enabled. A state that no branch matches therefore ends with all of them hidden.
		mBtnDownload.setEnabled(true);
		mBtnDownload.setVisibility(View.GONE);

		mBtnInstall.setEnabled(true);
		mBtnInstall.setVisibility(View.GONE);

		mBtnOpen.setEnabled(true);
		mBtnOpen.setVisibility(View.GONE);

		mBtnUpdate.setEnabled(true);
		mBtnUpdate.setVisibility(View.GONE);

		mBtnNoUpdate.setEnabled(true);
		mBtnNoUpdate.setVisibility(View.GONE);

		mValidating.setVisibility(View.GONE);
		mValidating.setEnabled(true);

		mToValidate.setVisibility(View.GONE);
		mToValidate.setEnabled(true);
	}

	/**
	 * Callbacks may arrive on any thread. On the UI thread, which it finds by comparing the
	 * calling thread id with the activity's recorded one, it redraws at once. Otherwise it posts
	 * the redraw, and the posted task returns if the app or the activity is gone by the time it
	 * runs.
	 */
	protected void refreshState(final boolean initProgress) {
		if (android.os.Process.myTid() == getActivity().getUIThreadId()) {
			refreshDownloadButtonState(initProgress);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (getAppInfo() == null || getActivity() == null) {
						return;
					}
					refreshDownloadButtonState(initProgress);
				}
			});
		}

	}

	/**
	 * Reads the stored state for the app's id, which is null when DownloadManager has no record,
	 * and passes it to changeState. It then reapplies the gift or score label, which overrides the
	 * text changeState set.
	 */
	private void refreshDownloadButtonState(boolean initProgress) {
		long id = getAppInfo().getAid();
		Integer state = DownloadManager.getInstance(getActivity())
				.getDownloadState(id);
		LogUtils.i(">>>> refreshState initProgress:" + initProgress
				+ " downloadState:" + state + " appId:" + id);

		changeState(state, initProgress);
		refreshDownladAndUpateButton();
	}

	/**
	 * Returns at once when a code can be grabbed, so the activation-code labels set by changeState
	 * stay. Otherwise types 2, 3 and 4 get the gift label; changeState's download branch gives it
	 * only to 2 and 3. A positive score not yet claimed in the task center writes a score text
	 * into both the download and update labels. For example, typeLimit 2 with score 50 formats
	 * install_login_score with 50.
	 */
	public void refreshDownladAndUpateButton() {
		if (getActivity().canGrabActivate()) {
			return;
		}

		if (getAppInfo().getAnXiaoZhiType() == 2
				|| getAppInfo().getAnXiaoZhiType() == 3
				|| getAppInfo().getAnXiaoZhiType() == 4) {
			txtDownload.setText(getActivity().getString(
					R.string.download_gift));
		} else {
			if (getAppInfo().getScore() > 0
					&& !TaskCenterManager.getInstance(getContext())
							.isDownloadedSoft(getAppInfo())) {
				String result = "";
				// typeLimit 1, 2 and 3 pick their own strings, and any other value uses the
				// generic install_score text.
				switch (getAppInfo().getTypeLimit()) {
				case 1:
					result = getActivity().getString(
							R.string.install_open_time_score,
							getAppInfo().getScore());
					break;
				case 2:
					result = getActivity().getString(
							R.string.install_login_score,
							getAppInfo().getScore());
					break;
				case 3:
					result = getActivity().getString(
							R.string.install_charge_money_score,
							getAppInfo().getScore());
					break;
				default:
					result = getActivity().getString(R.string.install_score,
							getAppInfo().getScore());
					break;
				}
				LogUtils.e(result);
				txtDownload.setText(result);
				txtUpdate.setText(result);
			}
		}

	}

	/**
	 * 记录应用的状态,主要用户显示不同的界面
	 */

	private void changeState(Integer downloadState, boolean initProgress) {
		// Every branch below reads both the app and the activity, so a missing app or a finishing
		// activity stops the redraw. A null package name also stops it, at the next check.
		if (getAppInfo() == null || getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		String mIntroPackageName = getAppInfo().getPackageName();
		if (mIntroPackageName == null
				|| !mIntroPackageName.equals(getAppInfo().getPackageName())) {
			return;
		}
		LogUtils.i("====detail downloadState = " + downloadState + "=====");

		// Clears the previous button set before the branch for this state shows its own.
		initAllBtnState();
		AppManager app = AppManager.getInstance(getActivity());
		DownloadManager dm = DownloadManager.getInstance(getActivity());
		boolean isInstalled = app.isInstalled(mIntroPackageName);
		// A state-6 record for a package that is not installed is handled as state 5, so the
		// install button appears instead of open or update. For example, 6 with isInstalled false
		// becomes 5.
		if (downloadState != null
				&& downloadState.intValue() == 6
				&& !isInstalled) {
			downloadState = 5;
		}
		// Stored after the remap, so onPageDocked replays 5 rather than 6 in that case.
		mAppStatus = downloadState;
		// With no download record, an installed app gets open or update, and any other app gets
		// the download button.
		if (downloadState == null) {

			if (isInstalled) {
				mLayoutOperator.setVisibility(View.VISIBLE);
				mLayoutProgress.setVisibility(View.GONE);
				mBtnInstalling.setVisibility(View.GONE);

				// When the shown app is this market's own package there is no open button. It
				// offers update, or mBtnNoUpdate when AppManager.isUpdate reports no newer version
				// code.
				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					mBtnUpdate.setVisibility(View.VISIBLE);
					txtUpdate.setText(R.string.update);
					if (!app.isUpdate(mIntroPackageName, getAppInfo()
							.getAppVersionCode())) {
						mBtnUpdate.setVisibility(View.GONE);
						mBtnNoUpdate.setVisibility(View.VISIBLE);
					}
				} else {
					mBtnOpen.setVisibility(View.VISIBLE);
					// The open label uses this priority: use the code when the server has started
					// and a code can be used, then grab a code, then plain open. States 6, 4 and
					// 10 repeat the same order.
					if (getActivity().hasStartedServer()
							&& getActivity().isCanUseActivate()) {
						txtOpen.setText(R.string.grab_code_use);
					} else if (getActivity().canGrabActivate()) {
						txtOpen.setText(R.string.grab_inner_activate_code);
					} else {
						txtOpen.setText(getActivity().getString(R.string.open));
					}
					if (!mCanLaunch) {
						mBtnOpen.setEnabled(false);
					} else {
						mBtnOpen.setEnabled(true);
					}
					// A newer server version replaces open with update. The update label becomes
					// the grab text when a code can be grabbed.
					if (app.isUpdate(mIntroPackageName, getAppInfo()
							.getAppVersionCode())) {

						mBtnUpdate.setVisibility(View.VISIBLE);
						if (getActivity().canGrabActivate()) {
							txtUpdate.setText(R.string.grab_inner_activate_code);
						} else {
							txtUpdate.setText(R.string.update);
						}
						mBtnOpen.setVisibility(View.GONE);
						mBtnDownload.setVisibility(View.GONE);

					}
				}

			} else {
				mLayoutOperator.setVisibility(View.VISIBLE);
				mLayoutProgress.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.VISIBLE);
				// The download label uses this priority: use the code, then download and grab a
				// code, then the gift text for types 2 and 3, then a score text for an unclaimed
				// positive score, and otherwise plain download.
				if (getActivity().isCanUseActivate()
						&& getActivity().hasStartedServer()) {
					txtDownload.setText(R.string.grab_code_use);
				} else if (getActivity().canGrabActivate()) {
					txtDownload
							.setText(R.string.down_and_obtain_activate_code);
				} else if (getAppInfo().getAnXiaoZhiType() == 2
						|| getAppInfo().getAnXiaoZhiType() == 3) {
					txtDownload.setText(getActivity().getString(
							R.string.download_gift));
				} else {
					if (getAppInfo().getScore() > 0
							&& !TaskCenterManager
									.getInstance(getContext())
									.isDownloadedSoft(getAppInfo())) {
						String result = "";
						// Same typeLimit mapping as refreshDownladAndUpateButton, with four
						// strings for 1, 2, 3 and the default.
						switch (getAppInfo().getTypeLimit()) {
						case 1:
							result = getActivity().getString(
									R.string.install_open_time_score,
									getAppInfo().getScore());
							break;
						case 2:
							result = getActivity().getString(
									R.string.install_login_score,
									getAppInfo().getScore());
							break;
						case 3:
							result = getActivity().getString(
									R.string.install_charge_money_score,
									getAppInfo().getScore());
							break;
						default:
							result = getActivity().getString(
									R.string.install_score,
									getAppInfo().getScore());
							break;
						}

						txtDownload.setText(result);
					} else {
						txtDownload.setText(getActivity().getString(
								R.string.download));
					}
				}

			}
		} else if (downloadState == 2) {
			mLayoutOperator.setVisibility(View.GONE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			operateLayPauseState();
			refreshProgress(initProgress, true);
		} else if (downloadState == 1) {
			mLayoutOperator.setVisibility(View.GONE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			operateLayPauseState();
			refreshProgress(initProgress, false);
		} else if (downloadState == 3) {
			mLayoutOperator.setVisibility(View.GONE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			operateLayStartState();
			refreshProgress(initProgress, false);
		} else if (downloadState == 9) {
			mLayoutOperator.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.GONE);
			mValidating.setVisibility(View.VISIBLE);

			mBtnDownload.setVisibility(View.GONE);
			mBtnInstall.setVisibility(View.GONE);
			mBtnOpen.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
			mBtnNoUpdate.setVisibility(View.GONE);
		} else if (downloadState == 8) {
			resetProgress();
			mLayoutOperator.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.GONE);
			mBtnDownload.setVisibility(View.GONE);
			mValidating.setVisibility(View.GONE);

			mToValidate.setVisibility(View.VISIBLE);

			mBtnInstall.setVisibility(View.GONE);
			mBtnOpen.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
			mBtnNoUpdate.setVisibility(View.GONE);
		} else if (downloadState == 5) {
			resetProgress();
			mLayoutOperator.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.GONE);
			mValidating.setVisibility(View.GONE);
			mToValidate.setVisibility(View.GONE);
			// Both branches show the install button; the label switches to install-and-grab when a
			// code can be grabbed.
			if (isInstalled) {
				mBtnInstall.setVisibility(View.VISIBLE);
				if (getActivity().canGrabActivate()) {
					txtInstall.setText(getActivity().getString(
							R.string.install_and_obtain_activate_code));
				} else {
					txtInstall.setText(getActivity().getString(
							R.string.install));
				}

				// For this market's own package the label goes back to plain install, replacing
				// the grab text set just above.
				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					mBtnInstall.setVisibility(View.VISIBLE);
					txtInstall
							.setText(getActivity().getString(R.string.install));
				} else {
					if (!mCanLaunch) {
						mBtnOpen.setEnabled(false);
					} else {
						mBtnOpen.setEnabled(true);
					}
				}

			} else {

				mBtnInstall.setVisibility(View.VISIBLE);
				if (getActivity().canGrabActivate()) {
					txtInstall.setText(getActivity().getString(
							R.string.install_and_obtain_activate_code));
				} else {
					txtInstall.setText(getActivity().getString(
							R.string.install));
				}

			}
			// An install already in progress swaps install and open for the installing button,
			// whichever branch ran above.
			if (dm.isInstalling(getAppInfo().getAid())) {

				mBtnInstall.setVisibility(View.GONE);
				mBtnOpen.setVisibility(View.GONE);

				mBtnInstalling.setVisibility(View.VISIBLE);

			} else {
				mBtnInstalling.setVisibility(View.GONE);
			}
		} else if (downloadState == 6) {

			// State 6 reaches here only for an installed package, because of the remap above. It
			// mirrors the installed case of the null state, except that its update label never
			// turns into the grab text.
			mLayoutOperator.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.GONE);
			mValidating.setVisibility(View.GONE);
			mToValidate.setVisibility(View.GONE);
			mBtnInstalling.setVisibility(View.GONE);

			if (getActivity().getPackageName().equals(
					getAppInfo().getPackageName())) {
				mBtnUpdate.setVisibility(View.VISIBLE);
				txtUpdate.setText(R.string.update);

				if (!app.isUpdate(mIntroPackageName, getAppInfo()
						.getAppVersionCode())) {
					mBtnNoUpdate.setVisibility(View.VISIBLE);
					mBtnUpdate.setVisibility(View.GONE);
				}

			} else {
				mBtnOpen.setVisibility(View.VISIBLE);
				if (getActivity().hasStartedServer()
						&& getActivity().isCanUseActivate()) {
					txtOpen.setText(getActivity().getString(
							R.string.grab_code_use));
				} else if (getActivity().canGrabActivate()) {
					txtOpen.setText(getActivity().getString(
							R.string.grab_inner_activate_code));
				} else {
					txtOpen.setText(getActivity().getString(R.string.open));
				}
				if (!mCanLaunch) {
					mBtnOpen.setEnabled(false);
				} else {
					mBtnOpen.setEnabled(true);
				}
				if (app.isUpdate(mIntroPackageName, getAppInfo()
						.getAppVersionCode())) {
					mBtnUpdate.setVisibility(View.VISIBLE);
					txtUpdate.setText(R.string.update);
					mBtnOpen.setVisibility(View.GONE);

				}
			}

		} else if (downloadState == 4
				|| downloadState == 10) {
			// States 4 and 10 clear the bar and fall back to open or update when the app is
			// installed, or to the download button with its current label when it is not. A state
			// no branch matches, such as 0 or 7, leaves every button hidden and both layouts as
			// they were.
			resetProgress();

			if (isInstalled) {
				mLayoutOperator.setVisibility(View.VISIBLE);
				mLayoutProgress.setVisibility(View.GONE);
				mValidating.setVisibility(View.GONE);
				mToValidate.setVisibility(View.GONE);
				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					mBtnUpdate.setVisibility(View.VISIBLE);
					txtUpdate.setText(R.string.update);
					if (!app.isUpdate(mIntroPackageName, getAppInfo()
							.getAppVersionCode())) {
						mBtnUpdate.setVisibility(View.GONE);
						mBtnNoUpdate.setVisibility(View.VISIBLE);
					}

				} else {
					mBtnOpen.setVisibility(View.VISIBLE);
					if (getActivity().hasStartedServer()
							&& getActivity().isCanUseActivate()) {
						txtOpen.setText(getActivity().getString(
								R.string.grab_code_use));
					} else if (getActivity().canGrabActivate()) {
						txtOpen.setText(getActivity().getString(
								R.string.grab_inner_activate_code));
					} else {
						txtOpen.setText(getActivity().getString(R.string.open));
					}

					if (!mCanLaunch) {
						mBtnOpen.setEnabled(false);
					} else {
						mBtnOpen.setEnabled(true);
					}
					if (app.isUpdate(mIntroPackageName, getAppInfo()
							.getAppVersionCode())) {
						mBtnUpdate.setVisibility(View.VISIBLE);
						if (getActivity().canGrabActivate()) {
							txtUpdate.setText(R.string.grab_inner_activate_code);
						} else {
							txtUpdate.setText(R.string.update);
						}
						mBtnOpen.setVisibility(View.GONE);
					}
				}

			} else {
				mLayoutOperator.setVisibility(View.VISIBLE);
				mLayoutProgress.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.VISIBLE);
				mValidating.setVisibility(View.GONE);
				mToValidate.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * 在做事件处理的时候处理一些判断相关的操作
	 * 
	 * @param viewGp
	 */
	private void clickSpaceOfChildView(ViewGroup viewGp) {
		viewGp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费底部区域的触摸事件
				return true;
			}
		});
	}

	/**
	 * Zeroes the main and initial progress and restores the default drawables. changeState calls
	 * it before states that hide the progress area, so a later download starts from an empty bar.
	 */
	public void resetProgress() {
		mProgressBar.setProgress(0);
		mProgressBar.setInitialProgress(0);
		mProgressBar
				.setProgressBackgroundResource(R.drawable.bg_intro_progress);
		mProgressBar.setProgressResource(R.drawable.intro_progress);
	}

	/**
	 * 显示开始按钮
	 */
	private void operateLayStartState() {
		mImgOpPause.setVisibility(View.GONE);
		mImgOpStart.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示暂停按钮
	 */
	private void operateLayPauseState() {
		mImgOpStart.setVisibility(View.GONE);
		mImgOpPause.setVisibility(View.VISIBLE);
	}

	/**
	 * For a delta download DownloadManager gives the part already covered. A value above 0 is
	 * drawn as an initial segment under the progress, and 0 or less turns the segment off. It runs
	 * after a successful download check and before each update that is not waiting.
	 */
	private void initDeltaProgressBar() {
		long id = getAppInfo().getAid();
		float fromValue = DownloadManager.getInstance(getActivity())
				.getDeltaDownloadInitialProgress(id);
		if (fromValue > 0F) {
			mProgressBar.setInitialProgressEnabled(true);
			mProgressBar.setInitialProgress(fromValue);
			mProgressBar.setProgressResource(R.drawable.intro_progress);
			mProgressBar
					.setInitialProgressResource(R.drawable.bg_init_progress);
		} else {
			mProgressBar.setInitialProgressEnabled(false);
		}
	}

	/**
	 * 下载进度刷新
	 */
	private void refreshProgress(boolean initProgress, boolean isWaiting) {

		// The bar may not exist yet, and a finishing activity should not be redrawn.
		if (mProgressBar == null || mActivity == null
				|| mActivity.isFinishing()) {
			return;
		}
		long id = getAppInfo().getAid();
		float progress = DownloadManager.getInstance(getActivity())
				.getDownloadProgress(id);
		// While waiting, the bar is cleared only when the reported progress is exactly 0, and it
		// shows the waiting text. Otherwise the delta segment is refreshed and the progress
		// applied with !initProgress, so a callback passing true gives applyProgress false.
		if (isWaiting) {
			if (progress == 0F) {
				resetProgress();
			}
			mProgressBar.setCenterText(mActivity.getResources()
					.getText(R.string.waiting).toString());
		} else {
			initDeltaProgressBar();
			mProgressBar.applyProgress(progress, !initProgress);
		}
	}

	private void resumeDownload() {
		// The app's push info travels with the resume. The check listener is empty, so nothing
		// follows here once the check passes.
		ExtraInfo extraInfo = new ExtraInfo();
		extraInfo.setPushInfo(getAppInfo().getPushInfo());
		DownloadManager.getInstance(getActivity()).checkAndResumeDownload(
				getActivity(), getAppInfo().getAid(),
				new DownloadManager.DownloadCheckListener() {
					@Override
					public void onChecked(long itemId) {
					}
				}, extraInfo);
	}

	private void pauseDownload() {
		DownloadManager.getInstance(getActivity()).pauseDownload(
				getAppInfo().getAid());
	}

	private void cancelDownload() {
		if (getActivity() == null) {
			return;
		}
		// Asks for confirmation first. The install check is repeated at click time, so a download
		// that began installing while the dialog was open is not deleted.
		getActivity().showCommonConfirmDialog(null,
				R.string.dlg_msg_cancel_download, R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (DownloadManager.getInstance(getActivity())
								.isInstalling(getAppInfo().getAid())) {
							return;
						}
						DownloadManager.getInstance(getActivity())
								.deleteDownload(getAppInfo().getAid());
					}
				}, R.string.cancel, null);

	}

	@Override
	public int getPageCount() {
		// One page per tab title id.
		return sTabName.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// position must be below sTabName.length, or the array access throws.
		return getActivity().getString(sTabName[position]);
	}

	@Override
	public NewAreaListActivity getActivity() {
		// The host must be a NewAreaListActivity; with any other activity this cast throws
		// ClassCastException.
		return (NewAreaListActivity) mActivity;
	}

	protected void checkCanLaunch() {
		// Only an installed package updates mCanLaunch. For an app that is not installed it keeps
		// its last value, which starts as true.
		if (AppManager.getInstance(getActivity()).isInstalled(
				getAppInfo().getPackageName())) {
			mCanLaunch = AppManager.getInstance(getActivity()).canLaunch(
					getAppInfo().getPackageName());
		}
	}

	@Override
	protected boolean loadPageData() {
		return true;
	}

	@Override
	public boolean loadPage(int position, View pageView) {
		// Each page loads into a local list, and requestPageData appends that list into the shared
		// list for its type. With mHideTab the one page uses mMoreType, and with two tab names
		// tabInfo picks the types. Otherwise positions 0, 1 and 2 request types 5, 2 and 1. For
		// example, two tabs with tabInfo 6 give type 5 at position 0 and type 2 at position 1. An
		// unmatched combination requests nothing and returns false.
		List<AreaItemInfo> items = new ArrayList<AreaItemInfo>();
		boolean success = false;
		AreaListProtocol protocol = new AreaListProtocol(getActivity());
		if (mHideTab) {
			success = requestPageData(protocol, getSoftId(), getPackageName(),
					mMoreType, items);
		} else if (sTabName.length == 2) {

			switch (position) {
			case 0:
				if (tabInfo == 3) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 2, items);
				} else if (tabInfo == 5) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 5, items);
				} else if (tabInfo == 6) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 5, items);
				}

				break;
			case 1:
				if (tabInfo == 3) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 1, items);
				} else if (tabInfo == 5) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 1, items);
				} else if (tabInfo == 6) {
					success |= requestPageData(protocol, getSoftId(),
							getPackageName(), 2, items);
				}

				break;
			default:
				break;
			}

		} else {
			switch (position) {
			case 0:
				success |= requestPageData(protocol, getSoftId(),
						getPackageName(), 5, items);
				break;
			case 1:
				success |= requestPageData(protocol, getSoftId(),
						getPackageName(), 2, items);
				break;
			case 2:
				success |= requestPageData(protocol, getSoftId(),
						getPackageName(), 1, items);
				break;
			default:
				return success;
			}

		}

		return success;

	}

	/**
	 * Sends the app id, package name and type with the current path, plus the app's extra info
	 * when an app is present. Status 200 appends the items to the list for type 1, 2 or 5 (other
	 * types are dropped) and returns true. A non-200 status that JSONProtocol does not class as a
	 * server error also returns true; only server errors return false.
	 */
	public boolean requestPageData(AreaListProtocol protocol, long appId,
			String packname, int type, List<AreaItemInfo> items) {
		protocol.setPath(getPath());
		if (getAppInfo()!=null) {
			protocol.setExtra(getAppInfo().getExtraInfo());
		}
		int protocolStatus = protocol.setInput(appId, packname, type)
				.setOutput(items).request(false);
		if (200 == protocolStatus) {
			switch (type) {
			case 1:
				mRaiderItems.addAll(items);
				break;
			case 2:
				mNewItems.addAll(items);
				break;
			case 5:
				mContentItems.addAll(items);
				break;
			default:
			}
			return true;
		}

		if (!JSONProtocol.isServerError(protocolStatus)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View createLoadedView(int position) {
		// Refreshes mCanLaunch before the page is built, so the open button's enabled state
		// matches the current install.
		checkCanLaunch();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		root = new RelativeLayout(getActivity());
		root.setLayoutParams(params);
		// The bottom padding equals the bar height set in initPage, so the last rows stay above
		// the bar.
		root.setPadding(0, 0, 0, getActivity().getDimensionPixel(
				R.dimen.navi_bar_height));

		marketListView = new MarketListView(getActivity());
		root.addView(marketListView);

		// Each page gets an adapter over the shared list that loadPage filled for the same
		// position. Type-5 pages use AreaContentAdapter with setToEndEnabled(true), and types 1
		// and 2 use AreaListAdapter. Any combination not matched here leaves the list view without
		// an adapter.
		if (mHideTab) {
			switch (mMoreType) {
			case 1:
				AreaListAdapter adapter1 = new AreaListAdapter(getActivity(),
						mRaiderItems, marketListView, 1, getAppInfo());
				marketListView.setAdapter(adapter1);
				break;
			case 2:
				AreaListAdapter adapter2 = new AreaListAdapter(getActivity(),
						mNewItems, marketListView, 2, getAppInfo());
				marketListView.setAdapter(adapter2);
				break;
			case 5:
				AreaContentAdapter adapter3 = new AreaContentAdapter(
						getActivity(), mContentItems, marketListView, 5,
						getAppInfo());
				adapter3.setToEndEnabled(true);
				marketListView.setAdapter(adapter3);
				break;
			default:
				break;
			}
		} else if (sTabName.length == 2) {

			switch (position) {
			case 0:
				if (tabInfo == 3) {
					AreaListAdapter adapter1 = new AreaListAdapter(
							getActivity(), mNewItems, marketListView, 2,
							getAppInfo());
					marketListView.setAdapter(adapter1);
				} else if (tabInfo == 5) {
					AreaContentAdapter adapter1 = new AreaContentAdapter(
							getActivity(), mContentItems, marketListView, 5,
							getAppInfo());
					adapter1.setToEndEnabled(true);
					marketListView.setAdapter(adapter1);
				} else if (tabInfo == 6) {
					AreaContentAdapter adapter1 = new AreaContentAdapter(
							getActivity(), mContentItems, marketListView, 5,
							getAppInfo());
					adapter1.setToEndEnabled(true);
					marketListView.setAdapter(adapter1);
				} else {
					// Reached only when tabInfo is not 3, 5 or 6; the page then has no adapter.
					LogUtils.e("anzhi_error:走到这个分支说明tabInfo或者mHideTab有问题");
				}

				break;
			case 1:
				if (tabInfo == 3) {
					AreaListAdapter adapter1 = new AreaListAdapter(
							getActivity(), mRaiderItems, marketListView, 1,
							getAppInfo());
					marketListView.setAdapter(adapter1);
				} else if (tabInfo == 5) {
					AreaListAdapter adapter1 = new AreaListAdapter(
							getActivity(), mRaiderItems, marketListView, 1,
							getAppInfo());
					marketListView.setAdapter(adapter1);
				} else if (tabInfo == 6) {
					AreaListAdapter adapter1 = new AreaListAdapter(
							getActivity(), mNewItems, marketListView, 2,
							getAppInfo());
					marketListView.setAdapter(adapter1);

				}else{
					LogUtils.e("anzhi_error:走到这个分支说明tabInfo或者mHideTab有问题");
				}

				break;
			default:
				break;
			}

		} else if (sTabName.length == 3) {
			switch (position) {
			case 0:
				AreaContentAdapter adapter1 = new AreaContentAdapter(
						getActivity(), mContentItems, marketListView, 5,
						getAppInfo());
				adapter1.setToEndEnabled(true);
				marketListView.setAdapter(adapter1);
				break;
			case 1:
				AreaListAdapter adapter2 = new AreaListAdapter(getActivity(),
						mNewItems, marketListView, 2, getAppInfo());
				marketListView.setAdapter(adapter2);
				break;
			case 2:
				AreaListAdapter adapter3 = new AreaListAdapter(getActivity(),
						mRaiderItems, marketListView, 1, getAppInfo());
				marketListView.setAdapter(adapter3);
				break;
			default:
				break;
			}

		}

		return root;
	}

	// 攻略,最新,内测
	public static class AreaListAdapter extends MarketBaseListAdapter<AreaItemInfo> {
		/**
		 * Passed on as EXTRA_TYPE when an item is opened; type 1 also appends a path node first.
		 */
		private int moreType;
		private AppInfo mAppInfo;

		public AreaListAdapter(MarketBaseActivity context,
				List<? extends AreaItemInfo> items, ListView listView,
				int moreType, AppInfo mAppInfo) {
			super(context, items, listView);
			this.moreType = moreType;
			this.mAppInfo = mAppInfo;
		}

		@Override
		public Object getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected int getMoreData(List<AreaItemInfo> items,
				List<BannerInfo> banners, int action, int offset) {
			return 200;
		}

		/**
		 * Reuses the recycled view only when it is an AreaListHolder, rebinding its data;
		 * otherwise it builds a new holder. The position and the text fields are set in both
		 * cases.
		 */
		@Override
		protected ImageItem getHolder(int position, ImageItem reuse) {
			final AreaItemInfo item = (AreaItemInfo) getItem(position);

			AreaListHolder areaListHolder;
			if (reuse instanceof AreaListHolder) {
				areaListHolder = (AreaListHolder) reuse;
				areaListHolder.setData(item);
			} else {
				areaListHolder = new AreaListHolder(getActivity(), item);
			}
			areaListHolder.setPosition(position);
			setupHolder(areaListHolder, item);
			return areaListHolder;
		}

		private void setupHolder(AreaListHolder holder, AreaItemInfo item) {
			holder.setTitle(item.getAName());
			holder.setContent(item.getProfile());
			holder.setBrowseCount(item.getBrowseCount());
			holder.setTime(item.getATime());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only type-1 lists add this path node before opening an item.
			if (moreType == 1) {
				PathAnalysis.append(33554433L);
			}
			AreaItemInfo item = (AreaItemInfo) getItem(position);
			// The opened page receives the item's title and url2, the list type and the whole
			// AppInfo.
			Intent intent = new Intent(mContext, AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", item.getAName());
			intent.putExtra("EXTRA_URL", item.getUrl2());
			intent.putExtra("EXTRA_TYPE", moreType);
			intent.putExtra("EXTRA_DATA", mAppInfo);
			mContext.startActivity(intent);
		}

	}

	// 只攻略
	public class AreaContentAdapter extends
			MarketBaseListAdapter<AreaItemInfo> {
		private int moreType;
		private AppInfo mAppInfo;

		public AreaContentAdapter(MarketBaseActivity context,
				List<? extends AreaItemInfo> items, ListView listView,
				int moreType, AppInfo mAppInfo) {
			super(context, items, listView);
			this.moreType = moreType;
			this.mAppInfo = mAppInfo;
		}

		@Override
		public Object getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public int getItemCount() {

			return mItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected int getMoreData(List<AreaItemInfo> items,
				List<BannerInfo> banners, int action, int offset) {
			return 200;
		}

		@Override
		protected ImageItem getHolder(int position, ImageItem reuse) {
			final AreaItemInfo item = (AreaItemInfo) getItem(position);

			AreaContentListHolder areaContentListHolder;
			if (reuse instanceof AreaContentListHolder) {
				areaContentListHolder = (AreaContentListHolder) reuse;
				areaContentListHolder.setData(item);
			} else {
				areaContentListHolder = new AreaContentListHolder(
						getActivity(), this, item);
			}
			areaContentListHolder.setPosition(position);
			setupHolder(areaContentListHolder, item);
			return areaContentListHolder;
		}

		private void setupHolder(AreaContentListHolder holder, AreaItemInfo item) {
			holder.setupHolder();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AreaItemInfo item = (AreaItemInfo) getItem(position);
			Intent intent = new Intent(mContext, AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", item.getAName());
			intent.putExtra("EXTRA_URL", item.getUrl2());
			intent.putExtra("EXTRA_TYPE", moreType);
			intent.putExtra("EXTRA_DATA", mAppInfo);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		PathAnalysis.getPath();
		switch (view.getId()) {
		case R.id.btn_download:
			// When a code can be used and the server has started, installCheck must return true,
			// which means the app is already installed. Otherwise installCheck shows its own
			// dialog or toast and the click ends here.
			if (getActivity().isCanUseActivate()
					&& getActivity().hasStartedServer()) {
				if (!installCheck(getAppInfo(), getActivity())) {
					return;
				}
			}
			// This path node stays on the global path, unlike the favorite nodes, which are
			// removed right after being read.
			PathAnalysis.append(17891331L);
			downloadApk(null);
			break;
		case R.id.btn_install:
			installApk();
			break;
		case R.id.btn_open:
			// Open does one of three things. It copies the code and shows the success dialog, or
			// it grabs a code, or it launches the app after reporting the launch.
			if (getActivity().hasStartedServer()
					&& getActivity().isCanUseActivate()) {
				useActivateCode(getActivity(), getAppInfo().getActivateCode());
				showDialogForObtainSuccess();
			} else if (getActivity().canGrabActivate()) {
				grabCode();
			} else {
				Intent intent = getActivity().getIntent();
				// getExtras() must not be null here. Bundle.getInt returns 0 for a missing key, so
				// an intent without an ads type reads as 0, which is not -1, and the launch is
				// still reported.
				final int adsType = intent.getExtras().getInt(
						"EXTRA_DATA_ADS_TYPE");
				final long adsId = intent.getExtras().getLong(
						"EXTRA_DATA_ADS_ID");
				if (adsType != -1) {
					// The report runs on UnimportantTaskExecutor, so the launch below does not
					// wait for it.
					UnimportantTaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							AppLaunchedProtocol aLP = new AppLaunchedProtocol(
									getActivity());
							aLP.setInput(adsType, adsId,
									getAppInfo().getAid(), getAppInfo()
											.getPackageName());
							aLP.request();
						}
					});

				}
				openApk();
			}

			break;
		case R.id.btn_update:
			// When a code can be grabbed, the update button grabs a code instead of downloading.
			if (getActivity().canGrabActivate()) {
				grabCode();
			} else {
				PathAnalysis.append(17891332L);
				downloadApk(null);
			}

			break;
		case R.id.btn_start:
			resumeDownload();
			break;
		case R.id.btn_pause:
			pauseDownload();
			break;
		case R.id.btn_cancel:
			cancelDownload();
			break;
		case R.id.add_fav_btn:
			// Without a logged-in user, a tap that CommonUtils.isDoubleClick(1000) flags as a
			// repeat is ignored. Otherwise the login page opens with request code 5, and
			// onActivityResult adds the favorite on RESULT_OK.
			if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
				if (CommonUtils.isDoubleClick(1000)) {
					break;
				}
				Intent intent = new Intent(getActivity(),
						AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 1);
				getActivity().startActivityForResult(intent, 5);
			} else {
				addFavorite();
			}
			break;
		case R.id.del_fav_btn:
			// The buttons flip before the removal request, and the add button is made unclickable
			// until setAddFavBtnClickable turns it back on. The path is read with the extra node,
			// and the node is then taken off the global path.
			setBtnStateOnCancelFavorites();
			mAddFavBtn.setClickable(false);
			PathAnalysis.append(17891335L);
			String path = PathAnalysis.getPath();
			PathAnalysis.remove(17891335L, true);
			AppManager.getInstance(getActivity()).removeFavorites(
					FavoritesInfo.fromAppInfo(getAppInfo()), path);
			break;
		case R.id.share_btn:
			getActivity().getSharedExtraList();
			break;
		case R.id.btn_to_validate:
			DownloadManager.getInstance(getActivity()).patchDeltaDownload(
					getAppInfo().getAid());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the package is already installed; every other case shows a dialog or
	 * toast, or nothing, and returns false, so the caller stops. A null AppInfo returns false. A
	 * state-5 record offers install, and states 1, 2, 4, 8 and 9 show a toast. No record, state 0
	 * or state 3 offer a download. Any other state returns false silently.
	 */
	public boolean installCheck(AppInfo newServerInfo,
			final MarketBaseActivity activity) {
		if (newServerInfo == null) {
			return false;
		}

		MarketDialog dialog;

		String packageName = newServerInfo.getPackageName();
		AppManager pm = AppManager.getInstance(activity);
		if (pm.isInstalled(packageName)) {
			return true;
		}
		DownloadManager dm = DownloadManager.getInstance(activity);
		Integer downLoadState = dm.getDownloadState(newServerInfo.getAid());
		String title = getActivity().getString(R.string.dlg_newserver_grab_title);
		// Grab state 1 switches the title here and both message strings below.
		if (newServerInfo.getGrabObtainState() == 1) {
			title = getActivity().getString(R.string.dlg_title_common);
		}

		if (downLoadState != null
				&& downLoadState != 0
				&& downLoadState != 3) {
			switch (downLoadState) {
			case 5:
				dialog = createDialogBuilder(
						title,
						newServerInfo.getGrabObtainState() == 1 ? activity
								.getString(R.string.new_server_grab_ok_dlg_not_installed)
								: activity
										.getString(R.string.grab_dlg_obtain_downloaded),
						null, activity.getString(R.string.install),
						5, newServerInfo, false,
						activity);
				dialog.show();
				break;
			case 1:
			case 2:
			case 4:
			case 8:
			case 9:
				activity.showToastSafe(
						activity.getString(R.string.gift_toast_download),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		} else {

			// This text, which carries the formatted app size, sits in the okButton position of
			// createDialogBuilder, so it becomes the positive button's label.
			String subContent = String.format(
					activity.getThemeString(R.string.gift_downloaded),
					StringFormatUtils
							.formatFileSize(newServerInfo.getAppSize()));
			dialog = createDialogBuilder(
					title,
					newServerInfo.getGrabObtainState() == 1 ? activity
							.getString(R.string.new_server_grab_ok_dlg_not_download)
							: activity
									.getString(R.string.grab_dlg_obtain_download),
					null, subContent, 0, newServerInfo,
					false, activity);
			dialog.show();

		}
		return false;
	}

	/**
	 * Builds a full-width dialog; an empty title falls back to dialog_exit_title. With a sub-text
	 * the content is two stacked text views, and otherwise plain text. The positive button acts on
	 * appStatus: 5 installs the downloaded file, 0 starts a download and 3 resumes one. When
	 * isSingleBtn is false and appStatus is 6, it also launches the app and reports the launch.
	 */
	private MarketDialog createDialogBuilder(String title, String content,
			String subContent, String okButton, final int appStatus,
			final AppInfo newServerInfo, final boolean isSingleBtn,
			final MarketBaseActivity activity) {
		if (StringUtils.isEmpty(title)) {
			title = activity.getString(R.string.dialog_exit_title);
		}

		MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
			@Override
			protected int getDialogWidth() {
				return ViewGroup.LayoutParams.FILL_PARENT;
			}
		};

		// The cancel button appears only in two-button dialogs; installCheck always asks for two.
		if (!isSingleBtn) {
			builder.setNegativeButtonVisible(true).setNegativeButtonText(
					activity.getString(R.string.cancel));
		} else {
			builder.setNegativeButtonVisible(false);
		}

		if (StringUtils.isEmpty(subContent)) {
			builder.setTextContent(content);
		} else {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);

			WordBreakTextView textView = new WordBreakTextView(activity);
			textView.setTextColor(activity.getThemeColor(R.color.dlg_msg));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(content);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.bottomMargin = activity.dip2px(11);
			layout.addView(textView, textParams);

			WordBreakTextView subTextView = new WordBreakTextView(activity);
			subTextView
					.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
			subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
			subTextView.setGravity(Gravity.CENTER_VERTICAL);
			subTextView.setText(subContent);
			LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(subTextView, subTextParams);

			builder.setContentView(layout, subTextParams);
		}
		return builder
				.setTitle(title)
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (appStatus) {
						case 5:
							DownloadManager.getInstance(activity)
									.installDownloaded(newServerInfo.getAid(),
											false, false);
							break;
						case 0:
							PathAnalysis
									.append(17891331L);
							downloadApk(null);
							break;
						case 3:
							DownloadManager.getInstance(activity)
									.checkAndResumeDownload(activity,
											newServerInfo.getAid());
							break;
						default:
							break;
						}
						// A single-button dialog stops after the status action.
						if (isSingleBtn) {
							return;
						}
						if (appStatus == 6) {
							activity.startActivityForBackupLauncher(
									newServerInfo.getPackageName(),
									newServerInfo.getAid());
							// The path is read on the UI thread at click time, so the background
							// report carries the path as it was then.
							final String path = PathAnalysis.getPath();

							UnimportantTaskExecutor.execute(new Runnable() {

								@Override
								public void run() {

									AppLaunchedProtocol aLP = new AppLaunchedProtocol(
											getActivity());
									aLP.setInput(7, newServerInfo.getAid(),
											newServerInfo.getAid(),
											newServerInfo.getPackageName());
									aLP.setPath(path);
									aLP.request();
								}
							});

						}

					}
				}).setPositiveButtonText(okButton).create();

	}

	protected void downloadApk(String path) {
		// Starts a checked download with the app's push info. Once the check passes, the delta
		// segment is set up so the bar shows it from the first update. path is passed through;
		// onClick and the dialog pass null.
		ExtraInfo extraInfo = new ExtraInfo();
		extraInfo.setPushInfo(getAppInfo().getPushInfo());
		AppInfo info = getAppInfo();
		DownloadManager.getInstance(getActivity()).checkAndDownload(
				getActivity(), info, new DownloadManager.DownloadCheckListener() {
					@Override
					public void onChecked(long itemId) {
						initDeltaProgressBar();
					}
				}, extraInfo, false, false, path);
	}

	private void addFavorite() {
		// Shows the remove button before the request, and keeps it unclickable until
		// setDelFavBtnClickable turns it back on. The add-favorite node is part of the path only
		// for this request, because it is removed right after being read.
		setBtnStateOnFavoritesed();
		mDelFavBtn.setClickable(false);
		PathAnalysis.append(17891334L);
		String path = PathAnalysis.getPath();
		PathAnalysis.remove(17891334L, true);
		AppManager.getInstance(getActivity()).setFavorite(getActivity(),
				FavoritesInfo.fromAppInfo(getAppInfo()), path);
	}

	public void setBtnStateOnFavoritesed() {
		// The null checks let these setters run before initPage has created the buttons.
		if (mDelFavBtn != null) {
			mDelFavBtn.setVisibility(View.VISIBLE);
		}
		if (mAddFavBtn != null) {
			mAddFavBtn.setVisibility(View.GONE);
		}
	}

	public void setBtnStateOnCancelFavorites() {
		if (mDelFavBtn != null) {
			mDelFavBtn.setVisibility(View.GONE);
		}
		if (mAddFavBtn != null) {
			mAddFavBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setAddFavBtnClickable(boolean clickable) {
		if (mAddFavBtn != null) {
			mAddFavBtn.setClickable(clickable);
		}
	}

	public void setDelFavBtnClickable(boolean clickable) {
		if (mDelFavBtn != null) {
			mDelFavBtn.setClickable(clickable);
		}
	}

	private void installApk() {
		// Installs the downloaded file for this app id, with both flags false as in the install
		// dialog.
		DownloadManager.getInstance(getActivity()).installDownloaded(
				getAppInfo().getAid(), false, false);
	}

	public void useActivateCode(final MarketBaseActivity activity,
			final String activatecode) {
		// Uses android.text.ClipboardManager. The write is posted to the activity, so callers on
		// the grab worker thread can use it; an unavailable clipboard service makes it return
		// quietly.
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard == null) {
					return;
				}
				clipboard.setText(activatecode);
			}
		};
		getActivity().post(runner);
	}

	/**
	 * Posted to the activity so the grab worker thread can call it. Server state 0 shows a single
	 * OK button with no action. Any other state offers to launch the app, and reports the launch
	 * first when the ads type is not -1, as in onClick.
	 */
	private void showDialogForObtainSuccess() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().post(new Runnable() {

			@Override
			public void run() {
				MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
				builder.setTitle(R.string.gift_obtain_dlg_title_success);
				if (getAppInfo().getGrabObtainState() == 1) {
					builder.setTitle(R.string.dlg_title_common);
				}
				builder.setNegativeButtonListener(null);
				if (getAppInfo().getServerState() == 0) {
					builder.setTextContent(R.string.new_server_grab_ok_no_start);
					builder.setNegativeButtonVisible(false);
					builder.setPositiveButtonText(R.string.ok);
					builder.setPositiveButtonListener(null);
				} else {
					builder.setTextContent(R.string.new_server_dlg_installed);
					builder.setPositiveButtonText(R.string.gift_use_dlg_btn_launcher);
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = getActivity().getIntent();
							final int adsType = intent.getExtras().getInt(
									"EXTRA_DATA_ADS_TYPE");
							final long adsId = intent.getExtras().getLong(
									"EXTRA_DATA_ADS_ID");
							if (adsType != -1) {
								UnimportantTaskExecutor
										.execute(new Runnable() {

											@Override
											public void run() {
												AppLaunchedProtocol aLP = new AppLaunchedProtocol(
														getActivity());
												aLP.setInput(adsType, adsId,
														getAppInfo().getAid(),
														getAppInfo()
																.getPackageName());
												aLP.request();
											}
										});

							}
							openApk();
						}
					});
				}
				builder.create().show();
			}
		});
	}

	private void openApk() {
		if (getActivity() == null) {
			return;
		}
		final AppInfo info = getAppInfo();
		// For file type 3 the bookshelf timestamp is updated in the background. When that changes
		// a row, the e-book list is reloaded and an open notification sent. The launch below does
		// not wait for this work.
		if (info.getFileType() == 3) {
			UnimportantTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					TableMyBookshelf t = TableMyBookshelf
							.getInstance(getActivity());
					int ret = t.updateTimestamp(info.getAid());
					if (ret != 0) {
						DownloadManager.getInstance(getActivity())
								.initEbookDBList();
						DownloadManager.getInstance(getActivity())
								.notifyEbookOpen(info.getAid());
					}
				}
			});
		}

		getActivity().startActivityForBackupLauncher(info.getPackageName(),
				info.getAid());
	}

	public void grabCode() {
		// Requires that a code can be grabbed and that a user is logged in. Without a user it
		// opens login with request code 17, and onActivityResult retries on RESULT_OK. The lock is
		// taken only after these checks, so they never leave it set.
		if (!getActivity().canGrabActivate()) {
			return;
		}
		if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
			Intent intent = new Intent(getActivity(),
					AccountTransactionsActivity.class);
			intent.putExtra("PAGE_TYPE", 11);

			getActivity().startActivityForResult(intent, 17);
			return;
		}
		if (mGrabLock.getAndSet(true)) {
			return;
		}
		getActivity().showCommonProcessingDialog("领取中");

		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				GrabGameCodeProtocol gCP = new GrabGameCodeProtocol(
						getActivity());
				AtomicInteger responseObtainState = new AtomicInteger(-1);
				StringBuilder activateCode = new StringBuilder();
				StringBuilder msg = new StringBuilder();
				// The request path is the path captured at creation with a fixed node appended.
				gCP.setPath(mPath + ",17891351");
				int protocolStatus = gCP.setInput(getAppInfo().getServerId()).setOutput(responseObtainState, activateCode, msg).request();
				// On status 200 the obtain state picks the outcome. 0 copies the code, shows the
				// success dialog, adds one to the gift count, stores the code and returns it
				// through setResult. 3 stores and returns the code with a repeat toast. 1 and 2
				// show the server message or a fallback text, and any other value shows the server
				// message; these set grab state -1.
				if (200 == protocolStatus) {
					if (responseObtainState.get() == 0) {
						useActivateCode(getActivity(), activateCode.toString());
						showDialogForObtainSuccess();
						GlobalData.getInstance().addWealthGiftNum(1);
						getAppInfo().setGrabState(1);
						getAppInfo().setActivateCode(activateCode.toString());
						Intent data = new Intent();
						data.putExtra("EXTRA_OBTAIN_STATE",
								responseObtainState.get());
						data.putExtra("EXTRA_ACTIVATE_CODE",
								activateCode.toString());
						getActivity().setResult(Activity.RESULT_OK, data);
					} else if (responseObtainState.get() == 3) {
						getAppInfo().setGrabState(1);
						getAppInfo().setActivateCode(activateCode.toString());

						Intent data = new Intent();
						data.putExtra("EXTRA_OBTAIN_STATE",
								responseObtainState.get());
						data.putExtra("EXTRA_ACTIVATE_CODE",
								activateCode.toString());
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().showToastSafe(
								R.string.new_server_grab_repeat, Toast.LENGTH_SHORT);
					} else if (responseObtainState.get() == 1) {
						String msgStr = msg.toString();
						msgStr = StringUtils.isEmpty(msgStr) ? "内测码已被抢完"
								: msgStr;
						getActivity().showToastSafe(msgStr, Toast.LENGTH_SHORT);
						getAppInfo().setGrabState(-1);
					} else if (responseObtainState.get() == 2) {
						String msgStr = msg.toString();
						msgStr = StringUtils.isEmpty(msgStr) ? "内测码已被删除或已过期"
								: msgStr;
						getActivity().showToastSafe(msgStr, Toast.LENGTH_SHORT);
						getAppInfo().setGrabState(-1);
					} else {
						getActivity().showToastSafe(msg.toString(), Toast.LENGTH_SHORT);
						getAppInfo().setGrabState(-1);
					}

					// Every 200 outcome redraws the bar on the UI thread as if there were no
					// download record, so open or download shows with its new label.
					getActivity().post(new Runnable() {

						@Override
						public void run() {
							changeState(null, false);
						}
					});

				} else if (JSONProtocol.isServerError(protocolStatus)) {
					getActivity().showToastSafe("网络异常，请重试", Toast.LENGTH_SHORT);
				}

				// The processing dialog closes and the lock is released once the task reaches
				// here, whichever branch ran.
				getActivity().dismissDialogSafe(2);
				mGrabLock.set(false);

			}
		});

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 comes back from login for a favorite, and request 17 from login for a grab.
		// Only a successful 5 reports the result as handled; 17 retries grabCode but returns
		// false.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				addFavorite();
				return true;
			} else {
				return false;
			}
		} else if (requestCode == 17) {
			if (resultCode == Activity.RESULT_OK) {
				grabCode();
				return false;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
		if (getActivity() == null) {
			return;
		}

		// Only downloads of the shown app redraw the bar.
		if (getAppInfo().getAid() == info.getAid()) {

			refreshState(true);

		}
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int state, int previousState) {
		if (getActivity() == null) {
			return;
		}

		// With root quick install on, every change to state 5 redraws, whatever the ids. Otherwise
		// only changes that include this app's id redraw, and an id listed twice redraws twice.
		if (SettingsManager.getInstance(getActivity()).isRootQuickInstall()
				&& state == 5) {
			refreshState(true);
			return;
		}
		if (ids != null) {
			for (int i = 0, cnt = ids.length; i < cnt; i++) {
				if (ids[i] == getAppInfo().getAid()) {
					refreshState(true);
				}
			}
		}
	}

	@Override
	public void onDownloadProgressed(long id, long currentBytes, long totalBytes) {
		// Progress ticks pass initProgress false, so applyProgress receives true.
		if (id == getAppInfo().getAid()) {
			refreshState(false);

		}
	}

	@Override
	public void onDownloadDeleted(long[] ids) {

		// ids must not be null here.
		for (int i = 0, cnt = ids.length; i < cnt; i++) {
			if (ids[i] == getAppInfo().getAid()) {
				refreshState(true);
			}
		}

	}

	@Override
	public void onInstallStart(long id) {
		// Install start and cancel redraw for any id.
		refreshState(true);
	}

	@Override
	public void onInstallEnd(long id, boolean success) {
		// Only a failed install redraws here.
		if (!success) {
			refreshState(true);
		}

	}

	@Override
	public void onAppUpdateChecked(int total, int updateSize,
			String updatePackage, boolean updateAll) {
		// Redraws after every update check, since the update or no-update choice depends on it.
		refreshState(true);
	}

	@Override
	public void onPackageAdded(PackageInfo info, boolean exists) {
		// Skips other packages and a repeat add of the package last seen with the same version
		// code. For this app it refreshes mCanLaunch and redraws. When a code can be grabbed and
		// the installed version code equals the server's, it starts a grab automatically. For
		// example, two adds of version 12 in a row stop the second at the mOldInfo check.
		NewAreaListActivity activity = getActivity();
		if (activity == null || info == null
				|| StringUtils.isEmpty(info.packageName)) {
			return;
		}
		if (mOldInfo != null && info.packageName.equals(mOldInfo.packageName)) {
			if (mOldInfo.versionCode == info.versionCode) {
				return;
			}
		}
		if (!getAppInfo().getPackageName().equals(info.packageName)) {
			return;
		}
		checkCanLaunch();

		if (!getAppInfo().getPackageName().equals(info.packageName)) {
		} else {
			refreshState(true);
			if (activity.canGrabActivate()) {
				if (info.versionCode == getAppInfo().getAppVersionCode()) {
					grabCode();
				}
			}
		}
		// Remembered only for the shown app, because other packages return earlier.
		mOldInfo = info;
	}

	@Override
	public void onPackageRemoved(String packname, boolean replacing) {
		if (StringUtils.isEmpty(packname)) {
			return;
		}
		// Redraws for this app and forgets mOldInfo for the removed package, so a later reinstall
		// of the same version is not skipped.
		if (packname.equals(getAppInfo().getPackageName())) {
			refreshState(true);
		}
		if (mOldInfo != null && packname.equals(mOldInfo.packageName)) {
			mOldInfo = null;
		}
	}

	public String getPackageName() {
		return "";
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Refreshes the favorite buttons on every resume, since the favorite can change on other
		// screens.
		getActivity().refreshFavoritesState();
	}

	public AppInfo getAppInfo() {
		return null;
	}

	@Override
	public long getUiNode(int index) {
		return 0;
	}

	@Override
	public long getOpNode(int index) {
		return 0;
	}

	public long getSoftId() {
		return 0;
	}

	@Override
	public long getRootUiNode() {
		return 0;
	}

	public void onActivityFinish() {
		// Releases the five observers registered by startAppStateObserver.
		stopAppStateObserver();
	}

	@Override
	public void onInstallCancel(long id) {
		refreshState(true);

	}

	@Override
	public void onDownloadableTaskCountChanged(int downloadableCount,
			DownloadInfo info, boolean isTaskCountChanged) {

	}

	@Override
	public void onInformingUpdateCountChanged(int count) {

	}

	class AreaListCacheListener implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheExpired() {
		}

		@Override
		public void onCacheRefreshed(int errorCode, Object... datas) {
		}

	}

	@Override
	public void currentTabClicked(int position) {

	}

	@Override
	public void onPageRefresh(int type) {

	}

}
