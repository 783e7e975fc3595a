/*
 * Runs one app's detail page: it reads the launch intent into an AppInfo, builds a header whose
 * top area is empty, an image or a video, and lets a LoadingFrame fetch the full detail with the
 * protocol chosen by the request type before handing the page to a DetailsGroup. getTopState turns
 * the data into a bit set; three methods move the top area between its forms and then notify
 * listeners, this activity included. Image, download, favourite and follow callbacks reach views
 * through posted runnables or handleMessage2 codes. Sharing offers SDK and SMS targets, and a
 * reported success may sync a task reward.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.util.StringFormatUtils;
import com.priravan.market.util.SystemStatusBar;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.AppDetailCompleteProtocol;
import com.priravan.market.net.protocol.AppDetailListDataProtocol;
import com.priravan.market.net.protocol.AppDetailPkgNameProtocol;
import com.priravan.market.net.protocol.AppDetailProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.ThirdAppDetailProtocol;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.widget.BaseActionBar;
import com.priravan.market.ui.widget.ClipContentView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;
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
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import com.priravan.market.ui.adapter.ShareListAdapter;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import unnamed.TabBadgeView;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.ActionBar;
import cn.ralrenex.market.R;
import com.priravan.common.ui.widget.TagView;
import unnamed.BubbleBackground;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.MarketDialog;
import unnamed.DialogContentLayout;
import unnamed.ImageUtils;
import unnamed.StorageDirs;
import unnamed.FormatUtils;
import unnamed.DrawableUtils2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.DeviceUtils;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.ImageLoader4;
import unnamed.BackgroundExecutor;
import unnamed.TaskExecutor2;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.GiftManager;
import unnamed.PreviewCommentManager;
import unnamed.DrawableCache;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.control.TaskCenterManager;
import unnamed.AutoPlayManager;
import unnamed.TextHolder;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.model.TaskInfo;
import unnamed.TaskSyncResult;
import unnamed.NotifyMasterWebTask;
import unnamed.ProtocolRequest;
import unnamed.ShareResultRequest;
import unnamed.TaskResultRequest;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.NavigationTitleBar;
import unnamed.IndexCallback;

public class AppDetailsActivity extends ActionBarActivity
        implements View.OnClickListener, ImageLoader4.ImageCallback, AppManager.AppFavoritesListener,
        AppManager.AppFollowListener, AppManager.FollowOperateCallBack, AppManager.AppDownloadListener, ActionBarActivity.OnMenuItemClickListener,
        IUiListener, DownloadManager.DownloadObserver, ResponseManager.OnWeiboRespListener, ResponseManager.OnWeixinRespListener,
        TaskCenterManager.OnWebMasterTaskConfig, NavigationTitleBar.NavigationListener, DetailTopViewChangeListener,
        ActionBarForBack.OnNavigationListener, BaseActionBar.OnActionItemClickListener {
    /**
     * Bits of the value getTopState builds: 1 when the top image URL is non-empty, 2 when the app
     * is marked video-first, 4 when a top banner video info exists.
     */
    public static final Integer FLAG_HAS_TITLE = 1;
    public static final Integer FLAG_SPECIAL = 2;
    public static final Integer FLAG_HAS_BANNER = 4;
    /**
     * The three groups together cover every value from 0 to 7 that getTopState can produce, and
     * they are tested with Arrays.asList(...).contains, so a boxed or unboxed state matches by
     * value. Example: banner plus title image gives 4|1 = 5, an image state; adding video-first
     * gives 7, a video state; video-first alone gives 2, an empty state.
     */
    public static Integer[] VIDEO_STATES = {4, 6, 7};
    public static Integer[] IMAGE_STATES = {1, 3, 5};
    public static Integer[] EMPTY_STATES = {0, 2};
    /**
     * Shared record of the app. The detail protocols receive it through setOutput and write into
     * it, so views built after the load read the loaded fields from this same object.
     */
    private AppInfo appInfo;
    /**
     * Request type from EXTRA_DATA_TYPE, default 3. load() picks the detail protocol by it, and
     * onCreate uses it for the stats choice, the path suffix of type 6 and the confirm dialog of
     * type 11.
     */
    private int dataType;
    /**
     * Null until createLoadedView builds the page and again after onDestroy; callbacks that arrive
     * while it is null skip their view updates.
     */
    private volatile DetailsGroup detailView;
    private MarketDialog shareDialog;
    private ShareListAdapter shareAdapter;
    private AppPrefs userSettings;
    private ExtraInfoListener extraInfoListener;
    private long pushId;
    private int adsType;
    private AccessTokenInfo accessToken;
    private SsoHandler ssoHandler;
    private IWeiboShareAPI weiboApi;
    private Tencent tencentApi;
    /**
     * Key from EXTRA_MAP_ID that request type 7 sends to ThirdAppDetailProtocol to resolve the
     * package before the real detail request.
     */
    private String mapId;
    /**
     * Page requested by the EXETRA_DATA_TABINDEX extra, default APPDETAIL; createLoadedView
     * selects it once the DetailsGroup exists.
     */
    private int tabIndex;
    /**
     * Stats path captured in onCreate and attached to the detail, download and video-click
     * requests of this page.
     */
    private String pagePath;
    private RelativeLayout contentLayout;
    private ClipContentView clipView;
    private LinearLayout videoContainer;
    private RelativeLayout titleLayout;
    private RelativeLayout iconLayout;
    private Drawable iconDrawable;
    private IconView iconView;
    /**
     * Set once the main icon has been shown. A corner icon that arrives earlier waits in
     * iconDrawable and is applied when this becomes true.
     */
    private boolean iconReady;
    private IconView roundIconView;
    private GifImageView gifView;
    private ActionBarForBack navBar;
    private BaseActionBar specialActionBar;
    private BannerVideoPlayHolder videoView;
    private TextView titleText;
    private TextView subtitleText;
    private RichTxtView richDescView;
    /**
     * Random per launch; every BannerVideoInfo built for the top area carries it as its request
     * id.
     */
    private String requestUuid;
    private LinearLayout tagLayout;
    private TextView themeText;
    private RelativeLayout tagRow;
    private TextView summaryText;
    private ImageView arrowView;
    private TextView tagLabel;
    private TextView countdownText;
    private RotateButton expandButton;
    public View mAcBaBottomLine;
    public boolean stopFlag = false;
    /**
     * Bits 1 and 2 from EXTRA_AUTODOWN. Either bit makes isAutoDown true; bit 2 alone makes
     * isAutoDownInstalled true.
     */
    private int autoDownFlags = 0;
    private boolean openShareDialog = false;
    private ShareConfigInfo weiboConfig = null;
    /**
     * Set only while a Weibo share is authorising, so onActivityResult hands results to the SSO
     * handler; each share item click clears it first.
     */
    private boolean weiboCallbackActive = false;
    private Drawable shareIcon = null;
    /**
     * Set only while a QQ or Qzone share runs, so onActivityResult hands results to the Tencent
     * SDK; each share item click clears it first.
     */
    private boolean qqShareActive = false;
    /**
     * Filled by the detail protocol next to appInfo and replaced by a cache refresh;
     * createLoadedView hands it to the DetailsGroup.
     */
    private AppDetailExtraInfo extraInfo = new AppDetailExtraInfo();
    /**
     * True once getLoadingDrawable has downloaded an icon rather than reading it from the local
     * cache; showBanner passes it on to the round icon.
     */
    private boolean blurLoaded = false;
    /**
     * Written on a background thread in setBlurBackground and read by the runnable it posts, so a
     * later call replaces the bitmap that a still pending update would use.
     */
    Bitmap scaledBitmap = null;
    public boolean isloadImg = false;
    /**
     * Current top-area state from getTopState, kept boxed so it can be checked against the state
     * arrays and handed to DetailsGroup. The transition code updates it before notifying
     * listeners.
     */
    private Integer topState = 0;
    private BannerVideoInfo videoInfo = null;
    /**
     * Receivers of notifyTopVideoChange. onCreate adds this activity and onDestroy clears the
     * list.
     */
    public List<DetailTopViewChangeListener> listeners = new ArrayList<>();
    /**
     * Becomes true when the first icon is shown; from then on every header layout pass stretches
     * clipView to screen width by header height.
     */
    private boolean bannerShown = false;

    public DetailsGroup getViewGroup() {
        return detailView;
    }

    public long getPushId() {
        return pushId;
    }

    /**
     * True only when nothing has been grabbed yet and codes remain. Example: grab state 0, total
     * 100, surplus 3 gives true; surplus 0 or grab state 1 gives false.
     */
    public boolean canGrabActivate() {
        return appInfo.getGrabObtainState() == 0 && appInfo.getTotalActivateCode() > 0 && appInfo.getSurplusActivateCode() > 0;
    }

    public boolean hasStartedServer() {
        return appInfo.getServerState() == 1;
    }

    public boolean isCanUseActivate() {
        return appInfo.getGrabObtainState() == 1;
    }

    /**
     * Sends the video-click stat with this page's path on a TaskExecutor2 worker, so the caller
     * does not wait for the request.
     */
    public void postVideoClick() {
        TaskExecutor2.run(new Runnable() {
            @Override
            public void run() {
                PostOnlineAnalysisProtocol os = new PostOnlineAnalysisProtocol(AppDetailsActivity.this);
                os.setPath(AppDetailsActivity.this.pagePath);
                os.setInput("BK_VIDEO_CLICK", Integer.valueOf(1)).request();
            }
        });
    }

    public int getRequestType() {
        return dataType;
    }

    /**
     * Example: flags 1, 2 or 3 give true; 0 or 4 give false.
     */
    public boolean isAutoDown() {
        return (autoDownFlags & 1) > 0 || (autoDownFlags & 2) > 0;
    }

    /**
     * True when any of the eight listed bits is set in the app's flags. Example: flags 0x41
     * contain 0x40 and give true; flags 0x1 give false. Each test calls getAppInfo, so appInfo
     * must not be null.
     */
    public boolean isNoNeedBindDownload() {
        return (getAppInfo().getFlags() & 0x2) > 0
                || (getAppInfo().getFlags() & 0x40) > 0
                || (getAppInfo().getFlags() & 0x200) > 0
                || (getAppInfo().getFlags() & 0x4000) > 0
                || (getAppInfo().getFlags() & 0x8000) > 0
                || (getAppInfo().getFlags() & 0x20000) > 0
                || (getAppInfo().getFlags() & 0x40000) > 0
                || (getAppInfo().getFlags() & 0x80000) > 0;
    }

    public boolean isAutoDownInstalled() {
        return (autoDownFlags & 2) > 0;
    }

    public String getMapId() {
        return mapId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean isOpenShareDialog() {
        return openShareDialog;
    }

    public RelativeLayout getTopView() {
        return contentLayout;
    }

    public View getVideoTopView() {
        return videoContainer;
    }

    public RelativeLayout getActionBarBackCover() {
        return titleLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppManager appMgr = AppManager.getInstance((Context) this);
        userSettings = AppPrefs.getInstance(this);
        // Must come first: the stats choice below, getRequestType and the header building all read
        // dataType, adsType, appInfo and topState, which initData2 fills from the intent.
        initData2();
        // Ads type 13 wins. Otherwise data type 4 or ads type 1 report one id, and data types 8,
        // 10 and 9 report their own. Example: data type 8 with ads type 0 reports the type-8 id;
        // data type 3 with ads type 0 reports nothing here.
        if (adsType == 13) {
            StatsReporter.report(131098L);
        } else if (dataType != 4 && adsType != 1) {
            if (dataType == 8) {
                StatsReporter.report(196620L);
            } else if (dataType == 10) {
                StatsReporter.report(196619L);
            } else if (dataType == 9) {
                StatsReporter.report(196618L);
            }
        } else {
            StatsReporter.report(196611L);
        }
        // -1 marks an absent extra, so only a real previous path id is reported.
        int prePath = getIntent().getIntExtra("EXTRA_PRE_OPTPATH", -1);
        if (prePath != -1) {
            StatsReporter.report(prePath);
        }
        StatsReporter.report(17825792L);
        // Read after the page report above so the path includes this page; request type 6 then
        // gets a fixed suffix appended.
        pagePath = StatsReporter.getPath();
        if (getRequestType() == 6) {
            pagePath = pagePath + "13631488,33685504,33685505";
        }
        GiftManager.getInstance((Context) this).addForgrounActivity(this);
        // The activity registers itself as an IndexCallback, so notifyTopVideoChange also reaches
        // its own onTopStateChanged. clearListeners in onDestroy drops it again.
        addTopVideoChangeListener((DetailTopViewChangeListener) this);
        // onWebMaskterTaskTime receives its delay through this registration; onDestroy removes it
        // again.
        TaskCenterManager.getInstance((Context) this).registerAppDetailWebMasterTask((TaskCenterManager.OnWebMasterTaskConfig) this);
        // Runs only after the fields above are ready, since the header building reads them.
        super.onCreate(savedInstanceState);
        setMenuListener((ActionBarActivity.OnMenuItemClickListener) this);
        // The download observer and the favourite and follow listeners added here are removed in
        // onDestroy.
        DownloadManager.getInstance((Context) this).registerDownloadObserver((DownloadManager.DownloadObserver) this);
        appMgr.addFavoritesListener(0, (AppManager.AppFavoritesListener) this);
        appMgr.addFollowListener(0, (AppManager.AppFollowListener) this);
        // Type 11 launches open with dialog 23, whose positive button starts the download through
        // submitTaskInfo.
        if (getRequestType() == 11) {
            showManagedDialog(23);
        }
    }

    /**
     * Needs appInfo non-null. A detail theme with a non-zero type sets the translucent status flag
     * itself when translucency is enabled; every other page uses the base behaviour.
     */
    @Override
    public void applyTranslucentStatus() {
        if (getAppInfo().getDetailThemeInfo() != null && getAppInfo().getDetailThemeInfo().getThemeType() != 0) {
            if (isTranslucentStatusEnabled()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            super.applyTranslucentStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes resume to the details view once built, redraws the share list when one exists,
        // and closes the install prompt of dialog 22, whose button may have opened another page.
        if (detailView != null) {
            detailView.onActivityResume();
        }
        if (shareAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
        dismissManagedDialog(22);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailView != null) {
            detailView.onActivityPause();
        }
    }

    /**
     * Chooses the download badge icon on bar for the current top state: the paused icon when every
     * download is paused, otherwise a counter or round badge. With a header (hasTop), the back
     * arrow and the -1 menu tag are switched as well; those two are always taken from navBar,
     * whichever bar is passed.
     */
    public void setupTagIcon(BaseActionBar bar, TabBadgeView tagItem) {
        if (bar != null && tagItem != null) {
            if (hasTop(topState.intValue())) {
                navBar.getIvArrow().setImageResource(2131231303);
                navBar.getMenuItemTagView(-1).setTagIcon(Integer.valueOf(2131231509));
            }
            if (bar.isAllDownloadPaused()) {
                if (hasTop(topState.intValue())) {
                    tagItem.setTagIcon(getThemeDrawable(2131231274));
                } else {
                    tagItem.setTagIcon(getThemeDrawable(2131231270));
                }
            } else if (hasTop(topState.intValue())) {
                // a numeric tag text gets the counter badge, any other text the round badge
                try {
                    Integer.parseInt(tagItem.getTagTextView().getText().toString());
                    tagItem.setTagIcon(getThemeDrawable(2131231204));
                } catch (Exception e) {
                    tagItem.setTagIcon(getThemeDrawable(2131231388));
                }
                // Over a header the badge text turns white and a BubbleBackground bubble becomes
                // white with its own background switched off.
                tagItem.setTagTextColor(-1);
                TextView bubbleView = tagItem.getBubbleView();
                if (bubbleView != null) {
                    Drawable background = bubbleView.getBackground();
                    if (background != null && background instanceof BubbleBackground) {
                        BubbleBackground drawable = (BubbleBackground) background;
                        drawable.setBackgroundEnabled(false);
                        drawable.setColor(Color.WHITE);
                    }
                }
            } else {
                // Without a header the round badge is used, and it is hidden again when the tag
                // text parses as a number, leaving the number alone.
                tagItem.setTagIcon(getThemeDrawable(2131231385));
                try {
                    Integer.parseInt(tagItem.getTagTextView().getText().toString());
                    tagItem.setTagIconVisible(false);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True for every state outside EMPTY_STATES. Example: 0 and 2 give false; 1, 4 or 7 give true.
     */
    public boolean hasTop(int topState) {
        return !Arrays.asList(EMPTY_STATES).contains(topState);
    }

    /**
     * Builds the first view shown before the detail is loaded: a vertical layout with the header
     * on top and a LoadingFrame below. The header is shaped by topState from the launch data;
     * createLoadedView later reshapes it from the loaded data.
     */
    @Override
    @TargetApi(19)
    public View createContentView3() {
        final LinearLayout layout = new LinearLayout(this) {
            @Override
            @TargetApi(19)
            protected final boolean fitSystemWindows(Rect insets) {
                // From API 19 the left, top and right insets are zeroed before the default
                // handling, so only the bottom inset pads the layout and the header can run under
                // the status bar.
                if (Build.VERSION.SDK_INT >= 19) {
                    insets.left = 0;
                    insets.top = 0;
                    insets.right = 0;
                    return super.fitSystemWindows(insets);
                }
                return super.fitSystemWindows(insets);
            }
        };
        if (Build.VERSION.SDK_INT >= 19) {
            layout.setFitsSystemWindows(true);
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        videoInfo = appInfo.getTopVideoInfo();
        // removeView does nothing when the header is not yet a child, so the add below always
        // leaves exactly one copy.
        contentLayout = (RelativeLayout) inflateView(2131427373);
        layout.removeView(contentLayout);
        layout.addView(contentLayout);
        // Both branches do the same work: after each layout pass, once the banner is shown,
        // clipView is laid out to screen width by header height. API 19 and up uses the
        // layout-change listener, older versions the global layout listener.
        if (DeviceUtils.isAtLeast19()) {
            contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    int h = contentLayout.getHeight();
                    if (bannerShown) {
                        clipView.layout(0, 0, getScreenWidth(), h);
                    }
                }
            });
        } else {
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int h = contentLayout.getHeight();
                    if (bannerShown) {
                        clipView.layout(0, 0, getScreenWidth(), h);
                    }
                }
            });
        }
        // The round icon and the GIF view share one frame with the same size and vertical
        // centring, so showBanner can show one and hide the other.
        roundIconView = new IconView(this);
        roundIconView.setRoundDrawble(true);
        roundIconView.setId(2131296763);
        roundIconView.setDefaultResource(2131231293);
        int size = getDimenPixelSize(2131165725);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout iconFrame = (RelativeLayout) contentLayout.findViewById(2131296962);
        iconFrame.addView(roundIconView, params);
        gifView = new GifImageView(this);
        gifView.setId(2131297203);
        gifView.setFixedSize(size, size);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(size, size);
        gifParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconFrame.addView(gifView, gifParams);
        clipView = (ClipContentView) contentLayout.findViewById(2131296452);
        // 55 dp turned into pixels by hand; example: density 2.0 gives 110 px. The mini icon sits
        // at the top left, 14 dp from the edge.
        int sizeOfMiniIcon = (int) (GlobalData.screenDensity * 55.0F);
        iconView = new IconView(this);
        iconView.setId(2131296762);
        RelativeLayout.LayoutParams miniIconParams = new RelativeLayout.LayoutParams(sizeOfMiniIcon, sizeOfMiniIcon);
        miniIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        miniIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        miniIconParams.leftMargin = dpToPx(14.0F);
        miniIconParams.topMargin = getDimenPixelSize(2131165490);
        iconLayout = (RelativeLayout) contentLayout.findViewById(2131297619);
        iconLayout.addView(iconView, miniIconParams);
        videoContainer = (LinearLayout) contentLayout.findViewById(2131298016);
        Logger.e("------createContentView()->topState:" + topState);
        // Initial top area from the launch data. Empty states hide the container; image states add
        // a player holder but keep the container invisible so it still takes its space; video
        // states show it and may start playback.
        switch (topState) {
            case 0:
            case 2:
                Logger.e("------\u9996\u6b21\u8fdb\u5165->\u65e0\u89c6\u9891\uff0c\u65e0\u56fe\u7247\uff0cblur_bg\u4e3a\u80cc\u666f\u8272------");
                // Index 0 is kept; every child after it is an earlier holder and is removed before
                // a new one is added. Example: three children lose the two at index 1 and 2.
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
            case 5: {
                Logger.e("------\u9996\u6b21\u8fdb\u5165->\u5c55\u793a\u56fe\u7247\uff0cblur_bg\u4e3a\u56fe\u7247------");
                if (videoInfo == null) {
                    Logger.e("-----createContentView():videoInfo == null----------");
                    videoInfo = new BannerVideoInfo();
                }
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(this, videoInfo);
                setVideoView(videoHolder);
                View containerView = videoHolder.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.addView(containerView, layoutParams);
                videoContainer.setVisibility(View.INVISIBLE);
                break;
            }
            case 4:
            case 6:
            case 7: {
                Logger.e("------\u9996\u6b21\u8fdb\u5165->\u5c55\u793a\u89c6\u9891\uff0cblur_bg\u4e3a\u80cc\u666f\u8272------");
                if (videoInfo == null) {
                    Logger.e("-----createContentView()->videoInfo == null   \u4e00\u5b9a\u662f\u4e0d\u4e3a\u7a7a\u7684\uff0c\u8d70\u5230\u8fd9\u91cc\u5c31\u9519\u4e86----------");
                    videoInfo = new BannerVideoInfo();
                }
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(this, videoInfo);
                setVideoView(videoHolder);
                View containerView = videoHolder.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.addView(containerView, layoutParams);
                videoContainer.setVisibility(View.VISIBLE);
                // Autoplay waits 1000 ms and then starts only if the page is not finishing and the
                // holder is still shown, after pausing any other playing holder.
                if (AutoPlayManager.canAutoPlay(this)) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                AutoPlayManager.pausePlayingHolder();
                                videoHolder.startPlayer(0);
                            }
                        }
                    }, 1000L);
                }
                break;
            }
            default:
                break;
        }
        titleText = (TextView) contentLayout.findViewById(2131297879);
        titleText.setTypeface(Typeface.DEFAULT);
        // The title is set again below: an empty app name falls back to the package name with a
        // full 5.0 rating.
        titleText.setText(getAppInfo().getAppName());
        subtitleText = (TextView) contentLayout.findViewById(2131297906);
        RatingBar starsBar = (RatingBar) contentLayout.findViewById(2131297393);
        richDescView = (RichTxtView) contentLayout.findViewById(2131297968);
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getAppName())) {
            titleText.setText(getAppInfo().getAppName());
            starsBar.setRating(getAppInfo().getRating());
        } else {
            titleText.setText(getAppInfo().getPkgName());
            starsBar.setRating(5.0F);
        }
        // Hidden when the size text is empty or the literal text null; hiding it also hides
        // richDescView below.
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getSizeText()) && !"null".equals(getAppInfo().getSizeText())) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(getAppInfo().getSizeText() + getThemeString(2131558935));
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        CharSequence summaryInstalled;
        // Installed at this version: the plain formatted size. Otherwise the download size text,
        // whose ending picks the rich text mode below.
        if (AppManager.getInstance((Context) this).isInstalled(getAppInfo().getPkgName(), getAppInfo().getAppVersionCode())) {
            summaryInstalled = StringFormatUtils.formatFileSize(getAppInfo().getAppSize());
        } else {
            summaryInstalled = AppManager.getDownloadSizeTextForSpecial(this, getAppInfo().getAppSize(), getAppInfo().getAid(),
                    getAppInfo().getPkgName(), getAppInfo().getAppVersionCode(), true);
        }
        // The rich description is hidden whenever the subtitle is hidden. A summary ending in
        // RichTxtView.MODE_2_MARK is drawn in image mode with a bitmap; any other summary is drawn
        // as plain rich text.
        if (subtitleText.getVisibility() == View.GONE) {
            richDescView.setVisibility(View.GONE);
        } else if (summaryInstalled.toString().endsWith(RichTxtView.MODE_2_MARK)) {
            richDescView.setRichTextColor(getThemeColor(2131099794));
            richDescView.setRichTextFirstStrColor(getThemeColor(2131099794));
            richDescView.setMode(RichTxtView.MODE_2);
            richDescView.setRichTextWithBitmap(summaryInstalled.toString().trim(), 2131230891);
            richDescView.setVisibility(View.VISIBLE);
            richDescView.requestLayout();
        } else {
            richDescView.setRichTextColor(getThemeColor(2131099794));
            richDescView.setMode(RichTxtView.MODE_1);
            richDescView.setRichText(summaryInstalled.toString().trim());
            richDescView.setVisibility(View.VISIBLE);
            richDescView.requestLayout();
        }
        tagLayout = (LinearLayout) contentLayout.findViewById(2131297315);
        themeText = (TextView) tagLayout.findViewById(2131297314);
        tagRow = (RelativeLayout) tagLayout.findViewById(2131296349);
        tagRow.findViewById(2131297420).setOnClickListener(this);
        summaryText = (TextView) tagLayout.findViewById(2131297875);
        // Starts collapsed at two lines; the tag false on expandButton records the collapsed
        // state, and initViews2 decides whether the button shows at all.
        summaryText.setMaxLines(2);
        arrowView = (ImageView) tagLayout.findViewById(2131297017);
        tagLabel = (TextView) tagLayout.findViewById(2131296350);
        countdownText = (TextView) tagLayout.findViewById(2131296351);
        expandButton = (RotateButton) tagLayout.findViewById(2131297876);
        expandButton.setTag(Boolean.valueOf(false));
        // Needs the tag views bound just above.
        initViews2();
        boolean translucentEnabled = isTranslucentStatusEnabled();
        // Back bar of this page. Before the DetailsGroup exists its badge updates go to
        // setupTagIcon; afterwards they go to the DetailsGroup's onTabBound.
        navBar = new ActionBarForBack(this) {
            @Override
            public void getDownloadTagIconChange(TagView itemView, int downloadCount) {
                if (AppDetailsActivity.this.detailView == null) {
                    AppDetailsActivity.this.setupTagIcon(AppDetailsActivity.this.navBar, itemView);
                } else {
                    AppDetailsActivity.this.detailView.onTabBound(itemView);
                }
            }

            @Override
            protected boolean useArrowPressEffect() {
                return true;
            }
        };
        // Menu items -1 and -4 are shown; -4 is the item refreshDownloadTaskCount updates with the
        // count.
        navBar.setMenuItemVisibility(-1, View.VISIBLE);
        navBar.setMenuItemVisibility(-4, View.VISIBLE);
        // Starts fully transparent so the header shows through; setBlurBackground later sets the
        // alpha by state.
        navBar.getBackground().setAlpha(0);
        setSpecialActionBar(navBar);
        // With translucency on and the status bar overlaid, the bar is taller by the status bar
        // height so its content sits below the status bar. Example: 48 px bar and 24 px status bar
        // give 72 px.
        RelativeLayout.LayoutParams barParams = translucentEnabled && isStatusBarOverlay()
                ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165267) + getStatusBarHeight())
                : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPixelSize(2131165267));
        navBar.setId(R.id.tab_bar);
        navBar.setOnNavigationListener(this);
        navBar.setOnActionItemClickListener(this);
        // The bottom line is looked up by id 8 and hidden for every state but 0: hasTop covers 1
        // and 3 to 7, and 2 is tested on its own.
        mAcBaBottomLine = navBar.findViewById(8);
        if (hasTop(topState.intValue()) && mAcBaBottomLine != null
                || mAcBaBottomLine != null && topState.intValue() == 2) {
            mAcBaBottomLine.setVisibility(View.GONE);
        }
        // Transparent holder of the bar, laid over the header; getActionBarBackCover returns it
        // and setBlurBackground sets its alpha.
        titleLayout = new RelativeLayout(this);
        titleLayout.setId(2131297617);
        titleLayout.setBackgroundColor(getColorRes(2131099823));
        titleLayout.setOnClickListener(this);
        titleLayout.addView(navBar, barParams);
        titleLayout.getBackground().setAlpha(0);
        navBar.getBackground().setAlpha(0);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(titleLayout, containerParams);
        // Reaches hasTopVideoChanged on this activity, added in onCreate, which sets margins,
        // spacers and theme colors for the initial state.
        notifyTopVideoChange(topState.intValue());
        // load() runs the detail request; createLoadedView then replaces the header with the
        // DetailsGroup page.
        LoadingFrame frameLayout = new LoadingFrame(this) {
            @Override
            public boolean load(View content) {
                if (getAppInfo() == null) {
                    return false;
                }
                int code;
                switch (getRequestType()) {
                    // Type 1 fetches list data by app id.
                    case 1: {
                        AppDetailProtocol task = new AppDetailListDataProtocol(AppDetailsActivity.this, getAppInfo().getPushInfo());
                        task.setInput(Long.valueOf(getAppInfo().getAid()), Integer.valueOf(1),
                                Integer.valueOf(getAppInfo().getSrcPosition()), Integer.valueOf(0), Integer.valueOf(0));
                        task.setOutput(getAppInfo(), extraInfo);
                        task.setOnCacheRefreshListener(new CacheRefreshListener());
                        task.setPath(pagePath);
                        code = task.request();
                        if (!task.isCacheExpired()) {
                            submitTaskTarget();
                        }
                        break;
                    }
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        // Types fetched by package name. A copy of the launch data is kept for the
                        // restore below.
                        AppInfo backup = getAppInfo().copyAppInfo();
                        AppDetailProtocol task = new AppDetailPkgNameProtocol(AppDetailsActivity.this,
                                getAppInfo().getPushInfo());
                        // Sends where the launch came from and the launch id, both from the intent
                        // with default 0, plus the current app id.
                        task.setInput(getAppInfo().getPkgName(), Integer.valueOf(1),
                                Integer.valueOf(getAppInfo().getSrcPosition()),
                                Integer.valueOf(getIntent().getIntExtra("EXTRA_FROM_WHERE", 0)),
                                Long.valueOf(getIntent().getLongExtra("EXTRA_ID", 0L)),
                                Long.valueOf(getAppInfo().getAid()));
                        task.setOutput(getAppInfo(), extraInfo);
                        task.setOnCacheRefreshListener(new CacheRefreshListener());
                        task.setPath(pagePath);
                        code = task.request();
                        if (!task.isCacheExpired()) {
                            submitTaskTarget();
                        }
                        // Restore only when the answer is 404 or 410 and the app is third-party
                        // (flag 1). Example: 404 with flag 0 only resets the state code to 0, and
                        // so does 200 with flag 1.
                        if (code != 410 && code != 404 || getAppInfo().getThirdPartyFlag() != 1) {
                            getAppInfo().setStateCode(0);
                        } else {
                            // the app is gone from the market: restore what the caller passed in
                            getAppInfo().setAppName(backup.getAppName());
                            getAppInfo().setDownloadCount(backup.getDownloadCount());
                            getAppInfo().setTargetMD5(backup.getTargetMD5());
                            getAppInfo().setDeveloper(backup.getDeveloper());
                            getAppInfo().setIconUrl(backup.getIconUrl());
                            getAppInfo().setIconGifUrl(backup.getIconGifUrl());
                            getAppInfo().setInstalledFlag(backup.getInstalledFlag());
                            getAppInfo().setAvailable(false);
                            getAppInfo().setSinceTime(0L);
                        }
                        break;
                    }
                    // Types 3 and 12 use the complete protocol by app id; 12 sends a fixed stats
                    // path instead of pagePath.
                    case 3: {
                        AppDetailProtocol task = new AppDetailCompleteProtocol(AppDetailsActivity.this,
                                getAppInfo().getPushInfo());
                        task.setInput(Long.valueOf(getAppInfo().getAid()), Integer.valueOf(1),
                                Integer.valueOf(getAppInfo().getSrcPosition()), Integer.valueOf(0), Integer.valueOf(0));
                        task.setOutput(getAppInfo(), extraInfo);
                        task.setOnCacheRefreshListener(new CacheRefreshListener());
                        task.setPath(pagePath);
                        code = task.request();
                        if (!task.isCacheExpired()) {
                            submitTaskTarget();
                        }
                        break;
                    }
                    case 7: {
                        // Type 7 first resolves mapId into the copy; only a 200 answer leads to
                        // the package request, any other answer fails the load.
                        AppInfo backup = getAppInfo().copyAppInfo();
                        ThirdAppDetailProtocol request = new ThirdAppDetailProtocol(AppDetailsActivity.this);
                        request.setInput(getMapId(), Integer.valueOf(1));
                        request.setOutput(backup);
                        request.setPath(pagePath);
                        if (request.request() == 200) {
                            AppDetailProtocol task = new AppDetailPkgNameProtocol(AppDetailsActivity.this,
                                    getAppInfo().getPushInfo());
                            // Package name and app id come from the resolved copy, not from the
                            // launch data.
                            task.setInput(backup.getPkgName(), Integer.valueOf(1),
                                    Integer.valueOf(getAppInfo().getSrcPosition()), Long.valueOf(backup.getAid()));
                            task.setOutput(getAppInfo(), extraInfo);
                            task.setOnCacheRefreshListener(new CacheRefreshListener());
                            task.setPath(pagePath);
                            code = task.request();
                            if (!task.isCacheExpired()) {
                                submitTaskTarget();
                            }
                            // With third-party WAP download switched on, a third-party app that is
                            // not installed is shown as unavailable with download count 0 and no
                            // source tag. Otherwise the state code is reset and the resolved
                            // package name kept.
                            if (AppPrefs2.getInstance(getApplicationContext()).isOpenThirdPartyWapDownload()
                                    && getAppInfo().getThirdPartyFlag() == 1
                                    && !AppManager.getInstance((Context) AppDetailsActivity.this)
                                    .isPackageInstalled(backup.getPkgName())) {
                                getAppInfo().setPackageName(backup.getPkgName());
                                getAppInfo().setDownloadCount("0");
                                getAppInfo().setInstalledFlag(backup.getInstalledFlag());
                                getAppInfo().setAvailable(false);
                                getAppInfo().setSinceTime(0L);
                                getAppInfo().setSrcTag("");
                            } else {
                                getAppInfo().setStateCode(0);
                                getAppInfo().setPackageName(backup.getPkgName());
                            }
                            break;
                        }
                        return false;
                    }
                    case 12: {
                        AppDetailProtocol task = new AppDetailCompleteProtocol(AppDetailsActivity.this,
                                getAppInfo().getPushInfo());
                        task.setInput(Long.valueOf(getAppInfo().getAid()), Integer.valueOf(1),
                                Integer.valueOf(getAppInfo().getSrcPosition()), Integer.valueOf(0), Integer.valueOf(0));
                        task.setOutput(getAppInfo(), extraInfo);
                        task.setOnCacheRefreshListener(new CacheRefreshListener());
                        task.setPath("196608,196621");
                        code = task.request();
                        if (!task.isCacheExpired()) {
                            submitTaskTarget();
                        }
                        break;
                    }
                    default:
                        code = -1;
                        break;
                }
                // Push launches (types 4, 8, 9 and 10) send a receipt when the answer is 200 or
                // 404. Type 4 first drops its alarm id unless all push ids are being cleared. Type
                // 8 puts the push id in the third position, the others in the first, with the same
                // large negative constant in the remaining two.
                if ((getRequestType() == 4 || getRequestType() == 8 || getRequestType() == 10 || getRequestType() == 9)
                        && (code == 200 || code == 404)) {
                    if (getRequestType() == 4) {
                        AppPrefs prefs = AppPrefs.getInstance(AppDetailsActivity.this);
                        if (!prefs.isClearAllPushNesId()) {
                            prefs.removeNewServerAlarmId(String.valueOf(getPushId()));
                        }
                    }
                    if (getRequestType() == 8) {
                        GamePushManager.getInstance(AppDetailsActivity.this)
                                .postReceiptGame(-9223372036854775807L, -9223372036854775807L, getPushId(), pagePath);
                    } else {
                        GamePushManager.getInstance(AppDetailsActivity.this)
                                .postReceiptGame(getPushId(), -9223372036854775807L, -9223372036854775807L, pagePath);
                    }
                }
                // Any code other than 404 or 410 succeeds unless ProtocolRequest counts it as a
                // server error.
                if (code != 410 && code != 404) {
                    return !ProtocolRequest.isServerError(code);
                }
                // Gone third-party app: if installed, a toast names it and the page closes;
                // otherwise it becomes a download with a negative app id taken from the clock and
                // the download list opens. Example: a clock of 5000 ms gives app id -5000.
                if (getAppInfo().getThirdPartyFlag() == 1) {
                    if (AppManager.getInstance((Context) AppDetailsActivity.this)
                            .isInstalled(getAppInfo().getPkgName(), getAppInfo().getAppVersionCode(), true)) {
                        showFormattedToast(2131559647, Toast.LENGTH_SHORT, new Object[]{getAppInfo().getAppName()});
                        finish();
                    } else {
                        getAppInfo().setAid(-System.currentTimeMillis());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                submitTaskInfo(pagePath);
                                Intent download = new Intent(AppDetailsActivity.this, DownloadActivity.class);
                                download.putExtra("EXTRA_BACK2PARENT", isBack2Parent());
                                startActivity(download);
                                finish();
                            }
                        });
                    }
                    return false;
                }
                // Gone market app: a toast is shown and the page closes. Both gone cases return
                // false so the loaded page is not built.
                post2(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(2131559666, 0);
                        finish();
                    }
                });
                return false;
            }

            // Runs after a successful load. The header and title bar are taken out of the first
            // layout, a DetailsGroup is built with the loaded appInfo and the old topState, and
            // the requested tab is selected.
            @Override
            public View createLoadedView() {
                layout.removeView(contentLayout);
                contentLayout.removeView(titleLayout);
                detailView = new DetailsGroup(AppDetailsActivity.this, isLandscape(), appInfo, false, topState);
                detailView.setExtraInfo(extraInfo);
                detailView.onActivityResume();
                // APPDETAIL is the default page. APPHISTORY selects the last page, APPCOMMUNITY
                // page 2 only when there are more than three pages, and any other code is used as
                // the page index. Example: five pages with APPHISTORY select page 4.
                if (tabIndex != LaunchAppDetailInfo.AppPage.APPDETAIL.getCode() && detailView != null) {
                    if (tabIndex == LaunchAppDetailInfo.AppPage.APPHISTORY.getCode()) {
                        detailView.selectPage(detailView.getPageCount() - 1);
                    } else if (tabIndex == LaunchAppDetailInfo.AppPage.APPCOMMUNITY.getCode()) {
                        if (detailView.getPageCount() > 3) {
                            detailView.selectPage(2);
                        }
                    } else {
                        detailView.selectPage(tabIndex);
                    }
                }
                // tempInfo is the loaded top video info and may be null; newTopState is computed
                // from the loaded data.
                BannerVideoInfo tempInfo = getAppInfo().getTopVideoInfo();
                int newTopState = getTopState(getAppInfo());
                Logger.e("------createLoadedView()->newTopState:" + newTopState + "  topState:"
                        + String.valueOf(topState));
                // move the top area from the old state (empty/image/video) to the loaded one
                if (Arrays.asList(EMPTY_STATES).contains(topState)) {
                    topState = newTopState;
                    // Empty to image: a new holder is added and the container stays invisible, as
                    // in createContentView3.
                    if (Arrays.asList(IMAGE_STATES).contains(newTopState)) {
                        Logger.e("------createLoadedView()->3to2");
                        if (tempInfo == null) {
                            Logger.e("-----createLoadedView()->videoInfo == null----------");
                            tempInfo = new BannerVideoInfo();
                        }
                        tempInfo.setStyle(2);
                        tempInfo.setRequestId(requestUuid);
                        tempInfo.setPkgName(appInfo.getPkgName());
                        tempInfo.setAppId(appInfo.getAid());
                        tempInfo.setAppInfo(appInfo);
                        BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(AppDetailsActivity.this, tempInfo);
                        setVideoView(videoHolder);
                        View containerView = videoHolder.getRootView();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        if (videoContainer.getChildCount() >= 2) {
                            videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                        }
                        videoContainer.addView(containerView, layoutParams);
                        videoContainer.setVisibility(View.INVISIBLE);
                    } else if (Arrays.asList(VIDEO_STATES).contains(newTopState)) {
                        // Empty to video: a new holder is shown and may autoplay after 1000 ms.
                        Logger.e("------createLoadedView()->3to1");
                        if (tempInfo == null) {
                            Logger.e("-----createContentView()->videoInfo == null   \u4e00\u5b9a\u662f\u4e0d\u4e3a\u7a7a\u7684\uff0c\u8d70\u5230\u8fd9\u91cc\u5c31\u9519\u4e86----------");
                            tempInfo = new BannerVideoInfo();
                        }
                        tempInfo.setStyle(2);
                        tempInfo.setRequestId(requestUuid);
                        tempInfo.setPkgName(appInfo.getPkgName());
                        tempInfo.setAppId(appInfo.getAid());
                        tempInfo.setAppInfo(appInfo);
                        final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(AppDetailsActivity.this, tempInfo);
                        setVideoView(videoHolder);
                        View containerView = videoHolder.getRootView();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        if (videoContainer.getChildCount() >= 2) {
                            videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                        }
                        videoContainer.addView(containerView, layoutParams);
                        videoContainer.setVisibility(View.VISIBLE);
                        if (AutoPlayManager.canAutoPlay(AppDetailsActivity.this)) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                        AutoPlayManager.pausePlayingHolder();
                                        videoHolder.startPlayer(0);
                                    }
                                }
                            }, 1000L);
                        }
                    }
                } else if (Arrays.asList(IMAGE_STATES).contains(topState)) {
                    topState = newTopState;
                    if (Arrays.asList(EMPTY_STATES).contains(newTopState)) {
                        Logger.e("------createLoadedView()->2to3");
                        // Image to empty: the holder is dropped and every child after index 0
                        // removed.
                        setVideoView((BannerVideoPlayHolder) null);
                        if (videoContainer.getChildCount() >= 2) {
                            videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                        }
                        videoContainer.setVisibility(View.GONE);
                    } else if (Arrays.asList(VIDEO_STATES).contains(newTopState)) {
                        Logger.e("------createLoadedView()->2to1");
                        Logger.e("------videoInfo:" + tempInfo.toString());
                        // Image to video: the loaded video info gets the style, request id and app
                        // fields, and a new holder replaces the old one.
                        tempInfo.setStyle(2);
                        tempInfo.setRequestId(requestUuid);
                        tempInfo.setPkgName(appInfo.getPkgName());
                        tempInfo.setAppId(appInfo.getAid());
                        tempInfo.setAppInfo(appInfo);
                        videoContainer.setVisibility(View.VISIBLE);
                        final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(AppDetailsActivity.this, tempInfo);
                        setVideoView(videoHolder);
                        View containerView = videoHolder.getRootView();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        if (videoContainer.getChildCount() >= 2) {
                            videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                        }
                        videoContainer.addView(containerView, layoutParams);
                        videoContainer.setVisibility(View.VISIBLE);
                        if (AutoPlayManager.canAutoPlay(AppDetailsActivity.this)) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                        AutoPlayManager.pausePlayingHolder();
                                        videoHolder.startPlayer(0);
                                    }
                                }
                            }, 1000L);
                        }
                    } else {
                        Logger.e("------createLoadedView()->2to2");
                    }
                } else {
                    // The remaining old states are the video states.
                    topState = newTopState;
                    if (Arrays.asList(EMPTY_STATES).contains(newTopState)) {
                        Logger.e("------createLoadedView()->1to3");
                        setVideoView((BannerVideoPlayHolder) null);
                        if (videoContainer.getChildCount() >= 2) {
                            videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                        }
                        videoContainer.setVisibility(View.GONE);
                    } else if (Arrays.asList(IMAGE_STATES).contains(newTopState)) {
                        Logger.e("------createLoadedView()->1to2");
                        // Video to image: the player is destroyed but the holder stays, and the
                        // container turns invisible.
                        getVideoView().destoryPlayer();
                        videoContainer.setVisibility(View.INVISIBLE);
                    } else {
                        Logger.e("------createLoadedView()->1to1");
                        tempInfo.setStyle(2);
                        tempInfo.setRequestId(requestUuid);
                        tempInfo.setPkgName(appInfo.getPkgName());
                        tempInfo.setAppId(appInfo.getAid());
                        tempInfo.setAppInfo(appInfo);
                        // Video to video: the existing holder is fed the new info and set up again
                        // rather than replaced, then may autoplay.
                        final BannerVideoPlayHolder videoHolder = getVideoView();
                        videoHolder.setData(tempInfo);
                        videoHolder.setupHolder();
                        if (AutoPlayManager.canAutoPlay(AppDetailsActivity.this)) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                        AutoPlayManager.pausePlayingHolder();
                                        videoHolder.startPlayer(0);
                                    }
                                }
                            }, 1000L);
                        }
                    }
                }
                // Listeners get the new state, so hasTopVideoChanged lays the header out for it.
                notifyTopVideoChange(newTopState);
                return detailView;
            }

            @Override
            public int getLoadingViewPaddingBottom() {
                // Keeps the loading view 13 dp above the bottom.
                return dpToPx(13.0F);
            }

            protected boolean shouldHideTitle() {
                return true;
            }
        };
        layout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        frameLayout.show();
        return layout;
    }

    /**
     * Builds the state bit set. Example: banner info present, video-first 1 and a top image URL
     * give 4|2|1 = 7; only a top image URL gives 1; none of them gives 0.
     */
    public int getTopState(AppInfo data) {
        BannerVideoInfo bannerInfo = data.getTopVideoInfo();
        int tempState = 0;
        if (bannerInfo != null) {
            tempState = 0 | FLAG_HAS_BANNER.intValue();
        }
        if (data.getIsVideoFirst() == 1) {
            tempState |= FLAG_SPECIAL.intValue();
        }
        return !StringUtils.isEmpty((CharSequence) data.getTopImgUrl()) ? tempState | FLAG_HAS_TITLE.intValue()
                : tempState;
    }

    /**
     * Fills the tag block. It is hidden when both the tag text and the one-line description are
     * empty. A tag text shows the tag row with label, summary and perhaps a countdown, then
     * returns; otherwise the description and theme colors are used.
     */
    public void initViews2() {
        String tag = getAppInfo().getAnXiaoZhi();
        if (StringUtils.isEmpty((CharSequence) tag) && StringUtils.isEmpty((CharSequence) getAppInfo().getOneDescDetails())) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagLayout.setVisibility(View.VISIBLE);
        int tariffState = getAppInfo().getAnXiaoZhiType();
        String label = getAppInfo().getAnXiaoZhiTitle();
        if (!StringUtils.isEmpty((CharSequence) tag)) {
            summaryText.setText(tag);
            // only more than two lines of summary can be expanded
            summaryText.post(new Runnable() {
                @Override
                public void run() {
                    // Line count is known only after layout, which is why this runs from the
                    // view's queue; two lines or fewer get a 5 dp bottom padding in place of the
                    // button.
                    MarketBaseActivity activity = AppDetailsActivity.this;
                    if (activity != null && !activity.isFinishing()) {
                        if (summaryText.getLineCount() <= 2) {
                            expandButton.setVisibility(View.GONE);
                            summaryText.setPadding(0, 0, 0, activity.dpToPx(5.0F));
                        } else {
                            summaryText.setPadding(0, 0, 0, 0);
                            expandButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Tag type 1: no arrow and the label flush left. Types 2 to 4: arrow, indented label
            // and a countdown to the deadline.
            if (tariffState == 1) {
                arrowView.setVisibility(View.GONE);
                tagLabel.setPadding(0, 0, 0, 0);
                tagLabel.setTextColor(getThemeColor(2131099802));
            } else if (tariffState == 2 || tariffState == 3 || tariffState == 4) {
                tagLabel.setPadding(dpToPx(5.0F), 0, 0, 0);
                tagLabel.setTextColor(getThemeColor(2131099805));
                arrowView.setImageDrawable(getThemeDrawable(2131231482));
                long endTime = getAppInfo().getAnXiaoZhiDeadLine();
                // Remaining time is shown in its largest non-zero unit. Example: 90,061 s left
                // gives 1 day; 3,700 s gives 1 hour; 125 s gives 2 minutes; 45 s gives 45 seconds.
                // A deadline already passed hides the countdown; a deadline of 0 or less leaves it
                // as it was.
                if (endTime > 0L) {
                    long second = (endTime - ProtocolRequest.currentTime()) / 1000L;
                    if (second > 0L) {
                        long day = second / 86400L;
                        String text;
                        if (day > 0L) {
                            text = getString(2131558804, getString(2131558782, Long.valueOf(day)));
                        } else {
                            long hour = second % 86400L / 3600L;
                            if (hour > 0L) {
                                text = getString(2131558804, getString(2131558783, Long.valueOf(hour)));
                            } else {
                                long minute = second % 3600L / 60L;
                                if (minute > 0L) {
                                    text = getString(2131558804, getString(2131558784, Long.valueOf(minute)));
                                } else if (second > 0L) {
                                    text = getString(2131558804, getString(2131558785, Long.valueOf(second)));
                                } else {
                                    text = null;
                                }
                            }
                        }
                        if (text != null) {
                            countdownText.setText(text);
                            countdownText.setVisibility(View.VISIBLE);
                        } else {
                            countdownText.setVisibility(View.GONE);
                        }
                    } else {
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
            tagLabel.setText(label);
            tagRow.setVisibility(View.VISIBLE);
            return;
        }
        tagRow.setVisibility(View.GONE);
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getOneDescDetails())) {
            themeText.setVisibility(View.VISIBLE);
            themeText.setText(getAppInfo().getOneDescDetails());
        } else {
            themeText.setVisibility(View.GONE);
        }
        // Reached only without a tag text. A non-zero theme type uses its text and background
        // colors, theme type 0 the default theme colors, and no theme info leaves the colors
        // alone.
        DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
        if (themeInfo != null && themeInfo.getThemeType() != 0 && tagLayout.getVisibility() == View.VISIBLE) {
            themeText.setTextColor(themeInfo.getTextColor());
            tagLayout.setBackgroundColor(themeInfo.getModelBackgroundColor());
        } else if (themeInfo != null && tagLayout.getVisibility() == View.VISIBLE) {
            themeText.setTextColor(getThemeColor(2131099798));
            tagLayout.setBackgroundColor(getThemeColor(2131099807));
        }
    }

    /**
     * Queues image loads whose results come back through the ImageCallback methods below. The
     * package name is queued as a key too, which those methods treat like the icon URL. Icon,
     * package and corner icon need a non-empty icon URL; the top image needs only its own URL.
     */
    private void submitTaskTarget() {
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getIconUrl())) {
            isloadImg = true;
            ImageLoader4.getInstance(this).display(getAppInfo().getPkgName(), this);
            ImageLoader4.getInstance(this).display(getAppInfo().getIconUrl(), this);
            if (!TextUtils.isEmpty(getAppInfo().getCornerIconUrl())) {
                ImageLoader4.getInstance(this).display(getAppInfo().getCornerIconUrl(), this);
            }
        }
        Logger.e("------preLoadIcon()->topImgUrl:" + getAppInfo().getTopImgUrl());
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getTopImgUrl())) {
            ImageLoader4.getInstance(this).display(getAppInfo().getTopImgUrl(), this);
        }
    }

    /**
     * Starts a download of appInfo through DownloadManager with the push info and the given stats
     * path; the id passed to the listener is not used.
     */
    protected void submitTaskInfo(String path) {
        ExtraInfo holder = new ExtraInfo();
        holder.setPushInfo(getAppInfo().getPushInfo());
        AppInfo info = getAppInfo();
        DownloadManager.getInstance((Context) this).checkAndDownload(this, info,
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long downloadId) {
                    }
                }, holder, false, false, path);
    }

    @Override
    public void onClick(View v) {
        if (MarketApplication.isNetworkDisabled()) {
            return;
        }
        if (appInfo.getAid() <= 0L) {
            return;
        }
    }

    @Override
    public void onCancel() {
        Logger.e("qq\u5206\u4eab\u53d6\u6d88");
    }

    @Override
    public void onError(UiError error) {
        Logger.e("qq \u5206\u4eab\u9519\u8bef");
    }

    /**
     * QQ completion is counted under whichever share type was stored in ResponseManager.SHARE_TYPE
     * when the share started.
     */
    @Override
    public void onComplete(Object response) {
        Logger.e("qq == \u5206\u4eab\u6210\u529f");
        reportShare(ResponseManager.SHARE_TYPE);
    }

    /**
     * Weibo response: only errCode 0 reports a share, as type 1; cancel and failure are only
     * logged.
     */
    @Override
    public void onWeiboResp(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                reportShare(1);
                Logger.e("\u5fae\u535a\u5206\u4eab\u6210\u529f");
                break;
            case 1:
                Logger.e("\u5fae\u535a\u5206\u4eab\u53d6\u6d88");
                break;
            case 2:
                Logger.e("\u5fae\u535a\u5206\u4eab\u5931\u8d25");
                break;
            default:
                break;
        }
    }

    /**
     * WeChat response: errCode 0 reports the share type stored by shareToWeixin; -2 and -3 are
     * only logged.
     */
    @Override
    public void onWeixinResp(BaseResp resp) {
        int errCode = resp.errCode;
        if (errCode != 0) {
            switch (errCode) {
                case -3:
                    Logger.e("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
                    break;
                case -2:
                    Logger.e("\u5fae\u4fe1\u5206\u4eab\u53d6\u6d88");
                    break;
                default:
                    break;
            }
        } else {
            reportShare(ResponseManager.SHARE_TYPE);
            Logger.e("\u5fae\u4fe1\u5206\u4eab\u6210\u529f");
        }
    }

    /**
     * Sends the share stat every time. The task-reward sync below runs only when isAnonymous()
     * returns false.
     */
    public void reportShare(final int flag) {
        TaskExecutor2.run(new Runnable() {
            @Override
            public void run() {
                int code = new PostOnlineAnalysisProtocol(MarketApplication.getInstance())
                        .setInput("BK_APP_DETAIL_SHARE_OK", Integer.valueOf(flag)).request();
                Logger.e("path -->>BK_APP_DETAIL_SHARE_OK, flag=" + flag + ", code=" + code);
            }
        });
        if (userSettings.isAnonymous()) {
            return;
        }
        // Runs on a background thread. The share is sent with the T5 task id when that task exists
        // locally, and a 200 answer is handled by its sync field: 0 rewards at once, 1 polls, -1
        // handles a failure code.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskSyncResult result = new TaskSyncResult();
                JSONObject extraJsonObject = new JSONObject();
                try {
                    TaskInfo taskInfo = TaskCenterManager.getInstance((Context) AppDetailsActivity.this).getTaskInfo("T5");
                    if (taskInfo != null) {
                        extraJsonObject.put("taskId", String.valueOf(taskInfo.getId()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (new ShareResultRequest(AppDetailsActivity.this)
                        .setParams(Integer.valueOf(0), Long.valueOf(appInfo.getAid()), extraJsonObject,
                                Integer.valueOf(flag))
                        .setResult(result).send() == 200) {
                    if (result.getSync() == 0) {
                        handleTaskReward(result);
                    } else if (result.getSync() == 1) {
                        pollTaskResult(result);
                    } else if (result.getSync() == -1) {
                        Logger.e("TaskResult:" + result.getFinishTime());
                        // A toast appears only for codes TaskCenterManager marks, and code 53003
                        // also calls enForceErrorTaskData.
                        if (TaskCenterManager.getInstance((Context) AppDetailsActivity.this).isNeedToast(result.getCode())) {
                            showToast((CharSequence) getString(2131559605), Toast.LENGTH_SHORT);
                        }
                        if (result.getCode() == 53003) {
                            TaskCenterManager.getInstance((Context) AppDetailsActivity.this).enForceErrorTaskData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's background thread and blocks it: each round sleeps queryWait seconds,
     * asks for the result and recurses while the answer code is 0. It stops silently after retry
     * 50 or on a non-200 answer. Example: queryWait 2 and a result that never becomes ready sleep
     * about 100 s in total from retry 0.
     */
    private void pollTaskResult(TaskSyncResult result) {
        if (result.getRetryCount() >= 50) {
            return;
        }
        try {
            Thread.sleep(result.getQueryWait() * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TaskSyncResult syncResult = new TaskSyncResult();
        if (new TaskResultRequest(this).setInput(result.getSyncLogId(), Integer.valueOf(result.getRetryCount()))
                .setOutput(new Object[]{syncResult}).request() == 200) {
            switch (syncResult.getCode()) {
                case 0:
                    Logger.e("TaskResult:" + result.getFinishTime());
                    // Code 0 means the result is not ready: the retry count grows and the same
                    // sync result is polled again.
                    result.increaseRetryCount();
                    pollTaskResult(result);
                    break;
                case 1:
                    handleTaskReward(syncResult);
                    break;
                default:
                    Logger.e("TaskResult:" + result.getFinishTime());
                    if (TaskCenterManager.getInstance((Context) this).isNeedToast(syncResult.getCode())) {
                        showToast((CharSequence) getString(2131559605), Toast.LENGTH_SHORT);
                    }
                    if (syncResult.getCode() == 53003) {
                        TaskCenterManager.getInstance((Context) this).enForceErrorTaskData();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the finish animation text and updates the task record. Total 0 is logged and falls
     * through to the single-reward text, as -1 and 1 do; other totals show progress. Example: 2 of
     * 5 done with 10 points uses the progress text with 2, 5 and 10.
     */
    private void handleTaskReward(TaskSyncResult result) {
        TaskCenterManager instance = TaskCenterManager.getInstance((Context) this);
        switch (result.getTotalQty()) {
            case 0:
                Logger.e("res data totalQty error!");
            case -1:
            case 1:
                instance.showTaskFinishedAmin(getString(2131559592, Integer.valueOf(result.getPoint())));
                break;
            default:
                instance.showTaskFinishedAmin(getString(2131559593, Integer.valueOf(result.getFinishedQty()),
                        Integer.valueOf(result.getTotalQty()), Integer.valueOf(result.getPoint())));
                break;
        }
        // Points are added to the global total only when the task type is known locally.
        TaskInfo taskInfo = instance.getTaskInfo(result.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(result.getFinishedQty());
            taskInfo.setTotalNum(result.getTotalQty());
            taskInfo.setFinishTime(result.getFinishTime());
            GlobalData.getInstance().addWealthPointNum((long) result.getPoint());
            instance.noticeTaskInfoChanged();
        }
    }

    /**
     * Results go to the details view first; the Weibo SSO handler gets them only while its share
     * flow is active and the intent is non-null, QQ only while its flow is active.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (detailView != null) {
            detailView.onActivityForResult(requestCode, resultCode, data);
        }
        if (weiboCallbackActive && ssoHandler != null && data != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (qqShareActive) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    /**
     * Codes come from sendMessage in the favourite and follow callbacks: 0 and 3 show the add
     * state, 1 and 2 the favourited state, 4 and 7 unfollowed, 5 and 6 followed. Code 1 always
     * toasts; code 3 toasts only when this is the current activity. Every code is dropped before
     * the details view exists.
     */
    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (detailView == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                detailView.setAddFavBtnClickable(true);
                detailView.setBtnStateOnCancelFavorites();
                break;
            case 1:
                detailView.setDelFavBtnClickable(true);
                detailView.setBtnStateOnFavoritesed();
                showToast((CharSequence) getThemeString(2131558457), Toast.LENGTH_LONG);
                break;
            case 2:
                detailView.setDelFavBtnClickable(true);
                detailView.setBtnStateOnFavoritesed();
                break;
            case 3:
                detailView.setAddFavBtnClickable(true);
                detailView.setBtnStateOnCancelFavorites();
                if (getCurrentActivity() == this) {
                    showToast((CharSequence) getThemeString(2131559423), Toast.LENGTH_LONG);
                }
                break;
            case 4:
                detailView.setBtnStateUnFollows();
                break;
            case 5:
                detailView.setBtnStateOnFollowsed();
                break;
            case 6:
                detailView.setBtnStateOnFollowsed();
                break;
            case 7:
                detailView.setBtnStateUnFollows();
                break;
            default:
                break;
        }
    }

    /**
     * Dialog 22 offers to install a missing or unsupported share target; dialog 23 confirms a
     * download.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 22: {
                final String appName = args.getString("EXTRA_SHARE_APP_NAME");
                final String appPkg = args.getString("EXTRA_SHARE_APP_PKG");
                MarketDialog.Builder builder = new MarketDialog.Builder(this);
                builder.setTitle(getThemeString(2131558912)).setButtonsVisible(true);
                // Error value 2, set when Weibo is installed but unsupported, picks a different
                // message from value 1 or an absent value.
                if (args.getInt("SHARE_WEIBO_ERROR") == 2) {
                    builder.setTextContent(getFormattedString(2131559780, new Object[]{appName}));
                } else {
                    builder.setTextContent(getFormattedString(2131558839, new Object[]{appName}));
                }
                builder.setNegativeButtonText(2131558612).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissManagedDialog(22);
                    }
                }).setPositiveButtonText(getThemeString(2131558838)).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens another detail page for the target app by package name (type 2)
                        // with EXTRA_AUTODOWN 1, which makes isAutoDown true on that page.
                        Intent intent = new Intent(AppDetailsActivity.this, AppDetailsActivity.class);
                        AppInfo info = new AppInfo();
                        info.setPackageName(appPkg);
                        info.setAppName(appName);
                        info.setStatus(0);
                        intent.putExtra("EXTRA_DATA", info);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        intent.putExtra("EXTRA_AUTODOWN", 1);
                        startActivity(intent);
                    }
                });
                return builder.create();
            }
            // Shown by onCreate for type 11; only the positive button starts the download.
            case 23: {
                MarketDialog.Builder builder = new MarketDialog.Builder(this);
                builder.setTitle(getThemeString(2131558826));
                builder.setTextContent(getThemeString(2131558877));
                builder.setButtonsVisible(true);
                builder.setNegativeButtonText(getThemeString(2131558612));
                builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissManagedDialog(23);
                    }
                });
                builder.setPositiveButtonText(2131559325);
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissManagedDialog(23);
                        submitTaskInfo(pagePath);
                    }
                });
                return builder.create();
            }
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * Builds the share targets on a background thread and shows the dialog from a posted runnable.
     * Each target is added when its switch bit is on (1 for both WeChat entries, 4 QQ, 8 Qzone, 16
     * Weibo, 32 SMS) and marked checked when its app is installed. The display label goes into the
     * package-name field and the icon URL into the app-name field.
     */
    public final void getSharedExtraList() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppManager appMgr = AppManager.getInstance((Context) AppDetailsActivity.this);
                final Vector<AppShareInfo> shareList = new Vector<>();
                if (userSettings.isShareSwitchOn(1)) {
                    AppShareInfo wxShare = new AppShareInfo();
                    if (appMgr.isPackageInstalled("com.tencent.mm")) {
                        wxShare.setChecked(true);
                    }
                    // Share type numbers used throughout: 0 SMS, 1 Weibo, 2 Qzone, 3 WeChat
                    // friend, 4 WeChat circle, 6 QQ friend.
                    wxShare.setShareType(3);
                    wxShare.setPackageName(getThemeString(2131559784));
                    wxShare.setAppName(userSettings.getWeixinConfig().getIconUrl1());
                    shareList.add(wxShare);
                }
                if (userSettings.isShareSwitchOn(1)) {
                    AppShareInfo circleShare = new AppShareInfo();
                    if (appMgr.isPackageInstalled("com.tencent.mm")) {
                        circleShare.setChecked(true);
                    }
                    circleShare.setShareType(4);
                    circleShare.setPackageName(getThemeString(2131559783));
                    circleShare.setAppName(userSettings.getWeixinConfig().getIconUrl2());
                    shareList.add(circleShare);
                }
                if (userSettings.isShareSwitchOn(4)) {
                    AppShareInfo qqShare = new AppShareInfo();
                    if (appMgr.isPackageInstalled("com.tencent.mobileqq")) {
                        qqShare.setChecked(true);
                    }
                    qqShare.setShareType(6);
                    qqShare.setPackageName(getThemeString(2131559391));
                    qqShare.setAppName(userSettings.getQqZoneShareConfig().getIconUrl2());
                    shareList.add(qqShare);
                }
                if (userSettings.isShareSwitchOn(8)) {
                    AppShareInfo qzoneShare = new AppShareInfo();
                    if (appMgr.isPackageInstalled("com.tencent.mobileqq")) {
                        qzoneShare.setChecked(true);
                    }
                    qzoneShare.setShareType(2);
                    qzoneShare.setPackageName(getThemeString(2131559392));
                    qzoneShare.setAppName(userSettings.getQqZoneShareConfig().getIconUrl1());
                    shareList.add(qzoneShare);
                }
                if (userSettings.isShareSwitchOn(16)) {
                    AppShareInfo weiboShare = new AppShareInfo();
                    if (appMgr.isPackageInstalled("com.sina.weibo")) {
                        weiboShare.setChecked(true);
                    }
                    weiboShare.setShareType(1);
                    weiboShare.setPackageName(getThemeString(2131559782));
                    weiboShare.setAppName(userSettings.getSinaShareConfig().getIconUrl1());
                    shareList.add(weiboShare);
                }
                if (userSettings.isShareSwitchOn(32)) {
                    // Only the first system app, by ApplicationInfo.FLAG_SYSTEM, that handles SENDTO
                    // for an SMS URI is offered. One named package is always skipped.
                    Intent smsInt = new Intent("android.intent.action.SENDTO");
                    // Any SENDTO handler of an smsto URI is a candidate; the number in the URI
                    // only serves the query.
                    smsInt.setData(Uri.parse("smsto://1000"));
                    smsInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> smsResList = getPackageManager().queryIntentActivities(smsInt, 0);
                    if (smsResList != null && smsResList.size() > 0) {
                        for (int i = 0; i < smsResList.size(); i++) {
                            ResolveInfo resInfo = smsResList.get(i);
                            if (resInfo.activityInfo != null
                                    && !"com.huawei.appmarket".equals(resInfo.activityInfo.packageName)) {
                                ApplicationInfo applicationInfo = resInfo.activityInfo.applicationInfo;
                                // only the first system sms app is offered
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    AppShareInfo currentApp = new AppShareInfo();
                                    currentApp.setPackageName(applicationInfo.loadLabel(getPackageManager()).toString());
                                    currentApp.setResolveInfo(resInfo);
                                    currentApp.setChecked(true);
                                    currentApp.setShareType(0);
                                    shareList.add(currentApp);
                                    break;
                                }
                            }
                        }
                    }
                }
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
     * Returns when a share dialog is already showing, so repeated taps open one dialog. Each item
     * click closes it, reports the item and dispatches by share type; a target whose app is
     * missing gets dialog 22 instead.
     */
    private void showShareDialog(final Vector<AppShareInfo> shareList) {
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        shareAdapter = new ShareListAdapter(this, shareList);
        MarketDialog.Builder builder = new MarketDialog.Builder(this);
        builder.setTitle(getThemeString(2131559493));
        builder.setGridContent(shareAdapter);
        builder.setButtonsVisible(false);
        shareDialog = builder.create();
        DialogContentLayout dialogLayout = shareDialog.getDialogView();
        dialogLayout.setTitleExitVisible(true);
        GridView grid = (GridView) dialogLayout.getContentView();
        int padding = getThemeDimenPixelSize(2131165569);
        grid.setPadding(0, padding, 0, padding);
        grid.setVerticalSpacing(getThemeDimenPixelSize(2131165570));
        grid.setSelector(2131231640);
        grid.setBackgroundDrawable(null);
        grid.setCacheColorHint(Color.TRANSPARENT);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareDialog.dismissFromActivity();
                Bundle bundle = new Bundle();
                // Both callback gates start cleared so only the flow chosen here receives activity
                // results.
                weiboCallbackActive = false;
                qqShareActive = false;
                final AppShareInfo info = shareList.get(position);
                TaskExecutor2.run(new Runnable() {
                    @Override
                    public void run() {
                        int code = new PostOnlineAnalysisProtocol(MarketApplication.getInstance())
                                .setInput("BK_APP_DETAIL_SHARE_ITEM", Integer.valueOf(info.getShareType())).request();
                        Logger.e("path -->>BK_APP_DETAIL_SHARE_ITEM, flag=" + info.getShareType() + ", code=" + code);
                    }
                });
                // SMS: a plain-text SEND to the resolved app, with the text both as the standard
                // extra and as sms_body; a content observer on the SMS URI then watches for the
                // sent message.
                if (info.getShareType() == 0) {
                    Intent smsIntent = new Intent();
                    smsIntent.setAction("android.intent.action.SEND");
                    smsIntent.setType("text/plain");
                    String text = buildShareText(false, 0);
                    smsIntent.putExtra("android.intent.extra.TEXT", text);
                    smsIntent.putExtra("sms_body", text);
                    smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    smsIntent.setComponent(new ComponentName(info.getResolveInfo().activityInfo.packageName,
                            info.getResolveInfo().activityInfo.name));
                    startActivity(smsIntent);
                    getContentResolver().registerContentObserver(ResponseManager.URI_SMS, true,
                            new ResponseManager.ShareSmsObserver(AppDetailsActivity.this));
                } else if (info.getShareType() != 3 && info.getShareType() != 4) {
                    if (info.getShareType() == 1) {
                        // Weibo needs the app installed, API support and an API level other than
                        // 10350; otherwise dialog 22 opens with error 2, or with 1 when Weibo is
                        // not installed. An exception while creating the API counts as
                        // unsupported.
                        if (info.isChecked()) {
                            if (weiboConfig == null) {
                                weiboConfig = userSettings.getSinaShareConfig();
                            }
                            boolean supported;
                            try {
                                weiboApi = WeiboShareSDK.createWeiboAPI(AppDetailsActivity.this, weiboConfig.getAppId());
                                supported = weiboApi.isWeiboAppSupportAPI();
                            } catch (Exception e) {
                                Logger.e("Weibo Environment Not support!");
                                supported = false;
                            }
                            if (supported && weiboApi.getWeiboAppSupportAPI() != 10350) {
                                weiboApi.registerApp();
                                weiboCallbackActive = true;
                                authorizeWeibo(info);
                            } else {
                                EventLogger.getInstance(AppDetailsActivity.this).logEvent("WEIBO_SHARE", 1);
                                bundle.putString("EXTRA_SHARE_APP_NAME", getThemeString(2131559498));
                                bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                                bundle.putInt("SHARE_WEIBO_ERROR", 2);
                                showDialogSafe(22, bundle);
                            }
                        } else {
                            bundle.putString("EXTRA_SHARE_APP_NAME", getThemeString(2131559498));
                            bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                            bundle.putInt("SHARE_WEIBO_ERROR", 1);
                            showDialogSafe(22, bundle);
                        }
                    } else if (info.getShareType() == 2 || info.getShareType() == 6) {
                        // QQ and Qzone share one Tencent instance, created on first use with the
                        // Qzone config app id.
                        if (info.isChecked()) {
                            qqShareActive = true;
                            ShareConfigInfo qqConfig = userSettings.getQqZoneShareConfig();
                            if (tencentApi == null) {
                                tencentApi = Tencent.createInstance(qqConfig.getAppId(), AppDetailsActivity.this);
                            }
                            shareToQq(info);
                        } else {
                            bundle.putString("EXTRA_SHARE_APP_NAME", getThemeString(2131559497));
                            bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
                            showDialogSafe(22, bundle);
                        }
                    }
                } else if (info.isChecked()) {
                    // WeChat: the share icon is loaded off the UI thread, then shareToWeixin runs
                    // from a posted runnable on API 21 and up, and directly on the background
                    // thread below that.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            shareIcon = null;
                            String shareIconUrl = getShareImageUrl(info.getShareType());
                            if (!StringUtils.isEmpty((CharSequence) shareIconUrl)) {
                                shareIcon = loadCachedDrawable(shareIconUrl);
                            }
                            if (DeviceUtils.isAtLeast21()) {
                                post2(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareToWeixin(info, shareIcon);
                                    }
                                });
                            } else {
                                shareToWeixin(info, shareIcon);
                            }
                        }
                    });
                } else {
                    bundle.putString("EXTRA_SHARE_APP_NAME", getThemeString(2131559499));
                    bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
                    showDialogSafe(22, bundle);
                }
                // Records which item was picked under SHARE_5400; opening the dialog itself is
                // recorded as 1 below.
                if (info.getShareType() == 1) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 6);
                } else if (info.getShareType() == 2) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 4);
                } else if (info.getShareType() == 6) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 5);
                } else if (info.getShareType() == 4) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 2);
                } else if (info.getShareType() == 3) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 3);
                } else if (info.getShareType() == 0) {
                    EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 7);
                }
            }
        });
        registerDialog(21, shareDialog);
        EventLogger.getInstance(this).logEvent("SHARE_5400", 1);
    }

    /**
     * Back press closes an open menu first and consumes the event; otherwise it sets stopFlag and
     * leaves through backAndFinish.
     */
    @Override
    protected boolean exitToParent() {
        if (isMenuVisible()) {
            hideMenu();
            return true;
        }
        stopFlag = true;
        backAndFinish();
        return true;
    }

    @Override
    public void onNavigate() {
        backAndFinish();
    }

    /** The back arrow of the action bar that DetailsGroup builds; the same as onNavigate. */
    @Override
    public void onNavigationBack() {
        onNavigate();
    }

    /**
     * The download badge update of updateDownloadIcon, for the action bar that DetailsGroup
     * builds.
     */
    public void refreshDownloadTaskCount(final int count, final DownloadInfo info, final boolean initial,
            final BaseActionBar bar, MarketBaseActivity activity) {
        if (bar == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setMenuItemView(-4, count, !initial && info != null);
            }
        });
    }

    /** Takes the action bar that DetailsGroup builds over its header as this page's bar. */
    public void setSpecialActionBar(BaseActionBar bar) {
        this.specialActionBar = bar;
    }

    /** Colors the status bar behind the header in the detail theme's color. */
    public void setStatusBarCoverBackgroundColor(int color) {
        SystemStatusBar.with(this).setStatusBarColor(color);
    }

    /**
     * Page stats are closed before super.onDestroy. Then the details view is finished, destroyed
     * and dropped, the listeners and observers from onCreate are removed, the comment preview data
     * is cleared, and the status bar and title bar drawables are recycled.
     */
    @Override
    protected void onDestroy() {
        StatsReporter.reportEnd(17825792L, true);
        StatsReporter.flush();
        StatsReporter.cleanup();
        super.onDestroy();
        if (detailView != null) {
            detailView.onActivityFinish();
            detailView.onActivityDestroy();
            detailView = null;
        }
        AppManager appMgr = AppManager.getInstance((Context) this);
        appMgr.removeFavoritesListener((AppManager.AppFavoritesListener) this);
        DownloadManager.getInstance((Context) this).unregisterDownloadCountObserver((DownloadManager.DownloadTaskCountObserver) this);
        DownloadManager.getInstance((Context) this).unregisterDownloadObserver((DownloadManager.DownloadObserver) this);
        appMgr.removeFollowListener((AppManager.AppFollowListener) this);
        PreviewCommentManager.getInstance((Context) this).setPreviewInfo(null, null);
        PreviewCommentManager.getInstance((Context) this).setCommentInfo(null, null);
        onCloseAccount();
        TaskCenterManager.getInstance((Context) this).unRegisterAppDetailWebMasterTask((TaskCenterManager.OnWebMasterTaskConfig) this);
        recycleViewDrawable(SystemStatusBar.with(this).getStatusBarView());
        recycleViewDrawable(titleLayout);
        clearTopVideoChangeListener();
    }

    /**
     * Returns a cached drawable for a key whose load fails. With icons switched off nothing is
     * shown. The corner icon is also kept in iconDrawable; icon URL and package name use the main
     * cache, the top image the small cache, any other key gets null.
     */
    @Override
    public Drawable getErrorDrawable(Object data) {
        if (!isMarketNetworkOk()) {
            showBanner((Drawable) null, false);
            return null;
        }
        if (data.equals(getAppInfo().getCornerIconUrl())) {
            this.iconDrawable = DrawableCache.getDrawable(data);
            return this.iconDrawable;
        }
        if (!data.equals(getAppInfo().getIconUrl()) && !data.equals(getAppInfo().getPkgName())) {
            if (data.equals(getAppInfo().getTopImgUrl())) {
                Logger.e("------topImg getCachedImage------");
                return DrawableCache.getSmallDrawable(data);
            }
            return null;
        }
        return DrawableCache.getDrawable(data);
    }

    /**
     * Loads the icon, corner icon and top image: first the local file named by the URI's hashCode
     * as a decimal string, else a download stored under that key. Example: a key whose hashCode is
     * 97 is stored as 97. Only a downloaded icon or corner icon sets blurLoaded; other keys give
     * null.
     */
    @Override
    public Drawable getLoadingDrawable(Object uri) {
        String imageUrl = (String) uri;
        boolean empty = TextUtils.isEmpty(imageUrl);
        Drawable newBg = null;
        if (!empty && (uri.equals(getAppInfo().getIconUrl()) || uri.equals(getAppInfo().getCornerIconUrl()))) {
            String cacheKey = String.valueOf(uri.hashCode());
            Drawable local = ImageLoader4.loadIcon(this, cacheKey, false);
            if (local != null) {
                return local;
            }
            if (uri.equals(getAppInfo().getPkgName())) {
                return null;
            }
            newBg = ImageLoader4.loadUrlDrawable(this, cacheKey, imageUrl, false);
            blurLoaded = true;
        }
        if (!TextUtils.isEmpty(imageUrl) && uri.equals(getAppInfo().getTopImgUrl())) {
            Logger.e("------topImg load in background------");
            String cacheKey = String.valueOf(uri.hashCode());
            Drawable local = ImageLoader4.loadIcon(this, cacheKey, false);
            if (local != null) {
                Logger.e("------topImg load in background from local------");
                return local;
            }
            return ImageLoader4.loadUrlDrawable(this, cacheKey, imageUrl, false);
        }
        return newBg;
    }

    /**
     * Icon and corner icon load only when icons are switched on, the top image always loads, and
     * every other key, the package name included, is not loaded.
     */
    @Override
    public boolean needsLoad(Object uri) {
        if (uri.equals(getAppInfo().getIconUrl())) {
            return isMarketNetworkOk();
        }
        if (uri.equals(getAppInfo().getCornerIconUrl())) {
            return isMarketNetworkOk();
        }
        if (uri.equals(getAppInfo().getTopImgUrl())) {
            Logger.e("------topImg load start------");
            return true;
        }
        return false;
    }

    /**
     * Applies a loaded image from a posted runnable. Corner icon and main icon may arrive in
     * either order: whichever comes second puts the corner decoration on iconView. A top image is
     * cached small and becomes the blurred header background for the current state.
     */
    @Override
    public void showDrawable(final Object key, final Drawable result) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (key.equals(getAppInfo().getCornerIconUrl())) {
                    iconDrawable = result;
                    if (iconReady) {
                        iconView.setDecorDrawable(iconDrawable);
                    }
                } else if (!key.equals(getAppInfo().getIconUrl()) && !key.equals(getAppInfo().getPkgName())) {
                    if (key.equals(getAppInfo().getTopImgUrl())) {
                        Logger.e("------topImg load complete------");
                        DrawableCache.putSmallDrawable(key, result);
                        DrawableCache.recycleSmallDrawable(result);
                        setBlurBackground(result, getTopState(getAppInfo()));
                    }
                } else {
                    DrawableCache.putDrawable(key, result);
                    DrawableCache.recycleDrawable(result);
                    showBanner(result, blurLoaded);
                    iconReady = true;
                    if (iconDrawable != null) {
                        iconView.setDecorDrawable(iconDrawable);
                    }
                }
            }
        });
    }

    /**
     * Follows the user's icon display setting, not the network state.
     */
    public boolean isMarketNetworkOk() {
        return SettingsManager.getInstance(this).isShowIcon();
    }

    /**
     * Null input is ignored, so bannerShown stays false. A GIF URL with a cached movie shows the
     * GIF and hides the round icon; otherwise the round icon shows the drawable.
     */
    private void showBanner(Drawable miniIconDrawable, boolean blurLoaded) {
        if (miniIconDrawable == null) {
            return;
        }
        if (ImageUtils.isNotBlank(getAppInfo().getIconGifUrl())
                && DrawableCache.getMovie(getAppInfo().getIconGifUrl()) != null) {
            gifView.animated = false;
            gifView.setMovie(DrawableCache.getMovie(getAppInfo().getIconGifUrl()));
            roundIconView.setVisibility(View.INVISIBLE);
        } else {
            roundIconView.setContentDrawable(miniIconDrawable, blurLoaded);
        }
        bannerShown = true;
    }

    /**
     * Scales the top image to the header size off the UI thread and applies it from a posted
     * runnable. Drawables that are not BitmapDrawable, and null bitmaps, are ignored.
     */
    public void setBlurBackground(final Drawable drawable, final int state) {
        Logger.e("------setBlurBg------");
        if (drawable == null) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!(drawable instanceof BitmapDrawable)) {
                    Logger.e("------the drawable not a BitmapDrawable instance------");
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null) {
                    return;
                }
                try {
                    GlobalData.getInstance();
                    int imgH = 0;
                    // Target height by state. Empty: one dimension plus five times another. Header
                    // states: the video height of a style-2 banner of this app plus a bottom
                    // margin. Any other state: 0.
                    switch (state) {
                        case 0:
                        case 2:
                            imgH = getThemeDimenPixelSize(2131165521) + getThemeDimenPixelSize(2131165522) * 5;
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            BannerVideoInfo temp = getAppInfo().getTopVideoInfo();
                            if (temp == null) {
                                temp = new BannerVideoInfo();
                            }
                            temp.setStyle(2);
                            temp.setRequestId(requestUuid);
                            temp.setPkgName(getAppInfo().getPkgName());
                            temp.setAppId(getAppInfo().getAid());
                            int bottomMargin = getThemeDimenPixelSize(2131165521);
                            imgH = AutoPlayManager.getVideoHeight(AppDetailsActivity.this, temp) + bottomMargin;
                            break;
                        }
                        default:
                            break;
                    }
                    // The status bar height is added when the header runs under it. Example: 600
                    // px image height and a 50 px status bar give 650.
                    int scaledH = isTranslucentStatusEnabled() && isStatusBarOverlay()
                            ? imgH + getStatusBarHeight() : imgH;
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, GlobalData.screenWidth, scaledH, true);
                    if (scaledBitmap == null) {
                        Logger.e("----------mScaleBitmap == null---");
                        return;
                    }
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            // Applied only when the page is not built yet or not scrolled, so a
                            // scrolled page keeps its title bar as it is.
                            if ((getViewGroup() == null || getViewGroup().getCurrentScrollY() == 0)
                                    && contentLayout != null) {
                                Logger.e("------setBlurBg()->setbg:topState:" + state);
                                // clipView shows the image only in image states 1, 3 and 5 and is
                                // hidden otherwise.
                                if (state != 1 && state != 3 && state != 5) {
                                    clipView.setVisibility(View.GONE);
                                } else {
                                    clipView.setForegroundDrawable(new BitmapDrawable(scaledBitmap));
                                    clipView.setVisibility(View.VISIBLE);
                                }
                                // With a header the title bar stays transparent; without one it
                                // becomes opaque (alpha 255).
                                if (hasTop(state)) {
                                    if (titleLayout.getBackground() != null) {
                                        titleLayout.getBackground().setAlpha(0);
                                    }
                                    View bar = titleLayout.findViewById(R.id.tab_bar);
                                    if (bar != null && bar.getBackground() != null) {
                                        bar.getBackground().setAlpha(0);
                                    }
                                } else {
                                    if (titleLayout.getBackground() != null) {
                                        titleLayout.getBackground().setAlpha(255);
                                    }
                                    View bar = titleLayout.findViewById(R.id.tab_bar);
                                    if (bar != null && bar.getBackground() != null) {
                                        bar.getBackground().setAlpha(255);
                                    }
                                }
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    Logger.logError(e);
                    DrawableCache.clearAll();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
    }

    /**
     * Favourite buttons are refreshed from a posted runnable when the tab is scrolled to.
     */
    @Override
    public void onTabScrolledTo() {
        post2(new Runnable() {
            @Override
            public void run() {
                refreshFavoritesState();
            }
        });
    }

    /**
     * Only events for this package are passed on: pending gives code 1, otherwise 0.
     */
    @Override
    public void onFavoriteSync(boolean pending, boolean success, FavoritesInfo item) {
        if (item != null && appInfo.getPkgName().equals(item.getPkgName())) {
            sendMessage(pending ? 1 : 0, item);
        }
    }

    /**
     * Logged-in gives code 3, otherwise 2.
     */
    @Override
    public void onFavoriteChanged(boolean loggedIn, FavoritesInfo item) {
        if (item != null && appInfo.getPkgName().equals(item.getPkgName())) {
            sendMessage(loggedIn ? 3 : 2, item);
        }
    }

    /**
     * Type-24 menu items: 25 opens downloads, 26 opens the main screen on tab 4 as a new task
     * without history, 27 opens feedback.
     */
    @Override
    public void onMenuItemClick(ActionItem item) {
        if (item.getType() == 24) {
            Intent intent = new Intent();
            switch (item.getItemId()) {
                case 25:
                    intent.setClass(this, DownloadActivity.class);
                    break;
                case 26:
                    intent.setClass(this, MainActivity.class);
                    intent.putExtra("TAB_INDEX", 4);
                    intent.putExtra("EXTRA_FORCE_SWITCH", true);
                    intent.putExtra("EXTRA_CLOSE_MENU", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 27:
                    intent.setClass(this, FeedbackCommitActivity.class);
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * Download events for this app's id refresh the top video holder from a posted runnable,
     * checking again that it still exists.
     */
    @Override
    public void onDownloadCreated(DownloadInfo info) {
        if (getAppInfo().getAid() == info.getAid() && getVideoView() != null) {
            post2(new Runnable() {
                @Override
                public void run() {
                    if (getVideoView() != null) {
                        getVideoView().refreshState();
                    }
                }
            });
        }
    }

    /**
     * State changes also update the download menu mark; ids may be null.
     */
    @Override
    public void onDownloadStateChanged(long[] ids, int newState, int oldState) {
        updateDownloadState();
        if (ids != null) {
            for (long id : ids) {
                if (id == getAppInfo().getAid()) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (getVideoView() != null) {
                                getVideoView().refreshState();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDownloadProgressed(long id, long current, long total) {
        if (id == getAppInfo().getAid()) {
            post2(new Runnable() {
                @Override
                public void run() {
                    if (getVideoView() != null) {
                        getVideoView().refreshState();
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
        updateDownloadState();
        for (long id : ids) {
            if (id == getAppInfo().getAid()) {
                post2(new Runnable() {
                    @Override
                    public void run() {
                        if (getVideoView() != null) {
                            getVideoView().refreshState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the launch extras. A missing intent leaves every field unset. A missing EXTRA_DATA
     * gives an empty AppInfo, and topState comes from what was read. Defaults: type 3, push id 0,
     * ads type 0, no auto-download, no share dialog, tab APPDETAIL.
     */
    private void initData2() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            requestUuid = UUID.randomUUID().toString();
            appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_DATA");
            if (appInfo == null) {
                appInfo = new AppInfo();
            }
            topState = getTopState(appInfo);
            Logger.e("------initData()->topState:" + topState);
        } catch (Throwable e) {
            Logger.logError(e);
        }
        appInfo.setCategories((List) null);
        dataType = intent.getIntExtra("EXTRA_DATA_TYPE", 3);
        pushId = intent.getLongExtra("EXTRA_PUSH_ID", 0L);
        adsType = intent.getIntExtra("EXTRA_DATA_ADS_TYPE", 0);
        autoDownFlags = intent.getIntExtra("EXTRA_AUTODOWN", 0);
        openShareDialog = intent.getIntExtra("EXTRA_OPEN_SHARE_DIALOG", 0) == 1;
        mapId = intent.getStringExtra("EXTRA_MAP_ID");
        tabIndex = intent.getIntExtra("EXETRA_DATA_TABINDEX", LaunchAppDetailInfo.AppPage.APPDETAIL.getCode());
    }

    /**
     * Marks menu item 25 while at least one finished download exists; the change runs from a
     * posted runnable and only when the menu adapter exists.
     */
    private void updateDownloadState() {
        if (DownloadManager.getInstance((Context) this).getDownloadedList(true).size() > 0) {
            post2(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setItemChecked(25, true);
                    }
                }
            });
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setItemChecked(25, false);
                    }
                }
            });
        }
    }

    public void refreshFavoritesState() {
        if (detailView == null) {
            return;
        }
        // Each check shows the favourite or follow state only when isAnonymous() is false and the
        // package is marked. Otherwise the add or unfollow state is shown.
        if (!AppPrefs.getInstance(this).isAnonymous()
                && AppManager.getInstance((Context) this).isFavorite(appInfo.getPkgName())) {
            detailView.setDelFavBtnClickable(true);
            detailView.setBtnStateOnFavoritesed();
        } else {
            detailView.setAddFavBtnClickable(true);
            detailView.setBtnStateOnCancelFavorites();
        }
    }

    public void refreshFollowsBtnState() {
        if (detailView == null) {
            return;
        }
        if (!AppPrefs.getInstance(this).isAnonymous()
                && AppManager.getInstance((Context) this).isFollowed(appInfo.getPkgName())) {
            detailView.setBtnStateOnFollowsed();
        } else {
            detailView.setBtnStateUnFollows();
        }
    }

    /**
     * Registers for Weibo responses, then shares at once when the stored token is valid; otherwise
     * runs SSO authorisation and shares only after a valid token is saved.
     */
    private void authorizeWeibo(AppShareInfo info) {
        ResponseManager.getInstance().setWeiboRespListener((ResponseManager.OnWeiboRespListener) this);
        accessToken = userSettings.getSinaAuthInfo();
        if (!isWeiboTokenValid()) {
            AuthInfo authInfo = new AuthInfo(this, weiboConfig.getAppId(), weiboConfig.getRedirectUrl(),
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            ssoHandler = new SsoHandler(this, authInfo);
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onCancel() {
                    showToast((CharSequence) getThemeString(2131559777), Toast.LENGTH_SHORT);
                }

                @Override
                @SuppressLint("NewApi")
                public void onComplete(Bundle values) {
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                    // A valid session stores the uid through setRefreshToken, the token, its
                    // expiry and the current time, then shares text and image. An invalid one
                    // shows the returned code when there is one and logs event 8.
                    if (token.isSessionValid()) {
                        accessToken.setRefreshToken(token.getUid());
                        accessToken.setAccessToken(token.getToken());
                        accessToken.setExpireTime(token.getExpiresTime());
                        accessToken.setRefreshTime(System.currentTimeMillis());
                        userSettings.setSinaAuthInfo(accessToken);
                        shareWeibo(true, true, false, false, false, false);
                    } else {
                        String code = values.getString("code");
                        if (code != null) {
                            showToast((CharSequence) (getThemeString(2131559779) + ", " + code), Toast.LENGTH_SHORT);
                        }
                        EventLogger.getInstance(AppDetailsActivity.this).logEvent("SHARE_5400", 8);
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    showToast((CharSequence) getThemeString(2131559778), Toast.LENGTH_SHORT);
                }
            });
        } else {
            shareWeibo(true, true, false, false, false, false);
        }
    }

    /**
     * Valid when a token exists, both times are set and the time since refresh is within the
     * stored expiry. Example: refresh at 1,000, expiry 7,200,000 and now 5,000,000 give 4,999,000,
     * which is valid.
     */
    private boolean isWeiboTokenValid() {
        String token = accessToken.getAccessToken();
        long expireTime = accessToken.getExpireTime();
        long refreshTime = accessToken.getRefreshTime();
        return !StringUtils.isEmpty((CharSequence) token) && expireTime != 0L && refreshTime != 0L
                && System.currentTimeMillis() - refreshTime <= expireTime;
    }

    /**
     * Both callers pass text and image only. API level 10351 and up sends a multi-message, lower
     * levels a single message; without API support only a toast is shown.
     */
    private void shareWeibo(boolean text, boolean image, boolean webpage, boolean music, boolean video, boolean voice) {
        if (weiboApi.isWeiboAppSupportAPI()) {
            if (weiboApi.getWeiboAppSupportAPI() >= 10351) {
                sendWeiboMultiMessage(text, image, webpage, music, video, voice);
            } else {
                sendWeiboMessage(text, image, webpage, music, video);
            }
        } else {
            showToast((CharSequence) getThemeString(2131559781), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A single message holds one media object, so a built image replaces the text. The image is
     * built off the UI thread, and the request is sent from there too.
     */
    private void sendWeiboMessage(boolean text, boolean image, boolean webpage, boolean music, boolean video) {
        final WeiboMessage weiboMessage = new WeiboMessage();
        if (text) {
            weiboMessage.mediaObject = createTextObject();
        }
        if (image) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = createImageObject();
                    if (imageObject != null) {
                        weiboMessage.mediaObject = imageObject;
                    }
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    weiboApi.sendRequest(AppDetailsActivity.this, request);
                }
            });
            return;
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        weiboApi.sendRequest(this, request);
    }

    /**
     * Text, webpage and image fill separate slots. With image the request is sent from the
     * background task after the image is built; without it the request is sent at once.
     */
    private void sendWeiboMultiMessage(boolean text, boolean image, boolean webpage, boolean music, boolean video,
            boolean voice) {
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (text) {
            weiboMessage.textObject = createTextObject();
        }
        if (webpage) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    weiboMessage.mediaObject = createWebpageObject();
                }
            });
        }
        if (image) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = createImageObject();
                    if (imageObject != null) {
                        weiboMessage.imageObject = imageObject;
                    }
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    weiboApi.sendRequest(AppDetailsActivity.this, request);
                }
            });
            return;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboApi.sendRequest(this, request);
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = buildShareText(false, 1);
        return textObject;
    }

    /**
     * Page object with title, description, the share image as thumbnail and the Weibo link as
     * action URL.
     */
    private WebpageObject createWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = appInfo.getAppName();
        mediaObject.description = appInfo.getDescription();
        mediaObject.setThumbImage(((BitmapDrawable) loadCachedDrawable(getShareImageUrl(1))).getBitmap());
        mediaObject.actionUrl = buildShareText(true, 1);
        mediaObject.defaultText = buildShareText(false, 1);
        return mediaObject;
    }

    /**
     * Encodes the cached share image as PNG bytes and points imagePath at the icon cache file
     * named by the URL's hash. Returns null when the drawable is missing or not a bitmap, or when
     * the file check fails.
     */
    private ImageObject createImageObject() {
        String url = getShareImageUrl(1);
        Drawable md = loadCachedDrawable(url);
        ImageObject imageObject = null;
        if (md != null && md instanceof BitmapDrawable) {
            imageObject = new ImageObject();
            Bitmap bitmap = ((BitmapDrawable) md).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
            byte[] imageData = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageObject.imageData = imageData;
            imageObject.imagePath = StorageDirs.findIconPath(getBaseContext(), String.valueOf(url.hashCode()));
            try {
                // the cached image file must exist and stay within 10 MB
                File f = new File(imageObject.imagePath);
                if (f.exists() && f.length() != 0L && f.length() <= 10485760L) {
                    return imageObject;
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return imageObject;
    }

    /**
     * Stores the share type in ResponseManager.SHARE_TYPE before sending so onComplete reports it.
     * Qzone (2) takes a list of image URLs, QQ (6) one URL and an app name; any other type sends
     * nothing.
     */
    private void shareToQq(AppShareInfo info) {
        if (tencentApi == null) {
            return;
        }
        Bundle params = new Bundle();
        int type = info.getShareType();
        ResponseManager.SHARE_TYPE = type;
        if (type == 2) {
            params.putInt("req_type", 1);
            params.putString("title", appInfo.getAppName());
            params.putString("summary", buildShareText(false, 2));
            params.putString("targetUrl", buildShareText(true, 2));
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(getShareImageUrl(type));
            params.putStringArrayList("imageUrl", imageUrls);
            tencentApi.shareToQzone(this, params, this);
        } else if (type == 6) {
            params.putInt("req_type", 1);
            params.putString("title", appInfo.getAppName());
            params.putString("summary", buildShareText(false, 6));
            params.putString("targetUrl", buildShareText(true, 6));
            params.putString("imageUrl", getShareImageUrl(type));
            params.putString("appName", getString(com.qq.e.R.string.app_name) + tencentApi.getAppId());
            tencentApi.shareToQQ(this, params, this);
        }
    }

    /**
     * Builds share text or, with withUrl, the link for channel num. The link is the prefs format
     * filled with the app id when sharing is enabled, else with the package name, or a fixed
     * address plus the package name when no format is set. Then azfrom goes after ? or &. Example:
     * a link without ? and num 1 ends in ?azfrom=weibo; one with ? ends in &azfrom=weibo.
     */
    private final String buildShareText(boolean withUrl, int num) {
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        if (withUrl) {
            String urlFormat;
            // Sharing this market's own package uses the invite text as the link format.
            if (getPackageName().equals(appInfo.getPkgName())) {
                urlFormat = appPrefs.getShareInviteText();
            } else {
                urlFormat = appPrefs.getShareDetailUrl();
            }
            String url;
            if (StringUtils.isEmpty((CharSequence) urlFormat)) {
                url = "http://market.example/pkg/" + appInfo.getPkgName();
            } else {
                url = String.format(urlFormat, appPrefs.isShareEnabled() ? Long.valueOf(appInfo.getAid()) : appInfo.getPkgName());
            }
            int index = url.indexOf("?");
            String result = url + (index == -1 ? "?" : "&");
            switch (num) {
                case 0:
                    result = result + "azfrom=sms";
                    break;
                case 1:
                    result = result + "azfrom=weibo";
                    break;
                case 2:
                    result = result + "azfrom=qqzone";
                    break;
                case 3:
                    result = result + "azfrom=weixinfriend";
                    break;
                case 4:
                    result = result + "azfrom=weixincircle";
                    break;
                case 6:
                    result = result + "azfrom=qqfriend";
                    break;
                default:
                    break;
            }
            return result;
        }
        // Without a link: prefs invite or detail text; when that is empty, a formatted resource
        // with the app name, and for SMS and Weibo the link appended.
        String shareText;
        if (getPackageName().equals(appInfo.getPkgName())) {
            shareText = appPrefs.getShareInviteText();
        } else {
            shareText = appPrefs.getShareDetailText();
        }
        if (StringUtils.isEmpty((CharSequence) shareText)) {
            StringBuilder builder = new StringBuilder();
            switch (num) {
                case 0:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                    builder.append(buildShareText(true, num));
                    break;
                case 1:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                    builder.append(buildShareText(true, num));
                    break;
                case 2:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                    break;
                case 3:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                    break;
                case 4:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559495)}));
                    break;
                case 6:
                    builder.append(getFormattedString(2131559494,
                            new Object[]{appInfo.getAppName(), getThemeString(2131559496)}));
                    break;
                default:
                    break;
            }
            return builder.toString();
        }
        // Channels 0 to 2 put the app name into %s and append the link; 3, 4 and 6 only fill %s,
        // since their link is sent separately.
        switch (num) {
            case 0:
            case 1:
            case 2:
                if (shareText.contains("%s")) {
                    shareText = String.format(shareText, appInfo.getAppName());
                }
                return shareText + buildShareText(true, num);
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

    /**
     * Synchronized on this activity, so share image loads from different background tasks run one
     * at a time; a local file under the hash key is used before a download.
     */
    private synchronized Drawable loadCachedDrawable(String url) {
        String cacheKey = String.valueOf(url.hashCode());
        Drawable localDrawable = ImageLoader4.loadIcon(this, cacheKey, false);
        return localDrawable == null ? ImageLoader4.loadUrlDrawable(this, cacheKey, url, false) : localDrawable;
    }

    /**
     * Opens a QQ temporary chat with qqId, creating the Tencent instance on first use; an empty id
     * does nothing.
     */
    public void openQQTempConversation(String qqId) {
        if (StringUtils.isEmpty((CharSequence) qqId)) {
            return;
        }
        ShareConfigInfo qqConfig = userSettings.getQqZoneShareConfig();
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance(qqConfig.getAppId(), this);
        }
        new WPA(this, tencentApi.getQQToken()).startWPAConversation(this, qqId, "");
    }

    /**
     * Registers for WeChat responses, builds a webpage message with title, share text and
     * thumbnail bytes, and sends it to scene 0 for type 3 or scene 1 for type 4. SHARE_TYPE is set
     * before sending so onWeixinResp reports the right type.
     */
    private void shareToWeixin(AppShareInfo info, Drawable computed) {
        ResponseManager.getInstance().setWeixinRespListener((ResponseManager.OnWeixinRespListener) this);
        int type = info.getShareType();
        String description = buildShareText(false, type);
        ShareConfigInfo wxConfig = userSettings.getWeixinConfig();
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxConfig.getAppId(), true);
        api.registerApp(wxConfig.getAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = buildShareText(true, type);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = appInfo.getAppName();
        msg.description = description;
        if (computed != null) {
            msg.thumbData = DrawableUtils2.bitmapToBytes(DrawableUtils2.drawableToBitmap(computed));
            // Logs the thumbnail size in KB; example: 20,480 bytes log 20.
            Logger.log(msg.thumbData.length / 1024 + "====");
        }
        msg.mediaObject = webpage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "market:" + System.currentTimeMillis();
        req.message = msg;
        if (type == 3) {
            req.scene = 0;
        } else if (type == 4) {
            req.scene = 1;
        }
        ResponseManager.SHARE_TYPE = type;
        api.sendReq(req);
    }

    /**
     * A touch outside the contact button closes the contact popup; the event is still dispatched
     * as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (detailView != null && !detailView.isMotionContactButton(ev)) {
            detailView.dismissCantactPopWin();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * WeChat types 3 and 4 use the WeChat image URL, every other type the share image URL.
     */
    private String getShareImageUrl(int num) {
        String icon = appInfo.getIconUrl();
        String defUrl;
        switch (num) {
            case 3:
            case 4:
                defUrl = appInfo.getWeiXinUrl();
                break;
            default:
                defUrl = appInfo.getShareImgUrl();
                break;
        }
        // fall back to the app icon when no share image is set
        return (defUrl == null || StringUtils.isEmpty((CharSequence) defUrl)) && icon != null
                && !StringUtils.isEmpty((CharSequence) icon) ? icon : defUrl;
    }

    /**
     * Passes the loaded extra info to the listener when one is set; onCacheRefreshed does nothing.
     */
    public void onDetailLoaded(AppDetailExtraInfo extraInfo) {
        if (extraInfoListener != null) {
            extraInfoListener.onExtraInfoReady(extraInfo);
        }
        onCacheRefreshed();
    }

    /**
     * Updates the download badge on navBar, passing the state value as the count.
     */
    @Override
    public void onDownloadableTaskCountChanged(int state, DownloadInfo info, boolean changed) {
        refreshDownloadTaskCount(state, info, changed, navBar, this);
    }

    /**
     * Lays the header out for a top state. Empty states set the icon's top margin to the dimension
     * used for the bar height and, with translucency on, give the top spacer the status bar
     * height; header states set the margin to 0 and give that height to the bottom spacer. Then
     * the back bar gets its background and theme colors are applied.
     */
    @Override
    public void hasTopVideoChanged(int topState) {
        Logger.e("------hasTopVideoChanged------");
        this.topState = topState;
        View topSpacer = contentLayout.findViewById(2131297675);
        View bottomSpacer = contentLayout.findViewById(2131297676);
        LinearLayout.LayoutParams lp;
        if (iconLayout != null) {
            lp = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
        } else {
            lp = null;
        }
        CharSequence summaryInstalled;
        if (AppManager.getInstance((Context) this).isInstalled(getAppInfo().getPkgName(), getAppInfo().getAppVersionCode())) {
            summaryInstalled = StringFormatUtils.formatFileSize(getAppInfo().getAppSize());
        } else {
            summaryInstalled = AppManager.getDownloadSizeTextForSpecial(this, getAppInfo().getAppSize(), getAppInfo().getAid(),
                    getAppInfo().getPkgName(), getAppInfo().getAppVersionCode(), true);
        }
        switch (topState) {
            case 0:
            case 2:
                if (lp != null) {
                    lp.topMargin = getResources().getDimensionPixelSize(2131165267);
                }
                if (isTranslucentStatusEnabled()) {
                    if (topSpacer != null) {
                        topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
                    }
                    if (bottomSpacer != null) {
                        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                }
                break;
            case 1:
            case 3:
            case 5:
                if (lp != null) {
                    lp.topMargin = 0;
                }
                if (isTranslucentStatusEnabled()) {
                    if (topSpacer != null) {
                        topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                    if (bottomSpacer != null) {
                        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
                    }
                }
                break;
            case 4:
            case 6:
            case 7:
                if (lp != null) {
                    lp.topMargin = 0;
                }
                if (isTranslucentStatusEnabled()) {
                    if (topSpacer != null) {
                        topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                    if (bottomSpacer != null) {
                        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
                    }
                }
                break;
            default:
                break;
        }
        if (lp != null && iconLayout != null) {
            iconLayout.setLayoutParams(lp);
        }
        navBar.setBackgroundResource(2131231189);
        if (getAppInfo() != null && getAppInfo().getDetailThemeInfo() != null) {
            DetailThemeInfo themeInfo = getAppInfo().getDetailThemeInfo();
            // Theme type 0 and a missing theme use the default colors; types 1 and 2 take
            // background and title colors from the theme, and type 2 also uses a different
            // secondary text color.
            switch (themeInfo.getThemeType()) {
                case 0:
                    if (contentLayout != null) {
                        contentLayout.setBackgroundColor(getThemeColor(2131099823));
                    }
                    if (titleText != null) {
                        titleText.setTextColor(getThemeColor(2131099789));
                    }
                    if (subtitleText != null && subtitleText.getVisibility() != View.GONE) {
                        subtitleText.setTextColor(getThemeColor(2131099794));
                    }
                    if (richDescView != null && richDescView.getVisibility() != View.GONE) {
                        if (summaryInstalled.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                            richDescView.setRichTextColor(getThemeColor(2131099794));
                            richDescView.setRichTextFirstStrColor(getThemeColor(2131099794));
                        } else {
                            richDescView.setRichTextColor(getThemeColor(2131099794));
                        }
                    }
                    break;
                case 1:
                    if (contentLayout != null) {
                        contentLayout.setBackgroundColor(themeInfo.getBackgroundColor());
                    }
                    if (titleText != null) {
                        titleText.setTextColor(themeInfo.getTextColor());
                    }
                    if (subtitleText != null && subtitleText.getVisibility() != View.GONE) {
                        subtitleText.setTextColor(getThemeColor(2131099794));
                    }
                    if (richDescView != null && richDescView.getVisibility() != View.GONE) {
                        if (summaryInstalled.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                            richDescView.setRichTextColor(getThemeColor(2131099794));
                            richDescView.setRichTextFirstStrColor(getThemeColor(2131099794));
                        } else {
                            richDescView.setRichTextColor(getThemeColor(2131099794));
                        }
                    }
                    break;
                case 2:
                    if (contentLayout != null) {
                        contentLayout.setBackgroundColor(themeInfo.getBackgroundColor());
                    }
                    if (titleText != null) {
                        titleText.setTextColor(themeInfo.getTextColor());
                    }
                    if (subtitleText != null && subtitleText.getVisibility() != View.GONE) {
                        subtitleText.setTextColor(getThemeColor(2131099793));
                    }
                    if (richDescView != null && richDescView.getVisibility() != View.GONE) {
                        if (summaryInstalled.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                            richDescView.setRichTextColor(getThemeColor(2131099793));
                            richDescView.setRichTextFirstStrColor(getThemeColor(2131099793));
                        } else {
                            richDescView.setRichTextColor(getThemeColor(2131099793));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(getThemeColor(2131099823));
            }
            if (titleText != null) {
                titleText.setTextColor(getThemeColor(2131099789));
            }
            if (subtitleText != null && subtitleText.getVisibility() != View.GONE) {
                subtitleText.setTextColor(getThemeColor(2131099794));
            }
            if (richDescView != null && richDescView.getVisibility() != View.GONE) {
                if (summaryInstalled.toString().endsWith(RichTxtView.MODE_2_MARK)) {
                    richDescView.setRichTextColor(getThemeColor(2131099794));
                    richDescView.setRichTextFirstStrColor(getThemeColor(2131099794));
                } else {
                    richDescView.setRichTextColor(getThemeColor(2131099794));
                }
            }
        }
    }

    public void addTopVideoChangeListener(DetailTopViewChangeListener listener) {
        listeners.add(listener);
    }

    public void clearTopVideoChangeListener() {
        if (listeners != null && listeners.size() > 0) {
            listeners.clear();
        }
    }

    /**
     * Iterates the live list, so a listener must not add or clear listeners while being notified.
     */
    public void notifyTopVideoChange(int topState) {
        for (DetailTopViewChangeListener listener : listeners) {
            listener.hasTopVideoChanged(topState);
        }
    }

    /**
     * Same transitions as createLoadedView, run after a cache refresh with the refreshed video
     * info; the top image is queued again first. Autoplay is posted through post2 with the same
     * 1000 ms delay.
     */
    public void refreshTopVideoView2(BannerVideoInfo videoInfo) {
        if (!StringUtils.isEmpty((CharSequence) getAppInfo().getTopImgUrl())) {
            ImageLoader4.getInstance(this).display(getAppInfo().getTopImgUrl(), this);
        }
        int newTopState = getTopState(getAppInfo());
        if (Arrays.asList(EMPTY_STATES).contains(topState)) {
            topState = newTopState;
            if (Arrays.asList(IMAGE_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->3to2");
                if (videoInfo == null) {
                    Logger.e("-----refreshTopVideoView()->videoInfo == null----------");
                    videoInfo = new BannerVideoInfo();
                }
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(this, videoInfo);
                setVideoView(videoHolder);
                View containerView = videoHolder.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.addView(containerView, layoutParams);
                videoContainer.setVisibility(View.INVISIBLE);
            } else if (Arrays.asList(VIDEO_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->3to1");
                if (videoInfo == null) {
                    Logger.e("-----refreshTopVideoView()->videoInfo == null   \u4e00\u5b9a\u662f\u4e0d\u4e3a\u7a7a\u7684\uff0c\u8d70\u5230\u8fd9\u91cc\u5c31\u9519\u4e86----------");
                    videoInfo = new BannerVideoInfo();
                }
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(this, videoInfo);
                setVideoView(videoHolder);
                View containerView = videoHolder.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.addView(containerView, layoutParams);
                videoContainer.setVisibility(View.VISIBLE);
                if (AutoPlayManager.canAutoPlay(this)) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                AutoPlayManager.pausePlayingHolder();
                                videoHolder.startPlayer(0);
                            }
                        }
                    }, 1000L);
                }
            }
        } else if (Arrays.asList(IMAGE_STATES).contains(topState)) {
            topState = newTopState;
            if (Arrays.asList(EMPTY_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->2to3");
                setVideoView((BannerVideoPlayHolder) null);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.setVisibility(View.GONE);
            } else if (Arrays.asList(VIDEO_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->2to1");
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(this, videoInfo);
                setVideoView(videoHolder);
                View containerView = videoHolder.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.addView(containerView, layoutParams);
                videoContainer.setVisibility(View.VISIBLE);
                if (AutoPlayManager.canAutoPlay(this)) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                AutoPlayManager.pausePlayingHolder();
                                videoHolder.startPlayer(0);
                            }
                        }
                    }, 1000L);
                }
            } else {
                Logger.e("------refreshTopVideoView()->2to2");
            }
        } else {
            topState = newTopState;
            if (Arrays.asList(EMPTY_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->1to3");
                setVideoView((BannerVideoPlayHolder) null);
                if (videoContainer.getChildCount() >= 2) {
                    videoContainer.removeViews(1, videoContainer.getChildCount() - 1);
                }
                videoContainer.setVisibility(View.GONE);
            } else if (Arrays.asList(IMAGE_STATES).contains(newTopState)) {
                Logger.e("------refreshTopVideoView()->1to2");
                getVideoView().destoryPlayer();
                videoContainer.setVisibility(View.INVISIBLE);
            } else {
                Logger.e("------refreshTopVideoView()->1to1");
                videoInfo.setStyle(2);
                videoInfo.setRequestId(requestUuid);
                videoInfo.setPkgName(appInfo.getPkgName());
                videoInfo.setAppId(appInfo.getAid());
                videoInfo.setAppInfo(appInfo);
                final BannerVideoPlayHolder videoHolder = getVideoView();
                videoHolder.setData(videoInfo);
                videoHolder.setupHolder();
                if (AutoPlayManager.canAutoPlay(this)) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && videoHolder.getRootView().isShown()) {
                                AutoPlayManager.pausePlayingHolder();
                                videoHolder.startPlayer(0);
                            }
                        }
                    }, 1000L);
                }
            }
        }
        notifyTopVideoChange(newTopState);
    }

    /**
     * Follow button refresh from a posted runnable.
     */
    @Override
    public void onRefreshIntro() {
        post2(new Runnable() {
            @Override
            public void run() {
                refreshFollowsBtnState();
            }
        });
    }

    /**
     * Only this activity's own follow action for this app is handled; with the network disabled a
     * toast appears first. Pending gives code 5, otherwise 4.
     */
    @Override
    public void onFollowSync(boolean pending, boolean success, FollowsInfo item, MarketBaseActivity activity) {
        if (item != null && item.getAid() == appInfo.getAid() && activity == this) {
            if (MarketApplication.isNetworkDisabled()) {
                showToastRes(2131559220, 1);
            }
            sendMessage(pending ? 5 : 4, item);
        }
    }

    /**
     * Direct results of a follow operation: success shows followed (5), failure unfollowed (4).
     */
    @Override
    public void followSuccessCallBack() {
        sendMessage(5, null);
    }

    @Override
    public void followFailedCallBack() {
        sendMessage(4, null);
    }

    /**
     * Pending gives code 7 (unfollowed), otherwise 6 (followed).
     */
    @Override
    public void onFollowChanged(boolean pending, FollowsInfo item) {
        if (item != null && appInfo.getPkgName().equals(item.getPkgName())) {
            sendMessage(pending ? 7 : 6, item);
        }
    }

    public void setVideoView(BannerVideoPlayHolder videoHolder) {
        this.videoView = videoHolder;
    }

    public BannerVideoPlayHolder getVideoView() {
        return videoView;
    }

    /**
     * A negative delay means the task is off. Otherwise, after delaySeconds (example: 30 gives
     * 30,000 ms), the app id, package and delay are sent on a worker thread, unless appInfo is
     * gone by then.
     */
    @Override
    public void onWebMaskterTaskTime(final int delaySeconds) {
        if (delaySeconds < 0) {
            Logger.e("web master task closed!!");
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    TaskExecutor2.run(new Runnable() {
                        @Override
                        public void run() {
                            if (getAppInfo() == null) {
                                return;
                            }
                            new NotifyMasterWebTask(AppDetailsActivity.this)
                                    .setParams(Long.valueOf(getAppInfo().getAid()), getAppInfo().getPkgName(),
                                            Integer.valueOf(delaySeconds)).send();
                        }
                    });
                }
            }, delaySeconds * 1000);
        }
    }

    private void onCacheRefreshed() {
    }

    @Override
    protected boolean allowsTranslucentStatus() {
        return true;
    }

    /**
     * Always true here, so the bar and the blurred header include the status bar height whenever
     * translucency is enabled.
     */
    @Override
    public boolean isStatusBarOverlay() {
        return true;
    }

    public void onOpenAccountInternal() {
    }

    public void onOpenAccount() {
    }

    public void onCloseAccount() {
    }

    /**
     * No base action bar: this page uses navBar inside its own header.
     */
    @Override
    public ActionBar createActionBar() {
        return null;
    }

    @Override
    public boolean isBackGestureEnabled() {
        return false;
    }

    /**
     * Receives the extra detail info from onDetailLoaded.
     */
    public interface ExtraInfoListener {
        void onExtraInfoReady(AppDetailExtraInfo extraInfo);
    }

    /**
     * Reacts when a detail protocol refreshes its cached answer. Only status 200 is handled: from
     * a posted runnable it takes the new AppInfo (args[0]) and extra info (args[1]) and, once the
     * DetailsGroup and its intro view exist, refreshes them, the top area, both images and the top
     * background.
     */
    class CacheRefreshListener implements JSONProtocol.OnCacheRefreshListener {
        @Override
        public void onCacheRefreshed(int statusCode, final Object... args) {
            if (statusCode == 200) {
                post2(new Runnable() {
                    @Override
                    public void run() {
                        // videoInfo and extraInfo are replaced even when the page is not built
                        // yet, so createLoadedView hands the newer extra info on.
                        videoInfo = ((AppInfo) args[0]).getTopVideoInfo();
                        AppDetailExtraInfo info = (AppDetailExtraInfo) args[1];
                        extraInfo = info;
                        if (detailView != null) {
                            Logger.e("------onCacheRefreshed->topState:" + String.valueOf(topState));
                            detailView.refreshUI((AppInfo) args[0]);
                            if (detailView.getAppIntroductionView() != null) {
                                detailView.getAppIntroductionView().refreshUI();
                                detailView.refreshState(true);
                                refreshTopVideoView2(videoInfo);
                                ImageLoader4.getInstance(AppDetailsActivity.this)
                                        .display(getAppInfo().getTopImgUrl(), AppDetailsActivity.this);
                                ImageLoader4.getInstance(AppDetailsActivity.this)
                                        .display(getAppInfo().getIconUrl(), AppDetailsActivity.this);
                                detailView.refreshTopBG(topState.intValue());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onCacheExpired() {
        }
    }
}
