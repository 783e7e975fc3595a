/*
 * Lets JavaScript in a WebView drive the hosting market activity: pages call the
 * @JavascriptInterface methods to start, pause, resume, delete and install downloads, open app
 * detail pages, query install state, fetch lists and comments as JSON text, handle login and
 * sharing, add calendar subscriptions, show pictures and video, and create home-screen shortcuts.
 * Most methods act through mActivity, the MarketBaseActivity given to the constructor, and many
 * branch on its concrete subclass to reach the right UI hook. WebView runs bridge methods on a
 * background thread, so UI work is posted with post2 and fire-and-forget sends go through
 * TaskRunner2 or BackgroundExecutor, while getters such as getAllAppList or getCommentList block
 * the calling thread until their request finishes. Results go back to the page through invokeJs,
 * which loads a javascript: URL into the current WebView.
 */
package com.priravan.market.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.model.WebCommentReplyInfo;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;
import com.priravan.market.net.protocol.AbstractCommentProtocol;
import com.priravan.market.net.protocol.AppCommentDetailProtocol;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.GetAppInfoProtocol;
import com.priravan.market.net.protocol.SubscribeActionAppProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountLogoutActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AnzhiUriHandlerActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.IPageGroup;
import com.priravan.market.ui.InviteInstallAnzhiActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.WebMasterTaskCashActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebPageH5Activity;
import com.priravan.market.ui.holder.AppCommentHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;
import com.priravan.market.util.Des3Util;
import com.priravan.market.util.StringFormatUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.priravan.market.ui.widget.CustomWebViewPage;
import unnamed.MarketDialog;
import unnamed.WebContainerView;
import unnamed.MarketUtils;
import unnamed.Logger2;
import unnamed.StringUtils2;
import unnamed.DeviceInfo;
import unnamed.StatsReporter;
import unnamed.ImageLoader4;
import unnamed.BackgroundExecutor;
import unnamed.TaskRunner2;
import com.priravan.market.control.DownloadManager;
import unnamed.PreviewCommentManager;
import unnamed.ActionDispatcher;
import unnamed.RecentGameStore;
import unnamed.ListenerRegistry;
import unnamed.FeedKeyInfo;
import com.priravan.market.net.protocol.AppCommentsListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.ClickLogger;
import unnamed.GiveHighOpinionRequest;
import unnamed.NoFlowListRequest;
import com.priravan.market.net.protocol.SubjectDetailCommentListProtocol;
import unnamed.TmsProtocol;
import unnamed.AppSettings;
import unnamed.AppSettings2;

/**
 * One instance is bound to one activity; setShareParaAndShowDialog and setFastScrollBtnEnable are
 * empty here, so the MainActivity branches that call them have no effect unless a subclass
 * overrides them.
 */
public class AnzhiJavaScriptInterface {

    /**
     * Returned by getJavaScriptInterfaceName as the bridge's JavaScript name, so pages reach these
     * methods through this identifier.
     */
    @BySDKLibInvoke
    public static final String INTERFACE_NAME = "AnzhiActivitys";

    /**
     * Values for the from argument of download; only ACTIVITY, CLOUD_PUSH and THIRD_BROWS are
     * tested there, so TYPE_FROM_COOPERATE_WEB only follows the plain check-and-download path.
     */
    public static final int TYPE_FROM_ACTIVITY = 0x01;
    public static final int TYPE_FROM_CLOUD_PUSH = 0x02;
    public static final int TYPE_FROM_THIRD_BROWS = 0x03;
    public static final int TYPE_FROM_COOPERATE_WEB = 0x04;

    /**
     * Bit flags combined in desflags, e.g. 0x03 asks both to open the detail page by package and
     * to show the already-installed dialog; FLAG_UNDEFINE sets no bit.
     */
    public static final int FLAG_UNDEFINE = 0x00;
    public static final int FLAG_IN_DETAIL_BY_PKG = 0x01;
    public static final int FLAG_SHOW_INSTALLED_DIALOG = 0x02;
    public static final int FLAG_IN_PKG_INSTALL = 0x04;

    /**
     * Host activity used for every intent, toast, dialog and manager lookup; subclasses may read
     * it directly.
     */
    protected MarketBaseActivity mActivity;
    /**
     * Written only by setProgressState and read only by isShowProgess.
     */
    private boolean isShowProgress = false;

    /**
     * Both observer sets start empty; mCallbacks stays null until registerCallback receives a
     * non-empty string.
     */
    public AnzhiJavaScriptInterface(MarketBaseActivity activity) {
        mActivity = activity;
        appIds = new HashSet<Long>();
        appPkgs = new HashSet<String>();
    }
    /**
     * Ids and package names the page has registered; this class only adds, removes and queries
     * them, so duplicates collapse and a single unregister clears an entry.
     */
    private Set<Long> appIds;
    private Set<String> appPkgs;
    /**
     * Set by registerCallback from a comma-separated string; this class never reads it back.
     */
    private String[] mCallbacks;

    @JavascriptInterface
    public boolean hasRegisterDownloadObsever(long appId) {
        // The long is autoboxed to Long for the lookup, matching how registerDownloadObserver
        // stores it.
        return appIds.contains(appId);
    }

    @JavascriptInterface
    public boolean hasRegisterInstallObserver(String pkgName) {
        return appPkgs.contains(pkgName);
    }
    
    @JavascriptInterface
    public void registerDownloadObserver(long appId) {
        appIds.add(appId);
    }

    @JavascriptInterface
    public void unRegisterDownloadObserver(long appId) {
        appIds.remove(appId);
    }

    @JavascriptInterface
    public void registerInstallObserver(String pkgName) {
        appPkgs.add(pkgName);
    }

    @JavascriptInterface
    public void unRegisterInstallObserver(String pkgName) {
        appPkgs.remove(pkgName);
    }

    public void setProgressState(int state) {
        // Only 1 turns the flag on; any other value, e.g. 0 or 2, turns it off.
        isShowProgress = state == 1;
    }

    public boolean isShowProgess() {
        return isShowProgress;
    }

    @JavascriptInterface
    public void downloadForActivity(int adsUrlType, long aid, String pkg, String name, int versionCode, long u5, int desflags) {
        // Each overload fills one more trailing argument with a default and delegates: actioncode
        // 0, then psArray null, then eid -1, then actionUrl null, so all of them end in the
        // eleven-argument version.
        downloadForActivity(adsUrlType, aid, pkg, name, versionCode, u5, desflags, 0);
    }

    @JavascriptInterface
    public void downloadForActivity(int adsUrlType, long aid, String pkg, String name, int versionCode, long u5, int desflags, int actioncode) {
        downloadForActivity(adsUrlType, aid, pkg, name, versionCode, u5, desflags, actioncode, null);
    }

    @JavascriptInterface
    public void downloadForActivity(int adsUrlType, long aid, String pkg, String name, int versionCode, long u5, int desflags, int actioncode, String psArray) {
        downloadForActivity(adsUrlType, aid, pkg, name, versionCode, u5, desflags, actioncode, psArray, -1);
    }

    @JavascriptInterface
    public void downloadForActivity(int adsUrlType, long aid, String pkg, String name, int versionCode, long u5, int desflags, int actioncode, String psArray, long eid) {
        downloadForActivity(adsUrlType, aid, pkg, name, versionCode, u5, desflags, actioncode, psArray, eid, null);
    }

    @JavascriptInterface
    public void downloadForActivity(int adsUrlType, long aid, String pkg, String name, int versionCode, long u5, int desflags, int actioncode, String psArray, long eid, String actionUrl) {
        // Builds a minimal AppInfo from the page's arguments and hands it to download as
        // TYPE_FROM_ACTIVITY, where installed, already-downloaded and new cases are decided.
        Logger2.debug("[downloadForActivity] aid" + aid + ",pkgName " + pkg + ",versionCode " + versionCode + ",sdkStr " + psArray);

        AppInfo appInfo = new AppInfo();
        appInfo.setAid(aid);
        appInfo.setPackageName(pkg);
        appInfo.setAppName(name);
        appInfo.setVersionCode(versionCode);
        appInfo.setAppVersionName("");
        appInfo.setFileSize(u5);
        appInfo.setReqAppInfo(1);
        appInfo.setAdsUrlType(adsUrlType);
        // The default eid of -1 fails this test, so the eid is only set when the page passes a
        // positive value.
        if (eid > 0) {
            appInfo.setEid(eid);
        }
        appInfo.setSrcPosition(-3);

        // Only actioncode 1 sets the action flag; 0 from the shorter overloads clears it.
        appInfo.setActionFlag(actioncode == 1);
        // psArray carries the SDK range string parsed by AppListProtocol; the shorter overloads
        // pass null here.
        AppListProtocol.parseMaxMinSdk(psArray, appInfo);

        // The source URL is only available when the host is a WebPageBaseActivity; other hosts
        // leave it unset.
        if (mActivity instanceof WebPageBaseActivity) {
            appInfo.setSourceUrl(((WebPageBaseActivity) mActivity).getSourceUrl());
        }
        appInfo.setActionUrl(actionUrl);

        // The literal 1 is TYPE_FROM_ACTIVITY, so the installed-dialog and detail-page flags in
        // desflags apply.
        download(appInfo, 1, desflags);
    }

    /**
     * appInfos is a JSON array of arrays in the order [aid, package, name, versionCode, fileSize,
     * actionFlag, sdkString], e.g. [[12,"a.b","A",3,1024,1,"..."]]; this path skips download(), so
     * no installed check or detail page happens.
     */
    @JavascriptInterface
    public void downloadAppsForActivity(int adsUrlType, long eid, String appInfos) {
        if (StringUtils2.isEmpty(appInfos)) {
            return;
        }
        try {
            JSONArray apps = new JSONArray(appInfos);
            List<AppInfo> appInfoList = new ArrayList<AppInfo>();
            for (int i = 0; i < apps.length(); i++) {
                JSONArray app = apps.optJSONArray(i);
                // Entries that are not arrays are skipped, but a missing or mistyped field in any
                // array throws and ends the whole batch.
                if (app != null) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setReqAppInfo(1);
                    appInfo.setAdsUrlType(adsUrlType);
                    if (eid > 0) {
                        appInfo.setEid(eid);
                    }
                    appInfo.setSrcPosition(-3);
                    appInfo.setAid(app.getLong(0));
                    appInfo.setPackageName(app.getString(1));
                    appInfo.setAppName(app.getString(2));
                    appInfo.setVersionCode(app.getInt(3));
                    appInfo.setAppVersionName("");
                    appInfo.setFileSize(app.getLong(4));
                    appInfo.setActionFlag(app.getInt(5) == 1 ? true  : false);
                    if (mActivity instanceof WebPageBaseActivity) {
                        appInfo.setSourceUrl(((WebPageBaseActivity) mActivity).getSourceUrl());
                    }
                    AppListProtocol.parseMaxMinSdk(app.getString(6), appInfo);

                    appInfoList.add(appInfo);
                }
            }
            downloadApps(appInfoList);
        } catch (Exception e) {
            // Parse errors return silently, so none of the apps, even those parsed before the bad
            // entry, are downloaded.
            return;
        }

    }

    /**
     * 批量下载应用
     * <br/>
     * 该api不会打开应用详情页
     *
     * 详情见javascript {@link #downloadAppsForActivity(int, long, String)}
     */
    public void downloadApps(List<AppInfo> appInfos) {

        // A null list is ignored; an empty list is still handed to DownloadManager.
        if (appInfos == null) {
            return;
        }
        // No check listener is passed, so unlike checkDownload no detail page is opened after the
        // check.
        DownloadManager.getInstance(mActivity).checkAndDownload(mActivity, appInfos, null);

    }

    /**
     * 下载app。<br/>
     * 已安装时根据flags弹出安装提示框，否则根据flags进入详情页<br>
     */
    public void download(final AppInfo appInfo, final int from, final int flags) {

        // from is stored on the AppInfo before any branch so DownloadManager and the detail page
        // can see where the request came from.
        appInfo.setFrom(from);
        // When the package is already installed at this version code, the request is answered by a
        // dialog or toast instead of a new download, depending on from and flags.
        if (AppManager.getInstance(mActivity).isInstalledWithVersion(appInfo.getPackageName(), appInfo.getVersionCode())) {
            // Example: flags 0x06 contains FLAG_SHOW_INSTALLED_DIALOG and shows the dialog; flags
            // 0x05 lacks it and falls through to the cloud-push test and then the download-state
            // checks.
            if (from == TYPE_FROM_ACTIVITY && (flags & FLAG_SHOW_INSTALLED_DIALOG) == FLAG_SHOW_INSTALLED_DIALOG) {

                // A finishing activity gets no dialog, but the return below still runs, so nothing
                // is downloaded in that case.
                if (!mActivity.isFinishing()) {
                    // The dialog is built inside post2 because bridge calls arrive off the UI
                    // thread.
                    mActivity.post2(new Runnable() {

                        @Override
                        public void run() {
                            MarketDialog.Builder builder = new MarketDialog.Builder(mActivity);
                            builder.setTitle(R.string.dl_apk_install_tip_title);
                            builder.setScrollableTextContent(mActivity.getThemeString(R.string.dl_apk_install_tip_content), true);

                            builder.setPositiveButtonText(R.string.dl_apk_action_install).setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dlg, int which) {
                                    // Confirming runs the normal check-and-download (which may
                                    // open the detail page) and then, if the state is already 5,
                                    // no install is running and FLAG_IN_PKG_INSTALL is set,
                                    // installs the downloaded file at once.
                                    checkDownload(appInfo, flags);
                                    // 截取下载状态，如果下载完成切状态未变则自动安装
                                    Integer status = DownloadManager.getInstance(mActivity).getDownloadState(appInfo.getAid());
                                    if (status != null && status.intValue() == 5) {
                                        if (!DownloadManager.getInstance(mActivity).isInstalling(appInfo.getAid())) {
                                            if ((flags & FLAG_IN_PKG_INSTALL) == FLAG_IN_PKG_INSTALL) {
                                                DownloadManager.getInstance(mActivity).installDownloaded(appInfo.getAid(), false, false);
                                            }
                                        }
                                    }
                                }
                            });
                            MarketDialog dialog = builder.create();
                            dialog.show();
                        }

                    });
                }
                return;
            } else if (from == TYPE_FROM_CLOUD_PUSH) {
                mActivity.showToast(mActivity.getThemeString(R.string.dl_install_tip_format, appInfo.getAppName()), Toast.LENGTH_SHORT);
                return;
            }
        }

        Integer status = DownloadManager.getInstance(mActivity).getDownloadState(appInfo.getAid());
        // State 5 stops here: a push only toasts, an activity or third-party browser opens the
        // detail page with auto-download set, and other sources do nothing.
        if (status != null && status.intValue() == 5) {
            if (from == TYPE_FROM_CLOUD_PUSH) {
                mActivity.showToast(mActivity.getThemeString(R.string.dl_toast_been_download_tip, appInfo.getAppName()), Toast.LENGTH_SHORT);
            } else if (from == TYPE_FROM_ACTIVITY || from == TYPE_FROM_THIRD_BROWS) {
                inDetail(appInfo, flags, true);
            }
            return;
        }

        // Statistics events are added only for requests that reach a new check-and-download.
        if (from == TYPE_FROM_CLOUD_PUSH) {
            StatsReporter.addEvent(0x0030007);
        }

        if (from == TYPE_FROM_ACTIVITY) {
            StatsReporter.addEvent(0x0170002);
        }

        // The check runs on the UI thread through post2, the same path the installed dialog uses.
        mActivity.post2(new Runnable() {

            @Override
            public void run() {

                checkDownload(appInfo, flags);
            }
        });
    }

    /**
     * After DownloadManager finishes its check, onChecked opens the detail page when the flags ask
     * for it; the trailing null, false and true are passed straight through to checkAndDownload.
     */
    private void checkDownload(final AppInfo appInfo, final int flags) {
        DownloadManager.getInstance(mActivity).checkAndDownload(mActivity, appInfo, new DownloadManager.DownloadCheckListener() {

            @Override
            public void onChecked(long appID) {

                inDetail(appInfo, flags);
            }
        }, null, false, true);
    }

    private void inDetail(AppInfo appInfo, int flags) {
        inDetail(appInfo, flags, false);
    }

    /**
     * Does nothing unless FLAG_IN_DETAIL_BY_PKG is set; an AppInfo with isShowBanner 2 opens the
     * banner web page with EXTRA_TYPE 6, any other opens AppDetailsActivity with data type 2.
     */
    private void inDetail(AppInfo appInfo, int flags, boolean autoDown) {
        if ((flags & FLAG_IN_DETAIL_BY_PKG) == FLAG_IN_DETAIL_BY_PKG) {
            // 打开详情
            Intent intent = null;
            if (appInfo.getIsShowBanner() == 2) {
                intent = new Intent(mActivity, AreaListWebPageActivity.class);
                intent.putExtra("EXTRA_TYPE", 6);
                intent.putExtra("EXTRA_TITLE", appInfo.getBannerTitle());
                intent.putExtra("EXTRA_URL", appInfo.getBannerUrl());
                intent.putExtra("EXTRA_DATA", appInfo);
            } else {
                intent = new Intent(mActivity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA", appInfo);
                // autoDown only affects the AppDetailsActivity branch; the banner page ignores it.
                if (autoDown) {
                    intent.putExtra("EXTRA_AUTODOWN", 1);
                }
                intent.putExtra("EXTRA_DATA_TYPE", 2);
            }
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public int getDownloadStateForActivity(long appId) {
        // Returns -1 when DownloadManager has no state for the id; any other value is passed
        // through, e.g. 5, which download treats as already downloaded.
        Integer status = DownloadManager.getInstance(mActivity).getDownloadState(appId);
        if (status == null) {
            return -1;
        }
        return status.intValue();
    }

    @JavascriptInterface
    public void pauseDownloadForActivity(long appId) {
        DownloadManager.getInstance(mActivity).pauseDownload(appId);
    }

    @JavascriptInterface
    public void resumeDownloadForActivity(final long appId) {
        // Unlike pause and delete, resume is posted to the UI thread and skipped entirely when the
        // activity is finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.post2(new Runnable() {

                @Override
                public void run() {
                    DownloadManager.getInstance(mActivity).checkAndResumeDownload(mActivity, appId);
                }
            });
        }
    }

    @JavascriptInterface
    public void deleteDownloadForActivity(long appId) {
        DownloadManager.getInstance(mActivity).deleteDownload(appId);
    }

    @JavascriptInterface
    public void installAppForActivity(long appId) {
        // Installs only when DownloadManager still has a DownloadInfo for the id; otherwise the
        // call does nothing.
        if (DownloadManager.getInstance(mActivity).getDownloadInfo(appId) != null) {
            DownloadManager.getInstance(mActivity).installDownloaded(appId, false, false);
        }
    }

    @JavascriptInterface
    public void openAppForActivity(final String pkgName, long... gidArray) {

        // gidArray[0] is read, so callers pass at least one gid; a second element is used as the
        // extra id only when exactly two are given, otherwise it stays 0.
        if (!TextUtils.isEmpty(pkgName)) {
            final ClickLogger clicklog = new ClickLogger(mActivity);
            long gid = gidArray[0];
            long extraGid = 0;
            if (gidArray.length == 2) {
                extraGid = gidArray[1];
            }
            // Source type 3 for URI-handler or web-page hosts, 2 for action web pages; any other
            // host leaves -1 and no click log is sent.
            int sourceType = -1;
            if (mActivity instanceof AnzhiUriHandlerActivity || mActivity instanceof WebPageBaseActivity) {
                sourceType = 3;
            } else if (mActivity instanceof ActionWebPageActivity) {
                sourceType = 2;
            }

            final int type = sourceType;
            final long adsId2 = extraGid;

            if (type != -1) {
                clicklog.setInput(type, gid, adsId2, pkgName);

                // The click log is sent on a background task; the app launch below runs whether or
                // not logging happens.
                TaskRunner2.execute(new Runnable() {

                    @Override
                    public void run() {
                        clicklog.send();
                    }

                });
            }
            // The extra id, 0 when only one gid was passed, goes with the launch for tracking.
            mActivity.launchAppTracked(pkgName, extraGid);
        }

    }

    /**
     * 通过自定义的scheme打开应用，params依次为gid、广告地址和可选的广告id
     */
    @JavascriptInterface
    public void openAppForActivityScheme(final String scheme, Object... params) {

        // params must be a Long gid, a String ad URL and an optional Long ad id; a wrong type or
        // fewer than two values throws inside the try, is logged, and the intent is never started.
        if (!TextUtils.isEmpty(scheme)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            // FLAG_ACTIVITY_NEW_TASK lets the scheme's target start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                final ClickLogger clicklog = new ClickLogger(mActivity);
                long gid = (Long) params[0];
                String adsUrl = (String) params[1];
                long adsId = 0;
                if (params.length == 3) {
                    adsId = (Long) params[2];
                }
                int sourceType = -1;
                if (mActivity instanceof AnzhiUriHandlerActivity || mActivity instanceof WebPageBaseActivity) {
                    sourceType = 3;
                } else if (mActivity instanceof ActionWebPageActivity) {
                    sourceType = 2;
                }

                final int type = sourceType;
                final long adsId2 = adsId;

                if (type != -1) {
                    clicklog.setInput(type, gid, adsId2, adsUrl);

                    TaskRunner2.execute(new Runnable() {

                        @Override
                        public void run() {
                            clicklog.send();
                        }
                    });
                }

                // A scheme with no handling activity throws here and is caught and logged like the
                // parameter errors.
                mActivity.startActivity(intent);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }
    }

    @JavascriptInterface
    public void inDetail(long appid, long gid, int sourceType) {
        inDetail(appid, gid, sourceType, null);
    }

    @JavascriptInterface
    public void inDetail(long appid, long gid, int sourceType, String url2) {
        // Opens the detail page by app id with data type 3, while the package-name overloads use
        // type 2.
        Intent intent = new Intent(mActivity, AppDetailsActivity.class);
        AppInfo appInfo = new AppInfo();
        appInfo.setAid(appid);
        appInfo.setSrcPosition(-4);
        // The ads tag joins gid and sourceType with a comma, e.g. gid 7 and sourceType 2 give
        // "7,2".
        appInfo.setAdsTag(gid + "," + sourceType);
        intent.putExtra("EXTRA_DATA", appInfo);

        intent.putExtra("EXTRA_DATA_TYPE", 3);
        int type = -1;
        // The ads type sent in the intent comes from the host activity class, not from the
        // sourceType argument.
        if (mActivity instanceof AnzhiUriHandlerActivity || mActivity instanceof WebPageBaseActivity) {
            type = 3;
        } else if (mActivity instanceof ActionWebPageActivity) {
            type = 2;
        }
        intent.putExtra("EXTRA_DATA_ADS_TYPE", type);
        intent.putExtra("EXTRA_DATA_ADS_ID", gid);

        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void inDetail(String pkg, long gid, int sourceType) {
        inDetail(pkg, gid, sourceType, null);
    }

    @JavascriptInterface
    public void inDetailByPackageName(String pkg, long gid, int sourceType) {
        // Same path as inDetail(String, long, int), reaching the five-argument version with a null
        // app name and action URL.
        inDetail(pkg, gid, sourceType);
    }

    @JavascriptInterface
    public void inDetailByPackageName(String pkg, long gid, int sourceType, String web2Url) {
        inDetail(pkg, gid, sourceType, null, web2Url);
    }

    @JavascriptInterface
    public void inDetail(String pkg, long gid, int sourceType, String appName) {
        inDetail(pkg, gid, sourceType, appName, null);
    }

    @JavascriptInterface
    public void inDetail(String pkg, long gid, int sourceType, String appName, String web2Url) {
        // The package, optional app name and optional action URL are all the detail page gets to
        // look the app up.
        Intent intent = new Intent(mActivity, AppDetailsActivity.class);
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(pkg);
        appInfo.setAppName(appName);
        appInfo.setSrcPosition(-4);
        appInfo.setAdsTag(gid + "," + sourceType);

        appInfo.setActionUrl(web2Url);
        intent.putExtra("EXTRA_DATA", appInfo);

        intent.putExtra("EXTRA_DATA_TYPE", 2);
        int type = -1;
        if (mActivity instanceof AnzhiUriHandlerActivity || mActivity instanceof WebPageBaseActivity) {
            type = 3;
        } else if (mActivity instanceof ActionWebPageActivity) {
            type = 2;
        }
        intent.putExtra("EXTRA_DATA_ADS_TYPE", type);
        intent.putExtra("EXTRA_DATA_ADS_ID", gid);

        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public int isInstalledApp(String pkg) {
        boolean result = false;
        if (!TextUtils.isEmpty(pkg)) {
            result = AppManager.getInstance(mActivity).isInstalled(pkg);
        }
        // Returned as 1 or 0 rather than boolean; a null or empty package gives 0 without querying
        // AppManager.
        return result ? 1 : 0;
    }

    @JavascriptInterface
    public int isInstalledApp(String pkg, int versionCode) {
        if (!TextUtils.isEmpty(pkg)) {
            Integer v = AppManager.getInstance(mActivity).getInstalledVersionCode(pkg);
            if (v != null) {
                // Integer.compareTo gives 1 when the installed version is newer, 0 when equal and
                // -1 when older, e.g. installed 5 against 3 gives 1; -2 means not installed and -3
                // means an empty package.
                return v.compareTo(versionCode);
            }
            return -2;
        }
        return -3;
    }

    @JavascriptInterface
    public void selectPage(int index) {
        Intent intent = new Intent(mActivity, MainActivity.class);
        // Indexes 1 to 5 force a switch to tab index minus one, page 0, except index 1 which opens
        // tab 0 page 1; 6 only adds FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY; any other index starts
        // MainActivity with no extras.
        switch (index) {
            case 1:
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("TAB_INDEX", 0);
                intent.putExtra("PAGE_INDEX", 1);
                break;
            case 2:
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("TAB_INDEX", 1);
                intent.putExtra("PAGE_INDEX", 0);
                break;
            case 3:
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("TAB_INDEX", 2);
                intent.putExtra("PAGE_INDEX", 0);
                break;
            case 4:
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("TAB_INDEX", 3);
                intent.putExtra("PAGE_INDEX", 0);
                break;
            case 5:
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("TAB_INDEX", 4);
                intent.putExtra("PAGE_INDEX", 0);
                break;
            case 6:
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                break;
        }
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void registerCallback(String callback) {
        // An empty or null string keeps the previous callback array instead of clearing it.
        if (!StringUtils2.isEmpty(callback)) {
            mCallbacks = callback.split(",");
        }
    }

    @JavascriptInterface
    public void showToastForJs(String msg) {
        mActivity.showToast(msg, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public String getIMEI() {
        return SystemUtils.getIMEI(mActivity);
    }

    @JavascriptInterface
    public String getIMSI() {
        return SystemUtils.getIMSI(mActivity);
    }

    @JavascriptInterface
    public String getTel() {
        String tel = StringFormatUtils.getCellPhoneNum(mActivity);
        // Never returns null to the page; an empty or missing number becomes "".
        return StringUtils2.isEmpty(tel) ? "" : tel;
    }

    @JavascriptInterface
    public void login() {
        // A login page already in front is not opened a second time.
        Activity topActivity = MarketBaseActivity.getTopActivity();
        if(topActivity instanceof AccountTransactionsActivity){
            Logger2.error("登录框已经显示在前台");
            return;
        }
        // When a user name is stored, the page gets a toast and no login screen; reLogin is the
        // path that clears it first.
        if (!DataPref.getInstance(mActivity).userNameIsEmpty()) {
            mActivity.showToast("已经登录,请清除缓存再试", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, AccountTransactionsActivity.class);
        intent.putExtra("PAGE_TYPE", 8);
        // The account page is started for a result with request code 4113 and PAGE_TYPE 8, the
        // same pair reLogin and logOut use.
        mActivity.startActivityForResult(intent, 4113);
    }

    @JavascriptInterface
    public void reLogin() {
        Activity topActivity = MarketBaseActivity.getTopActivity();
        if(topActivity instanceof AccountTransactionsActivity){
            Logger2.error("登录框已经显示在前台");
            return;
        }
        // A stored account is cleared before the login page opens, and the page opens whether or
        // not an account existed.
        if (!DataPref.getInstance(mActivity).userNameIsEmpty()) {
            DataPref.getInstance(mActivity).clearUserData();
            mActivity.showToast(mActivity.getThemeString(R.string.loginauth_again), Toast.LENGTH_SHORT);
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, AccountTransactionsActivity.class);
        intent.putExtra("PAGE_TYPE", 8);
        mActivity.startActivityForResult(intent, 4113);
    }

    @JavascriptInterface
    public void logOut() {
        // Does nothing when no user name is stored.
        if (!DataPref.getInstance(mActivity).userNameIsEmpty()) {
            Intent intent = new Intent();
            intent.setClass(mActivity, AccountLogoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivityForResult(intent, 4113);
        }
    }

    @JavascriptInterface
    public void launch(String json, String gameId) {
        Logger2.debug("WebView launch params " + json + ", fromId " + gameId);
        try {
            // The JSON is turned into a LaunchBaseInfo by ActionDispatcher and launched with
            // source 16 and the given id; malformed JSON is only logged.
            JSONObject jobj = new JSONObject(json);
            LaunchBaseInfo launchInfo = ActionDispatcher.getInstance().parseLaunchInfo(jobj);
            ActionDispatcher.getInstance().launch(launchInfo, mActivity, 16, gameId);
        } catch (JSONException e) {
            Logger2.printException(e);
        }
    }

    @JavascriptInterface
    public void launchInviteInstall() {
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, InviteInstallAnzhiActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void followByWeiXin(String openid, String pkg) {
        if (mActivity != null) {
            // The clipboard copy and the app launch are independent, so either one runs when only
            // its argument is present.
            if (!StringUtils2.isEmpty(openid)) {
                StringUtils2.copyToClipboard(mActivity, openid);
            }
            if (!StringUtils2.isEmpty(pkg)) {
                mActivity.launchApp(pkg);

            }
        }
    }

    @JavascriptInterface
    public String getAllAppList(int type) {
        // Runs the request on the bridge thread and returns whatever it wrote into the
        // StringBuilder, so the JavaScript caller waits and gets "" when nothing was written.
        NoFlowListRequest commRequest = new NoFlowListRequest(mActivity);
        StringBuilder sb = new StringBuilder();
        commRequest.setInput(new Object[] { Integer.valueOf(type) });
        commRequest.setOutput(sb).send();

        return sb.toString();
    }

    @JavascriptInterface
    public String getAllAppList(int type, int start, int limit) {
        NoFlowListRequest commRequest = new NoFlowListRequest(mActivity);
        StringBuilder sb = new StringBuilder();
        // Same as the one-argument form but passes paging values, e.g. start 20 and limit 10 for
        // the third page of ten.
        commRequest.setInput(type, start, limit);
        commRequest.setOutput(sb).send();

        return sb.toString();
    }

    @JavascriptInterface
    public String getAppInfo(String pkg, long appId) {
        GetAppInfoProtocol loader = new GetAppInfoProtocol(mActivity);
        StringBuilder sb = new StringBuilder();
        // Blocks until GetAppInfoProtocol returns and gives the page the text it wrote, looked up
        // by package and app id.
        loader.setInput(1, pkg, appId).setOutput(sb).request();
        return sb.toString();
    }

    protected void hideKeyboard(final MarketWebViewLoadingFrame frame) {
        // Needs a live activity and a frame with a WebView; the window token is read inside the
        // posted task, on the UI thread.
        if (mActivity != null && frame != null && frame.getWebView() != null) {
            mActivity.post2(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(frame.getWebView().getWindowToken(), 0);
                }
            });
        }
    }

    @JavascriptInterface
    public void closePage() {
        // Skips finish when the activity is already finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public void getShareDialog(String json) {
        try {
            Logger2.error(json);
            JSONObject jobj = new JSONObject(json);
            // Missing keys become "" through optString; the four values go to the share hook of
            // whichever host type matches, and other hosts ignore the call.
            String text = jobj.optString("TEXT");
            String url = jobj.optString("URL");
            String actionUrl = jobj.optString("ACTIONURL");
            String weixinUrl = jobj.optString("URLWEIXIN");
            if (mActivity instanceof WebPageBaseActivity) {
                ((WebPageBaseActivity) mActivity).updateShareInfo(null, url, text, actionUrl, weixinUrl);
            } else if (mActivity instanceof WebPageH5Activity) {
                ((WebPageH5Activity) mActivity).setShareInfo(null, url, text, actionUrl, weixinUrl);
            } else if (mActivity instanceof MainActivity) {
                setShareParaAndShowDialog(null, url, text, actionUrl, weixinUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void postShareInfo(String json) {
        try {
            Logger2.error(json);
            JSONObject jobj = new JSONObject(json);
            // Adds TITLE and URLSINA to the getShareDialog keys; only WebPageBaseActivity hosts
            // receive them.
            String title = jobj.optString("TITLE");
            String text = jobj.optString("TEXT");
            String url = jobj.optString("URL");
            String actionUrl = jobj.optString("ACTIONURL");
            String weixinUrl = jobj.optString("URLWEIXIN");
            String sinaUrl = jobj.optString("URLSINA");
            if (mActivity instanceof WebPageBaseActivity) {
                ((WebPageBaseActivity) mActivity).setShareInfo(title, url, text, actionUrl, weixinUrl, sinaUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getCommentList(String targetType, String id, String scope, int page, int limit, String target) {
        JSONProtocol request = null;
        StringBuilder sb = new StringBuilder();
        // targetType picks the protocol; any other value returns "" without a request.
        if ("SUBJECT_DETAIL_COMMENTS_LIST".equals(targetType)) {
            request = new SubjectDetailCommentListProtocol(mActivity);
            request.setInput(id, scope, page, limit);
            request.setOutput(new ArrayList<AppCommentInfo>(1), sb, page, null);
        } else if ("SOFT_COMMENTS_LIST_NEW".equals(targetType)) {
            request = new AppCommentsListProtocol(mActivity);
            request.setInput(id, scope, page, limit);
            request.setOutput(null, sb, 0);
        } else {
            return "";
        }
        request.setPath(StatsReporter.getPath());
        // The request is synchronous; only HTTP 200 returns the collected text, any other status
        // returns "".
        int ret = request.request(false);
        if (200 == ret) {
            return sb.toString();
        }
        return "";
    }

    @JavascriptInterface
    public String getCommentDetail(long commentId, String adsScope, long adsID, int count, int offset, int adsType, String target) {
        StringBuilder sb = new StringBuilder();
        AppCommentDetailProtocol request = new AppCommentDetailProtocol(mActivity);
        request.setPath(StatsReporter.getPath());
        request.setExtra(target);
        // The protocol takes offset before adsType and count last, a different order from this
        // method's parameters.
        request.setInput(commentId, adsScope, adsID, offset, adsType, count);
        request.setOutput(sb, null, 0);
        // As in getCommentList, a non-200 status yields "" rather than an error.
        int ret = request.request(false);
        if (200 == ret) {
            return sb.toString();
        }
        return "";
    }

    @JavascriptInterface
    public void addCommentPraise(final long commentId, final String adsScope, final int type, final String hashCode) {
        // A praise is keyed locally by comment id, scope and record type 2, the same key
        // isCommentPraised and getCommentPraiseCount use.
        FeedKeyInfo rd = new FeedKeyInfo();
        rd.setAppId(commentId);
        rd.setPkgName(adsScope);
        rd.setType(2);
        if (PreviewCommentManager.getInstance(mActivity).findRecord(rd) == null) {
            // The first praise stores type + 1 in the record's time field, e.g. type 4 stores 5,
            // and is saved before the network call, so a failed send still counts as praised.
            rd.setTime(type + 1);
            PreviewCommentManager.getInstance(mActivity).updateRecord(rd, true);
        } else {
            // A repeat praise only shows the already-voted toast and sends nothing.
            mActivity.showToast(R.string.act_share_voted, Toast.LENGTH_SHORT);
            return;
        }

        // The network send runs on a background task so the bridge call returns at once.
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                GiveHighOpinionRequest request = new GiveHighOpinionRequest(mActivity);
                request.setPath(StatsReporter.getPath());
                request.setExtra(hashCode);
                request.setInput(commentId, 2);
                request.send();
            }
        });

    }

    @JavascriptInterface
    public boolean isCommentPraised(long commentId, String adsScope) {
        FeedKeyInfo rd = new FeedKeyInfo();
        rd.setAppId(commentId);
        rd.setPkgName(adsScope);
        rd.setType(2);

        // True once addCommentPraise has stored a record for this comment and scope.
        return PreviewCommentManager.getInstance(mActivity).findRecord(rd) != null;
    }

    @JavascriptInterface
    public long getCommentPraiseCount(long commentId, String adsScope) {
        FeedKeyInfo rd = new FeedKeyInfo();
        rd.setAppId(commentId);
        rd.setPkgName(adsScope);
        rd.setType(2);

        FeedKeyInfo dd = PreviewCommentManager.getInstance(mActivity).findRecord(rd);
        if (dd == null) {
            return 0;
        } else {
            // Returns the value addCommentPraise stored as type + 1, or 0 when the comment has no
            // local record.
            return dd.getTime();
        }

    }

   

    @JavascriptInterface
    public void showCommentOrReplyBottomView(final int parentId, final int parentStar, final int commentRate, final String commentRateString,
            final String info, final String hashCode) {
        // Calls within 800 ms of the previous click are dropped so the bottom bar is not opened
        // twice.
        if (CommonUtils.isDoubleClick(800)) {
            return;
        }
        // The page is first told the bar height in density-independent units, e.g. 96 px at
        // density 2.0 gives 48, before the parsed comment is shown.
        if (mActivity instanceof WebPageBaseActivity) {
            ((WebPageBaseActivity) mActivity).callJs("setBottomHeight", (int) (mActivity.getThemeDimenPixelSize(R.dimen.app_info_detail_bar_height) / mActivity.getResources().getDisplayMetrics().density));
            try {
                final AppCommentReplyInfo tempInfo = parseCommentInfo(parentId, parentStar, commentRate, commentRateString, info);
                // The bottom view is changed on the UI thread; the parent comment id falls back to
                // 0 when parsing gave no parent.
                mActivity.post2(new Runnable() {

                    public void run() {
                        ((WebPageBaseActivity) mActivity).changeBottomViewVisible(View.VISIBLE, tempInfo, commentRate, parentStar, commentRateString, parentId,
                                tempInfo != null && tempInfo.getParentComment() != null ? tempInfo.getParentComment().getCommentId() : 0, hashCode);
                    }
                });
            } catch (JSONException e) {
                Logger2.printException(e);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }
    }

    private AppCommentReplyInfo parseCommentInfo(final int parentId, final int parentStar, final int commentRate, final String commentRateString, final String info)
            throws Exception {
        AppCommentReplyInfo tempInfo = null;
        // Empty info returns null, and callers then pass a parent id of 0.
        if (StringUtils2.isEmpty(info)) {
            return tempInfo;
        }
        JSONObject commentInfo = new JSONObject(info);
        AppCommentInfo appInfo = new AppCommentInfo();
        AbstractCommentProtocol.parseOneCommentInfo(mActivity, appInfo, commentInfo, commentRate, commentRateString, 0);

        tempInfo = new AppCommentReplyInfo(appInfo);
        // parentId 2 converts the comment itself into reply info, 3 parses the COMMENT_REPLY
        // array, and any other value keeps the plain wrapper.
        switch (parentId) {
            case 2:
                AppCommentHolder.commentInfoToReplyInfo(tempInfo, appInfo);
                break;
            case 3:
                AppCommentDetailProtocol.parseOneCommentReplyInfo(tempInfo, commentInfo.optJSONArray("COMMENT_REPLY"), commentRate, commentRateString);
                break;
        }
        return tempInfo;
    }

    @JavascriptInterface
    public void postCommentOrReplyProtocol(String url, final int parentId, final int parentStar, final int commentRate, final String commentRateString,
            final String info, final String hashCode) {
        // An empty URL stops before parsing; unlike the bottom-view method, the submit call is not
        // posted to the UI thread.
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        if (mActivity instanceof WebPageBaseActivity) {
            try {
                final AppCommentReplyInfo tempInfo = parseCommentInfo(parentId, parentStar, commentRate, commentRateString, info);
                ((WebPageBaseActivity) mActivity).submitComment(url, tempInfo, commentRate, parentStar, commentRateString, parentId,
                        tempInfo != null && tempInfo.getParentComment() != null ? tempInfo.getParentComment().getCommentId() : 0, hashCode);
            } catch (JSONException e) {
                Logger2.printException(e);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }
    }

    public String getJavaScriptInterfaceName() {
        return INTERFACE_NAME;
    }

    public void setShareParaAndShowDialog(String type, String actionId, String actionText, String icon, String url) {

    }

    public void setFastScrollBtnEnable(boolean enable) {

    }
   
    @JavascriptInterface
    public void subscribeActionApp(final int adsId, final String appName, final long time, String note) {
        // Needs a live activity, a positive ad id, an app name and a positive time; any failure
        // returns with no toast.
        if (mActivity == null || adsId <= 0 || StringUtils2.isEmpty(appName) || time <= 0) {
            return;
        }

        SubscribeActionAppHolder.SubscribeUpdateInfo statusInfo = new SubscribeActionAppHolder.SubscribeUpdateInfo();
        SubscribeActionAppProtocol request = new SubscribeActionAppProtocol(mActivity);
        request.setPath(StatsReporter.getPath());
        statusInfo.setId(adsId);
        request.setInput(new Object[] { adsId }).setOutput(statusInfo);
        // The subscribe request runs synchronously on the bridge thread; only HTTP 200 leads to
        // the calendar and result steps.
        int httpStatusCode = request.request();
        if (httpStatusCode == 200) {
            // The calendar event uses the timestamp returned by the server, so the time argument
            // only takes part in the check above.
            long identifier = SubscribeActionAppHolder.addOrUpdateCalendar(mActivity, 0, mActivity.getThemeString(R.string.boolken_note, appName), note, statusInfo.getTimeStamp());
            Intent data = new Intent();
            ResponseManager.getInstance().noticeSubscribeActionOk(statusInfo);
            data.putExtra("EXTRA_SUBSCRIBE_ID", adsId);
            data.putExtra("EXTRA_SUBSCRIBE_DONE_NUMBER", statusInfo.getNumerbers());
            // The result carries the subscribed id and done count under result code 143096208 for
            // whoever started this activity.
            mActivity.setResult(143096208, data);

            SubscribeActionAppHolder.postEventMapSubscribeId(mActivity, identifier, adsId);
            // A positive calendar identifier means the event was written; otherwise the
            // subscription stands but the error toast is shown.
            if (identifier > 0) {
                mActivity.showToast(R.string.booked_success, Toast.LENGTH_SHORT);
            } else {
                mActivity.showToast(R.string.booked_error, Toast.LENGTH_SHORT);
            }
        } else {
            mActivity.showToast(R.string.booked_fail, Toast.LENGTH_SHORT);
        }
    }

    @JavascriptInterface
    public long addCalendar(final String title, final long timeUnix, String note) {
        // Returns -1 for invalid input, otherwise whatever addOrUpdateCalendar returns for the new
        // event.
        if (mActivity == null || StringUtils2.isEmpty(title) || timeUnix <= 0) {
            return -1;
        }
        return SubscribeActionAppHolder.addOrUpdateCalendar(mActivity, 0, title, note, timeUnix);
    }

    @JavascriptInterface
    public void openPicturesForActivity(int index, String thumbs, String wifi) {
        if (mActivity == null || index < 0 || StringUtils2.isEmpty(thumbs)) {
            return;
        }
        // thumbs and wifi are JSON arrays of URLs; an empty wifi list reuses thumbs, so both sets
        // show the same images.
        boolean isLowFlow = StringUtils2.isEmpty(wifi);
        if (isLowFlow) {
            wifi = thumbs;
        }
        String[] thumbsArray;
        String[] wifiArray;
        try {
            JSONArray t1 = new JSONArray(thumbs);
            thumbsArray = new String[t1.length()];
            for (int i = 0; i < t1.length(); i++) {
                thumbsArray[i] = t1.optString(i);
            }

            JSONArray t2 = new JSONArray(wifi);
            wifiArray = new String[t2.length()];
            for (int i = 0; i < t2.length(); i++) {
                wifiArray[i] = t2.optString(i);
            }
        } catch (Exception e) {
            // Any parse failure closes the path without opening the viewer.
            return;
        }

        // Lists of different length are cut to the shorter one, e.g. 5 thumbs and 3 wifi URLs give
        // 3 of each; index is not compared with that length here.
        if (thumbsArray.length != wifiArray.length) {
            if (thumbsArray.length > wifiArray.length) {
                String[] temp = new String[wifiArray.length];
                for (int i = 0; i < wifiArray.length; i++) {
                    temp[i] = thumbsArray[i];
                }
                thumbsArray = temp;
            } else {
                String[] temp = new String[thumbsArray.length];
                for (int i = 0; i < thumbsArray.length; i++) {
                    temp[i] = wifiArray[i];
                }
                wifiArray = temp;
            }
        }

        // The start location stays 0,0 and the open animation is turned off.
        int[] location = new int[2];
        Intent intent = new Intent(mActivity, ScreenshotsActivity.class);
        intent.putExtra("EXTRA_POS", index);
        intent.putExtra("EXTRA_THUMBS", thumbsArray);
        intent.putExtra("EXTRA_THUMBS_WIFI", wifiArray);
        intent.putExtra("EXTRA_3G_PIC", thumbsArray);
        intent.putExtra("EXTRA_WIFI_PIC", wifiArray);
        intent.putExtra("EXTRA_LOCATION_X", location[0]);
        intent.putExtra("EXTRA_LOCATION_Y", location[1]);
        intent.putExtra("EXTRA_ANINAMATION", false);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void openVideoForActivity(String videoUrl, String videoName, int videoScreen) {
        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, VideoActivity.class);
        // The page's screen value goes into the video info unchanged as its orientation.
        BannerVideoInfo videoInfo = new BannerVideoInfo();
        videoInfo.setTitle(videoName);
        videoInfo.setVideoUrl(videoUrl);
        videoInfo.setOrientation(videoScreen);
        intent.putExtra("EXTRA_VIDEO_INFO", videoInfo);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void copyText(String content) {
        if (mActivity == null) {
            return;
        }

        // The text goes to the clipboard without any emptiness check.
        StringUtils2.copyToClipboard(mActivity, content);
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        if (mActivity == null) {
            return "";
        }

        JSONObject deviceDes = null;
        try {
            // Builds
            // {"body":{"device":...,"msg":""},"header":{"sign":"","appkey":...,"time":millis,"versioncode":...,"atype":1,"version":...}}
            // before encrypting it.
            deviceDes = new JSONObject();

            JSONObject body = new JSONObject();
            body.put("device", TMSJSONProtocol.getDeviceJson(mActivity));
            body.put("msg", "");
            deviceDes.put("body", body);

            JSONObject header = new JSONObject();
            header.put("sign", "");
            header.put("appkey", TmsProtocol.getAppKey());
            header.put("time", System.currentTimeMillis());
            header.put("versioncode", MarketApplication.getVersionCode());
            header.put("atype", 1);
            header.put("version", MarketApplication.getVersionName());
            deviceDes.put("header", header);
        } catch (JSONException e) {
            // A JSON failure returns "" rather than a partial result.
            return "";
        }

        // The page receives only the Des3Util output of the JSON text, encrypted with a constant
        // key.
        String result = Des3Util.encrypt(deviceDes.toString(), "DEVICE_INFO_KEY_PLACEHOLDER");
        return result;
    }

    @JavascriptInterface
    public void createShortcutLauncher(final String name, final String iconUrl, final String launchJson) {
        // All three values are required; a missing one is logged and no task is started.
        if (StringUtils2.isEmpty(name) || StringUtils2.isEmpty(iconUrl) || StringUtils2.isEmpty(launchJson)) {
            Logger2.error("name:" + name + " iconurl:" + iconUrl + " json:" + launchJson);
            return;
        }
        // Runs off the bridge thread because the icon is loaded synchronously below.
        TaskRunner2.execute(new Runnable() {

            @Override
            public void run() {
                MarketApplication app = MarketApplication.getInstance();
                if (app == null) {
                    return;
                }
                AppSettings2 settings = AppSettings2.getInstance(app.getApplicationContext());
                // A name already marked in settings or already on the home screen is not added
                // again; an existing shortcut only has its stored launch data refreshed.
                if (settings.getBooleanByKey(name) || app.hasShortcut(name)) {
                    if (app.hasShortcut(name)) {
                        RecentGameStore.getInstance(app.getApplicationContext()).saveShortcut(name, 0, launchJson, iconUrl);
                    }
                    return;
                }
                LaunchBaseInfo info = ActionDispatcher.getInstance().parseLaunchJson(launchJson);
                // Only web launch targets become shortcuts; other launch types are logged and
                // skipped.
                if (!(info instanceof LaunchWebInfo)) {
                    Logger2.error("not expected info!");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(app, CooperateQuickIconActivity.class);
                intent.putExtra("KEY_ICON_LAUNCHINFO", launchJson);
                intent.putExtra("EXTRA_FROM", 9);
                intent.putExtra("KEY_ICON_NAME", name);

                // The INSTALL_SHORTCUT broadcast with duplicate false asks the launcher not to add
                // a second icon with the same name.
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra("duplicate", false);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                // The icon is loaded with the URL's hash code as cache key; a null drawable ends
                // the task before anything is saved or marked.
                Drawable drawable = ImageLoader4.loadUrlDrawable(app.getApplicationContext(), "" + iconUrl.hashCode(), iconUrl, false);
                if (drawable == null) {
                    return;
                }
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                // The bitmap is copied through the scaling matrix from CooperateQuickIconManager
                // so the icon gets the size it computes.
                Matrix matrix = CooperateQuickIconManager.scaleBitmap(b);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true));

                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                app.sendBroadcast(shortcut);
                RecentGameStore.getInstance(app.getApplicationContext()).saveShortcut(name, 0, launchJson, iconUrl);
                // The settings flag is set last, so a failed icon load leaves the name free for a
                // later attempt.
                settings.setBooleanByKey(name, true);
            }
        });
    }

    @JavascriptInterface
    public void loadNewUrlCurrentPage(String pageName, String url) {
        // Web page hosts load the URL themselves; in MainActivity it goes to the web page of the
        // current tab, and when no such page exists nothing loads.
        if (mActivity instanceof WebPageBaseActivity) {
            ((WebPageBaseActivity) mActivity).loadUrl3(pageName, url);

        } else if (mActivity instanceof MainActivity) {
            IPageGroup container = ((MainActivity) mActivity).getCurrentTabView();
            CustomWebViewPage tab = null;

            if (container != null && container instanceof PageGroup) {

                tab = DynamicTabMainPageManager.getInstance(mActivity).getCurrentWebPage((PageGroup) container);

            }
            if (tab != null) {
                tab.loadUrl(pageName, url);
            }
        }
    }

    @JavascriptInterface
    public int getHeaderHeight() {
        // Always 0 for this host.
        return 0;
    }

    @JavascriptInterface
    public void requestOrientation(final int orientation) {
        if (mActivity != null) {
            // The orientation change is posted to the UI thread, as activity calls must be.
            mActivity.post2(new Runnable() {

                public void run() {
                    mActivity.setRequestedOrientation(orientation);
                }

            });

        }
    }

    @JavascriptInterface
    public void exitPage() {
        if (mActivity == null) {
            return;
        }

        // From MainActivity the page is closed by reopening MainActivity on tab 0, page 0, with
        // the target intent wrapped in EXTRA_MAIN_INTENT; other hosts go back and finish.
        if (mActivity instanceof MainActivity) {
            Intent target = new Intent(mActivity, MainActivity.class);
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.putExtra("TAB_INDEX", 0);
            target.putExtra("PAGE_INDEX", 0);
            target.putExtra("EXTRA_FORCE_SWITCH", true);
            // 使用参数封装主页Intent
            Intent data = new Intent();
            data.putExtra("EXTRA_MAIN_INTENT", target);
            MainActivity.startWithIntent(mActivity, data);
        } else {
            mActivity.backAndFinish();
        }
    }

    @JavascriptInterface
    public void setFastScrollBarEnable(boolean enable) {
        // MainActivity uses the empty hook here; web page hosts set the flag on their fast-scroll
        // WebView when a frame exists.
        if (mActivity instanceof MainActivity) {
            setFastScrollBtnEnable(enable);
        } else if (mActivity instanceof WebPageBaseActivity) {
            MarketWebViewLoadingFrame frame = ((WebPageBaseActivity) mActivity).getWebFrame();
            if (frame != null) {
                frame.getFastScrollWebView().setFastScrollBarEnable(enable);
            }
        }
    }

    @JavascriptInterface
    public String getClientAppInfo() {
        try {
            // Returns {"versioncode":...,"version":...}, or null if building the JSON fails.
            JSONObject json = new JSONObject();
            json.put("versioncode", MarketApplication.getVersionCode());
            json.put("version", MarketApplication.getVersionName());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String getNetWorkType() {
        try {
            Connectivity connectivity = Connectivity.getInstance(mActivity);
            return connectivity.getCurrentNetTypeName();
        } catch (Throwable e) {
            return "";
        }
    }

    @JavascriptInterface
    public boolean videoInSilentMode() {
        return SettingsManager.getInstance(mActivity).isSilencePlay();
    }

    @JavascriptInterface
    public void setVideoSilent(boolean slientState) {
        // The new silent setting is saved first, then the current play holder is torn down on the
        // UI thread.
        SettingsManager.getInstance(mActivity).setVideoSilencePlayState(slientState);
        mActivity.post2(new Runnable() {

            @Override
            public void run() {
                VideoControlManager.destroyPlayHolder();
            }
        });
    }
    @JavascriptInterface
    public int getAutoPlayType() {
        return SettingsManager.getInstance(mActivity).getVideoAutoPlayFlag();
    }

    @JavascriptInterface
    public void postCallback(final String jsonData) {
        // Calls are ignored while the mask layout is shown.
        if (mActivity.getMaskLayout().isShown()) {
            return;
        }
        try {
            Logger2.error("JavascriptInterface postCallback " + jsonData);
            JSONObject json = new JSONObject(jsonData);
            // CALLBACK is loaded by invokeJs as a full URL, so it must include its own scheme,
            // e.g. "javascript:done()".
            final String callback = json.optString("CALLBACK", null);
            if (!StringUtils2.isEmpty(callback)) {
                mActivity.post2(new Runnable() {

                    @Override
                    public void run() {
                        invokeJs(callback);
                    }
                });
            }
        } catch (Throwable e) {
            Logger2.printException(e);
        }
    }

    @JavascriptInterface
    public void setBottomCtl(String jsonobj) {
        // Only AreaListWebPageActivity hosts use this; an empty string or bad JSON changes
        // nothing.
        if (mActivity != null && mActivity instanceof AreaListWebPageActivity) {
            if (StringUtils2.isEmpty(jsonobj)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonobj);
                ((AreaListWebPageActivity) mActivity).updateCenterInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void invokeJs(String call) {
        // Paging hosts use the current page's WebView, other web page hosts their frame's WebView;
        // any other host drops the call, and a missing WebView drops it too.
        if (mActivity instanceof WebPagePagingActivity) {
            WebContainerView container = ((WebPagePagingActivity) mActivity).getCurrentView2();
            if (container != null && container.getWebView() != null) {
                container.getWebView().loadUrl(call);
                Logger2.error("JavascriptInterface invokeJs 帖子详情 " + call);
            }
        } else if (mActivity instanceof WebPageBaseActivity) {
            MarketWebViewLoadingFrame frame = ((WebPageBaseActivity) mActivity).getWebFrame();
            if (frame != null && frame.getWebView() != null) {
                frame.getWebView().loadUrl(call);
                Logger2.error("JavascriptInterface invokeJs \u6d3b\u52a8\u5167\u89c8\u7b49 " + call);
            }
        }
    }

    @JavascriptInterface
    public void showCommentOrReply(final int parentId, final int parentStar, final int commentRate, final String commentRateString,
            final String info, final String hashCode) {
        // Only AreaListWebPageActivity hosts handle this; the raw arguments are copied into
        // WebCommentReplyInfo field by field, info as author and hashCode as date.
        if (mActivity instanceof AreaListWebPageActivity) {
            try {
                final AppCommentReplyInfo tempInfo = parseCommentInfo(parentId, parentStar, commentRate, commentRateString, info);
                final WebCommentReplyInfo commentReplyInfo = new WebCommentReplyInfo();
                commentReplyInfo.setAuthor(info);
                commentReplyInfo.setLikes(parentStar);
                commentReplyInfo.setId(parentId);
                commentReplyInfo.setDate(hashCode);
                commentReplyInfo.setContent(commentRateString);
                commentReplyInfo.setStatus(commentRate);
                ((AreaListWebPageActivity) mActivity).updateCommentReply(tempInfo, commentReplyInfo);
            } catch (JSONException e) {
                Logger2.printException(e);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }
    }

    @JavascriptInterface
    public void launchTelBindActivity(final String callbck) {
        // The callback string is loaded as given once binding finishes, so it must be a full
        // javascript: URL.
        MarketUtils.startBindTel(mActivity, new Runnable() {

            public void run() {
                invokeJs(callbck);
            }
        });
    }

    @JavascriptInterface
    public void launchWXAuthLoginActivity(final String callback, final String appid) {
        // Without the com.tencent.mm package installed, dialog 18 names it and no auth request is
        // sent.
        if (!AppManager.getInstance(mActivity.getApplicationContext()).isInstalled("com.tencent.mm")) {
            Bundle bd = new Bundle();
            bd.putString("EXTRA_SHARE_APP_NAME", mActivity.getThemeString(R.string.dl_act_share_weixin));
            bd.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
            mActivity.showDialogSafe(18, bd);
            return;
        }

        // The success callback builds the call, e.g. callback "onAuth", resp "{...}" and appid
        // "wx1" give "javascript:onAuth({...},wx1)", and then clears itself so it runs only once.
        ResponseManager.getInstance().setWXAuthLoginCallback(new ResponseManager.WXAuthLoginCallback() {

            @Override
            public void onSucceed(final String resp) {
                mActivity.post2(new Runnable() {

                    @Override
                    public void run() {
                        invokeJs("javascript:" + callback + "(" + resp + "," + appid + ")");
                        Logger2.error("微信登录授权成功===");
                        ResponseManager.getInstance().setWXAuthLoginCallback(null);
                    }
                });
            }
        });
        // The SDK app id comes from the stored share settings; the app is registered before the
        // request is sent.
        ShareConfigInfo sc = DataPref.getInstance(mActivity.getApplicationContext()).getWeiXinShareInfo();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, sc.getAppId(), true);
        wxapi.registerApp(sc.getAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "123321";
        // The current time in milliseconds serves as the request's transaction value.
        req.transaction = System.currentTimeMillis() + "";
        wxapi.sendReq(req);
    }

    @JavascriptInterface
    public void launchDrawCashActivity(final String url, final String urlRecord) {
        // Needs the cash page URL; the record URL may be null.
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        Intent data = new Intent();
        data.setClass(mActivity, WebMasterTaskCashActivity.class);
        data.putExtra("EXTRA_URL_RECORD", urlRecord);
        data.putExtra("EXTRA_URL", url);
        mActivity.startActivity(data);
    }

    @JavascriptInterface
    public void launchDrawCashRecordDetailActivity(final String detailUrl) {
        // Needs a detail URL; the page opens with the bottom navigation loaded and the refresh
        // button hidden.
        if (StringUtils2.isEmpty(detailUrl)) {
            return;
        }
        Intent data = new Intent();
        data.setClass(mActivity, WebPageActivity.class);
        data.putExtra("EXTRA_NEED_LOAD_BOTTOMNAV", true);
        data.putExtra("EXTRA_ACTIONBAR_REFRESH_SHOW", false);
        data.putExtra("EXTRA_URL", detailUrl);
        mActivity.startActivity(data);
    }

    @JavascriptInterface
    public void setWebFloatWindowState(final int state) {
        // Only WebPageBaseActivity hosts take the state, which is passed on as their float window
        // count.
        if (mActivity instanceof WebPageBaseActivity) {
            ((WebPageBaseActivity) mActivity).setFloatWindowCount(state);
        }
    }
}
