/*
 * Builds a share picker for the channels enabled in preferences (WeChat chat and timeline, QQ
 * friend, Qzone, Weibo and one system SMS app) and sends the current share content through
 * whichever channel the user taps. share stores the content and starts a background scan. The
 * scan's list is posted to the UI thread, where the grid dialog is built; its click handler routes
 * by app type to sharedToWeiXin, sharedToSina, sharedToQQ or an ACTION_SEND intent. SDK callbacks
 * become OK, cancel or failed results for IShareResultListener, tagged with the shared type field.
 * The host activity must pass its onActivityResult calls through so the Weibo SSO and QQ SDKs can
 * finish.
 */
package com.priravan.market.control;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.ShareListAdapter;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;
import com.priravan.market.util.StorageUtils;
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
 * <br>类的描述：应用分享
 */
public class ShareManager implements ResponseManager.OnWeiboRespListener, IUiListener,
        ResponseManager.OnWeixinRespListener {

    /**
     * Permission scope handed to AuthInfo when sharedToSina has to start Weibo SSO authorization
     * because no valid stored token exists.
     */
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * Values passed as the first argument of IShareResultListener.onShareResult. The QQ, Weibo and
     * WeChat callbacks below map each SDK outcome onto one of these three.
     */
    public static final int TYPE_SHARE_RESULT_OK = 1;
    public static final int TYPE_SHARE_RESULT_CANCLE = 2;
    public static final int TYPE_SHARE_RESULT_FAILED = 3;

    /**
     * For the QQ, Weibo and WeChat callbacks, shareType is the type field at callback time, which
     * is the app type of the channel last used by this manager.
     */
    public interface IShareResultListener {
        /**
         * 
         * <br>功能简述: 分享结果回调
         * @param resultType
         */
        void onShareResult(int resultType, int shareType);
    }

    /**
     * Optional per-channel override of title and text. getShareTitle and getShareText use an
     * answer only when it is non-empty and otherwise fall back to postTitle or mShareText.
     */
    public interface IShareContentCallBack {
        String getShareTitle(int shareType);
        String getShareText(int shareType);
    }

    // 分享来源统计参数（分享类型）
    public int type = 0;

    /**
     * Text for the system SMS channel. When it is empty, the click handler builds the message from
     * postTitle, mShareText and mShareURL instead.
     */
    private String mShareSMS;
    /**
     * Loaded from DataPref each time sharedToSina runs. A successful SSO login writes its fields
     * into this same object before it is saved back.
     */
    private AccessTokenInfo mAccessToken;
    /**
     * Created anew on each Weibo click. reqMsg and both request helpers use it, so they may run
     * only after such a click has assigned it.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Read lazily from DataPref on the first Weibo click and kept for later clicks. sharedToSina
     * also reads it to build AuthInfo.
     */
    private ShareConfigInfo weiboConfigInfo = null;
    /**
     * Created once, on the first QQ or Qzone click, from the Qzone config app id and reused
     * afterwards. sharedToQQ does nothing while it is null.
     */
    private Tencent mTencent;

    // 微博分享失败的类型
    // 未安装客户端
    public static final int WEIBO_ERROR_UNINSTALL = 1;
    // 微博版本不支持分享
    public static final int WEIBO_ERROE_UNSUPPORT = 2;
    // 微博分享失败类型
    public static final String SHARE_WEIBO_ERROR = "SHARE_WEIBO_ERROR";
    // 分享失败，appName
    public static final String EXTRA_SHARE_APP_NAME = "EXTRA_SHARE_APP_NAME";
    // 分享失败，pkg
    public static final String EXTRA_SHARE_APP_PKG = "EXTRA_SHARE_APP_PKG";

    /**
     * The click handler uses these to choose which SDK onActivityResult forwards to. Both are
     * cleared on every click, and at most one is set again.
     */
    private boolean isWeiboClick = false;
    private boolean isTencentClick = false;

    /** 微信分享的图标 */
    private Drawable mWXDrawable = null;

    /**
     * Built by createShareExtraListDialog. Besides being shown, it is only used as a guard: a new
     * dialog is created whenever the previous one is not showing.
     */
    private MarketDialog mShareDialog;
    private ShareListAdapter mShareListAdapter;
    private MarketBaseActivity mActivity;
    private SsoHandler mSsoHandler;
    private DataPref mDataPref;

    /**
     * When true, share images are recompressed toward 32 KB and icon downloads use the
     * ICON_DEFAULT_IMAGELOAD loader type.
     */
    private boolean mFromBBS;

    /**
     * Current share content, set through setShareParams. The picker is not shown unless mShareText
     * and mShareURL are both non-empty.
     */
    public String postTitle;
    public String mShareIconUrl;
    public String mShareText;
    public String mShareURL;
    public String mShareIconUrlWeixin;

    private IShareContentCallBack mShareCallBack;
    private IShareResultListener mResultListener;

    // qq的包名
    public static final String QQ = "com.tencent.mobileqq";
    // tencent 微信
    public static final String WEIXIN = "com.tencent.mm";
    // 新浪微博
    public static final String WEIBO = "com.sina.weibo";

    /**
     * Keeps the activity for dialogs, intents, UI-thread posting and SDK calls, and caches the
     * DataPref instance used by every channel.
     */
    public ShareManager(MarketBaseActivity activity) {
        this.mActivity = activity;
        mDataPref = DataPref.getInstance(mActivity);
    }

    /**
     * Only stores values; nothing is shown until getSharedExtraList runs, which share calls right
     * after this.
     */
    public void setShareParams(String postTitle, String shareIconUrl,
            String shareText, String shareURL, String shareIconUrlWeixin,
            IShareContentCallBack contentCallBack,
            IShareResultListener resultListener) {
        this.postTitle = postTitle;
        this.mShareIconUrl = shareIconUrl;
        this.mShareText = shareText;
        this.mShareURL = shareURL;
        this.mShareIconUrlWeixin = shareIconUrlWeixin;
        this.mShareCallBack = contentCallBack;
        this.mResultListener = resultListener;
    }

    public void share(String postTitle, String iconUrl, String shareText,
            String shareURL, String shareIconUrlWeixin,
            IShareContentCallBack contentCallBack,
            IShareResultListener resultListener) {
        setShareParams(postTitle, iconUrl, shareText, shareURL,
                shareIconUrlWeixin, contentCallBack, resultListener);
        // Starts the asynchronous channel scan, which ends with the picker being built on the UI
        // thread.
        getSharedExtraList();
    }

    /**
     * 用于论坛
     * @param fromBBS
     */
    public void setFromBBS(boolean fromBBS) {
        this.mFromBBS = fromBBS;
    }

    /**
     * <br>功能简述: 关闭分享对话框（正在显示时）
     */
    public void close() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    /**
     * <br>功能简述: 获取SMS分享内容
     */
    public String getSMSText() {
        return mShareSMS;
    }

    /**
     * <br>功能简述: 设置Share By SMS text
     * @param text
     */
    public void setShareSMSText(String text) {
        mShareSMS = text;
    }

    /**
     * <br>功能简述: 获取异步分享列表 
     */
    public final void getSharedExtraList() {
        // 异步扫描安装应用
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the CommonTaskExecutor thread so that install checks and the
                // package-manager query stay off the UI thread. The finished list is handed back
                // through mActivity.post.
                AppManager appManager = AppManager.getInstance(mActivity);
                // The order of additions is the order of cells in the grid. The click handler
                // looks items up by grid position in this same vector.
                final Vector<AppShareInfo> shares = new Vector<AppShareInfo>();
                // Both WeChat entries depend on the same switch and install check. An entry is
                // added even when the app is missing; the click handler then shows dialog 18
                // instead of sharing.
                if (mDataPref.getSwitchShareApp(1)) {
                    AppShareInfo weixin = new AppShareInfo();
                    if (appManager.isInstalled(WEIXIN)) {
                        weixin.setInstalled(true);
                    }
                    weixin.setAppType(3);
                    weixin.setName(mActivity
                            .getThemeString(R.string.weixin_friend_title));
                    weixin.setIconUrl(mDataPref.getWeiXinShareInfo()
                            .getIconUrl1());
                    shares.add(weixin);
                }
                if (mDataPref.getSwitchShareApp(1)) {
                    AppShareInfo weixinCircle = new AppShareInfo();
                    if (appManager.isInstalled(WEIXIN)) {
                        weixinCircle.setInstalled(true);
                    }
                    weixinCircle.setAppType(4);
                    weixinCircle.setName(mActivity
                            .getThemeString(R.string.weixin_friend_circle_title));
                    weixinCircle.setIconUrl(mDataPref.getWeiXinShareInfo()
                            .getIconUrl2());
                    shares.add(weixinCircle);
                }
                // QQ friend and Qzone entries both depend on the QQ package. Both take their icons
                // from the Qzone share config, QQ friend from its second URL and Qzone from its
                // first.
                if (mDataPref.getSwitchShareApp(4)) {
                    AppShareInfo qqfirend = new AppShareInfo();
                    if (appManager.isInstalled(QQ)) {
                        qqfirend.setInstalled(true);
                    }
                    qqfirend.setAppType(6);
                    qqfirend.setName(mActivity
                            .getThemeString(R.string.qqfriend_title));
                    qqfirend.setIconUrl(mDataPref.getQQZoneShareInfo()
                            .getIconUrl2());
                    shares.add(qqfirend);
                }
                if (mDataPref.getSwitchShareApp(8)) {
                    AppShareInfo qqZone = new AppShareInfo();
                    if (appManager.isInstalled(QQ)) {
                        qqZone.setInstalled(true);
                    }
                    qqZone.setAppType(2);
                    qqZone.setName(mActivity
                            .getThemeString(R.string.qqzone_title));
                    qqZone.setIconUrl(mDataPref.getQQZoneShareInfo()
                            .getIconUrl1());
                    shares.add(qqZone);
                }
                if (mDataPref.getSwitchShareApp(16)) {
                    AppShareInfo sina = new AppShareInfo();
                    if (appManager.isInstalled(WEIBO)) {
                        sina.setInstalled(true);
                    }
                    sina.setAppType(1);
                    sina.setName(mActivity
                            .getThemeString(R.string.weibo_title));
                    sina.setIconUrl(mDataPref.getSinaShareInfo().getIconUrl1());
                    shares.add(sina);
                }
                // Unlike the other entries, the SMS entry exists only if a matching app is found.
                // The list can therefore be shorter than the enabled switches suggest, or even
                // empty.
                if (mDataPref.getSwitchShareApp(32)) {
                    // 添加短信
                    Intent shareSMSIntent = new Intent(Intent.ACTION_SENDTO);
                    // The smsto address serves only to find activities that handle SMS
                    // composition. The share itself later uses ACTION_SEND aimed at the component
                    // found here.
                    shareSMSIntent.setData(Uri.parse("smsto://1000"));
                    shareSMSIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> resolveInfos = mActivity
                            .getPackageManager().queryIntentActivities(
                                    shareSMSIntent, 0);
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        for (int i = 0; i < resolveInfos.size(); i++) {
                            ResolveInfo resolveInfo = resolveInfos.get(i);
                            // 跳过华为应用市场
                            if (resolveInfo.activityInfo == null
                                    || "com.huawei.appmarket".equals(resolveInfo.activityInfo.packageName)) {
                                continue;
                            } else {
                                // The entry keeps the ResolveInfo so the click handler can target
                                // this exact package and activity.
                                ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;

                                // 只取系统应用
                                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    AppShareInfo sms = new AppShareInfo();
                                    sms.setName(info.loadLabel(
                                            mActivity.getPackageManager())
                                            .toString());
                                    sms.setInfo(resolveInfo);
                                    sms.setInstalled(true);
                                    sms.setAppType(0);
                                    shares.add(sms);
                                    // Stops at the first system app, so at most one SMS entry is
                                    // added even when several qualify.
                                    break;
                                }
                            }
                        }
                    }
                }

                // The dialog must be built on the UI thread. The worker no longer touches shares
                // once it has posted this runnable.
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        createShareExtraListDialog(shares);
                    }
                });
            }
        });
    }

    /**
     * <br>功能简述: 弹出分享对话框
     */
    private void createShareExtraListDialog(final Vector<AppShareInfo> shares) {
        // Does nothing while a picker is already showing, so repeated share calls do not stack
        // dialogs.
        if (mShareDialog == null || !mShareDialog.isShowing()) {
            // This check runs only after the background scan. An empty text or URL discards the
            // scanned list, with no dialog and no result callback.
            if (StringUtils.isEmpty(mShareText)
                    || StringUtils.isEmpty(mShareURL)) {
                return;
            }
            // The adapter and the click handler below read the same shares vector, so a grid
            // position maps directly to its entry.
            mShareListAdapter = new ShareListAdapter(mActivity, shares);
            MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);

            builder.setTitle(mActivity
                    .getThemeString(R.string.share_dialog_title));
            builder.setGridContent(mShareListAdapter);
            builder.setButtonsVisible(false);
            mShareDialog = builder.create();

            MarketDialogView view = mShareDialog.getDialogView();
            view.setTitleExitVisible(true);
            // The cast relies on setGridContent having made the content view a GridView.
            GridView grid = (GridView) view.getContentView();
            int padding = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_padding);
            grid.setPadding(0, padding, 0, padding);
            int spacing = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_vertical_spacing);
            grid.setVerticalSpacing(spacing);
            grid.setSelector(R.drawable.nothing);
            grid.setBackgroundDrawable(null);
            grid.setCacheColorHint(0x00000000);
            // Each click dismisses the picker first, then branches on app type. A missing or
            // unsupported target shows dialog 18 with the app name and package in the bundle
            // instead of sharing.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View itemView,
                        int position, long id) {
                    // 分享到内置平台
                    mShareDialog.dismissSafe();
                    // 分享失败，通知对话框
                    Bundle bundle = new Bundle();

                    // 重置微博、腾讯分享标记
                    isWeiboClick = false;
                    isTencentClick = false;

                    final AppShareInfo info = shares.get(position);
                    // App type 0 is the SMS entry, and only that entry was given a ResolveInfo
                    // during the scan, so info.getInfo() is read only on this branch.
                    if (info.getAppType() == 0) {
                        // 分享调用系统应用
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        String smsText;
                        // Example: with no SMS text, postTitle "New game ", text "Try it " and URL
                        // "u", the message becomes "New game Try it u". The pieces are joined with
                        // no separator added.
                        if (StringUtils.isEmpty(getSMSText())) {
                            smsText = mShareText + mShareURL;
                            if (!StringUtils.isEmpty(postTitle)) {
                                smsText = postTitle + smsText;
                            }
                        } else {
                            smsText = getSMSText();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, smsText);
                        intent.putExtra("sms_body", smsText);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The explicit component sends the text straight to the SMS app found
                        // during the scan, with no chooser.
                        intent.setComponent(new ComponentName(info.getInfo().activityInfo.packageName,
                                        info.getInfo().activityInfo.name));
                        mActivity.startActivity(intent);
                        type = 0;

                        // startActivity returns no outcome, so an observer on
                        // ResponseManager.URI_SMS is registered and given mResultListener. A new
                        // observer is registered on each SMS click.
                        mActivity.getContentResolver()
                                .registerContentObserver(
                                        ResponseManager.URI_SMS,
                                        true,
                                        new ResponseManager.ShareSmsObserver(mActivity,
                                                mResultListener));
                    } else if (info.getAppType() == 3
                            || info.getAppType() == 4) {
                        // Loading the icon may hit disk or network, so it runs on a worker.
                        // mWXDrawable is reset first so that an earlier share's icon is not reused
                        // when the WeChat icon URL is empty.
                        if (info.isInstalled()) {
                            CommonTaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mWXDrawable = null;

                                    // 获取微信分享图标
                                    if (!StringUtils
                                            .isEmpty(mShareIconUrlWeixin)) {
                                        mWXDrawable = getShareAppIcon(mShareIconUrlWeixin);
                                    }
                                    // From Marshmallow on, the WeChat send is posted back to the
                                    // UI thread. On older versions it runs directly on the worker
                                    // thread.
                                    if (VersionUtils.hasMarshmallow()) {
                                        mActivity.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sharedToWeiXin(
                                                        info,
                                                        mWXDrawable);
                                            }
                                        });
                                    } else {
                                        sharedToWeiXin(info, mWXDrawable);
                                    }
                                }
                            });
                        } else {
                            bundle.putString(
                                    EXTRA_SHARE_APP_NAME,
                                    mActivity
                                            .getThemeString(R.string.share_weixin_name));
                            bundle.putString(EXTRA_SHARE_APP_PKG, WEIXIN);
                            mActivity.showDialogSafe(
                                    18,
                                    bundle);
                        }
                    } else if (info.getAppType() == 1) {
                        if (info.isInstalled()) {
                            if (weiboConfigInfo == null) {
                                weiboConfigInfo = mDataPref.getSinaShareInfo();
                            }
                            // support stays false if creating or querying the API throws. The
                            // short-circuit then keeps getWeiboAppSupportAPI from being called on
                            // a possibly null mWeiboShareAPI. A reported level of exactly 10350 is
                            // handled like an unsupported client.
                            boolean support = false;
                            try {
                                // 注册微博
                                mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
                                        mActivity,
                                        weiboConfigInfo.getAppId());
                                support = mWeiboShareAPI
                                        .isWeiboAppSupportAPI();// 获取微博客户端相关信息，如是否安装、支持SDK的版本
                            } catch (Exception e) {
                                LogUtils.e("Weibo Environment Not support!");
                            }

                            // 接入需安装微博但是对版本有限制
                            if (!support || mWeiboShareAPI.getWeiboAppSupportAPI() == 10350) {
                                BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("WEIBO_SHARE", 2);
                                bundle.putString(
                                        EXTRA_SHARE_APP_NAME,
                                        mActivity
                                                .getThemeString(R.string.share_weibo_name));
                                bundle.putString(EXTRA_SHARE_APP_PKG, WEIBO);
                                bundle.putInt(SHARE_WEIBO_ERROR,
                                        WEIBO_ERROE_UNSUPPORT);
                                mActivity
                                        .showDialogSafe(
                                                18,
                                                bundle);
                            } else {
                                // registerApp and isWeiboClick are set only on this path, so
                                // onActivityResult forwards to the SSO handler only after a real
                                // Weibo share attempt.
                                mWeiboShareAPI.registerApp();
                                isWeiboClick = true;
                                sharedToSina(info);
                            }
                        } else {
                            bundle.putString(
                                    EXTRA_SHARE_APP_NAME,
                                    mActivity
                                            .getThemeString(R.string.share_weibo_name));
                            bundle.putString(EXTRA_SHARE_APP_PKG, WEIBO);
                            bundle.putInt(SHARE_WEIBO_ERROR, WEIBO_ERROR_UNINSTALL);
                            mActivity.showDialogSafe(
                                    18,
                                    bundle);
                        }

                    } else if (info.getAppType() == 2
                            || info.getAppType() == 6) {
                        if (info.isInstalled()) {
                            // Set before sharing so that the QQ SDK's activity results are routed
                            // through onActivityResult.
                            isTencentClick = true;
                            // 获取QQ分享配置
                            ShareConfigInfo shareConfigInfo = mDataPref
                                    .getQQZoneShareInfo();
                            // 获取分享对象
                            if (mTencent == null) {
                                // The app id from the Qzone config serves both QQ friend and Qzone
                                // shares.
                                mTencent = Tencent.createInstance(shareConfigInfo.getAppId(),
                                        mActivity.getApplicationContext());
                            }

                            sharedToQQ(info);

                        } else {
                            bundle.putString(
                                    EXTRA_SHARE_APP_NAME,
                                    mActivity
                                            .getThemeString(R.string.share_qq_name));
                            bundle.putString(EXTRA_SHARE_APP_PKG, QQ);
                            mActivity.showDialogSafe(
                                    18,
                                    bundle);
                        }
                    }
                    // Analytics are recorded for every click, including clicks that ended in
                    // dialog 18. Each app type logs its own SHARE_ACTION value.
                    if (info.getAppType() == 1) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 6);
                    }else if (info.getAppType() == 2) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 4);
                    }else if (info.getAppType() == 6) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 5);
                    }else if (info.getAppType() == 4) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 2);
                    }else if (info.getAppType() == 3) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 3);
                    }else if (info.getAppType() == 0) {
                        BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 7);
                    }
                }
            });
            // Shown through the activity's dialog helper with id 5. SHARE_ACTION 1 then records
            // that the picker was opened.
            mActivity.showDialogSafe(5,
                    mShareDialog);
            BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set("SHARE_ACTION", 1);
        }
    }

    /**
     * <br>功能简述: 分享至微博
     */
    protected void sharedToSina(AppShareInfo info) {
        // Registers this object with ResponseManager so that the Weibo response is delivered to
        // onWeiboResp.
        ResponseManager.getInstance().setWeiboRespListener(this);

        type = 1;
        // Reloaded on each call so that a token saved by an earlier login is seen here.
        mAccessToken = mDataPref.getSinaAccessToken();

        try {
            // Without a valid token, the share waits until SSO authorization completes. With one,
            // text and image are requested at once.
            if (!checkToken()) {
                // 如果没有授权的情况下，从授权开始。
                AuthInfo auth = new AuthInfo(mActivity,
                        weiboConfigInfo.getAppId(),
                        weiboConfigInfo.getRedirectUrl(), SINA_SCOPE);

                mSsoHandler = new SsoHandler(mActivity, auth);
                // onActivityResult must forward results to mSsoHandler for this listener to be
                // called when the client app handles the login.
                mSsoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException exception) {
                        mActivity
                                .showToastSafe(mActivity
                                        .getThemeString(R.string.weibo_share_author_error),
                                        Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete(Bundle values) {
                        // 从 Bundle 中解析 Token
                        Oauth2AccessToken accessToken = Oauth2AccessToken
                                .parseAccessToken(values);
                        // For an invalid session, the code value is toasted if present and
                        // SHARE_5400 is recorded. No share request is sent and no result reaches
                        // the listener.
                        if (accessToken.isSessionValid()) {
                            // 保存 Token
                            mAccessToken.setOpenId(accessToken.getUid());
                            mAccessToken.setToken(accessToken.getToken());
                            mAccessToken.setExpiresTime(accessToken
                                    .getExpiresTime());
                            mAccessToken.setTimeStamp(System
                                    .currentTimeMillis());
                            // The login time stored just above is the timestamp that checkToken
                            // later measures expiry from.
                            mDataPref.setSinaAccessToken(mAccessToken);

                            // Only text and image are requested. The mention, video, short link
                            // and audio flags are passed as false, and neither request helper
                            // reads them.
                            reqMsg(true, true, false, false, false, false);
                        } else {
                            // 以下几种情况，您会收到 Code：
                            // 1. 当您未在平台上注册的应用程序的包名与签名时；
                            // 2. 当您注册的应用程序包名与签名不正确时；
                            // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                            String code = values.getString("code");
                            if (code != null) {
                                mActivity
                                        .showToastSafe(
                                                mActivity
                                                        .getThemeString(R.string.weibo_share_author_sign_error)
                                                        + ", " + code,
                                                Toast.LENGTH_SHORT);
                            }
                            BehaviorAnalyze.getInstance(mActivity).set("SHARE_5400", 8);
                        }
                    }

                    @Override
                    public void onCancel() {
                        mActivity
                                .showToastSafe(
                                        mActivity
                                                .getThemeString(R.string.weibo_share_author_cancle),
                                        Toast.LENGTH_SHORT);
                    }

                });
            } else {
                reqMsg(true, true, false, false, false, false);
            }
        } catch (Exception e) {
            // Any exception during authorization or sending is only logged; the caller and the
            // result listener hear nothing.
            LogUtils.d(e.toString());
        }
    }

    /**
     * <br>功能简述: 微博分享请求入口
     * <br>注意：根据支持的分享版本，自动判断采用单接口发送或多接口发送
     */
    protected void reqMsg(boolean shareText, boolean shareImage,
            boolean userAt, boolean userVideo, boolean userShortLink,
            boolean userAudio) {
        // Picks the request form by the client's reported API level: 10351 or above uses
        // reqMultiMsg, anything lower uses reqSingleMsg. A client reporting no support gets a
        // version toast and no request.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                reqMultiMsg(shareText, shareImage, userAt, userVideo,
                        userShortLink, userAudio);
            } else {
                reqSingleMsg(shareText, shareImage, userAt, userVideo,
                        userShortLink);
            }
        } else {
            mActivity.showToastSafe(
                    mActivity
                            .getThemeString(R.string.weibo_share_version_error),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * <br>功能简述: 以单条消息接口发送微博分享
     * @param shareText
     * @param shareImage
     * @param userAt
     * @param userVideo
     * @param userShortLink
     */
    protected void reqSingleMsg(boolean shareText, boolean shareImage,
            boolean userAt, boolean userVideo, boolean userShortLink) {
        // A WeiboMessage holds one mediaObject. When both flags are set, a loaded image replaces
        // the text object and only the image is sent; if no image loads, the text is sent.
        final WeiboMessage weiboMessage = new WeiboMessage();
        if (shareText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (shareImage) {
            // getImageObj may download, so building the image and sending happen on the worker
            // thread.
            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // 非主线程
                    ImageObject imageObj = getImageObj();
                    if (imageObj != null) {
                        weiboMessage.mediaObject = imageObj;
                    }
                    // 发送消息
                    final SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System
                            .currentTimeMillis());
                    request.message = weiboMessage;
                    mWeiboShareAPI.sendRequest(mActivity, request);
                }
            });
        } else {
            // 发送消息
            final SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String
                    .valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            mWeiboShareAPI.sendRequest(mActivity, request);
        }
    }

    /**
     * <br>功能简述: 以多条消息接口发送微博分享
     * @param shareText
     * @param shareImage
     * @param userAt
     * @param userVideo
     * @param userShortLink
     * @param userAudio
     */
    protected void reqMultiMsg(boolean shareText, boolean shareImage,
            boolean userAt, boolean userVideo, boolean userShortLink,
            boolean userAudio) {
        // Unlike the single form, text and image occupy separate fields here, so both can go out
        // in one request.
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (shareText) {
            weiboMessage.textObject = getTextObj();
        }
        if (shareImage) {
            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // 非主线程
                    ImageObject imageObj = getImageObj();
                    // A failed image load leaves imageObject unset, and the request carries
                    // whatever text was set.
                    if (imageObj != null) {
                        weiboMessage.imageObject = imageObj;
                    }
                    // 发送消息
                    final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System
                            .currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    mWeiboShareAPI.sendRequest(mActivity, request);
                }
            });
        } else {
            // 发送消息
            final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String
                    .valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(mActivity, request);
        }

    }

    /**
     * <br>功能简述: 检查微博的token
     * <br>功能详细描述: 判断token是否过期
     * @return
     */
    protected boolean checkToken() {
        // A missing token or a zero expiry or timestamp returns false, which makes sharedToSina
        // start authorization.
        String token = mAccessToken.getToken();
        long expiresTime = mAccessToken.getExpiresTime();
        long timeStamp = mAccessToken.getTimeStamp();
        if (StringUtils.isEmpty(token) || 0 == expiresTime || 0 == timeStamp) {
            return false;
        }

        // Example: timestamp 1,000, expiresTime 5,000 and now 7,000 give 6,000 > 5,000, so the
        // token counts as expired. At now 6,000 the difference equals 5,000 and the token is still
        // accepted.
        if (System.currentTimeMillis() - timeStamp > expiresTime) {
            // token已过期
            return false;
        }

        return true;
    }

    /**
     * <br>功能简述: 获取微博分享文字
     * @return
     */
    protected TextObject getTextObj() {
        // Channel 1 is passed so a content callback can give Weibo its own title and text.
        TextObject textObject = new TextObject();
        textObject.title = getShareTitle(1);
        textObject.text = getShareText(1);
        return textObject;
    }

    /**
     * <br>功能简述: 获取微博分享图片
     * <br>注意：最大不能超过10M
     * @return
     */
    protected ImageObject getImageObj() {
        // Returns null when there is no icon URL, the icon cannot be loaded, it is not a
        // BitmapDrawable, or the cached file checked at the end is missing, empty or over 10 MB.
        ImageObject imageObject = null;
        Bitmap bitmap = null;
        if (StringUtils.isEmpty(mShareIconUrl)) {
            return imageObject;
        }
        Drawable appIcon = getShareAppIcon(mShareIconUrl);
        if (null==appIcon)
            return imageObject;
        
        if (appIcon instanceof BitmapDrawable) {
            imageObject = new ImageObject();
            bitmap = ((BitmapDrawable) appIcon).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The icon is first encoded as lossless PNG. bmp is decoded from those bytes and is
            // the source for any JPEG recompression below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            Bitmap bmp = BitmapFactory
                    .decodeStream(new ByteArrayInputStream(baos.toByteArray()));
            byte[] thumbData = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Recompression runs only for forum shares. Each pass encodes bmp as JPEG at the
            // current quality and lowers it by 10, stopping once data is at most 32 KB or quality
            // has reached 50. Example: a 200 KB PNG gives passes at 100, 90, 80, 70 and 60, and
            // quality 50 then ends the loop whatever the size.
            int quality = 100;
            while (mFromBBS) {
                if (quality <= 50) {
                    break;
                }
                if (thumbData == null
                        || thumbData.length <= (32 * 1024)) {
                    break;
                }
                thumbData = GraphicUtils.bmpToByteArray(bmp,
                        quality, CompressFormat.JPEG);
                quality -= 10;

                if (null != thumbData) {
                    LogUtils.i("msg.thumbData:" + thumbData.length / 1024
                            + "k, quality=" + quality);
                }
            }

            // A quality below 100 means at least one JPEG pass ran. The smaller data is then
            // written to the icon cache under the URL hash, the same key used for the path below.
            if (quality < 100) {
                if (null != thumbData) {
                    ByteArrayInputStream b1 = new ByteArrayInputStream(
                            thumbData);
                    StorageUtils.saveIcon(
                            mActivity.getBaseContext(),
                            String.valueOf(mShareIconUrl.hashCode()),
                            new Object[] { b1, thumbData.length });
                }
            }

            imageObject.imageData = thumbData;
            // The path is looked up under the URL's hashCode. If the file check below fails, the
            // method returns null even though imageData was filled.
            String shareIconPath = StorageUtils.getIconCacheOrSDCardPath(
                    mActivity.getBaseContext(),
                    String.valueOf(mShareIconUrl.hashCode()));
            imageObject.imagePath = shareIconPath;
            File imgFile = null;
            try {
                imgFile = new File(shareIconPath);
                // Both empty branches fall through to the final return null.
                if (!imgFile.exists() || imgFile.length() == 0) {
                    // 文件不存在或为空
                } else if (imgFile.length() > (1024 * 1024 * 10)) {
                    // 不能大于10M
                } else {
                    return imageObject;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * <br>功能简述: 分享至QQ
     */
    protected void sharedToQQ(AppShareInfo info) {
        // Guards against calls made before the click handler has created the Tencent instance.
        if (mTencent == null) {
            return;
        }
        Bundle bundle = new Bundle();

        // Both the type field and ResponseManager.SHARE_TYPE are set, so the result callbacks and
        // ResponseManager see the same channel.
        ResponseManager.SHARE_TYPE = type = info.getAppType();

        // Qzone takes the image as a list under imageUrl, possibly empty, and is sent with
        // shareToQzone. The QQ friend branch puts a single string instead, and only when an icon
        // URL exists.
        if (type == 2) {
            bundle.putString("title",
                    getShareTitle(type));
            bundle.putString("summary",
                    getShareText(type));
            bundle.putString("targetUrl",
                    mShareURL);
            bundle.putInt("req_type",
                    1);
            ArrayList<String> imageUrlList = new ArrayList<String>();
            if (!StringUtils.isEmpty(mShareIconUrl)) {
                imageUrlList.add(mShareIconUrl);
            }
            bundle.putStringArrayList("imageUrl",
                    imageUrlList);

            mTencent.shareToQzone(mActivity, bundle, this);
        } else if (type == 6) {
            bundle.putInt("req_type",
                    1);
            bundle.putString("title", getShareTitle(type));
            bundle.putString("summary", getShareText(type));
            bundle.putString("targetUrl", mShareURL);
            if (!StringUtils.isEmpty(mShareIconUrl)) {
                bundle.putString("imageUrl", mShareIconUrl);
            }
            // appName is the app_name string from that resource package followed directly by the
            // Tencent app id.
            bundle.putString(
                    "appName",
                    mActivity.getString(com.qq.e.R.string.app_name)
                            + mTencent.getAppId());
            mTencent.shareToQQ(mActivity, bundle, this);
            // Set only after a QQ friend share, never for Qzone, and never cleared in this class.
            ShareManager.hasSharedByQQ = true;
        }
    }

    public static boolean hasSharedByQQ = false;

    /**
     * 腾讯QQ分享回调
     */
    @Override
    public void onCancel() {
        // These three IUiListener callbacks receive QQ and Qzone outcomes and forward them with
        // the current type. Nothing happens when no result listener was set.
        LogUtils.e("qq分享取消");
        if (mResultListener != null) {
            mResultListener.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
        }
    }

    @Override
    public void onError(UiError error) {
        LogUtils.e("qq 分享错误");
        if (mResultListener != null) {
            mResultListener.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
        }

    }

    @Override
    public void onComplete(Object response) {
        LogUtils.e("qq == 分享成功");
        if (mResultListener != null) {
            mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
        }
    }

    /**
     * 微博唯一回调接口
     */
    @Override
    public void onWeiboResp(BaseResponse resp) {
        // Only codes 0, 1 and 2 are mapped, to OK, cancel and failed; any other code is ignored
        // without notifying the listener. A failure also records SHARE_ACTION 8.
        switch (resp.errCode) {
        case 0:
            if (mResultListener != null) {
                mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
            }
            LogUtils.e("微博分享成功");
            break;
        case 1:
            if (mResultListener != null) {
                mResultListener.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
            }
            LogUtils.e("微博分享取消");
            break;
        case 2:
            if (mResultListener != null) {
                mResultListener
						.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
            }
            BehaviorAnalyze.getInstance(mActivity.getApplicationContext()).set(
                    "SHARE_ACTION",
                    8);
            LogUtils.e("微博分享失败");
            break;
        }
    }

    /**
     * 微信唯一回调接口
     */
    @Override
    public void onWeixinResp(BaseResp resp) {
        // Send failure and user cancel become failed and cancel results, and ERR_OK becomes OK.
        // Other WeChat codes reach no listener.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_SENT_FAILED:
            LogUtils.e("微信分享失败");
            if (mResultListener != null) {
                mResultListener
						.onShareResult(TYPE_SHARE_RESULT_FAILED, type);
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            LogUtils.e("微信分享失败");
            if (mResultListener != null) {
                mResultListener
						.onShareResult(TYPE_SHARE_RESULT_CANCLE, type);
            }
            break;
        case BaseResp.ErrCode.ERR_OK:
            if (mResultListener != null) {
                mResultListener.onShareResult(TYPE_SHARE_RESULT_OK, type);
            }
            LogUtils.e("微信分享成功");
            break;
        }
    }

    /**
     * <br>功能简述: 转发Activity返回结果给分享SDK
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flags from the last picker click decide which SDK gets the result. The Weibo handler
        // also needs non-null data and an existing SSO handler, while the QQ SDK is called even
        // when data is null.
        if (isWeiboClick) {
            if (mSsoHandler != null && data != null) {
                // 用于sso客户端登录回调
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        if (isTencentClick) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    /**
     * <br>功能简述: 分享至微信
     */
    protected void sharedToWeiXin(AppShareInfo info, Drawable drawable) {
        // Registers for WeChat responses and records the app type before sending, because
        // onWeixinResp reports with the type field.
        ResponseManager.getInstance().setWeixinRespListener(this);

        type = info.getAppType();

        ShareConfigInfo weiXinShareInfo = mDataPref.getWeiXinShareInfo();

        // A new API object is created and registered with the WeChat app id on every send.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity,
                weiXinShareInfo.getAppId(), true);
        wxapi.registerApp(weiXinShareInfo.getAppId());

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = mShareURL;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        // Title and text are fetched with the WeChat app type, so types 3 and 4 can get different
        // content from the callback.
        msg.title = getShareTitle(type);
        msg.description = getShareText(type);
        if (drawable != null) {
            // Example for a forum share: the first pass encodes PNG at 100 and quality becomes 90.
            // While the result exceeds 32 KB, JPEG passes follow at 90, 80, 70 and 60; after the
            // 60 pass quality is 50, which ends the loop whatever the size. The logged quality is
            // the value after the decrement.
            if (mFromBBS) {
                Bitmap bitmap2 = GraphicUtils.drawableToBitmap(drawable);
                // 当quality < 100时压缩格式为JPEG，否则为PNG，直到不超过32K或quality降到50
                int quality = 100;
                Bitmap.CompressFormat format;
                do {
                    if (quality < 100) {
                        format = CompressFormat.JPEG;
                    } else {
                        format = CompressFormat.PNG;
                    }
                    msg.thumbData = GraphicUtils.bmpToByteArray(bitmap2,
                            quality, format);
                    quality -= 10;
                    if (null != msg.thumbData) {
                        LogUtils.i("msg.thumbData:"
                                + msg.thumbData.length / 1024 + "k, quality="
                                + quality);
                    }
                } while (quality > 50 && msg.thumbData != null
                        && msg.thumbData.length > (32 * 1024));

            } else {
                // Outside forum shares, the icon is encoded once with the GraphicUtils defaults,
                // and no size limit is applied here.
                msg.thumbData = GraphicUtils.bmpToByteArray(GraphicUtils
                        .drawableToBitmap(drawable));
                LogUtils.i(msg.thumbData.length / 1024 + "====");
            }
        }

        // 将webpageObject对象设置为WXMediaMessage对象的mediaObject
        msg.mediaObject = webpageObject;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is a fixed prefix plus the current time in milliseconds, giving each
        // request its own id.
        req.transaction = "anzhi:" + System.currentTimeMillis();
        req.message = msg;

        // Type 3 sends to a chat session and type 4 to the timeline. Any other type leaves the
        // scene at the request's default.
        if (type == 3) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == 4) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        ResponseManager.SHARE_TYPE = type;
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    /**
     * <br>功能简述: 同步获取分享图标
     */
    private synchronized Drawable getShareAppIcon(String iconUrl) {
        // synchronized so that the WeChat icon worker and the Weibo image worker load icons one at
        // a time. The key is the URL's hashCode as a string, the same key getImageObj uses for the
        // cache path.
        String hash_code = String.valueOf(iconUrl.hashCode());
        Drawable loadLocalImage = AsyncImageLoader.loadLocalImage(mActivity,
                hash_code, false);
        
        // On a cache miss the icon is downloaded, and forum shares pass an explicit loader type.
        // The result may still be null, which every caller checks.
        if (loadLocalImage == null) {
            if (mFromBBS) {
				loadLocalImage = AsyncImageLoader
						.downloadImage(
								mActivity,
								hash_code,
								iconUrl,
								false,
								AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD,
								false);
            } else {
                loadLocalImage = AsyncImageLoader.downloadImage(mActivity,
                        hash_code, iconUrl, false);
            }
        }
        
        return loadLocalImage;
    }

    /**
     * Example: if the callback returns "" for type 6, postTitle is returned. A null callback
     * always yields postTitle.
     */
    public String getShareTitle(int shareType) {
        if (mShareCallBack != null) {
            String shareTitle = mShareCallBack.getShareTitle(shareType);
            if (!StringUtils.isEmpty(shareTitle)) {
                return shareTitle;
            }
        }

        return postTitle;
    }

    /**
     * Same fallback as getShareTitle: the callback's non-empty text wins, otherwise mShareText is
     * returned, even when it is empty.
     */
    public String getShareText(int shareType) {
        if (mShareCallBack != null) {
            String shareText = mShareCallBack.getShareText(shareType);
            if (!StringUtils.isEmpty(shareText)) {
                return shareText;
            }
        }

        return mShareText;
    }

    /**
     * <br>功能简述: 为分享链接追加来源参数
     * @param appType
     * @param url
     * @return
     */
    public static String appendUrlParams(int appType, String url) {
        // Example: url "page?id=7" with appType 3 gives "page?id=7&azfrom=weixinfriend&azpid=20",
        // and url "page" with appType 9 gives "page?azfrom=UN&azpid=20". url must not be null,
        // since indexOf is called on it.
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (url.indexOf('?') != -1) {
            sb.append('&');
        } else {
            sb.append('?');
        }
        switch (appType) {
        case 0:
            sb.append("azfrom=sms");
            break;
        case 1:
            sb.append("azfrom=weibo");
            break;
        case 2:
            sb.append("azfrom=qqzone");
            break;
        case 6:
            sb.append("azfrom=qqfriend");
            break;
        case 3:
            sb.append("azfrom=weixinfriend");
            break;
        case 4:
            sb.append("azfrom=weixincircle");
            break;
        default:
            sb.append("azfrom=UN");
            break;
        }
        sb.append("&azpid=20");
        return sb.toString();
    }

    /**
     * <br>功能简述: 获取应用分享的文字或链接
     * @param activity
     * @param appName
     * @param info
     * @param isUrl
     * @param shareWhere
     * @return
     */
    public final static String getShareText(MarketBaseActivity activity,
            String appName, AppInfo info, boolean isUrl, int shareWhere) {
        // With isUrl true it builds a link; with false it builds a message text that may embed
        // that link through a recursive call with isUrl true.
        DataPref dataPref = DataPref.getInstance(activity);
        if (isUrl) {
            String shareInviteText = null;
            // The invite template is chosen when appName equals the app's name; otherwise the
            // detail URL template is used.
            if (appName.equals(info.getAppName())) {
                shareInviteText = dataPref.getShareInviteText();
            } else {
                shareInviteText = dataPref.getShareDetailURL();
            }

            // Without a template, the link is a fixed base address followed by the package name.
            // With one, the template is formatted with either the app id or the package name,
            // depending on the isUseIdByShare preference.
            if (StringUtils.isEmpty(shareInviteText)) {
                shareInviteText = "http://www.priravan.com/pkg/"
                        + info.getPackageName();
            } else {
                if (dataPref.isUseIdByShare()) {
                    shareInviteText = String.format(shareInviteText,
                            info.getAid());
                } else {
                    shareInviteText = String.format(shareInviteText,
                            info.getPackageName());
                }
            }
            // Every link returned carries the channel tracking parameters from appendUrlParams.
            return appendUrlParams(shareWhere, shareInviteText);
        } else {
            String shareInviteText = null;
            // For text, the invite template is chosen when appName equals the package name, not
            // the app name as in the link branch.
            if (appName.equals(info.getPackageName())) {
                shareInviteText = dataPref.getShareInviteText();
            } else {
                shareInviteText = dataPref.getShareDetailText();
            }
            // Default text: channels 0 and 1 get the share_name sentence plus the link, while 2,
            // 4, 3 and 6 get the sentence alone. Channels 0, 3 and 6 use the where-you phrase and
            // 1, 2 and 4 the where-all phrase; any other channel returns an empty string.
            if (StringUtils.isEmpty(shareInviteText)) {
                StringBuilder sb = new StringBuilder();
                switch (shareWhere) {
                case 0:
                    sb.append(activity.getThemeString(R.string.share_name,
							info.getAppName(), activity
									.getThemeString(R.string.share_name_where_you)));
                    sb.append(getShareText(activity, appName, info, true, shareWhere));
                    break;
                case 1:
                    sb.append(activity.getThemeString(R.string.share_name,
							info.getAppName(), activity
									.getThemeString(R.string.share_name_where_all)));
                    sb.append(getShareText(activity, appName, info, true, shareWhere));
                    break;
                case 2:
                case 4:
                    sb.append(activity.getThemeString(R.string.share_name,
							info.getAppName(), activity
									.getThemeString(R.string.share_name_where_all)));
                    break;
                case 3:
                case 6:
                    sb.append(activity.getThemeString(R.string.share_name,
							info.getAppName(), activity
									.getThemeString(R.string.share_name_where_you)));
                    break;
                default:
                    break;
                }

                return sb.toString();
            } else {
                // Template text: %s is replaced with the app name when present. Channels 0, 1 and
                // 2 then get the link appended, 3, 4 and 6 do not, and any other channel returns
                // the template unchanged.
                switch (shareWhere) {
                case 0:
                case 1:
                case 2:
                    if (shareInviteText.contains("%s")) {
                        shareInviteText = String.format(shareInviteText,
                                info.getAppName());
                    }
                    shareInviteText += getShareText(activity, appName, info,
                            true, shareWhere);
                    break;
                case 3:
                case 4:
                case 6:
                    if (shareInviteText.contains("%s")) {
                        shareInviteText = String.format(shareInviteText,
                                info.getAppName());
                    }
                    break;
                }
                return shareInviteText;
            }
        }
    }
}
