/*
 * Shows the invite-friends screen: a QR code, either an invite link or the user's invite code, and
 * a grid of share channels (SMS, Weixin chat and moments, QQ friend, Qzone, Weibo), each enabled
 * by its own share switch value in preferences. The channel list is built on a background thread
 * and handed to the grid through post2. A tap sends the share through that channel's SDK, or opens
 * dialog 6 offering to install the app when the channel is not marked installed. buildShareContent
 * assembles every message text and tracked link from preferences and task T3. Package callbacks
 * flip the installed flags, and task refreshes re-run the title-bar and panel updates.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.widget.InviteGridView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.ActionBar;
import unnamed.AndroidVersion;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import com.priravan.market.model.ShareConfigInfo;
import unnamed.DrawableCache;
import unnamed.DrawableUtils2;
import com.priravan.market.control.ResponseManager;
import unnamed.EventLogger;
import unnamed.ImageLoader4;
import com.priravan.market.net.protocol.GetInviteInstallInfoProtocol;
import unnamed.LoadingFrame;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.ShareListAdapter;
import com.priravan.market.util.StorageUtils;
import unnamed.StringUtils;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;

/**
 * 邀请好友安装的分享界面
 */
@SuppressLint("NewApi")
public class InviteInstallAnzhiActivity extends ActionBarActivity implements ActionBar.OnActionItemClickListener,
		ImageLoader4.ImageCallback, AppManager.PackageChangeListener, IUiListener, ResponseManager.OnWeiboRespListener,
		ResponseManager.OnWeixinRespListener, TaskCenterManager.OnTaskInfoDataRefreshObserver, NavigationTitleBar.OnNavigationListener
{
	private InviteGridView gridView; // 分享渠道列表
	private ShareListAdapter shareAdapter = null; // 分享渠道的Adapter
	private NavigationTitleBar actionBar;
	private AppManager appManager = null;
	/**
	 * Channels built by loadShareTargets and replaced on each call; null until that first runs,
	 * which both package callbacks check before iterating.
	 */
	private Vector<AppShareInfo> shareInfos;

	/**
	 * Set just before authorization starts; onActivityResult forwards results to ssoHandler only
	 * once this is true.
	 */
	private boolean weiboAuthStarted = false; // 是否已发起微博授权
	private SsoHandler ssoHandler; // SSO授权(微博)

	/**
	 * Weibo credentials read from preferences in authorizeWeibo; after a successful SSO login its
	 * fields are overwritten in place and saved back.
	 */
	private AccessTokenInfo accessToken;
	private AppPrefs config;
	/**
	 * Weibo app id and redirect URL, loaded on the first Weibo tap and reused by later taps and by
	 * authorizeWeibo.
	 */
	private ShareConfigInfo weiboAuthConfig = null;
	/**
	 * Recreated on each Weibo tap; shareWeibo and both send methods use whichever instance the
	 * latest tap created.
	 */
	private IWeiboShareAPI weiboApi;

	/**
	 * Assigned in buildInviteView only when a QR code is to be shown, so showDrawable ignores
	 * images while this is null.
	 */
	private volatile ImageView iconView = null;

	/**
	 * Toggled by refreshInviteState: the primary panel holds the invite link, the secondary one
	 * holds codeText with the invite code.
	 */
	private View primaryPanel = null;
	private View secondaryPanel = null;
	private TextView codeText = null;

	/**
	 * Weixin thumbnail written by the background loader in the tap handler and read by the share
	 * call that follows it.
	 */
	private Drawable thumbnail = null;

	/**
	 * Watches the SMS provider after an SMS share; unregistered when a new SMS tap replaces it and
	 * in onDestroy.
	 */
	private ResponseManager.ShareSmsObserver smsObserver = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so config is already set if the base class builds the
		// action bar or content during that call.
		config = AppPrefs.getInstance(this);
		super.onCreate(savedInstanceState);

		appManager = AppManager.getInstance(this);
		// Install and stop events arrive at onPackageChanged and onPackageStateChanged; removed
		// again in onDestroy.
		appManager.addPackageChangeListener(this);

		// Task refresh events re-run initViews and refreshInviteState; unregistered in onDestroy.
		TaskCenterManager.getInstance(this).regsiterTaskInfoDataRefreshObserver(this);
	}

	@Override
	public ActionBar createActionBar()
	{
		// Builds the title bar: items -1 and -4 are hidden, and item -5 is added as the
		// description entry whose visibility initViews sets from task T3.
		actionBar = new NavigationTitleBar(this);
		actionBar.setOnNavigationListener(this);
		actionBar.setTitle(getThemeString(R.string.title_invite_anzhi)); // 设置标题
		actionBar.setItemVisibility(-1, View.GONE);
		actionBar.setItemVisibility(-4, View.GONE);
		// Back navigation finishes the activity.
		actionBar.setOnNavigationListener(new NavigationTitleBar.OnNavigationListener()
		{
			@Override
			public void onNavigate()
			{
				finish();
			}
		});
		actionBar.addActionItem(-5, null, getString(R.string.description));
		// Taps on the description item arrive at onActionItemClick.
		actionBar.setOnActionItemClickListener(this);

		// Called here because actionBar has just been assigned; initViews returns early while it
		// is null.
		initViews();

		return actionBar;
	}

	/**
	 * Shows the description item only while task T3 exists; runs once when the bar is built and
	 * again after each task refresh.
	 */
	private void initViews()
	{
		if (actionBar == null)
			return;

		TaskInfo task = TaskCenterManager.getInstance(this).getTaskInfo("T3");
		if (task == null)
		{
			actionBar.setItemVisibility(-5, View.GONE);
		}
		else
		{
			actionBar.setItemVisibility(-5, View.VISIBLE);
		}
	}

	/**
	 * Chooses the visible panel from task T3 and the sign-in state; does nothing until
	 * buildInviteView has found both panels, and the code text is set only when codeText was
	 * found.
	 */
	private void refreshInviteState()
	{
		TaskInfo task = TaskCenterManager.getInstance(this).getTaskInfo("T3");
		// The invite-code panel replaces the primary panel only for a signed-in user (isAnonymous()
		// is false) whose task T3 carries a non-empty code.
		if (task != null && !AppPrefs.getInstance(this).isAnonymous() && !StringUtils.isEmpty(task.getExepand()) )
		{
			if (primaryPanel != null && secondaryPanel != null) {
				primaryPanel.setVisibility(View.GONE);

				if (codeText != null)
				{
					codeText.setText(task.getExepand());
				}

				secondaryPanel.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (primaryPanel != null && secondaryPanel != null) {
				primaryPanel.setVisibility(View.VISIBLE);
				secondaryPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActionItemClick(View view)
	{
		// 任务说明
		Intent intent = new Intent(this, TaskDescriptionActivity.class);
		// The description screen is opened with EXTRA_TYPE_DESC set to 1.
		intent.putExtra("EXTRA_TYPE_DESC", 1);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// primaryPanel is null until buildInviteView has run, so focus is requested only once the
		// content exists.
		if (primaryPanel != null)
			primaryPanel.requestFocus();
	}

	@Override
	protected void onDestroy()
	{
		// Removes every listener and observer this activity registered, so none of them can call
		// back into the destroyed activity.
		super.onDestroy();
		AppManager.getInstance(this).removePackageChangeListener(this);
		TaskCenterManager.getInstance(this).unregsiterTaskInfoDataRefreshObserver(this);
		if (smsObserver != null)
		{
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	@Override
	public View createContentView3()
	{
		// loadContent may send the invite-info request and always reports success;
		// shouldShowContent always returns true, so the view from buildInviteView is shown whether
		// or not a request was sent.
		LoadingFrame loadingFrame = new LoadingFrame(this) {
			@Override
			public boolean loadContent(View contentView) {

				do {
					// The invite info is requested only for a signed-in user whose stored
					// timestamp is still 0, that is, at most until one response is saved.
					if (!config.isAnonymous() && config.getInviteInstallInfoTimestamp() == 0l)
					{
						GetInviteInstallInfoProtocol req = new GetInviteInstallInfoProtocol(InviteInstallAnzhiActivity.this);
						req.request();
					}
				} while(false);

				return true;
			}

			@Override
			public View createContentView() {
				return buildInviteView();
			}

			@Override
			public boolean shouldShowContent() {
				return true;
			}
		};
		loadingFrame.load();
		return loadingFrame;

	}

	/**
	 * Inflates the layout, shows the QR code, wires the link panel, fills the code panel and
	 * starts the share list. Order matters: refreshInviteState needs both panels and codeText
	 * found first, and loadShareTargets needs gridView assigned.
	 */
	private View buildInviteView() {

		View contentView = inflateView(R.layout.layout_invite_install_anzhi);

		String qrcodeUrl = config.getInviteInstallInfoUrlQrcode();
		do {
			// The QR code is shown only to signed-in users. It is looked up in the memory cache,
			// then the disk cache, then fetched asynchronously.
			if (!config.isAnonymous() && !StringUtils.isEmpty(qrcodeUrl)) {
				iconView = (ImageView)contentView.findViewById(R.id.invite_logo);
				Drawable drawable = DrawableCache.getSmallDrawable(qrcodeUrl);
				if (null == drawable) {
					// The disk-cache key is the URL's hashCode as a decimal string, the same key
					// loadCachedIcon and buildImageObject use.
					drawable = ImageLoader4.loadIcon(this, String.valueOf(qrcodeUrl.hashCode()), false);
					// On a miss in both caches the loader gets this activity as its callback, so
					// needsLoad, the loading and error drawables and showDrawable below serve this
					// request.
					if (null == drawable)
						ImageLoader4.getInstance(this).display(qrcodeUrl, this);
					else
						showDrawable(qrcodeUrl, drawable);
				} else {
					showDrawable(qrcodeUrl, drawable);
				}
			}
		} while(false);

		/* Primary Panel */
		 primaryPanel = contentView.findViewById(R.id.primary_panel);

		final TextView linkView = (TextView)primaryPanel.findViewById(R.id.invite_link);
		if (null != linkView) {
			linkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = linkView.getText().toString();
					if (!StringUtils.isEmpty(url)) {
						Uri uri = Uri.parse("http://" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// startActivity throws ActivityNotFoundException when no app handles the
						// view intent; that case is logged rather than raised.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Logger.logException(e);
						}
					}
				}
			});
		}

		/* Secondary Panel */
		secondaryPanel = contentView.findViewById(R.id.secondary_panel);
		// secondaryPanel is used without a null check, so the layout must contain it.
		codeText = (TextView)secondaryPanel.findViewById(R.id.invite_code);
		refreshInviteState();

		gridView = (InviteGridView)contentView.findViewById(R.id.grid);
		// The list is built off the UI thread, so the grid has no adapter until the posted
		// showShareGrid runs.
		loadShareTargets();

		return contentView;
	}

	/**
	 * Builds channels in a fixed order: Weixin chat (switch 1), Weixin moments (2), QQ friend (4),
	 * Qzone (8), Weibo (16) and SMS (32). The checked flag means the target app is installed;
	 * setPackageName receives the display label and setAppName the icon URL.
	 */
	private final void loadShareTargets()
	{
		BackgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// A fresh list is assigned before it is filled; the package callbacks treat a null
				// list as not loaded yet.
				shareInfos = new Vector<AppShareInfo>();
				if (config.isShareSwitchOn(1))
				{
					AppShareInfo weixinShareInfo = new AppShareInfo();
					// Both Weixin channels test the same package, so they are checked or unchecked
					// together; the QQ and Qzone pair works the same way.
					if (appManager.isInstalled("com.tencent.mm"))
					{
						weixinShareInfo.setChecked(true);
					}
					weixinShareInfo.setPackageName(getThemeString(R.string.name_weixin_friend));
					weixinShareInfo.setShareType(3);

					weixinShareInfo.setAppName(config.getWeixinConfig().getIconUrl1());
					shareInfos.add(weixinShareInfo);
				}

				if (config.isShareSwitchOn(2))
				{
					AppShareInfo weixinImgShareInfo = new AppShareInfo();
					if (appManager.isInstalled("com.tencent.mm"))
					{
						weixinImgShareInfo.setChecked(true);
					}

					weixinImgShareInfo.setPackageName(getThemeString(R.string.name_weixin_circle));
					weixinImgShareInfo.setShareType(4);
					weixinImgShareInfo.setAppName(config.getWeixinConfig().getIconUrl2());
					shareInfos.add(weixinImgShareInfo);
				}

				if (config.isShareSwitchOn(4))
				{
					AppShareInfo qrShareInfo = new AppShareInfo();
					if (appManager.isInstalled("com.tencent.mobileqq"))
					{
						qrShareInfo.setChecked(true);
					}
					qrShareInfo.setPackageName(getThemeString(R.string.name_qq_friend));
					qrShareInfo.setShareType(6);
					qrShareInfo.setAppName(config.getQqZoneShareConfig().getIconUrl2());
					shareInfos.add(qrShareInfo);
				}

				if (config.isShareSwitchOn(8))
				{
					AppShareInfo qrImgShareInfo = new AppShareInfo();
					if (appManager.isInstalled("com.tencent.mobileqq"))
					{
						qrImgShareInfo.setChecked(true);
					}
					qrImgShareInfo.setPackageName(getThemeString(R.string.name_qq_qzone));
					qrImgShareInfo.setShareType(2);
					qrImgShareInfo.setAppName(config.getQqZoneShareConfig().getIconUrl1());
					shareInfos.add(qrImgShareInfo);
				}

				if (config.isShareSwitchOn(16))
				{
					AppShareInfo wbShareInfo = new AppShareInfo();
					if (appManager.isInstalled("com.sina.weibo"))
					{
						wbShareInfo.setChecked(true);
					}
					wbShareInfo.setPackageName(getThemeString(R.string.name_weibo));
					wbShareInfo.setShareType(1);
					wbShareInfo.setAppName(config.getSinaShareConfig().getIconUrl1());
					shareInfos.add(wbShareInfo);
				}

				if (config.isShareSwitchOn(32))
				{
					// 判断是否有发短信工具
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
					smsIntent.setData(Uri.parse("smsto://1000"));
					smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					List<ResolveInfo> infos = getPackageManager().queryIntentActivities(smsIntent, 0);

					do {

						if (null == infos || infos.size() <= 0) {
							break;
						}

						int index = 0;
						for (; index < infos.size(); ++index)
						{
							ResolveInfo info = infos.get(index);

							if (null == info.activityInfo) {
								continue;
							}

							// 排除该包名的短信应用
							if ("com.huawei.appmarket".equals(info.activityInfo.packageName)) {
								continue;
							}

							ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;

							// 只使用系统自带的短信应用
							if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								AppShareInfo smsInfo = new AppShareInfo();
								// The app's label becomes the channel name, and its ResolveInfo is
								// kept so the tap handler can address that exact activity.
								smsInfo.setPackageName(applicationInfo.loadLabel(getPackageManager()).toString());
								smsInfo.setResolveInfo(info);
								smsInfo.setChecked(true);
								smsInfo.setShareType(0);
								shareInfos.add(smsInfo);
								break;
							}

							continue;
						}

					} while(false);
				}
				
				// The finished list is handed to showShareGrid through post2; the grid is only
				// touched there.
				post2(new Runnable() {
					@Override
					public void run() {
						showShareGrid(shareInfos);
					}
				});
			}
		});
	}

	/**
	 * 显示所有分享渠道
	 */
	private void showShareGrid(final Vector<AppShareInfo> shareInfos)
	{

		shareAdapter = new ShareListAdapter(this, shareInfos);
		gridView.setAdapter(shareAdapter);
		gridView.setVerticalSpacing(dpToPx(32));
		gridView.setSelector(getDrawableRes(R.drawable.selectable_background_anzhi));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Bundle bundle = new Bundle();
				// position indexes the same Vector the adapter was built from.
				final AppShareInfo info = shareInfos.get(position);
				do
				{
					switch (info.getShareType())
					{
						// SMS: sends through ACTION_SEND aimed at the resolved system SMS
						// activity, putting the message in both EXTRA_TEXT and sms_body so it is
						// filled whichever key the app reads.
						case 0:
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);

							intent.setType("text/plain");
							// buildShareContent(false, 0) gives the share text followed by the SMS
							// link, which is chosen by sign-in state.
							String msg = buildShareContent(false, 0);
							intent.putExtra(Intent.EXTRA_TEXT, msg);
							intent.putExtra("sms_body", msg);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setComponent(new ComponentName(info.getResolveInfo().activityInfo.packageName,
									info.getResolveInfo().activityInfo.name));
							startActivity(intent);
							// After the SMS app opens, a content observer on ResponseManager.URI_SMS
							// watches for the send. Each SMS tap replaces the previous observer.
							if (smsObserver != null)
								getContentResolver().unregisterContentObserver(smsObserver);
							smsObserver = new ResponseManager.ShareSmsObserver(InviteInstallAnzhiActivity.this);
							getContentResolver().registerContentObserver(
									ResponseManager.URI_SMS, true,
									smsObserver);
							break;
						}
						// Weixin chat: the cover image is loaded on the background executor, then
						// shareToWeixin sends; when AndroidVersion.needsMainThreadPost() is true
						// the send is posted instead of running on the loader thread. Without
						// Weixin installed, dialog 6 offers to install it.
						case 3:
						{
							if (info.isChecked())
							{
								BackgroundExecutor.execute(new Runnable() {

									@Override
									public void run() {

										// Cleared first so a failed load sends no thumbnail rather
										// than the one left from an earlier tap.
										thumbnail = null;

										String coverUrl = config.getShareInviteUrlAnzhi();
										if (!StringUtils.isEmpty(coverUrl)) {
											thumbnail = loadCachedIcon(coverUrl);
										}

										if (AndroidVersion.needsMainThreadPost()) {

											post2(new Runnable() {
												@Override
												public void run() {
													shareToWeixin(info, thumbnail);
												}
											});

										} else {

											shareToWeixin(info, thumbnail);
										}
									}
								});
							}
							else
							{
								bundle.putString("EXTRA_SHARE_APP_NAME", getThemeString(R.string.name_weixin));
								bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
								showDialogSafe(6, bundle);
							}
							break;
						}
						// Weibo: if creating the API throws, the client lacks API support, or it
						// reports level 10350, dialog 6 shows the update message with
						// SHARE_WEIBO_ERROR 2; a missing client shows the not-installed message
						// with error 1.
						case 1:
						{
							if (info.isChecked())
							{
								boolean supportApi = false;
								if (weiboAuthConfig == null)
									weiboAuthConfig = config.getSinaShareConfig();

								try
								{
									weiboApi = WeiboShareSDK.createWeiboAPI(InviteInstallAnzhiActivity.this,
											weiboAuthConfig.getAppId());
									supportApi = weiboApi.isWeiboAppSupportAPI();
								}
								catch (Exception ex)
								{
									Logger.logError("Weibo Environment Not support!");
								}

								// supportApi is true only when createWeiboAPI succeeded, so
								// weiboApi is not null whenever the level check runs.
								if (supportApi
										&& weiboApi.getWeiboAppSupportAPI() != 10350)
								{
									weiboApi.registerApp(); // 注册App到微博
									// Authorization runs on the background executor; it either
									// shares at once with a valid stored token or starts SSO.
									BackgroundExecutor.execute(new Runnable() {
										@Override
										public void run() {
											weiboAuthStarted = true;
											authorizeWeibo(info);
										}
									});
								}
								else
								{
									EventLogger.getInstance(getApplicationContext()).logEvent(
											"WEIBO_SHARE", 2);
									// 当前微博客户端版本不支持分享，请更新到最新客户端
									bundle.putString("EXTRA_SHARE_APP_NAME",
											getThemeString(R.string.name_weibo_));
									bundle.putString(
											"EXTRA_SHARE_APP_PKG",
											"com.sina.weibo");
									bundle.putInt(
											"SHARE_WEIBO_ERROR",
											2);
									showDialogSafe(
											6,
											bundle);
								}
							}
							else
							{
								bundle.putString(
										"EXTRA_SHARE_APP_NAME",
										getThemeString(R.string.name_weibo_));
								bundle.putString("EXTRA_SHARE_APP_PKG",
										"com.sina.weibo");
								bundle.putInt("SHARE_WEIBO_ERROR",
										1);
								showDialogSafe(6,
										bundle);
							}
							break;
						}
						case 6:
						{
							// QQ friend: a Tencent instance is built from the configured app id,
							// turned into a string by concatenation, before the installed check.
							final Tencent mTencent = Tencent.createInstance(""
									+ config.getQqZoneShareConfig().getAppId(), InviteInstallAnzhiActivity.this);
							if (info.isChecked())
							{
								shareToQQ(info, mTencent);
							}
							else
							{
								bundle.putString("EXTRA_SHARE_APP_NAME",
										getThemeString(R.string.name_qq));
								bundle.putString("EXTRA_SHARE_APP_PKG",
										"com.tencent.mobileqq");
								showDialogSafe(6,
										bundle);
							}
							break;
						}
						// Weixin moments: same flow as the chat case; shareToWeixin picks the
						// timeline scene from type 4.
						case 4:
						{
							if (info.isChecked())
							{
								BackgroundExecutor.execute(new Runnable() {

									@Override
									public void run() {

										thumbnail = null;

										String coverUrl = config.getShareInviteUrlAnzhi();
										if (!StringUtils.isEmpty(coverUrl)) {
											thumbnail = loadCachedIcon(coverUrl);
										}

										if (AndroidVersion.needsMainThreadPost()) {

											post2(new Runnable() {
												@Override
												public void run() {
													shareToWeixin(info, thumbnail);
												}
											});

										} else {

											shareToWeixin(info, thumbnail);
										}
									}
								});
							}
							else
							{
								bundle.putString("EXTRA_SHARE_APP_NAME",
										getThemeString(R.string.name_weixin));
								bundle.putString("EXTRA_SHARE_APP_PKG",
										"com.tencent.mm");
								showDialogSafe(6,
										bundle);
							}
							break;
						}
						// Qzone: same as the QQ friend case but shared through shareToQzone.
						case 2:
						{
							final Tencent mTencent = Tencent.createInstance(""
									+ config.getQqZoneShareConfig().getAppId(), InviteInstallAnzhiActivity.this);
							if (info.isChecked())
							{
								shareToQzone(info, mTencent);

							}
							else
							{
								bundle.putString("EXTRA_SHARE_APP_NAME",
										getThemeString(R.string.name_qq));
								bundle.putString("EXTRA_SHARE_APP_PKG",
										"com.tencent.mobileqq");
								showDialogSafe(6,
										bundle);
							}
							break;
						}
					}
				}
				while (false);

				// Logs the tapped channel even when the tap only opened the install dialog; each
				// type has its own code, for example type 3 logs 3, type 1 logs 6 and SMS logs 7.
				switch (info.getShareType()) {
					case 3:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								3);
						break;
					case 1:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								6);
						break;
					case 2:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								4);
						break;
					case 4:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								2);
						break;
					case 6:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								5);
						break;
					case 0:
						EventLogger.getInstance(getApplicationContext()).logEvent(
								"SHARE_INVITE",
								7);
						break;
					default:
						break;
				}

			}
		});

		EventLogger.getInstance(getApplicationContext()).logEvent(
				"SHARE_INVITE",
				1);
	}

	/**
	 * Dialog 6 says the chosen app is not installed, or with SHARE_WEIBO_ERROR 2 that Weibo needs
	 * updating; its install button opens the details page for that package with automatic download
	 * requested.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args)
	{
		switch (id)
		{
			case 6:
			{
				// args is the Bundle given to showDialogSafe; when SHARE_WEIBO_ERROR is absent
				// getInt returns 0, which selects the not-installed text.
				String name = args.getString("EXTRA_SHARE_APP_NAME");
				final String packageName = args.getString("EXTRA_SHARE_APP_PKG");
				MarketDialog.Builder builder = new MarketDialog.Builder(this);
				builder.setTitle(getThemeString(R.string.dialog_text)).setButtonsVisible(true);
				if (args.getInt("SHARE_WEIBO_ERROR") == 2)
				{
					builder.setTextContent(formatThemeString(R.string.check_weibo_client_update_, new Object[] { name }));
				}
				else
				{
					builder.setTextContent(formatThemeString(R.string.not_installed_, new Object[] { name }));
				}

				builder.setNegativeButtonText(R.string.btn_cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dismissManagedDialog(6);
							}
						});

				// 跳转至详情页面
				final String APP_NAME = name;
				final String APP_PKG = packageName;
				builder.setPositiveButtonText(
						getThemeString(R.string.install)).setPositiveButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										Intent intent = new Intent(InviteInstallAnzhiActivity.this,
										        AppDetailsActivity.class);
										AppInfo currentClickedApp = new AppInfo();
										currentClickedApp.setPackageName(APP_PKG);
										currentClickedApp.setAppName(APP_NAME);
										currentClickedApp.setSrcPosition(0);
										intent.putExtra("EXTRA_DATA", currentClickedApp);
										intent.putExtra("EXTRA_DATA_TYPE", 2);

										// 自动下载
										intent.putExtra("EXTRA_AUTODOWN", 1);

										startActivity(intent);
									}
								});
				return builder.create();
			}
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * Sends a webpage share: the tracked link from buildShareContent(true, type) is the page URL,
	 * the share text the description, and an optional thumbnail is compressed into thumbData. Type
	 * 3 targets the chat scene and type 4 the timeline; any other type leaves scene at its
	 * default. Replies reach onWeixinResp through ResponseManager.
	 */
	private void shareToWeixin(final AppShareInfo info, final Drawable thumbnail)
	{
		ResponseManager.getInstance().setWeixinRespListener(this);

		int type = info.getShareType();
		String msg = buildShareContent(false, type);

		final ShareConfigInfo data = config.getWeixinConfig();

		IWXAPI api = WXAPIFactory.createWXAPI(this, data.getAppId(), true);
		api.registerApp(data.getAppId());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareContent(true, type);
		WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
		mediaMessage.title = getString(com.qq.e.R.string.app_name);
		mediaMessage.description = msg;

		if (null != thumbnail)
			mediaMessage.thumbData = DrawableUtils2.compressBitmap(
					DrawableUtils2.drawableToBitmap(thumbnail));

		mediaMessage.mediaObject = webpage;

		SendMessageToWX.Req sendMessageToWX = new SendMessageToWX.Req();
		// The transaction id is market: plus the current time in milliseconds, so two requests in
		// the same millisecond would share an id.
		sendMessageToWX.transaction = "market:" + System.currentTimeMillis();
		sendMessageToWX.message = mediaMessage;

		if (type == 3)
		{
			sendMessageToWX.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else if (type == 4)
		{
			sendMessageToWX.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(sendMessageToWX);
	}

	/**
	 * Returns the disk-cached image stored under the URL's hashCode key, otherwise calls
	 * loadUrlDrawable with the URL and that same key; the result can be null. The share paths call
	 * this on the background executor.
	 */
	private Drawable loadCachedIcon(final String coverUrl) {
		String key = String.valueOf(coverUrl.hashCode());
		Drawable drawable = ImageLoader4.loadIcon(InviteInstallAnzhiActivity.this, key, false);
		return drawable == null ? ImageLoader4.loadUrlDrawable(
				InviteInstallAnzhiActivity.this, key, coverUrl, false) : drawable;
	}

	/**
	 * Sends a req_type 1 QQ share with the app name as title and app name, the share text as
	 * summary, the tracked link as target and the configured cover URL as image; results reach the
	 * empty IUiListener methods. A type other than 6 sends nothing.
	 */
	private void shareToQQ(AppShareInfo info, Tencent mTencent)
	{
		Bundle params = new Bundle();
		if (info.getShareType() == 6)
		{
			params.putInt("req_type", 1);
			params.putString("title", getString(com.qq.e.R.string.app_name));

			String msg = buildShareContent(false, 6);
			params.putString("summary", msg);
			params.putString("targetUrl",
					buildShareContent(true, info.getShareType()));
			params.putString("imageUrl", config.getShareInviteUrlAnzhi());
			params.putString("appName", getString(com.qq.e.R.string.app_name));
			mTencent.shareToQQ(this, params, this);
		}

	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone(AppShareInfo info, Tencent mTencent)
	{

		// Same fields as the QQ share, except imageUrl is a list holding the single cover URL; a
		// type other than 2 sends nothing.
		final Bundle params = new Bundle();
		if (info.getShareType() == 2)
		{
			params.putInt("req_type", 1);
			params.putString("title", getString(com.qq.e.R.string.app_name));
			String summary = buildShareContent(false, 2);
			params.putString("summary", summary);
			params.putString("targetUrl",
					buildShareContent(true, info.getShareType()));

			ArrayList<String> imageUrls = new ArrayList<String>();
			String iconPath = config.getShareInviteUrlAnzhi();
			imageUrls.add(iconPath);
			params.putStringArrayList("imageUrl", imageUrls);
			mTencent.shareToQzone(this, params, this);
		}
	}

	/**
	 * Runs on the background executor. A stored token that passes isWeiboTokenValid shares
	 * straight away; otherwise SSO starts with the listed scopes, its result comes back through
	 * onActivityResult into ssoHandler and then the listener below. Both paths share text plus
	 * image.
	 */
	private void authorizeWeibo(AppShareInfo info)
	{
		ResponseManager.getInstance().setWeiboRespListener(this);
		accessToken = config.getSinaAuthInfo();
		if (isWeiboTokenValid())
		{
			shareWeibo(true, true, false, false, false, false);
			return;
		}

		AuthInfo weiboAuthInfo = new AuthInfo(this, weiboAuthConfig.getAppId(),
				weiboAuthConfig.getRedirectUrl(),
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, weiboAuthInfo);
		ssoHandler.authorize(new WeiboAuthListener()
		{

			@Override
			public void onWeiboException(WeiboException arg0)
			{
				showToast(getThemeString(R.string.authorization_weibo_fail),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel()
			{
				showToast(getThemeString(R.string.cancel_authorization_weibo),
						Toast.LENGTH_SHORT);
			}

			@SuppressLint("NewApi")
			@Override
			public void onComplete(Bundle values)
			{
				// 从 Bundle 中解析 Token
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				// Only a session-valid token is saved and followed by the share; a failure shows
				// the code from the bundle when one is present and is otherwise silent.
				if (accessToken.isSessionValid())
				{
					// 微博授权success
					InviteInstallAnzhiActivity.this.accessToken.setRefreshToken(accessToken.getUid());
					InviteInstallAnzhiActivity.this.accessToken.setAccessToken(accessToken.getToken());
					InviteInstallAnzhiActivity.this.accessToken.setExpireTime(accessToken.getExpiresTime());
					// Refresh time is set to now, so isWeiboTokenValid measures the stored expire
					// time from this moment.
					InviteInstallAnzhiActivity.this.accessToken.setRefreshTime(System.currentTimeMillis());
					config.setSinaAuthInfo(InviteInstallAnzhiActivity.this.accessToken);
					shareWeibo(true, true, false, false, false, false);
				}
				else
				{
					// 授权失败时显示错误码
					String code = values.getString("code");
					if (code != null)
					{
						showToast(getThemeString(R.string.weibo_auth_failed) + ", " + code,
								Toast.LENGTH_SHORT);
					}
				}
			}

		});
	}

	/**
	 * Valid while now minus refreshTime is at most expireTime; an empty token or a zero field
	 * means invalid. For example refreshTime 1000 and expireTime 5000 give true at now 5500 (4500
	 * elapsed) and false at 7000 (6000 elapsed).
	 */
	private boolean isWeiboTokenValid()
	{
		String token = accessToken.getAccessToken();
		long expiresIn = accessToken.getExpireTime();
		long refreshTime = accessToken.getRefreshTime();
		if (StringUtils.isEmpty(token) || expiresIn == 0 || refreshTime == 0)
		{
			return false;
		}

		if ((System.currentTimeMillis() - refreshTime) <= expiresIn)
		{
			return true;
		}

		return false;
	}

	/**
	 * Picks the request form by the client's API level: 10351 and above use the multi-message
	 * request, lower levels the single-message one, and a client without API support gets a toast.
	 * The callers here set only the text and image flags.
	 */
	private void shareWeibo(boolean text, boolean image, boolean multimedia, boolean music,
			boolean web, boolean video)
	{
		if (weiboApi.isWeiboAppSupportAPI())
		{
			if (weiboApi.getWeiboAppSupportAPI() >= 10351)
			{
				sendWeiboMultiMessage(text, image, multimedia, music, web, video);
			}
			else
			{
				sendWeiboMessage(text, image, multimedia, music, web);
			}
		}
		else
		{
			showToast(getThemeString(R.string.weibo_version_error), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A single message holds one media object, so a built image replaces the text set first, and
	 * the text goes out only when no image is built; with an image requested, building and sending
	 * both happen on the background executor.
	 */
	private void sendWeiboMessage(boolean hasText, boolean hasImage, boolean hasMultimedia,
			boolean hasMusic, boolean hasWeb)
	{
		final WeiboMessage message = new WeiboMessage();
		if (hasText)
		{
			message.mediaObject = buildTextObject();
		}

		if (hasImage)
		{
			BackgroundExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					ImageObject imageObject = buildImageObject();
					if (imageObject != null)
						message.mediaObject = imageObject;

					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = message;
					weiboApi.sendRequest(InviteInstallAnzhiActivity.this, request);
				}
			});
		}
		else
		{

			// 3. 发送请求消息到微博，唤起微博分享界面
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = message;
			weiboApi.sendRequest(InviteInstallAnzhiActivity.this, request);
		}
	}

	/**
	 * The multi-message keeps text and image side by side; the image is optional and the request
	 * is sent either way.
	 */
	private void sendWeiboMultiMessage(boolean hasText, boolean hasImage, boolean hasMultimedia,
			boolean hasMusic, boolean hasWeb, boolean hasVideo)
	{
		final WeiboMultiMessage message = new WeiboMultiMessage();
		if (hasText)
		{
			message.textObject = buildTextObject();
		}

		if (hasImage)
		{

			BackgroundExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					ImageObject imageObject = buildImageObject();
					if (imageObject != null)
						message.imageObject = imageObject;

					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = message;
					weiboApi.sendRequest(InviteInstallAnzhiActivity.this, request);
				}
			});
		}
		else
		{
			// 3. 发送请求消息到微博，唤起微博分享界面
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			weiboApi.sendRequest(InviteInstallAnzhiActivity.this, request);
		}
	}

	/**
	 * Weibo text is the type 1 share text, which already ends with the Weibo-tagged link.
	 */
	private TextObject buildTextObject()
	{
		TextObject textObject = new TextObject();
		textObject.text = buildShareContent(false, 1);
		return textObject;
	}

	/**
	 * Returns null unless the cover is a BitmapDrawable and its cache file under the hashCode key
	 * exists, is non-empty and is at most 10485760 bytes (10 MiB). imageData is the bitmap
	 * re-encoded as PNG at quality 100, and imagePath names that cache file.
	 */
	private ImageObject buildImageObject()
	{
		String coverUrl = config.getShareInviteUrlAnzhi();
		Drawable drawable = loadCachedIcon(coverUrl);
		if (drawable == null || !(drawable instanceof BitmapDrawable))
			return null;

		ImageObject imageObject = new ImageObject();
		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		BitmapFactory.decodeStream(new ByteArrayInputStream(stream
				.toByteArray()));
		byte data[] = stream.toByteArray();
		try
		{
			stream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		imageObject.imageData = data;
		imageObject.imagePath = StorageUtils.getIconCacheOrSDCardPath(getBaseContext(),
				String.valueOf(coverUrl.hashCode()));
		try
		{
			File file = new File(imageObject.imagePath);
			if (!file.exists() || file.length() == 0)
				return null;

			if (file.length() > 10485760L)
				return null;
		}
		catch (Exception ex)
		{
			return null;
		}

		File file = new File(imageObject.imagePath);
		if (file.exists() && file.length() != 0 && file.length() <= 10485760L)
			return imageObject;

		return null;
	}

	/**
	 * With shouldAppendUrl true it returns only the tracked link; with false it returns the share
	 * text followed directly by that link, built by a recursive call.
	 */
	private final String buildShareContent(boolean shouldAppendUrl, int type)
	{
		String content = "";
		// This local shadows the config field; the sign-in checks in the SMS branch and the text
		// branch read the field, the rest read this local.
		AppPrefs config = AppPrefs.getInstance(this);
		if (shouldAppendUrl)
		{
			// SMS uses the anonymous or signed-in SMS URL, every other type the general share URL.
			// An empty value falls back to a fixed URL ending in this app's package name; a
			// configured one gets the package name through String.format, filling its first %s.
			String host = null;
			if ( type == 0 ){
				if ( this.config.isAnonymous()) {
					host = config.getShareInviteUrlSms();
				} else {
					host = config.getInviteInstallInfoUrlSms();
				}
			} else {
				host = config.getShareInviteUrl();
			}

			if (StringUtils.isEmpty(host))
			{
				host = "http://www.market.example/pkg/" + getPackageName();
			}
			else
			{
				host = String.format(host, getPackageName());
			}

			// Picks ? when the URL has no query yet and & otherwise, then azfrom names the
			// channel; a base without ? and type 3 gives base?azfrom=weixinfriend. SMS gets no
			// azfrom, so its link ends in the bare separator.
			int pos = host.indexOf("?");
			host += (pos == -1) ? "?" : "&";

			switch (type)
			{
				case 1:
				{
					host += "azfrom=weibo";
					break;
				}
				case 3:
				{
					host += "azfrom=weixinfriend";
					break;
				}
				case 4:
				{
					host += "azfrom=weixincircle";
					break;
				}
				case 2:
				{
					host += "azfrom=qqzone";
					break;
				}
				case 6:
				{
					host += "azfrom=qqfriend";
					break;
				}
			}

			// Only logged-in, non-SMS links carry the inviter pid, and the invite code only when
			// task T3 holds a non-empty extra.
			if (!config.isAnonymous() && (type != 0)) {
				host += "&azinvitepid=" + config.getPID();
				TaskInfo task = TaskCenterManager.getInstance(this).getTaskInfo("T3");
				if (task != null && !StringUtils.isEmpty(task.getExepand()))
				{
					host += "&azinvitecode=" + task.getExepand();
				}
			}

			content = host;
		}
		else
		{

			// Anonymous users get the configured share text or the default; the switch below
			// leaves content unchanged for every type.
			if (this.config.isAnonymous()) {

				content = config.getShareInviteText();
				if (StringUtils.isEmpty(content))
					content = defaultShareText(type);

				switch (type)
				{
					case 1:
					{
						break;
					}
					case 3:
					{
						break;
					}
					case 4:
					{
						break;
					}
					case 2:
					{
						break;
					}
					case 6:
					{
						break;
					}
				}

			} else {

				// A signed-in user whose task T3 holds a code gets the login text with %s filled
				// by the code, so a text Use code %s and code 42 gives Use code 42; without a code
				// the plain share text is used.
				TaskInfo task = TaskCenterManager.getInstance(this).getTaskInfo("T3");
				if (task != null && !StringUtils.isEmpty(task.getExepand()))
				{
					content = config.getShareInviteTextLogin();
					if (StringUtils.isEmpty(content))
						content = defaultShareText(type);
					if (content.contains("%s")) {
						content = String.format(content, task.getExepand());
					}
				}
				else
				{
					content = config.getShareInviteText();
					if (StringUtils.isEmpty(content))
						content = defaultShareText(type);
				}

				switch (type)
				{
					case 1:
					{
						break;
					}
					case 3:
					{
						break;
					}
					case 4:
					{
						break;
					}
					case 2:
					{
						break;
					}
					case 6:
					{
						break;
					}
				}

			}

			// The link is appended with no separator, so the text must end with its own space or
			// punctuation.
			content += buildShareContent(true, type);
		}
		return content;
	}

	/**
	 * Each listed type, 0 through 6 except 5, yields the same app_share_default string; any other
	 * type yields an empty string.
	 */
	private String defaultShareText(int type) {
		StringBuilder builder = new StringBuilder();
		switch (type)
		{
			case 1:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
			case 3:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
			case 4:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
			case 2:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
			case 6:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
			case 0:
			{
				builder.append(getThemeString(R.string.app_share_default));
				break;
			}
		}
		return builder.toString();
	}

	@Override
	public void onNavigate()
	{
		finish();
	}

	@Override
	public void onWeiboResp(BaseResponse baseResp)
	{
		// Only error code 2 from the Weibo reply is acted on, logged as SHARE_INVITE event 8;
		// every other code is ignored.
		switch (baseResp.errCode)
		{
			case 2:
			{
				EventLogger.getInstance(getApplicationContext()).logEvent(
						"SHARE_INVITE",
						8);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onWeixinResp(BaseResp baseResp)
	{
		// Every Weixin result code is accepted with no action.
		switch (baseResp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
			{
				break;
			}
			case BaseResp.ErrCode.ERR_COMM:
			{
				break;
			}
			case BaseResp.ErrCode.ERR_USER_CANCEL:
			{
				break;
			}
		}
	}

	// 监听应用列表是否有变化
	@Override
	public void onPackageChanged(PackageInfo packageInfo, boolean removed)
	{
		// Removals are ignored; an install of Weixin, Weibo or QQ marks that app's channels as
		// installed so the next tap shares instead of opening dialog 6, and the adapter is told to
		// redraw either way.
		if (removed)
		{
			return;
		}

		// 当前用户安装最新安装的支持分享的APP
		if (packageInfo == null || shareInfos == null)
		{
			return;
		}

		// Weixin covers types 3 and 4, Weibo type 1, and QQ types 6 and 2.
		if ("com.tencent.mm".equals(packageInfo.packageName)
				|| "com.sina.weibo".equals(packageInfo.packageName)
				|| "com.tencent.mobileqq".equals(packageInfo.packageName))
		{
			Iterator<AppShareInfo> iterator = shareInfos.iterator();
			while (iterator.hasNext())
			{
				AppShareInfo info = iterator.next();
				if ("com.tencent.mm".equals(packageInfo.packageName))
				{
					if (info.getShareType() == 3
							|| info.getShareType() == 4)
					{
						info.setChecked(true);
					}
				}
				if ("com.sina.weibo".equals(packageInfo.packageName))
				{
					if (info.getShareType() == 1)
					{
						info.setChecked(true);
					}
				}
				if ("com.tencent.mobileqq".equals(packageInfo.packageName))
				{
					if (info.getShareType() == 6
							|| info.getShareType() == 2)
					{
						info.setChecked(true);
					}
				}
			}
		}
		notifyAdapterChanged(shareAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// SSO results are forwarded only after a Weibo authorization was started and when the
		// result carries data.
		if (weiboAuthStarted && ssoHandler != null && data != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPackageStateChanged(String packageName, boolean stopped)
	{
		// Returns when stopped is true; otherwise clears the installed flag on the named app's
		// channels, using the same type mapping as onPackageChanged.
		if (stopped)
		{
			return;
		}

		if (packageName == null || shareInfos == null)
		{
			return;
		}

		if (packageName.equals("com.tencent.mm") || packageName.equals("com.sina.weibo")
				|| packageName.equals("com.tencent.mobileqq"))
		{
			Iterator<AppShareInfo> iterator = shareInfos.iterator();
			while (iterator.hasNext())
			{
				AppShareInfo info = iterator.next();
				if (packageName.equals("com.tencent.mm"))
				{
					if (info.getShareType() == 3
							|| info.getShareType() == 4)
					{
						info.setChecked(false);
					}
				}
				if (packageName.equals("com.sina.weibo"))
				{
					if (info.getShareType() == 1)
					{
						info.setChecked(false);
					}
				}
				if (packageName.equals("com.tencent.mobileqq"))
				{
					if (info.getShareType() == 6
							|| info.getShareType() == 2)
					{
						info.setChecked(false);
					}
				}
			}
		}
		notifyAdapterChanged(shareAdapter);
	}

	/**
	 * QQ and Qzone share results arrive in these three callbacks and are ignored.
	 */
	@Override
	public void onCancel() {}

	@Override
	public void onComplete(Object response) {}

	@Override
	public void onError(UiError e) {}

	/**
	 * The error drawable for the QR request comes from DrawableCache.
	 */
	@Override
	public Drawable getErrorDrawable(Object data) {
		return DrawableCache.getDrawable(data);
	}

	@Override
	public Drawable getLoadingDrawable(Object data) {
		// The loading drawable is whatever loadCachedIcon finds or fetches for that URL.
		return loadCachedIcon((String)data);
	}

	@Override
	public boolean needsLoad(Object data) {
		// Only the current QR-code URL is loaded; the loader is declined for any other data.
		if (data.equals(config.getInviteInstallInfoUrlQrcode())) {
			return true;
		}

		return false;
	}

	@Override
	public void showDrawable(Object data, final Drawable drawable) {

		// With no drawable or no QR view there is nothing to show, and nothing is cached.
		if (null == drawable || null == iconView)
			return;

		if (getThreadId() == android.os.Process.myPid())
		{
			iconView.setImageDrawable(drawable);
		}
		else
		{
			post2(new Runnable()
			{
				@Override
				public void run()
				{
					iconView.setImageDrawable(drawable);
				}
			});
		}

		// Stored in the small-drawable cache, so the next buildInviteView finds the QR code in
		// memory first.
		DrawableCache.putSmallDrawable(data, drawable);
		DrawableCache.recycleSmallDrawable(drawable);
	}

	@Override
	public void onTaskInfoDataRefresh() {
		// Both view updates are posted through post2 instead of running inside the observer
		// callback; they refresh the description item and the link-or-code panel.
		post2(new Runnable()
		{
			@Override
			public void run()
			{
				initViews();
				refreshInviteState();
			}
		});
	}

}
