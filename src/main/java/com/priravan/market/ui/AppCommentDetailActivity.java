/*
 * Shows one comment thread, on an app or on a subject, with its replies and a reply input bar. For
 * app targets it also shows a download, install and favorite action bar, and a share dialog.
 * readIntentExtras fills appInfo or subjectInfo, detailType and sourceType before super.onCreate.
 * createContentView3 then builds the views and starts a StatefulFrameLayout load that fills the
 * shared comment and replies objects through AppCommentDetailProtocol. A submitted reply is sent
 * by SoftCommentReplyTask on a background thread, prepended to the list, written to the local
 * cache and pushed to the preview screen that PreviewCommentManager holds. Download, install,
 * package and favorite callbacks go through refreshStateSafe or handleMessage2, so the bottom bar
 * is redrawn on the UI thread.
 */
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
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.widget.MarketListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.model.BannerInfo;
import unnamed.AppSessionState;
import unnamed.BackgroundExecutor;
import com.priravan.market.ui.holder.AppCommentHolder;
import unnamed.CacheStore;
import com.priravan.market.model.ShareConfigInfo;
import unnamed.DialogContentLayout;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import unnamed.DrawableCache;
import unnamed.DrawableUtils;
import unnamed.DrawableUtils2;
import com.priravan.market.control.ResponseManager;
import unnamed.EventLogger;
import unnamed.FeedKeyInfo;
import unnamed.ImageLoader4;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import unnamed.PreviewCommentManager;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.control.ShareManager;
import com.priravan.market.ui.adapter.ShareListAdapter;
import unnamed.ShareResultRequest;
import com.priravan.market.net.protocol.AppCommentDetailProtocol;
import unnamed.SoftCommentReplyTask;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TaskResultRequest;
import unnamed.TaskSyncResult;
import unnamed.TextHolder;
import com.priravan.market.net.protocol.UserMessageCommentDetailProtocol;
import unnamed.AppPrefs;
import unnamed.ViewUtils;

/**
 * Implements the image-loader, app-manager, download, install, QQ UI, share-response and
 * cache-refresh callbacks, so one instance can register with each singleton manager. Most of these
 * callbacks ignore events whose app id or package name differs from appInfo's.
 */
public class AppCommentDetailActivity extends ActionBarActivity implements View.OnClickListener,
		ImageLoader4.ImageCallback, AppManager.AppUpdateListener, AppManager.FavoritesListener,
		AppManager.PackageChangeListener, IUiListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
		ResponseManager.OnWeiboRespListener, ResponseManager.OnWeixinRespListener, JSONProtocol.OnCacheRefreshListener {
	private MarketProgressBar downloadProgressBar;
	private TextView favoriteText;
	private View deleteView;
	private View updateView;
	private View openView;
	private View pauseView;
	private View downloadView;
	private View uninstallView;
	private TextView statusText;
	private TextView updateText;
	private TextView openText;
	private TextView pauseText;
	private TextView downloadText;
	private View cancelView;
	private TextView collectText;
	private RelativeLayout idleLayout; // 下载前或者下载完成
	private RelativeLayout progressLayout; // 下载进度
	private ImageButton startButton;
	private ImageButton pauseButton;
	private ImageButton cancelButton;
	/**
	 * Shared output containers: the first-page request in loadContent and the adapter's paging
	 * fill them in place. readIntentExtras must create them before the content view loads, and
	 * their concrete subclass follows sourceType.
	 */
	private AppCommentInfo comment = null;
	private List<? extends AppCommentReplyInfo> replies = null;
	/**
	 * Read from EXTRA_COMMENT_ID and sent with every detail request and reply submission; it is
	 * also part of the cache key in saveCommentCache.
	 */
	private long commentId = 0;
	/**
	 * Defaults to 1; value 2 switches to UserMessageCommentDetailProtocol, adds the app or subject
	 * header row and hides the reply input.
	 */
	private int detailType = 0;
	/**
	 * 1 when an app was passed, 2 when only a subject was passed, and 0 if the intent carried
	 * neither.
	 */
	private int sourceType = 0;
	private long targetId = 0;
	private String packageName = "";
	private View inputBar = null;
	private View bottomBar = null;
	/**
	 * Starts true and is rewritten only by refreshUpdateEnabled while the package is installed; it
	 * decides whether the update button is enabled.
	 */
	private boolean updateEnabled = true;

	private AppInfo appInfo;
	private SubjectInfoNew subjectInfo;

	/**
	 * From EXTRA_NEED_APP_DOWNLOAD, default true; when false, the download bar is never brought up
	 * during setup and the input bar is shown directly.
	 */
	private boolean needDownload;

	private MarketDialog shareDialog;
	private ShareListAdapter shareAdapter;
	private AccessTokenInfo accessToken;

	private AppPrefs settings;

	private CommentListAdapter listAdapter;

	/**
	 * Set lazily from the Sina share config on the first Weibo share tap and kept for later taps
	 * and for authorizeWeibo.
	 */
	private ShareConfigInfo shareConfig = null;
	private IWeiboShareAPI weiboApi;
	private SsoHandler ssoHandler;
	private Tencent tencentApi;

	/**
	 * Both flags are cleared on every share-grid tap; onActivityResult forwards results to the
	 * Weibo SSO handler or the Tencent SDK only while the matching flag is set.
	 */
	private boolean weiboPending = false, qqPending = false;

	private View maskView = null;
	private volatile EditText commentInput = null;
	private ImageView appIconView = null;
	/**
	 * The submit runnable reads replyTarget on a background thread while showReplyInput writes it
	 * on the UI thread, hence volatile.
	 */
	private volatile AppCommentReplyInfo replyTarget = null;

	private TextView wordCountText;

	private AppCommentHolder commentHeader;

	/**
	 * Set when the header row opens the app or subject detail screen; the next onResume clears
	 * PreviewCommentManager's preview info once and resets the flag.
	 */
	private boolean needRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that appInfo, subjectInfo, detailType and sourceType are
		// already set before any base-class setup runs.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		settings = AppPrefs.getInstance(this);

		// Download, install, package and favorite observers are only registered for an app target;
		// a subject thread has no download bar to keep current.
		if (appInfo != null) {
			DownloadManager.getInstance(this).registerInstallObserver(this);
			DownloadManager.getInstance(this).registerDownloadObserver(this);
			AppManager.getInstance(this).addPackageChangeListener(this);
			AppManager.getInstance(this).addAppUpdateListener(this);
			AppManager.getInstance(this).addListener(0, this);
		}

		// Status-bar preparation happens after super.onCreate, once the window exists.
		if (isTranslucentStatusEnabled()) {
			StatusBarHelper.prepare(this);
		}
	}

	/**
	 * Reads the target and display options from the launching intent, starts the stats event that
	 * matches detailType, and creates empty containers of the right subclass. appInfo wins when
	 * both targets are present; with neither, comment and replies stay null and loadContent
	 * returns false.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		appInfo = intent.getParcelableExtra("EXTRA_APP_INFO");
		subjectInfo = intent.getParcelableExtra("EXTRA_SUB_INFO");
		commentId = intent.getLongExtra("EXTRA_COMMENT_ID", 0);
		// Missing extras give detailType 1 and needDownload true.
		detailType = intent.getIntExtra("EXTRA_TYPE_DETAIL", 1);
		needDownload = intent.getBooleanExtra("EXTRA_NEED_APP_DOWNLOAD", true);
		// The event started here is ended in onDestroy under the same id, chosen again by
		// detailType.
		if (detailType == 2) {
			StatsReporter.startEvent(43188224L);
		} else {
			StatsReporter.startEvent(43253760L);
		}
		setParams(commentId, detailType, appInfo, subjectInfo);
		// The app branch uses the real app id and package name as the request key.
		if (appInfo != null) {
			targetId = appInfo.getAppId();
			packageName = appInfo.getPackageName();
			sourceType = 1;
			comment = new AppCommentInfo();
			replies = new ArrayList<AppCommentReplyInfo>();
		} else if (subjectInfo != null) {
			targetId = subjectInfo.getId();
			// For subjects, FeedKeyInfo.featureTag builds a key from the subject id, and that key
			// takes the place of a package name in every request.
			packageName = FeedKeyInfo.featureTag(targetId);
			sourceType = 2;
			comment = new SubjectDetailCommentInfo();
			((SubjectDetailCommentInfo) comment).setSubjectInfo(subjectInfo);
			replies = new ArrayList<SubjectDetailCommentReplyInfo>();
		}
	}

	@Override
	public View createContentView3() {
		RelativeLayout root = new RelativeLayout(this);

		StatefulFrameLayout contentView = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View targetView) {
				if (appInfo == null && subjectInfo == null) {
					return false;
				}
				AppCommentDetailProtocol requestTask;
				if (detailType == 2) {
					requestTask = new UserMessageCommentDetailProtocol(AppCommentDetailActivity.this);
				} else {
					requestTask = new AppCommentDetailProtocol(AppCommentDetailActivity.this);
				}
				requestTask.setPath(StatsReporter.getPath());
				// setOutput binds the shared comment and replies objects, so the adapter built in
				// createContentView sees the same lists that this request filled.
				requestTask.setInput(targetId, packageName, commentId, 0, 20, sourceType)
						.setOutput(comment, replies, 0).setOnCacheRefreshListener(AppCommentDetailActivity.this);
				boolean ok = requestTask.request() == 200;
				if (ok) {
					// For detailType 2 a successful load only sets RESULT_OK for the caller; the
					// preview screen is not notified.
					if (detailType == 2) {
						setResult(RESULT_OK);
					} else {
						int size = replies.size();
						if (replies != null && size > 0) {
							// Walks at most the first two replies, from index 1 down to 0 (or only
							// index 0 when there is one). Each is stamped with the comment's user
							// level and update time and pushed to the preview screen. Example:
							// size 5 gives i = 1 then 0; size 1 gives i = 0.
							for (int i = size >= 2 ? 1 : size - 1; i >= 0; i--) {
								AppCommentReplyInfo reply = replies.get(i);
								reply.setUserLevel(comment.getUserLevel());
								reply.setUpdateTime(comment.getUpdateTime());
								notifyReplyChanged(reply);
							}
						}
					}
					return true;
				}
				return false;
			}

			@Override
			public View createContentView() {
				final MarketListView lv = new MarketListView(AppCommentDetailActivity.this);
				listAdapter = new CommentListAdapter(AppCommentDetailActivity.this, replies, lv, comment);
				lv.setDivider(getDrawableRes(R.drawable.generic_horizon_line_divider));
				// The extra header row gets id app_or_sub_info_layout, which onClick routes to the
				// app or subject detail screen.
				if (detailType == 2) {
					LinearLayout appInfoLayout = new LinearLayout(AppCommentDetailActivity.this);
					appInfoLayout.setId(R.id.app_or_sub_info_layout);
					appInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
					appInfoLayout.setOnClickListener(AppCommentDetailActivity.this);

					int topBottom = dpToPx(13);
					int leftRight = dpToPx(12);
					appInfoLayout.setPadding(leftRight, topBottom, leftRight, topBottom);

					appIconView = new ImageView(AppCommentDetailActivity.this);
					appIconView.setScaleType(ImageView.ScaleType.FIT_XY);
					int s32 = dpToPx(32);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(s32, s32);
					iconParams.rightMargin = dpToPx(10);
					iconParams.gravity = Gravity.CENTER_VERTICAL;
					appInfoLayout.addView(appIconView, iconParams);

					TextView tv = new TextView(AppCommentDetailActivity.this);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.text_size_24));
					tv.setGravity(Gravity.CENTER_VERTICAL);

					// For apps, the name and icon URL are shown; for subjects, the title is shown
					// and getDescription() is the image key handed to ImageLoader4. The loaded
					// image arrives in showDrawable.
					if (sourceType == 1) {
						tv.setText(Html.fromHtml(getString(R.string.common_to_app, appInfo.getAppName())));
						ImageLoader4.getInstance(AppCommentDetailActivity.this).display(appInfo.getIconUrl(),
								AppCommentDetailActivity.this);
					} else {
						tv.setText(Html.fromHtml(getString(R.string.common_to_app, subjectInfo.getTitle11())));
						ImageLoader4.getInstance(AppCommentDetailActivity.this).display(subjectInfo.getDescription(),
								AppCommentDetailActivity.this);
					}

					LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvParams.gravity = Gravity.CENTER_VERTICAL;

					appInfoLayout.addView(tv, tvParams);

					lv.addHeaderView(appInfoLayout);
				}
				// The spinner background stays on until the posted check below finds the list
				// ready.
				listAdapter.setSpinnerBgVisible(true);
				commentHeader = new AppCommentHolder(AppCommentDetailActivity.this, comment, 1);
				commentHeader.setupHolder();
				commentHeader.setNeedDownload(needDownload);
				lv.addHeaderView(commentHeader.getRootView());
				lv.setAdapter(listAdapter);

				// In comment-detail mode the default reply target is a copy of the top comment at
				// visibility 1, so a plain submit replies to the comment itself with level 2.
				if (detailType == 1) {
					AppCommentReplyInfo reply = null;
					if (sourceType == 1) {
						// With needDownload, an uninstalled app shows the download bar in place of
						// the input bar and its state is drawn at once; an installed app shows the
						// input bar.
						if (needDownload) {
							refreshInstallState();
							if (!AppManager.getInstance(AppCommentDetailActivity.this).isPackageInstalled(
									appInfo.getPackageName())) {
								refreshStateSafe(true);
							}
						} else {
							setInputVisibility(View.VISIBLE);
						}
						reply = new AppCommentReplyInfo(null);
					} else {
						setInputVisibility(View.VISIBLE);
						reply = new SubjectDetailCommentReplyInfo(null);
						((SubjectDetailCommentReplyInfo) reply).setSubjectInfo(subjectInfo);
					}
					// copyFrom carries the comment's ids and device info into the target, which
					// the submit path reads field by field.
					reply.copyFrom(comment);
					reply.setVisibility(1);
					replyTarget = reply;
					// The hint names the target's device name when one is set, otherwise the
					// placeholder is filled with an empty string.
					if (reply.getDeviceInfo() != null && !StringUtils.isBlank(reply.getDeviceInfo().getName())) {
						commentInput.setHint(getString(R.string.common_reply_in_one, reply.getDeviceInfo().getName()));
					} else {
						commentInput.setHint(getString(R.string.common_reply_in_one, ""));
					}
				} else {
					setInputVisibility(View.GONE);
				}
				// Posted so the readiness check runs after the list has been laid out; if the list
				// is not ready then, the spinner background stays.
				post(new Runnable() {
					@Override
					public void run() {
						if (DrawableUtils.isListReady(lv)) {
							listAdapter.setSpinnerBgVisible(false);
						}

					}
				});
				return lv;
			}
		};

		// Transparent placeholder that reserves 51dp under the content. Because the content is
		// laid out ABOVE id 2, toggling this view between VISIBLE and GONE gives or frees the
		// space the bottom bars overlap.
		maskView = new View(this);
		maskView.setBackgroundColor(0x00000000);
		maskView.setId(2);
		maskView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(51));
		maskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(maskView, maskParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.ABOVE, 2);
		root.addView(contentView, contentParams);

		inputBar = inflateView(R.layout.app_comment_input_bar);
		inputBar.findViewById(R.id.comment_submit).setOnClickListener(this);

		wordCountText = (TextView) inputBar.findViewById(R.id.comment_word_count);
		commentInput = (EditText) inputBar.findViewById(R.id.comment_word_input);
		// The input is capped at 300 characters, and the counter below starts showing from 280.
		commentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: at 290 characters the counter shows 300 - 290 = 10 remaining; below 280
				// it hides. Emptying the text skips this branch, so the submit path hides the
				// counter itself.
				if (s.length() >= 1) {
					if (s.length() >= 280) {
						String word = String.format(getString(R.string.comment_word_count_tips), 300 - s.length());
						wordCountText.setText(word);
						wordCountText.setVisibility(View.VISIBLE);
					} else {
						wordCountText.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		commentInput.setOnClickListener(this);
		RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(inputBar, commentParams);
		// The download bar exists only for app targets; for subjects every download view field
		// stays null, and the download helpers check for that.
		if (sourceType == 1) {
			bottomBar = inflateView(R.layout.bottom_common);
			bottomBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(R.dimen.bottom_bar_height));
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			root.addView(bottomBar, bottomParams);

			idleLayout = (RelativeLayout) bottomBar.findViewById(R.id.download_layout);
			progressLayout = (RelativeLayout) bottomBar.findViewById(R.id.progress_layout);

			// Both layouts consume every touch, so taps on their empty areas do not fall through
			// to the list underneath.
			blockTouch(idleLayout);
			blockTouch(progressLayout);

			downloadView = bottomBar.findViewById(R.id.download_btn_group);
			downloadView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			downloadView.setOnClickListener(this);
			downloadText = (TextView) downloadView.findViewById(R.id.download_text);

			pauseView = bottomBar.findViewById(R.id.pause_btn_group);
			pauseView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			pauseView.setOnClickListener(this);
			pauseText = (TextView) pauseView.findViewById(R.id.pause_text);

			openView = bottomBar.findViewById(R.id.open_btn_group);
			openView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			openView.setOnClickListener(this);
			openText = (TextView) openView.findViewById(R.id.open_text);

			updateView = bottomBar.findViewById(R.id.update_btn_group);
			updateView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			updateView.setOnClickListener(this);
			updateText = (TextView) updateView.findViewById(R.id.update_text);

			uninstallView = bottomBar.findViewById(R.id.uninstall_btn_group);
			uninstallView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			uninstallView.setEnabled(false);

			cancelView = bottomBar.findViewById(R.id.cancel_btn_group);
			cancelView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			cancelView.setEnabled(false);
			cancelView.setOnClickListener(this);

			deleteView = bottomBar.findViewById(R.id.retry_btn_group);
			deleteView.setBackgroundDrawable(getThemeDrawable(R.drawable.app_action_btn));
			deleteView.setOnClickListener(this);

			statusText = (TextView) bottomBar.findViewById(R.id.status_text);
			statusText.setBackgroundDrawable(getThemeDrawable(R.drawable.bg_action_on));

			startButton = (ImageButton) bottomBar.findViewById(R.id.continue_btn);
			startButton.setOnClickListener(this);
			pauseButton = (ImageButton) bottomBar.findViewById(R.id.pause_btn);
			pauseButton.setOnClickListener(this);
			cancelButton = (ImageButton) bottomBar.findViewById(R.id.cancel_btn);
			cancelButton.setOnClickListener(this);
			favoriteText = (TextView) bottomBar.findViewById(R.id.action_on_favorite);

			// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
			// size first or the icon would not show.
			Drawable top = getResources().getDrawable(R.drawable.icon_favorite_normal);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			favoriteText.setText(R.string.detail_billboard_list_collect);
			favoriteText.setCompoundDrawables(null, top, null, null);
			favoriteText.setOnClickListener(this);
			collectText = (TextView) bottomBar.findViewById(R.id.action_on_collect);
			collectText.setOnClickListener(this);

			shareText = (TextView) bottomBar.findViewById(R.id.action_on_share);
			shareText.setOnClickListener(this);

			RelativeLayout pbContainer = (RelativeLayout) bottomBar.findViewById(R.id.master_progress_layout);
			downloadProgressBar = new MarketProgressBar(AppCommentDetailActivity.this, true);
			resetProgress();
			downloadProgressBar.setProgressBackgroundResource(R.drawable.bg_action_on);
			downloadProgressBar.setInitialProgressResource(R.drawable.progress_bar_pending);
			downloadProgressBar.setProgressResource(R.drawable.progress_bar_custom);

			downloadProgressBar.setMinProgressWidth(getThemeDimenPixelSize(R.dimen.intro_app_download_min_progress));
			downloadProgressBar.setProgressTextSize(getThemeDimenPixelSize(R.dimen.actionbar_download_manager_text_size));
			downloadProgressBar.setProgressTextColor(getThemeColorStateList(R.color.dm_tab_text_color));
			// Tapping the bar resumes a download in state 3 and pauses one in state 1; with no
			// download record or any other state it does nothing.
			downloadProgressBar.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					long appId = appInfo.getAppId();
					Integer downloadState = DownloadManager.getInstance(AppCommentDetailActivity.this).getDownloadState(appId);

					if (downloadState == null) {
						return;
					}

					if (downloadState.intValue() == 3) {
						DownloadManager.getInstance(AppCommentDetailActivity.this).checkAndResumeDownload(AppCommentDetailActivity.this, appId);
					} else if (downloadState.intValue() == 1) {
						DownloadManager.getInstance(AppCommentDetailActivity.this).pauseDownload(appId);
					}
				}

			});
			pbContainer.addView(downloadProgressBar, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// Starts the first load only after every view that loadContent and createContentView reach
		// has been created.
		contentView.load();
		return root;
	}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar actionbar = new NavigationTitleBar(this);

		if (detailType == 2) {
			actionbar.setTitle(getThemeString(R.string.actionbar_title_app_reply_detail));
		} else {
			actionbar.setTitle(getThemeString(R.string.actionbar_title_app_comment_detail));
		}
		actionbar.setItemVisibility(-4, View.GONE);
		actionbar.setItemVisibility(-1, View.GONE);
		return actionbar;
	}

	/**
	 * Clears both the real and the initial progress and restores the default drawables. It does
	 * nothing for subject targets, where the bar is never created.
	 */
	public void resetProgress() {
		if (downloadProgressBar == null) {
			return;
		}
		downloadProgressBar.setProgress(0);
		downloadProgressBar.setInitialProgress(0);
		downloadProgressBar.setProgressBackgroundResource(R.drawable.bg_action_on);
		downloadProgressBar.setProgressResource(R.drawable.progress_bar_custom);
	}

	/**
	 * Sends the app's home URL as push info plus the caller's stats path; once the manager's check
	 * completes, updateProgress redraws the initial-progress segment.
	 */
	protected void startDownloadWithPath(String path) {
		if (appInfo == null) {
			return;
		}

		ExtraInfo textHolder = new ExtraInfo();
		textHolder.setPushInfo(appInfo.getHomeUrl());

		DownloadManager.getInstance(this).checkAndDownload(this, appInfo,
				new DownloadManager.DownloadCheckListener() {

					@Override
					public void onChecked(long id) {
						updateProgress();
					}
				}, textHolder, false, false, path);

	}

	/**
	 * Resumes through checkAndResumeDownload with an empty check listener; the bar then updates
	 * through the download observer callbacks.
	 */
	private void retryDownload() {
		if (appInfo == null) {
			return;
		}

		ExtraInfo textHolder = new ExtraInfo();
		textHolder.setPushInfo(appInfo.getHomeUrl());

		DownloadManager.getInstance(this).checkAndResumeDownload(this, appInfo.getAppId(),
				new DownloadManager.DownloadCheckListener() {

					@Override
					public void onChecked(long appId) {
					}
				}, textHolder);
	}

	/**
	 * Shows the initial-progress segment when the manager reports a positive delta ratio for this
	 * app, and hides it for zero or less.
	 */
	private void updateProgress() {
		if (downloadProgressBar == null) {
			return;
		}
		float ratio = DownloadManager.getInstance(this).getDeltaDownloadInitialProgress(appInfo.getAppId());
		if (ratio > 0) {
			downloadProgressBar.setInitialProgressEnabled(true);
			downloadProgressBar.setInitialProgress(ratio);
			downloadProgressBar.setProgressResource(R.drawable.progress_bar_custom);
			downloadProgressBar.setInitialProgressResource(R.drawable.progress_bar_pending);
		} else {
			downloadProgressBar.setInitialProgressEnabled(false);
		}
	}

	/**
	 * pendingProgress shows the starting label and resets the bar only while progress is still 0;
	 * otherwise the real progress is applied. refreshState passes its flag as noAnimation, so
	 * state-change events (true) jump straight to the value while progress ticks (false) animate.
	 */
	private void updateProgress(boolean noAnimation, boolean pendingProgress) {
		if (downloadProgressBar == null || appInfo == null) {
			return;
		}
		float progress = DownloadManager.getInstance(this).getDownloadProgress(appInfo.getAppId());

		if (pendingProgress) {
			if (progress == 0) {
				resetProgress();
			}

			downloadProgressBar.setCenterText(getResources().getText(R.string.common_download_starting).toString());
		} else {
			updateProgress();
			Logger.logError("progress:" + progress);
			downloadProgressBar.applyProgress(progress, !noAnimation);
		}
	}

	/**
	 * Confirming deletes the download record, unless the manager reports the app is installing at
	 * the moment of the tap.
	 */
	private void showDeleteDialog() {
		showAlertDialog(null, R.string.detail_app_delete_confirm, R.string.detail_delete,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DownloadManager.getInstance(AppCommentDetailActivity.this).isInstalling(appInfo.getAppId())) {
					return;
				}
				DownloadManager.getInstance(AppCommentDetailActivity.this).deleteDownload(appInfo.getAppId());
			}
		}, R.string.common_cancel, null);
	}

	/**
	 * Shows the collected label at once and blocks further taps. The favorite callback then comes
	 * back through handleMessage2, which restores clickability and the label matching the result.
	 */
	private void collectApp() {
		if (collectText == null) {
			return;
		}
		showCollectText();
		collectText.setClickable(false);
		StatsReporter.startEvent(17891334L);
		String path = StatsReporter.getPath();
		StatsReporter.endEvent(17891334L, true);
		AppManager.getInstance(this).addFavoriteWithListener(this, FavoritesInfo.fromAppInfo(appInfo), path);
	}

	/**
	 * This method and initViews are mirror toggles: one shows the collected label, the other the
	 * favorite label, so exactly one of the two is visible after either call.
	 */
	public void showCollectText() {
		if (collectText != null) {
			collectText.setVisibility(View.VISIBLE);
		}
		if (favoriteText != null) {
			favoriteText.setVisibility(View.GONE);
		}
	}

	public void initViews() {
		if (collectText != null) {
			collectText.setVisibility(View.GONE);
		}
		if (favoriteText != null) {
			favoriteText.setVisibility(View.VISIBLE);
		}
	}

	public void setFavoriteClickable(boolean clickable) {
		if (favoriteText != null) {
			favoriteText.setClickable(clickable);
		}
	}

	public void setCollectClickable(boolean clickable) {
		if (collectText != null) {
			collectText.setClickable(clickable);
		}
	}

	/**
	 * Each download observer callback checks the app id and then calls refreshStateSafe, which
	 * handles callbacks on any thread. Structural events pass true; progress ticks pass false so
	 * the bar animates.
	 */
	@Override
	public void onDownloadCreated(DownloadInfo info) {
		if (appInfo == null || info == null) {
			return;
		}
		if (info.getAid() == appInfo.getAppId()) {
			refreshStateSafe(true);
		}
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int fromState, int toState) {
		if (ids == null || appInfo == null) {
			return;
		}
		for (long id : ids) {
			if (id == appInfo.getAppId()) {
				refreshStateSafe(true);
			}
		}
	}

	@Override
	public void onDownloadProgressed(long appId, long progress, long max) {
		if (appInfo == null) {
			return;
		}
		if (appId == appInfo.getAppId()) {
			refreshStateSafe(false);
		}
	}

	@Override
	public void onDownloadDeleted(long[] ids) {
		if (ids == null || appInfo == null) {
			return;
		}
		for (long id : ids) {
			if (id == appInfo.getAppId()) {
				refreshStateSafe(true);
			}
		}
	}

	/**
	 * Not filtered by app: any update check redraws this app's state.
	 */
	@Override
	public void onUpdateChecked(int index, int value, String detail, boolean isRefresh) {
		refreshStateSafe(true);
	}

	private TextView shareText;

	@Override
	public void onClick(View view) {
		// One handler for the download bar buttons, the favorite and share labels, the reply
		// submit button and the header row.
		switch (view.getId()) {
		case R.id.download_btn_group:
		// Download and update share a handler. Both start the download flow with the current stats
		// path.
		case R.id.update_btn_group: {
			startDownloadWithPath(StatsReporter.getPath());
			break;
		}
		case R.id.open_btn_group:
			// The open button launches the app through the tracked launch.
			launchAppTracked(appInfo.getPackageName(), appInfo.getAppId());
			break;
		// The pause group button installs the already-downloaded package; updateDownloadState
		// shows it with the pending label in state 5.
		case R.id.pause_btn_group:
			DownloadManager.getInstance(this).installDownloaded(appInfo.getAppId(), false, false);
			break;
		// The small pause and continue buttons inside the progress layout pause or resume the
		// download directly.
		case R.id.pause_btn:
			DownloadManager.getInstance(this).pauseDownload(appInfo.getAppId());
			break;
		// The retry group button asks the manager to retry; state 8 is the state that makes it
		// visible.
		case R.id.retry_btn_group: {
			DownloadManager.getInstance(this).retryDownload(appInfo.getAppId());
			break;
		}
		case R.id.continue_btn:
			retryDownload();
			break;
		case R.id.action_on_favorite:
			// When not logged in, this opens the account screen for a result (request code 5); only a
			// logged-in user adds a favorite from here. isRepeatedClick ignores taps within 1000
			// ms.
			if (AppPrefs.getInstance(this).isAnonymous()) {
				if (ViewUtils.isRepeatedClick(1000)) {
					return;
				}
				Intent intent = new Intent(AppCommentDetailActivity.this, AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 1);
				startActivityForResult(intent, 5);
			} else {
				collectApp();
			}
			break;
		case R.id.cancel_btn:
			showDeleteDialog();
			break;
		case R.id.action_on_share: {
			showShareDialog();
			break;
		}
		// Tapping the collected label goes back to the favorite label at once and disables it;
		// onFavoriteToggled later posts message 2 or 3, which re-enables it.
		case R.id.action_on_collect:
			initViews();
			favoriteText.setClickable(false);
			StatsReporter.startEvent(17891335L);
			String path = StatsReporter.getPath();
			StatsReporter.endEvent(17891335L, true);
			AppManager.getInstance(this).addFavorite(FavoritesInfo.fromAppInfo(appInfo), path);

			break;
		case R.id.comment_submit: {
			if (commentInput == null) {
				return;
			}
			// Taps within 1000 ms of the last one are ignored, so one submission is not sent
			// twice.
			if (ViewUtils.isRepeatedClick(1000)) {
				return;
			}

			final String content = "" + commentInput.getEditableText();
			// Only an empty string is rejected; whitespace-only text is sent.
			if (content.length() < 1) {
				showToast(getString(R.string.comment_list_empty_reply), Toast.LENGTH_SHORT);
				return;
			}

			// The progress dialog is shown on the UI thread here and dismissed from the worker
			// thread once the send returns, whatever the outcome.
			StatsReporter.startEvent(18087937L);
			PreviewCommentManager.getInstance(AppCommentDetailActivity.this).showProgressDialog(
					AppCommentDetailActivity.this);

			// The stats path is captured on the UI thread before the work moves to the background
			// executor.
			final String submitPath = StatsReporter.getPath();
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					SoftCommentReplyTask task = new SoftCommentReplyTask(AppCommentDetailActivity.this);
					task.setPath(submitPath);

					// Each argument below falls back to a neutral value when replyTarget or its
					// device info is null: 0, an empty string, false, or -1 for the target comment
					// id. Example for the level: the default target at 1 sends 2, a target at 3
					// still sends 3, and a null target sends 1.
					AppManager appManager = AppManager.getInstance(AppCommentDetailActivity.this);
					Integer version = null;
					String versionName = "";

					// Installed version code and name are sent only for app targets; subjects
					// always send 0 and an empty name.
					if (sourceType == 1) {
						version = appManager.getInstalledVersionCode(appInfo.getPackageName());
						versionName = appManager.getInstalledVersionName(appInfo.getPackageName());
					}

					// A null version covers both a subject target and an app that is not
					// installed.
					if (version == null) {
						version = 0;
					}

					// the reply's visibility level is one deeper than its target, capped at 3
					task.setInput(content, targetId, version, versionName,
							replyTarget == null ? 1
									: (replyTarget.getVisibility() < 3 ? replyTarget.getVisibility() + 1 : 3), commentId,
							(replyTarget == null || replyTarget.getDeviceInfo() == null) ? 0L : replyTarget
									.getDeviceInfo().getId(), replyTarget == null ? "" : replyTarget.getExtra(),
							(replyTarget == null || replyTarget.getDeviceInfo() == null) ? "" : replyTarget
									.getDeviceInfo().getAvatarUrl(), replyTarget == null ? "" : replyTarget.getUserId(),
							replyTarget == null ? "" : replyTarget.getUserTag(),
							(replyTarget == null || replyTarget.getDeviceInfo() == null) ? "" : replyTarget
									.getDeviceInfo().getName(), replyTarget == null ? "" : replyTarget.getUserName(),
							replyTarget == null ? false : ((replyTarget.getDeviceInfo() == null) ? false : replyTarget
									.getDeviceInfo().isAnonymous()), replyTarget == null ? -1L : replyTarget
									.getCommentId(), sourceType, detailType);

					// On 200, send fills out and appends the new reply's id to key; the id is
					// later parsed with Long.parseLong for the local copy.
					final TaskSyncResult out = new TaskSyncResult();
					StringBuilder key = new StringBuilder();
					int result = task.setOutput(out, key).send();
					PreviewCommentManager.getInstance(AppCommentDetailActivity.this).dismissProgressDialog(
							AppCommentDetailActivity.this);

					// The word counter is hidden whatever the result, because clearing the text
					// does not trigger the watcher's hide branch.
					post2(new Runnable() {
						@Override
						public void run() {
							wordCountText.setVisibility(View.GONE);
						}
					});

					// On success, comment.getUserLevel() acts as the reply counter: it is
					// incremented, shown by setTxtReplyNum and returned to the caller as
					// EXTRA_COMMENT_CNT.
					if (result == 200) {
						showToast(getString(R.string.comment_prompt_success), Toast.LENGTH_SHORT);
						comment.setUserLevel(comment.getUserLevel() + 1);
						post2(new Runnable() {
							@Override
							public void run() {
								commentInput.setText("");
								commentHeader.setTxtReplyNum("" + comment.getUserLevel());
								setInputVisibility(View.GONE);
							}
						});
						hideKeyboard();
						// A fresh comment object carries the typed text. It gets the server id and
						// the target's visibility level, and its fields are copied into a reply
						// whose next-reply link is the target, so buildReplyJson can record whom
						// it answered.
						AppCommentInfo newComment = null;
						if (sourceType == 1) {
							newComment = AppCommentInfo.fromAppInfo(AppCommentDetailActivity.this, content, appInfo);
						} else {
							newComment = SubjectDetailCommentInfo.createForSubject(AppCommentDetailActivity.this,
									content, subjectInfo, false);
						}

						// The reply count set on the new local entry is 1 in detailType 2 and 2
						// otherwise.
						if (detailType == 2) {
							newComment.setReplyCount(1);
						} else {
							newComment.setReplyCount(2);
						}
						newComment.setCommentId(Long.parseLong(key.toString()));
						newComment.setVisibility(replyTarget.getVisibility());
						AppCommentReplyInfo reply = null;
						if (sourceType == 1) {
							reply = new AppCommentReplyInfo(comment);
						} else {
							reply = new SubjectDetailCommentReplyInfo(comment);
							SubjectDetailCommentReplyInfo subReply = (SubjectDetailCommentReplyInfo) reply;
							subReply.setSubjectInfo(subjectInfo);
							subReply.setStyle(sourceType);
						}
						reply.copyFrom(newComment);
						reply.setNextReply(replyTarget);
						reply.setUserLevel(comment.getUserLevel());
						reply.setUpdateTime(comment.getUpdateTime());
						// The result intent lets the calling screen match the comment by id and
						// take over the new count.
						Intent intent = new Intent();
						intent.putExtra("EXTRA_COMMENT_ID", commentId);
						intent.putExtra("EXTRA_COMMENT_CNT", comment.getUserLevel());
						setResult(RESULT_OK, intent);
						final AppCommentReplyInfo finalReply = reply;
						// The list is changed and the adapter updated on the UI thread. The cache
						// write and the preview notification then run on a worker, after the new
						// reply is at index 0, so saveCommentCache includes it.
						post2(new Runnable() {
							@Override
							public void run() {
								((List<AppCommentReplyInfo>) replies).add(0, finalReply);
								if (listAdapter != null) {
									listAdapter.setData(replies);
								}
								BackgroundExecutor.execute(new Runnable() {

									@Override
									public void run() {
										if (sourceType == 1) {
											saveCommentCache();
										}
										notifyReplyChanged(finalReply);
									}
								});
							}
						});
					} else if (result == 406) {
						post2(new Runnable() {
							@Override
							public void run() {
								commentInput.setText("");
								hideKeyboard();
								MarketDialog.Builder builder = new MarketDialog.Builder(AppCommentDetailActivity.this);
								builder.setTextContent(out.getTaskType()).setTitle(R.string.dialog_perm_title)
										.setPositiveButtonText(R.string.dialog_btn_confirm)
										.setNegativeButtonVisible(false)
										.setPositiveButtonListener(new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dismissManagedDialog(54739763);
											}
										});
								MarketDialog dialog = builder.create();
								registerDialog(54739763, dialog);
							}
						});

					}
				}
			});
			break;
		}
		// Header row: an app with getIsShowBanner() == 2 opens its banner page in a new task;
		// other apps open AppDetailsActivity and subjects open SpecialSubDetailNewActivity. Both
		// of these last two set needRefresh.
		case R.id.app_or_sub_info_layout: {
			StatsReporter.startEvent(43188225L);
			if (sourceType == 1) {
				if (appInfo.getIsShowBanner() == 2) {
					Intent intent = new Intent(AppCommentDetailActivity.this, AreaListWebPageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_TYPE", 6);
					intent.putExtra("EXTRA_TITLE", appInfo.getBannerTitle());
					intent.putExtra("EXTRA_URL", appInfo.getBannerUrl());
					intent.putExtra("EXTRA_DATA", appInfo);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AppCommentDetailActivity.this, AppDetailsActivity.class);
					intent.putExtra("EXTRA_DATA", appInfo);
					intent.putExtra("EXTRA_DATA_TYPE", 2);
					startActivity(intent);
					needRefresh = true;
				}
			} else {
				Intent intent = new Intent(AppCommentDetailActivity.this, SpecialSubDetailNewActivity.class);
				intent.putExtra("SUBJECT_ID", subjectInfo.getId());
				intent.putExtra("title", subjectInfo.getTitle11());
				intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
				startActivity(intent);
				needRefresh = true;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Pushes a new or changed reply into the screen PreviewCommentManager holds as preview
	 * activity, and does nothing unless preview comment info is also set. For app-comment and
	 * subject previews, the list screen held as comment activity also gets updateReadState when it
	 * has comment info.
	 */
	private void notifyReplyChanged(AppCommentReplyInfo reply) {
		PreviewCommentManager manager = PreviewCommentManager.getInstance(AppCommentDetailActivity.this);

		MarketBaseActivity activity = manager.getPreviewActivity();
		if (activity == null || manager.getPreviewCommentInfo() == null) {
			return;
		}
		if (activity instanceof AppCommentActivity) {
			((AppCommentActivity) activity).getCommentPanel().refreshDataAndFile(reply);
			MarketBaseActivity ma = manager.getCommentActivity();
			if (ma != null && manager.getCommentInfo() != null ) {
				if (ma instanceof CommentsListActivity) {
					((CommentsListActivity) ma).updateReadState(reply);
				}
			}
		} else if (activity instanceof SpecialSubDetailNewActivity) {
			((SpecialSubDetailNewActivity) activity).onReplyAdded(reply);
			MarketBaseActivity ma = manager.getCommentActivity();
			if (ma != null && manager.getCommentInfo() != null) {
				if (ma instanceof CommentsListActivity) {
					((CommentsListActivity) ma).updateReadState(reply);
				}
			}
		} else if (activity instanceof CommentsListActivity) {
			((CommentsListActivity) activity).updateReadState(reply);
		} else if (activity instanceof WebPageBaseActivity) {
			((WebPageBaseActivity) activity).notifyCommentOk();
		}

	}

	/**
	 * refreshButtons re-reads favorite state, for example after the login screen started by the
	 * favorite button returns. Dialog 22, the share-client warning, is dismissed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshButtons();
		// One-shot: the preview info is cleared only on the first resume after the header row
		// opened a detail screen.
		if (needRefresh) {
			PreviewCommentManager.getInstance(this).setPreviewInfo(null, null);
			needRefresh = false;
		}

		if (shareAdapter != null) {
			shareAdapter.notifyDataSetChanged();
		}
		dismissManagedDialog(22);
	}

	/**
	 * Builds the share targets on a worker thread, because it checks installed packages and
	 * queries intent handlers, then posts the dialog to the UI thread. Entries are added in switch
	 * order: both WeChat entries, QQ friend, Qzone, Weibo, then SMS. Each is marked checked only
	 * when its client package is installed, and unchecked entries lead to the not-installed dialog
	 * instead of a share. The display label goes into setPackageName and the icon URL into
	 * setAppName.
	 */
	public final void showShareDialog() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				AppManager appManager = AppManager.getInstance(AppCommentDetailActivity.this);
				final Vector<AppShareInfo> shareList = new Vector<AppShareInfo>();

				// Share switch 1 controls both WeChat entries: type 3 for a chat and type 4 for
				// the timeline.
				if (settings.isShareSwitchOn(1)) {
					AppShareInfo wxInfo = new AppShareInfo();
					if (appManager.isPackageInstalled("com.tencent.mm")) {
						wxInfo.setChecked(true);
					}
					wxInfo.setShareType(3);
					wxInfo.setPackageName(getThemeString(R.string.share_to_wx));
					wxInfo.setAppName(settings.getWeixinConfig().getIconUrl1());
					shareList.add(wxInfo);
				}

				if (settings.isShareSwitchOn(1)) {
					AppShareInfo wxInfo2 = new AppShareInfo();
					if (appManager.isPackageInstalled("com.tencent.mm")) {
						wxInfo2.setChecked(true);
					}
					wxInfo2.setShareType(4);
					wxInfo2.setPackageName(getThemeString(R.string.share_to_circle));
					wxInfo2.setAppName(settings.getWeixinConfig().getIconUrl2());
					shareList.add(wxInfo2);
				}

				// Switch 4 adds QQ friend (type 6) and switch 8 adds Qzone (type 2); both take
				// their icon from the Qzone share config.
				if (settings.isShareSwitchOn(4)) {
					AppShareInfo qqFriend = new AppShareInfo();
					if (appManager.isPackageInstalled("com.tencent.mobileqq")) {
						qqFriend.setChecked(true);
					}
					qqFriend.setShareType(6);
					qqFriend.setPackageName(getThemeString(R.string.share_app_friend_qq));
					qqFriend.setAppName(settings.getQqZoneShareConfig().getIconUrl2());
					shareList.add(qqFriend);
				}

				if (settings.isShareSwitchOn(8)) {
					AppShareInfo qqZone = new AppShareInfo();
					if (appManager.isPackageInstalled("com.tencent.mobileqq")) {
						qqZone.setChecked(true);
					}
					qqZone.setShareType(2);
					qqZone.setPackageName(getThemeString(R.string.share_app_qzone));
					qqZone.setAppName(settings.getQqZoneShareConfig().getIconUrl1());
					shareList.add(qqZone);
				}

				if (settings.isShareSwitchOn(16)) {
					AppShareInfo sinaWeibo = new AppShareInfo();
					if (appManager.isPackageInstalled("com.sina.weibo")) {
						sinaWeibo.setChecked(true);
					}
					sinaWeibo.setShareType(1);
					sinaWeibo.setPackageName(getThemeString(R.string.share_app_sina));
					sinaWeibo.setAppName(settings.getSinaShareConfig().getIconUrl1());
					shareList.add(sinaWeibo);
				}

				// SMS: resolves handlers of an smsto: intent and takes the first one flagged as a
				// system app, skipping one listed package. The loop stops at that first match, so
				// at most one SMS entry is added.
				if (settings.isShareSwitchOn(32)) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto://1000"));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ResolveInfo info = list.get(i);
							boolean isOK = false;
							if (null != info.activityInfo) {
								String pkgName = info.activityInfo.packageName;
								if (!"com.huawei.appmarket".equals(pkgName)) {
									ApplicationInfo app = info.activityInfo.applicationInfo;
									if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
										AppShareInfo smsInfo = new AppShareInfo();
										smsInfo.setPackageName(app.loadLabel(getPackageManager()).toString());
										smsInfo.setResolveInfo(info);
										smsInfo.setChecked(true);
										smsInfo.setShareType(0);
										shareList.add(smsInfo);
										isOK = true;
									}
								}
							}

							if (isOK) {
								break;
							}
						}
					}
				}

				// The dialog must be built on the UI thread, so the finished list is handed over
				// with post2.
				post2(new Runnable() {
					@Override
					public void run() {
						showShareDialog(shareList);
					}
				});
			}
		});
	}

	/**
	 * Ignored while a share dialog is already showing; otherwise builds a grid dialog over
	 * shareList and registers it as managed dialog 21.
	 */
	private void showShareDialog(final Vector<AppShareInfo> shareList) {
		if (shareDialog != null && shareDialog.isShowing())
			return;
		shareAdapter = new ShareListAdapter(this, shareList);
		MarketDialog.Builder builder = new MarketDialog.Builder(this);
		builder.setTitle(this.getThemeString(R.string.detail_app_install_share));
		builder.setGridContent(shareAdapter);
		builder.setButtonsVisible(false);
		shareDialog = builder.create();
		DialogContentLayout layout = shareDialog.getDialogView();
		layout.setTitleExitVisible(true);
		GridView gv = (GridView) layout.getContentView();
		int vpadding = getThemeDimenPixelSize(R.dimen.app_share_list_padding_vertical);
		gv.setPadding(0, vpadding, 0, vpadding);
		gv.setVerticalSpacing(getThemeDimenPixelSize(R.dimen.app_share_list_spacing_vertical));

		gv.setSelector(R.drawable.list_selector_background_transition_holo_dark);
		gv.setBackgroundDrawable(null);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The dialog is dismissed first and both pending flags are cleared, so a result
				// from an earlier share is not routed to this one.
				shareDialog.dismissFromActivity();
				final Bundle args = new Bundle();
				weiboPending = false;
				qqPending = false;
				final AppShareInfo info = shareList.get(position);
				// SMS opens the chosen handler by explicit component with the text in both
				// EXTRA_TEXT and sms_body. It also registers a new ShareSmsObserver on the SMS
				// content URI each time.
				if (info.getShareType() == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String content = buildShareContent(false, 0);
					intent.putExtra(Intent.EXTRA_TEXT, content);
					intent.putExtra("sms_body", content);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					ComponentName cn = new ComponentName(info.getResolveInfo().activityInfo.packageName,
							info.getResolveInfo().activityInfo.name);
					intent.setComponent(cn);
					startActivity(intent);
					getContentResolver().registerContentObserver(ResponseManager.URI_SMS, true, new ResponseManager.ShareSmsObserver(
							AppCommentDetailActivity.this));
				} else if (info.getShareType() == 3 || info.getShareType() == 4) {
					// WeChat sharing runs on a worker because shareToWeixin loads the thumbnail
					// through loadImageDrawable, which may download it.
					if (info.isChecked()) {
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								shareToWeixin(info);
							}
						});
					} else {
						args.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.share_to_weixin));
						args.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
						showDialogSafe(22, args);
					}
				} else if (info.getShareType() == 1) {
					if (info.isChecked()) {
						// Failure to create the Weibo API is only logged and counts as
						// unsupported. A client reporting support level 10350 is also sent to the
						// error-2 dialog.
						if (shareConfig == null) {
							shareConfig = settings.getSinaShareConfig();
						}

						boolean supportApi = false;
						try {
							weiboApi = WeiboShareSDK.createWeiboAPI(AppCommentDetailActivity.this, shareConfig.getAppId());
							supportApi = weiboApi.isWeiboAppSupportAPI();
						} catch (Exception e) {
							Logger.logError("Weibo Environment Not support!");
						}

						if (supportApi && weiboApi.getWeiboAppSupportAPI() != 10350) {
							weiboApi.registerApp();
							weiboPending = true;
							authorizeWeibo(info);
						} else {
							EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("WEIBO_SHARE", 1);
							args.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.share_to_sina));
							args.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
							args.putInt("SHARE_WEIBO_ERROR", 2);
							showDialogSafe(22, args);
						}
					} else {
						args.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.share_to_sina));
						args.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
						args.putInt("SHARE_WEIBO_ERROR", 1);
						showDialogSafe(22, args);
					}
				} else if (info.getShareType() == 2 || info.getShareType() == 6) {
					// The Tencent instance is created once and reused; qqPending lets
					// onActivityResult forward the SDK's result.
					if (info.isChecked()) {
						qqPending = true;
						ShareConfigInfo qqConf = settings.getQqZoneShareConfig();

						if (tencentApi == null) {
							tencentApi = Tencent.createInstance(qqConf.getAppId(), AppCommentDetailActivity.this);
						}

						shareToQQ(info);
					} else {
						args.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.share_to_qq));
						args.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
						showDialogSafe(22, args);
					}
				}

				// Logs which share channel was tapped, one event value per type; the dialog itself
				// logs value 1 when it opens.
				if (info.getShareType() == 1) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 6);
				} else if (info.getShareType() == 2) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 4);
				} else if (info.getShareType() == 6) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 5);
				} else if (info.getShareType() == 4) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 2);
				} else if (info.getShareType() == 3) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 3);
				} else if (info.getShareType() == 0) {
					EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 7);
				}
			}
		});
		// Registering under 21 lets the activity's managed-dialog handling show and track the
		// share dialog.
		registerDialog(21, shareDialog);

		EventLogger.getInstance(this).logEvent("SHARE_5400", 1);
	}

	/**
	 * Sets the reply target and the input hint, then applies visibility to the input bar and mask.
	 * The keyboard is opened only when the target has a named device; a null reply makes the next
	 * submit use level 1 and neutral target fields.
	 */
	public void showReplyInput(final int visibility, final AppCommentReplyInfo reply) {
		if (commentInput != null) {
			if (reply == null || reply.getDeviceInfo() == null || StringUtils.isBlank(reply.getDeviceInfo().getName())) {
				replyTarget = reply;
				commentInput.setHint(getString(R.string.common_reply_in_one, ""));
				commentInput.requestFocus();
			} else {
				replyTarget = reply;
				commentInput.setHint(getString(R.string.common_reply_in_one, replyTarget.getDeviceInfo().getName()));
				commentInput.requestFocus();
				showKeyboard(commentInput);
			}
		} else {
			// Before the input bar exists, only the target is recorded.
			replyTarget = reply;
		}

		setInputVisibility(visibility);

	}

	/**
	 * The mask follows the input bar so the content's bottom edge moves with it; nothing happens
	 * before inputBar is created.
	 */
	private void setInputVisibility(final int visibility) {
		if (inputBar != null) {
			if (maskView != null) {
				maskView.setVisibility(visibility);
			}
			inputBar.setVisibility(visibility);
		}
	}

	/**
	 * Installed package: show the input bar and hide the download bar. Otherwise hide the input,
	 * keep the mask visible to reserve the bottom space, and show the download bar.
	 */
	private void refreshInstallState() {
		if (AppManager.getInstance(this).isPackageInstalled(appInfo.getPackageName())) {
			setInputVisibility(View.VISIBLE);
			if (bottomBar != null) {
				bottomBar.setVisibility(View.GONE);
			}
		} else {
			setInputVisibility(View.GONE);
			if (maskView != null) {
				maskView.setVisibility(View.VISIBLE);
			}
			if (bottomBar != null) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void blockTouch(ViewGroup root) {
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Rewrites the cached first page under the package name plus comment id. It keeps the entry's
	 * original timestamp and expiry, so adding a reply does not lengthen its life, and stores
	 * EXPIRED_INTERVAL in seconds from the millisecond interval. Synchronized so two saves cannot
	 * interleave their delete and save steps.
	 */
	public synchronized void saveCommentCache() {
		CacheStore cache = new CacheStore(this, "SOFT_COMMENT_DETAIL_LIST_" + appInfo.getPackageName() + commentId);

		cache.load();

		try {
			JSONObject cacheInfo = new JSONObject();
			cacheInfo.put("KEY", "SOFT_COMMENT_DETAIL_LIST");
			JSONObject dataObj = new JSONObject();
			dataObj.put("COMMENT_INFO", buildCommentJson());
			JSONArray replyJsonArray = new JSONArray();
			AppCommentReplyInfo replyInfo = null;
			int size = replies.size();
			for (int i = 0; i < size; i++) {
				replyInfo = replies.get(i);
				replyJsonArray.put(buildReplyJson(replyInfo));
				// At most 20 replies are written: the loop breaks once i + 1 reaches 20, after
				// index 19 has been added.
				if (i + 1 >= 20) {
					break;
				}
			}
			dataObj.put("REPLY_INFOS", replyJsonArray);
			cacheInfo.put("DATA", dataObj);
			cacheInfo.put("CODE", 200);
			cacheInfo.put("EXPIRED_INTERVAL", cache.getExpireInterval() / 1000);
			long time = cache.getTimestamp();
			cache.delete();
			cache.save(time, cache.getExpireInterval(), cacheInfo.toString());

		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Encodes the comment as a positional array under COMMENT: id, user name, user id, icon,
	 * level, update time, tag, visibility. Device info, when present, goes under USER as id, name,
	 * avatar and a 1/0 anonymous flag. Null strings become empty, and returns null when there is
	 * no comment.
	 */
	protected JSONObject buildCommentJson() {
		if (comment == null) {
			return null;
		}

		JSONObject commentInfo = null;

		try {
			commentInfo = new JSONObject();
			JSONArray array = new JSONArray();
			array.put(comment.getCommentId());
			array.put(comment.getUserName() == null ? "" : comment.getUserName());
			array.put(comment.getUserId() == null ? "" : comment.getUserId());
			array.put(comment.getUserIcon() == null ? "" : comment.getUserIcon());
			array.put(comment.getUserLevel());
			array.put(comment.getUpdateTime());
			array.put(comment.getUserTag() == null ? "" : comment.getUserTag());
			array.put(comment.getVisibility());
			commentInfo.put("COMMENT", array);
			if (comment.getDeviceInfo() != null) {
				JSONArray deviceArray = new JSONArray();
				deviceArray.put(comment.getDeviceInfo().getId());
				deviceArray.put(comment.getDeviceInfo().getName() == null ? "" : comment.getDeviceInfo().getName());
				deviceArray
						.put(comment.getDeviceInfo().getAvatarUrl() == null ? "" : comment.getDeviceInfo().getAvatarUrl());
				deviceArray.put(comment.getDeviceInfo().isAnonymous() ? 1 : 0);
				commentInfo.put("USER", deviceArray);
			}

		} catch (JSONException e) {
		}
		return commentInfo;

	}

	/**
	 * Encodes one reply as a 14-slot positional array: eleven slots for the reply's device fields,
	 * ids, tag, icon, name, visibility and extra, then three for the answered reply. Returns null,
	 * stored as a null entry, when the reply has no device info.
	 */
	protected JSONArray buildReplyJson(AppCommentReplyInfo replyInfo) {
		if (replyInfo == null) {
			return null;
		}
		JSONArray array = null;

		if (replyInfo.getDeviceInfo() != null) {
			array = new JSONArray();
			array.put(replyInfo.getDeviceInfo().getId());
			array.put(replyInfo.getDeviceInfo().getName() == null ? "" : replyInfo.getDeviceInfo().getName());
			array.put(replyInfo.getDeviceInfo().getAvatarUrl() == null ? "" : replyInfo.getDeviceInfo().getAvatarUrl());
			array.put(replyInfo.getDeviceInfo().isAnonymous() ? 1 : 0);
			array.put(replyInfo.getCommentId());
			array.put(replyInfo.getUserId() == null ? "" : replyInfo.getUserId());
			array.put(replyInfo.getUserTag() == null ? "" : replyInfo.getUserTag());
			array.put(replyInfo.getUserIcon() == null ? "" : replyInfo.getUserIcon());
			array.put(replyInfo.getUserName() == null ? "" : replyInfo.getUserName());
			array.put(replyInfo.getVisibility());
			array.put(replyInfo.getExtra() == null ? "" : replyInfo.getExtra());

			// The last three slots are the answered reply's device name, anonymous flag and user
			// name. Empty strings and 0 fill in when the answered reply or its device info is
			// missing.
			if (replyInfo.getNextReply() != null && replyInfo.getNextReply().getDeviceInfo() != null) {
				array.put(replyInfo.getNextReply().getDeviceInfo().getName() == null ? "" : replyInfo.getNextReply()
						.getDeviceInfo().getName());
				array.put(replyInfo.getNextReply().getDeviceInfo().isAnonymous() ? 1 : 0);
				array.put(replyInfo.getNextReply().getUserName() == null ? "" : replyInfo.getNextReply().getUserName());
			} else if (replyInfo.getNextReply() == null) {
				array.put("");
				array.put(0);
				array.put("");
			} else if (replyInfo.getNextReply().getDeviceInfo() == null) {
				array.put("");
				array.put(0);
				array.put(replyInfo.getNextReply().getUserName() == null ? "" : replyInfo.getNextReply().getUserName());
			}
		}
		return array;
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		return DrawableCache.getDrawable(key + "_APP");

	}

	/**
	 * The key's hash is the cache name: a cached copy is tried first, then a URL load with
	 * caching. The header icon's own URL gets the item icon size; any other key gets the default
	 * size.
	 */
	@Override
	public Drawable getLoadingDrawable(final Object key) {
		String url = String.valueOf(key.hashCode());
		Drawable drawable = null;

		drawable = ImageLoader4.loadDrawable(this, url, false,
				key.equals(sourceType == 1 ? appInfo.getIconUrl() : subjectInfo.getDescription()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
		if (drawable != null) {
			return drawable;
		}
		drawable = ImageLoader4.loadUrlDrawableCached(this, url, (String) key, false,
				key.equals(sourceType == 1 ? appInfo.getIconUrl() : subjectInfo.getDescription()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
		return drawable;
	}

	/**
	 * Only the header icon view receives images; in detailType 1 appIconView stays null and the
	 * result is dropped.
	 */
	@Override
	public void showDrawable(final Object key, final Drawable drawable) {
		if (appIconView != null) {
			post2(new Runnable() {
				@Override
				public void run() {
					appIconView.setImageDrawable(drawable);
					DrawableCache.putDrawable(key + "_APP", drawable);
					DrawableCache.recycleDrawable(drawable);
				}
			});
		}
	}

	/**
	 * WeChat types 3 and 4 prefer the GIF icon and other types the raw icon. A blank choice falls
	 * back to the regular icon URL. Example: type 4 with an empty GIF URL and icon URL "a" returns
	 * "a".
	 */
	private String getShareImageUrl(int type) {
		String appIcon = appInfo.getIconUrl();
		String targetIcon = null;
		switch (type) {
		case 3:
		case 4:
			targetIcon = appInfo.getIconGifUrl();
			break;
		default:
			targetIcon = appInfo.getIconRawUrl();
			break;
		}
		if ((targetIcon == null || StringUtils.isBlank(targetIcon)) && (appIcon != null && !StringUtils.isBlank(appIcon))) {
			targetIcon = appIcon;
		}
		return targetIcon;
	}

	/**
	 * Registers this activity for Weibo responses, then shares at once if the stored token is
	 * still valid; otherwise it runs SSO authorization first.
	 */
	private void authorizeWeibo(AppShareInfo info) {
		ResponseManager.getInstance().setWeiboRespListener((ResponseManager.OnWeiboRespListener) this);
		accessToken = settings.getSinaAuthInfo();
		if (!isWeiboTokenValid()) {
			AuthInfo auth = new AuthInfo(this, shareConfig.getAppId(), shareConfig.getRedirectUrl(),
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(this, auth);
			ssoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					showToast(getThemeString(R.string.share_to_sina_oauth_exception), Toast.LENGTH_SHORT);
				}

				@Override
				@SuppressLint("NewApi")
				public void onComplete(Bundle values) {
					// On a valid session the SDK token's uid, token and expiry are copied into the
					// stored AccessTokenInfo with the current time as refresh time, then persisted
					// before sharing.
					Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);

					if (accessToken.isSessionValid()) {
						AppCommentDetailActivity.this.accessToken.setRefreshToken(accessToken.getUid());
						AppCommentDetailActivity.this.accessToken.setAccessToken(accessToken.getToken());
						AppCommentDetailActivity.this.accessToken.setExpireTime(accessToken.getExpiresTime());
						AppCommentDetailActivity.this.accessToken.setRefreshTime(System.currentTimeMillis());
						settings.setSinaAuthInfo(AppCommentDetailActivity.this.accessToken);

						shareWeibo(true, true, false, false, false, false);
					} else {
						String code = values.getString("code");
						if (code != null) {
							showToast(getThemeString(R.string.share_to_sina_oauth_complete) + ", " + code,
									Toast.LENGTH_SHORT);
						}
						EventLogger.getInstance(AppCommentDetailActivity.this).logEvent("SHARE_5400", 8);
					}
				}

				@Override
				public void onCancel() {
					showToast(getThemeString(R.string.share_to_sina_oauth_cancel), Toast.LENGTH_SHORT);
				}
			});
		} else {
			shareWeibo(true, true, false, false, false, false);
		}
	}

	/**
	 * Valid only when the token is non-blank, expiry and refresh time are non-zero, and
	 * currentTimeMillis() - refresh <= expires. Example: refresh time R keeps the token valid
	 * while less than the stored expire value has passed since R.
	 */
	private boolean isWeiboTokenValid() {
		String uid = accessToken.getAccessToken();
		long expires = accessToken.getExpireTime();
		long refresh = accessToken.getRefreshTime();
		return !(StringUtils.isBlank(uid) || expires == 0 || refresh == 0 || System.currentTimeMillis() - refresh > expires);
	}

	/**
	 * Every caller here passes true for text and image only, so the message always carries share
	 * text and, when one can be built, an image.
	 */
	private void shareWeibo(boolean sntx, boolean simage, boolean msntx, boolean mhtml, boolean minage, boolean mmusic) {
		if (weiboApi.isWeiboAppSupportAPI()) {
			// Clients reporting 10351 or more get a multi-part message with separate text and
			// image; older ones get a single-object message.
			int supUniSdk = weiboApi.getWeiboAppSupportAPI();
			// newer Weibo clients accept multi-part messages
			if (supUniSdk >= 10351) {
				sendWeiboMulti(sntx, simage, msntx, mhtml, minage, mmusic);
			} else {
				sendWeiboSingle(sntx, simage, msntx, mhtml, minage);
			}
		} else {
			showToast(getThemeString(R.string.share_to_sina_oauth_unsupport), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A WeiboMessage has one mediaObject field, so a built image replaces the text object. With
	 * simage the image is built and the request sent on a worker; without it, the text is sent at
	 * once.
	 */
	private void sendWeiboSingle(boolean sntx, boolean simage, boolean svedio, boolean saudio, boolean shtml) {
		final WeiboMessage weibo = new WeiboMessage();
		if (sntx) {
			weibo.mediaObject = buildShareText();
		}
		if (simage) {
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject image = buildShareImage();
					if (image != null) {
						weibo.mediaObject = image;
					}
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = weibo;
					weiboApi.sendRequest(AppCommentDetailActivity.this, request);
				}
			});
		} else {
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weibo;
			weiboApi.sendRequest(this, request);
		}
	}

	/**
	 * Unlike the single form, text and image go in separate fields, so both are sent when the
	 * image builds.
	 */
	private void sendWeiboMulti(boolean msntx, boolean minage, boolean mhtml, boolean mmusic, boolean mvedio,
			boolean maudio) {
		final WeiboMultiMessage weibo = new WeiboMultiMessage();
		if (msntx) {
			weibo.textObject = buildShareText();
		}
		if (minage) {
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					ImageObject image = buildShareImage();
					if (image != null) {
						weibo.imageObject = image;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weibo;
					weiboApi.sendRequest(AppCommentDetailActivity.this, request);
				}
			});
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weibo;
			weiboApi.sendRequest(this, request);
		}
	}

	private TextObject buildShareText() {
		TextObject text = new TextObject();
		text.text = buildShareContent(false, 1);
		return text;
	}

	/**
	 * Compresses the loaded bitmap to PNG bytes and points imagePath at the icon file named by the
	 * URL's hash. Non-bitmap drawables return null.
	 */
	private ImageObject buildShareImage() {
		String shareImageUrl = getShareImageUrl(1);
		Drawable d = loadImageDrawable(shareImageUrl);
		if (d == null || !(d instanceof BitmapDrawable)) {
			return null;
		}
		ImageObject image = new ImageObject();

		Bitmap bmp = ((BitmapDrawable) d).getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));
		byte[] bitmap = bos.toByteArray();

		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		image.imageData = bitmap;
		image.imagePath = StorageDirs.findIconPath(getBaseContext(), String.valueOf(shareImageUrl
				.hashCode()));

		try {
			File file = new File(image.imagePath);

			// The image is returned only when that file exists, is non-empty and is at most 10 *
			// 1024 * 1024 = 10485760 bytes.
			if (file.exists() && file.length() != 0 && file.length() <= 10 * 1024 * 1024) {
				return image;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the type in ResponseManager.SHARE_TYPE, so onComplete reports the right channel. Does
	 * nothing until the Tencent instance exists.
	 */
	private void shareToQQ(AppShareInfo info) {
		if (tencentApi == null) {
			return;
		}
		Bundle args = new Bundle();
		int type = info.getShareType();
		ResponseManager.SHARE_TYPE = type;
		// Qzone (type 2) takes a list of image URLs; QQ friend (type 6) takes a single image URL
		// plus an app name.
		if (type == 2) {
			args.putInt("req_type", 1);
			args.putString("title", appInfo.getAppName());
			args.putString("summary", buildShareContent(false, 2));
			args.putString("targetUrl", buildShareContent(true, 2));
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(getShareImageUrl(type));
			args.putStringArrayList("imageUrl", imageUrls);
			tencentApi.shareToQzone(this, args, this);
		} else if (type == 6) {
			args.putInt("req_type", 1);
			args.putString("title", appInfo.getAppName());
			args.putString("summary", buildShareContent(false, 6));
			args.putString("targetUrl", buildShareContent(true, 6));
			args.putString("imageUrl", getShareImageUrl(type));
			args.putString("appName", getString(com.qq.e.R.string.app_name) + tencentApi.getAppId());
			tencentApi.shareToQQ(this, args, this);
			ShareManager.hasSharedByQQ = true;
		}
	}

	/**
	 * Builds a web-page message whose URL and description come from buildShareContent for this
	 * type, with a thumbnail when the image loads. SHARE_TYPE is set before sendReq so
	 * onWeixinResp reports the channel that was used.
	 */
	private void shareToWeixin(AppShareInfo info) {
		ResponseManager.getInstance().setWeixinRespListener((ResponseManager.OnWeixinRespListener) this);

		int type = info.getShareType();
		String shareImageUrl = getShareImageUrl(type);

		String description = buildShareContent(false, type);
		ShareConfigInfo wxConfig = settings.getWeixinConfig();
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wxConfig.getAppId(), true);
		msgApi.registerApp(wxConfig.getAppId());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareContent(true, type);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = appInfo.getAppName();
		msg.description = description;
		if (shareImageUrl != null) {
			Drawable d = loadImageDrawable(shareImageUrl);
			if (d != null) {
				msg.thumbData = DrawableUtils2.toThumbBytes(DrawableUtils2.toBitmap(d));
			}
		}
		msg.mediaObject = webpage;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "market:" + System.currentTimeMillis();
		req.message = msg;

		// Type 3 goes to a chat session and type 4 to the timeline.
		if (type == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		ResponseManager.SHARE_TYPE = type;
		msgApi.sendReq(req);
	}

	/**
	 * With isAddress, returns the landing URL: the configured format filled with the app id or the
	 * package name (chosen by isShareEnabled), or a default path built from the package name. It
	 * then appends an azfrom tag for the channel.
	 */
	private final String buildShareContent(boolean isAddress, int shareType) {
		AppPrefs prefs = AppPrefs.getInstance(this);
		if (isAddress) {
			String shareFormat = null;
			if (AppCommentDetailActivity.this.getPackageName().equals(appInfo.getAppName())) {
				shareFormat = prefs.getShareInviteText();
			} else {
				shareFormat = prefs.getShareDetailUrl();
			}

			String url = null;
			if (StringUtils.isBlank(shareFormat)) {
				url = "http://www.market.example/pkg/" + appInfo.getPackageName();
			} else {
				url = String.format(shareFormat, prefs.isShareEnabled() ? Long.valueOf(appInfo.getAppId()) : appInfo
						.getPackageName());
			}
			// The separator depends on an existing query. Example: "page?a=1" with type 3 becomes
			// "page?a=1&azfrom=weixinfriend", and "page" becomes "page?azfrom=weixinfriend".
			int index = url.indexOf("?");
			url += (index == -1 ? "?" : "&");

			switch (shareType) {
			case 2:
				url += "azfrom=qqzone";
				break;
			case 6:
				url += "azfrom=qqfriend";
				break;
			case 4:
				url += "azfrom=weixincircle";
				break;
			case 3:
				url += "azfrom=weixinfriend";
				break;
			case 0:
				url += "azfrom=sms";
				break;
			case 1:
				url += "azfrom=weibo";
				break;
			}

			return url;
		} else {
			// Text mode uses the invite text when the target is this market app itself, otherwise
			// the detail text.
			String shareText = null;
			if (AppCommentDetailActivity.this.getPackageName().equals(appInfo.getPackageName())) {
				shareText = prefs.getShareInviteText();
			} else {
				shareText = prefs.getShareDetailText();
			}

			// With no configured text, a title string is built per channel; SMS (0) and Weibo (1)
			// also append the landing URL, because those channels take no separate link.
			if (StringUtils.isBlank(shareText)) {
				StringBuilder sb = new StringBuilder();
				switch (shareType) {
				case 2:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_weibo_sina)));
					break;
				case 6:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_friend_desc)));
					break;
				case 4:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_weibo_sina)));
					break;
				case 3:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_friend_desc)));
					break;
				case 0:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_friend_desc)));
					sb.append(buildShareContent(true, shareType));
					break;
				case 1:
					sb.append(getThemeString(R.string.share_did_title_format, appInfo.getAppName(),
							getThemeString(R.string.share_app_weibo_sina)));
					sb.append(buildShareContent(true, shareType));
					break;
				}

				return sb.toString();
			} else {
				// Configured text gets the app name put in once at %s. Types 0, 1 and 2 then
				// append the landing URL; types 3, 4 and 6 return the text alone.
				switch (shareType) {
				case 0:
				case 1:
				case 2:
					if (shareText.contains("%s")) {
						shareText = String.format(shareText, appInfo.getAppName());
					}
					return shareText + buildShareContent(true, shareType);
				case 3:
				case 4:
				case 6:
					if (shareText.contains("%s")) {
						shareText = String.format(shareText, appInfo.getAppName());
					}
					return shareText;
				default:
					return shareText;
				}
			}
		}
	}

	/**
	 * Tries the cached icon stored under the URL's hash, then downloads it. buildShareImage looks
	 * up the icon file by the same hash. Synchronized so concurrent share threads do not load the
	 * same icon at once.
	 */
	private synchronized Drawable loadImageDrawable(String iconUrl) {
		String url = String.valueOf(iconUrl.hashCode());
		Drawable szFileBuf = ImageLoader4.loadIcon(this, url, false);

		// fall back to downloading the icon when it is not cached
		if (szFileBuf == null) {
			szFileBuf = ImageLoader4.loadUrlDrawable(this, url, iconUrl, false);
		}

		return szFileBuf;
	}

	@Override
	public void onCancel() {
		Logger.logError("qq分享取消");
	}

	@Override
	public void onError(UiError e) {
		Logger.logError("qq 分享错误");
	}

	/**
	 * QQ success reports the share task with the type shareToQQ stored in SHARE_TYPE.
	 */
	@Override
	public void onComplete(Object arg0) {
		Logger.logError("qq == 分享成功");
		reportShareTask(ResponseManager.SHARE_TYPE);
	}

	/**
	 * Weibo success always reports type 1; cancel and failure are only logged.
	 */
	@Override
	public void onWeiboResp(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			reportShareTask(1);
			Logger.logError("微博分享成功");
			break;
		case 1:
			Logger.logError("微博分享取消");
			break;
		case 2:
			Logger.logError("微博分享失败");
			break;
		}
	}

	/**
	 * WeChat success reports the type stored by shareToWeixin; -3 and -2 are only logged.
	 */
	@Override
	public void onWeixinResp(BaseResp resp) {
		switch (resp.errCode) {
		case 0:
			reportShareTask(ResponseManager.SHARE_TYPE);
			Logger.logError("微信分享成功");
			break;
		case -3:
			Logger.logError("微信分享失败");
			break;
		case -2:
			Logger.logError("微信分享取消");
			break;
		}
	}

	public void reportShareTask(final int type) {
		// The share reward is requested only when isAnonymous() returns false.
		if (settings.isAnonymous()) {
			return;
		}
		// Posts the share result on a worker, attaching the T5 task id when the task center knows
		// it.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				TaskSyncResult callback = new TaskSyncResult();
				JSONObject extras = new JSONObject();
				try {
					TaskInfo info = TaskCenterManager.getInstance(AppCommentDetailActivity.this).getTaskInfo("T5");
					if (info != null) {
						extras.put("taskId", String.valueOf(info.getId()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShareResultRequest request = new ShareResultRequest(AppCommentDetailActivity.this);
				int result = request.setInput(0, appInfo.getAppId(), extras, type).setOutput(callback).send();
				// Sync 0 means the reward is ready now and 1 means it must be polled. With -1, a
				// toast appears if the task center asks for one, and code 53003 makes it force its
				// error task data.
				if (result == 200) {
					if (callback.getSync() == 0) {
						handleTaskRewards(callback);
					} else if (callback.getSync() == 1) {
						pollTaskResult(callback);
					} else if (callback.getSync() == -1) {
						Logger.logError("TaskResult:" + callback.getFinishTime());
						if (TaskCenterManager.getInstance(AppCommentDetailActivity.this).isNeedToast(callback.getCode())) {
							showToast(getString(R.string.common_task_unknown), Toast.LENGTH_SHORT);
						}
						if (callback.getCode() == 53003) {
							TaskCenterManager.getInstance(AppCommentDetailActivity.this).enForceErrorTaskData();
						}
					}
				}

			}
		});
	}

	/**
	 * Polls for a delayed reward on the calling worker thread, sleeping getQueryWait() seconds
	 * before each query. Code 0 retries by recursion up to 50 times and code 1 applies the reward.
	 * Example: a 2-second wait can block up to about 100 seconds.
	 */
	private void pollTaskResult(TaskSyncResult callback) {
		if (callback.getRetryCount() >= 50) {
			return;
		}
		try {
			Thread.sleep(callback.getQueryWait() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		TaskSyncResult gameResult = new TaskSyncResult();
		int result = new TaskResultRequest(this).setInput(callback.getSyncLogId(), callback.getRetryCount())
				.setOutput(gameResult).request();
		if (result == 200) {
			switch (gameResult.getCode()) {
			case 0:
				Logger.logError("TaskResult:" + callback.getFinishTime());
				// The retry count lives on the original callback, so each recursive call sees the
				// increased value and the 50 limit is reached.
				callback.increaseRetryCount();
				pollTaskResult(callback);
				break;
			case 1:
				handleTaskRewards(gameResult);
				break;
			default:
				Logger.logError("TaskResult:" + callback.getFinishTime());
				if (TaskCenterManager.getInstance(this).isNeedToast(gameResult.getCode())) {
					showToast(getString(R.string.common_task_unknown), Toast.LENGTH_SHORT);
				}
				if (gameResult.getCode() == 53003) {
					TaskCenterManager.getInstance(this).enForceErrorTaskData();
				}
				break;
			}
		}
	}

	/**
	 * Shows the finish animation and then updates the local TaskInfo and the session's wealth
	 * points.
	 */
	private void handleTaskRewards(TaskSyncResult callback) {
		TaskCenterManager manager = TaskCenterManager.getInstance(this);
		// totalQty 0 logs an error and falls through to the single done message shared with -1 and
		// 1; larger totals show finished/total progress with the points.
		switch (callback.getTotalQty()) {
		case 0:
			Logger.logError("res data totalQty error!");
		case -1:
		case 1:
			manager.showTaskFinishedAmin(getString(R.string.common_task_done, callback.getPoint()));
			break;
		default:
			manager.showTaskFinishedAmin(getString(R.string.common_task_process, callback.getFinishedQty(),
					callback.getTotalQty(), callback.getPoint()));
			break;
		}

		// Local task data and points are updated only when the task center knows this task type.
		TaskInfo info = manager.getTaskInfo(callback.getTaskType());
		if (info != null) {
			info.setFinishedNum(callback.getFinishedQty());
			info.setTotalNum(callback.getTotalQty());
			info.setFinishTime(callback.getFinishTime());
			AppSessionState.getInstance().addWealthPoint((long) callback.getPoint());
			manager.noticeTaskInfoChanged();
		}

	}

	/**
	 * Routes the result to the Weibo SSO handler or the Tencent SDK, depending on which share was
	 * started last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (weiboPending && ssoHandler != null && data != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (qqPending) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}

	/**
	 * Messages come from the favorite callbacks: 0 and 3 restore the favorite label, while 1 and 2
	 * restore the collected label. Each one re-enables the matching view.
	 */
	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		case 0:
			setFavoriteClickable(true);
			initViews();
			break;
		case 1:
			setCollectClickable(true);
			showCollectText();
			showToast(getThemeString(R.string.detail_need_login), Toast.LENGTH_LONG);
			break;
		case 2:
			setCollectClickable(true);
			showCollectText();
			break;
		case 3:
			setFavoriteClickable(true);
			initViews();
			// The toast appears only while this activity is the current one.
			if (getCurrentActivity() == this) {
				showToast(getThemeString(R.string.detail_app_installed_toast), Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds only dialog 22, the share-client warning; other ids go to the base class. Error 2
	 * shows the not-supported text, otherwise the not-installed text.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		if (id != 22) {
			return super.onCreateDialog(id, args);
		}
		final String appName = args.getString("EXTRA_SHARE_APP_NAME");
		final String appPackage = args.getString("EXTRA_SHARE_APP_PKG");
		MarketDialog.Builder builder = new MarketDialog.Builder(this);
		builder.setTitle(getThemeString(R.string.dialog_title_warning)).setButtonsVisible(true);

		if (args.getInt("SHARE_WEIBO_ERROR") == 2) {
			builder.setTextContent(getThemeString(R.string.share_to_app_not_support, appName));
		} else {
			builder.setTextContent(getThemeString(R.string.share_to_app_not_installed, appName));
		}

		builder.setNegativeButtonText(R.string.common_cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissManagedDialog(22);
			}
		}).setPositiveButtonText(getThemeString(R.string.dialog_btn_go_download)).setPositiveButtonListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens the client's detail page with EXTRA_AUTODOWN
						// 1, from a stub AppInfo holding only the package, name and source
						// position.
						Intent intent = new Intent(AppCommentDetailActivity.this, AppDetailsActivity.class);
						AppInfo app = new AppInfo();
						app.setPackageName(appPackage);
						app.setAppName(appName);
						app.setSrcPosition(0);
						intent.putExtra("EXTRA_DATA", app);
						intent.putExtra("EXTRA_DATA_TYPE", 2);
						intent.putExtra("EXTRA_AUTODOWN", 1);
						startActivity(intent);
					}
				});
		return builder.create();
	}

	/**
	 * An expired cache blocks load-more until onCacheRefreshed unblocks it.
	 */
	@Override
	public void onCacheExpired() {
		if (listAdapter != null) {
			listAdapter.blockLoadMore();
		}
	}

	/**
	 * results[0] is the refreshed comment and results[1] its replies. A non-empty list replaces
	 * the adapter data, and the header is rebound on the UI thread. Load-more is unblocked only
	 * for status 200, so a failed refresh leaves it blocked.
	 */
	@Override
	public void onCacheRefreshed(int error, Object... results) {
		if (error == 200) {
			int size = 0;
			List<AppCommentReplyInfo> replies = (List<AppCommentReplyInfo>) results[1];
			if (replies != null && (size = replies.size()) > 0 && listAdapter != null) {
				listAdapter.setData(replies);
			}
			final AppCommentInfo info = (AppCommentInfo) results[0];
			post2(new Runnable() {
				@Override
				public void run() {
					if (commentHeader != null) {
						commentHeader.setData(info);
						commentHeader.setupHolder();
					}
					if (listAdapter != null) {
						listAdapter.unblockLoadMore();
					}
				}
			});
			// Same stamping as loadContent: at most indices 1 and 0, each given the refreshed
			// comment's level and update time before the preview screen is notified.
			if (replies != null && size > 0) {
				for (int i = size >= 2 ? 1 : size - 1; i >= 0; i--) {
					AppCommentReplyInfo reply = replies.get(i);
					reply.setUserLevel(info.getUserLevel());
					reply.setUpdateTime(info.getUpdateTime());
					notifyReplyChanged(reply);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Preview info is cleared so the preview screen no longer points at this thread.
		PreviewCommentManager.getInstance(this).setPreviewInfo(null, null);
		if (detailType == 2) {
			StatsReporter.endEvent(43188224L, true);
			StatsReporter.flush();
			StatsReporter.clear();
		} else {
			StatsReporter.endEvent(43253760L, true);
			StatsReporter.flush();
			StatsReporter.clear();
		}

		// Unregistering runs for every target, including subjects that never registered.
		DownloadManager.getInstance(this).unregisterInstallObserver(this);
		AppManager.getInstance(this).removeListener((AppManager.FavoritesListener) this);
		DownloadManager.getInstance(this).unregisterDownloadObserver(this);
		AppManager.getInstance(this).removePackageChangeListener(this);
		AppManager.getInstance(this).removeAppUpdateListener(this);
	}

	/**
	 * The collected label shows only for a logged-in user whose favorites contain this package; in
	 * every other case the favorite label shows.
	 */
	public void refreshButtons() {
		if (appInfo == null) {
			return;
		}
		if (!AppPrefs.getInstance(this).isAnonymous()
				&& AppManager.getInstance(this).isFavorite(appInfo.getPackageName())) {
			setCollectClickable(true);
			showCollectText();
		} else {
			setFavoriteClickable(true);
			initViews();
		}
	}

	@Override
	public void onAccountChanged() {
		post2(new Runnable() {
			@Override
			public void run() {
				refreshButtons();
			}
		});
	}

	/**
	 * Success posts message 1 and failure message 0, only for this app's package.
	 */
	@Override
	public void onFavoritesUpdated(boolean success, boolean empty, FavoritesInfo info) {
		if (info != null && appInfo.getPackageName().equals(info.getPackageName())) {
			sendMessage(success ? 1 : 0, info);
		}
	}

	/**
	 * An active toggle posts message 3 and an inactive one message 2.
	 */
	@Override
	public void onFavoriteToggled(boolean active, FavoritesInfo fav) {
		if (fav != null && appInfo.getPackageName().equals(fav.getPackageName())) {
			sendMessage(active ? 3 : 2, fav);
		}
	}

	/**
	 * Redraws directly when called on the activity's own thread; otherwise posts the redraw, which
	 * is skipped if appInfo is null by then.
	 */
	private void refreshStateSafe(final boolean iconChanged) {
		if (android.os.Process.myTid() == this.getThreadId()) {
			refreshState(iconChanged);
		} else {
			post2(new Runnable() {
				@Override
				public void run() {
					if (appInfo == null || AppCommentDetailActivity.this == null) {
						return;
					}
					refreshState(iconChanged);
				}
			});
		}
	}

	/**
	 * Resets the idle-layout buttons to hidden and enabled before each redraw. The idle and
	 * progress layouts and the cancel view are set by each state branch instead.
	 */
	private void hideAllActions() {
		if (sourceType == 1) {
			downloadView.setEnabled(true);
			downloadView.setVisibility(View.GONE);
			pauseView.setEnabled(true);
			pauseView.setVisibility(View.GONE);
			updateView.setEnabled(true);
			updateView.setVisibility(View.GONE);
			openView.setEnabled(true);
			openView.setVisibility(View.GONE);
			uninstallView.setEnabled(true);
			uninstallView.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			statusText.setEnabled(true);
			deleteView.setVisibility(View.GONE);
			deleteView.setEnabled(true);
		}
	}

	/**
	 * Runs updateDownloadState, then refreshStatusText, whose price or abnormal text overrides the
	 * download label.
	 */
	private void refreshState(boolean showProgress) {
		updateDownloadState(DownloadManager.getInstance(this).getDownloadState(appInfo.getAppId()), showProgress);
		refreshStatusText();
	}

	/**
	 * Tariff states 2, 3 and 4 show the abnormal label. Otherwise, remaining activation codes with
	 * the app not yet downloaded show a price label on both the download and open buttons.
	 * Example: tariff 4 ends as abnormal here even though updateDownloadState checks only 2 and 3.
	 */
	public void refreshStatusText() {
		switch (appInfo.getTariffState()) {
		case 2:
		case 3:
		case 4:
			downloadText.setText(getString(R.string.common_download_abnormal));
			break;
		default:
			if (appInfo.getSurplusActivateCode() > 0 && !TaskCenterManager.getInstance(this).isDownloadedSoft(appInfo)) {
				String content = "";
				switch (appInfo.getTypeLimit()) {
				case 1:
					content = getString(R.string.common_download_price_tl, appInfo.getSurplusActivateCode());
					break;
				case 2:
					content = getString(R.string.common_download_price_tp, appInfo.getSurplusActivateCode());
					break;
				case 3:
					content = getString(R.string.common_download_price_tr, appInfo.getSurplusActivateCode());
					break;
				default:
					content = getString(R.string.common_download_price, appInfo.getSurplusActivateCode());
					break;
				}
				Logger.logError(content);
				downloadText.setText(content);

				openText.setText(content);
			}
			break;
		}
	}

	/**
	 * Redraws the bottom bar from the manager's state code. Null means no download record: open,
	 * update or download is shown depending on whether the package and version are installed.
	 * Codes 1, 2 and 3 show the progress layout, 8 the retry button and 9 the status text. Code 5
	 * shows the pending label, or cancel while installing; 6, 4 and 10 fall back to the installed
	 * or download layout.
	 */
	private void updateDownloadState(Integer downloadState, boolean showProgress) {
		if (appInfo == null) {
			return;
		}
		String packageName = appInfo.getPackageName();
		if (packageName == null) {
			return;
		}
		Logger.logInfo("====detail downloadState = " + downloadState + "=====");
		hideAllActions();
		AppManager appManager = AppManager.getInstance(this);
		DownloadManager downloadManager = DownloadManager.getInstance(this);

		if (downloadState == null) {
			if (appManager.isPackageInstalled(packageName)) {
				idleLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);

				refreshInstallState();
				// When the target is this market app itself, no update button appears: it shows
				// open, or uninstall when the listed version is not the installed one.
				if (getPackageName().equals(appInfo.getPackageName())) {
					openView.setVisibility(View.VISIBLE);
					openText.setText(R.string.common_open);
					if (!appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
						openView.setVisibility(View.GONE);
						uninstallView.setVisibility(View.VISIBLE);
					}
				} else {
					updateView.setVisibility(View.VISIBLE);
					updateText.setText(getString(R.string.common_update));
					if (!updateEnabled) {
						updateView.setEnabled(false);
					} else {
						updateView.setEnabled(true);
					}

					// When the listed version is already installed, open replaces update.
					if (appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
						openView.setVisibility(View.VISIBLE);
						openText.setText(R.string.common_open);
						updateView.setVisibility(View.GONE);
						downloadView.setVisibility(View.GONE);
					}
				}
			} else {
				idleLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				downloadView.setVisibility(View.VISIBLE);
				refreshInstallState();

				// Tariff states 2 and 3 override the download label; otherwise remaining
				// activation codes pick a price label by getTypeLimit().
				if (appInfo.getTariffState() == 2 || appInfo.getTariffState() == 3) {
					downloadText.setText(getString(R.string.common_download_abnormal));
				} else if (appInfo.getSurplusActivateCode() > 0
						&& !TaskCenterManager.getInstance(this).isDownloadedSoft(appInfo)) {
					switch (appInfo.getTypeLimit()) {
					case 1:
						downloadText.setText(getString(R.string.common_download_price_tl,
								appInfo.getSurplusActivateCode()));
						break;
					case 2:
						downloadText.setText(getString(R.string.common_download_price_tp,
								appInfo.getSurplusActivateCode()));
						break;
					case 3:
						downloadText.setText(getString(R.string.common_download_price_tr,
								appInfo.getSurplusActivateCode()));
						break;
					default:
						downloadText.setText(getString(R.string.common_download_price,
								appInfo.getSurplusActivateCode()));
						break;
					}
				} else {
					downloadText.setText(getString(R.string.common_download));
				}
			}
		} else if (downloadState.intValue() == 2) {
			// Code 2 shows the pending label with the pause button; code 1 below shows live
			// progress with the same button.
			idleLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			showPauseButton();
			updateProgress(showProgress, true);
		} else if (downloadState.intValue() == 1) {
			idleLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			showPauseButton();
			updateProgress(showProgress, false);
		} else if (downloadState.intValue() == 3) {
			// Code 3 shows the resume button; its click handler calls retryDownload.
			idleLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			showStartButton();
			updateProgress(showProgress, false);
		} else if (downloadState.intValue() == 9) {
			// Code 9 shows only the status text in the idle layout.
			idleLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			statusText.setVisibility(View.VISIBLE);

			downloadView.setVisibility(View.GONE);
			pauseView.setVisibility(View.GONE);
			updateView.setVisibility(View.GONE);
			openView.setVisibility(View.GONE);
			uninstallView.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 8) {
			// Code 8 shows only the retry group, whose click calls retryDownload on the manager.
			resetProgress();
			idleLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			downloadView.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);

			pauseView.setVisibility(View.GONE);
			updateView.setVisibility(View.GONE);
			openView.setVisibility(View.GONE);
			uninstallView.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 5) {
			// Code 5 shows the pending label on the pause group, which installs the download when
			// tapped. While the manager reports installing, that button and update give way to
			// cancel.
			resetProgress();
			idleLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			statusText.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			if (appManager.isPackageInstalled(packageName)) {
				refreshInstallState();
				pauseView.setVisibility(View.VISIBLE);
				pauseText.setText(getString(R.string.common_state_pending));
				if (getPackageName().equals(appInfo.getPackageName())) {
					pauseView.setVisibility(View.VISIBLE);
					pauseText.setText(getString(R.string.common_state_pending));
				} else if (!updateEnabled) {
					updateView.setEnabled(false);
				} else {
					updateView.setEnabled(true);
				}
			} else {
				refreshInstallState();
				pauseView.setVisibility(View.VISIBLE);
				pauseText.setText(getString(R.string.common_state_pending));
			}
			if (downloadManager.isInstalling(appInfo.getAppId())) {
				pauseView.setVisibility(View.GONE);
				updateView.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
			} else {
				cancelView.setVisibility(View.GONE);
			}
		} else if (downloadState.intValue() == 6) {
			// Code 6 follows the installed layout without a version check on the package.
			idleLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			statusText.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			refreshInstallState();
			if (getPackageName().equals(appInfo.getPackageName())) {
				openView.setVisibility(View.VISIBLE);
				openText.setText(R.string.common_open);
				if (!appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
					uninstallView.setVisibility(View.VISIBLE);
					openView.setVisibility(View.GONE);
				}
			} else {
				updateView.setVisibility(View.VISIBLE);
				updateText.setText(getString(R.string.common_update));
				if (!updateEnabled) {
					updateView.setEnabled(false);
				} else {
					updateView.setEnabled(true);
				}
				if (appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
					openView.setVisibility(View.VISIBLE);
					openText.setText(R.string.common_open);
					updateView.setVisibility(View.GONE);
				}
			}
		} else if (downloadState.intValue() == 4 || downloadState.intValue() == 10) {
			// Codes 4 and 10 reset the bar, then show the installed layout or, for an uninstalled
			// package, the download button.
			resetProgress();
			if (appManager.isPackageInstalled(packageName)) {
				idleLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				statusText.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				refreshInstallState();
				if (getPackageName().equals(appInfo.getPackageName())) {
					openView.setVisibility(View.VISIBLE);
					openText.setText(R.string.common_open);
					if (!appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
						openView.setVisibility(View.GONE);
						uninstallView.setVisibility(View.VISIBLE);
					}
				} else {
					updateView.setVisibility(View.VISIBLE);
					updateText.setText(getString(R.string.common_update));
					if (!updateEnabled) {
						updateView.setEnabled(false);
					} else {
						updateView.setEnabled(true);
					}

					if (appManager.isVersionInstalled(packageName, appInfo.getVersionCode())) {
						openView.setVisibility(View.VISIBLE);
						openText.setText(R.string.common_open);
						updateView.setVisibility(View.GONE);
					}
				}
			} else {
				idleLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				downloadView.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				refreshInstallState();
			}
		}
	}

	/**
	 * The start and pause buttons share one slot in the progress layout, so showing one hides the
	 * other.
	 */
	private void showStartButton() {
		pauseButton.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
	}

	private void showPauseButton() {
		startButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the previous value in place when the package is not installed.
	 */
	protected void refreshUpdateEnabled() {
		if (AppManager.getInstance(this).isPackageInstalled(appInfo.getPackageName())) {
			updateEnabled = AppManager.getInstance(this).isUpdateEnabled(appInfo.getPackageName());
		}
	}

	@Override
	public void onInstallStart(long appId) {
		if (appId == appInfo.getAppId()) {
			refreshStateSafe(true);
		}
	}

	@Override
	public void onInstallEnd(long appId, boolean isRemove) {
		if (appId == appInfo.getAppId()) {
			refreshStateSafe(true);
		}
	}

	@Override
	public void onInstallCancel(long appId) {
		if (appId == appInfo.getAppId()) {
			refreshStateSafe(true);
		}
	}

	/**
	 * updateEnabled is refreshed before the redraw, so the update button uses the new value.
	 */
	@Override
	public void onPackageInstalled(PackageInfo packageInfo, boolean justUpdate) {
		if (appInfo.getPackageName().equals(packageInfo.packageName)) {
			refreshUpdateEnabled();
			refreshStateSafe(true);
		}
	}

	/**
	 * Blank package names are ignored; a removal of this app redraws the state.
	 */
	@Override
	public void onPackageRemoved(String packageName, boolean isUpdate) {
		if (StringUtils.isBlank(packageName)) {
			return;
		}
		if (packageName.equals(appInfo.getPackageName())) {
			refreshStateSafe(true);
		}
	}

	/**
	 * Every key is loaded; there is no skip condition.
	 */
	@Override
	public boolean needsLoad(Object key) {
		return true;
	}

	@Override
	public void onInformingCountChanged(int newPageId) {
	}

	/**
	 * Pages replies for the list through the same protocol class as the first load, filling the
	 * shared comment object and the page's output list.
	 */
	class CommentListAdapter extends MarketBaseListAdapter<AppCommentReplyInfo> {
		private AppCommentInfo commentInfo;

		public CommentListAdapter(MarketBaseActivity activity, List<? extends AppCommentReplyInfo> data,
				ListView listView, AppCommentInfo commentInfo) {
			super(activity, data, listView);
			this.commentInfo = commentInfo;
		}

		/**
		 * Returns the protocol's status code, which the base adapter reads as the paging result.
		 */
		@Override
		protected int getMoreData(List<AppCommentReplyInfo> out1, List<BannerInfo> infos, int page, int pageSize) {
			AppCommentDetailProtocol requestTask = null;
			if (detailType == 2) {
				requestTask = new UserMessageCommentDetailProtocol(getActivity());
			} else {
				requestTask = new AppCommentDetailProtocol(getActivity());
			}
			return requestTask.setInput(targetId, packageName, commentId, page, pageSize, sourceType)
					.setOutput(commentInfo, out1, page).request();
		}

		/**
		 * Type 3 rows become type 4 when the reply has a blank user id and tag and an anonymous
		 * device; getItemViewTypeCount adds one so the extra type can be recycled.
		 */
		@Override
		protected int getContentItemViewType(int position) {
			int dtype = super.getContentItemViewType(position);
			if (dtype == 3) {
				Object data = getItem(position);
				if (data instanceof AppCommentReplyInfo) {
					AppCommentReplyInfo reply = (AppCommentReplyInfo) data;
					// anonymous replies without user id and tag get their own row layout
					if (StringUtils.isBlank(reply.getUserId()) && StringUtils.isBlank(reply.getUserTag())
							&& reply.getDeviceInfo() != null && reply.getDeviceInfo().isAnonymous()) {
						return 4;
					}
				}
			}
			return dtype;
		}

		@Override
		protected int getItemViewTypeCount() {
			return super.getItemViewTypeCount() + 1;
		}

		/**
		 * Non-reply items get no holder. Anonymous rows use holder style 5 and others style 3,
		 * both padded 61dp left, 12dp right and 6dp top and bottom. A recycled holder only gets
		 * new data bound.
		 */
		@Override
		protected ImageItem getHolder(int pos, ImageItem convertView) {
			Object data = getItem(pos);
			if (!(data instanceof AppCommentReplyInfo)) {
				return null;
			}
			AppCommentInfo comment = (AppCommentInfo) data;
			AppCommentHolder item = null;
			if (getContentItemViewType(pos) == 4) {
				if (convertView == null) {
					item = new AppCommentHolder(getActivity(), comment, 5);
					int side = getActivity().dpToPx(12);
					int length = getActivity().dpToPx(6);
					item.getRootView().setPadding(getActivity().dpToPx(61), length, side, length);
				} else {
					item = (AppCommentHolder) convertView;
					item.setData(comment);
				}
			} else {
				if (convertView == null) {
					item = new AppCommentHolder(getActivity(), comment, 3);
					int side = getActivity().dpToPx(12);
					int length = getActivity().dpToPx(6);
					item.getRootView().setPadding(getActivity().dpToPx(61), length, side, length);
				} else {
					item = (AppCommentHolder) convertView;
					item.setData(comment);
				}
			}
			// Position, download flag and setup are applied to new and recycled holders alike.
			item.setPosition(pos, true);
			item.setNeedDownload(needDownload);
			item.setupHolder();
			return item;
		}
	}
}
