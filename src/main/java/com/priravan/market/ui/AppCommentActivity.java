package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import unnamed.StatusBarHelper;
import com.priravan.market.ui.adapter.ShareListAdapter;
import unnamed.StatefulFrameLayout;
import unnamed.MarketDialog;
import unnamed.DialogContentLayout;
import unnamed.DescTextView;
import unnamed.ViewUtils;
import unnamed.StorageDirs;
import unnamed.FormatUtils;
import unnamed.DrawableUtils2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.ImageLoader4;
import unnamed.BackgroundExecutor;
import unnamed.TaskExecutor2;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import unnamed.AppSessionState;
import unnamed.PreviewCommentManager;
import com.priravan.market.control.ResponseManager;
import unnamed.AppSettings;
import com.priravan.market.control.ShareManager;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TextHolder;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.model.TaskInfo;
import unnamed.TaskSyncResult;
import unnamed.SoftCommentReplyTask;
import unnamed.PostLaunchedProtocol;
import unnamed.BetaGrabCodeRequest;
import unnamed.ProtocolRequest;
import unnamed.ActivityReporter;
import unnamed.OnlineAnalysis;
import unnamed.ShareResultRequest;
import unnamed.TaskResultRequest;
import unnamed.AppPrefs;
import unnamed.BookshelfDao;
import unnamed.NavigationTitleBar;

/**
 * 应用--评论
 * 
 */
public class AppCommentActivity extends ActionBarActivity implements
		View.OnClickListener, AppManager.AppUpdateListener, AppManager.AppInstallListener,
		AppManager.PackageChangeListener, IUiListener, DownloadManager.DownloadObserver,
		DownloadManager.InstallObserver, ResponseManager.OnWeiboRespListener, ResponseManager.OnWeixinRespListener,
		NavigationTitleBar.OnNavigationListener {

	/**
	 * Handler message codes sent by onFavoriteAdded and onFavoriteCancelled and handled in
	 * handleMessage2. WHAT_ADD_FAVORITES is sent when an add callback reports added as false, and
	 * its handler restores the favorite button. WHAT_ADD_FAVORITES_FAILED is sent when a cancel
	 * fails, and its handler puts the unfavorite button back.
	 */
	private static final int WHAT_ADD_FAVORITES = 0;
	private static final int WHAT_ADD_FAVORITES_SUCCESS = 1;
	private static final int WHAT_ADD_FAVORITES_FAILED = 2;
	private static final int WHAT_CANCEL_FAVORITES = 3;

	/**
	 * Managed dialog ids. DIALOG_SHARE is registered for the share grid. DIALOG_SHARE_SUCCESS is
	 * built in onCreateDialog to offer installing a missing share target, and onResume dismisses
	 * it.
	 */
	private static final int DIALOG_SHARE = 21;
	private static final int DIALOG_SHARE_SUCCESS = 22;

	/**
	 * Request code for the account screen that the favorite button opens when isAnonymous is true.
	 */
	private static final int REQ_LOGIN = 5;

	/**
	 * Controls of the downloading area. The start_download button pauses the download, and the
	 * stop_download button resumes it through upgradeApp. For this reason showStartButton is used
	 * for states 1 and 2 and showStopButton for state 3.
	 */
	private ImageButton startButton;
	private ImageButton deleteButton;
	private MarketProgressBar progressBar;
	/**
	 * Each action button is a View with a label TextView inside. updateDownloadState and
	 * refreshStatusText both write these labels, and refreshStatusText runs second, so its reward
	 * text wins whenever both apply.
	 */
	private View downloadButton;
	private TextView downloadButtonLabel;

	private View updateButton;
	private TextView updateButtonLabel;

	private View openButton;
	private TextView openButtonLabel;

	private View upgradeButton;
	private TextView upgradeButtonLabel;
	private View cancelButton;
	private View disabledButton;
	private View receiveButton;
	private TextView noticeText;
	/**
	 * favoriteButton and unfavoriteButton are shown as a pair. showFavoriteButton makes
	 * unfavoriteButton visible, which marks the app as favorited, and showShareButton makes
	 * favoriteButton visible.
	 */
	private TextView unfavoriteButton;
	private TextView shareText;// btn_detail_share
	private LinearLayout bottomBar;
	/**
	 * Kept so that showShareDialog ignores another tap while the grid is still showing.
	 */
	private MarketDialog shareDialog;

	/**
	 * Kept so that onResume can redraw the share grid items.
	 */
	private ShareListAdapter shareAdapter;

	/**
	 * Share SDK state. accessToken is loaded in shareToWeibo and refilled there after
	 * authorization. ssoHandler is created only when the stored token fails isWeiboTokenValid, and
	 * it receives its result through onActivityResult. weiboApi is created again on each Weibo
	 * tap, while tencentApi is created once, on the first QQ or QZone tap.
	 */
	private AccessTokenInfo accessToken;
	private SsoHandler ssoHandler;
	private IWeiboShareAPI weiboApi;
	private Tencent tencentApi;
	/**
	 * AppPrefs instance taken in onCreate. It answers the share switches, the share configs, the
	 * stored Weibo token and the anonymous check used by reportShareTask.
	 */
	private AppPrefs accountManager;

	private NavigationTitleBar titleBar;
	/**
	 * Last package seen by onPackageInstalled for this app. A repeated install event with the same
	 * package name and versionCode is ignored, and onPackageRemoved clears the field.
	 */
	private PackageInfo installedPackage;

	TextView favoriteButton;

	// app信息
	private AppInfo appInfo;
	/**
	 * Frame that loads the comment page. loadContent runs mCommentPage.loadData with the stats
	 * path captured in createContentView3. createContentView calls onLoaded and then returns the
	 * page's view.
	 */
	private StatefulFrameLayout commentFrame;
	private DetailCommentView mCommentPage;

	// bottom
	private View commentView;
	/**
	 * Comment box shown in the bottom bar. The input is capped at 300 characters, and
	 * commentCounter shows the remaining count once 280 are typed.
	 */
	private EditText commentInput;
	private TextView commentCounter;
	/**
	 * actionsView holds both button areas. normalLayout holds the single action buttons, and
	 * busyLayout holds the progress bar with pause, resume and delete. Each download state handled
	 * by updateDownloadState shows one of the two areas and hides the other.
	 */
	private View actionsView;
	private RelativeLayout normalLayout;
	private RelativeLayout busyLayout;
	private ImageButton stopButton;
	/**
	 * Starts as true and changes only when loadInstallFlag finds the package installed and asks
	 * AppManager whether it is enabled. When it is false, the upgrade button is shown but
	 * disabled.
	 */
	private boolean installEnabled = true;
	/**
	 * Keeps code-claim requests from overlapping. getAndSet(true) lets one request through, and
	 * the worker sets the flag back to false at its end, whatever the result code.
	 */
	private AtomicBoolean obtaining = new AtomicBoolean(false);

	/**
	 * Sina share config, read on the first Weibo tap and then reused.
	 */
	private ShareConfigInfo weiboAccount = null;
	/**
	 * Every share-grid tap clears both flags and sets at most one of them, on the path that hands
	 * off to that SDK. onActivityResult therefore forwards a result to one share SDK at most.
	 */
	private boolean weiboAuthPending = false;
	private boolean qqSharePending = false;

	/**
	 * Starts the timed stats event that onDestroy closes with reportEventEnd under the same id,
	 * and takes the prefs instance that the share code reads later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StatsReporter.reportEvent(58720256L);
		accountManager = AppPrefs.getInstance(this);
		if (isTranslucentStatusEnabled()) {
			StatusBarHelper.prepare(this);
		}
	}

	@Override
	public View createContentView3() {

		// Finishes and returns null when there is no intent or no parcelable EXTRA_DATA. The rest
		// of the activity relies on appInfo being set once this method has returned a layout.
		Intent it = getIntent();
		if (it == null) {
			finish();
			return null;
		} else {
			appInfo = it.getParcelableExtra("EXTRA_DATA");
		}
		if (appInfo == null) {
			finish();
			return null;
		}

		ActivityReporter.reportActivityAnalysis(this, 1, appInfo.getPkgName());

		mCommentPage = new DetailCommentView(this, appInfo);
		// The stats path is read now, so the comment load reports under the path that was current
		// when the page opened, not the one current whenever the frame later calls loadContent.
		final String path = StatsReporter.getPath();
		commentFrame = new StatefulFrameLayout(this) {
			@Override
			public boolean loadContent(View contentView) {
				return mCommentPage.loadData(path);
			}
			@Override
			public View createContentView() {

				mCommentPage.onLoaded();
				return mCommentPage.getView();
			}
		};
		// Starts the comment load before the bottom bar is built; the frame switches to the page
		// view when loadData succeeds.
		commentFrame.load();

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(getThemeColor(R.color.market_color_page_bg));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(commentFrame, layoutParams);

		// The bottom bar overlays the bottom of the full-size comment frame at a fixed themed
		// height and stacks the action area above the comment box. A one-pixel splitter is placed
		// just above it.
		bottomBar = new LinearLayout(this);
		bottomBar.setId(R.id.bottom_bar);
		bottomBar.setOrientation(LinearLayout.VERTICAL);
		bottomBar.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getThemeDimenPixelSize(R.dimen.market_bottom_bar_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bottomBar, lp);

		View splitView = new View(this);
		splitView.setBackgroundDrawable(getThemeDrawable(R.drawable.market_bottom_bar_splitter));
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		layout.addView(splitView, lp);

		actionsView = inflateView(R.layout.inflate_app_comment_actions);
		actionsView.setBackgroundColor(Color.TRANSPARENT);
		bottomBar.addView(actionsView);

		normalLayout = (RelativeLayout) actionsView
				.findViewById(R.id.button_area);
		busyLayout = (RelativeLayout) actionsView
				.findViewById(R.id.button_area_downloading);
		// Both button areas consume touches that no child button handles, so taps on their empty
		// space do not fall through to the comment list behind the bar.
		blockTouch(normalLayout);
		blockTouch(busyLayout);

		// download
		downloadButton = actionsView.findViewById(R.id.download_button);
		downloadButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		downloadButton.setOnClickListener(this);
		downloadButtonLabel = (TextView) downloadButton
				.findViewById(R.id.download_button_text);

		// update
		updateButton = actionsView.findViewById(R.id.update);
		updateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		updateButton.setOnClickListener(this);
		updateButtonLabel = (TextView) updateButton
				.findViewById(R.id.update_text);

		// open
		openButton = actionsView.findViewById(R.id.open);
		openButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		openButton.setOnClickListener(this);
		openButtonLabel = (TextView) openButton.findViewById(R.id.open_text);

		// upgrade
		upgradeButton = actionsView.findViewById(R.id.upgrade);
		upgradeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		upgradeButton.setOnClickListener(this);
		upgradeButtonLabel = (TextView) upgradeButton
				.findViewById(R.id.upgrade_text);
		// cancelButton has no click listener. It is shown when the app being viewed is the running
		// app's own package and the installed version differs from appInfo's versionCode.
		cancelButton = actionsView.findViewById(R.id.cancel);
		cancelButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		cancelButton.setEnabled(false);

		// disabled
		disabledButton = actionsView.findViewById(R.id.disabled);
		disabledButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		disabledButton.setEnabled(false);
		disabledButton.setOnClickListener(this);

		// receive
		receiveButton = actionsView.findViewById(R.id.receive);
		receiveButton.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_button_v3_orange));
		receiveButton.setOnClickListener(this);

		noticeText = (TextView) actionsView.findViewById(R.id.notice_text);
		noticeText
				.setBackgroundDrawable(getThemeDrawable(R.drawable.market_round_notice_bg));

		stopButton = (ImageButton) actionsView.findViewById(R.id.stop_download);
		stopButton.setOnClickListener(this);
		startButton = (ImageButton) actionsView
				.findViewById(R.id.start_download);
		startButton.setOnClickListener(this);
		deleteButton = (ImageButton) actionsView.findViewById(R.id.delete_app);
		deleteButton.setOnClickListener(this);

		favoriteButton = (TextView) actionsView
				.findViewById(R.id.btn_detail_favorite);
		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_detail_favorite_normal_bg);

		// 必须设置图片大小，否则不显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		favoriteButton.setText(R.string.favorite_app);
		favoriteButton
				.setCompoundDrawables(null, drawable, null, null);
		favoriteButton.setOnClickListener(this);
		unfavoriteButton = (TextView) actionsView
				.findViewById(R.id.btn_cancel_favorite);
		unfavoriteButton.setOnClickListener(this);
		shareText = (TextView) actionsView.findViewById(R.id.btn_detail_share);
		shareText.setOnClickListener(this);

		RelativeLayout pblayout = (RelativeLayout) actionsView
				.findViewById(R.id.pb_layout);
		// resetProgressBar runs before the resources below are set, which zeroes both progress
		// values first. The resources set next then take the place of the downloading resource
		// that resetProgressBar set.
		progressBar = new MarketProgressBar(this, true);
		resetProgressBar();

		progressBar
				.setProgressBackgroundResource(R.drawable.progress_background);
		progressBar.setInitialProgressResource(R.drawable.progress_preload);
		progressBar.setProgressResource(R.drawable.progress_green_with_shadow);
		progressBar.setProgressTextSize(getThemeDimenPixelSize(R.dimen.market_default_text_size_2));
		progressBar.setProgressTextColor(getThemeColorStateList(R.color.market_default_text_color_2));
		// A tap on the bar acts on the current download state. State 3 resumes through upgradeApp,
		// state 1 pauses, and any other state, or no download record, does nothing.
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long appId = appInfo.getAppId();
				DownloadManager dm = DownloadManager
						.getInstance(AppCommentActivity.this);
				Integer downloadState = dm.getDownloadState(appId);
				if (downloadState == null) {
					return;
				}
				if (downloadState.intValue() == 3) {
					upgradeApp();
				} else if (downloadState.intValue() == 1) {
					pauseDownload();
				}
			}
		});
		RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pblayout.addView(progressBar, pbLayoutParams);
		commentView = inflateView(R.layout.app_inflate_comment_v2);
		commentView.findViewById(R.id.submit_comment).setOnClickListener(this);
		commentCounter = (TextView) commentView
				.findViewById(R.id.comment_words);
		commentInput = (EditText) commentView.findViewById(R.id.input_area);
		// With the 300-character limit, the counter starts at 280. For example, 295 characters
		// shows 5 remaining. Below 280 the counter hides. An empty field leaves the counter as it
		// was, which is why the submit path hides it on its own after posting.
		commentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() >= 1) {
					if (s.length() >= 280) {
						String tips = String.format(
								getString(R.string.app_comment_words_tip),
								(300 - s.length()));
						commentCounter.setText(tips);
						commentCounter.setVisibility(View.VISIBLE);
					} else {
						commentCounter.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		bottomBar.addView(commentView);

		// loadInstallFlag must run before the first refresh, because the upgrade branches read
		// installEnabled to enable or disable the upgrade button.
		loadInstallFlag();
		refreshStateSafe(true);

		return layout;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Favorite state is read again on each resume, which also covers returning from the
		// account screen that the favorite button opens. The manager listeners added here are
		// removed in onDestroy.
		refreshFavoriteState();
		DownloadManager.getInstance(this).registerDownloadObserver(this);
		AppManager.getInstance(this).addPackageChangeListener(this);
		AppManager.getInstance(this).addAppUpdateListener(this);
		DownloadManager.getInstance(this).registerInstallObserver(this);
		AppManager.getInstance(this).addListener(0, this);
		// Redraws a share grid that is still open, so its items are drawn again after the user
		// returns from another app.
		if (shareAdapter != null) {
			shareAdapter.notifyDataSetChanged();
		}
		// Closes the install offer for a missing share target when the user comes back, for
		// example from the details screen it opened.
		dismissManagedDialog(DIALOG_SHARE_SUCCESS);
	}

	@Override
	protected void onDestroy() {

		// Ends the stats event started in onCreate, pops this screen's stats path and lets the
		// comment page release its resources before the listeners are removed.
		StatsReporter.reportEventEnd(58720256L, true);
		StatsReporter.popPath();
		StatsReporter.flush();
		if (mCommentPage != null) {
			mCommentPage.onActivityFinish();
		}
		DownloadManager.getInstance(this).unregisterDownloadObserver(this);
		AppManager.getInstance(this).removePackageChangeListener(this);
		AppManager.getInstance(this).removeAppUpdateListener(this);
		DownloadManager.getInstance(this).unregisterInstallObserver(this);
		AppManager.getInstance(this).removeAppInstallListener(this);
		super.onDestroy();
	}

	@Override
	public ActionBar createActionBar() {

		titleBar = new NavigationTitleBar(this);
		titleBar.setOnNavigationListener(this);
		titleBar.setTitle(getThemeString(R.string.app_ab6_comment));
		titleBar.setItemVisibility(-1, View.VISIBLE);
		titleBar.setItemVisibility(-4, View.VISIBLE);

		return titleBar;
	}

	@Override
	public void onNavigate() {

		finish();
	}

	/**
	 * Installs a touch listener that returns true for every event. Child views still get their
	 * touches first, so only touches that no child handles are consumed.
	 */
	private void blockTouch(ViewGroup viewGroup) {

		viewGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
	}

	/**
	 * 刷新状态信息
	 */
	@SuppressLint("StringFormatMatches") 
	public void refreshStatusText() {

		// Returns early when a code can be claimed, so the labels set by updateDownloadState stay.
		// Tariff states 2 to 4 give the download label the app_detail_fb text. Otherwise, while
		// codes remain and TaskCenterManager does not record the app as downloaded, the download
		// and open labels both get the reward text chosen by getTypeLimit. For example, type 2
		// with 5 codes left formats button_reward_coin with 5.
		if (canObtainCode()) { return; }
		switch (appInfo.getTariffState()) {
		case 2:
		case 3:
		case 4:
			downloadButtonLabel.setText(getString(R.string.app_detail_fb));
			break;
		default:
			int remainCount = appInfo.getSurplusActivateCode();
			if (remainCount > 0 && !TaskCenterManager.getInstance(this).isDownloadedSoft(appInfo)) {
				String txt;
				switch (appInfo.getTypeLimit()) {
				case 1:
					txt = getString(R.string.button_reward_point,
							appInfo.getSurplusActivateCode());
					break;
				case 2:
					txt = getString(R.string.button_reward_coin,
							appInfo.getSurplusActivateCode());
					break;
				case 3:
					txt = getString(R.string.button_reward_coin_100,
							appInfo.getSurplusActivateCode());
					break;

				default:
					txt = getString(R.string.button_obtain_code,
							appInfo.getSurplusActivateCode());
					break;
				}
				Logger.error(txt);
				downloadButtonLabel.setText(txt);
				openButtonLabel.setText(txt);
			}
			break;
		}
	}

	/**
	 * True only when the privacy level is 1. In onClick it gates checkInstallAllowed for the
	 * download button, and together with isVoucherEnabled it selects the upgrade branch that
	 * copies the stored activate code.
	 */
	public boolean initViews() {

		return appInfo.getPrivacyLevel() == 1;
	}

	/**
	 * Checks for banner index 1, while canObtainCode requires banner index 0, so the two never
	 * hold together for the same AppInfo.
	 */
	public boolean isVoucherEnabled() {

		return appInfo.getBannerIndex() == 1;
	}

	/**
	 * Rebuilds the bottom bar from scratch. resetButtons first hides and enables the action
	 * buttons, then one branch per download state shows the right ones. A null state means
	 * DownloadManager has no record, and that branch splits on whether the package is installed.
	 * Any other state not listed, such as 0 or 7, leaves every action button hidden and both areas
	 * as they were.
	 */
	@SuppressLint("StringFormatMatches") 
	private void updateDownloadState(Integer downloadState, boolean firstFetch) {

		if (appInfo == null) {
			return;
		}
		String pkgName = appInfo.getPkgName();
		if (pkgName == null) {
			return;
		}
		Logger.info("====detail downloadState = " + downloadState + "=====");
		resetButtons();
		AppManager appManager = AppManager.getInstance(this);
		DownloadManager downloadManager = DownloadManager.getInstance(this);

		if (downloadState == null) {

			if (appManager.isInstalled(pkgName)) { // 已安装
				normalLayout.setVisibility(View.VISIBLE);
				busyLayout.setVisibility(View.GONE);
				disabledButton.setVisibility(View.GONE);
				updateInstallViews();

				// When the app shown is the running app's own package, only open is offered. The
				// disabled cancel button takes its place when the installed version differs from
				// appInfo's versionCode.
				if (getPackageName().equals(appInfo.getPkgName())) { // 是同一个包名
					openButton.setVisibility(View.VISIBLE);
					openButtonLabel.setText(R.string.button_afterdownload_open);
					if (!appManager.isVersionInstalled(pkgName, appInfo.getVersionCode())) {
						openButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.VISIBLE);
					}
				} else {
					// For another installed app, upgrade is shown and enabled according to
					// installEnabled. When the exact versionCode is already installed, open
					// replaces it.
					upgradeButton.setVisibility(View.VISIBLE);
					upgradeButtonLabel.setText(getString(R.string.button_upgrade));
					if (!installEnabled) {
						upgradeButton.setEnabled(false);
					} else {
						upgradeButton.setEnabled(true);
					}
					if (appManager.isVersionInstalled(pkgName,
							appInfo.getVersionCode())) {
						openButton.setVisibility(View.VISIBLE);
						openButtonLabel.setText(R.string.button_afterdownload_open);
						upgradeButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
					}
				}

			} else { // 未安装
				normalLayout.setVisibility(View.VISIBLE);
				busyLayout.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				updateInstallViews();
				// For an app that is not installed, tariff states 2 and 3 get the app_detail_fb
				// text. Otherwise the label shows a reward text while codes remain and the app is
				// not recorded as downloaded, or plain download text when it is.
				if (appInfo.getTariffState() == 2
						|| appInfo.getTariffState() == 3) {
					downloadButtonLabel.setText(getString(R.string.app_detail_fb));
				} else {
					if (appInfo.getSurplusActivateCode() > 0 && !TaskCenterManager.getInstance(this).isDownloadedSoft(appInfo)) {
						switch (appInfo.getTypeLimit()) {
						case 1:
							downloadButtonLabel.setText(getString(
									R.string.button_reward_point,
									appInfo.getSurplusActivateCode()));
							break;
						case 2:
							downloadButtonLabel.setText(getString(
									R.string.button_reward_coin,
									appInfo.getSurplusActivateCode()));
							break;
						case 3:
							downloadButtonLabel.setText(getString(
									R.string.button_reward_coin_100,
									appInfo.getSurplusActivateCode()));
							break;

						default:
							downloadButtonLabel.setText(getString(
									R.string.button_obtain_code,
									appInfo.getSurplusActivateCode()));
							break;
						}
					} else {
						downloadButtonLabel.setText(getString(R.string.download));
					}
				}
			}

		} else if (downloadState.intValue() == 2) {
			normalLayout.setVisibility(View.GONE);
			busyLayout.setVisibility(View.VISIBLE);
			showStartButton();
			updateProgress(firstFetch, true);
		} else if (downloadState.intValue() == 1) {
			normalLayout.setVisibility(View.GONE);
			busyLayout.setVisibility(View.VISIBLE);
			showStartButton();
			updateProgress(firstFetch, false);
		} else if (downloadState.intValue() == 3) {
			normalLayout.setVisibility(View.GONE);
			busyLayout.setVisibility(View.VISIBLE);
			showStopButton();
			updateProgress(firstFetch, false);
		} else if (downloadState.intValue() == 9) {
			normalLayout.setVisibility(View.VISIBLE);
			busyLayout.setVisibility(View.GONE);
			noticeText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			upgradeButton.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 8) {
			resetProgressBar();
			normalLayout.setVisibility(View.VISIBLE);
			busyLayout.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
			receiveButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			upgradeButton.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 5) {
			resetProgressBar();
			normalLayout.setVisibility(View.VISIBLE);
			busyLayout.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
			receiveButton.setVisibility(View.GONE);
			if (appManager.isInstalled(pkgName)) {
				updateInstallViews();
				updateButton.setVisibility(View.VISIBLE);
				updateButtonLabel.setText(getString(R.string.button_reinstall));
				if (getPackageName().equals(appInfo.getPkgName())) { // 是同一个包名
					updateButton.setVisibility(View.VISIBLE);
					updateButtonLabel.setText(getString(R.string.button_reinstall));
				} else if (!installEnabled) {
					upgradeButton.setEnabled(false);
				} else {
					upgradeButton.setEnabled(true);
				}
			} else {
				updateInstallViews();
				updateButton.setVisibility(View.VISIBLE);
				updateButtonLabel.setText(getString(R.string.button_reinstall));
			}
			if (downloadManager.isInstalling(appInfo.getAppId())) {
				updateButton.setVisibility(View.GONE);
				upgradeButton.setVisibility(View.GONE);
				disabledButton.setVisibility(View.VISIBLE);
			} else {
				disabledButton.setVisibility(View.GONE);
			}
		} else if (downloadState.intValue() == 6) {
			normalLayout.setVisibility(View.VISIBLE);
			busyLayout.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
			receiveButton.setVisibility(View.GONE);
			disabledButton.setVisibility(View.GONE);
			updateInstallViews();
			if (getPackageName().equals(appInfo.getPkgName())) { // 是同一个包名
				openButton.setVisibility(View.VISIBLE);
				openButtonLabel.setText(R.string.button_afterdownload_open);
				if (!appManager.isVersionInstalled(pkgName,
						appInfo.getVersionCode())) {
					cancelButton.setVisibility(View.VISIBLE);
					openButton.setVisibility(View.GONE);
				}
			} else {
				upgradeButton.setVisibility(View.VISIBLE);
				upgradeButtonLabel.setText(getString(R.string.button_upgrade));
				if (!installEnabled) {
					upgradeButton.setEnabled(false);
				} else {
					upgradeButton.setEnabled(true);
				}
				if (appManager.isVersionInstalled(pkgName,
						appInfo.getVersionCode())) {
					openButton.setVisibility(View.VISIBLE);
					openButtonLabel.setText(R.string.button_afterdownload_open);
					upgradeButton.setVisibility(View.GONE);
				}
			}
		} else if (downloadState.intValue() == 4
				|| downloadState.intValue() == 10) {
			resetProgressBar();
			if (appManager.isInstalled(pkgName)) {
				normalLayout.setVisibility(View.VISIBLE);
				busyLayout.setVisibility(View.GONE);
				noticeText.setVisibility(View.GONE);
				receiveButton.setVisibility(View.GONE);
				updateInstallViews();
				if (getPackageName().equals(appInfo.getPkgName())) { // 是同一个包名
					openButton.setVisibility(View.VISIBLE);
					openButtonLabel.setText(R.string.button_afterdownload_open);
					if (!appManager.isVersionInstalled(pkgName,
							appInfo.getVersionCode())) {
						openButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.VISIBLE);
					}
				} else {
					upgradeButton.setVisibility(View.VISIBLE);
					upgradeButtonLabel.setText(getString(R.string.button_upgrade));
					if (!installEnabled) {
						upgradeButton.setEnabled(false);
					} else {
						upgradeButton.setEnabled(true);
					}
					if (appManager.isVersionInstalled(pkgName,
							appInfo.getVersionCode())) {
						openButton.setVisibility(View.VISIBLE);
						openButtonLabel.setText(R.string.button_afterdownload_open);
						upgradeButton.setVisibility(View.GONE);
					}
				}
			} else {
				normalLayout.setVisibility(View.VISIBLE);
				busyLayout.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				noticeText.setVisibility(View.GONE);
				receiveButton.setVisibility(View.GONE);
				updateInstallViews();
			}
		}
	}

	/**
	 * An installed app hides the whole actions area and shows the comment box in its place, so the
	 * buttons just chosen for installed cases stay hidden. A missing app shows the actions and
	 * hides the comment box. States 1, 2, 3, 8 and 9 do not call this method, so the swap stays as
	 * the last call left it.
	 */
	private void updateInstallViews() {

		if (AppManager.getInstance(this).isInstalled(appInfo.getPkgName())) {
			setCommentVisibility(View.VISIBLE);
			if (actionsView != null) {
				actionsView.setVisibility(View.GONE);
			}
		} else {
			setCommentVisibility(View.GONE);
			if (actionsView != null) {
				actionsView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setCommentVisibility(int visibility) {

		if (commentView != null) {
			commentView.setVisibility(visibility);
		}
	}

	/***
	 * 显示控制
	 */
	private void showStopButton() {

		startButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.VISIBLE);
	}

	private void showStartButton() {

		stopButton.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
	}

	private void openApp() {

		if (this == null) return;
		// Books (file type 3) first have their bookshelf entry touched on a background task, and a
		// non-zero result reloads the ebook list and sends the open notice. Launching then goes
		// ahead without waiting for that task.
		if (appInfo.getFileType() == 3) {
			TaskExecutor2.post(new Runnable() {

				public void run() {

					if (AppCommentActivity.this == null) { return; }
					BookshelfDao dao = BookshelfDao
							.getInstance(AppCommentActivity.this);
					int res = dao.touch(appInfo.getAppId());
					if (res != 0) {
						DownloadManager.getInstance(
								AppCommentActivity.this).initEbookDBList();
						DownloadManager.getInstance(
								AppCommentActivity.this).notifyEbookOpen(
								appInfo.getAppId());
					}
				}
			});
		}
		launchAppTracked(appInfo.getPkgName(), appInfo.getAppId());
	}

	/**
	 * Requests a new download record for appInfo. Both booleans are passed as false here.
	 */
	private void startDownload() {

		DownloadManager.getInstance(this).newDownload(appInfo, false, false);
	}

	private void upgradeApp() {

		// Resumes the existing download for this app id, passing the app's home URL as push info.
		// The check listener does nothing.
		ExtraInfo textHolder = new ExtraInfo();
		textHolder.setPushInfo(appInfo.getHomeUrl());
		DownloadManager
				.getInstance(AppCommentActivity.this).checkAndResumeDownload(
						this, appInfo.getAppId(), new DownloadManager.DownloadCheckListener() {

							public void onChecked(long id) {}
						}, textHolder);
	}

	private void pauseDownload() {

		DownloadManager.getInstance(this).pauseDownload(appInfo.getAppId());
	}

	private void confirmDelete() {
		if (this == null) return;
		// Confirmation with no title. Confirming deletes the download record unless
		// DownloadManager reports an install in progress for this app, and cancelling does
		// nothing.
		showConfirmDialog(
				(Integer) null, 
				Integer.valueOf(R.string.button_uninstall_msg), 
				Integer.valueOf(R.string.confirm), 
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface di, int which) {
						if (DownloadManager.getInstance(AppCommentActivity.this).isInstalling(appInfo.getAppId())) { return; }
						DownloadManager.getInstance(AppCommentActivity.this).deleteDownload(appInfo.getAppId());
					}
				}, 
				Integer.valueOf(R.string.cancel), null);
	}

	/**
	 * True only for banner index 0 with a positive banner count and a positive banner position.
	 * obtainCode, refreshStatusText and the upgrade and open buttons all branch on it.
	 */
	public boolean canObtainCode() {

		return appInfo.getBannerIndex() == 0
				&& appInfo.getBannerCount() > 0
				&& appInfo.getBannerPosition() > 0;
	}

	/**
	 * Zeroes both the main and initial progress and restores the background and downloading
	 * resources. updateInitialProgress may later switch the bar to the no-shadow resource.
	 */
	public void resetProgressBar() {

		progressBar.setProgress(0);
		progressBar.setInitialProgress(0);
		progressBar
				.setProgressBackgroundResource(R.drawable.progress_background);
		progressBar
				.setProgressResource(R.drawable.progress_preload_downloading);
	}

	/**
	 * Labels are left alone, and so is disabledButton. That is why the branches that can show
	 * disabledButton set its visibility themselves.
	 */
	private void resetButtons() {

		downloadButton.setEnabled(true);
		downloadButton.setVisibility(View.GONE);

		updateButton.setEnabled(true);
		updateButton.setVisibility(View.GONE);

		upgradeButton.setEnabled(true);
		upgradeButton.setVisibility(View.GONE);

		openButton.setEnabled(true);
		openButton.setVisibility(View.GONE);

		cancelButton.setEnabled(true);
		cancelButton.setVisibility(View.GONE);

		noticeText.setVisibility(View.GONE);
		noticeText.setEnabled(true);

		receiveButton.setVisibility(View.GONE);
		receiveButton.setEnabled(true);
	}

	/**
	 * 更新下载进度
	 */
	private void updateProgress(boolean firstly, boolean initialized) {

		// With initialized true, the bar shows a fixed center text and resets only when progress
		// is exactly 0. Otherwise the preload overlay is refreshed and the fraction is applied.
		// The second argument is false on a first fetch and true for later progress callbacks,
		// which pass firstFetch as false.
		if (progressBar == null || this == null || isFinishing()) { return; }
		DownloadManager dm = DownloadManager.getInstance(this);
		float progress = dm.getDownloadProgress(appInfo.getAppId());

		// 更新进度
		if (initialized) {

			if (progress == 0) {
				resetProgressBar();
			}
			progressBar.setCenterText(getResources().getText(
					R.string.download_mgu_percent_initialized).toString());
		} else {
			updateInitialProgress();
			progressBar.applyProgress(progress, !firstly);
		}
	}

	/**
	 * 更新预加载进度条值
	 */
	private void updateInitialProgress() {

		// A positive delta initial progress turns on the preload overlay at that value. A value of
		// zero or less turns the overlay off.
		DownloadManager dm = DownloadManager.getInstance(this);
		float initialProgress = dm.getDeltaDownloadInitialProgress(appInfo.getAppId());
		if (initialProgress > 0) {
			progressBar.setInitialProgressEnabled(true);
			progressBar.setInitialProgress(initialProgress);
			progressBar.setProgressResource(R.drawable.progress_green_no_shadow);
			progressBar.setInitialProgressResource(R.drawable.progress_preload);
		} else {
			progressBar.setInitialProgressEnabled(false);
		}
	}

	/**
	 * 刷新按钮状态
	 */
	protected void refreshStateSafe(final boolean firstFetch) {

		// Runs refreshState directly when called on the thread that getThreadId reports. Otherwise
		// it posts refreshState, since the download and install callbacks that call this method
		// are not tied to that thread and the views must be touched there.
		if (android.os.Process.myTid() == this.getThreadId()) {
			refreshState(firstFetch);
		} else {
			post2(new Runnable() {
				public void run() {

					if (appInfo == null) { return; }
					if (AppCommentActivity.this == null) { return; }
					refreshState(firstFetch);
				}
			});
		}
	}

	/**
	 * 刷新按钮状态
	 * 
	 * @param firstFetch
	 */
	private void refreshState(boolean firstFetch) {

		// The download state is read fresh from DownloadManager on each call, and
		// updateDownloadState runs before refreshStatusText so the reward labels are written last.
		long appId = appInfo.getAppId();
		Integer downloadState = DownloadManager.getInstance(
				AppCommentActivity.this).getDownloadState(appId);

		Logger.info(">>>> refreshState initProgress:" + firstFetch
				+ " downloadState:" + downloadState + " appId:" + appId);

		updateDownloadState(downloadState, firstFetch);
		refreshStatusText();
	}

	/**
	 * 加载安装标记
	 */
	protected void loadInstallFlag() {

		// installEnabled changes only while the package is installed. An uninstalled app keeps the
		// previous value, which is true unless an earlier install set it otherwise.
		if (AppManager.getInstance(this).isInstalled(appInfo.getPkgName())) {// 包名是否安装
			installEnabled = AppManager.getInstance(AppCommentActivity.this).isEnabled(appInfo.getPkgName());
		}
	}

	/**
	 * 开始下载
	 */
	protected void startPurchase(String filePath) {

		// Hands the download to DownloadManager.checkAndDownload, which runs its own checks, with
		// the home URL as push info and the given file path. All callers here pass null. When the
		// check finishes, the preload overlay is refreshed so a delta download shows its starting
		// part.
		ExtraInfo textHolder = new ExtraInfo();
		textHolder.setPushInfo(appInfo.getHomeUrl());
		final AppInfo target = appInfo;
		DownloadManager.getInstance(AppCommentActivity.this).checkAndDownload(this, target,
						new DownloadManager.DownloadCheckListener() {

							public void onChecked(long id) {

								updateInitialProgress();
							}
						}, textHolder, false, false, filePath);
	}

	/**
	 * 内测码
	 */
	public void obtainCode() {

		// Does nothing unless a code can be claimed.
		if (!canObtainCode()) { return; }
		// When isAnonymous is true, the account screen is opened with request code 17 instead of
		// grabbing. onActivityResult calls obtainCode again when that screen returns RESULT_OK.
		if (AppPrefs.getInstance(this).isAnonymous()) {
			Intent it = new Intent(this, AccountTransactionsActivity.class);
			it.putExtra("PAGE_TYPE", 11);
			startActivityForResult(it, 17);
			return;
		}
		// A tap while a claim is still running returns here without another request.
		if (obtaining.getAndSet(true)) { return; }
		showMessage("领取中");
		final String path = StatsReporter.getPath();
		BackgroundExecutor.execute(new Runnable() {

			public void run() {

				BetaGrabCodeRequest request = new BetaGrabCodeRequest(
						AppCommentActivity.this);
				final AtomicInteger status = new AtomicInteger(-1);
				final StringBuilder clip = new StringBuilder();
				final StringBuilder txt = new StringBuilder();
				// The stats path captured on the UI thread is extended with this request's own
				// segment before sending.
				request.setPath(path + ",17891351");

				// The privacy URL is the request input. The worker fills status with the result
				// case, clip with the activate code and txt with a server message.
				int retCode = request.setInput(appInfo.getPrivacyUrl())
						.setOutput(status, clip, txt).send();
				if (retCode == 200) {
					// Status 0 and 3 both store the code and return it to the caller through
					// setResult. Only status 0 copies the code, shows the result dialog and adds
					// one wealth unit, and status 3 shows a toast instead. Status 1, 2 and other
					// values set the remaining count to -1, which turns off the reward labels.
					// Statuses 1 and 2 fall back to built-in texts when the server message is
					// empty.
					if (status.get() == 0) {
						copyToClipboard(AppCommentActivity.this,
								clip.toString());
						showObtainResultDialog();

						AppSessionState.getInstance().addWealthUnit(1);
						appInfo.setSurplusActivateCode(1);
						appInfo.setActivateCode(clip.toString());
						Intent it = new Intent();
						it.putExtra("EXTRA_OBTAIN_STATE", status.get());
						it.putExtra("EXTRA_ACTIVATE_CODE", clip.toString());
						setResult(RESULT_OK, it);
					} else if (status.get() == 3) {
						appInfo.setSurplusActivateCode(1);
						appInfo.setActivateCode(clip.toString());
						Intent it = new Intent();
						it.putExtra("EXTRA_OBTAIN_STATE", status.get());
						it.putExtra("EXTRA_ACTIVATE_CODE", clip.toString());
						setResult(RESULT_OK, it);
						showToast(R.string.receiving_coin_already_toast, Toast.LENGTH_SHORT);
					} else if (status.get() == 1) {
						String msg = txt.toString();
						showToast(StringUtils.isEmpty(msg) ? "内测码已被抢完" : msg, Toast.LENGTH_SHORT);
						appInfo.setSurplusActivateCode(-1);
					} else if (status.get() == 2) {
						String msg = txt.toString();
						showToast(StringUtils.isEmpty(msg) ? "内测码已被删除或已过期" : msg, Toast.LENGTH_SHORT);
						appInfo.setSurplusActivateCode(-1);
					} else {
						showToast(txt.toString(), Toast.LENGTH_SHORT);
						appInfo.setSurplusActivateCode(-1);
					}
					// Recomputes the no-download layout on the UI thread with the updated
					// remaining count, whatever the app's real download state is.
					post2(new Runnable() {
						public void run() {
							updateDownloadState(null, false);
						}
					});
				} else if (ProtocolRequest.isServerError(retCode)) {
					showToast("网络异常，请重试", Toast.LENGTH_SHORT);
				}

				dismissManagedDialog(2);
				// Cleared on every path after the request, so the next tap can claim again.
				obtaining.set(false);
			}
		});
	}

	private void showObtainResultDialog() {
		if (this == null) return;
		if (isFinishing()) return;
		// Built on the UI thread because the claim worker calls this method. Banner index 1
		// changes the title. Privacy level 0 gives a single confirm button. Any other level gives
		// a start button that reports an ad launch and then opens the app. getInt returns 0 for a
		// missing ad type extra, so only an explicit -1 skips the report.
		post2(new Runnable() {
			public void run() {
				MarketDialog.Builder mb = new MarketDialog.Builder(AppCommentActivity.this);
				mb.setTitle(R.string.dlg_title_obtain_code);
				if (appInfo.getBannerIndex() == 1) {
					mb.setTitle(R.string.receiving_coin_dialog_title);
				}
				DialogInterface.OnClickListener listener = null;
				mb.setNegativeButtonListener(listener);
				if (appInfo.getPrivacyLevel() == 0) {
					mb.setTextContent(R.string.receiving_coin_download_normal_msg);
					mb.setNegativeButtonVisible(false);
					mb.setPositiveButtonText(R.string.confirm);
					mb.setPositiveButtonListener(listener);
				} else {
					mb.setTextContent(R.string.receiving_coin_download_msg);
					mb.setPositiveButtonText(R.string.dlg_btn_download_start);
					mb.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent it = getIntent();
							final int type = it.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
							final long adId = it.getExtras().getLong("EXTRA_DATA_ADS_ID");
							if (type != -1) {
								TaskExecutor2.post(new Runnable() {
									public void run() {
										PostLaunchedProtocol req = new PostLaunchedProtocol(AppCommentActivity.this);
										req.setInput(Integer.valueOf(type),
												Long.valueOf(adId),
												Long.valueOf(appInfo.getAppId()),
												appInfo.getPkgName());
										req.send();
									}
								});
							}
							openApp();
						}
					});
				}
				MarketDialog d = mb.create();
				d.show();
			}
		});
	}

	// 复制到剪切板
	public void copyToClipboard(final MarketBaseActivity activity, final String str) {

		// Posted to the UI thread because the claim worker calls this method. It uses the text
		// ClipboardManager and skips the copy when the service is null.
		post2(new Runnable() {

			public void run() {
				ClipboardManager clip = (ClipboardManager) activity
						.getSystemService(CLIPBOARD_SERVICE);
				if (clip != null) {
					clip.setText(str);
				}
			}
		});
	}

	/**
	 * 检查安装是否允许
	 */
	public boolean checkInstallAllowed(final AppInfo ai,
			final MarketBaseActivity activity) {

		// Returns true only when the package is already installed. In every other case it shows a
		// toast or a confirmation and returns false, so the download button's click stops there.
		// States null, 0 and 3 show the start-download dialog. States 1, 2, 4, 8 and 9 toast that
		// the download exists, state 5 offers installing the downloaded file, and other states
		// show nothing.
		if (ai == null) { return false; }
		final String pkgName = ai.getPkgName();
		AppManager am = AppManager.getInstance(activity);
		if (am.isInstalled(pkgName)) {// 应用是否已经安装
			return true;
		}
		DownloadManager dm = DownloadManager.getInstance(activity);
		Integer state = dm.getDownloadState(ai.getAppId());
		String defaultTitle = getString(R.string.dlg_title_start_download);
		String title = ai.getBannerIndex() == 1 ? getString(R.string.receiving_coin_dialog_title) : defaultTitle;
		if (state != null && state.intValue() != 0 && state.intValue() != 3) {
			switch (state) {
			case 1:
			case 2:
			case 4:
			case 8:
			case 9:
				activity.showToast((CharSequence) activity.getString(R.string.download_already_exist), Toast.LENGTH_SHORT);
				break;
			case 5:
				createConfirmDialog(
						title,
						ai.getBannerIndex() == 1 ? activity
								.getString(R.string.receiving_coin_download_failed_msg)
								: activity
										.getString(R.string.dlg_msg_start_download_retry_download),
						null,
						activity.getString(R.string.button_download_retry_download),
						5, ai, false, activity).show();
				break;
			default:
				break;
			}
		} else {
			// The size text, for example the formatted result of
			// FormatUtils.formatSize(ai.getSize()) put into dlg_msg_start_download, becomes the
			// positive button text of this dialog, while the cost text is its message.
			String msg = String.format(
					activity.getThemeString(R.string.dlg_msg_start_download),
					FormatUtils.formatSize(ai.getSize()));
			createConfirmDialog(
					title,
					ai.getBannerIndex() == 1 ? activity
							.getString(R.string.receiving_coin_download_large_msg)
							: activity
									.getString(R.string.dlg_msg_start_download_cost),
					null, msg, 0, ai, false, activity).show();
		}
		return false;
	}

	/**
	 * 对话框
	 */
	private MarketDialog createConfirmDialog(String title, String msg,
			String msgNote, String positiveBtnStr, final int actionFlag,
			final AppInfo ai, final boolean isAuthorized,
			final MarketBaseActivity activity) {

		// An empty title falls back to dlg_title_download. When isAuthorized is true, the negative
		// button is hidden. A note line is added only when msgNote is not empty; both callers here
		// pass null, so the message is shown as plain text.
		if (StringUtils.isEmpty(title)) {
			title = activity.getString(R.string.dlg_title_download);
		}
		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
			@Override
			protected int getPreferredWidth() {
				return width;
			}
		};

		if (!isAuthorized) {
			builder.setNegativeButtonVisible(true).setNegativeButtonText(
					activity.getString(R.string.cancel));
		} else {
			builder.setNegativeButtonVisible(false);
		}

		if (StringUtils.isEmpty(msgNote)) {
			builder.setTextContent(msg);
		} else {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			DescTextView dtv = new DescTextView(activity);
			dtv.setTextColor(activity
					.getThemeColor(R.color.market_dialog_text_color_1));
			dtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getThemeDimenPixelSize(R.dimen.market_default_text_size_3));
			dtv.setGravity(Gravity.CENTER_VERTICAL);
			dtv.setText(msg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = activity.dpToPx(11.0F);
			ll.addView(dtv, lp);
			DescTextView dtv1 = new DescTextView(activity);
			dtv1.setTextColor(activity
					.getThemeColor(R.color.market_dialog_text_color_2));
			dtv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getThemeDimenPixelSize(R.dimen.market_default_text_size_6));
			dtv1.setGravity(Gravity.CENTER_VERTICAL);
			dtv1.setText(msgNote);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.addView(dtv1, lp1);
			builder.setContentViewWithParams(ll, lp1);
		}

		return builder.setTitle(title).setPositiveButtonListener(
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// actionFlag picks the positive action. 0 starts the download through
						// startPurchase, 5 installs the downloaded file, 3 resumes, and 6 launches
						// the app and reports the launch when isAuthorized is false. Because of
						// the explicit break statements, putting default before case 6 changes
						// nothing.
						switch (actionFlag) {
						case 0:
							StatsReporter.reportEvent(17956865L);
							startPurchase((String) null);
							break;
						case 5:
							DownloadManager.getInstance(activity)
									.installDownloaded(ai.getAppId(), false, false);
							break;
						case 3:
							DownloadManager.getInstance(activity)
									.checkAndResumeDownload(activity, ai.getAppId());
							break;
						default:
							break;
						case 6:
							if (!isAuthorized) {
								activity.launchAppTracked(ai.getPkgName(), ai.getAppId());
								final String path = StatsReporter.getPath();
								TaskExecutor2.post(new Runnable() {
									public void run() {
										PostLaunchedProtocol req = new PostLaunchedProtocol(AppCommentActivity.this);
										req.setInput(Integer.valueOf(7),
												Long.valueOf(ai.getAppId()),
												Long.valueOf(ai.getAppId()),
												ai.getPkgName());
										req.setPath(path);
										req.send();
									}
								});
							}
							break;
						}
					}
				}).setPositiveButtonText(positiveBtnStr).create();
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {

		// The stats path read here is used only by the cancel-favorite branch.
		final String path = StatsReporter.getPath();
		switch (v.getId()) {
		case R.id.receive:
			DownloadManager.getInstance(AppCommentActivity.this).patchDeltaDownload(appInfo.getAppId());
			break;
		// The stop control resumes the download, and the start control below pauses it. This
		// matches which control updateDownloadState shows for each state.
		case R.id.stop_download:
			upgradeApp();
			break;
		case R.id.start_download:
			DownloadManager.getInstance(this).pauseDownload(appInfo.getAppId());
			break;
		// The install check applies only when the voucher flag and privacy level 1 hold together.
		// Otherwise the download starts directly.
		case R.id.download_button:
			if (isVoucherEnabled() && initViews()) {
				if (!checkInstallAllowed(appInfo, this)) { return; }
			}
			StatsReporter.reportEvent(17891331L);
			startPurchase((String) null);
			break;
		// Shown as reinstall in state 5, this button requests a new download record.
		case R.id.update:
			startDownload();
			break;
		// The upgrade button has three outcomes. A voucher app with privacy level 1 copies the
		// stored activate code and shows the result dialog again. A claimable code starts
		// obtainCode. Anything else reports the ad launch when the ad type is not -1 and then
		// opens the app.
		case R.id.upgrade: {
			if (initViews() && isVoucherEnabled()) {
				copyToClipboard(this, appInfo.getActivateCode());
				showObtainResultDialog();
				break;
			}
			if (canObtainCode()) {
				obtainCode();
				break;
			}
			Intent it = getIntent();
			final int type = it.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
			final long adId = it.getExtras().getLong("EXTRA_DATA_ADS_ID");
			if (type != -1) {
				TaskExecutor2.post(new Runnable() {
					public void run() {
						PostLaunchedProtocol req = new PostLaunchedProtocol(AppCommentActivity.this);
						req.setInput(Integer.valueOf(type),
								Long.valueOf(adId),
								Long.valueOf(appInfo.getAppId()),
								appInfo.getPkgName());
						req.send();
					}
				});
			}
			openApp();
			break;
		}
		case R.id.delete_app:
			confirmDelete();
			break;
		// The open button claims a code when one can be claimed. Otherwise it starts a download
		// through startPurchase.
		case R.id.open:
			if (canObtainCode()) {
				obtainCode();
				return;
			}

			StatsReporter.reportEvent(17891332L);
			startPurchase((String) null);

			break;
		// The share-page report runs on a background task. The share list itself is built in
		// shareApp.
		case R.id.btn_detail_share: {
			TaskExecutor2.post(new Runnable() {
				public void run() {
					int retCode = new OnlineAnalysis(MarketApplication.getInstance()).setInput("BK_APP_DETAIL_SHARE_PAGE", Integer.valueOf(1)).send();
					Logger.error("path -->>" + "BK_APP_DETAIL_SHARE_PAGE" + ", flag=1, code=" + retCode);
				}
			});
			shareApp();
		}
			break;
		case R.id.btn_detail_favorite:
			// When isAnonymous is true the tap opens the account screen, page type 1, instead of
			// toggling. Taps within 1000 ms of the previous one are dropped.
			if (AppPrefs.getInstance(this).isAnonymous()) {
				if (ViewUtils.isRepeatedClick(1000)) { return; }
				Intent it = new Intent(this, AccountTransactionsActivity.class);
				it.putExtra("PAGE_TYPE", 1);
				startActivityForResult(it, REQ_LOGIN);
				break;
			}
			// A logged-in user reaches this line; the toggle only adds the app as a favorite.
			// Removing it goes through the separate unfavorite button.
			toggleFavorite();
			break;
		// Shows favoriteButton at once and leaves it unclickable until onFavoriteCancelled sends a
		// message. A successful cancel makes it clickable again, and a failed cancel restores the
		// unfavorite button.
		case R.id.btn_cancel_favorite:
			showShareButton();
			favoriteButton.setClickable(false);
			StatsReporter.reportEvent(17891335L);
			StatsReporter.reportEventEnd(17891335L, true);
			AppManager.getInstance(this).removeFavorites(FavoritesInfo.fromAppInfo(appInfo), path);
			break;
		// Rejects taps within 1000 ms of the previous one and empty text. The concatenation with
		// an empty string turns a null editable into "null" rather than throwing.
		case R.id.submit_comment: {
			if (commentInput == null) return;
			if (ViewUtils.isRepeatedClick(1000)) { return; }
			final String content = "" + commentInput.getEditableText();
			if (content.length() < 1) {
				showToast((CharSequence) getString(R.string.app_comment_tip_1), Toast.LENGTH_SHORT);
				return;
			}
			StatsReporter.reportEvent(18087937L);
			PreviewCommentManager.getInstance(this).showProgressDialog(this);
			final AppCommentActivity self = this;
			final String reportPath = StatsReporter.getPath();
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					SoftCommentReplyTask replyTask = new SoftCommentReplyTask(self);
					replyTask.setPath(reportPath);
					AppManager am = AppManager.getInstance(self);
					// An app that is not installed reports version code 0 and whatever version
					// name AppManager returns for it.
					Integer versionCode = am.getInstalledVersion(appInfo.getPkgName());
					if (versionCode == null) {
						versionCode = Integer.valueOf(0);
					}
					String versionName = am.getInstalledVersionName(appInfo.getPkgName());
					replyTask.setParams(content, Long.valueOf(appInfo.getAppId()), versionCode, versionName, Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(1));
					final TaskSyncResult result = new TaskSyncResult();
					final StringBuilder output = new StringBuilder();
					// The progress dialog and the counter are cleared whatever the result. A 200
					// result clears the input, hides the keyboard and adds the new comment
					// locally, using the comment id parsed from the output as a long. A 406 result
					// clears the input and shows the server text from getTaskType in a registered
					// dialog. Any other code gives no further feedback.
					int ret = replyTask.setOutputs(result, output).send();
					PreviewCommentManager.getInstance(self).dismissProgressDialog(self);
					self.post2(new Runnable() {
						public void run() {
							commentCounter.setVisibility(View.GONE);
						}
					});
					if (ret == 200) {
						self.showToast((CharSequence) self.getString(R.string.app_comment_tip_2), Toast.LENGTH_SHORT);
						self.post2(new Runnable() {
							public void run() {
								commentInput.setText("");
							}
						});
						self.hideKeyboard();
						AppCommentInfo ca = AppCommentInfo.fromAppInfo(self, content, appInfo);
						ca.setCommentId(Long.parseLong(output.toString()));
						ca.setPage(2);
						DetailCommentView panel = getCommentPanel();
						if (panel != null) {
							panel.addNewCommentInfo(ca);
						}
					} else if (ret == 406) {
						self.post2(new Runnable() {
							public void run() {
								commentInput.setText("");
								self.hideKeyboard();
								MarketDialog.Builder builder = new MarketDialog.Builder(self);
								builder.setTextContent(result.getTaskType())
										.setTitle(R.string.dlg_title_download)
										.setPositiveButtonText(R.string.submit)
										.setNegativeButtonVisible(false)
										.setPositiveButtonListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												self.dismissManagedDialog(54739763);
											}
										});
								MarketDialog dialog = builder.create();
								self.registerDialog(54739763, dialog);
							}
						});
					}
				}
			});
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The comment page gets every result first. Request 17 with RESULT_OK then runs the code
		// claim again after login. Results go to the Weibo SSO handler only while its
		// authorization is pending and data is not null, and to the QQ SDK only while a QQ share
		// is pending.
		super.onActivityResult(requestCode, resultCode, data);

		if (mCommentPage != null) {
			mCommentPage.onActivityForResult(requestCode, resultCode, data);
		}
		if (requestCode == 17
				&& resultCode == RESULT_OK) {
			obtainCode();
		}
		if (weiboAuthPending && ssoHandler != null && data != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (qqSharePending) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}

	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		default:
			break;
		case WHAT_ADD_FAVORITES:
			setAddButtonClickable(true);
			showShareButton();
			break;
		case WHAT_ADD_FAVORITES_SUCCESS:
			setFavoriteButtonClickable(true);
			showFavoriteButton();
			showToast((CharSequence)getThemeString(R.string.favorite_add_suc), Toast.LENGTH_LONG); 
			break;
		case WHAT_ADD_FAVORITES_FAILED:
			setFavoriteButtonClickable(true);
			showFavoriteButton();
			break;
		// The cancel toast appears only when this activity is the current one, so a cancellation
		// that arrives while another screen is in front shows no toast here.
		case WHAT_CANCEL_FAVORITES:
			setAddButtonClickable(true);
			showShareButton();
			if (this.getCurrentActivity() == this) {
				showToast((CharSequence)getThemeString(R.string.favorite_cancel_suc), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	public DetailCommentView getCommentPanel() {

		return mCommentPage;
	}

	private void toggleFavorite() {

		if (unfavoriteButton == null) return;

		// Shows the unfavorite button at once but keeps it unclickable until onFavoriteAdded sends
		// its message through handleMessage2. The button stays in the favorited look even before
		// the manager confirms.
		showFavoriteButton();
		unfavoriteButton.setClickable(false);
		StatsReporter.reportEvent(17891334L);
		final String path = StatsReporter.getPath();
		StatsReporter.reportEventEnd(17891334L, true);
		AppManager mgr = AppManager.getInstance(this);
		mgr.setFavorite(
				this, FavoritesInfo.fromAppInfo(appInfo), path);
	}

	public void showFavoriteButton() {

		if (unfavoriteButton != null) unfavoriteButton.setVisibility(View.VISIBLE);
		if (favoriteButton != null) favoriteButton.setVisibility(View.GONE);
	}

	public void showShareButton() {

		if (unfavoriteButton != null) unfavoriteButton.setVisibility(View.GONE);
		if (favoriteButton != null) favoriteButton.setVisibility(View.VISIBLE);
	}

	public void setAddButtonClickable(boolean clickable) {

		if (favoriteButton != null) {
			favoriteButton.setClickable(clickable);
		}
	}

	public void setFavoriteButtonClickable(boolean clickable) {

		if (unfavoriteButton != null) {
			unfavoriteButton.setClickable(clickable);
		}
	}

	@Override
	public void onDownloadCreated(DownloadInfo downloadInfo) {

		if (this == null) { return; }
		if (appInfo.getAppId() == downloadInfo.getAid()) {

			refreshStateSafe(true);
		}
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int state, int reason) {

		if (this == null) { return; }
		AppSettings settings = AppSettings.getInstance(this);
		// With root quick install on, any change to state 5 refreshes, whatever ids it carries.
		// Otherwise only a change that lists this app's id refreshes, once for each time the id
		// appears.
		if (settings.isRootQuickInstall() && state == 5) {

			refreshStateSafe(true);
		} else {
			if (ids != null) {
				for (long id : ids) {
					if (id == appInfo.getAppId()) {
						refreshStateSafe(true);
					}
				}
			}
		}
	}

	@Override
	public void onDownloadProgressed(long id, long progress, long maxProgress) {

		// Passes firstFetch as false, so updateProgress hands true as applyProgress's second
		// argument for progress updates.
		if (id == appInfo.getAppId()) {
			refreshStateSafe(false);
		}
	}

	@Override
	public void onDownloadDeleted(long[] ids) {

		for (long id : ids) {
			if (id == appInfo.getAppId()) {
				refreshStateSafe(true);
			}
		}
	}

	@Override
	public void onPackageInstalled(PackageInfo packageInfo, boolean firstInstall) {

		if (this == null) { return; }
		if (packageInfo == null) { return; }
		if (StringUtils.isEmpty(packageInfo.packageName)) { return; }
		// Drops an install event for the same package and versionCode as the last one handled.
		if (installedPackage != null
				&& packageInfo.packageName.equals(installedPackage.packageName)
				&& installedPackage.versionCode == packageInfo.versionCode) { return; }

		if (appInfo.getPkgName().equals(packageInfo.packageName)) {
			// Reads installEnabled again before the refresh so the upgrade button uses the new
			// flag. When the installed versionCode matches appInfo and a code can be claimed, the
			// claim starts on its own.
			loadInstallFlag();
			if (appInfo.getPkgName().equals(packageInfo.packageName)) {
				refreshStateSafe(true);
				if (canObtainCode()
						&& packageInfo.versionCode == appInfo.getVersionCode()) {
					obtainCode();
				}
			}
			installedPackage = packageInfo;
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean removed) {

		// Refreshes when this app's package goes away and forgets the remembered install, so a
		// later reinstall of the same version is not taken for a duplicate.
		if (StringUtils.isEmpty(packageName)) { return; }
		if (packageName.equals(appInfo.getPkgName())) {
			refreshStateSafe(true);
		}
		if (installedPackage != null
				&& packageName.equals(installedPackage.packageName)) {

			installedPackage = null;
		}
	}

	@Override
	public void onUpdateChecked(int type, int count, String pkgName, boolean noupdate) {

		refreshStateSafe(true);
	}

	@Override
	public void onInstallStart(long id) {

		refreshStateSafe(true);
	}

	@Override
	public void onInstallEnd(long id, boolean paused) {

		if (!paused) {
			refreshStateSafe(true);
		}
	}

	@Override
	public void onInstallCancel(long id) {

		refreshStateSafe(true);
	}

	@Override
	public void onFavoriteAdded(boolean added, boolean success, final FavoritesInfo fi) {

		// Only events for this app's package name are handled. An add that reports added as false
		// restores the favorite button through WHAT_ADD_FAVORITES.
		if (fi != null && appInfo.getPkgName().equals(fi.getPkgName())) {
			sendMessage(added ? WHAT_ADD_FAVORITES_SUCCESS
					: WHAT_ADD_FAVORITES, fi);
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param cancelled
	 *            是否取消收藏成功
	 * @param fi
	 */
	@Override
	public void onFavoriteCancelled(boolean cancelled, final FavoritesInfo fi) {

		// A successful cancel shows the favorite button. A failed one restores the unfavorite
		// button.
		if (fi != null
				&& appInfo.getPkgName().equals(fi.getPkgName())) {
			sendMessage(cancelled ? WHAT_CANCEL_FAVORITES : WHAT_ADD_FAVORITES_FAILED,
					fi);
		}
	}

	/**
	 * 分享
	 */
	private void shareApp() {

		// Builds the share targets off the UI thread because it queries installed packages and the
		// package manager. Each item is marked checked when its target app is installed. Two
		// WeChat items share switch 1, and QQ, QZone, Weibo and SMS use switches 4, 8, 16 and 32.
		// setPackageName receives the display label and setAppName the icon URL.
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				AppManager am = AppManager.getInstance(AppCommentActivity.this);
				final Vector<AppShareInfo> items = new Vector<AppShareInfo>();
				if (accountManager.isShareSwitchOn(1)) {
					AppShareInfo asi = new AppShareInfo();
					if (am.isInstalled("com.tencent.mm")) {
						asi.setChecked(true);
					}
					asi.setShareType(3);
					asi.setPackageName(getThemeString(R.string.share_weixin_friends));
					asi.setAppName(accountManager.getWeixinConfig().getIconUrl1());
					items.add(asi);
				}

				if (accountManager.isShareSwitchOn(1)) {
					AppShareInfo asi = new AppShareInfo();
					if (am.isInstalled("com.tencent.mm")) {
						asi.setChecked(true);
					}
					asi.setShareType(4);
					asi.setPackageName(getThemeString(R.string.share_weixin_circle));
					asi.setAppName(accountManager.getWeixinConfig().getIconUrl2());
					items.add(asi);
				}

				if (accountManager.isShareSwitchOn(4)) {
					AppShareInfo asi = new AppShareInfo();
					if (am.isInstalled("com.tencent.mobileqq")) {
						asi.setChecked(true);
					}
					asi.setShareType(6);
					asi.setPackageName(getThemeString(R.string.share_qq));
					asi.setAppName(accountManager.getQqZoneShareConfig().getIconUrl2());
					items.add(asi);
				}

				if (accountManager.isShareSwitchOn(8)) {
					AppShareInfo asi = new AppShareInfo();
					if (am.isInstalled("com.tencent.mobileqq")) {
						asi.setChecked(true);
					}
					asi.setShareType(2);
					asi.setPackageName(getThemeString(R.string.share_qqzone));
					asi.setAppName(accountManager.getQqZoneShareConfig().getIconUrl1());
					items.add(asi);
				}

				if (accountManager.isShareSwitchOn(16)) {
					AppShareInfo asi = new AppShareInfo();
					if (am.isInstalled("com.sina.weibo")) {
						asi.setChecked(true);
					}
					asi.setShareType(1);
					asi.setPackageName(getThemeString(R.string.share_weibo));
					asi.setAppName(accountManager.getSinaShareConfig().getIconUrl1());
					items.add(asi);
				}

				// Finds activities that handle an smsto URI and adds the first one that belongs to
				// a system app. That item is always marked checked, and a device with no such
				// activity gets no SMS item.
				if (accountManager.isShareSwitchOn(32)) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto://1000"));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					List<ResolveInfo> results = getPackageManager()
							.queryIntentActivities(intent, 0);
					if (results != null && results.size() > 0) {
						for (int i = 0; i < results.size(); i++) {
							ResolveInfo info = results.get(i);
							if (info.activityInfo != null) {
								ApplicationInfo ai = info.activityInfo.applicationInfo;
								if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									AppShareInfo sms = new AppShareInfo();
									String label = ai.loadLabel(getPackageManager()).toString();
									sms.setPackageName(label);
									sms.setResolveInfo(info);
									sms.setChecked(true);
									sms.setShareType(0);
									items.add(sms);
									break;
								}
							}
						}
					}
				}

				post2(new Runnable() {
					public void run() {
						showShareDialog(items);
					}
				});
			}
		});
	}

	private void showShareDialog(final Vector<AppShareInfo> shareVector) {

		// A dialog that is still showing keeps the new list from replacing it. Otherwise a new
		// adapter is kept for onResume to redraw.
		if (shareDialog != null && shareDialog.isShowing()) { return; }

		shareAdapter = new ShareListAdapter(this, shareVector);
		MarketDialog.Builder builder = new MarketDialog.Builder(this);
		builder.setTitle(getThemeString(R.string.share));
		builder.setGridContent(shareAdapter);
		builder.setButtonsVisible(false);
		shareDialog = builder.create();
		DialogContentLayout dlv = shareDialog.getDialogView();
		dlv.setTitleExitVisible(true);
		GridView gv = (GridView) dlv.getContentView();

		int listPadding = getThemeDimenPixelSize(R.dimen.market_dialog_list_padding);
		gv.setPadding(0, listPadding, 0, listPadding);
		int verticalSpacing = getThemeDimenPixelSize(R.dimen.market_share_dialog_vertical_spacing);
		gv.setVerticalSpacing(verticalSpacing);
		gv.setSelector(R.drawable.list_item_singlelist_bg_overlay_transparency);
		gv.setBackgroundDrawable(null);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareDialog.dismissFromActivity();
				Bundle data = new Bundle();
				weiboAuthPending = false;
				qqSharePending = false;
				final AppShareInfo info = shareVector.get(position);
				// The SMS target gets an explicit text/plain send intent with the share text in
				// both EXTRA_TEXT and sms_body. A content observer is then registered on
				// ResponseManager.URI_SMS, and a new observer is added on each SMS tap.
				if (info.getShareType() == 0) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					String shareTxt = ShareManager.getShareText(
							AppCommentActivity.this, getPackageName(), appInfo, false, 0);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
					sendIntent.putExtra("sms_body", shareTxt);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.setComponent(new ComponentName(
							info.getResolveInfo().activityInfo.packageName,
							info.getResolveInfo().activityInfo.name));
					startActivity(sendIntent);
					getContentResolver().registerContentObserver(
							ResponseManager.URI_SMS, true, new ResponseManager.ShareSmsObserver(
									AppCommentActivity.this));
				} else if (info.getShareType() == 3
						|| info.getShareType() == 4) {
					if (info.isChecked()) {
						BackgroundExecutor.execute(new Runnable() {
							public void run() {
								shareToWeixin(info);
							}
						});
					} else {
						data.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.weixin_small));
						data.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
						showDialogSafe(DIALOG_SHARE_SUCCESS, data);
					}
				} else if (info.getShareType() == 1) {
					// Weibo shares only when the SDK can be created, reports support, and gives a
					// support level other than 10350. The other cases open the install offer, with
					// SHARE_WEIBO_ERROR 2 selecting the version text and 1 the plain install text.
					if (info.isChecked()) {
						if (weiboAccount == null) {
							weiboAccount = accountManager.getSinaShareConfig();
						}
						boolean sdkSupport;
						try {
							weiboApi = WeiboShareSDK.createWeiboAPI(AppCommentActivity.this, weiboAccount.getAppId());
							sdkSupport = weiboApi.isWeiboAppSupportAPI();
						} catch (Exception e) {
							Logger.error("Weibo Environment Not support!");
							sdkSupport = false;
						}
						if (sdkSupport && weiboApi.getWeiboAppSupportAPI() != 10350) {
							weiboApi.registerApp();
							weiboAuthPending = true;
							shareToWeibo(info);
						} else {
							EventLogger.getInstance(AppCommentActivity.this).logEvent("WEIBO_SHARE", 1);
							data.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.weibo_small));
							data.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
							data.putInt("SHARE_WEIBO_ERROR", 2);
							showDialogSafe(DIALOG_SHARE_SUCCESS, data);
						}
					} else {
						data.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.weibo_small));
						data.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
						data.putInt("SHARE_WEIBO_ERROR", 1);
						showDialogSafe(DIALOG_SHARE_SUCCESS, data);
					}
				} else if (info.getShareType() == 2
						|| info.getShareType() == 6) {
					// QQ and QZone mark the share pending before handing off, so onActivityResult
					// passes the SDK result back. The Tencent instance is created on first use and
					// kept.
					if (info.isChecked()) {
						qqSharePending = true;
						ShareConfigInfo qqDevice = accountManager.getQqZoneShareConfig();
						if (tencentApi == null) {
							tencentApi = Tencent.createInstance(qqDevice.getAppId(), AppCommentActivity.this);
						}
						shareToQQ(info);
					} else {
						data.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.qq_small));
						data.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
						showDialogSafe(DIALOG_SHARE_SUCCESS, data);
					}
				}

				if (info.getShareType() == 1) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 6);
				} else if (info.getShareType() == 2) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 4);
				} else if (info.getShareType() == 6) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 5);
				} else if (info.getShareType() == 4) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 2);
				} else if (info.getShareType() == 3) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 3);
				} else if (info.getShareType() == 0) {
					EventLogger.getInstance(AppCommentActivity.this).logEvent("SHARE_5400", 7);
				}
			}
		});

		registerDialog(DIALOG_SHARE, shareDialog);
		EventLogger.getInstance(this).logEvent("SHARE_5400", 1);

	}

	/**
	 * WeChat types 3 and 4 use the GIF icon URL, and every other type uses the raw icon URL. An
	 * empty choice falls back to the plain app icon. When all of these are empty, the empty or
	 * null choice is returned.
	 */
	private String getShareImageKey(int shareType) {

		String iconUrl = appInfo.getAppIcon();
		String imageUrl;
		switch (shareType) {
		case 3:
		case 4:
			imageUrl = appInfo.getIconGifUrl();
			break;
		default:
			imageUrl = appInfo.getIconRawUrl();
			break;
		}
		if (imageUrl == null || StringUtils.isEmpty(imageUrl)) {
			if (iconUrl != null && !StringUtils.isEmpty(iconUrl)) {
				return iconUrl;
			}
		}
		return imageUrl;
	}

	private void shareToWeibo(AppShareInfo info) {

		// Registers for Weibo responses and checks the stored token. Without a valid token, SSO
		// authorization runs first, and a valid result is saved to prefs before sending. An
		// invalid result toasts the returned code, if there is one, and logs a failure event.
		ResponseManager.getInstance().setWeiboRespListener(this);
		accessToken = accountManager.getSinaAuthInfo();
		boolean res = isWeiboTokenValid();
		if (!res) {
			AuthInfo authInfo = new AuthInfo(this, weiboAccount.getAppId(), weiboAccount.getRedirectUrl(),
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(this, authInfo);
			ssoHandler.authorize(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					showToast((CharSequence) getThemeString(R.string.auth_error), Toast.LENGTH_SHORT);
				}

				@SuppressLint("NewApi") 
				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken sinaToken = Oauth2AccessToken.parseAccessToken(values);
					if (sinaToken.isSessionValid()) {
						accessToken.setRefreshToken(sinaToken.getUid());
						accessToken.setAccessToken(sinaToken.getToken());
						accessToken.setExpireTime(sinaToken.getExpiresTime());
						accessToken.setRefreshTime(System.currentTimeMillis());
						accountManager.setSinaAuthInfo(accessToken);
						sendWeiboMessage(true, true, false, false, false, false);
					} else {
						String code = values.getString("code");
						if (code != null) {
							showToast((CharSequence) (getThemeString(R.string.auth_fail) + ", " + code), Toast.LENGTH_SHORT);
						}
						EventLogger eventLogger = EventLogger.getInstance(AppCommentActivity.this);
						eventLogger.logEvent("SHARE_5400", 8);
					}
				}

				@Override
				public void onCancel() {
					showToast((CharSequence) getThemeString(R.string.cancel_auth), Toast.LENGTH_SHORT);
				}
			});
		} else {
			sendWeiboMessage(true, true, false, false, false, false);
		}
	}

	/**
	 * Valid only with a non-empty token, non-zero expire and refresh times, and a time since
	 * refresh no greater than expireTime. For example, a token refreshed at 1,000 ms with
	 * expireTime 500 is valid until 1,500 ms.
	 */
	private boolean isWeiboTokenValid() {

		boolean ret = false;
		String tokeVal = accessToken.getAccessToken();
		long expiredTime = accessToken.getExpireTime();
		long refreshTime = accessToken.getRefreshTime();
		if (!StringUtils.isEmpty(tokeVal) && expiredTime != 0
				&& refreshTime != 0
				&& System.currentTimeMillis() - refreshTime <= expiredTime) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Support level 10351 and above uses the multi-message request, which can carry text and image
	 * together. Lower levels use the single-message request. Of the flags, only hasText and
	 * hasImage are read further down.
	 */
	private void sendWeiboMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		if (weiboApi.isWeiboAppSupportAPI()) {
			int supportApi = weiboApi.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendWeiboMulti(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo, hasVoice);
			} else {
				sendWeiboSingle(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo);
			}
		} else {
			showToast((CharSequence) getThemeString(R.string.sinaweibo_unsupport), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A single message holds one media object, so a loaded image replaces the text object. With an
	 * image, the request is built and sent on a background thread after the image load finishes.
	 * The current time in milliseconds serves as the transaction id.
	 */
	private void sendWeiboSingle(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

		final WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = createTextObject();
		}
		if (hasImage) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					ImageObject imageObject = createImageObject();
					if (imageObject != null) {
						weiboMessage.mediaObject = imageObject;
					}
					// 初始化从第三方到微博的消息请求
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.message = weiboMessage;
					weiboApi.sendRequest(AppCommentActivity.this, request);
				}
			});
		} else {
			// 初始化从第三方到微博的消息请求
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			weiboApi.sendRequest(this, request);
		}
	}

	/**
	 * Text and image go into separate fields here, so both are sent. As in the single form, an
	 * image request is sent from a background thread once loading ends.
	 */
	private void sendWeiboMulti(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = createTextObject();
		}
		if (hasImage) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					ImageObject imageObject = createImageObject();
					if (imageObject != null) {
						weiboMessage.imageObject = imageObject;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;
					weiboApi.sendRequest(AppCommentActivity.this, request);
				}
			});
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			weiboApi.sendRequest(this, request);
		}
	}

	private TextObject createTextObject() {

		TextObject textObject = new TextObject();
		textObject.text = ShareManager.getShareText(this, getPackageName(),
				appInfo, false, 1);
		return textObject;
	}

	/**
	 * Encodes the loaded icon as PNG bytes and names a cached file keyed by the URL's hash code,
	 * the same key loadShareImage uses. The object is dropped when that file is missing, empty,
	 * larger than 10 * 1024 * 1024 = 10,485,760 bytes, or cannot be checked. A drawable that is
	 * not a BitmapDrawable also gives null.
	 */
	private ImageObject createImageObject() {

		ImageObject imageObject = null;
		String shareUrl = getShareImageKey(1);
		Drawable drawable = loadShareImage(shareUrl);
		if (drawable != null && drawable instanceof BitmapDrawable) {
			imageObject = new ImageObject();
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			BitmapFactory.decodeStream(new ByteArrayInputStream(baos
					.toByteArray()));

			byte[] bytes = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			imageObject.imageData = bytes;
			imageObject.imagePath = StorageDirs.findIconPath(getBaseContext(),
					String.valueOf(shareUrl.hashCode()));
			try {
				File file = new File(imageObject.imagePath);
				if (!file.exists() || file.length() == 0) {
					imageObject = null;
				} else if (file.length() > 10 * 1024 * 1024) {
					imageObject = null;
				}
			} catch (Exception e) {
				imageObject = null;
			}
		}
		return imageObject;
	}

	private void shareToQQ(AppShareInfo shareInfo) {

		if (tencentApi == null) { return; }
		final Bundle params = new Bundle();
		int shareType = shareInfo.getShareType();
		// The static share type is set before the call, so onComplete reports the type that
		// started this share. QZone sends an image URL list. QQ sends one image URL plus an app
		// name with the Tencent app id appended and sets hasSharedByQQ.
		ResponseManager.SHARE_TYPE = shareType;
		if (shareType == 2) {

			params.putInt("req_type", 1);
			params.putString("title",
					appInfo.getAppName());// 标题
			params.putString("summary", ShareManager
					.getShareText(this, getPackageName(), appInfo, false,
							2));// 摘要
			params.putString("targetUrl", ShareManager
					.getShareText(this, getPackageName(), appInfo, true,
							2));// 内容地址
			ArrayList<String> imageUrl = new ArrayList<String>();
			imageUrl.add(getShareImageKey(shareType));
			params.putStringArrayList("imageUrl",
					imageUrl);
			tencentApi.shareToQzone(this, params, this);
		} else if (shareType == 6) {
			params.putInt("req_type", 1);
			params.putString("title", appInfo.getAppName());// 标题
			params.putString("summary", ShareManager
					.getShareText(this, getPackageName(), appInfo, false,
							6));// 摘要
			params.putString("targetUrl", ShareManager
					.getShareText(this, getPackageName(), appInfo, true,
							6));// 内容地址
			params.putString("imageUrl",
					getShareImageKey(shareType));
			params.putString("appName", getString(com.qq.e.R.string.app_name)
					+ tencentApi.getAppId());
			tencentApi.shareToQQ(this, params, this);
			ShareManager.hasSharedByQQ = true;
		}

	}

	/**
	 * Runs on a background thread because it loads the thumbnail image. It sends a web page
	 * message whose URL and description come from ShareManager. Type 3 posts to a chat session and
	 * type 4 to the timeline. The static share type is stored for onWeixinResp to report.
	 */
	private void shareToWeixin(AppShareInfo shareInfo) {

		ResponseManager.getInstance().setWeixinRespListener(this);
		int shareType = shareInfo.getShareType();
		String shareUrl = getShareImageKey(shareType);
		String text = ShareManager.getShareText(this, getPackageName(),
				appInfo, false, shareType);
		ShareConfigInfo weixinConfig = accountManager.getWeixinConfig();
		IWXAPI api = WXAPIFactory.createWXAPI(this, weixinConfig.getAppId(),
				true);
		api.registerApp(weixinConfig.getAppId());
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = ShareManager.getShareText(this,
				getPackageName(), appInfo, true, shareType);
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = appInfo.getAppName();
		msg.description = text;
		if (shareUrl != null) {
			Drawable drawable = loadShareImage(shareUrl);
			if (drawable != null) {
				Bitmap bitmap = DrawableUtils2.toBitmap(drawable);
				msg.thumbData = DrawableUtils2.compressToBytes(bitmap);
			}
		}
		msg.mediaObject = webPage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "market:" + System.currentTimeMillis();
		req.message = msg;
		if (shareType == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		ResponseManager.SHARE_TYPE = shareType;
		api.sendReq(req);
	}

	/**
	 * Looks in the icon cache first, using the URL's hash code as the key, and downloads from the
	 * URL only on a cache miss. Synchronizing on the activity makes concurrent share threads load
	 * one at a time.
	 */
	private synchronized Drawable loadShareImage(String shareUrl) {

		Drawable drawable = null;
		String iconKey = String.valueOf(shareUrl.hashCode());
		drawable = ImageLoader4.loadIcon(this, iconKey, false);
		if (drawable == null) {
			drawable = ImageLoader4.loadUrlDrawable(this, iconKey, shareUrl,
					false);
		}
		return drawable;
	}

	@Override
	public void onCancel() {

		Logger.error("qq分享取消");
	}

	@Override
	public void onError(UiError error) {

		Logger.error("qq 分享错误");
	}

	/**
	 * Reports the share task with the type that shareToQQ stored, since the QQ callback does not
	 * carry it.
	 */
	@Override
	public void onComplete(Object response) {

		Logger.error("qq == 分享成功");
		reportShareTask(ResponseManager.SHARE_TYPE);
	}

	@Override
	public void onWeiboResp(BaseResponse baseResp) {

		// Only error code 0 counts as success, and it reports share type 1. Cancel and failure are
		// only logged.
		switch (baseResp.errCode) {
		case 0:
			reportShareTask(1);
			Logger.error("微博分享成功");
			break;
		case 1:
			Logger.error("微博分享取消");
			break;
		case 2:
			Logger.error("微博分享失败");
			break;
		default:
			break;
		}
	}

	@Override
	public void onWeixinResp(BaseResp baseResp) {

		// Only ERR_OK reports the task, using the share type that shareToWeixin stored.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			reportShareTask(ResponseManager.SHARE_TYPE);
			Logger.error("微信分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Logger.error("微信分享取消");
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Logger.error("微信分享失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 分享成功后用户完成对应得分享任务一次
	 */
	public void reportShareTask(final int shareType) {

		// Only callers for whom isAnonymous returns false report the share.
		if (accountManager.isAnonymous()) { return; }
		// Sends the share result with the id of task T5 when TaskCenterManager knows it. Sync 0
		// applies rewards at once. Sync 1 polls on this same background thread. Sync -1 may toast
		// that the system is busy, and code 53003 calls enForceErrorTaskData. A non-200 reply ends
		// silently.
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				final TaskSyncResult result = new TaskSyncResult();
				JSONObject info = new JSONObject();
				try {
					TaskInfo task = TaskCenterManager.getInstance(AppCommentActivity.this).getTaskInfo("T5");
					if (task != null) {
						info.put("taskId", String.valueOf(task.getId()));
					}
				} catch (JSONException e) {}
				ShareResultRequest req = new ShareResultRequest(AppCommentActivity.this);
				int retCode = req.setInput(Integer.valueOf(0), Long.valueOf(appInfo.getAppId()), info, Integer.valueOf(shareType)).setOutput(result).send();
				if (retCode == 200) {
					if (result.getSync() == 0) {
						handleTaskRewards(result);
					} else if (result.getSync() == 1) {
						pollTaskResult(result);
					} else if (result.getSync() == -1) {
						Logger.error("TaskResult:" + result.getFinishTime());
						if (TaskCenterManager.getInstance(AppCommentActivity.this).isNeedToast(result.getCode())) {
							showToast((CharSequence) getString(R.string.system_is_busy_msg), Toast.LENGTH_SHORT);
						}
						if (result.getCode() == 53003) {
							TaskCenterManager.getInstance(AppCommentActivity.this).enForceErrorTaskData();
						}
					}
				}
			}
		});
	}

	/**
	 * Polls recursively on the calling background thread and stops once 50 retries are counted.
	 * Each attempt sleeps queryWait seconds first; queryWait 2 waits 2,000 ms, so 50 attempts can
	 * take about 100 s. Code 0 counts a retry and polls again, code 1 applies rewards, and other
	 * codes end with the busy handling. A non-200 reply stops the polling.
	 */
	private void pollTaskResult(final TaskSyncResult result) {

		if (result.getRetryCount() >= 50) { return; }

		try {
			Thread.sleep(result.getQueryWait() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		TaskSyncResult asyncResult = new TaskSyncResult();
		TaskResultRequest req = new TaskResultRequest(this);
		int ret = req
				.setInput(result.getSyncLogId(), Integer.valueOf(result.getRetryCount()))
				.setOutput(asyncResult).request();

		if (ret == 200) {

			switch (asyncResult.getCode()) {

			case 0:
				Logger.error("TaskResult:" + result.getFinishTime());
				result.increaseRetryCount();
				pollTaskResult(result);
				break;
			case 1:
				handleTaskRewards(asyncResult);
				break;
			default:
				Logger.error("TaskResult:" + result.getFinishTime());
				if (TaskCenterManager.getInstance(this).isNeedToast(asyncResult.getCode())) {
					showToast((CharSequence) getString(R.string.system_is_busy_msg), Toast.LENGTH_SHORT);
				}
				if (asyncResult.getCode() == 53003) {
					TaskCenterManager tm = TaskCenterManager.getInstance(this);
					tm.enForceErrorTaskData();
				}
				break;
			}
		}
	}

	/**
	 * 分享任务反馈
	 */
	@SuppressLint("StringFormatMatches") 
	private void handleTaskRewards(TaskSyncResult result) {

		// A totalQty of 0 is logged and then falls through to the single-step message, the same as
		// -1 and 1. Larger totals show progress; for example, 2 of 3 steps done formats
		// task_step_complete with 2, 3 and the points. Points are added to the session, and
		// listeners are told, only when the task type is known locally.
		TaskCenterManager tm = TaskCenterManager.getInstance(this);
		switch (result.getTotalQty()) {
		case 0:
			Logger.error("res data totalQty error!");
		case -1:
		case 1:
			tm.showTaskFinishedAmin(getString(R.string.task_simple_complete,
					result.getPoint()));
			break;
		default:
			tm.showTaskFinishedAmin(getString(R.string.task_step_complete,
					result.getFinishedQty(), result.getTotalQty(),
					result.getPoint()));
			break;
		}
		TaskInfo task = tm.getTaskInfo(result.getTaskType());
		if (task != null) {
			task.setFinishedNum(result.getFinishedQty());
			task.setTotalNum(result.getTotalQty());
			task.setFinishTime(result.getFinishTime());
			AppSessionState.getInstance().addWealthPoint((long) result.getPoint());
			tm.noticeTaskInfoChanged();
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle data) {
		// Builds only DIALOG_SHARE_SUCCESS from the bundle that the share grid filled. Its
		// positive button opens the target app's details screen with EXTRA_AUTODOWN set to 1, and
		// SHARE_WEIBO_ERROR 2 switches the message to the Weibo version text.
		if (id != DIALOG_SHARE_SUCCESS) return super.onCreateDialog(id, data);
		final String appName = data.getString("EXTRA_SHARE_APP_NAME");
		final String appPkg = data.getString("EXTRA_SHARE_APP_PKG");
		MarketDialog.Builder builder = new MarketDialog.Builder(this);
		builder.setTitle(getThemeString(R.string.receiving_coin_dialog_title));
		builder.setButtonsVisible(true);
		if (data.getInt("SHARE_WEIBO_ERROR") == 2) {
			builder.setTextContent(getThemeString(R.string.sinaweibo_version_small, appName));
		} else {
			builder.setTextContent(getThemeString(R.string.detail_toast_content, appName));
		}
		builder.setNegativeButtonText(R.string.cancel)
			.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissManagedDialog(DIALOG_SHARE_SUCCESS);
				}
			});
		builder.setPositiveButtonText(getThemeString(R.string.detail_toast_start_down))
			.setPositiveButtonListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(AppCommentActivity.this, AppDetailsActivity.class);
					AppInfo ai = new AppInfo();
					ai.setPackageName(appPkg);
					ai.setAppName(appName);
					ai.setSrcPosition(0);
					it.putExtra("EXTRA_DATA", ai);
					it.putExtra("EXTRA_DATA_TYPE", 2);
					it.putExtra("EXTRA_AUTODOWN", 1);
					AppCommentActivity.this.startActivity(it);
				}
			});
		MarketDialog dlg = builder.create();
		return dlg;
	}

	public void refreshFavoriteState() {

		// The null guard matters because onResume and onAccountChanged can call this method.
		if (appInfo == null) return;
		AppManager mgr = AppManager.getInstance(this);
		// With isAnonymous false, a pending favorite shows the unfavorite button. Every other case
		// shows the favorite button.
		if (!AppPrefs.getInstance(this).isAnonymous()) {
			if (mgr.isFavorite(appInfo.getPkgName())) {
				setFavoriteButtonClickable(true);
				showFavoriteButton();
			} else {
				setAddButtonClickable(true);
				showShareButton();
			}
		} else {
			setAddButtonClickable(true);
			showShareButton();
		}
	}

	@Override
	public void onAccountChanged() {

		// Posted so that an account change reported from any thread updates the favorite buttons
		// on the UI thread.
		post2(new Runnable() {

			public void run() {

				refreshFavoriteState();
			}
		});
	}

	@Override
	public void onInformingCountChanged(int page) {
	}
}
