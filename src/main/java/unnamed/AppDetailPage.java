/*
 * Drives a per-app detail page made of tabbed lists of area items, with a bottom bar whose buttons
 * and progress bar follow the app's download and install state. Download, install, package and
 * update callbacks, which arrive once registerListeners has run, all go through refreshOnUiThread;
 * it reads the current state from DownloadManager and rebuilds the bar in updateDownloadState on
 * the activity's thread. loadPage fetches each tab's items into one of three shared lists keyed by
 * request type 5, 1 or 2, and createPageView wraps the same list in an adapter, so both methods
 * must map tab positions to types the same way. Clicks start, pause, retry or cancel downloads,
 * toggle favourites, launch the app or fetch an activation code in the background, and login
 * detours come back through onActivityResult.
 */
package unnamed;

import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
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

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;

/**
 * One instance is the listener for every observer interface it implements, so a single page reacts
 * to download, install, package and update events and to activity results for its own request
 * codes.
 */
public class AppDetailPage extends LoadingPage implements PreferenceManager.OnActivityResultListener,View.OnClickListener,AppManager.AppUpdateListener,AppManager.PackageChangeListener,DownloadManager.DownloadObserver,DownloadManager.DownloadTaskCountObserver,DownloadManager.InstallObserver{

	/**
	 * One string resource per tab. Its length is the page count and chooses between the two-tab
	 * and three-tab mappings in loadPage and createPageView. The empty default gives zero pages
	 * until the constructor replaces it.
	 */
	private int[] titleIds = {};
	/**
	 * Last state passed to updateDownloadState, after state 6 is remapped to 5 for an app that is
	 * not installed; null when DownloadManager has no task for the app. onPageDocked replays this
	 * cached value instead of querying the manager again.
	 */
	private Integer downloadState;
	/**
	 * Written by refreshUpdateEnabled only while the package is installed, so an uninstalled app
	 * keeps the previous value, which starts as true. Every branch that shows updateBtn copies it
	 * into the button's enabled flag.
	 */
	private boolean updateEnabled = true;
	private TextView actionText;
	private View openBtn;
	private TextView openText;
	private View updateBtn;
	private TextView updateText;
	private View installBtn;
	private TextView installBtnText;
	private View actionBtn;

	private View reinstallBtn;
	private View deleteBtn;
	private TextView addFavBtn;
	private TextView delFavBtn;
	private TextView reportBtn;
	private View bottomBar;
	private RelativeLayout rootLayout;
	private MarketProgressBar progressBar;
	private ImageButton startBtn;
	private ImageButton pauseBtn;
	private ImageButton helpBtn;
	private TextView errorText;
	private View retryBtn;
	private RelativeLayout normalLayout;
	private RelativeLayout progressLayout;
	private PackageInfo installedPackage;
	private MarketListView listView;
	/**
	 * Keeps requestActivationCode to one background request at a time; it is set with getAndSet
	 * before the request starts and cleared as the worker's last step.
	 */
	private AtomicBoolean receiving = new AtomicBoolean(false);
	private int tabType3;// tabs中仅有一个item是需要的界面
	/**
	 * Used only when there are exactly two titles. Mode 3 gives tabs of types 2 then 1, mode 5
	 * gives 5 then 1, and mode 6 gives 5 then 2; any other mode loads nothing and logs an error in
	 * createPageView.
	 */
	private int tabMode;
	/**
	 * Item lists shared by loadAreaList, which only appends to them and never clears them, and by
	 * the adapters built in createPageView, which read them directly.
	 */
	List<AreaItemInfo> type5Items = new ArrayList<AreaItemInfo>();
	List<AreaItemInfo> type1Items = new ArrayList<AreaItemInfo>();
	List<AreaItemInfo> type2Items = new ArrayList<AreaItemInfo>();
	/**
	 * Captured once when the page is built; requestActivationCode appends a fixed code to it to
	 * form the request path.
	 */
	private String pagePath = StatsReporter.getPath();

	/**
	 * type is kept as tabType3 and is used only when singleTab is set; mode becomes tabMode for
	 * the two-tab layout.
	 */
	public AppDetailPage(MarketBaseActivity activity, boolean withHeader, boolean withFooter, int type, int mode, int[] titleIds) {
		super(activity, withHeader, withFooter);
		this.tabType3  = type;
		this.titleIds = titleIds;
		this.tabMode = mode;
	}
	
	/**
	 * Must be called for the onDownload*, onInstall*, onPackage* and onAppUpdate callbacks to
	 * reach this page; initViews itself only registers the download task count observer.
	 */
	public void registerListeners(){
		DownloadManager.getInstance(getActivity()).registerDownloadObserver(this);
		AppManager.getInstance(getActivity()).addPackageListener(this);
		AppManager.getInstance(getActivity()).addUpdateListener(this);
		DownloadManager.getInstance(getActivity()).registerInstallObserver(this);
		DownloadManager.getInstance(activity).registerDownloadCountObserver(this);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Removes whichever bottomBar the page held before inflating a fresh one, so repeated
		// calls do not stack bars.
		removeView(bottomBar);
		bottomBar = activity.inflateView(R.layout.app_bottom_bar);
		// The bar's height is app_detail_bottom_height, and createPageView pads each list's bottom
		// by the same dimension so the bar does not cover the last rows.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getDimenPixelSize(R.dimen.app_detail_bottom_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomBar, params);

		normalLayout = (RelativeLayout) bottomBar.findViewById(R.id.bottom_bar_content);
		progressLayout = (RelativeLayout) bottomBar.findViewById(R.id.progress_bar_content);
		// The listener returns true, so each container consumes touches that none of its children
		// take, and taps on empty parts of the bar do not fall through to the list behind it.
		disableTouch(normalLayout);
		disableTouch(progressLayout);


		installBtn = bottomBar.findViewById(R.id.install_btn);
		installBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		installBtn.setOnClickListener(this);
		installBtnText = (TextView) installBtn.findViewById(R.id.install_btn_text);

		actionBtn = bottomBar.findViewById(R.id.action_btn);
		actionBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		actionBtn.setOnClickListener(this);
		actionText = (TextView) actionBtn.findViewById(R.id.action_btn_text);

		openBtn = bottomBar.findViewById(R.id.open_btn);
		openBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		openBtn.setOnClickListener(this);
		openText = (TextView) openBtn.findViewById(R.id.open_btn_text);

		updateBtn = bottomBar.findViewById(R.id.update_btn);
		updateBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		updateBtn.setOnClickListener(this);
		updateText = (TextView) updateBtn.findViewById(R.id.update_btn_text);

		reinstallBtn = bottomBar.findViewById(R.id.reinstall_btn);
		reinstallBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		// reinstallBtn gets no click listener, so onClick has no case for it. resetButtons
		// re-enables it on every refresh.
		reinstallBtn.setEnabled(false);

		deleteBtn = bottomBar.findViewById(R.id.delete_btn);
		deleteBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		// deleteBtn starts disabled and resetButtons never changes its enabled flag; onClick has
		// no case for its id either.
		deleteBtn.setEnabled(false);
		deleteBtn.setOnClickListener(this);

		retryBtn = bottomBar.findViewById(R.id.retry_btn);
		retryBtn.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.btn_bg_selector));
		retryBtn.setOnClickListener(this);

		errorText = (TextView) bottomBar.findViewById(R.id.error_text);
		errorText.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.common_orange_manage_progress_bg));

		startBtn = (ImageButton) bottomBar.findViewById(R.id.start_btn);
		startBtn.setOnClickListener(this);
		pauseBtn = (ImageButton) bottomBar.findViewById(R.id.pause_btn);
		pauseBtn.setOnClickListener(this);

		// The cancel_btn view is stored as helpBtn, and onClick routes that id to
		// showCancelDialog.
		helpBtn = (ImageButton) bottomBar.findViewById(R.id.cancel_btn);
		helpBtn.setOnClickListener(this);

		addFavBtn = (TextView) bottomBar.findViewById(R.id.add_favorite_btn);
		Drawable drawable = getResources().getDrawable(R.drawable.favorites_add);
		// setCompoundDrawables draws nothing for a drawable that has no bounds, so the bounds are
		// set from its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		addFavBtn.setText(R.string.action_favorite);
		addFavBtn.setCompoundDrawables(null, drawable, null, null);
		addFavBtn.setOnClickListener(this);

		delFavBtn = (TextView) bottomBar.findViewById(R.id.del_favorite_btn);
		delFavBtn.setOnClickListener(this);
		// Called after both favourite buttons are bound, so the activity can choose which of them
		// to show.
		getActivity().refreshFavoriteButton();

		reportBtn = (TextView) bottomBar.findViewById(R.id.report_btn);
		reportBtn.setOnClickListener(this);

		// This local variable shadows the progressLayout field, and the progress bar goes into the
		// progress_container view rather than the field's layout.
		RelativeLayout progressLayout = (RelativeLayout) bottomBar.findViewById(R.id.progress_container);
		progressBar = new MarketProgressBar(activity, true);
		// applyTabBarStyle works on progressBar, so it must run after the bar is created and
		// before its resources are set below.
		applyTabBarStyle();
		progressBar.setProgressBackgroundResource(R.drawable.common_orange_manage_progress_bg);
		progressBar.setInitialProgressResource(R.drawable.common_orange_green_manage_progress_cover);
		progressBar.setProgressResource(R.drawable.common_green_manage_progress_cover);
		progressBar.setMinProgressWidth(activity.getThemeDimenPixelSize(R.dimen.app_detail_progressbar_min_progress_width));
		progressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(R.dimen.detail_bottom_bar_progress_text_size));
		progressBar.setProgressTextColor(getActivity().getThemeColorStateList(R.color.app_detail_bottom_bar_progress_text_color));
		// Tapping the bar toggles the task. The state is read fresh from DownloadManager into a
		// local that shadows the field: state 3 resumes through startDownload, state 1 pauses, and
		// null or any other state does nothing.
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				long appId = getAppInfo().getAppId();
				Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(appId);

				if (downloadState == null)
					return;

				if (downloadState == 3) {
					startDownload();

				} else if (downloadState == 1) {
					pauseDownload();
				}
			}
		});
		progressLayout.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		DownloadManager.getInstance(activity).registerDownloadCountObserver(this);

		// First paint of the bar uses initProgress false, the same value a progress tick uses.
		refreshOnUiThread(false);
	}
	
	@Override
	public void onPageDocked(int id, boolean docked) {
		super.onPageDocked(id, docked);

		if (!docked) {
			updateDownloadState(downloadState, true);
			refreshInfoText();
		}
	}


	
	@Override
	protected void onRecycle() {
		super.onRecycle();
	}

	@Override
	protected boolean isFrameEnabled() {
		return true;
	}
	/**
	 * Hides and enables each action button, the error text and the retry button so that every
	 * updateDownloadState branch starts from an empty bar and shows only what it needs. The
	 * delete, start, pause and favourite buttons are left as they are.
	 */
	private void resetButtons() {

		installBtn.setEnabled(true);
		installBtn.setVisibility(View.GONE);

		actionBtn.setEnabled(true);
		actionBtn.setVisibility(View.GONE);

		updateBtn.setEnabled(true);
		updateBtn.setVisibility(View.GONE);

		openBtn.setEnabled(true);
		openBtn.setVisibility(View.GONE);

		reinstallBtn.setEnabled(true);
		reinstallBtn.setVisibility(View.GONE);

		errorText.setVisibility(View.GONE);
		errorText.setEnabled(true);

		retryBtn.setVisibility(View.GONE);
		retryBtn.setEnabled(true);
	}

	/**
	 * Runs refreshState directly when the caller is on the activity's thread, found by comparing
	 * Process.myTid with the activity's thread id. Otherwise the work is posted, and the app info
	 * and activity are checked again because they may be gone by the time the runnable executes.
	 * Manager callbacks may arrive on other threads.
	 */
	protected void refreshOnUiThread(final boolean initProgress) {
		if (Process.myTid() == getActivity().getThreadId()) {
			refreshState(initProgress);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (getAppInfo() == null || getActivity() == null) {
						return;
					}
					refreshState(initProgress);
				}
			});
		}
	}

	/**
	 * Asks DownloadManager for the current state instead of trusting the cached field, then
	 * redraws the bar and the info text in that order.
	 */
	private void refreshState(boolean initProgress) {
		long appId = getAppInfo().getAppId();
		Integer downloadState = DownloadManager.getInstance(getActivity()).getDownloadState(appId);
		Logger.log(">>>> refreshState initProgress:" + initProgress + " downloadState:" + downloadState + " appId:" + appId);
		updateDownloadState(downloadState, initProgress);
		refreshInfoText();
	}
	
	/**
	 * Runs after updateDownloadState so that, while no promotion is active, its labels overwrite
	 * the ones just set. Tariff states 2, 3 and 4 show the waiting text. Otherwise, when codeCount
	 * is above zero and TaskManager does not list the app as installed, both install and open
	 * texts show a count string chosen by trade number. Example: tradeNo 7 with codeCount 2 falls
	 * to code_count_string4, formatted with 2.
	 */
	public void refreshInfoText(){
		if(getActivity().isPromotionActive()){
			
		}else {
			switch(getAppInfo().getTariffStateValue()){
			case 2:
			case 3:
			case 4:
				installBtnText.setText(getActivity().getString(R.string.waiting));
				break;
			default:
				if(getAppInfo().getCodeCount()>0 && !TaskManager.getInstance(getContext()).containsInstalledApp(getAppInfo())){
					String codeCount;
					switch (getAppInfo().getTradeNo()) {
					case 1:
						codeCount = getActivity().getString(R.string.code_count_string1, getAppInfo().getCodeCount());
						break;
					case 2:
						codeCount = getActivity().getString(R.string.code_count_string2, getAppInfo().getCodeCount());
						break;
					case 3:
						codeCount = getActivity().getString(R.string.code_count_string3, getAppInfo().getCodeCount());
						break;
					default:
						codeCount = getActivity().getString(R.string.code_count_string4, getAppInfo().getCodeCount());
						break;
					}
					Logger.logError(codeCount);
					installBtnText.setText(codeCount);
					openText.setText(codeCount);
				}
				break;
			}
		}
	}

	private void updateDownloadState(Integer downloadState, boolean initProgress) {
		// Bails out while there is no app info or while the activity is missing or finishing,
		// leaving the bar as it was.
		if (getAppInfo() == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		String packageName = getAppInfo().getPackageName();
		// A null package name also ends the refresh without touching any view.
		if (packageName == null || !packageName.equals(getAppInfo().getPackageName())) {
			return;
		}

		Logger.log("====detail downloadState = "+downloadState+"=====");
		// Everything is reset first, so a branch that sets no button leaves the bar with only the
		// views it made visible.
		resetButtons();
		AppManager appManager = AppManager.getInstance(getActivity());
		DownloadManager downloadManager = DownloadManager.getInstance(getActivity());
		boolean installed = appManager.isInstalled(packageName);

		// State 6 for an app that is not installed is handled as state 5, and the remapped value
		// is what gets cached. Example: state 6 with isInstalled false shows the install action of
		// the state 5 branch.
		if (downloadState != null && downloadState == 6 && (!installed)) {
			downloadState = 5;
		}
		this.downloadState = downloadState;
		
		// No task exists. An installed app gets open, update or reinstall; an app that is not
		// installed gets the install button, whose label is picked in priority order below.
		if (downloadState == null) {

			if (installed) {
				normalLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				deleteBtn.setVisibility(View.GONE);
				// getPackageName on the activity is this application's own package, so this branch
				// runs when the page shows the host app itself. It offers open, or reinstall when
				// the installed version code differs from the AppInfo's.
				if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {

					openBtn.setVisibility(View.VISIBLE);
					openText.setText(R.string.open);
					if (!appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
						openBtn.setVisibility(View.GONE);
						reinstallBtn.setVisibility(View.VISIBLE);
					}

				} else {
					updateBtn.setVisibility(View.VISIBLE);
					// Label priority for update is paid and recommended, then promotion, then the
					// plain update text.
					if (getActivity().isRecommended() && getActivity().isPaidApp()){
						updateText.setText(R.string.pay_for_update);
					}else if (getActivity().isPromotionActive()) {
						updateText.setText(R.string.get_update);
					}else{
						updateText.setText(getActivity().getString(R.string.update));
					}

					if (!updateEnabled) {
						updateBtn.setEnabled(false);
					} else {
						updateBtn.setEnabled(true);
					}
					// When the installed version already matches the AppInfo version code, open
					// replaces update. Under a promotion the open button carries the get-update
					// text.
					if (appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
						openBtn.setVisibility(View.VISIBLE);
						if (getActivity().isPromotionActive()) {
							openText.setText(R.string.get_update);
						} else{
							openText.setText(R.string.open);
						}
						updateBtn.setVisibility(View.GONE);
						installBtn.setVisibility(View.GONE);
					}
				}
			} else {
				normalLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				installBtn.setVisibility(View.VISIBLE);
				// Install label priority: paid and recommended, promotion, tariff state 2 or 3, a
				// positive code count for an app TaskManager does not list as installed, and
				// finally the plain download text.
				if (getActivity().isPaidApp() && getActivity().isRecommended()) {
					installBtnText.setText(R.string.pay_for_update);
				} else if (getActivity().isPromotionActive()) {
					installBtnText.setText(R.string.get_download);
				}else if(getAppInfo().getTariffStateValue() == 2 || getAppInfo().getTariffStateValue() == 3){
					installBtnText.setText(getActivity().getString(R.string.waiting));
				} else if(getAppInfo().getCodeCount()>0 && !TaskManager.getInstance(getContext()).containsInstalledApp(getAppInfo())){
					switch (getAppInfo().getTradeNo()) {
					case 1:
						installBtnText.setText(getActivity().getString(R.string.code_count_string1, getAppInfo().getCodeCount()));
						break;
					case 2:
						installBtnText.setText(getActivity().getString(R.string.code_count_string2, getAppInfo().getCodeCount()));
						break;
					case 3:
						installBtnText.setText(getActivity().getString(R.string.code_count_string3, getAppInfo().getCodeCount()));
						break;
					default:
						installBtnText.setText(getActivity().getString(R.string.code_count_string4, getAppInfo().getCodeCount()));
						break;
					}
				}else {
					installBtnText.setText(getActivity().getString(R.string.download));
				}
			}
		} else if (downloadState == 2) {     
			normalLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			showPauseBtn();
			updateProgress(initProgress, true);
		} else if (downloadState == 1) {        
			normalLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			showPauseBtn();
			updateProgress(initProgress, false);
		} else if (downloadState == 3) {
			normalLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			showStartBtn();
			updateProgress(initProgress, false);
		} else if (downloadState == 9) {
			normalLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			installBtn.setVisibility(View.GONE);
			actionBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			openBtn.setVisibility(View.GONE);
			reinstallBtn.setVisibility(View.GONE);
		} else if (downloadState == 8) {
			applyTabBarStyle();
			normalLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			installBtn.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			retryBtn.setVisibility(View.VISIBLE);

			actionBtn.setVisibility(View.GONE);
			updateBtn.setVisibility(View.GONE);
			openBtn.setVisibility(View.GONE);
			reinstallBtn.setVisibility(View.GONE);

		} else if (downloadState == 5) {
			applyTabBarStyle();
			normalLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			errorText.setVisibility(View.GONE);
			retryBtn.setVisibility(View.GONE);


			if (installed) {
				actionBtn.setVisibility(View.VISIBLE);
				if (getActivity().isPromotionActive()) {
					actionText.setText(getActivity().getString(R.string.install));
				} else{
					actionText.setText(getActivity().getString(R.string.severInstall));
				}

				// For the host app the text is forced to severInstall, overriding the promotion
				// text set just above.
				if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
					actionBtn.setVisibility(View.VISIBLE);
					actionText.setText(getActivity().getString(R.string.severInstall));
				} else {
					if (!updateEnabled) {
						updateBtn.setEnabled(false);
					} else {
						updateBtn.setEnabled(true);
					}
				}
			} else {
				actionBtn.setVisibility(View.VISIBLE);
				if (getActivity().isPromotionActive()) {
					actionText.setText(getActivity().getString(R.string.install));
				} else{
					actionText.setText(getActivity().getString(R.string.severInstall));
				}
			}
			// While DownloadManager reports the app as installing, the action and update buttons
			// are hidden and only deleteBtn shows.
			if (downloadManager.isInstalling(getAppInfo().getAppId())) {
				actionBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				deleteBtn.setVisibility(View.GONE);
			}
		} else if (downloadState == 6) {
			normalLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			errorText.setVisibility(View.GONE);
			retryBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
				openBtn.setVisibility(View.VISIBLE);
				openText.setText(R.string.open);
				if (!appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
					reinstallBtn.setVisibility(View.VISIBLE);
					openBtn.setVisibility(View.GONE);
				}
			} else {
				updateBtn.setVisibility(View.VISIBLE);
				if (getActivity().isRecommended() && getActivity().isPaidApp()){
					updateText.setText(getActivity().getString(R.string.pay_for_update));
				}else if (getActivity().isPromotionActive()) {
					updateText.setText(getActivity().getString(R.string.get_update));
				}else{
					updateText.setText(getActivity().getString(R.string.update));
				}

				if (!updateEnabled) {
					updateBtn.setEnabled(false);
				} else {
					updateBtn.setEnabled(true);
				}
				if (appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
					openBtn.setVisibility(View.VISIBLE);
					openText.setText(R.string.open);
					updateBtn.setVisibility(View.GONE);
				}
			}

		} else if (downloadState == 4 || downloadState == 10) {
			applyTabBarStyle();
			if (installed) {
				normalLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				errorText.setVisibility(View.GONE);
				retryBtn.setVisibility(View.GONE);

				if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
					openBtn.setVisibility(View.VISIBLE);
					openText.setText(R.string.open);
					if (!appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
						openBtn.setVisibility(View.GONE);
						reinstallBtn.setVisibility(View.VISIBLE);
					}
				} else {
					updateBtn.setVisibility(View.VISIBLE);
					if (getActivity().isRecommended() && getActivity().isPaidApp()){
						updateText.setText(getActivity().getString(R.string.pay_for_update));
					} else if (getActivity().isPromotionActive()) {
						updateText.setText(getActivity().getString(R.string.get_update));
					}else{
						updateText.setText(getActivity().getString(R.string.update));
					}

					if (!updateEnabled) {
						updateBtn.setEnabled(false);
					} else {
						updateBtn.setEnabled(true);
					}
					if (appManager.isInstalledVersion(packageName, getAppInfo().getVersionCode())) {
						openBtn.setVisibility(View.VISIBLE);
						if (getActivity().isPromotionActive()) {
							openText.setText(R.string.get_update);
						} else{
							openText.setText(R.string.open);
						}
						updateBtn.setVisibility(View.GONE);
					}
				}
			} else {
				normalLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				// installBtnText is not set in this branch, so the button keeps whatever text was
				// last written to it.
				installBtn.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
				retryBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attaches a listener that always returns true, so the group consumes every touch that reaches
	 * it.
	 */
	private void disableTouch(ViewGroup viewGroup) {
		viewGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Zeroes both the progress and the initial progress and restores the default background and
	 * cover drawables. It runs on entry to states 4, 5, 8 and 10, and for indeterminate progress
	 * while progress is still 0.
	 */
	public void applyTabBarStyle() {
		progressBar.setProgress(0);
		progressBar.setInitialProgress(0);
		progressBar.setProgressBackgroundResource(R.drawable.common_orange_manage_progress_bg);
		progressBar.setProgressResource(R.drawable.common_green_manage_progress_cover);
	}

	private void showStartBtn() {
		pauseBtn.setVisibility(View.GONE);
		startBtn.setVisibility(View.VISIBLE);
	}

	private void showPauseBtn() {
		startBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * When DownloadManager reports a positive getDeltaDownloadInitialProgress, the bar shows that
	 * value as a separate initial segment with its own cover; zero or less turns the segment off.
	 */
	private void restoreProgress() {
		float initProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getAppInfo().getAppId());
		if (initProgress > 0) {
			progressBar.setInitialProgressEnabled(true);
			progressBar.setInitialProgress(initProgress);
			progressBar.setProgressResource(R.drawable.common_green_manage_progress_cover);
			progressBar.setInitialProgressResource(R.drawable.common_orange_green_manage_progress_cover);
		} else {
			progressBar.setInitialProgressEnabled(false);
		}
	}

	/**
	 * Indeterminate mode shows the fixed download_active text and resets the bar only while
	 * progress is 0. Determinate mode restores the initial segment and applies progress with the
	 * negation of initProgress as the second argument, so refreshes made with initProgress true
	 * pass false.
	 */
	private void updateProgress(boolean initProgress, boolean indeterminate) {
		if (progressBar == null || activity == null || activity.isFinishing()) {
			return;
		}
		float progress=  DownloadManager.getInstance(getActivity()).getDownloadProgress(getAppInfo().getAppId());

		if (indeterminate) {
			if (progress == 0)
				applyTabBarStyle();
			CharSequence centerText = activity.getResources().getText(R.string.download_active);
			progressBar.setCenterText(centerText.toString());
		} else {
			restoreProgress();
			progressBar.applyProgress(progress, !initProgress);
		}
	}

	/**
	 * Resumes through checkAndResumeDownload. The app's home URL travels as push info in an
	 * ExtraInfo, and the check listener does nothing.
	 */
	private void startDownload() {
		ExtraInfo refer = new ExtraInfo();
		refer.setPushInfo(getAppInfo().getHomeUrl());
		DownloadManager.getInstance(getActivity()).checkAndResumeDownload(getActivity(), getAppInfo().getAppId(), new DownloadManager.DownloadCheckListener() {
			@Override
			public void onChecked(long id) {
			}
		}, refer);
	}

	private void pauseDownload() {
		DownloadManager.getInstance(getActivity()).pauseDownload(getAppInfo().getAppId());
	}

	/**
	 * The positive button deletes the download unless DownloadManager reports the app as
	 * installing at the moment of the click. The cancel button has no listener.
	 */
	private void showCancelDialog() {
		if (getActivity() == null) {
			return;
		}
		getActivity().showAlertDialog(null, R.string.cancel_download_title, R.string.completed_download_delete_positive_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DownloadManager.getInstance(getActivity()).isInstalling(getAppInfo().getAppId())) {
					return;
				}
				DownloadManager.getInstance(getActivity()).deleteDownload(getAppInfo().getAppId());
			}
		},
		R.string.cancel, null);
	}

	@Override
	public int getPageCount() {
		return titleIds.length;
	}

	@Override
	public long getPageId(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns null in this class; updateDownloadState, refreshOnUiThread's posted runnable and
	 * loadAreaList test for that case before using it.
	 */
	public AppInfo getAppInfo() {
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getActivity().getString(titleIds[position]);
	}

	@Override
	public NewAreaListActivity getActivity() {
		return (NewAreaListActivity) activity;
	}

	@Override
	public void scrollToTop(int position) {

	}

	/**
	 * Reads the update flag only when the package is installed, so after an uninstall
	 * updateEnabled keeps its last value.
	 */
	protected void refreshUpdateEnabled() {
		if (AppManager.getInstance(getActivity()).isInstalled(getAppInfo().getPackageName())){
			updateEnabled = AppManager.getInstance(getActivity()).isUpdateEnabled(getAppInfo().getPackageName());
		}
	}

	/**
	 * The value returned here and by getPackageName below is passed as the app id and package name
	 * of every area request in loadPage.
	 */
	public long getSoftId() {
		return 0;
	}

	public String getPackageName() {
		return "";
	}
	@Override
	public boolean loadPage(int position,View v) {
		// A fresh output list for each call; on success loadAreaList copies its contents into the
		// shared list for the type.
		ArrayList<AreaItemInfo> type4Items = new ArrayList<AreaItemInfo>();
		AreaListProtocol protocol=new AreaListProtocol(getActivity());
		if (singleTab) {
			return loadAreaList(protocol, getSoftId(), getPackageName(), tabType3,type4Items);
		}else {
			if (titleIds.length == 2) {
				switch (position) {
				case 0:
					if (tabMode == 3) {
						return loadAreaList(protocol, getSoftId(), getPackageName(), 2, type4Items);
					}else if (tabMode == 5) {
						return loadAreaList(protocol, getSoftId(), getPackageName(), 5, type4Items);
					}else if (tabMode == 6){
						return loadAreaList(protocol, getSoftId(), getPackageName(), 5, type4Items);
					}
					break;
				case 1:
					if (tabMode == 3) {
						return loadAreaList(protocol, getSoftId(), getPackageName(), 1, type4Items);
					}else if(tabMode == 5){
						return loadAreaList(protocol, getSoftId(), getPackageName(), 1, type4Items);
					}else if (tabMode == 6){
						return loadAreaList(protocol, getSoftId(), getPackageName(), 2, type4Items);
					}
					break;
				default:
					break;
				}
			}else {
				switch (position) {
				case 0:
					return loadAreaList(protocol, getSoftId(), getPackageName(), 5, type4Items);
				case 1:
					return loadAreaList(protocol, getSoftId(), getPackageName(), 2, type4Items);
				case 2:
					return loadAreaList(protocol, getSoftId(), getPackageName(), 1, type4Items);
				default:
					break;
				}
			}
		}
		return false;

	}
	/**
	 * A 200 response appends the items to the list for type 5, 1 or 2 and returns true; any other
	 * type discards them but still returns true. A non-200 code returns true unless
	 * ProtocolRequest.isServerError reports it, so only server errors count as a failed load.
	 */
	public boolean loadAreaList(AreaListProtocol protocol,long appId,String packageName,int type,List<AreaItemInfo> items) {
		protocol.setPath(getPath());
		if (getAppInfo() != null) {
			protocol.setExtra(getAppInfo().getAppShortName());
		}
		// The request is built fluently: params, then output list, then request(false), whose int
		// return is the response code tested below.
		int rt = protocol.setRequestParams(appId, packageName, type)
				.setOutputList(items).request(false);
		if (200 == rt) {
			switch (type) {
			case 5:
				type5Items.addAll(items);
				break;
			case 1:
				type1Items.addAll(items);
				break;
			case 2:
				type2Items.addAll(items);
				break;
			default:
				break;
			}
			return true;
		} else {
			return !ProtocolRequest.isServerError(rt);
		}
	}

	@Override
	public View createPageView(int position) {
		// Refreshes updateEnabled before the bar is next drawn, since a page can be created after
		// the package state has changed.
		refreshUpdateEnabled();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams. MATCH_PARENT, RelativeLayout.LayoutParams. MATCH_PARENT);
		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setLayoutParams(params);
		rootLayout.setPadding(0, 0, 0, getActivity().getDimenPixelSize(R.dimen.app_detail_bottom_height));
		listView = new MarketListView(getActivity());
		rootLayout.addView(listView);
		if (singleTab) {
			switch (tabType3) {
			case 5:
				AreaListAdapter adapter = new AreaListAdapter(getActivity(), type5Items, listView,5, getAppInfo());
				adapter.setLoadMoreEnabled(true);
				listView.setAdapter(adapter);
				break;
			case 1:
				AreaItemAdapter adapter1 = new AreaItemAdapter(getActivity(), type1Items, listView,1, getAppInfo());
				listView.setAdapter(adapter1);
				break;
			case 2:
				AreaItemAdapter adapter2 = new AreaItemAdapter(getActivity(), type2Items, listView,2, getAppInfo());
				listView.setAdapter(adapter2);
				break;
			default:
				break;
			}
		}else{
			if (titleIds.length == 2) {
				switch (position) {
				case 0:
					if (tabMode == 3) {
						AreaItemAdapter adapter2 = new AreaItemAdapter(getActivity(), type2Items, listView,2, getAppInfo());
						listView.setAdapter(adapter2);
					}else if (tabMode == 5) {
						AreaListAdapter adapter5 = new AreaListAdapter(getActivity(), type5Items, listView,5, getAppInfo());
						adapter5.setLoadMoreEnabled(true);
						listView.setAdapter(adapter5);
					}else if (tabMode == 6){
						AreaListAdapter adapter6 = new AreaListAdapter(getActivity(), type5Items, listView,5, getAppInfo());
						adapter6.setLoadMoreEnabled(true);
						listView.setAdapter(adapter6);
					}else {
						Logger.logError("market_error:走到这个分支说明tabInfo或者mHideTab有问题");
					}
					break;
				case 1:
					if (tabMode == 3) {
						AreaItemAdapter adapter1 = new AreaItemAdapter(getActivity(), type1Items, listView,1, getAppInfo());
						listView.setAdapter(adapter1);
					}else if(tabMode == 5){
						AreaItemAdapter type5to1 = new AreaItemAdapter(getActivity(), type1Items, listView,1, getAppInfo());
						listView.setAdapter(type5to1);
					}else if (tabMode == 6){
						AreaItemAdapter type6to2 = new AreaItemAdapter(getActivity(), type2Items, listView,2, getAppInfo());
						listView.setAdapter(type6to2);
					}else {
						Logger.logError("market_error:走到这个分支说明tabInfo或者mHideTab有问题");
					}
					break;
				default:
					break;
				}
			}else if (titleIds.length == 3) {
				switch(position){
				case 0:
					AreaListAdapter adapter5 = new AreaListAdapter(getActivity(), type5Items, listView,5, getAppInfo());
					adapter5.setLoadMoreEnabled(true);
					listView.setAdapter(adapter5);
					break;
				case 1:
					AreaItemAdapter adapter2 = new AreaItemAdapter(getActivity(), type2Items, listView,2, getAppInfo());
					listView.setAdapter(adapter2);
					break;
				case 2:
					AreaItemAdapter adapter1 = new AreaItemAdapter(getActivity(), type1Items, listView,1, getAppInfo());
					listView.setAdapter(adapter1);
					break;
				}
			}
		}
		return rootLayout;
	}
	/**
	 * Rows backed by AreaItemView. A convertView of that type is reused and given the new item,
	 * any other view is replaced, and each row refreshes its own content from the item.
	 */
	public class AreaListAdapter extends PagedListAdapter2<AreaItemInfo> {
		private int type;
		private AppInfo appInfo;
		public AreaListAdapter(MarketBaseActivity activity, List<? extends AreaItemInfo> items, ListView listView,int type, AppInfo appInfo) {
			super(activity, items, listView);
			this.type = type;
			this.appInfo = appInfo;
		}

		@Override
		public Object getItem(int position) {
			return items2.get(position);
		}

		@Override
		public int getCount() {
			return items2.size();
		}

		@Override
		protected PageRootView createItem(int position, PageRootView convertView) {
			final AreaItemInfo areaItemInfo = (AreaItemInfo) getItem(position);
			AreaItemView areaItemView = null;
			if (convertView instanceof AreaItemView) {
				areaItemView = (AreaItemView) convertView;
				areaItemView.setData(areaItemInfo);
			}else {
				areaItemView = new AreaItemView(getHostActivity(), this, areaItemInfo);
			}
			areaItemView.updatePosition(position);
			bindView(areaItemView, areaItemInfo);
			return areaItemView;
		}

		private void bindView(AreaItemView view, final AreaItemInfo data) {
			view.refreshContent();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final AreaItemInfo areaItemInfo = (AreaItemInfo) getItem(position);
			Intent intent = new Intent(activity, AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", areaItemInfo.getAname());
			intent.putExtra("EXTRA_URL", areaItemInfo.getUrl2());
			intent.putExtra("EXTRA_TYPE", type);
			intent.putExtra("EXTRA_DATA", appInfo);
			activity.startActivity(intent);
		}
		@Override
		protected int requestPage(List<AreaItemInfo> data, List<AppBaseInfo2> areaindex, int startIndex, final int count) {
			return 200;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	/**
	 * Rows backed by AreaItemTextView, filled with title, profile, browse count and time. A click
	 * reports a stats event only for type 1, then opens the same web page activity as
	 * AreaListAdapter.
	 */
	public class AreaItemAdapter extends PagedListAdapter2<AreaItemInfo> {
		private int type;
		private AppInfo appInfo;
		public AreaItemAdapter(MarketBaseActivity activity, List<? extends AreaItemInfo> items, ListView listView,int type, AppInfo appInfo) {
			super(activity, items, listView);
			this.type = type;
			this.appInfo = appInfo;
		}

		@Override
		public Object getItem(int position) {
			return items2.get(position);
		}

		@Override
		public int getCount() {
			return items2.size();
		}

		@Override
		protected PageRootView createItem(int position, PageRootView convertView) {
			final AreaItemInfo areaItemInfo = (AreaItemInfo) getItem(position);
			AreaItemTextView areaItemView = null;
			// Reuses the recycled view only when it is an AreaItemTextView and rebinds it to the
			// item; any other view type is replaced.
			if (convertView instanceof AreaItemTextView) {
				areaItemView = (AreaItemTextView) convertView;
				areaItemView.setData(areaItemInfo);
			}else {
				areaItemView = new AreaItemTextView(getHostActivity(),  areaItemInfo);
			}
			areaItemView.updatePosition(position);
			bindView(areaItemView, areaItemInfo);
			return areaItemView;
		}

		private void bindView(AreaItemTextView view, final AreaItemInfo data) {
			view.setTitle(data.getAname());
			view.setProfile(data.getProfile());
			view.setBrowseCount(data.getBrowseCount());
			view.setAtime(data.getAtime());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (type) {
			case 1:
				StatsReporter.report(33554433L);
				break;
			case 5:
				break;
			default:
				break;
			}
			final AreaItemInfo areaItemInfo = (AreaItemInfo) getItem(position);
			Intent intent = new Intent(activity, AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", areaItemInfo.getAname());
			intent.putExtra("EXTRA_URL", areaItemInfo.getUrl2());
			intent.putExtra("EXTRA_TYPE", type);
			intent.putExtra("EXTRA_DATA", appInfo);
			activity.startActivity(intent);
		}
		@Override
		protected int requestPage(List<AreaItemInfo> data, List<AppBaseInfo2> areaindex, int startIndex, final int count) {
			return 200;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	
	@Override
	public void onPageHide() {
		super.onPageHide();
		getActivity().refreshFavoriteButton();
	}
	@Override
	public void onClick(View v) {
		String path = StatsReporter.getPath();
		switch (v.getId()) {
		case R.id.install_btn:
			// Paid and recommended apps may start a download only when checkDownloadAllowed
			// returns true, which happens only for an installed app. In every other case that
			// method shows a dialog or toast and the click stops here.
			if (getActivity().isPaidApp() && getActivity().isRecommended()) {
				if (!checkDownloadAllowed(getAppInfo(),getActivity())){
					return;
				}
			}

			StatsReporter.report(17891331L);
			startAppDownload(null);
			break;
		case R.id.cancel_btn:
			showCancelDialog();
			break;
		case R.id.pause_btn:
			pauseDownload();
			break;
		case R.id.start_btn:
			startDownload();
			break;
		case R.id.retry_btn:
			DownloadManager.getInstance(getActivity()).retryDownload(getAppInfo().getAppId());
			break;
		case R.id.add_favorite_btn:
			// Anonymous users are sent to the transactions page with request code 5, throttled by
			// isRepeatedClick(1000); onActivityResult calls addFavorite when that returns
			// RESULT_OK.
			AppPrefs prefs = AppPrefs.getInstance(getActivity());
			if (prefs.isAnonymous()) {
				if (ViewUtils.isRepeatedClick(1000)) {
					return;
				}
				Intent intent = new Intent(getActivity(),AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 1);
				getActivity().startActivityForResult(intent, 5);
			}else {
				addFavorite();
			}
			break;
		case R.id.del_favorite_btn:
			// Swaps the bar back to the add button and blocks its clicks until
			// setAddFavBtnClickable re-enables it, then hands a FavoritesInfo built from the app
			// to AppManager with a freshly read stats path.
			showAddFavBtn();
			addFavBtn.setClickable(false);
			StatsReporter.report(17891335L);
			path = StatsReporter.getPath();
			StatsReporter.report(17891335L, true);
			AppManager.getInstance(getActivity()).addFavorite(FavoritesInfo.fromAppInfo(getAppInfo()), path);
			break;
		case R.id.open_btn:
			// Under a promotion, open requests an activation code instead of downloading.
			if (getActivity().isPromotionActive()) {
				requestActivationCode();
				return;
			}else {
				StatsReporter.report(17891332L);
				startAppDownload(null);
			}
			break;
		case R.id.update_btn:
			if (getActivity().isRecommended() && getActivity().isPaidApp()) {
				// For paid and recommended apps, the app icon string is copied to the clipboard
				// before the install dialog is shown.
				copyToClipboard(getActivity(), getAppInfo().getAppIcon());
				showInstallDialog();
			}else if (getActivity().isPromotionActive()) {
				requestActivationCode();
			}else {
				Intent intent = getActivity().getIntent();
				// Bundle.getInt returns 0 when the key is missing, so an intent without the ads
				// type still passes the test against -1 and sends a launch report before the app
				// starts.
				final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
				final long id = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
				if (adsType!=-1) {
					TaskExecutor2.execute(new Runnable() {
						@Override
						public void run() {
							PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
							protocol.setAdInfo(adsType, id, getAppInfo().getAppId(), getAppInfo().getPackageName());
							protocol.send();
						}
					});
				}
				launchApp();
			}
			break;
		case R.id.action_btn:
			deleteApp();
			break;
		case R.id.report_btn:
			getActivity().loadShareTargets();
			break;
		}
	}
	/**
	 * Returns false for null info and true for an installed app. Otherwise the result is always
	 * false and the user sees a prompt: null, 0 or 3 opens a download dialog, 1, 2, 4, 8 or 9 show
	 * a task-exists toast, 5 opens an install dialog, and any other state shows nothing. A banner
	 * index of 1 switches the title and message texts.
	 */
	public boolean checkDownloadAllowed(final AppInfo info, final MarketBaseActivity activity) {
		if (info == null)
			return false;

		final String packageName = info.getPackageName();
		AppManager appManager = AppManager.getInstance(activity);
		if (appManager.isInstalled(packageName)) {
			return true;
		}
		Integer downloadState = DownloadManager.getInstance(activity).getDownloadState(info.getAppId());

		String title = getActivity().getString(R.string.dialog_default_title);
		int bannerIindex = info.getBannerIndex();
		if (bannerIindex == 1) {
			title = getActivity().getString(R.string.exclusive_hint);
		}

		if (downloadState == null || downloadState == 0 || downloadState == 3) {
			String contentText ;
			// The positive button text embeds the app size formatted by FormatUtils.formatSize
			// into the themed button_fee_download string.
			String posibtnText = String.format(activity.getThemeString(R.string.button_fee_download), FormatUtils.formatSize(info.getAppSize()));
			if (bannerIindex == 1 ) {
				contentText = activity.getString(R.string.exclusip_download_hint);
			}else {
				contentText = activity.getString(R.string.fee_download_msg);
			}
			MarketDialog dialog = createDownloadDialog(title, contentText, null, posibtnText, 0, info, false, activity);
			dialog.show();
		} else if (downloadState == 1 || downloadState == 2
				|| downloadState == 4 || downloadState == 8
				|| downloadState == 9) {
			activity.showToast((CharSequence) activity.getString(R.string.an_task_exists_hint), Toast.LENGTH_SHORT);
		} else if (downloadState == 5) {
			String contentText ;
			String posibtnText = activity.getString(R.string.severInstall);
			if (bannerIindex == 1) {
				contentText = activity.getString(R.string.exclusive_install_hint);
			}else {
				contentText = activity.getString(R.string.completed_tip);
			}
			MarketDialog dialog = createDownloadDialog(title, contentText, null, posibtnText, 5, info, false, activity);
			dialog.show();
		}
		return false;
	}

	/**
	 * An empty title falls back to dialog_fallback_title. A non-cancelable dialog shows a negative
	 * cancel button. A sub-content text turns the body into two stacked text views instead of
	 * plain text content. The positive button acts by action: 0 downloads, 3 resumes, 5 installs
	 * the downloaded file, and 6 launches and reports only when not cancelable.
	 */
	private MarketDialog createDownloadDialog(String title, String contentText, String subContentText, final String posibtnText, final int action, final AppInfo info,
			final boolean cancelable, final MarketBaseActivity activity) {
		if(StringUtils.isEmpty(title)){
			title = activity.getString(R.string.dialog_fallback_title);
		}

		MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
			@Override
			protected int getPreferredWidth() {
				return android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			}
		};

		if (!cancelable) {
			builder.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(R.string.cancel));
		} else {
			builder.setNegativeButtonVisible(false);
		}
		if (StringUtils.isEmpty(subContentText)) {
			builder.setTextContent(contentText);
		} else {
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
			TextView headerTxt = new DescTextView(activity);
			headerTxt.setTextColor(activity.getThemeColor(R.color.balance_pay_title_color));
			headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.dialog_bought_text_size));
			headerTxt.setGravity(Gravity.CENTER_VERTICAL);
			headerTxt.setText(contentText);
			LinearLayout.LayoutParams drawableLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			drawableLp.bottomMargin = activity.dpToPx(11.0F);
			linearLayout.addView(headerTxt, drawableLp);

			TextView descTxt = new DescTextView(activity);
			descTxt.setTextColor(activity.getThemeColor(R.color.balance_pay_title_color_descet));
			descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.dialog_bought_text_second_size));
			descTxt.setGravity(Gravity.CENTER_VERTICAL);
			descTxt.setText(subContentText);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(descTxt, layoutParams);
			// The same LayoutParams object is used for the description view and for the content
			// view.
			builder.setContentViewWithParams(linearLayout, layoutParams);
		}
		return builder.setTitle(title).setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (action) {
				case 0:
					StatsReporter.report(17891331L);
					startAppDownload(null);
					break;
				case 3:
					DownloadManager.getInstance(activity).checkAndResumeDownload(activity, info.getAppId());
					break;
				case 5:
					DownloadManager.getInstance(activity).installDownloaded(info.getAppId(), false, false);
					break;
				case 6:
					if (!cancelable) {
						activity.launchAppTracked(info.getPackageName(), info.getAppId());
						final String path = StatsReporter.getPath();

						TaskExecutor2.execute(new Runnable() {
							@Override
							public void run() {
								PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
								protocol.setAdInfo(7, info.getAppId(), info.getAppId(), info.getPackageName());
								protocol.setPath(path);
								protocol.send();

							}
						});

					}
					break;
				default:
					break;
				}
			}
		}).setPositiveButtonText(posibtnText).create();
	}

	/**
	 * Builds ExtraInfo from the home URL as startDownload does. Once the check completes,
	 * restoreProgress re-reads the initial segment for the new task.
	 */
	protected void startAppDownload(String path) {
		ExtraInfo refer = new ExtraInfo();
		refer.setPushInfo(getAppInfo().getHomeUrl());
		AppInfo appInfo = getAppInfo();
		DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), appInfo,new DownloadManager.DownloadCheckListener() {
			@Override
			public void onChecked(long id) {
				restoreProgress();
			}
		}, refer, false, false, path);
	}

	/**
	 * Shows the remove button with its clicks blocked, reports the stats event twice with the path
	 * read between the two calls, and passes the activity to AppManager.addFavorite, unlike the
	 * remove path in onClick.
	 */
	private void addFavorite(){
		showDelFavBtn();
		delFavBtn.setClickable(false);
		StatsReporter.report(17891334L);
		String path = StatsReporter.getPath();
		StatsReporter.report(17891334L, true);
		AppManager.getInstance(getActivity()).addFavorite(getActivity(),FavoritesInfo.fromAppInfo(getAppInfo()), path);
	}

	public void showDelFavBtn() {
		// Null checks allow the activity to call these before initViews has bound the buttons.
		if (delFavBtn != null) delFavBtn.setVisibility(View.VISIBLE);
		if (addFavBtn != null) addFavBtn.setVisibility(View.GONE);
	}

	public void showAddFavBtn() {
		if (delFavBtn != null) delFavBtn.setVisibility(View.GONE);
		if (addFavBtn != null) addFavBtn.setVisibility(View.VISIBLE);
	}

	public void setAddFavBtnClickable(boolean clickable) {
		if (addFavBtn != null) addFavBtn.setClickable(clickable);
	}

	public void setDelFavBtnClickable(boolean clickable) {
		if (delFavBtn != null) delFavBtn.setClickable(clickable);
	}

	/**
	 * Invoked by action_btn; it calls installDownloaded for the app with both flags false.
	 */
	private void deleteApp() {
		DownloadManager.getInstance(getActivity()).installDownloaded(getAppInfo().getAppId(), false, false);
	}


	
	/**
	 * Posted with post2 so workers such as requestActivationCode can call it; it uses the older
	 * android.text ClipboardManager and skips the write when the service is null.
	 */
	public void copyToClipboard(final MarketBaseActivity activity, final String message) {
		getActivity().post2(new Runnable() {

			@Override
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					clipboardManager.setText(message);
				}
			}
		});
	}

	/**
	 * Builds the dialog inside post2, so it can be triggered from the activation-code worker.
	 * Privacy level 0 shows a paste hint with a single positive button and no listener. Any other
	 * level offers launch, which sends the ad report under the same -1 rule as onClick and then
	 * starts the app.
	 */
	private void showInstallDialog() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().post2(new Runnable() {

			@Override
			public void run() {
				MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
				builder.setTitle(R.string.alert_promotion_step_install);
				int bannerIindex = getAppInfo().getBannerIndex();
				if (bannerIindex == 1) {
					builder.setTitle(R.string.exclusive_hint);
				}
				builder.setNegativeButtonListener(null);
				if (getAppInfo().getPrivacyLevel() == 0) {
					builder.setTextContent(R.string.promotion_code_pase);
					builder.setNegativeButtonVisible(false);
					builder.setPositiveButtonText(R.string.completed_download_delete_positive_button);
					builder.setPositiveButtonListener(null);
				}else {
					builder.setTextContent(R.string.promotion_step_install);
					builder.setPositiveButtonText(R.string.launch);
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							Intent intent = getActivity().getIntent();
							final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
							final long id = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
							if (adsType!=-1) {
								TaskExecutor2.execute(new Runnable() {
									@Override
									public void run() {
										PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
										protocol.setAdInfo(adsType, id, getAppInfo().getAppId(), getAppInfo().getPackageName());
										protocol.send();
									}
								});
							}
							launchApp();
						}
					});
				}
				builder.create().show();
			}
		});
	}

	/**
	 * For file type 3 the bookshelf entry is touched in the background, and a nonzero result
	 * reinitialises the ebook list and announces the open. The launch itself does not wait for
	 * that task.
	 */
	private void launchApp() {
		if (getActivity() == null) {
			return;
		}
		final AppInfo info = getAppInfo();
		if (info.getFileType() == 3) {
			TaskExecutor2.execute(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					BookshelfDao dao = BookshelfDao.getInstance(getActivity());
					int ret = dao.touch(info.getAppId());
					if (ret != 0) {
						DownloadManager.getInstance(getActivity()).initEbookDBList();
						DownloadManager.getInstance(getActivity()).notifyEbookOpen(info.getAppId());
					}
				}
			});
		}
		getActivity().launchAppTracked(info.getPackageName(), info.getAppId());

	}

	/**
	 * Works only while a promotion is active.
	 */
	public void requestActivationCode() {
		if (!getActivity().isPromotionActive()) {
			return;
		}
		// A user not logged in is sent to the transactions page with request code 17; onActivityResult
		// calls back into this method on RESULT_OK.
		if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
			Intent intent = new Intent(getActivity(),AccountTransactionsActivity.class);
			intent.putExtra("PAGE_TYPE", 11);
			getActivity().startActivityForResult(intent, 17);
			return;
		}
		// getAndSet returns the previous flag, so a tap made while a request is in flight returns
		// at once.
		if(receiving.getAndSet(true))
			return;
		getActivity().showMessage("领取中");
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PagedRequest1 rt = new PagedRequest1(getActivity());
				final AtomicInteger result = new AtomicInteger(-1);
				final StringBuilder gift_code = new StringBuilder();
				final StringBuilder emsg = new StringBuilder();
				rt.setPath(pagePath + ",17891351");
				// Sends the privacy URL as input and reads three outputs: the result code, the
				// gift code and an error message, with the result starting at -1.
				int code = rt.setInput(new Object[]{getAppInfo().getPrivacyUrl()}).setOutputs(result, gift_code, emsg).send();
				
				if (code == 200) {
					// Result 0 copies the code, shows the install dialog, adds one wealth unit,
					// stores the code with a count of 1 and returns it through the activity
					// result. Result 3 stores and returns the code the same way but shows a toast
					// instead of the dialog.
					if (result.get() == 0) {
						copyToClipboard(getActivity(), gift_code.toString());
						showInstallDialog();
						AppSessionState.getInstance().addWealthUnit(1);
						getAppInfo().setCodeCount(1);
						getAppInfo().setActivateCode(gift_code.toString());
						Intent data = new Intent();
						data.putExtra("EXTRA_OBTAIN_STATE", result.get());
						data.putExtra("EXTRA_ACTIVATE_CODE", gift_code.toString());
						getActivity().setResult(Activity.RESULT_OK,data);
					} else if (result.get() == 3){
						getAppInfo().setCodeCount(1);
						getAppInfo().setActivateCode(gift_code.toString());
						Intent data = new Intent();
						data.putExtra("EXTRA_OBTAIN_STATE", result.get());
						data.putExtra("EXTRA_ACTIVATE_CODE", gift_code.toString());
						getActivity().setResult(Activity.RESULT_OK,data);
						getActivity().showToast(R.string.no_internet_error, Toast.LENGTH_SHORT);
					} else if (result.get() == 1) {
						String emsgString = emsg.toString();
						getActivity().showToast(StringUtils.isEmpty(emsgString)?"内测码已被抢完":emsgString, Toast.LENGTH_SHORT);
						getAppInfo().setCodeCount(-1);
					} else if (result.get() == 2) {
						String emsgString = emsg.toString();
						getActivity().showToast(StringUtils.isEmpty(emsgString)?"内测码已被删除或已过期":emsgString, Toast.LENGTH_SHORT);
						getAppInfo().setCodeCount(-1);
					}else {
						getActivity().showToast(emsg.toString(), Toast.LENGTH_SHORT);
						getAppInfo().setCodeCount(-1);
					}
					// Redraws the bar as if no task existed, whatever DownloadManager reports, so
					// the labels pick up the new code count.
					getActivity().post2(new Runnable() {

						@Override
						public void run() {
							updateDownloadState(null, false);
						}
					});
				} else if (ProtocolRequest.isServerError(code)) {
					getActivity().showToast("网络异常，请重试", Toast.LENGTH_SHORT);
				}
				getActivity().dismissManagedDialog(2);
				receiving.set(false);
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			addFavorite();
			return true;
		} else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
			requestActivationCode();
		}
		return false;
	}

	@Override
	public void onDownloadCreated(final DownloadInfo downloadInfo) {
		if (getActivity() == null) {
			return;
		}
		long appId = getAppInfo().getAppId();
		// Refreshes, resetting the progress, only when the app id equals the new task's
		// getFileSize value.
		if (appId == downloadInfo.getFileSize()) {
			if (this != null) {
				refreshOnUiThread(true);
			}
		}
	}

	@Override
	public void onInstallStart(long appId) {
		refreshOnUiThread(true);
	}

	@Override
	public void onDownloadableTaskCountChanged(int index, DownloadInfo downloadInfo, boolean onRequest) {
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int newState, int oldState) {
		if (this == null || getActivity() == null) {
			return;
		}
		if (AppSettings.getInstance(getActivity()).isRootQuickInstall() && newState == 5) {
			refreshOnUiThread(true);
			return;
		}

		if (ids == null) {
			return;
		}
		for (long id : ids) {
			if (id == getAppInfo().getAppId()) {
				refreshOnUiThread(true);
			}
		}
	}
	@Override
	public void onDownloadProgressed(long appId, long total, long current) {
		if (this == null) {
			return;
		}
		if (appId != getAppInfo().getAppId()) {
			return;
		}
		refreshOnUiThread(false);
	}

	@Override
	public void onInstallCancel(long appId) {
		refreshOnUiThread(true);
	}

	@Override
	public void onInstallEnd(long appId, boolean noInvalidate) {
		if (noInvalidate) {
			return;
		}
		refreshOnUiThread(true);
	}

	@Override
	public void onDownloadDeleted(long[] ids) {
		if (this == null) {
			return;
		}

		for (long id : ids) {
			if (id == getAppInfo().getAppId()) {
				refreshOnUiThread(true);
			}
		}
	}

	@Override
	public void onAppUpdate(int appId, int versionCode, String packageName, boolean success) {
		refreshOnUiThread(true);
	}

	@Override
	public void onPackageChanged(final PackageInfo packageInfo, boolean isRemoved) {
		NewAreaListActivity activity = getActivity();
		if (this == null || activity == null || packageInfo == null) {
			return;
		}
		if (StringUtils.isEmpty(packageInfo.packageName)) {
			return;
		}
		if (installedPackage != null && (packageInfo.packageName.equals(installedPackage.packageName)) && (installedPackage.versionCode == packageInfo.versionCode)) {
			return;
		}
		if (getAppInfo().getPackageName().equals(packageInfo.packageName)) {
			refreshUpdateEnabled();
			if (getAppInfo().getPackageName().equals(packageInfo.packageName)) {
				refreshOnUiThread(true);
				if (activity.isPromotionActive()) {
					if (packageInfo.versionCode == getAppInfo().getVersionCode()) {
						requestActivationCode();
					}
				}
			}
			installedPackage = packageInfo;
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isRemoved) {
		if (this == null || StringUtils.isEmpty(packageName)) {
			return;
		}
		if (packageName.equals(getAppInfo().getPackageName())) {
			refreshOnUiThread(true);
		}
		if (installedPackage != null) {
			if (packageName.equals(installedPackage.packageName)) {
				installedPackage = null;
			}
		}
	}

	@Override
	public void onPageRemoved(int id) {
		
	}
	@Override
	public void onPageReset(int id) {
		
	}



	@Override
	public long getRootUiNode() {
		return 0;
	}
}
