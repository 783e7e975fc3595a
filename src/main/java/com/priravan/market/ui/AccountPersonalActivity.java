/*
 * Shows the account center: a scrolling page with a top account panel, a header and a menu, under
 * a title bar that fades from transparent to the theme color as the page scrolls. Content loads
 * through a LoadingFrame whose worker thread starts a login or anonymous info load and waits for
 * GlobalData to report the result through uCenterInfoNotify, which stores the code and interrupts
 * the wait. Screens that need a login are opened for a result. On success, onActivityResult sets a
 * pending flag and shows a loading dialog; the next uCenterInfoNotify then posts dismissDialogTask
 * and refreshUiTask, which close the dialog, refresh the panels and start the pending screen.
 * Observers registered in onCreate and onResume keep counters and lists in step with GlobalData,
 * TaskCenterManager and AppPrefs, and onDestroy removes them.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.GiftManager;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.net.protocol.GetRandomGiftProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.widget.AccountAttachedInfoPanel;
import com.priravan.market.ui.widget.AccountInformationMiddleView;
import com.priravan.market.ui.widget.AccountInformationTopView;
import com.priravan.market.ui.widget.AccountInformationUndernearth;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.model.UserWealthInfo;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.EventLogger;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.StatsReporter;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;

public class AccountPersonalActivity extends MarketBaseActivity implements GlobalData.GlobalDataObserver,
		GlobalData.PointRedeemSuccessObserver, GlobalData.UserDataChangeObserver, View.OnClickListener, 
		TaskCenterManager.OnTaskInfoChangedObserver, AppPrefs.PrefChangeListener {
	public boolean isTzOn = false;
	/**
	 * Last code published to uCenterInfoNotify. The loader thread reads it after its load call
	 * returns or its sleep is interrupted, so uCenterInfoNotify writes it before interrupting.
	 */
	private int loadResultCode;
	/**
	 * Worker thread of the current LoadingFrame.load call, kept so uCenterInfoNotify can interrupt
	 * its 15 s wait.
	 */
	private Thread loadThread;
	
	private LoadingFrame loadLayout;
	/**
	 * Set by onActivityResult after a successful login for most request codes; dismissDialogTask
	 * reads it on the main thread and clears it.
	 */
	private volatile boolean needRefresh;
	/**
	 * Set only for request code 100; tells dismissDialogTask to run the redeem that GlobalData
	 * holds as pending.
	 */
	private boolean needReloadAccount;
	TextView titleView;
	ImageView msgIcon;
	private ImageView msgDot;
	/**
	 * Static so other screens can ask for a refresh before this one resumes; onResume consumes it
	 * once.
	 */
	public static  boolean needRefreshOnResume = false;
	private View titleBar;

	private ScrollView scrollView;
	private LinearLayout loginOutLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout rootLayout;
	private AccountInformationTopView accountTopView;
	private AccountInformationUndernearth accountMenuView;
	private RelativeLayout.LayoutParams layoutParams;
	private AccountInformationMiddleView headerView;
	
	// 防止退出登录被连续点击
	private long lastLogoutClickTime = -1;  
 
	/**
	 * Fixed height given to the loading frame below the top view: screen height minus
	 * titleBarHeight. createLoadedView later switches the frame to MATCH_PARENT.
	 */
	private int scrollContentHeight = 0;
	/**
	 * Holds the height of accountTopView, not the title bar: 210 dp plus the status bar height
	 * when the bar is inset.
	 */
	private int titleBarHeight = 0;
	private int statusBarHeight = 0;
	/**
	 * Action taken from the EXTRA_ACTION extra; -1 means none. Action 1 stays set while logged
	 * out, so a later login can run it.
	 */
	private int pendingAction = -1;
	/**
	 * Each pending flag is set by onActivityResult for one request code and consumed once by
	 * refreshUiTask, which resets it whether or not it starts a screen.
	 */
	private boolean pendingGoldMallTask = false;
	private boolean pendingGoldMallType2 = false;
	private boolean pendingGoldMallLottery = false;
	private boolean pendingNumBox = false;
	private boolean pendingFavorites = false;
	private boolean pendingFollowManager = false;
	private boolean pendingFollowList = false;
	private boolean pendingNumBoxTab = false;
	private boolean pendingGoldMallType4 = false;
	/**
	 * Loading dialog shown while waiting after a login result. While it exists, uCenterInfoNotify
	 * posts its tasks at once instead of after 1200 ms.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Runs on the main thread after uCenterInfoNotify. It continues login-gated tasks or the
	 * pending redeem, then clears both flags so one result triggers them only once.
	 */
	private Runnable dismissDialogTask = new Runnable() {
		@Override
		public void run() {
			if (needRefresh) {
				TaskCenterManager.getInstance(AccountPersonalActivity.this).onLoginContinueTask(AccountPersonalActivity.this);
			}
			needRefresh = false;
			if (needReloadAccount) {
				GlobalData.getInstance().executeRedeem(AccountPersonalActivity.this,
						GlobalData.getInstance().getToBeRedeemInfo());
			}
			needReloadAccount = false;
			// Nulling the field makes later uCenterInfoNotify calls fall back to the 1200 ms
			// delayed posting.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismissDialog();
				progressDialog = null;
			}
		}
	};

	/**
	 * Refreshes counts, menu and header from GlobalData, then starts every screen whose pending
	 * flag is set and clears each flag.
	 */
	private Runnable refreshUiTask = new Runnable() {
		@Override
		public void run() {
			refreshData();
			if (accountMenuView != null) {
				accountMenuView.refreshAllWithData(GlobalData.getInstance().getTheFrontPointRedeemInfos(2),
						TaskCenterManager.getInstance(AccountPersonalActivity.this).getFrontTaskInfos(3));
			}
			// The banner wins over the daily prize: a non-null banner hides the prize view and is
			// shown. Otherwise the prize view follows the lottery info, and it is left unchanged
			// when that info is null.
			if (headerView != null) {
				if (GlobalData.getInstance().getUcenterBanner() == null) {
					if (GlobalData.getInstance().getLotteryInfo() != null) {
						headerView.setDailyPrizeViewVisible(GlobalData.getInstance().getLotteryInfo().isDisplay());
						headerView.setDailyPrizeViewDescp(GlobalData.getInstance().getLotteryInfo().getGiftDesc());
					}
				} else {
					headerView.setDailyPrizeViewVisible(false);
					headerView.setBannerView(GlobalData.getInstance().getUcenterBanner());
				}
			}
			// Gold mall types 1, 4 and 2 start without a login check. The remaining screens also
			// need a signed-in user; otherwise their flag is just dropped.
			if (pendingGoldMallTask) {
				Intent intent = new Intent(AccountPersonalActivity.this, GoldMallForDuibaActivity.class);
				intent.putExtra("EXTRA_DUIBA_TYPE", 1);
				startActivity(intent);
			}
			pendingGoldMallTask = false;

			if (pendingGoldMallType4) {
				Intent intent = new Intent(AccountPersonalActivity.this, GoldMallForDuibaActivity.class);
				// Types 4 and 3 both pass the lottery URL currently held by GlobalData.
				intent.putExtra("EXTRA_DUIBA_LOTTERY", GlobalData.getInstance().getLotteryUrl());
				intent.putExtra("EXTRA_DUIBA_TYPE", 4);
				startActivity(intent);
			}
			pendingGoldMallType4 = false;
			
			if (pendingGoldMallType2) {
				Intent intent = new Intent(AccountPersonalActivity.this, GoldMallForDuibaActivity.class);
				intent.putExtra("EXTRA_DUIBA_TYPE", 2);
				startActivity(intent);
			}
			pendingGoldMallType2 = false;

			if (pendingGoldMallLottery && isLoggedIn()) {
				Intent intent = new Intent(AccountPersonalActivity.this, GoldMallForDuibaActivity.class);
				intent.putExtra("EXTRA_DUIBA_LOTTERY", GlobalData.getInstance().getLotteryUrl());
				intent.putExtra("EXTRA_DUIBA_TYPE", 3);
				startActivity(intent);
			}
			pendingGoldMallLottery = false;
			
			if (pendingNumBox && isLoggedIn()) {
				startActivity(new Intent(AccountPersonalActivity.this, NumBoxActivity.class));
			}
			pendingNumBox = false;
			
			if (pendingFavorites && isLoggedIn()) {
				startActivity(new Intent(AccountPersonalActivity.this, MyFavoritesActivity.class));
			}
			pendingFavorites = false;
			
			if (pendingFollowManager && isLoggedIn()) {
				startActivity(new Intent(AccountPersonalActivity.this, MyFollowManager.class));
			}
			pendingFollowManager = false;
			
			if(pendingFollowList && isLoggedIn()) {
				startActivity(new Intent(AccountPersonalActivity.this,MyFollowActivity.class));
			}
			pendingFollowList = false;
			
			if(pendingNumBoxTab && isLoggedIn()){
				Intent intent = new Intent(AccountPersonalActivity.this, NumBoxActivity.class);
				intent.putExtra("EXTRA_TYPE", 1);
				intent.putExtra("EXTRA_TAB_INDEX", GlobalData.getInstance().getNumBoxIndex());
				startActivity(intent);
			}
			pendingNumBoxTab = false;
			
			Logger.e("test  showui start act ");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The StatsReporter id here matches the exit call in onDestroy.
		StatsReporter.enter(38797312L);
		super.onCreate(savedInstanceState);
		// Observers are registered before loadLayout.show, so a result published during the first
		// load reaches uCenterInfoNotify.
		GlobalData.getInstance().registerGlobalDataObserver(this);
		// initViews builds the whole tree, including loadLayout, so it must run before
		// setContentView and show().
		initViews();
		setContentView(rootLayout);
		loadLayout.show();
		GlobalData.getInstance().registerUserDataChangeObserver(this);
		GlobalData.getInstance().registerRedeemSuccessObserver(this);
		TaskCenterManager.getInstance(this).clearLoginOKObservers(2);
		TaskCenterManager.getInstance(this).regsiterTaskInfoChangedObserver(this);
		EventLogger.getInstance(this).log("USER_CENTER_5500", 1);
		// The extra is read here on launch and again in onNewIntent, and initResources acts on it.
		pendingAction = getIntent().getIntExtra("EXTRA_ACTION", -1);
		initResources();
		OnlineAnalysisManager.reportMainFunction(this, 6);
	}

	@Override
	public boolean isStatusBarOverlay() {
		return true;
	}

	/**
	 * Runs the action in pendingAction. Action 1 fetches a random gift, and action 2 forwards a
	 * nested launch intent.
	 */
	private void initResources() {
		if (getIntent() == null) {
			return;
		}
		switch (pendingAction) {
		case 1:
			// When logged out, this opens AccountTransactionsActivity for request code 14 and
			// keeps pendingAction at 1. After login, the "land" preference change calls
			// initResources again and the gift request runs then.
			if (isLoggedIn()) {
				GiftManager.getInstance(AccountPersonalActivity.this).showProcessingDialog(0, AccountPersonalActivity.this);
				// The gift request runs off the main thread. The gift is handed to GiftManager
				// only for status 200, and the processing dialog is dismissed either way.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						GetRandomGiftProtocol request = new GetRandomGiftProtocol(AccountPersonalActivity.this);
						GiftInfo gift = new GiftInfo();
						if (request.setOutput(gift).request() == 200) {
							GiftManager.getInstance(AccountPersonalActivity.this).obtainGiftInfo(gift.getGiftType(), gift, true, "",
									AccountPersonalActivity.this, 0);
						}
						GiftManager.getInstance(AccountPersonalActivity.this).dismissProcessingDialog(AccountPersonalActivity.this);
					}
				});
				pendingAction = -1;
			} else {
				Intent intent = new Intent(AccountPersonalActivity.this, AccountTransactionsActivity.class);
				startActivityForResult(intent, 14);
			}
			break;
		case 2:
			// A nested intent is forwarded only if it resolves to an activity in this app's
			// package, and its URI grant flags are removed before it starts.
			Intent navIntent = getIntent().getParcelableExtra("EXTRA_LAUNCH_PAGE_INTNET");
			if (null != navIntent && isOwnActivity(navIntent)) {
				navIntent.setFlags(navIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				// The nested intent's own request-code extra selects the start method: -1 gives a
				// plain start, and any other value starts it for a result with that code.
				int requestCode = navIntent.getIntExtra("EXTRA_LAUNCH_PAGE_REQUEST_CODE", -1);
				if (requestCode != -1) {
					startActivityForResult(navIntent, requestCode);
				} else {
					startActivity(navIntent);
				}
			}
			// Cleared even when nothing was started, so the extra is acted on only once.
			pendingAction = -1;
		default:
			break;
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in initResources return the new extras instead of the launch
        // intent.
        setIntent(intent);
        pendingAction = getIntent().getIntExtra("EXTRA_ACTION", -1);
        initResources();
    }

	/**
	 * Returns the negation of AppPrefs.isAnonymous(): true while a user is signed in.
	 */
	private boolean isLoggedIn() {
		return !AppPrefs.getInstance(this).isAnonymous();
	}

	private boolean isOwnActivity(Intent intent) {
		// resolveActivity returns null when no activity matches, which counts as not this app's.
		ComponentName component = intent.resolveActivity(getPackageManager());
		return component != null && getPackageName().equals(component.getPackageName());
	}

	private View createLoadLayout() {
		loadLayout = new LoadingFrame(this) {
			@Override
			public boolean load(final View v) {
				// This method runs on the loader's worker thread. The thread is stored so
				// uCenterInfoNotify can interrupt the 15 s sleep below as soon as a result arrives.
				// Returning true ends loading; returning false asks for a retry.
				loadThread = Thread.currentThread();
				// Fast path: when logged in, and both the personal redeem list and the first task
				// list already have items, nothing is loaded.
				if (isLoggedIn()) {
					List<PointRedeemInfo> gifList = GlobalData.getInstance().getPersonalPointRedeemInfos();
					List<TaskInfo> listTask = TaskCenterManager.getInstance(AccountPersonalActivity.this).getFrontTaskInfos(3);
					if (gifList != null && gifList.size() != 0 && listTask != null && listTask.size() != 0) {
						return true;
					} else {

						// Starts a login info load only when none is running.
						if (!AppManager.getInstance(AccountPersonalActivity.this).isLoginInfoLoading()) {
							AppManager.getInstance(AccountPersonalActivity.this).loadLoginInfo();

							// loadResultCode is written by uCenterInfoNotify when the load result is
							// published, so this reads the code from that callback. Only codes
							// that ProtocolRequest treats as retryable return false. Every other
							// non-200 code still counts as finished.
							if (200 == loadResultCode) {
								return true;
							} else {
								if (JSONProtocol.isServerError(loadResultCode)) {
									return false;
								} else {
									return true;
								}
							}
						} else {
							// Another load is already running, so this waits up to 15 s for its
							// result. Normally uCenterInfoNotify cuts the wait short with an
							// interrupt, and the catch block then decides from the code it stored.
							try {
								Logger.e(getClass().getSimpleName() + ",loadPage sleep login");
								Thread.sleep(15000);
								// If the full 15 s passes without an interrupt, no result arrived,
								// and false asks the frame to retry.
								return false;
							} catch (InterruptedException e) {

								Logger.e("同步请求用户登录状态下的信息中断--协议返回 并通过观察者发布 code =" + loadResultCode);
								if (200 == loadResultCode) {
									return true;
								} else {
									if (JSONProtocol.isServerError(loadResultCode)) {
										return false;
									} else {
										return true;
									}
								}
							}

						}
					}

				} else {

					// The anonymous branch follows the same code rules with the anonymous info
					// load, but it has no cached fast path.
					if (!AppManager.getInstance(AccountPersonalActivity.this).isAnonymousInfoLoading()) {
						AppManager.getInstance(AccountPersonalActivity.this).loadAnonymousInfo();
						if (200 == loadResultCode) {
							return true;
						} else {
							if (JSONProtocol.isServerError(loadResultCode)) {
								return false;
							} else {
								return true;
							}
						}
					} else {

						try {
							Thread.sleep(15000);
							return false;
						} catch (InterruptedException e) {  
							Logger.e("同步请求用户未登录状态下的匿名信息中断--协议返回 并通过观察者发布code");

							if (200 == loadResultCode) {
								return true;
							} else {
								if (JSONProtocol.isServerError(loadResultCode)) {
									return false;
								} else {
									return true;
								}
							}
						}

					}

				}
			}

			@Override
			public View createLoadedView() {
				// On API 24 and above the height change is posted 10 ms later; below that it is
				// applied at once. Either way the frame moves from the fixed scrollContentHeight
				// to MATCH_PARENT.
				if (Build.VERSION.SDK_INT >= 24) {
					loadLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams params = loadLayout.getLayoutParams();
							params.height = ViewGroup.LayoutParams.MATCH_PARENT;
							loadLayout.setLayoutParams(params);
						}
					}, 10);
				} else {
					ViewGroup.LayoutParams params = loadLayout.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					loadLayout.setLayoutParams(params);
				}
				// Force-refreshes the top panel before building the content. accountTopView
				// already exists, created in initViews.
				updateAccountInfo(true);
				return buildContentLayout();
			}
		};
		return loadLayout;
	}

	private void refreshData() {
		updateAccountInfo(false);
	}

	/**
	 * Skipped when accountTopView is null. If isOswchsBit4 is false, the panel gets the attached
	 * info and NumBox shows gifts minus prizes, so 10 gifts and 3 prizes show 7. If it is true,
	 * NumBox shows all gifts and the panel data is left alone. With no wealth info, NumBox and
	 * points show -1.
	 */
	private void updateAccountInfo(boolean forceRefresh) {
		if (accountTopView != null) {
			accountTopView.refreshAccountInfoPanel(forceRefresh);
			UserWealthInfo wealth = GlobalData.getInstance().getUserWealthInfo();
			if (wealth != null) {
				if(!AppPrefs.getInstance(getApplicationContext()).isOswchsBit4()){
					accountTopView.getAccountInfoPanel().setData(wealth.getAccountAttachedInfo());
					updateNumBoxCount(wealth.getUserGifts() -  wealth.getUserPrizes());
				}else{
					updateNumBoxCount(wealth.getUserGifts());
				}
				accountTopView.setTxtPoint(wealth.getUserPoints());
			} else {
				updateNumBoxCount(-1);
				accountTopView.setTxtPoint(-1);
			}
			updateFavCount(AppPrefs.getInstance(getApplicationContext()).getFavCnt());
			updateFollowCount(AppPrefs.getInstance(getApplicationContext()).getFollowAppCnt());
		}
	}

	private View buildContentLayout() {
		// This local layout shadows the contentLayout field; the returned view becomes the loading
		// frame's loaded content.
		RelativeLayout contentLayout = new RelativeLayout(this);
		headerView = new AccountInformationMiddleView(this);
		// Ids 2 and 3 let the RelativeLayout BELOW rule place the menu under the header.
		headerView.setId(2);
		headerView.setDailyPrizeViewVisible(false);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(headerView, layoutParams);
		
		accountMenuView = new AccountInformationUndernearth(this,scrollView);
		
		accountMenuView.setId(3);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, headerView.getId());
		
		layoutParams.bottomMargin = dpToPx(5.0F);
		contentLayout.addView(accountMenuView, layoutParams);
		accountMenuView.refreshAllWithData(GlobalData.getInstance().getTheFrontPointRedeemInfos(2),
				TaskCenterManager.getInstance(AccountPersonalActivity.this).getFrontTaskInfos(3));
		refreshData();

		loginOutLayout = accountMenuView.getLoginOutLayout();
		// Id 4 routes taps on the log-out row to case 4 in onClick.
		loginOutLayout.setId(4);
		loginOutLayout.setOnClickListener(this);
		if (headerView != null) {
			// Same banner-over-prize rule as in refreshUiTask.
			if(GlobalData.getInstance().getUcenterBanner() == null) {
				if(GlobalData.getInstance().getLotteryInfo() != null){
					headerView.setDailyPrizeViewVisible(GlobalData.getInstance().getLotteryInfo().isDisplay());
					headerView.setDailyPrizeViewDescp(GlobalData.getInstance().getLotteryInfo().getGiftDesc());
				}
			} else{
				headerView.setDailyPrizeViewVisible(false);
				headerView.setBannerView(GlobalData.getInstance().getUcenterBanner());
			}
		}
		return contentLayout;
	}

	// 根据滚动距离渐变标题栏背景和图标
	private void updateTitleBar() {
		
		// Only the alpha changes; RGB always comes from the theme color. At scrollY 0 or less, the
		// bar is transparent with the first title style. Past the top view height minus the title
		// bar height, it is opaque with the second style. In between, computeTitleAlpha sets the
		// alpha.
		int themeForegroundColor = getThemeColor(2131099678);
		int red = Color.red(themeForegroundColor);
		int green = Color.green(themeForegroundColor);
		int blue = Color.blue(themeForegroundColor);
		int color;
		// initViews calls this before accountTopView exists. scrollY is 0 then, so only this
		// branch runs, and it does not touch accountTopView.
		if (scrollView.getScrollY() <= 0) {
			color = Color.argb(0, red, green, blue);
			setTitleStyle(2131099856, 2131231302);
			msgIcon.setImageResource(2131231455);
		} else if (scrollView.getScrollY() > accountTopView.getHeight() - titleBar.getHeight()) {
			msgIcon.setImageResource(2131231454);
			setTitleStyle(2131100084, 2131231299);
			color = Color.argb(255, red, green, blue);
		} else {
			// The variable first holds the alpha, which is then folded into the final color.
			color = computeTitleAlpha(scrollView.getScrollY());
			color = Color.argb(color, red, green, blue);
		}
		titleBar.setBackgroundColor(color);
	}

	public void setTitleStyle(int textColorResId, int backIconResId) {
		titleView.setTextColor(getThemeColor(textColorResId));
		Drawable backIcon = getThemeDrawable(backIconResId);
		// Bounds must be set because setCompoundDrawables draws the drawable with the bounds it
		// already has.
		backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
		titleView.setCompoundDrawablePadding(getDimenPixelSize(2131165293));
		titleView.setCompoundDrawables(backIcon, null, null, null);
	}

	private int computeTitleAlpha(int scrollY) {
		// Example: a 600 px top view and a 150 px title bar give a range of 450. scrollY 225 gives
		// 0.5, which returns 127. Values past the range clamp to 1, which returns 255.
		float transparent = (float) scrollY / (accountTopView.getHeight() - titleBar.getHeight());
		if (transparent >= 1)
			transparent = 1;

		return (int) (255 * transparent);
	}

	@SuppressLint("NewApi")
	private View initViews() {
		// Read first; the title bar padding and the height sums below use it.
		statusBarHeight = getStatusBarHeight();

		rootLayout = new RelativeLayout(this);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		scrollView = new ScrollView(this) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				updateTitleBar();
				super.onScrollChanged(l, t, oldl, oldt);
			}
		};

		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFocusableInTouchMode(true);
		// Over-scroll mode is set only when SDK is above 9.
		if (Build.VERSION.SDK_INT > 9) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		scrollView.setFadingEdgeLength(0);

		rootLayout.addView(scrollView, layoutParams);

		contentLayout = new RelativeLayout(this);
		contentLayout.setBackgroundColor(Color.WHITE);
		scrollView.addView(
				contentLayout,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Added to rootLayout after the scroll view, so the bar is drawn over the scrolling
		// content at the top.
		titleBar = createTitleBar();
		updateTitleBar();
		int height = 0;
		// Title bar height is the dimension value, plus statusBarHeight when the bar is inset.
		if (hasStatusBarInset()) {
			height = getDimenPixelSize(2131165267) + statusBarHeight;
		} else {
			height = getDimenPixelSize(2131165267);
		}
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(titleBar, layoutParams);

		// The top view receives the title bar height.
		accountTopView = new AccountInformationTopView(this, height);
		accountTopView.setId(1);
		titleBarHeight = dpToPx(210.0F);
		if (hasStatusBarInset()) {
			titleBarHeight += statusBarHeight;
		}

		// Example: if dpToPx(210) gives 630 and the status bar is 72, the top view is 702 and a
		// 1920 px screen leaves 1218 for the loading frame.
		scrollContentHeight = GlobalData.screenHeight - titleBarHeight;

		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
		contentLayout.addView(accountTopView, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollContentHeight);
		layoutParams.addRule(RelativeLayout.BELOW, accountTopView.getId());

		// The loading frame sits below the top view, placed through id 1.
		contentLayout.addView(createLoadLayout(), layoutParams);
		return rootLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 4: {// 退出登录
				// The first click always passes because the time starts at -1. After that, a click
				// counts only if more than 1000 ms have passed: clicks at 5000, 5600 and 6200 ms
				// show the dialog at 5000 and 6200 only.
				if (lastLogoutClickTime < 0 || System.currentTimeMillis() - lastLogoutClickTime > 1000) {
					showDialogSafe(21, (Bundle) null);
					lastLogoutClickTime = System.currentTimeMillis();
					EventLogger.getInstance(this).log("USER_CENTER_5500", 7);
				}
		}
			break;
		case 6:// 跳到消息中心
			// Id 6 is the message button container in the title bar.
			startActivity(new Intent(this, MyMessageActivity.class));
			break;
		}
	}

	private View createTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(this);
		if (isTranslucentStatusEnabled()) {
			// With a translucent status bar, the padding keeps the title content below the status
			// bar.
			titleBar.setPadding(0, statusBarHeight, 0, 0);
		}
		// The bar itself has no id, so onClick matches neither case for it; taps on its empty area
		// are consumed without action.
		titleBar.setOnClickListener(this);

		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(2131165294));
		titleView.setSingleLine(true);
		titleView.setText(getThemeString(2131559345));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setClickable(true);
		setTitleStyle(2131099856, 2131231302);
		titleView.setBackgroundDrawable(getThemeDrawable(2131230807));
		titleView.setPadding(getDimenPixelSize(2131165290), 0, getDimenPixelSize(2131165293), 0);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title text, with its back icon, closes the activity.
				finish();
			}
		});
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		titleBar.addView(titleView, layoutParams);

		RelativeLayout btnCont = new RelativeLayout(this);
		// This 50 dp wide container at the right edge carries id 6, so the whole area opens the
		// message center.
		btnCont.setId(6);
		btnCont.setOnClickListener(this);

		layoutParams = new RelativeLayout.LayoutParams(dpToPx(50.0F), ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(btnCont, layoutParams);
		
		msgIcon = new ImageView(this);
		msgIcon.setId(5);
		msgIcon.setImageResource(2131231453);
		msgIcon.setBackgroundDrawable(getThemeDrawable(2131230807));
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnCont.addView(msgIcon, layoutParams);
		
		msgDot = new ImageView(this);
		msgDot.setImageResource(2131230914);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dot is aligned to the top-right corner of msgIcon (id 5), and negative 2 dp margins
		// push it slightly outside the corner.
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 5);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 5);
		layoutParams.rightMargin = -dpToPx(2.0F);
		layoutParams.topMargin = -dpToPx(2.0F);
		btnCont.addView(msgDot, layoutParams);
		// Initial dot state; onPrefChanged updates it later for KEY_USER_MSG_NEW.
		if (AppPrefs.getInstance(this).isUserMsgNew()) {
			msgDot.setVisibility(View.VISIBLE);
		} else {
			msgDot.setVisibility(View.INVISIBLE);
		}
		
		return titleBar;
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Dialog id 21 is separate from request code 21 in onActivityResult.
		switch (id) {
		case 21: {
			return new MarketDialog.Builder(this).setTitle(getThemeString(2131559470))
					.setTextContent(getThemeString(2131559469))
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AccountLogoutActivity.logout(AccountPersonalActivity.this);
						}
					}).create();
		}
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate and the preference listener added in onResume.
		GlobalData.getInstance().unRegisterUserDataChangeObserver(this);
		GlobalData.getInstance().unRegisterGlobalDataObserver(this);
		GlobalData.getInstance().unRegisterRedeemSuccessObserver(this);
		TaskCenterManager.getInstance(this).unregsiterTaskInfoChangedObserver(this);
		AppPrefs.getInstance(this).unregisterListener(this);
		if (accountTopView != null) {
			accountTopView.unRegisterDataPrefObserver();
			accountTopView.finish();
		}
		if(accountMenuView != null) {
			accountMenuView.unRegisterDataPrefObserver();
		}
		
		if (headerView != null) {
			headerView.onActivityDestroy();
		}
		super.onDestroy();
		// Closes the StatsReporter entry opened in onCreate, then commits and clears.
		StatsReporter.exit(38797312L, true);
		StatsReporter.commit();
		StatsReporter.clear();
		GlobalData.getInstance().clearPointRedeemExpandState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any showing dialog is closed first, so at most one is tracked. Each RESULT_OK branch
		// shows a new loading dialog that stays until the next uCenterInfoNotify posts
		// dismissDialogTask. A non-OK result only closes the old dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismissDialog();
			Logger.e("onActivityResult  dismiss showing dialog  " + progressDialog);

			progressDialog = null;
		}

		// Code 14 comes from the login opened by initResources. It sets only needRefresh, and the
		// pending action resumes through the "land" preference change.
		if (requestCode == 14 && resultCode == RESULT_OK) {
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
			needReloadAccount = true;
		} else if (requestCode == 15 && resultCode == RESULT_OK) {
			// Codes 15, 24, 16 and 18 map to gold mall types 1, 4, 2 and 3. Codes 19, 20, 21, 25
			// and 22 map to NumBox, favorites, follow manager, follow list and the NumBox tab.
			pendingGoldMallTask = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 24 && resultCode == RESULT_OK) {
			pendingGoldMallType4 = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 16 && resultCode == RESULT_OK) {
			pendingGoldMallType2 = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 18 && resultCode == RESULT_OK) {
			pendingGoldMallLottery = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 19 && resultCode == RESULT_OK) {
			pendingNumBox = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 20 && resultCode == RESULT_OK) {
			pendingFavorites = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if(requestCode == 21 && resultCode == RESULT_OK) {
			Logger.e("--------------------onActivityResult  :  REQUEST_CODE_FOLLOW_LOGIN");
			pendingFollowManager = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if(requestCode == 25 && resultCode == RESULT_OK) {
			Logger.e("--------------------onActivityResult  :  REQUEST_CODE_FOLLOW_RECOMMEND");
			pendingFollowList = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		} else if (requestCode == 22 && resultCode == RESULT_OK) {
			pendingNumBoxTab = true;
			needRefresh = true;
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageRes(2131559775);
			progressDialog.showDialog();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPrefChanged(final String key, Object origVal, final Object newVal) {
		// isFinishing is checked before posting and again inside the runnable, because the
		// activity may start finishing in between.
		if (isFinishing()) {
			return;
		}
		post2(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (key.equals("land")) {
					// A null or empty "land" value is treated as logged out.
					if (newVal == null || newVal.toString().length() == 0) {
						// 退出登录时重置各项计数
						if(AppPrefs.getInstance(AccountPersonalActivity.this).isOswchsBit4()){
							accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.RECORD, -1);
						}else{
							accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.PRIZE, -1);
						}
						accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX, -1);
						accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.FOLLOW, -1);
					} else {
						// 登录后若上次加载失败则重新加载
						if (loadLayout != null) {
							if (loadLayout.getState() == 0) {
								Logger.e("上一次加载失败，重新登录后，重新加载数据！");
								loadLayout.show();
							}
						}
						// Resumes an action left pending while logged out, such as action 1 after
						// a login for code 14.
						initResources();
					}
				} else if (key.equals("FAV_CNT")) {
					updateFavCount(AppPrefs.getInstance(getApplicationContext()).getFavCnt());
				} else if ("KEY_USER_MSG_NEW".equals(key)) {
					// The value for this key is cast to Boolean.
					if ((Boolean) newVal) {
						msgDot.setVisibility(View.VISIBLE);
					} else {
						msgDot.setVisibility(View.INVISIBLE);
					}
				}else if(key.equals("KEY_FOLLOW_APP_CNT")) {
					updateFollowCount(AppPrefs.getInstance(getApplicationContext()).getFollowAppCnt());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onDestroy.
		AppPrefs.getInstance(this).registerListener(this);
		// Refreshes only when logged in and wealth info is already loaded; otherwise
		// uCenterInfoNotify does the refresh.
		if (isLoggedIn() && GlobalData.getInstance().getUserWealthInfo() != null) {
			refreshData();
		}
		if (needRefreshOnResume) {
			// Reset before posting, so a later resume does not repeat the refresh.
			needRefreshOnResume = false;
			post2(new Runnable() {
				@Override
				public void run() {
					updateAccountInfo(true);
					if (accountMenuView != null) {
						accountMenuView.refreshAllWithData(
								GlobalData.getInstance().getTheFrontPointRedeemInfos(2),
								TaskCenterManager.getInstance(AccountPersonalActivity.this)
										.getFrontTaskInfos(3));
					}
				}
			});

		}
	}

	private void updateFollowCount(int count) {
		// Ignored when logged out or before the panel exists; logging out resets the count through
		// onPrefChanged.
		if(isLoggedIn() && accountTopView!=null && accountTopView.getAccountInfoPanel()!=null) {
			accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.FOLLOW, count);
		}
	}
	
	private void updateFavCount(int cnt) {
	}

	private void updateNumBoxCount(long cnt) {
		// Takes a long so the gift-minus-prize difference fits; -1 arrives when no wealth info is
		// loaded.
		if(isLoggedIn() && accountTopView!=null && accountTopView.getAccountInfoPanel()!=null) {
			accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX, cnt);
		}
	}

	@Override
	public void uCenterInfoNotify(int code) {
		// Stored first, so the interrupted loader thread reads this code.
		loadResultCode = code;
		// Code 9016 clears login info, shows a toast, opens AccountTransactionsActivity and
		// returns. No tasks are posted and no interrupt is sent, so a waiting loader sleeps out
		// its 15 s.
		if (code == 9016) {
			AppPrefs.getInstance(this).clearLoginInfo();// 清理登录信息
			showToast((CharSequence) getThemeString(2131558444), Toast.LENGTH_SHORT);
			Intent intent = new Intent();
			intent.setClass(this, AccountTransactionsActivity.class);
			startActivity(intent);
			return;
		}
		// With no dialog, both tasks wait 1200 ms; with a dialog, they are posted at once.
		// dismissDialogTask is posted ahead of refreshUiTask with the same delay, so login
		// follow-ups are handled before pending screens start.
		if (progressDialog == null) {
			postDelayed2(dismissDialogTask, 1200);
		} else {
			post2(dismissDialogTask);
		}
		if (loadThread != null && loadThread.isAlive()) {
			Logger.e(getClass().getSimpleName() + ",loadPage interrupted ");
			loadThread.interrupt();
		}
		if (progressDialog == null) {
			postDelayed2(refreshUiTask, 1200);
		} else {
			post2(refreshUiTask);
		}

	}

	@Override
	public void onTaskInfoChanged() {
		post2(new Runnable() {
			@Override
			public void run() {
				AccountInformationUndernearth menuView = accountMenuView;
			}
		});
	}


	@Override
	public void onRedeemSuccessRefresh(final PointRedeemInfo item) {
		if (accountMenuView != null) {
			post2(new Runnable() {
				@Override
				public void run() {
					accountMenuView.refreshPointItemHolder(item);
				}
			});
		}
	}

	@Override
	public void onUserDataChange(int stateType) {
		if (stateType == 1) {
			if (accountMenuView != null) {
				post2(new Runnable() {
					@Override
					public void run() {
						accountMenuView.refreshPonitRedeemView(GlobalData.getInstance().getPersonalPointRedeemInfos());
					}
				});
			}
		} else if (stateType == 2) {
			Logger.log("==== " + this + " onUserPointDataChange " + GlobalData.getInstance().getUserWealthPointNum());
			if (isLoggedIn() && accountTopView != null && accountTopView.getAccountInfoPanel() != null) {
				post2(new Runnable() {
					@Override
					public void run() {
						accountTopView.setTxtPoint(GlobalData.getInstance().getUserWealthPointNum());
					}
				});
			}
		} else if (stateType == 3) {
			Logger.log("==== " + this + " onUserGiftDataChange " + GlobalData.getInstance().getUserWealthGiftNum());
			if (isLoggedIn() && accountTopView != null && accountTopView.getAccountInfoPanel() != null) {
				post2(new Runnable() {
					@Override
					public void run() {
						// Same split as updateAccountInfo. With the flag on, NumBox shows all
						// gifts. With it off, prizes are shown and NumBox gets gifts minus prizes,
						// so 8 and 2 show 6.
						if(AppPrefs.getInstance(getApplicationContext()).isOswchsBit4()){
							accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX, GlobalData.getInstance().getUserWealthGiftNum());
						}else{
							accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.PRIZE, GlobalData.getInstance().getUserWealthPrizeNum());
							accountTopView.getAccountInfoPanel().refreshItemView(AccountAttachedInfoPanel.AccountItemInfoType.NUMBOX, GlobalData.getInstance().getUserWealthGiftNum() - GlobalData.getInstance().getUserWealthPrizeNum());
						}
					}
				});
			}
		}
	}

}
