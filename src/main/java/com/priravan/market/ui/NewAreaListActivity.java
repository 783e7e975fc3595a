/*
 * Shows one app's article lists, as a single page or as tabs, and lets the user share that app
 * through WeChat, QQ, Weibo or an SMS app, then reports a completed share to the server as a task.
 * onCreate copies the intent extras into fields before calling super.onCreate, and initViews,
 * getDefaultTabIndex, createContentView3 and createActionBar all read those fields, so the tab
 * bits, the hide-tab flag and moreType must agree. Sharing starts in getSharedExtraList on a
 * background executor and shows the channel grid. Each successful SDK callback calls
 * submitShareTask, which either handles the server's result at once or polls for it. The static
 * ResponseManager.SHARE_TYPE carries the chosen channel from the send methods to the callbacks,
 * and favorites callbacks become numbered messages that handleMessage2 applies to the list view.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.FavoritesInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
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

import org.json.JSONException;
import org.json.JSONObject;

import com.priravan.market.ui.adapter.ShareListAdapter;
import unnamed.ActionBar;
import unnamed.MarketDialog;
import unnamed.DialogContentLayout;
import unnamed.StorageDirs;
import unnamed.DrawableUtils2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.ImageLoader4;
import unnamed.BackgroundExecutor;
import unnamed.AppSessionState;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.control.ShareManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.model.TaskInfo;
import unnamed.TaskSyncResult;
import unnamed.ShareResultRequest;
import unnamed.TaskResultRequest;
import unnamed.AppPrefs;
import unnamed.NavigationTitleBar;

/**
 * Acts as the listener for favorites changes, QQ share results, Weibo and WeChat share responses
 * and the title bar's back action; successful share callbacks lead into submitShareTask, and two
 * of the favorites callbacks lead into handleMessage2.
 */
public class NewAreaListActivity extends ActionBarActivity implements AppManager.FavoritesListener, IUiListener,
        ResponseManager.OnWeiboRespListener, ResponseManager.OnWeixinRespListener, NavigationTitleBar.OnNavigationListener {
    /**
     * The app being shown and shared, read from the EXTRA_DATA extra; onCreate dereferences it at
     * once, so every launch must carry it, and the share text, links, images and title all come
     * from it.
     */
    private AppInfo appInfo;
    private AppPrefs settings;


    private String filePath;
    /**
     * Copied from appInfo so the list view's getSoftId and getPackageName overrides can return
     * them without reading the intent again.
     */
    private long softId;
    private String packageName;
    /**
     * How the screen was entered, -1 when the extra is absent; the values 1, 2 and 5 choose the
     * stats page reported on entry, the default tab in getDefaultTabIndex and the single-page
     * title in createActionBar.
     */
    private int moreType;
    /**
     * True when only one list is shown; initViews then returns one title and getDefaultTabIndex
     * returns 0, whatever tabInfo holds.
     */
    private boolean hideTab;
    /**
     * Bit set built by createTabInfo: 1 when the app has a raider list, 2 when it has a news list,
     * plus the bits of the requested tab type; initViews orders the tabs as bit 4, bit 2, bit 1,
     * so for 6 the bit-4 tab comes first.
     */
    private int tabInfo;

    private int tabIndex;


    /**
     * Kept so showShareDialog can refuse to open a second grid while one is already showing.
     */
    private MarketDialog shareDialog;
    /**
     * Adapter over the current channel list; onResume calls notifyDataSetChanged on it so the grid
     * redraws when the user comes back.
     */
    private ShareListAdapter shareAdapter;
    /**
     * Weibo app settings, loaded on the first Weibo click and reused after that; shareToWeibo
     * reads their app id and redirect URL for authorisation.
     */
    private ShareConfigInfo weiboAccount = null;

    private NavigationTitleBar titleBar;

    private AreaListDynamicGroup detailView;

    /**
     * Rebuilt on every Weibo click; dispatchWeiboShare and the two send methods use the instance
     * from the latest click.
     */
    private IWeiboShareAPI weiboShareApi;
    /**
     * Created once, on the first QQ click, with the QQ account's app id; shareToTencent does
     * nothing while it is null.
     */
    private Tencent tencent;
    /**
     * Both pending flags are cleared on each grid click and at most one is then set by the chosen
     * channel, so onActivityResult forwards results only to the SDK of the channel picked last.
     */
    private boolean ssoPending = false;
    private boolean qqPending = false;
    /**
     * SSO 授权认证实例
     */
    private SsoHandler ssoHandler;
    /**
     * AccessToken 实例
     */
    private AccessTokenInfo accessTokenInfo;


    /**
     * Fills every field that the view and title-bar builders read before super.onCreate is called,
     * registers for favorites events under key 0 until onDestroy removes the listener, and reports
     * page entry for moreType 1, 2 and 5 only; any other value records no entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        filePath = StatsReporter.getPath();
        settings = AppPrefs.getInstance(this);

        AppManager.getInstance(this).addListener(0, this);

        Intent intent = getIntent();
        appInfo = intent.getParcelableExtra("EXTRA_DATA");

        softId = appInfo.getAid();
        packageName =appInfo.getPackageName();
        moreType =intent.getIntExtra("EXTRA_MORE_TYPE",-1);
        hideTab=intent.getBooleanExtra("EXTRA_IS_HIDE_TAB",false);
        if (moreType==1){
            StatsReporter.onPageEnter(0x02000000L);
        }else if (moreType==2){
            StatsReporter.onPageEnter(0x036C0000L);

        }else if (moreType==5){
            StatsReporter.onPageEnter(0x02040000L);
        }

        tabIndex = intent.getIntExtra("EXTRA_TAB_INDEX", 0);
        tabInfo=intent.getIntExtra("EXTRA_TAB_INFO",0);


        super.onCreate(savedInstanceState);
    }


    /**
     * The intent that opens this screen for an app's articles: the tab asked for (1 guides,
     * 2 news) and the app's other non-empty lists make the tab bits that initViews reads; a
     * single tab is shown without the tab bar, as LaunchManager does.
     */
    public static Intent createTabInfo(Context context, AppInfo info, int tabType) {
        // Example: tabType 4 for an app with both lists gives 4|1|2 = 7, so three tabs are shown;
        // tabType 4 with neither list stays 4 and the tab bar is hidden; tabType 1 with only a
        // raider list stays 1 and is hidden as well.
        int flag = tabType;
        if (info.getRaiderList() != null && !info.getRaiderList().isEmpty()) {
            flag |= 1;
        }
        if (info.getNewsList() != null && !info.getNewsList().isEmpty()) {
            flag |= 2;
        }
        Intent intent = new Intent(context, NewAreaListActivity.class);
        intent.putExtra("EXTRA_DATA", info);
        // Values 1, 2 and 4 have exactly one bit set; 0, reached only when tabType is 0 and both
        // lists are empty, is not among them and so keeps the tab bar, which initViews then
        // handles in its default branch.
        intent.putExtra("EXTRA_IS_HIDE_TAB", flag == 1 || flag == 2 || flag == 4);
        intent.putExtra("EXTRA_TAB_INFO", flag);
        return intent;
    }

    /**
     * Holds the titles from the last initViews call; empty until then.
     */
    private int[] titles=new int[0];
    /**
     * Returns one title resource per set bit of tabInfo, in the order bit 4, bit 2, bit 1, and
     * getDefaultTabIndex relies on that order. With hideTab set, the bit-2 title is returned alone
     * whatever tabInfo holds; single-bit or zero values without hideTab fall to the default
     * branch, which logs an error and returns only the bit-4 title.
     */
    public int[] initViews(){
        if (hideTab){
            titles=new int[]{2131559087};
            return titles;
        }
        switch (tabInfo){
            case 3:
                titles=new int[]{2131559087,2131559399};
                break;
            case 5:
                titles=new int[]{2131558775,2131559399};
                break;
            case 6:
                titles=new int[]{2131558775,2131559087};
                break;
            case 7:
                titles=new int[]{2131558775,2131559087,2131559399};
                break;
            default:
                Logger.e("market_error:错误情况，当isHideTab传入false并且计算没走到上面分支的时候随便给一个title");

                titles=new int[]{2131558775};
                break;
        }
        return titles;
    }


    /**
     * Picks the opening tab using the order from initViews: moreType 5 opens the bit-4 tab and
     * moreType 2 the bit-2 tab when that tab exists, and every other case opens the last tab.
     * Example: tabInfo 7 with moreType 1 returns 2, the last of three tabs; tabInfo 3 with
     * moreType 5 has no bit-4 tab and returns 1. Hidden tabs and other tabInfo values return 0.
     */
    public int getDefaultTabIndex(){
        if (hideTab){
            return 0;
        }
        switch (tabInfo){
            case 3:
                if (moreType==2){
                    return 0;
                }
                return 1;
            case 5:
                if (moreType==5){
                    return 0;
                }
                return 1;
            case 6:
                if (moreType==5){
                    return 0;
                }
                return 1;
            case 7:
                if (moreType==5){
                    return 0;
                }else if (moreType==2){
                    return 1;
                }else {
                    return 2;
                }

            default:
                break;
        }
        return 0;
    }

    /**
     * Builds the list view from the hide flag, moreType, tabInfo and the titles from initViews,
     * overriding its accessors to return this activity's fields. The view is kept in detailView,
     * which onResume, onPause, refreshFavoritesState and handleMessage2 check for null before use.
     */
    @Override
    public View createContentView3() {
        detailView=new AreaListDynamicGroup(this,false,isTabHidden(),moreType,tabInfo,initViews()){

            @Override
            public long getSoftId() {
                return softId;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public AppInfo getAppInfo() {
                return appInfo;
            }

            @Override
            public void onPageRefresh(int type) {
                // Any refresh, whatever its type, sends the view back to the tab chosen by
                // getDefaultTabIndex.
                selectPage(getDefaultTabIndex());

            }

            // Maps a tab position to a stats event using the same bit layout as initViews. For
            // example, with tabInfo 5, tab 1 is the bit-1 tab and gets 0x02000000. Combinations
            // not listed give 0, and the superclass then decides.
            @Override
            public long getUiNode(int tab) {
                long event = 0;
                switch (tab) {
                    case 0:
                        if (tabInfo == 4 || tabInfo == 5 || tabInfo == 6 || tabInfo == 7) {
                            event = 0x02040000L;
                        } else if (tabInfo == 2 || tabInfo == 3) {
                            event = 0x036C0000L;
                        } else if (tabInfo == 1) {
                            event = 0x02000000L;
                        }
                        break;
                    case 1:
                        if (tabInfo == 3 || tabInfo == 5) {
                            event = 0x02000000L;
                        } else if (tabInfo == 6 || tabInfo == 7) {
                            event = 0x036C0000L;
                        }
                        break;
                    case 2:
                        if (tabInfo == 7) {
                            event = 0x02000000L;
                        }
                        break;
                    default:
                        break;
                }

                if (event == 0) {
                    event = super.getUiNode(tab);
                }
                return event;
            }
        };
        // Starts the view's app-state observer before showing it, and clears the view's background
        // so the activity's own background shows through.
        detailView.startAppStateObserver();
        detailView.show();
        detailView.setBackgroundColor(Color.TRANSPARENT);
        return detailView;
    }



    private boolean isTabHidden() {
        return hideTab;
    }

    /**
     * With a single page, moreType 1 uses the bit-1 tab title, moreType 5 uses the app-name form
     * and any other value uses the bit-2 title; with tabs, the app-name form is used whenever
     * appInfo is set. The app-name form keeps at most six characters, so a ten-letter name
     * ABCDEFGHIJ becomes ABCDEF... inside corner brackets, followed by a theme string. Back
     * navigation from the bar goes to onNavigate.
     */
    @Override
    public ActionBar createActionBar() {
        titleBar = new NavigationTitleBar(this);
        if (isTabHidden()){
            if (moreType==1){
                titleBar.setTitle(getThemeString(2131559399));

            }else if (moreType==5){
                if (appInfo!=null){
                    String s = null;
                    if (appInfo.getAppName().length()>6){
                        s=appInfo.getAppName().substring(0,6)+"...";
                    }else {
                        s=appInfo.getAppName();
                    }
                    titleBar.setTitle("「"+s+"」"+getThemeString(2131559533));

                }
            }else {
                titleBar.setTitle(getThemeString(2131559087));

            }

        }else {
            if (appInfo!=null){
                String s = null;
                if (appInfo.getAppName().length()>6){
                    s=appInfo.getAppName().substring(0,6)+"...";
                }else {
                    s=appInfo.getAppName();
                }
                titleBar.setTitle("「"+s+"」"+getThemeString(2131559533));

            }
        }

        titleBar.setOnNavigationListener(this);
        titleBar.setItemVisibility(-4, View.VISIBLE);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        return titleBar;
    }

    /**
     * True only when the type limit is 0 and both the total and the remaining activation-code
     * counts are positive; 100 total with 0 remaining gives false.
     */
    public boolean canGrabActivate() {
        return appInfo.getTypeLimit() == 0
                && appInfo.getTotalActivateCode() > 0
                && appInfo.getSurplusActivateCode() > 0;
    }

    /**
     * True only when the server state reported for the app is 1; any other value counts as not
     * started.
     */
    public boolean hasStartedServer() {
        return appInfo.getServerState() == 1;
    }

    /**
     * True only for type limit 1, a value that canGrabActivate excludes because it requires 0.
     */
    public boolean isCanUseActivate() {
        return appInfo.getTypeLimit() == 1;
    }




    /**
     * Builds the share channel list on BackgroundExecutor, since it checks installed packages and
     * queries the package manager, then hands the list to post2 to show the grid. Each enabled
     * channel bit adds entries in a fixed order that becomes the grid order: bit 1 adds two WeChat
     * entries (types 3 and 4), 4 adds QQ type 6, 8 adds QQ type 2, 16 adds Weibo type 1 and 32
     * adds at most one SMS entry. An entry whose app is missing stays listed with installed false,
     * and clicking it offers a download instead.
     */
    public final void getSharedExtraList() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppManager manager = AppManager.getInstance(NewAreaListActivity.this);
                // The click handler maps a grid position straight to an index in this Vector, so
                // positions follow the order in which entries are added below.
                final Vector<AppShareInfo> shareInfos = new Vector<AppShareInfo>();
                if (settings.isShareChannelEnabled(1)) {
                    AppShareInfo item = new AppShareInfo();
                    if (manager.isInstalled("com.tencent.mm")) {
                        item.setInstalled(true);
                    }
                    item.setShareType(3);
                    item.setName(getThemeString(2131559784));
                    item.setIconUrl(settings.getWeixinAccount().getIconUrl1());
                    shareInfos.add(item);
                }

                if (settings.isShareChannelEnabled(1)) {
                    AppShareInfo item = new AppShareInfo();
                    if (manager.isInstalled("com.tencent.mm")) {
                        item.setInstalled(true);
                    }
                    item.setShareType(4);
                    item.setName(getThemeString(2131559783));
                    item.setIconUrl(settings.getWeixinAccount().getIconUrl2());
                    shareInfos.add(item);
                }

                if (settings.isShareChannelEnabled(4)) {
                    AppShareInfo item = new AppShareInfo();
                    if (manager.isInstalled("com.tencent.mobileqq")) {
                        item.setInstalled(true);
                    }
                    item.setShareType(6);
                    item.setName(getThemeString(2131559391));
                    item.setIconUrl(settings.getQQAccount().getIconUrl2());
                    shareInfos.add(item);
                }

                if (settings.isShareChannelEnabled(8)) {
                    AppShareInfo item = new AppShareInfo();
                    if (manager.isInstalled("com.tencent.mobileqq")) {
                        item.setInstalled(true);
                    }
                    item.setShareType(2);
                    item.setName(getThemeString(2131559392));
                    item.setIconUrl(settings.getQQAccount().getIconUrl1());
                    shareInfos.add(item);
                }

                if (settings.isShareChannelEnabled(16)) {
                    AppShareInfo item = new AppShareInfo();
                    if (manager.isInstalled("com.sina.weibo")) {
                        item.setInstalled(true);
                    }
                    item.setShareType(1);
                    item.setName(getThemeString(2131559782));
                    item.setIconUrl(settings.getWeiboAccount().getIconUrl1());
                    shareInfos.add(item);
                }

                if (settings.isShareChannelEnabled(32)) {
                    // Looks for activities that accept SENDTO on an smsto address and keeps the
                    // first one that belongs to a system app and is not in the one excluded
                    // package; the loop stops there, so no more than one SMS entry is added, and
                    // none when no system app qualifies.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto://1000"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 填入列表
                    List<ResolveInfo> listInfos = getPackageManager().queryIntentActivities(intent, 0);
                    if (listInfos != null && listInfos.size() > 0) {
                        for (int i = 0; i < listInfos.size(); i++) {
                            ResolveInfo resolveInfo = listInfos.get(i);
                            if (resolveInfo.activityInfo != null
                                    && !"com.huawei.appmarket".equals(resolveInfo.activityInfo.packageName)) {
                                // 默认取第一个系统应用
                                ApplicationInfo ai = resolveInfo.activityInfo.applicationInfo;
                                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    AppShareInfo item = new AppShareInfo();
                                    item.setName(ai.loadLabel(getPackageManager()).toString());
                                    item.setResolveInfo(resolveInfo);
                                    item.setInstalled(true);
                                    item.setShareType(0);
                                    shareInfos.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }

                // The finished list goes to post2 instead of being shown directly from the
                // executor thread.
                post2(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(shareInfos);
                    }
                });

            }
        });
    }

    /**
     * Returns early while a grid is already showing, so a second request leaves the old list in
     * place. Otherwise it builds a dialog with no buttons around a grid, sets the grid's padding,
     * spacing and selector from theme values, registers it under id 21 and logs SHARE_5400 event
     * 1; the item handler then dispatches on the entry's share type and logs a per-channel
     * SHARE_5400 code.
     */
    private void showShareDialog(final Vector<AppShareInfo> shareInfos) {
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }

        shareAdapter = new ShareListAdapter(this, shareInfos);
        final MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(this);
        dialogBuilder.setTitle(getThemeString(2131559493));
        dialogBuilder.setGridContent(shareAdapter);
        dialogBuilder.setButtonsVisible(false);
        shareDialog = dialogBuilder.create();
        DialogContentLayout dcl = shareDialog.getDialogView();
        dcl.setTitleExitVisible(true);
        GridView gv = (GridView) dcl.getContentView();
        int bs = getThemeDimenPixelSize(2131165569);
        gv.setPadding(0, bs, 0, bs);
        gv.setVerticalSpacing(getThemeDimenPixelSize(2131165570));
        gv.setSelector(2131231640);
        gv.setBackgroundDrawable(null);
        gv.setCacheColorHint(0x00000000);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareDialog.dismissFromActivity();
                // This bundle is filled only for the missing-app or unsupported cases below, and
                // is handed to showDialogSafe for onCreateDialog to read.
                Bundle data = new Bundle();
                ssoPending = false;
                qqPending = false;

                final AppShareInfo info = shareInfos.get(position);
                // Type 0 sends plain text straight to the SMS component chosen in
                // getSharedExtraList; the text is built for type 0, so it ends in the link, and
                // the same text goes into both the standard text extra and sms_body.
                if (info.getShareType()==0){
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareContent = buildShareContent(false,0);
                    intent.putExtra("android.intent.extra.TEXT", shareContent);
                    intent.putExtra("sms_body", shareContent);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//1
                    intent.setComponent(new ComponentName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name));
                    startActivity(intent);



                    getContentResolver().registerContentObserver(ResponseManager.URI_SMS, true, new ResponseManager.ShareSmsObserver(NewAreaListActivity.this));

                }else if (info.getShareType() == 3||info.getShareType() == 4) {
                    // WeChat sharing runs on the executor because shareToWeixin may download the
                    // share icon through loadShareIcon; a missing WeChat app instead shows the
                    // result dialog pointing at its package.
                    if(info.isInstalled()) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                shareToWeixin(info);
                            }
                        });
                        }else {
                        data.putString(EXTRA_SHARE_APP_NAME,getThemeString(2131559499));
                        data.putString(EXTRA_SHARE_APP_PKG, "com.tencent.mm");
                        showDialogSafe(MESSAGE_SHOW_SHARE_RESULT, data);
                    }
                } else if(info.getShareType() == 1) {
                    if (info.isInstalled()) {
                        // Weibo proceeds only when the SDK can be created, reports API support and
                        // that support level is anything but 10350; an SDK exception is logged and
                        // treated as unsupported. Unsupported cases log WEIBO_SHARE and show the
                        // dialog with SHARE_WEIBO_ERROR 2, a missing app shows it with 1, and
                        // onCreateDialog picks its message from that code.
                        if (weiboAccount==null){
                            weiboAccount = settings.getWeiboAccount();
                        }
                        boolean installedService=false;
                        try {
                            weiboShareApi = WeiboShareSDK.createWeiboAPI(NewAreaListActivity.this,weiboAccount.getAppId());
                            installedService=weiboShareApi.isWeiboAppSupportAPI();
                        } catch (Exception e) {
                            Logger.e("Weibo Environment Not support!");
                        }
                        boolean installedOpen=false;
                        if (installedService){
                            if (weiboShareApi.getWeiboAppSupportAPI()!=10350){
                                installedOpen=true;
                            }
                        }
                        if (installedOpen) {
                            // The app is registered and ssoPending is set before shareToWeibo,
                            // because shareToWeibo may start SSO authorisation whose result comes
                            // back through onActivityResult.
                            weiboShareApi.registerApp();
                            ssoPending = true;
                            shareToWeibo(info);
                        } else {
                            EventLogger.getInstance(NewAreaListActivity.this).logEvent("WEIBO_SHARE", 1);
                            data.putString(EXTRA_SHARE_APP_NAME, getThemeString(2131559498));
                            data.putString(EXTRA_SHARE_APP_PKG, "com.sina.weibo");
                            data.putInt("SHARE_WEIBO_ERROR", 2);
                            showDialogSafe(MESSAGE_SHOW_SHARE_RESULT, data);
                        }
                    }
                    else {
                        data.putString(EXTRA_SHARE_APP_NAME,
                                getThemeString(2131559498));
                        data.putString(EXTRA_SHARE_APP_PKG, "com.sina.weibo");
                        data.putInt("SHARE_WEIBO_ERROR", 1);
                        showDialogSafe(MESSAGE_SHOW_SHARE_RESULT, data);
                    }
                } else if (info.getShareType() == 2||info.getShareType() == 6) {
                    if(info.isInstalled()) {
                        // QQ reuses one Tencent instance; qqPending is set first so the SDK's
                        // activity result is forwarded back to this listener.
                        qqPending = true;
                        final ShareConfigInfo qqAccount = settings.getQQAccount();
                        if (tencent == null) {
                            tencent = Tencent.createInstance(qqAccount.getAppId(), NewAreaListActivity.this);
                        }
                        shareToTencent(info);
                    } else {
                        data.putString(EXTRA_SHARE_APP_NAME,
                                getThemeString(2131559497));
                        data.putString(EXTRA_SHARE_APP_PKG, "com.tencent.mobileqq");
                        showDialogSafe(MESSAGE_SHOW_SHARE_RESULT, data);
                    }
                }


                // Logs which channel was picked, whether or not its share could start: 6 for
                // Weibo, 4 for QQ type 2, 5 for QQ type 6, 2 for WeChat type 4, 3 for WeChat type
                // 3 and 7 for SMS.
                if (info.getShareType() ==1) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 6);
                } else if (info.getShareType() ==2) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 4);
                } else if (info.getShareType() ==6) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 5);
                } else if (info.getShareType() ==4) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 2);
                } else if (info.getShareType() ==3) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 3);
                } else if (info.getShareType() ==0) {
                    EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400", 7);
                }

            }
        });
        registerDialog(21, shareDialog);
        EventLogger.getInstance(this).logEvent("SHARE_5400", 1);
    }

    /**
     * Dialog id and bundle keys shared by the click handler, which fills the bundle, and
     * onCreateDialog, which reads it.
     */
    private static final int MESSAGE_SHOW_SHARE_RESULT = 22;
    private static final String EXTRA_SHARE_APP_NAME = "EXTRA_SHARE_APP_NAME";
    private static final String EXTRA_SHARE_APP_PKG = "EXTRA_SHARE_APP_PKG";

    /**
     * Builds the dialog shown when a share app is missing or unsupported, from the bundle passed
     * to showDialogSafe. SHARE_WEIBO_ERROR reads as 0 when absent, so only a Weibo value of 2
     * switches to the second message, while WeChat, QQ and a missing Weibo use the first. The
     * positive button opens AppDetailsActivity for the share app's package with EXTRA_AUTODOWN 1;
     * the negative button dismisses it as a managed dialog; other ids go to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case MESSAGE_SHOW_SHARE_RESULT:
                final String shareAppName = args.getString(EXTRA_SHARE_APP_NAME);
                final String sharePkg = args.getString(EXTRA_SHARE_APP_PKG);
                MarketDialog.Builder ldb = new MarketDialog.Builder(this);
                ldb.setTitle(getThemeString(2131558912)).setButtonsVisible(true);
                int shareError = args.getInt("SHARE_WEIBO_ERROR");
                if (shareError == 2) {
                    ldb.setTextContent(formatThemeString(2131559780, new Object[]{shareAppName}));
                } else {
                    ldb.setTextContent(formatThemeString(2131558839, new Object[]{shareAppName}));
                }
                ldb.setNegativeButtonText(2131558612).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissManagedDialog(MESSAGE_SHOW_SHARE_RESULT);
                    }
                });
                ldb.setPositiveButtonText(getThemeString(2131558838));
                ldb.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NewAreaListActivity.this, AppDetailsActivity.class);
                        AppInfo item = new AppInfo();
                        item.setPackageName(sharePkg);
                        item.setAppName(shareAppName);
                        item.setSourceType(0);
                        intent.putExtra("EXTRA_DATA", item);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        intent.putExtra("EXTRA_AUTODOWN", 1);
                        startActivity(intent);
                    }
                });

                return ldb.create();
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * Sends the share through the Tencent SDK with this activity as listener, so onComplete,
     * onCancel or onError fire afterwards. SHARE_TYPE is set first because onComplete reads it to
     * report the channel. Type 2 goes to shareToQzone, which takes its image as a string list;
     * type 6 goes to shareToQQ with one image URL and an app name built from the app_name string
     * plus the SDK app id, and also sets ShareManager.hasSharedByQQ. Other types send nothing.
     */
    private void shareToTencent(AppShareInfo info) {
        if (tencent == null) {
            return;
        }
        Bundle bundle = new Bundle();
        int type = info.getShareType();
        ResponseManager.SHARE_TYPE = type;
        if (type ==2) {
            bundle.putInt("req_type", 1);
            bundle.putString("title", appInfo.getAppName());
            bundle.putString("summary", buildShareContent(false,2));
            bundle.putString("targetUrl", buildShareContent(true,2));
            ArrayList<String> imgUrl = new ArrayList<String>();
            imgUrl.add(getShareImageUrl(type));
            bundle.putStringArrayList("imageUrl", imgUrl);
            tencent.shareToQzone(this, bundle, this);
        } else if (type ==6) {
            bundle.putInt("req_type", 1);
            bundle.putString("title", appInfo.getAppName());
            bundle.putString("summary", buildShareContent(false,6));
            bundle.putString("targetUrl", buildShareContent(true,6));
            bundle.putString("imageUrl", getShareImageUrl(type));
            bundle.putString("appName", getString(com.qq.e.R.string.app_name) + tencent.getAppId());
            tencent.shareToQQ(this, bundle, this);
            ShareManager.hasSharedByQQ = true;
        }
    }

    /**
     * Registers this activity for Weibo responses, then shares at once when the stored token
     * passes isWeiboTokenValid; otherwise it runs SSO authorisation with a fixed scope list and
     * shares from onComplete only when the new token is valid. Both paths call dispatchWeiboShare
     * with text and image set.
     */
    private void shareToWeibo(AppShareInfo info) {
        ResponseManager.getInstance().setWeiboRespListener((ResponseManager.OnWeiboRespListener) this);
        accessTokenInfo = settings.getSinaAuthInfo();
        // 判断 Token 是否过期
        if (isWeiboTokenValid()) {
            dispatchWeiboShare(true, true, false, false, false, false);
        } else {
            AuthInfo mAuthInfo = new AuthInfo(this, weiboAccount.getAppId(), weiboAccount.getRedirectUrl(),
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            ssoHandler = new SsoHandler(this, mAuthInfo);
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                @SuppressLint("NewApi")
                public void onComplete(final Bundle values) {
                    // 从 Bundle 中解析 Token
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
                    if (newToken.isSessionValid()) {
                        // The uid is stored through setRefreshToken, and the refresh time is set
                        // to now so isWeiboTokenValid measures the expiry from this moment; the
                        // info is saved before the share is sent.
                        accessTokenInfo.setRefreshToken(newToken.getUid());
                        accessTokenInfo.setAccessToken(newToken.getToken());
                        accessTokenInfo.setExpireTime(newToken.getExpiresTime());
                        accessTokenInfo.setRefreshTime(System.currentTimeMillis());
                        settings.setSinaAuthInfo(accessTokenInfo);
                        dispatchWeiboShare(true, true, false, false, false, false);
                    } else {
                        // A failed session shows the returned code, if any, after a theme message
                        // and logs SHARE_5400 event 8.
                        String code = values.getString("code");
                        if (code != null) {
                            showToast(getThemeString(2131559779)
                                    + ", " + code, Toast.LENGTH_SHORT);
                        }
                        EventLogger.getInstance(NewAreaListActivity.this).logEvent("SHARE_5400",8);
                    }
                }

                @Override
                public void onCancel() {
                    showToast((CharSequence) getThemeString(2131559777),
                            Toast.LENGTH_SHORT);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    showToast(getThemeString(2131559778), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Returns either the share link (isUrl true) or the share text, each tailored to a channel
     * type: 0 SMS, 1 Weibo, 2 Qzone, 6 QQ friend, 3 WeChat friend and 4 WeChat circle, as the
     * azfrom tags show.
     */
    private final String buildShareContent(boolean isUrl, int type) {
        AppPrefs prefs = AppPrefs.getInstance(this);
        if (isUrl) {
            String url = null;
            // For the link, the preferred format is the invite text when the comparison below
            // matches and the URL format otherwise. An empty format falls back to a fixed address
            // ending in the package name; a non-empty one is passed to String.format with the
            // app's aid when sharing is enabled, or its package name otherwise.
            if (getPackageName().equals(appInfo.getAppName())) {
                url = prefs.getShareInviteText();
            } else {
                url = prefs.getShareUrlFormat();
            }
            if (StringUtils.isEmpty(url)) {
                url = "http://www.market.example/pkg/" + appInfo.getPackageName();
            } else {
                url = String.format(url, prefs.isShareEnabled() ? appInfo.getAid() : appInfo.getPackageName());
            }
            // A query string is started or extended before the azfrom tag. Example: a format
            // ending in /%s with aid 42 and type 2 gives that path with 42 filled in, then
            // ?azfrom=qqzone; a format already holding ? would get &azfrom=qqzone instead. Unknown
            // types leave a trailing ? or &.
            int end = url.indexOf("?");
            if (end == -1) {
                url += "?";
            } else {
                url += "&";
            }
            switch (type) {
                case 0:
                    url += "azfrom=sms";
                    break;
                case 1:
                    url += "azfrom=weibo";
                    break;
                case 2:
                    url += "azfrom=qqzone";
                    break;
                case 6:
                    url += "azfrom=qqfriend";
                    break;
                case 3:
                    url += "azfrom=weixinfriend";
                    break;
                case 4:
                    url += "azfrom=weixincircle";
                    break;
                default:
                    break;
            }
            return url;
        } else {
            String shareMsg = null;
            // For text, an app whose package equals this application's own package uses the invite
            // text, and any other app uses the detail text.
            if (getPackageName().equals(appInfo.getPackageName())) {
                shareMsg = prefs.getShareInviteText();
            } else {
                shareMsg = prefs.getShareDetailText();
            }

            // With no preferred text, one theme format is filled with the app name and one of two
            // theme strings chosen by type; types 0 and 1 also get the link appended, and a type
            // outside 0 to 4 and 6 yields an empty string.
            if (StringUtils.isEmpty(shareMsg)) {
                StringBuilder builder = new StringBuilder();
                switch (type) {
                    case 6:
                        builder.append(formatThemeString(2131559494,
                                new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                        break;
                    case 0:
                        builder.append(formatThemeString(2131559494,
                                new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                        builder.append(buildShareContent(true, type));
                        break;
                    case 1:
                        builder.append(formatThemeString(2131559494, new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                        builder.append(buildShareContent(true, type));
                        break;
                    case 2:
                        builder.append(formatThemeString(2131559494, new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                        break;
                    case 3:
                        builder.append(formatThemeString(2131559494, new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                        break;
                    case 4:
                        builder.append(formatThemeString(2131559494, new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                        break;
                } // end switch
                shareMsg = builder.toString();
            } else {
                // A preferred text has its %s replaced by the app name; types 0, 1 and 2 then get
                // the link appended, while 3, 4 and 6 carry the link separately in their SDK
                // requests. Other types return the text untouched.
                switch (type) {
                    case 2:
                    case 0:
                    case 1:
                        if (shareMsg.contains("%s")) {// 包含占位符时填入应用名称
                            shareMsg = String.format(shareMsg, appInfo.getAppName());
                        }
                        shareMsg = shareMsg + buildShareContent(true, type);
                        break;
                    case 6:
                    case 4:
                    case 3:
                        if (shareMsg.contains("%s")) {
                            shareMsg = String.format(shareMsg, appInfo.getAppName());
                        }
                        break;
                    default:
                        break;
                }
            } // end else
            return shareMsg;
        }
    }

    /**
     * Runs on the executor thread from the grid click. It registers this activity for WeChat
     * responses, registers the app id with the WeChat API and sends a webpage message whose link,
     * title and description come from buildShareContent and appInfo. Type 3 targets a chat session
     * and type 4 the timeline; SHARE_TYPE is set just before sending so onWeixinResp can report
     * the right channel.
     */
    private void shareToWeixin(AppShareInfo info) {
        ResponseManager.getInstance().setWeixinRespListener((ResponseManager.OnWeixinRespListener) this);
        int type = info.getShareType();

        String imgUrl = getShareImageUrl(type);
        String description = buildShareContent(false, type);

        ShareConfigInfo rext = settings.getWeixinAccount();
        IWXAPI mWXApi = WXAPIFactory.createWXAPI(this, rext.getAppId(), true);
        mWXApi.registerApp(rext.getAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = buildShareContent(true, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = appInfo.getAppName();
        msg.description = description;

        // The thumbnail is added only when an image URL exists and the icon loads; otherwise the
        // message goes without one. Its size is logged in whole kilobytes, so 5000 bytes logs 4.
        if(imgUrl != null) {
            Drawable drawable = loadShareIcon(imgUrl);
            if(drawable != null) {
                msg.thumbData = DrawableUtils2.toBytes(DrawableUtils2.toBitmap(drawable) );
                Logger.log(msg.thumbData.length/1024 +"====");
            }
        }

        msg.mediaObject = webpage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "market:" + System.currentTimeMillis();
        req.message = msg;
        if (type ==3) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type ==4) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        ResponseManager.SHARE_TYPE = type;
        mWXApi.sendReq(req);
    }

    /**
     * Only a successful WeChat response reports the share, using the channel that shareToWeixin
     * left in SHARE_TYPE; failures and cancels are only logged.
     */
    @Override
    public void onWeixinResp(BaseResp arg0) {
        switch (arg0.errCode) {
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Logger.e("微信分享失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.e("微信分享取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                submitShareTask(ResponseManager.SHARE_TYPE);
                Logger.e("微信分享成功");
                break;
            default:
                break;
        }
    }
    /**
     * WeChat types 3 and 4 prefer the GIF icon URL and the others the raw icon URL; when that
     * choice is null or empty and the plain icon URL is not, the plain one is returned instead.
     * Example: type 3 with no GIF URL and icon URL u returns u; when both are empty the empty or
     * null choice comes back.
     */
    private String getShareImageUrl(int type) {// 图标
        String iconUrl = appInfo.getIconUrl();
        String imgUrl;
        switch (type) {
            case 3:
            case 4:
                imgUrl = appInfo.getIconGifUrl();
                break;
            default:
                imgUrl = appInfo.getIconRawUrl();
                break;
        }
        return (imgUrl == null || StringUtils.isEmpty(imgUrl)) && (iconUrl != null && !StringUtils.isEmpty(iconUrl) )? iconUrl : imgUrl;
    }
    /**
     * Uses the decimal hashCode of the URL as the cache key, tries the local cache first and
     * downloads only on a miss. It is synchronized on the activity, so background callers from the
     * WeChat and Weibo paths load one at a time. buildImageObject relies on the same key to find
     * the icon's file.
     */
    private synchronized Drawable loadShareIcon(String imgUrl) {
        String key = String.valueOf(imgUrl.hashCode());
        Drawable icon = ImageLoader4.loadIcon(this, key, false);
        if (icon == null) {
            icon = ImageLoader4.loadUrlDrawable(this, key, imgUrl, false);
        }
        return icon;
    }

    /**
     * Reports a finished share for logged-in users only; anonymous users send nothing. On the
     * executor it adds the id of task T5 when the task center knows it, sends a ShareResultRequest
     * with the app's aid and channel type, and on status 200 branches on the sync flag: 0 handles
     * the result at once, 1 polls for it on this same thread, and -1 is an error that may toast
     * and, for code 53003, calls enForceErrorTaskData. Other statuses are ignored.
     */
    public void submitShareTask(final int type) {
        if(settings.isAnonymous()) {
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskSyncResult result = new TaskSyncResult();
                JSONObject jsonData = new JSONObject();
                try {
                    // A JSONException only leaves taskId out; the request is still sent.
                    TaskInfo task = TaskCenterManager.getInstance(NewAreaListActivity.this).getTaskInfo("T5");
                    if(task != null) {
                        jsonData.put("taskId", String.valueOf(task.getId()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                int err = new ShareResultRequest(NewAreaListActivity.this)
                        .setInput(0, appInfo.getAid(), jsonData, type)
                        .setOutput(result)
                        .request();
                if (err == 200) {
                    switch (result.getSync()) {
                        case 0:
                            handleTaskResult(result);
                            break;
                        case 1:
                            pollTaskResult(result);
                            break;
                        case -1:
                            /** 任务错误码 */
                            Logger.e("TaskResult:" + result.getFinishTime());
                            if (TaskCenterManager.getInstance(NewAreaListActivity.this).isNeedToast(result.getCode())) {
                                showToast(getString(2131559605), Toast.LENGTH_SHORT);
                            }
                            if( result.getCode() == 53003 ) {
                                TaskCenterManager.getInstance(NewAreaListActivity.this).enForceErrorTaskData();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows the finish animation, then copies progress into the cached TaskInfo. A totalQty of 0
     * is logged and then falls through to the same single-count message as -1 and 1; larger totals
     * show finished count, total and points, so 2 of 5 done for 10 points fills all three values.
     * Points are added and listeners notified only when the task type is known to the task center.
     */
    private void handleTaskResult(TaskSyncResult result) {
        TaskCenterManager taskManager = TaskCenterManager.getInstance(NewAreaListActivity.this);
        switch (result.getTotalQty()) {
            case 0:
                Logger.e("res data totalQty error!");
            case -1:
            case 1:
                taskManager.showTaskFinishedAmin(getString(2131559592, result.getPoint()));
                break;
            default:
                taskManager.showTaskFinishedAmin(getString(2131559593,
                        result.getFinishedQty(), result.getTotalQty(), result.getPoint()));
                break;
        }

        String taskId = result.getTaskType();
        TaskInfo taskInfo = taskManager.getTaskInfo(taskId);
        if(taskInfo != null) {
            taskInfo.setFinishedNum(result.getFinishedQty());
            taskInfo.setTotalNum(result.getTotalQty());
            taskInfo.setFinishTime(result.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) result.getPoint());
            taskManager.noticeTaskInfoChanged();
        }
    }

    /**
     * Polls recursively on the calling executor thread, sleeping queryWait seconds before each try
     * and stopping silently once retryCount reaches 50. Example: starting from a count of 0 with
     * queryWait 3 and no final answer, it makes up to 50 tries spaced 3000 ms apart, about 150
     * seconds in all. The retry count lives on the first result object, which every later call
     * checks.
     */
    private void pollTaskResult(TaskSyncResult result) {
        // 最多轮询 50 次
        if(result.getRetryCount() >= 50) {
            return;
        }
        try {
            // An interrupt only cuts the wait short; the request still goes out.
            Thread.sleep(result.getQueryWait() * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        TaskSyncResult res = new TaskSyncResult();
        int err = new TaskResultRequest(NewAreaListActivity.this)
                .setInput(result.getSyncLogId(), result.getRetryCount())
                .setOutput(new Object[]{res})
                .send();
        if (err == 200) {
            // Code 0 means the result is still pending and the poll retries. Code 1 means it is
            // done and res is handled. Any other code is an error, and its code is read from res.
            switch (res.getCode()) {
                case 0:
                    Logger.e("TaskResult:" + result.getFinishTime());
                    result.increaseRetryCount();
                    pollTaskResult(result);
                    break;
                case 1:
                    handleTaskResult(res);
                    break;
                default:
                    /** 任务错误码 */
                    Logger.e("TaskResult:" + result.getFinishTime());
                    if (TaskCenterManager.getInstance(NewAreaListActivity.this).isNeedToast(res.getCode())) {
                        showToast(getString(2131559605), Toast.LENGTH_SHORT);
                    }
                    if( res.getCode() == 53003 ) {
                        TaskCenterManager.getInstance(NewAreaListActivity.this).enForceErrorTaskData();
                    }
                    break;
            }
        }
    }

    /**
     * Redraws the share grid, then forwards resume to the list view when it exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shareAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
        if (detailView!=null) {
            detailView.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailView!=null) {
            detailView.onActivityPause();
        }
    }


    /**
     * Removes the favorites listener added in onCreate, and for moreType 1 and 5 reports leaving
     * the page entered in onCreate, then commits and uploads the stats.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(this).removeListener(this);
        if (moreType==1){
            StatsReporter.onPageLeave( 0x02000000L, true);
            StatsReporter.commit();
            StatsReporter.upload();
        }else if (moreType==5){
            StatsReporter.onPageLeave( 0x02040000L, true);
            StatsReporter.commit();
            StatsReporter.upload();

        }
    }

    /**
     * SSO results go to the Weibo handler only while a Weibo share is pending and data is present,
     * and results go to the Tencent SDK only while a QQ share is pending; both flags come from the
     * latest grid click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ssoPending && ssoHandler != null && data != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if(qqPending) {
            Tencent.onActivityResultData(requestCode,resultCode,data,this);
        }
    }

    /**
     * Back navigation from the title bar closes the screen.
     */
    @Override
    public void onNavigate() {
        finish();
    }

    /**
     * QQ share callbacks from the Tencent SDK; only onComplete reports the share, using SHARE_TYPE
     * as set by shareToTencent.
     */
    @Override
    public void onCancel() {
        Logger.e("qq分享取消");
    }

    @Override
    public void onError(UiError arg0) {
        Logger.e("qq 分享错误");
    }

    @Override
    public void onComplete(Object arg0) {
        Logger.e("qq == 分享成功");
        submitShareTask(ResponseManager.SHARE_TYPE);
    }
    /**
     * Weibo success reports type 1 directly, since the Weibo path never sets SHARE_TYPE; cancel
     * and failure are only logged.
     */
    @Override
    public void onWeiboResp(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                submitShareTask(1);
                Logger.e("微博分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Logger.e("微博分享取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Logger.e("微博分享失败");
                break;
        }
    }
    // *********************** Sina Weibo Share ***********************
    // --- Auth Context Utils --- //
    private boolean isWeiboTokenValid() {
        // Treats the stored expire value as a span in milliseconds counted from the refresh time.
        // Example: refreshed at 1,000,000 with expire 7,200,000 stays valid until the clock passes
        // 8,200,000; an empty token or a zero expire or refresh time is invalid at once.
        String token = accessTokenInfo.getAccessToken();
        long expire = accessTokenInfo.getExpireTime();
        long refresh = accessTokenInfo.getRefreshTime();
        return !StringUtils.isEmpty(token)
                && expire != 0
                && refresh != 0
                && (System.currentTimeMillis() - refresh) <= expire;
    }
    // --- Service Message Dispatcher --- //
    private void dispatchWeiboShare(boolean hasText, boolean hasImage, boolean hasWebpage,
                              boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Weibo API levels of 10351 and up take a multi-message with separate text and image
        // parts, and lower supported levels take a single message with one media object. If Weibo
        // no longer reports API support, a toast is shown and nothing is sent.
        if (weiboShareApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboShareApi.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendWeiboMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        } else {
            showToast(getThemeString(2131559781), Toast.LENGTH_SHORT);
        }
    }
    // --- Service Message Handler --- //
    private void sendWeiboMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                  boolean hasMusic, boolean hasVideo) {
        // 1. 初始化微博的分享消息
        final WeiboMessage weiboMessage = new WeiboMessage();
        // A single message holds one media object, so a loaded image replaces the text object, and
        // an image that fails to load leaves the text in place. The image path loads and sends on
        // the executor, while the text-only path sends at once on the caller's thread.
        if (hasText) {
            weiboMessage.mediaObject = buildTextObject();
        }
        if (hasImage) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ImageObject tmp = buildImageObject();
                    if (tmp != null) {
                        weiboMessage.mediaObject = tmp;
                    }

                    // 2. 初始化从第三方到微博的消息请求
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;

                    // 3. 发送请求消息到微博，唤起微博分享界面
                    weiboShareApi.sendRequest(NewAreaListActivity.this, request);
                }
            });
        } else {
            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            weiboShareApi.sendRequest(this, request);
        }
    }

    /**
     * Text and image go into separate slots, so both travel together. When an image is wanted,
     * loading and sending happen in one runnable on the executor, and an image that fails to load
     * leaves the message text-only; otherwise the request is sent at once. When asked for, the
     * webpage part is filled by a separate runnable.
     */
    private void sendWeiboMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                       boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = buildTextObject();
        }

        if (hasWebpage) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    weiboMessage.mediaObject = buildWebpageObject();
                }
            });
        }

        if (hasImage) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ImageObject tmp = buildImageObject();
                    if (tmp != null) {
                        weiboMessage.imageObject = tmp;
                    }

                    // 2. 初始化从第三方到微博的消息请求
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;

                    // 3. 发送请求消息到微博，唤起微博分享界面
                    weiboShareApi.sendRequest(NewAreaListActivity.this, request);
                }
            });
        } else {
            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            weiboShareApi.sendRequest(this, request);
        }
    }
    // --- Bulid ShareInfo Tree --- //
    private WebpageObject buildWebpageObject() {
        // Builds a webpage card with a fresh GUID, the app's name and description, the Weibo share
        // icon as thumbnail, and the Weibo link and text from buildShareContent with type 1.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = appInfo.getAppName();
        mediaObject.description = appInfo.getDescription();

        // 设置缩略图
        mediaObject.setThumbImage(((BitmapDrawable)loadShareIcon(getShareImageUrl(1))).getBitmap());
        mediaObject.actionUrl = buildShareContent(true, 1);
        mediaObject.defaultText = buildShareContent(false, 1);
        return mediaObject;
    }

    private TextObject buildTextObject() {
        // Uses the type-1 text, which always ends in the Weibo link, whether it came from
        // preferences or from the fallback format.
        TextObject textObject = new TextObject();
        textObject.text = buildShareContent(false, 1);
        return textObject;
    }

    private ImageObject buildImageObject() {
        // Returns null unless the Weibo share icon loads as a BitmapDrawable. The bitmap is
        // encoded as PNG for imageData, and imagePath is looked up under the same hash key that
        // loadShareIcon uses; a file that fails the check below, or cannot be read, discards the
        // whole object, so the sender goes without an image.
        ImageObject imageObject = null;
        final String iconUrl = getShareImageUrl(1);
        Drawable icon = loadShareIcon(iconUrl);
        if (icon != null && icon instanceof BitmapDrawable) {

            imageObject = new ImageObject();
            Bitmap mBitmap = ((BitmapDrawable)icon).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

            byte[] imageBytes = baos.toByteArray();

            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageObject.imageData = imageBytes;

            imageObject.imagePath = StorageDirs.findIconPath(getBaseContext(),
                    String.valueOf(iconUrl.hashCode()));
            try {
                File f = new File(imageObject.imagePath);
                // 图片文件不存在、为空或超过 10MB 时不分享图片
                if( !f.exists() || f.length() == 0 || f.length() > 10485760) {
                    imageObject = null;
                }
            } catch (Exception e) {
                imageObject = null;
            }
        }
        return imageObject;
    }

    /**
     * Sets the favorite buttons from AppManager for logged-in users, while anonymous users always
     * see the not-favorited state; does nothing before the list view exists.
     */
    public void refreshFavoritesState() {
        if (detailView == null) return;
        if (!AppPrefs.getInstance(this).isAnonymous()) {
            boolean flag = AppManager.getInstance(this).isFavorite(appInfo.getPackageName());
            if (flag) {
                detailView.setDelFavBtnClickable(true);
                detailView.setBtnStateOnFavoritesed();
            } else {
                detailView.setAddFavBtnClickable(true);
                detailView.setBtnStateOnCancelFavorites();
            }
        } else {
            detailView.setAddFavBtnClickable(true);
            detailView.setBtnStateOnCancelFavorites();
        }

    }

    /**
     * Defers refreshFavoritesState through post2 instead of calling it from the callback directly.
     */
    @Override
    public void onAccountChanged() {
        post2(new Runnable() {

            @Override
            public void run() {
                refreshFavoritesState();
            }
        });

    }

    /**
     * Ignores updates for other packages; for this app, success becomes message 1 (favorited state
     * plus a toast) and failure becomes message 0 (not-favorited state), both handled in
     * handleMessage2.
     */
    @Override
    public void onFavoritesUpdated(boolean result, boolean userLogin, FavoritesInfo favInfo) {
        if (favInfo != null && appInfo.getPackageName().equals(favInfo.getPackageName())) {
            sendMessage(result ? 1 : 0, favInfo);
        }
    }

    /**
     * Uses the same package filter; success becomes message 3, which shows the not-favorited state
     * and a toast, and failure becomes message 2, which shows the favorited state.
     */
    @Override
    public void onFavoriteToggled(boolean result, FavoritesInfo favInfo) {
        if (favInfo != null && appInfo.getPackageName().equals(favInfo.getPackageName())) {
            sendMessage(result ? 3 : 2, favInfo);
        }
    }

    /**
     * Runs the superclass handling first, then applies codes 0 to 3 from the favorites callbacks;
     * messages that arrive before the list view exists are dropped. The toast for code 3 shows
     * only while this activity is the current one.
     */
    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (detailView == null) return;
        switch (msg.what) {
            case 0:
                detailView.setAddFavBtnClickable(true);
                detailView.setBtnStateOnCancelFavorites();
                break;
            case 1:
                detailView.setDelFavBtnClickable(true);
                detailView.setBtnStateOnFavoritesed();
                showToast(getThemeString(2131558457), Toast.LENGTH_LONG);
                break;
            case 2:
                detailView.setDelFavBtnClickable(true);
                detailView.setBtnStateOnFavoritesed();
                break;
            case 3:
                detailView.setAddFavBtnClickable(true);
                detailView.setBtnStateOnCancelFavorites();
                if (getCurrentActivity() == this) {
                    showToast(getThemeString(2131559423), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }
}
