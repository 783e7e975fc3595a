/*
 * Shows a grid dialog of share targets and sends a title, text, link and optional image to the
 * chosen one: SMS through an intent, Weibo through its share SDK with SSO login when the stored
 * token is not valid, QQ and Qzone through the Tencent SDK, and WeChat chat or moments through the
 * WeChat SDK. Callers first set the content with setShareData or setDataAndShow. showShareMenu
 * then builds the target list on a background thread and posts showShareGrid to the activity. A
 * click routes by share type and records that type in shareType. The SDK callbacks then report 1
 * for success, 2 for cancel or 3 for error, with that type, to the ShareResultListener. Activity
 * results reach the SSO handler and the Tencent SDK through handleActivityResult.
 */
package unnamed;

import android.widget.Toast;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.ShareListAdapter;
import com.qq.e.R;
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

/**
 * Acts as its own Tencent IUiListener and as the Weibo and WeChat response callback registered
 * with EventHub, so all share results end up in the callback methods near the end of the class.
 */
public class ShareController implements IUiListener, EventHub.ShareCallback, EventHub.WeChatCallback {
    /**
     * Static flag set to true after each QQ friend share; nothing else in this class reads it.
     */
    public static boolean thumbCompress;
    /**
     * Default text, title and link. getShareText and getShareTitle fall back to these when the
     * provider returns nothing, and showShareGrid refuses to open while shareText or shareUrl is
     * empty.
     */
    public String shareText;
    public String shareTitle;
    public String shareUrl;

    /**
     * Receives the outcome code (1 success, 2 cancel, 3 error, as the callbacks below pass them)
     * together with the share type that was active.
     */
    public interface ShareResultListener {
        void onShareResult(int i, int i2);
    }

    /**
     * Supplies text and title for each target, keyed by share type; an empty answer falls back to
     * shareText or shareTitle.
     */
    public interface ShareTextProvider {
        String getTextFor(int i);

        String getTitleFor(int i);
    }

    /**
     * Built by showShareGrid only when no menu is currently showing, and closed by close() or by a
     * click on a target.
     */
    private MarketDialog shareDialog;
    private ShareListAdapter shareAdapter;
    private AccessTokenInfo accessToken;
    private MarketBaseActivity activity;
    /**
     * Created only when Weibo needs a login; handleActivityResult forwards results to it.
     */
    private SsoHandler ssoHandler = null;
    private IWeiboShareAPI weiboApi = null;
    /**
     * Created lazily on the first QQ or Qzone click and then reused for later ones.
     */
    private Tencent tencentApi = null;
    private AppPrefs shareSettings;
    private ShareResultListener resultListener;
    private ShareTextProvider textProvider;
    /**
     * When true, images load with the ICON_DEFAULT_IMAGELOAD option, and WeChat thumbnails and
     * Weibo images are compressed toward 32 KB.
     */
    private boolean thumbCompress2;
    /**
     * Only the SMS path reads this; when non-empty it replaces the whole built message body.
     */
    private String customText;

    public String imageUrl;
    public String thumbUrl;
    /**
     * Target type of the current share, reported back with each result: 0 SMS, 1 Weibo, 2 Qzone, 3
     * WeChat chat, 4 WeChat moments, 6 QQ, matching the labels in appendSourceParam.
     */
    public int shareType = 0;
    /**
     * Weibo config read from AppPrefs on the first Weibo click and kept for later ones. Its model
     * value is passed to the SDK as the app key, and it also supplies the redirect URL for login.
     */
    private DeviceInfo weiboConfig = null;
    /**
     * Reset on every menu click and set when the Weibo path starts, so handleActivityResult
     * forwards results only to the SDK of the latest share.
     */
    private boolean weiboSent = false;
    /**
     * Written on a background thread and read in the runnable posted from it, carrying the WeChat
     * thumbnail between threads.
     */
    private Drawable thumbDrawable = null;
    private boolean qqSent = false;

    /**
     * Keeps the activity for dialogs, SDK calls and posting back to the UI thread, and loads the
     * preferences that hold the share switches and SDK configs.
     */
    public ShareController(MarketBaseActivity activity) {
        this.activity = activity;
        this.shareSettings = AppPrefs.getInstance(this.activity);
    }

    /**
     * Stores the content without showing anything. Call it before showShareMenu, since
     * showShareGrid returns early while shareText or shareUrl is empty.
     */
    public void setShareData(String shareTitle, String imageUrl, String shareText, String shareUrl, String thumbUrl, ShareTextProvider txtProvider, ShareResultListener resultListener) {
        this.shareTitle = shareTitle;
        this.imageUrl = imageUrl;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.thumbUrl = thumbUrl;
        this.textProvider = txtProvider;
        this.resultListener = resultListener;
    }

    public void setDataAndShow(String shareTitle, String imageUrl, String shareText, String shareUrl, String thumbUrl, ShareTextProvider txtProvider, ShareResultListener resultListener) {
        setShareData(shareTitle, imageUrl, shareText, shareUrl, thumbUrl, txtProvider, resultListener);
        showShareMenu();
    }

    /** Closes the share menu when it is open. */
    public void close() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    public void setThumbCompress(boolean compress) {
        this.thumbCompress2 = compress;
    }

    public String getCustomText() {
        return this.customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    /**
     * Builds the list of targets off the UI thread, because it checks installed packages and
     * queries the package manager. It then posts showShareGrid to the activity with the finished
     * list. Each entry is marked checked only when its app is installed, and the click handler
     * uses that mark to choose between sharing and an install prompt.
     */
    public final void showShareMenu() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                final AppManager manager = AppManager.getInstance(ShareController.this.activity);
                final Vector<AppShareInfo> shares = new Vector();
                AppShareInfo share;
                // Bit 1 of the share switches turns on both WeChat entries, chat (type 3) and
                // moments (type 4). Bits 4, 8, 16 and 32 control QQ, Qzone, Weibo and SMS in that
                // order, giving that same order in the grid.
                if (ShareController.this.shareSettings.isShareSwitchOn(1)) {
                    share = new AppShareInfo();
                    if (manager.isAppInstalled("com.tencent.mm")) {
                        share.setChecked(true);
                    }
                    share.setShareType(3);
                    share.setPackageName(ShareController.this.activity.getThemeString(R.string.share_manager_weixin_friend));
                    share.setAppName(ShareController.this.shareSettings.getWeixinConfig().getChannel());
                    shares.add(share);
                }
                if (ShareController.this.shareSettings.isShareSwitchOn(1)) {
                    share = new AppShareInfo();
                    if (manager.isAppInstalled("com.tencent.mm")) {
                        share.setChecked(true);
                    }
                    share.setShareType(4);
                    share.setPackageName(ShareController.this.activity.getThemeString(R.string.share_manager_weixin_moment));
                    share.setAppName(ShareController.this.shareSettings.getWeixinConfig().getUserAgent());
                    shares.add(share);
                }
                if (ShareController.this.shareSettings.isShareSwitchOn(4)) {
                    share = new AppShareInfo();
                    if (manager.isAppInstalled("com.tencent.mobileqq")) {
                        share.setChecked(true);
                    }
                    share.setShareType(6);
                    share.setPackageName(ShareController.this.activity.getThemeString(R.string.share_manager_qq));
                    share.setAppName(ShareController.this.shareSettings.getQqZoneShareConfig().getUserAgent());
                    shares.add(share);
                }
                if (ShareController.this.shareSettings.isShareSwitchOn(8)) {
                    share = new AppShareInfo();
                    if (manager.isAppInstalled("com.tencent.mobileqq")) {
                        share.setChecked(true);
                    }
                    share.setShareType(2);
                    share.setPackageName(ShareController.this.activity.getThemeString(R.string.share_manager_qzone));
                    share.setAppName(ShareController.this.shareSettings.getQqZoneShareConfig().getChannel());
                    shares.add(share);
                }
                if (ShareController.this.shareSettings.isShareSwitchOn(16)) {
                    share = new AppShareInfo();
                    if (manager.isAppInstalled("com.sina.weibo")) {
                        share.setChecked(true);
                    }
                    share.setShareType(1);
                    share.setPackageName(ShareController.this.activity.getThemeString(R.string.share_manager_weibo));
                    share.setAppName(ShareController.this.shareSettings.getSinaShareConfig().getChannel());
                    shares.add(share);
                }
                if (ShareController.this.shareSettings.isShareSwitchOn(32)) {
                    // A SENDTO intent on an smsto URI finds the apps that can compose SMS; the
                    // intent itself is used only for this query.
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("smsto://1000"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> infos = ShareController.this.activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (infos != null && infos.size() > 0) {
                        for (int j = 0; j < infos.size(); j++) {
                            ResolveInfo info = (ResolveInfo) infos.get(j);
                            // Entries without activityInfo, and one named package, are skipped
                            // before the system-app check.
                            if (info.activityInfo != null && !"com.huawei.appmarket".equals(info.activityInfo.packageName)) {
                                ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
                                // only the first system app that handles SMS is offered
                                if ((applicationInfo.flags & 1) != 0) {
                                    share = new AppShareInfo();
                                    share.setPackageName(applicationInfo.loadLabel(ShareController.this.activity.getPackageManager()).toString());
                                    share.setResolveInfo(info);
                                    share.setChecked(true);
                                    share.setShareType(0);
                                    shares.add(share);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The grid is built through the activity's post2 rather than on this worker
                // thread.
                ShareController.this.activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        ShareController.this.showShareGrid(shares);
                    }
                });
            }
        });
    }

    /**
     * Creates the menu dialog from the list unless one is already showing or shareText or shareUrl
     * is empty; in either of those cases the call does nothing. The grid gets themed padding and
     * spacing, plus a click listener that routes by share type.
     */
    private void showShareGrid(final Vector<AppShareInfo> shares) {
        if (this.shareDialog == null || !this.shareDialog.isShowing()) {
            if (StringUtils.isEmpty(this.shareText) || StringUtils.isEmpty(this.shareUrl)) {
                return;
            }
            this.shareAdapter = new ShareListAdapter(this.activity, shares);
            MarketDialog.Builder builder = new MarketDialog.Builder(this.activity);
            builder.setTitle(this.activity.getThemeString(R.string.share_manager_title));
            builder.setGridContent(this.shareAdapter);
            builder.setButtonsVisible(false);
            this.shareDialog = builder.create();
            DialogContentLayout layout = this.shareDialog.getDialogView();
            layout.setTitleExitVisible(true);
            GridView grid = (GridView) layout.getContentView();
            int padding = this.activity.getThemeDimenPixelSize(R.dimen.grid_share_padding);
            grid.setPadding(0, padding, 0, padding);
            grid.setVerticalSpacing(this.activity.getThemeDimenPixelSize(R.dimen.grid_share_vertical_space));
            grid.setSelector(R.drawable.listener_selector2);
            grid.setBackgroundDrawable(null);
            grid.setCacheColorHint(0);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The menu closes before any target starts, and both per-share flags are
                    // cleared so that a result from an earlier share is not forwarded to the wrong
                    // SDK.
                    ShareController.this.shareDialog.dismissFromActivity();
                    Bundle bundle = new Bundle();
                    ShareController.this.weiboSent = false;
                    ShareController.this.qqSent = false;
                    final AppShareInfo share = (AppShareInfo) shares.get(position);
                    // Type 0 is the SMS entry, whose ResolveInfo was stored when the list was
                    // built.
                    if (share.getShareType() == 0) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("text/plain");
                        String sms_body = null;
                        // The body is customText when set; otherwise it is title + text + url,
                        // with the title left out when empty. For example, title "A ", text "B "
                        // and url "c" give "A B c".
                        if (StringUtils.isEmpty(ShareController.this.getCustomText())) {
                            sms_body = ShareController.this.shareText + ShareController.this.shareUrl;
                            if (!StringUtils.isEmpty(ShareController.this.shareTitle)) {
                                sms_body = ShareController.this.shareTitle + sms_body;
                            }
                        } else {
                            sms_body = ShareController.this.getCustomText();
                        }
                        intent.putExtra("android.intent.extra.TEXT", sms_body);
                        // The same body goes into both the standard text extra and the sms_body
                        // extra.
                        intent.putExtra("sms_body", sms_body);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // An explicit component sends the intent straight to the app picked in the
                        // menu instead of a chooser.
                        intent.setComponent(new ComponentName(share.getResolveInfo().activityInfo.packageName, share.getResolveInfo().activityInfo.name));
                        ShareController.this.activity.startActivity(intent);
                        ShareController.this.shareType = 0;
                        // SMS has no SDK callback; instead an EventHub.ShareObserver, registered
                        // on EventHub.CONTENT_URI, carries the result listener.
                        ShareController.this.activity.getContentResolver().registerContentObserver(EventHub.CONTENT_URI, true, new EventHub.ShareObserver(ShareController.this.activity, ShareController.this.resultListener));
                    } else if (share.getShareType() != 3 && share.getShareType() != 4) {
                        if (share.getShareType() == 1) {
                            if (share.isChecked()) {
                                if (ShareController.this.weiboConfig == null) {
                                    ShareController.this.weiboConfig = ShareController.this.shareSettings.getSinaShareConfig();
                                }
                                boolean weiboSupported;
                                // Creating the API or querying the installed app may throw; any
                                // exception is treated as an unsupported environment.
                                try {
                                    ShareController.this.weiboApi = WeiboShareSDK.createWeiboAPI(ShareController.this.activity, ShareController.this.weiboConfig.getModel());
                                    weiboSupported = ShareController.this.weiboApi.isWeiboAppSupportAPI();
                                } catch (Exception e1) {
                                    Logger.error("Weibo Environment Not support!");
                                    weiboSupported = false;
                                }
                                // Sharing starts only when the app supports the API and reports a
                                // level other than 10350. Otherwise an event is logged and dialog
                                // 18 opens with SHARE_WEIBO_ERROR 2. An app that is not installed
                                // gets error 1 instead.
                                if (weiboSupported && ShareController.this.weiboApi.getWeiboAppSupportAPI() != 10350) {
                                    ShareController.this.weiboApi.registerApp();
                                    ShareController.this.weiboSent = true;
                                    ShareController.this.startWeiboShare(share);
                                } else {
                                    EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("WEIBO_SHARE", 2);
                                    bundle.putString("EXTRA_SHARE_APP_NAME", ShareController.this.activity.getThemeString(R.string.dialog_app_weibo));
                                    bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                                    bundle.putInt("SHARE_WEIBO_ERROR", 2);
                                    ShareController.this.activity.showDialogSafe(18, bundle);
                                }
                            } else {
                                bundle.putString("EXTRA_SHARE_APP_NAME", ShareController.this.activity.getThemeString(R.string.dialog_app_weibo));
                                bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                                bundle.putInt("SHARE_WEIBO_ERROR", 1);
                                ShareController.this.activity.showDialogSafe(18, bundle);
                            }
                        } else if (share.getShareType() == 2 || share.getShareType() == 6) {
                            // Types 2 (Qzone) and 6 (QQ) share one Tencent instance, created with
                            // the Qzone config's model value and reused on later clicks.
                            if (share.isChecked()) {
                                ShareController.this.qqSent = true;
                                DeviceInfo qzoneInfo = ShareController.this.shareSettings.getQqZoneShareConfig();
                                if (ShareController.this.tencentApi == null) {
                                    ShareController.this.tencentApi = Tencent.createInstance(qzoneInfo.getModel(), ShareController.this.activity.getApplicationContext());
                                }
                                ShareController.this.shareToQqOrQzone(share);
                            } else {
                                bundle.putString("EXTRA_SHARE_APP_NAME", ShareController.this.activity.getThemeString(R.string.dialog_app_qq));
                                bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
                                ShareController.this.activity.showDialogSafe(18, bundle);
                            }
                        }
                    } else if (share.isChecked()) {
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareController.this.thumbDrawable = null;
                                if (!StringUtils.isEmpty(ShareController.this.thumbUrl)) {
                                    ShareController.this.thumbDrawable = ShareController.this.loadImageDrawable(ShareController.this.thumbUrl);
                                }
                                // On SDK 14 and above the send is posted back to the activity;
                                // below that, shareToWeChat runs on the background thread itself.
                                if (DeviceUtils.isSdkAtLeast14()) {
                                    ShareController.this.activity.post2(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareController.this.shareToWeChat(share, ShareController.this.thumbDrawable);
                                        }
                                    });
                                } else {
                                    ShareController.this.shareToWeChat(share, ShareController.this.thumbDrawable);
                                }
                            }
                        });
                    } else {
                        bundle.putString("EXTRA_SHARE_APP_NAME", ShareController.this.activity.getThemeString(R.string.dialog_app_weixin));
                        bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
                        ShareController.this.activity.showDialogSafe(18, bundle);
                    }
                    // Every click logs one SHARE_ACTION event whose value depends on the type,
                    // whether or not the target app was installed.
                    if (share.getShareType() == 1) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 6);
                    } else if (share.getShareType() == 2) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 4);
                    } else if (share.getShareType() == 6) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 5);
                    } else if (share.getShareType() == 4) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 2);
                    } else if (share.getShareType() == 3) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 3);
                    } else if (share.getShareType() == 0) {
                        EventLogger.getInstance(ShareController.this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 7);
                    }
                }
            });
            this.activity.registerDialog(5, this.shareDialog);
            // Opening the menu logs SHARE_ACTION with value 1, separate from the per-target values
            // logged on click.
            EventLogger.getInstance(this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 1);
        }
    }

    /**
     * Registers this object with EventHub for the Weibo response. When the stored token is valid,
     * it sends text plus image right away; otherwise it runs SSO login first and sends only after
     * a valid token comes back. Any exception in this process is logged and ends the share without
     * a result callback.
     */
    protected void startWeiboShare(AppShareInfo share) {
        EventHub.getInstance().addShareCallback(this);
        this.shareType = 1;
        this.accessToken = this.shareSettings.getSinaAuthInfo();
        try {
            boolean valid = isAuthValid();
            if (!valid) {
                // The requested scopes are passed as one comma-separated string.
                AuthInfo authInfo = new AuthInfo(this.activity, this.weiboConfig.getModel(), this.weiboConfig.getRedirectUrl(), "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                this.ssoHandler = new SsoHandler(this.activity, authInfo);
                this.ssoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onCancel() {
                        ShareController.this.activity.showToast(ShareController.this.activity.getThemeString(R.string.share_weibo_user_cancel), Toast.LENGTH_SHORT);
                    }

                    @Override
                    @SuppressLint({"NewApi"})
                    public void onComplete(Bundle values) {
                        // A valid session is copied into the stored token and saved before the
                        // message is sent. Its refresh time is set to now, so isAuthValid measures
                        // expiry from this moment.
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                        if (accessToken.isSessionValid()) {
                            ShareController.this.accessToken.setRefreshToken(accessToken.getUid());
                            ShareController.this.accessToken.setAccessToken(accessToken.getToken());
                            ShareController.this.accessToken.setExpireTime(accessToken.getExpiresTime());
                            ShareController.this.accessToken.setRefreshTime(System.currentTimeMillis());
                            ShareController.this.shareSettings.setSinaAuthInfo(ShareController.this.accessToken);
                            ShareController.this.sendWeiboMessage(true, true, false, false, false, false);
                            return;
                        }
                        // On an invalid session, the toast adds the returned code only when one is
                        // present; the failure event is logged either way.
                        String code = values.getString("code");
                        if (code != null) {
                            ShareController.this.activity.showToast(ShareController.this.activity.getThemeString(R.string.share_weibo_auth_fail) + ", " + code, Toast.LENGTH_SHORT);
                        }
                        EventLogger.getInstance(ShareController.this.activity).logEvent("SHARE_5400", 8);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        ShareController.this.activity.showToast(ShareController.this.activity.getThemeString(R.string.share_weibo_auth_exception), Toast.LENGTH_SHORT);
                    }
                });
                return;
            }
            sendWeiboMessage(true, true, false, false, false, false);
        } catch (Exception e) {
            Logger.warn(e.toString());
        }
    }

    /**
     * Chooses the request form by the Weibo app's API level. Level 10351 or higher uses the
     * multi-message form, which carries text and image together; lower levels use the
     * single-message form. startWeiboShare always asks for text and image.
     */
    protected void sendWeiboMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        if (this.weiboApi.isWeiboAppSupportAPI()) {
            if (this.weiboApi.getWeiboAppSupportAPI() >= 10351) {
                sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                dispatchWeiboMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        } else {
            this.activity.showToast(this.activity.getThemeString(R.string.share_weibo_api_not_supported), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A single WeiboMessage holds one media object, so a built image replaces the text; when no
     * image builds, the text is sent alone.
     */
    protected void dispatchWeiboMessage(final boolean hasText, final boolean hasImage, final boolean hasWebpage, final boolean hasMusic, final boolean hasVideo) {
        final WeiboMessage weiboMessage = new WeiboMessage();
        if (hasText) {
            weiboMessage.mediaObject = buildWeiboText();
        }
        if (hasImage) {
            // The image is built on a background thread because buildWeiboImage may load it from
            // the network and write files; the request is then sent from that same thread.
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = ShareController.this.buildWeiboImage();
                    if (imageObject != null) {
                        weiboMessage.mediaObject = imageObject;
                    }
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // The current time in milliseconds serves as the transaction id, here and in
                    // the other Weibo requests.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    ShareController.this.weiboApi.sendRequest(ShareController.this.activity, request);
                }
            });
            return;
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        this.weiboApi.sendRequest(this.activity, request);
    }

    /**
     * Unlike the single form, text and image sit in separate fields, so both are sent when the
     * image builds; a null image leaves only the text.
     */
    protected void sendWeiboMultiMessage(boolean hasText, final boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = buildWeiboText();
        }
        if (hasImage) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = ShareController.this.buildWeiboImage();
                    if (imageObject != null) {
                        weiboMessage.imageObject = imageObject;
                    }
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    ShareController.this.weiboApi.sendRequest(ShareController.this.activity, request);
                }
            });
            return;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        this.weiboApi.sendRequest(this.activity, request);
    }

    /**
     * The token counts as valid only when the access token is non-empty, both times are non-zero,
     * and the time since the last refresh is at most expireTime. For example, a token refreshed at
     * 1000 with expireTime 5000 stays valid until 6000.
     */
    protected boolean isAuthValid() {
        String accessToken = this.accessToken.getAccessToken();
        long expireTime = this.accessToken.getExpireTime();
        long lastUpdate = this.accessToken.getRefreshTime();
        return !StringUtils.isEmpty(accessToken) && expireTime != 0 && lastUpdate != 0 && System.currentTimeMillis() - lastUpdate <= expireTime;
    }

    /**
     * Title and text come from getShareTitle and getShareText for type 1, so the provider can
     * supply Weibo-specific wording.
     */
    protected TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        textObject.title = getShareTitle(1);
        textObject.text = getShareText(1);
        return textObject;
    }

    /**
     * Loads imageUrl, encodes it as PNG, optionally shrinks it as JPEG, and returns an ImageObject
     * holding both the bytes and a cached file path. It returns null when there is no URL, the
     * drawable is not a bitmap, or the file check fails. The cache name is the decimal string of
     * imageUrl.hashCode(), the same key loadImageDrawable uses.
     */
    protected ImageObject buildWeiboImage() {
        if (StringUtils.isEmpty(this.imageUrl)) {
            return null;
        }
        Drawable imgDrawable = loadImageDrawable(this.imageUrl);
        if (imgDrawable == null || !(imgDrawable instanceof BitmapDrawable)) {
            return null;
        }
        ImageObject thumbMedia = new ImageObject();
        Bitmap msgBitmap = ((BitmapDrawable) imgDrawable).getBitmap();
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        byte[] data = null;

        msgBitmap.compress(Bitmap.CompressFormat.PNG, 100, imgStream);
        // The PNG bytes are decoded back into a bitmap, which is the source for every JPEG pass.
        Bitmap bitmapPNG = BitmapFactory.decodeStream(new ByteArrayInputStream(imgStream.toByteArray()));
        data = imgStream.toByteArray();
        try {
            imgStream.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // shrink the image as JPEG until it is at most 32 KB or quality reaches 50
        int quality = 100;
        // With compression on, passes run at qualities 100, 90, 80, 70 and 60 at most, because the
        // check comes before each pass and quality drops by 10 after it. The logged quality is
        // therefore one step below the one actually used.
        while (this.thumbCompress2 && quality > 50 && data != null && ((float) data.length) > 32768.0f) {
            data = DrawableUtils2.compressBitmap(bitmapPNG, quality, Bitmap.CompressFormat.JPEG);
            quality -= 10;
            if (data != null) {
                Logger.debug("msg.thumbData:" + (data.length / 1024) + "k, quality=" + quality);
            }
        }
        // A quality below 100 means at least one JPEG pass ran, so only then are the new bytes
        // saved under the hash name that findIconPath looks up next.
        if (quality < 100 && data != null) {
            Object[] objArray = new Object[2];
            objArray[0] = new ByteArrayInputStream(data);
            objArray[1] = Integer.valueOf(data.length);
            StorageDirs.saveIcon(this.activity.getBaseContext(), String.valueOf(this.imageUrl.hashCode()), objArray);
        }
        thumbMedia.imageData = data;
        // imagePath comes from the icon cache, so the image must already be stored there, by the
        // loader or by the save above, for the file check below to pass.
        thumbMedia.imagePath = StorageDirs.findIconPath(this.activity.getBaseContext(), String.valueOf(this.imageUrl.hashCode()));

        // the image is only used if its file exists, is not empty and is at most 10 MB
        File f = null;
        try {
            f = new File(thumbMedia.imagePath);
            if (!f.exists()) {
                return null;
            }
            if (f.length() == 0) {
                return null;
            }
            if (f.length() <= 10485760) {
                return thumbMedia;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing until tencentApi exists. Otherwise it records the type in shareType and
     * EventHub.lastShareType and sends one of two shares. A Qzone share (type 2) carries a list of
     * image URLs, empty when there is no image. A QQ share (type 6) carries a single optional
     * imageUrl. Both use req_type 1 and report back through this object's IUiListener methods.
     */
    protected void shareToQqOrQzone(AppShareInfo share) {
        if (this.tencentApi != null) {
            Bundle params = new Bundle();
            this.shareType = share.getShareType();
            EventHub.lastShareType = this.shareType;
            ArrayList<String> imageUrls;
            if (this.shareType == 2) {
                params.putString("title", getShareTitle(this.shareType));
                params.putString("summary", getShareText(this.shareType));
                params.putString("targetUrl", this.shareUrl);
                params.putInt("req_type", 1);
                imageUrls = new ArrayList();
                if (!StringUtils.isEmpty(this.imageUrl)) {
                    imageUrls.add(this.imageUrl);
                }
                params.putStringArrayList("imageUrl", imageUrls);
                this.tencentApi.shareToQzone(this.activity, params, this);
            } else if (this.shareType == 6) {
                params.putInt("req_type", 1);
                params.putString("title", getShareTitle(this.shareType));
                params.putString("summary", getShareText(this.shareType));
                params.putString("targetUrl", this.shareUrl);
                if (!StringUtils.isEmpty(this.imageUrl)) {
                    params.putString("imageUrl", this.imageUrl);
                }
                // The appName parameter is the app's name followed directly by the Tencent app id.
                params.putString("appName", this.activity.getString(R.string.app_name) + this.tencentApi.getAppId());
                this.tencentApi.shareToQQ(this.activity, params, this);
                thumbCompress = true;
            }
        }
    }

    /**
     * The QQ and Qzone callbacks map to listener codes 2 for cancel, 3 for error and 1 for
     * success, each passed with the shareType recorded when the share started.
     */
    @Override
    public void onCancel() {
        Logger.error("qq分享取消");
        if (this.resultListener != null) {
            this.resultListener.onShareResult(2, this.shareType);
        }
    }

    @Override
    public void onError(UiError e) {
        Logger.error("qq 分享错误");
        if (this.resultListener != null) {
            this.resultListener.onShareResult(3, this.shareType);
        }
    }

    @Override
    public void onComplete(Object response) {
        Logger.error("qq == 分享成功");
        if (this.resultListener != null) {
            this.resultListener.onShareResult(1, this.shareType);
        }
    }

    /**
     * Weibo responses arrive through EventHub after startWeiboShare registers this object. errCode
     * 0, 1 and 2 map to listener codes 1, 2 and 3; a failure also logs SHARE_ACTION 8, and any
     * other code is ignored.
     */
    @Override
    public void onWeiboResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(1, this.shareType);
                }
                Logger.error("微博分享成功");
                return;
            case 1:
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(2, this.shareType);
                }
                Logger.error("微博分享取消");
                return;
            case 2:
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(3, this.shareType);
                }
                EventLogger.getInstance(this.activity.getApplicationContext()).logEvent("SHARE_ACTION", 8);
                Logger.error("微博分享失败");
                return;
            default:
                return;
        }
    }

    /**
     * WeChat errCode 0 maps to 1, -2 to 2 and -3 to 3; any other code returns without calling the
     * listener.
     */
    @Override
    public void onWeChatResponse(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case -3:

                Logger.error("微信分享失败");
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(3, this.shareType);
                    return;
                }
                return;
            case -2:

                Logger.error("微信分享失败");
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(2, this.shareType);
                    return;
                }
                return;
            case 0:
                if (this.resultListener != null) {
                    this.resultListener.onShareResult(1, this.shareType);
                }
                Logger.error("微信分享成功");
                return;
            default:
                return;
        }
    }

    /**
     * Passes the activity result to the Weibo SSO handler only when the latest click started
     * Weibo, a handler exists and data is non-null. It passes the result to the Tencent SDK, with
     * this object as listener, only when the latest click started QQ or Qzone.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.weiboSent && this.ssoHandler != null && data != null) {
            this.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (this.qqSent) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    /**
     * Builds a webpage message for shareUrl with the per-type title and text, attaches an optional
     * thumbnail, and sends it to chat (scene 0, type 3) or moments (scene 1, type 4). A new IWXAPI
     * is created and registered with the WeChat config's model value on each call. This object is
     * added to EventHub so onWeChatResponse receives the reply.
     */
    protected void shareToWeChat(AppShareInfo share, Drawable imgDrawable) {
        EventHub.getInstance().addWeChatCallback(this);
        this.shareType = share.getShareType();
        Bitmap thumb = null;
        DeviceInfo wxConfig = this.shareSettings.getWeixinConfig();
        IWXAPI weixinApi = WXAPIFactory.createWXAPI(this.activity, wxConfig.getModel(), true);
        weixinApi.registerApp(wxConfig.getModel());
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = this.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getShareTitle(this.shareType);
        msg.description = getShareText(this.shareType);
        if (imgDrawable != null) {
            if (this.thumbCompress2) {
                thumb = DrawableUtils2.toBitmap(imgDrawable);
                // first try PNG, then JPEG with falling quality until at most 32 KB or quality reaches 50
                int quality = 100;
                while (true) {
                    // The first pass uses PNG at 100, and later passes use JPEG at 90, 80, 70 and
                    // 60. The quality check runs before the size check, so the pass at 60 is kept
                    // whatever its size. A null result also stops the loop, and a pass of at most
                    // 32768 bytes stops it earlier.
                    msg.thumbData = DrawableUtils2.compressBitmap(thumb, quality, quality < 100 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
                    quality -= 10;
                    if (msg.thumbData != null) {
                        Logger.debug("msg.thumbData:" + (msg.thumbData.length / 1024) + "k, quality=" + quality);
                    }
                    if (quality <= 50 || msg.thumbData == null) {
                        break;
                    } else if (((float) msg.thumbData.length) <= 32768.0f) {
                        break;
                    }
                }
            } else {
                thumb = DrawableUtils2.toBitmap(imgDrawable);
                msg.thumbData = DrawableUtils2.compressBitmap(thumb);
                Logger.debug((msg.thumbData.length / 1024) + "====");
            }
        }

        msg.mediaObject = webPage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "market:" + System.currentTimeMillis();
        req.message = msg;
        if (this.shareType == 3) {
            req.scene = 0;
        } else if (this.shareType == 4) {
            req.scene = 1;
        }
        // Records the type in EventHub.lastShareType, as the QQ path does, right before the
        // request goes out.
        EventHub.lastShareType = this.shareType;
        weixinApi.sendReq(req);
    }

    /**
     * Looks up the cached icon named by the decimal string of imgUrl.hashCode(). Only on a miss
     * does it load from imgUrl under the same name, using the ICON_DEFAULT_IMAGELOAD options when
     * thumbCompress2 is set. Because the method is synchronized, the background threads of WeChat
     * and Weibo shares load one image at a time per controller.
     */
    private synchronized Drawable loadImageDrawable(String imgUrl) {
        Drawable imgDrawable;
        String iconName = String.valueOf(imgUrl.hashCode());
        imgDrawable = ImageLoader4.loadIcon(this.activity, iconName, false);
        if (imgDrawable == null) {
            if (this.thumbCompress2) {
                imgDrawable = ImageLoader4.loadUrlDrawableOptions(this.activity, iconName, imgUrl, false, ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD, false);
            } else {
                imgDrawable = ImageLoader4.loadUrlDrawable(this.activity, iconName, imgUrl, false);
            }
        }
        return imgDrawable;
    }

    /**
     * The provider's title for the type wins when non-empty; a null provider or an empty answer
     * falls back to shareTitle, which may itself be null.
     */
    public String getShareTitle(int shareType) {
        if (this.textProvider != null) {
            String title = this.textProvider.getTitleFor(shareType);
            if (!StringUtils.isEmpty(title)) {
                return title;
            }
        }
        return this.shareTitle;
    }

    /**
     * Uses the same precedence as getShareTitle, falling back to shareText.
     */
    public String getShareText(int shareType) {
        if (this.textProvider != null) {
            String text = this.textProvider.getTextFor(shareType);
            if (!StringUtils.isEmpty(text)) {
                return text;
            }
        }
        return this.shareText;
    }

    /**
     * Adds azfrom and azpid query parameters, joining with '&' when the URL already contains '?'
     * (char 63) and with '?' otherwise. For example, type 3 turns "a/b" into
     * "a/b?azfrom=weixinfriend&azpid=20" and "a/b?x=1" into
     * "a/b?x=1&azfrom=weixinfriend&azpid=20"; unknown types get azfrom=UN.
     */
    public static String appendSourceParam(int shareType, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.indexOf(63) != -1 ? '&' : '?');
        switch (shareType) {
            case 0:
                sb.append("azfrom=sms");
                break;
            case 1:
                sb.append("azfrom=").append("weibo");
                break;
            case 2:
                sb.append("azfrom=").append("qqzone");
                break;
            case 3:
                sb.append("azfrom=").append("weixinfriend");
                break;
            case 4:
                sb.append("azfrom=").append("weixincircle");
                break;
            case 6:
                sb.append("azfrom=").append("qqfriend");
                break;
            default:
                sb.append("azfrom=").append("UN");
                break;
        }
        sb.append("&").append("azpid=20");
        return sb.toString();
    }

    /**
     * With append true, returns the share link. Otherwise it returns the share text, which for
     * some types ends with the link built by a recursive call with append true. keyword selects
     * the invite pattern: in the link branch when it equals the app name, and in the text branch
     * when it equals the package name. In all other cases the detail pattern is used.
     */
    public static final String buildShareText(MarketBaseActivity activity, String keyword, AppInfo item, boolean append, int shareType) {
        AppPrefs pref = AppPrefs.getInstance(activity);
        if (append) {
            String urlPattern = null;
            if (keyword.equals(item.getAppName())) {
                urlPattern = pref.getShareInviteText();
            } else {
                urlPattern = pref.getShareDetailUrl();
            }
            // With no configured pattern, the link is a fixed market URL followed by the package
            // name. Otherwise the pattern is formatted with the category id when sharing is
            // enabled, or with the package name when it is not.
            if (StringUtils.isEmpty(urlPattern)) {
                urlPattern = "http://www.market.example/pkg/" + item.getPackageName();
            } else if (pref.isShareEnabled()) {
                urlPattern = String.format(urlPattern, new Object[]{Long.valueOf(item.getAppCategoryId())});
            } else {
                urlPattern = String.format(urlPattern, new Object[]{item.getPackageName()});
            }
            // Every link branch ends with the source parameters for shareType.
            return appendSourceParam(shareType, urlPattern);
        }
        String textPattern = null;
        if (keyword.equals(item.getPackageName())) {
            textPattern = pref.getShareInviteText();
        } else {
            textPattern = pref.getShareDetailText();
        }
        // With no configured text, a default share_content sentence names the app and an action
        // word. Only types 0 and 1 append the link, and any type other than 0 to 4 and 6 gives an
        // empty string.
        if (StringUtils.isEmpty(textPattern)) {
            StringBuilder sb = new StringBuilder();
            switch (shareType) {
                case 0:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_default)}));
                    sb.append(buildShareText(activity, keyword, item, true, shareType));
                    break;
                case 1:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_download)}));
                    sb.append(buildShareText(activity, keyword, item, true, shareType));
                    break;
                case 2:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_download)}));
                    break;
                case 3:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_default)}));
                    break;
                case 4:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_download)}));
                    break;
                case 6:
                    sb.append(activity.getThemeString(R.string.share_content, new Object[]{item.getAppName(), activity.getThemeString(R.string.share_action_default)}));
                    break;
            }
            return sb.toString();
        }
        // A configured pattern is formatted with the app name only when it contains %s. Types 0, 1
        // and 2 then get the link appended, types 3, 4 and 6 return the text alone, and any other
        // type returns the pattern unformatted.
        switch (shareType) {
            case 0:
            case 1:
            case 2:
                if (textPattern.contains("%s")) {
                    textPattern = String.format(textPattern, new Object[]{item.getAppName()});
                }
                return textPattern + buildShareText(activity, keyword, item, true, shareType);
            case 3:
            case 4:
            case 6:
                if (textPattern.contains("%s")) {
                    return String.format(textPattern, new Object[]{item.getAppName()});
                }
                return textPattern;
            default:
                return textPattern;
        }
    }
}
