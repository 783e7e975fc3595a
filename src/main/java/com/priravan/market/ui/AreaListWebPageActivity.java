/*
 * Shows a web page tied to one app and, depending on the integer EXTRA_TYPE read in onCreate, adds
 * a native bottom view under it. For type 6 that view is a download bar whose buttons and progress
 * bar follow the DownloadManager state of the first entry in appInfos; for other types it is a
 * one-row list built by the nested AreaListAdapter. initExtras fills appInfos, the URL, the title
 * and the share fields from the Intent, and in launch mode fetches the app info in the background
 * and hands it to the adapter. Download, install and package callbacks go through
 * refreshOnUiThread, refreshState and applyDownloadState, which hide every button and then show
 * the ones for the current state. Type-5 instances are kept in a static stack so that going back
 * finishes each stacked instance, and for types other than 5 and 7 scrolling the page slides the
 * bottom view in and out.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.WebCommentReplyInfo;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import unnamed.ActionBarHost;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.GetAppInfoProtocol;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.ExtraInfo;
import unnamed.DrawableCache;
import unnamed.FastScrollWebView;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import unnamed.Logger;
import unnamed.MarketUtils;
import unnamed.OnlineAnalysis;
import unnamed.PostLaunchedProtocol;
import unnamed.PreviewCommentManager;
import unnamed.StatsReporter;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.AsyncImageLoader;
import unnamed.TaskRunner2;
import unnamed.TaskSyncResult;
import unnamed.TextHolder;
import unnamed.TitleActionBar;
import unnamed.ViewUtils;
import unnamed.WebLoadCompleteRequest;

/**
 * Implements the app-update, package, download, install and scroll listener interfaces. Most of
 * the download and package callbacks below act only when type is 6, because only that type builds
 * the download bar that they refresh.
 */
public class AreaListWebPageActivity extends WebPageBaseActivity implements ActionBarHost.ActionBarListener,
        AppManager.AppUpdateListener, AppManager.PackageChangeListener, DownloadManager.DownloadObserver,
        DownloadManager.InstallObserver, FastScrollWebView.OnScrollChangedListener {

    /**
     * App id from EXTRA_EXTRA_AID, default 0, sent with the package name in the launch-mode
     * GetAppInfoProtocol request.
     */
    private long extraAid;

    // 活动栈，用于回退时关闭重复进入的活动界面
    private static LinkedList<AreaListWebPageActivity> instanceStack = new LinkedList<AreaListWebPageActivity>();

    /**
     * Set in onCreate from EXTRA_TYPE, with -1 when the extra is absent, which matches no branch.
     * It selects the stats node, the action bar, the bottom view, the URL suffix and which
     * callbacks react.
     */
    private int type = 0;

    /**
     * Assigned only in the non-type-6 branch of createBottomCustomView, so it stays null for type
     * 6.
     */
    private MarketListView appListView = null;

    /**
     * From EXTRA_TITLE; initViews returns it, and createActionBar uses it as the title text.
     */
    private String title;

    /**
     * From EXTRA_URL, or for type 5 from the local properties file when that file names a
     * non-empty address. getPageUrl wraps it for types 5, 6 and 7.
     */
    private String url;

    /**
     * Code here reads only index 0. It is null if the Intent had no EXTRA_DATA and launch mode is
     * off, and in launch mode it starts empty until the background fetch adds an entry, so each
     * caller of get(0) needs that entry to be present first.
     */
    private List<AppInfo> appInfos;

    /**
     * Raw JSON from EXTRA_SHARE. When it is non-empty and type is 2, 3 or 4, createActionBar
     * builds a WebTitleBar instead of a TitleActionBar.
     */
    private String shareInfo;

    /**
     * From EXTRA_PACKAGENAME, falling back to the parcelled AppInfo's package. It is the package
     * sent in the launch-mode fetch, and when non-empty it makes loadPage send the bottom height
     * to the page for types other than 6.
     */
    private String packageName;

    /**
     * From EXTRA_EXTRA_INFO; copied onto the AppInfo before a download check and sent with the
     * load-complete and app-info requests.
     */
    private String extraInfo;

    /**
     * From EXTRA_PREVIEW_INNER_ID, default 0; a non-zero value makes onCommentSuccess notify
     * PreviewCommentManager.
     */
    private long previewInnerId;

    /**
     * Guards the one-time block at the start of loadPage. onActionItemClick sets it back to false
     * when item -7 is clicked, so that block runs again on the next load.
     */
    private boolean initialized = false;

    /**
     * From AUTO_DOWNLOAD; when true, loadPage starts a download for the first app if it is not
     * already installed.
     */
    private boolean autoDownload = false;

    /**
     * Set before the auto download is posted, so later loadPage calls never start it a second
     * time.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Created lazily on first use and reused for every later show or hide.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * From EXTRA_ANCHOR; for types 5 and 7 it makes buildPageUrl append the more_content fragment.
     */
    private boolean anchor;

    /**
     * Inflated only for type 6. showContentView dereferences it without a null check, and
     * applyDownloadState calls showContentView.
     */
    private View downloadBar;

    /**
     * Holds the action buttons. For the states it handles, applyDownloadState makes either this
     * panel or progressPanel visible and hides the other.
     */
    private RelativeLayout downloadPanel;

    /**
     * Holds the MarketProgressBar and the open or install image button; it is shown for download
     * states 1, 2 and 3.
     */
    private RelativeLayout progressPanel;

    /**
     * Clicks arrive in onClick, where this button's id resumes the download; showOpenButton and
     * showInstallButton keep it and installButton mutually exclusive.
     */
    private ImageButton openButton;

    /**
     * Clicks arrive in onClick, where this button's id pauses the download.
     */
    private ImageButton installButton;

    /**
     * Clicks arrive in onClick, where this button's id opens the delete-download confirmation
     * dialog.
     */
    private ImageButton actionButton;

    /**
     * Created only in the type-6 branch of createBottomCustomView. resetProgress and
     * updateProgressState return early while it is null.
     */
    private MarketProgressBar progressBar;

    /**
     * onClick routes these by id: share starts a checked download, pause calls downloadApp, resume
     * starts a checked download with a different stats suffix, cancel launches the app, and
     * uninstall patches a delta download. installedButton has no listener, and disabledButton's id
     * falls through to super.onClick.
     */
    private View shareButton, pauseButton, resumeButton, cancelButton, uninstallButton, installedButton,
            disabledButton;

    /**
     * Labels inside the matching buttons; applyDownloadState rewrites them for each state.
     */
    private TextView shareText, pauseText, resumeText, cancelText, uninstallText;

    /**
     * Starts true and changes only when updateEnabledState finds the package installed.
     * applyDownloadState copies it onto cancelButton's enabled flag.
     */
    private boolean enabled = true;

    /**
     * The last PackageInfo handled in onPackageChanged, so a repeated callback with the same
     * package name and version code is ignored. onPackageStateChanged clears it for the same
     * package.
     */
    private PackageInfo installedPackage;

    /**
     * The state most recently applied by applyDownloadState, after state 6 has been remapped to 5
     * for apps that are not installed.
     */
    private Integer downloadState;

    /**
     * Created only inside the type-5 title view; loadAppIcon sets its default and foreground
     * drawables.
     */
    private IconView iconView;

    /**
     * Created only inside the type-5 title view; loadAppIcon writes the app name into it.
     */
    private TextView titleText;

    /**
     * -1 means not yet computed. onScrollChanged fills it once, from the frame and bottom-view
     * heights at the first scroll.
     */
    private int scrollThreshold = -1;

    /**
     * Tracks which slide animation last ran, so a scroll event on the same side of the threshold
     * does not restart it.
     */
    private boolean bottomShown = false;

    /**
     * Cleared for good by the page through disableAutoHideBottom, after which onScrollChanged
     * returns at once.
     */
    private boolean autoHideBottom = true;

    /**
     * Stats path captured in onCreate just after the type's node is reported. It prefixes the
     * download log paths and is sent with the launch-mode app-info request.
     */
    private String path;

    /**
     * Holds whichever bar createActionBar built, and is also stored in the base titleBar field.
     */
    private TitleActionBar actionBar;

    /**
     * Lets outside code push display fields onto the single list row. It does nothing unless the
     * adapter exists and appInfos has an entry. A non-empty CENTER_INFO_DES sets the row's
     * description and colour, and DOWNLOAD_FLAG is written every time, defaulting to 0. For
     * example, {"CENTER_INFO_DES":"x"} gives description x, colour #545454 and flag 0. A colour
     * string that Color.parseColor cannot read makes it throw IllegalArgumentException.
     */
    public void updateCenterInfo(JSONObject object) {
        if (appListAdapter != null && appInfos != null && appInfos.size() > 0) {
            if (!StringUtils.isEmpty(object.optString("CENTER_INFO_DES"))) {
                appInfos.get(0).setCenterInfoDesc(object.optString("CENTER_INFO_DES"));
                appInfos.get(0).setCenterInfoDescColor(StringUtils.isEmpty(object.optString("CENTER_INFO_DES_COLOR"))
                        ? Color.parseColor("#545454")
                        : Color.parseColor(object.optString("CENTER_INFO_DES_COLOR")));
            }
            // Runs even when no description is supplied, so a missing DOWNLOAD_FLAG resets the
            // flag to 0.
            appInfos.get(0).setDownloadFlag(object.optInt("DOWNLOAD_FLAG", 0));
            // Refreshes the adapter so the row rebinds with the new values.
            refreshListAdapter(appListAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any override below that runs during the base class's
        // creation already sees the right type.
        type = getIntent().getIntExtra("EXTRA_TYPE", -1);
        if (type == 1) {
            // Each known type reports its own stats node here, and onDestroy reports the end of
            // the same node.
            StatsReporter.report(33619968L);
        } else if (type == 2) {
            StatsReporter.report(33751040L);
        } else if (type == 3) {
            StatsReporter.report(6619136L);
        } else if (type == 5) {
            StatsReporter.report(33882112L);
            // This is the only place an instance is pushed onto instanceStack; onBackClicked
            // drains the stack.
            instanceStack.add(this);
        } else if (type == 6) {
            StatsReporter.report(57147392L);
        } else if (type == 7) {
            StatsReporter.report(33886208L);
        }
        // Taken after the report above, so the path reflects the node just entered.
        path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView3() {
        View v = super.createContentView3();
        if (getBottomCustomView() != null && type != 6) {
            // The scroll listener and the initial hiding apply only when a bottom view exists and
            // type is not 6, so the type-6 download bar stays visible while the page scrolls.
            getWebFrame().getFastScrollWebView().setScrollChangedListener(this);
            // 默认隐藏，滚动后再显示
            getBottomCustomView().setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    protected boolean isUseActionBar() {
        // Type 6 shows no action bar; the other types defer to the base class.
        if (type == 6) {
            return false;
        }
        return super.isUseActionBar();
    }

    @Override
    protected StringBuilder buildPageUrl(String extraId) {
        StringBuilder builder = super.buildPageUrl(extraId);
        // The fragment is added only when anchor is set and type is 5 or 7. Other types ignore the
        // anchor.
        if (anchor) {
            if (type == 5 || type == 7) {
                builder.append("#more_content");
            }
        }
        return builder;
    }

    @Override
    public ActionBar createActionBar() {
        // The condition reads (type not 2, 3 or 4) OR shareInfo empty. So type 3 with a non-empty
        // shareInfo skips this block and builds a WebTitleBar, while type 5 always enters it.
        if (type != 2 && type != 3 && type != 4 || StringUtils.isEmpty(shareInfo)) {
            actionBar = (TitleActionBar) super.createActionBar();
            // Type 6 keeps the base bar and only shows items -4 and -1.
            if (type == 6) {
                actionBar.setItemVisibility(-4, View.VISIBLE);
                actionBar.setItemVisibility(-1, View.VISIBLE);
            } else if (type == 5) {
                // For type 5 the bar from super is replaced by a TitleActionBar whose left and
                // title views are built by hand.
                actionBar = new TitleActionBar(this) {

                    @Override
                    public View createLeftView() {
                        LinearLayout layout = new LinearLayout(AreaListWebPageActivity.this);
                        layout.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        Drawable drawable = AreaListWebPageActivity.this.getDrawableRes(2131231288);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // the intrinsic size first; with empty bounds the icon would not be drawn.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        TextView view = new TextView(AreaListWebPageActivity.this);
                        view.setCompoundDrawables(drawable, null, null, null);
                        view.setBackgroundDrawable(AreaListWebPageActivity.this.getDrawableRes(2131230807));
                        view.setPadding(AreaListWebPageActivity.this.dpToPx(10.0F), 0,
                                AreaListWebPageActivity.this.dpToPx(3.0F), 0);
                        view.setGravity(Gravity.CENTER_VERTICAL);
                        layout.addView(view, lp);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The hand-built back view routes to onBackClicked, which also
                                // drains instanceStack.
                                AreaListWebPageActivity.this.onBackClicked();
                            }
                        });
                        return layout;
                    }

                    @Override
                    public View createTitleView() {
                        // Builds the icon plus app-name title and stores both views in the
                        // activity's fields, where loadAppIcon fills them once the app info is
                        // known.
                        LinearLayout layout = new LinearLayout(AreaListWebPageActivity.this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        layout.setGravity(Gravity.CENTER);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setLayoutParams(lp);

                        iconView = new IconView(AreaListWebPageActivity.this);
                        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                                AreaListWebPageActivity.this.getActivity().getThemeDimenPixelSize(2131165266),
                                AreaListWebPageActivity.this.getActivity().getThemeDimenPixelSize(2131165266));
                        layout.addView(iconView, iconLp);
                        titleText = new TextView(AreaListWebPageActivity.this);
                        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(2131166025));
                        textLp.setMargins(activity.getDimenPixelSize(2131165365), 0, 0, 0);
                        // Caps the title at 5 ems on one line with a trailing ellipsis, so a long
                        // app name cannot push the icon out.
                        titleText.setMaxEms(5);
                        titleText.setSingleLine();
                        titleText.setEllipsize(TextUtils.TruncateAt.END);
                        layout.addView(titleText, textLp);
                        return layout;
                    }
                };
                // Id 2131297526 is the one onActionItemClick treats as share; the same id is used
                // for the share item in the WebTitleBar branch below.
                ActionItem item = new ActionItem(2131297526, 2131297526, Integer.valueOf(2131231284), null, 2, null);
                actionBar.addItem(item);
                actionBar.setItemVisibility(2131297526, View.VISIBLE);
                // The base items -4 and -1 are hidden in favour of the share item.
                actionBar.setItemVisibility(-4, View.GONE);
                actionBar.setItemVisibility(-1, View.GONE);
                actionBar.setOnActionItemClickListener(this);
                // The -7 item is added only when the action bar is in use; clicking it resets
                // initialized so loadPage redoes its first-load work.
                if (isUseActionBar()) {
                    ActionItem nightModeItem = new ActionItem(-7, -7, Integer.valueOf(2131231287), null, 2, null);
                    actionBar.addItem(nightModeItem);
                }
            }
            // Stores the bar in the base titleBar field as well as returning it.
            return titleBar = actionBar;
        }
        // Reached only for types 2, 3 and 4 with share info. When the action bar is in use,
        // createView returns the custom bottom view instead of the default title view.
        actionBar = new WebTitleBar() {

            @Override
            public View createView() {
                if (AreaListWebPageActivity.this.isUseActionBar()) {
                    return AreaListWebPageActivity.this.createCustomBottomView();
                }
                return super.createView();
            }
        };
        // The title goes into titleView when the action bar is used, or onto the bar itself
        // otherwise, and only when the base title is disabled.
        if (!isTitleEnabled()) {
            if (isUseActionBar()) {
                titleView.setText(initViews());
            } else {
                actionBar.setTitle(initViews());
            }
        }
        ActionItem item = new ActionItem(2131297526, 2131297526, Integer.valueOf(2131231556), null, 2, null);
        actionBar.addItem(item);
        actionBar.setItemVisibility(2131297526, View.VISIBLE);
        actionBar.setOnActionItemClickListener(this);
        if (isUseActionBar()) {
            ActionItem nightModeItem = new ActionItem(-7, -7, Integer.valueOf(2131231051), null, 2, null);
            actionBar.addItem(nightModeItem);
        }
        // Unlike the TitleActionBar branches, this bar also gets a navigation listener.
        actionBar.setOnNavigationListener(this);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.GONE);
        return titleBar = actionBar;
    }

    @Override
    protected void onBackClicked() {
        // Type 7 finishes on its own and leaves instanceStack untouched.
        if (type == 7) {
            this.finishAndGo();
        } else {
            // 回退时关闭栈中其他的活动界面
            while (instanceStack.size() > 0) {
                AreaListWebPageActivity activity = instanceStack.pop();
                if (activity != AreaListWebPageActivity.this) {
                    activity.finish();
                }
            }
            this.finishAndGo();
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Registered here and unregistered in unregisterListeners, so the update listener follows
        // the base class's listener lifecycle.
        AppManager.getInstance(this).registerUpdateListener(this);
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
        AppManager.getInstance(this).unregisterUpdateListener(this);
    }

    /**
     * Starts a new download for the first app without the check that startDownloadAndLog performs.
     */
    private void downloadApp() {
        DownloadManager.getInstance(getActivity()).newDownload(appInfos.get(0), false,
                false);
    }

    /**
     * Runs a checked download of the first app. The push info is carried in an ExtraInfo, the test
     * flag is true when the app has no source, and a non-empty extraInfo overwrites the app's own
     * before the check. When the check completes, the delta-download marker is restored on the
     * progress bar. path is the stats path with a button-specific suffix.
     */
    protected void startDownloadAndLog(String path) {
        ExtraInfo holder = new ExtraInfo();
        holder.setPushInfo(appInfos.get(0).getPushInfo());
        AppInfo info = appInfos.get(0);
        boolean test = StringUtils.isEmpty(info.getAppSource());
        if (!StringUtils.isEmpty(extraInfo)) {
            info.setExtraInfo(extraInfo);
        }
        DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), info,
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long id) {
                        restoreInitialProgress();
                    }
                }, holder, false, test, path);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every click, including those passed on to super.onClick,
        // needs appInfos to hold an entry.
        AppInfo appInfo = appInfos.get(0);
        switch (v.getId()) {
            case 2131296466:
                confirmDeleteDownload();
                break;
            case 2131296472:
                // The two download buttons append different suffixes to the stats path, so the log
                // tells them apart.
                startDownloadAndLog(path + ",57147393");
                break;
            case 2131296479:
                downloadApp();
                break;
            case 2131296488:
                Intent intentResult = getActivity().getIntent();
                // Bundle.getInt and getLong return 0 for missing keys, so the launch report below
                // is skipped only when the ads type was explicitly -1.
                int adsType = intentResult.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                long adsId = intentResult.getExtras().getLong("EXTRA_DATA_ADS_ID");
                if (adsType != -1) {
                    // The report is sent on TaskRunner2 and the launch does not wait for it.
                    TaskRunner2.execute(new Runnable() {
                        @Override
                        public void run() {
                            PostLaunchedProtocol protocol = new PostLaunchedProtocol(getActivity());
                            protocol.setInput(adsType, adsId, appInfo.getAppId(), appInfo.getPackageName());
                            protocol.send();
                        }
                    });
                }
                getActivity().launchApp(appInfo.getPackageName(), appInfo.getAppId());
                break;
            case 2131296490:
                pauseAppDownload();
                break;
            case 2131296496:
                resumeAppDownload();
                break;
            case 2131296498:
                // The uninstall button's click applies a delta download patch for this app id.
                DownloadManager.getInstance(getActivity()).patchDeltaDownload(appInfo.getAppId());
                break;
            case 2131296499:
                startDownloadAndLog(path + ",57147394");
                break;
            default:
                // Ids not matched here, including disabledButton's, go to the base class.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's app-state observation that onResume started; the adapter exists only
        // for types other than 6.
        super.onDestroy();
        if (appListAdapter != null) {
            appListAdapter.stopObserveAppState();
        }
        // Ends the node that onCreate reported for the same type, then flushes and clears the
        // stats. For types 5 and 7 this activity is also removed from instanceStack, which does
        // nothing if it is not there.
        if (type == 1) {
            StatsReporter.reportEnd(33619968L, true);
            StatsReporter.flush();
            StatsReporter.clear();
        } else if (type == 2) {
            StatsReporter.reportEnd(33751040L, true);
            StatsReporter.flush();
            StatsReporter.clear();
        } else if (type == 3) {
            StatsReporter.reportEnd(6619136L, true);
            StatsReporter.flush();
            StatsReporter.clear();
        } else if (type == 5) {
            StatsReporter.reportEnd(33882112L, true);
            StatsReporter.flush();
            StatsReporter.clear();
            instanceStack.remove(this);
        } else if (type == 6) {
            StatsReporter.reportEnd(57147392L, true);
            StatsReporter.flush();
            StatsReporter.clear();
        } else if (type == 7) {
            StatsReporter.reportEnd(33886208L, true);
            StatsReporter.flush();
            StatsReporter.clear();
            instanceStack.remove(this);
        }
    }

    @Override
    protected void onResume() {
        // Observation restarts and the list refreshes before super.onResume, so the row shows any
        // state change that happened while paused.
        if (appListAdapter != null) {
            appListAdapter.startObserveAppState();
            refreshListAdapter(appListAdapter);
        }
        super.onResume();
        if (getWebFrame().getWebView() != null) {
            // Forwarding onResume and onPause to the WebView resumes and pauses the page's own
            // processing along with the activity.
            getWebFrame().getWebView().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWebFrame().getWebView() != null) {
            getWebFrame().getWebView().onPause();
        }
    }

    // 拦截触摸事件，避免穿透到下层的网页
    private void disableTouchPassThrough(ViewGroup group) {
        // Returning true claims every event that reaches the panel itself. Children still see
        // events first through normal dispatch, so the panel's buttons keep working while events
        // stop here instead of reaching the page behind.
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * List adapter for the single-app row shown under the page for types other than 6. listType is
     * the activity's type; it picks the stats nodes and, for types 5 and 7, turns a row click into
     * the comment-reply box. Every row holder it creates is kept in items so install callbacks can
     * update them together.
     */
    public static class AreaListAdapter extends AppInfoListAdapter {

        /**
         * Set by setReplyInfo; while it is null, a row click in types 5 and 7 does nothing.
         */
        public WebCommentReplyInfo replyInfo;

        /**
         * The field initializer for listType runs after super and before this assignment, so the
         * passed value is the one that sticks.
         */
        public AreaListAdapter(MarketBaseActivity v, List<? extends AppInfo> infos, ListView listView, int listType) {
            super(v, infos, listView);
            this.listType = listType;
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> appInfos, List<BannerInfo> appItems, int loadCount, int loadMode) {
            // Returning null means this adapter never loads further pages.
            return null;
        }

        @Override
        protected ImageItem getItemHolder(int pos, ImageItem item) {
            // Positions that do not hold an AppInfo get no holder.
            Object data = getItem(pos);
            if (!(data instanceof AppInfo)) {
                return null;
            }
            AppInfo a = (AppInfo) data;
            AppDetailItem item2;
            // A recycled AppDetailItem is reused; otherwise a new holder is created, wired to this
            // adapter's operation clicks and added to items, which setStateAll and
            // onAllFollowsLoaded walk through.
            if (item != null && (item instanceof AppDetailItem)) {
                item2 = (AppDetailItem) item;
            } else {
                if (items == null) {
                    items = new ArrayList<AppDetailItem>(1);
                }
                item2 = new AppDetailItem(getActivity(), this, a);
                item2.setOnOperationClickListener(this);
                items.add(item2);
            }
            item2.getBodyView().setBackgroundDrawable(
                    getActivity().getDrawableRes(2131230916));
            // The position is set before setupItemHolder binds the row, so the binding sees the
            // current index.
            item2.setPosition(pos);
            setupItemHolder(pos, item2, a); // its title and texts, as the list's other rows are set up
            getActivity().getThemeColor(2131099894);
            // The holder has no recommend view while downloadRecomEnabled() is false, and no divider
            // (createOperatorDivider() returns null), so neither needs hiding here.
            return item2;
        }

        List<AppDetailItem> items = null;

        private int listType = 0;

        public AppCommentReplyInfo commentReplyInfo;

        @Override
        protected CharSequence getCenterInfoText(int itemPos, AppInfo appInfo) {
            // The row's centre line shows the brief description.
            return appInfo.getBriefDescription();
        }

        @Override
        protected CharSequence getCenterRightInfoText(int itemPos, AppInfo appInfo) {
            // Comment count followed by a fixed string resource.
            return appInfo.getCommentsNumber() + getActivity().getStringRes(2131558935);
        }

        @Override
        public boolean downloadRecomEnabled() {
            return false;
        }

        protected boolean isHeaderFixed() {
            return false;
        }

        @Override
        protected int getOnItemClickNode() {
            // Row-click stats node by listType; for example 3 gives 6619139, and 6, 7 or anything
            // else gives 0.
            switch (listType) {
                case 1:
                    return 33619971;
                case 2:
                    return 33751043;
                case 3:
                    return 6619139;
                case 4:
                    return 54984706;
                case 5:
                    return 33882115;
                default:
                    return 0;
            }
        }

        @Override
        protected int getOperatorClickNode(int itemType) {
            // Operation-button stats node by listType and itemType; only itemType 0 and 5 are
            // mapped. For example listType 2 with itemType 5 gives 33751042, and every unmapped
            // pair gives 0.
            if (listType == 1) {
                if (itemType == 0)
                    return 33619969;
                else if (itemType == 5)
                    return 33619970;
            } else if (listType == 2) {
                if (itemType == 0)
                    return 33751041;
                else if (itemType == 5)
                    return 33751042;
            } else if (listType == 3) {
                if (itemType == 0)
                    return 6619137;
                else if (itemType == 5)
                    return 6619138;
            } else if (listType == 4) {
                if (itemType == 0)
                    return 54984705;
                else if (itemType == 5)
                    return 54984706;
            } else if (listType == 5) {
                if (itemType == 0)
                    return 33882113;
                else if (itemType == 5)
                    return 33882114;
            }
            return 0;
        }

        @Override
        public void onInstallStart(long id) {
            // Ignored once the activity is gone or finishing; otherwise every holder moves to
            // state 3, which onState shows as a disabled button when forced.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            setStateAll(3);
        }

        @Override
        public void onInstallEnd(long ids, boolean reset) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A normal end is handled by the base class; a reset moves every holder to state 4.
            if (!reset) {
                super.onInstallEnd(ids, reset);
            } else {
                setStateAll(4);
            }
        }

        @Override
        public void onInstallCancel(long id) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A cancelled install moves every holder to state 2.
            setStateAll(2);
        }

        /**
         * 刷新后，让每个条目重新刷新显示状态。
         */
        @Override
        public void onAllFollowsLoaded() {
            super.onAllFollowsLoaded();
            if (items != null && getActivity() != null) {
                for (int i = 0; i < items.size(); i++) {
                    // i is copied into a final local because the anonymous Runnable can only
                    // capture final values; one Runnable is posted per holder.
                    final int pos = i;
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            items.get(pos).refreshState();
                        }
                    });
                }
            }
        }

        /**
         * Stores both reply objects and redraws the list; onItemClick uses them to fill the reply
         * box.
         */
        public void setReplyInfo(AppCommentReplyInfo replyInfo2, WebCommentReplyInfo webReplyInfo) {
            this.commentReplyInfo = replyInfo2;
            this.replyInfo = webReplyInfo;
            notifyDataSetChanged();
        }

        /**
         * Applies the state on the UI thread. The null check sits inside the Runnable because
         * items is created lazily when the first holder is built.
         */
        private void setStateAll(final int state) {
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (items == null)
                        return;
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setState(state);
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only types 5 and 7 use the reply behaviour; every other type falls back to the base
            // row click.
            if (listType != 5 && listType != 7) {
                super.onItemClick(parent, view, position, id);
                return;
            }
            // 评论回复
            if (replyInfo != null) {
                if (ViewUtils.isRepeatedClick(1000)) {// 限制快速点击
                    return;
                }
                // With the bind check on, an anonymous user is sent to AccountTransactionsActivity
                // with request code 27, which the activity's onActivityResult handles; a signed-in
                // user must pass checkBindTel before the reply box opens. The return skips the
                // direct path below.
                if (AppPrefs2.getInstance(mActivity).isBindCheckEnabled()) {
                    if (AppPrefs.getInstance(mActivity).isAnonymous()) {
                        Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                        getActivity().startActivityForResult(intent, 27);
                    } else {
                        MarketUtils.checkBindTel(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                mActivity.runOnUi(new Runnable() {
                                    @Override
                                    public void run() { // 显示回复框
                                        ((WebPageBaseActivity) mActivity)
                                                .changeBottomViewVisible(View.VISIBLE, commentReplyInfo, replyInfo.getStatus(),
                                                        replyInfo.getLikes(), replyInfo.getContent(),
                                                        replyInfo.getId(),
                                                        commentReplyInfo != null && commentReplyInfo.getParentComment() != null
                                                                ? commentReplyInfo.getParentComment().getCommentId() : 0L,
                                                        replyInfo.getDate());
                                    }
                                });
                            }
                        });
                    }
                    return;
                }
                // With the bind check off, the reply box opens straight away. The parent comment
                // id is 0 when there is no comment reply info or it has no parent.
                mActivity.runOnUi(new Runnable() {
                    @Override
                    public void run() { // 显示回复框
                        ((WebPageBaseActivity) mActivity)
                                .changeBottomViewVisible(View.VISIBLE, commentReplyInfo, replyInfo.getStatus(),
                                        replyInfo.getLikes(), replyInfo.getContent(),
                                        replyInfo.getId(),
                                        commentReplyInfo != null && commentReplyInfo.getParentComment() != null
                                                ? commentReplyInfo.getParentComment().getCommentId() : 0L,
                                        replyInfo.getDate());
                    }
                });
            }
        }

        /**
         * Row holder with a text-only operation button that onState relabels for each download
         * state. buttonText is volatile because it is written in createOperationView and read in
         * onState.
         */
        class AppDetailItem extends AppInfoHolder {
            private volatile TextView buttonText;

            public AppDetailItem(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo info) {
                super(activity, adapter, info);
            }

            @Override
            public int getItemHeight() {
                return getActivity().getThemeDimenPixelSize(2131165823);
            }

            @Override
            public View createContentView() {
                // The background colour and fixed height are applied only when inflation returns a
                // view.
                View view = inflate(2131427516);
                if (view != null) {
                    mTxtWithDrawable = view.findViewById(cn.ralrenex.market.R.id.txt_with_drawable); // the adapter's title
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getActivity().getThemeDimenPixelSize(2131165737)));
                    view.setBackgroundColor(getActivity().getThemeColor(2131100031));
                }
                return view;
            }

            @Override
            public View createOperationView() {
                // The whole layout gets the click listener, so a tap anywhere in the operation
                // area counts as an operation click.
                RelativeLayout layout = new RelativeLayout(getThemeContext());
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                buttonText = new TextView(getActivity());
                buttonText.setTextColor(Color.WHITE);
                buttonText.setGravity(Gravity.CENTER);
                buttonText.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getThemeDimenPixelSize(2131165777));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(buttonText, params);
                layout.setOnClickListener(this);
                return layout;
            }

            @Override
            public int getOperatorWidth() {
                return getActivity().getThemeDimenPixelSize(2131165747);
            }

            @Override
            protected void onState(int newState, boolean force, float progress) {
                switch (newState) {
                    case 0:
                        if (force) {
                            buttonText.setEnabled(true);
                            if (((AppInfo) getData()).getAppFrom() == 2) {
                                buttonText.setText(((AppInfo) getData()).getDownloadTxt());
                                break;
                            }
                            buttonText.setText(getActivity().getString(2131558923));
                        }
                        break;
                    case 1:
                        buttonText.setEnabled(true);
                        buttonText.setText((int) (progress * 100.0F) + "%");
                        break;
                    case 2:
                        if (force) {
                            buttonText.setEnabled(true);
                            buttonText.setText(getActivity().getString(2131559091));
                        }
                        break;
                    case 3:
                        if (force) {
                            buttonText.setEnabled(false);
                            buttonText.setText(getActivity().getString(2131559107));
                        }
                        break;
                    case 4:
                        if (force) {
                            buttonText.setEnabled(true);
                            buttonText.setText(getActivity().getString(2131559330));
                        }
                        break;
                    case 5:
                        buttonText.setEnabled(true);
                        buttonText.setText(getActivity().getString(2131559718));
                        break;
                    case 6:
                        buttonText.setEnabled(true);
                        buttonText.setText(getActivity().getString(2131559432));
                        break;
                    case 7:
                        if (force) {
                            buttonText.setEnabled(false);
                            buttonText.setText(getActivity().getString(2131559775));
                        }
                        break;
                    case 8:
                        if (force) {
                            buttonText.setEnabled(true);
                            buttonText.setText(getActivity().getString(2131559433));
                        }
                        break;
                    case 9:
                        if (force) {
                            buttonText.setEnabled(false);
                            buttonText.setText(getActivity().getString(2131559774));
                        }
                        break;
                    case 10:
                        if (force) {
                            buttonText.setEnabled(false);
                            buttonText.setText(getActivity().getString(2131558629));
                        }
                        break;
                    default:
                        mState = -1;
                        Logger.e("Undefined state " + newState);
                        return;
                }
                // Recorded only for the known states; the default case returns before this line.
                this.lastState = newState;
            }

            protected boolean hasActionButton() {
                return true;
            }

            protected boolean isCustomButton() {
                return true;
            }
        }
    }

    @Override
    public int getBottomViewHeight() {
        if (type == 6) {
            return getDimenPixelSize(2131165823);
        }
        return super.getBottomViewHeight();
    }

    @Override
    protected View createBottomCustomView() {
        if (type == 6) {
            // Runs first so that enabled is current before refreshOnUiThread at the end of this
            // branch applies it to cancelButton.
            updateEnabledState();
            downloadBar = getActivity().inflateView(2131427370);

            downloadPanel = (RelativeLayout) downloadBar.findViewById(2131297424);
            progressPanel = (RelativeLayout) downloadBar.findViewById(2131297425);

            // Both panels swallow touches that no child consumed, so taps on empty panel space do
            // not reach the page.
            disableTouchPassThrough(downloadPanel);
            disableTouchPassThrough(progressPanel);

            shareButton = downloadBar.findViewById(2131296472);
            shareButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            shareButton.setOnClickListener(this);
            shareText = (TextView) shareButton.findViewById(2131297905);
            pauseButton = downloadBar.findViewById(2131296479);
            pauseButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            pauseButton.setOnClickListener(this);
            pauseText = (TextView) pauseButton.findViewById(2131297930);
            resumeButton = downloadBar.findViewById(2131296499);
            resumeButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            resumeButton.setOnClickListener(this);
            resumeText = (TextView) resumeButton.findViewById(2131297979);
            cancelButton = downloadBar.findViewById(2131296488);
            cancelButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            cancelButton.setOnClickListener(this);
            cancelText = (TextView) cancelButton.findViewById(2131297950);
            installedButton = downloadBar.findViewById(2131296486);
            installedButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            // The installed button is disabled and has no listener, so it only displays.
            installedButton.setEnabled(false);

            disabledButton = downloadBar.findViewById(2131296481);
            disabledButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            // A disabled view does not deliver clicks, so the listener here has no effect while
            // setEnabled(false) holds.
            disabledButton.setEnabled(false);
            disabledButton.setOnClickListener(this);

            uninstallButton = downloadBar.findViewById(2131296498);
            uninstallButton.setBackgroundDrawable(getActivity().getDrawableRes(2131231310));
            uninstallButton.setOnClickListener(this);
            uninstallText = (TextView) downloadBar.findViewById(2131296501);
            uninstallText.setBackgroundDrawable(getActivity().getDrawableRes(2131230899));

            openButton = (ImageButton) downloadBar.findViewById(2131296496);
            openButton.setOnClickListener(this);

            installButton = (ImageButton) downloadBar.findViewById(2131296490);
            installButton.setOnClickListener(this);
            actionButton = (ImageButton) downloadBar.findViewById(2131296466);
            actionButton.setOnClickListener(this);

            // These three child views are hidden in this bar.
            downloadBar.findViewById(2131296328).setVisibility(View.GONE);
            downloadBar.findViewById(2131296748).setVisibility(View.GONE);
            downloadBar.findViewById(2131297527).setVisibility(View.GONE);

            RelativeLayout container = (RelativeLayout) downloadBar.findViewById(2131297372);
            progressBar = new MarketProgressBar(getActivity(), true);
            // progressBar is assigned on the line above, so resetProgress does not return early
            // here.
            resetProgress();
            progressBar.setProgressBackgroundResource(2131230899);
            progressBar.setInitialProgressResource(2131230898);
            progressBar.setProgressResource(2131231566);
            progressBar.setMinProgressWidth(getActivity().getThemeDimenPixelSize(2131165482));
            progressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(2131165647));
            progressBar.setProgressTextColor(getActivity().getThemeColorStateList(2131099861));
            // Tapping the bar toggles the download: state 3 resumes, state 1 pauses, and no state
            // or any other state does nothing.
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long appId = appInfos.get(0).getAppId();
                    Integer downloadState = DownloadManager.getInstance(getActivity())
                            .getDownloadState(appId);
                    if (downloadState == null) {
                        return;
                    }
                    if (downloadState.intValue() == 3) {
                        resumeAppDownload();
                    } else if (downloadState.intValue() == 1) {
                        pauseAppDownload();
                    }
                }
            });
            container.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // Runs after downloadBar and all buttons are assigned, since applyDownloadState uses
            // them; true makes the progress jump rather than animate.
            refreshOnUiThread(true);
            return downloadBar;
        } else {
            MarketListView list = new MarketListView(getActivity());
            list.setBackgroundColor(getActivity().getColorRes(android.R.color.transparent));
            // The adapter shares the activity's appInfos list and gets type as its listType.
            AreaListAdapter adapter = new AreaListAdapter(this.getActivity(), appInfos, list, type);
            list.setAdapter(adapter);
            appListView = list;
            // Stored so updateCenterInfo, onResume, onDestroy and updateCommentReply can reach the
            // adapter; it stays null for type 6.
            this.appListAdapter = adapter;
            return appListView;
        }
    }

    /**
     * Null for type 6; updateCommentReply dereferences it without a check.
     */
    public AreaListAdapter appListAdapter;

    /**
     * Resumes the first app's download after the manager's check, carrying its push info; the
     * listener does nothing when the check completes.
     */
    private void resumeAppDownload() {
        ExtraInfo holder = new ExtraInfo();
        holder.setPushInfo(appInfos.get(0).getPushInfo());
        DownloadManager.getInstance(getActivity()).checkAndResumeDownload(
                getActivity(),
                appInfos.get(0).getAppId(),
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long appId) {
                    }
                }, holder);
    }

    /**
     * Modes 0 and 1 both make the download bar visible and other modes do nothing;
     * applyDownloadState passes 0 every time.
     */
    public void showContentView(int mode) {
        switch (mode) {
            case 0:
                downloadBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                downloadBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a confirmation dialog; the positive button deletes the first app's download unless it
     * is installing at the moment of the click, not the moment the dialog opened.
     */
    private void confirmDeleteDownload() {
        if (getActivity() == null) {
            return;
        }
        getActivity().showAlertDialogById(null, Integer.valueOf(2131558869),
                Integer.valueOf(2131559325),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DownloadManager.getInstance(getActivity()).isInstalling(appInfos.get(0).getAppId())) {
                            return;
                        }

                        DownloadManager.getInstance(getActivity()).deleteDownload(
                                appInfos.get(0).getAppId());
                    }
                }, Integer.valueOf(2131558612), null);
    }

    /**
     * Pauses the first app's download by its app id.
     */
    private void pauseAppDownload() {
        DownloadManager.getInstance(getActivity()).pauseDownload(appInfos.get(0).getAppId());
    }

    /**
     * Maps a download state onto the type-6 bar and needs the views created in
     * createBottomCustomView. The branches cover null or 0, then 1, 2, 3, 4, 5, 6, 8, 9 and 10;
     * other values hide all the buttons and leave both panels as they were.
     */
    private void applyDownloadState(Integer downloadState, boolean force) {
        // Returns when there is no first app or no activity, so none of the views are touched.
        if (appInfos.isEmpty() || appInfos.get(0) == null || getActivity() == null) {
            return;
        }
        String packageName = appInfos.get(0).getPackageName();
        if (packageName == null || !packageName.equals(appInfos.get(0).getPackageName())) {
            return;
        }
        Logger.d("====detail downloadState = " + downloadState + "=====");

        // Every text button starts hidden and re-enabled, so each branch below only turns on what
        // it needs.
        hideAllButtons();
        AppManager appManager = AppManager.getInstance(getActivity());
        DownloadManager downloadManager = DownloadManager.getInstance(getActivity());

        boolean isInstalled = appManager.isInstalled(packageName);
        // 已下载完成但并未安装的，按状态5处理
        if (downloadState != null && downloadState.intValue() == 6 && !isInstalled) {
            // For example, state 6 for an app that is not installed is handled and stored as state
            // 5.
            downloadState = 5;
        }
        this.downloadState = downloadState;

        // Null and 0 both skip to the installed or not-installed branches at the end.
        if (downloadState != null && downloadState.intValue() != 0) {
            // State 2 shows the progress panel with the install button and passes finishing true,
            // so the bar shows centre text instead of animating.
            if (downloadState.intValue() == 2) {
                downloadPanel.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                showContentView(0);
                showInstallButton();
                updateProgressState(force, true);
            } else if (downloadState.intValue() == 1) {
                downloadPanel.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                showContentView(0);
                showInstallButton();
                updateProgressState(force, false);
            } else if (downloadState.intValue() == 3) {
                downloadPanel.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                showContentView(0);
                showOpenButton();
                updateProgressState(force, false);
            } else if (downloadState.intValue() == 9) {
                downloadPanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                uninstallText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.GONE);
                installedButton.setVisibility(View.GONE);
                showContentView(0);
            } else if (downloadState.intValue() == 8) {
                resetProgress();
                downloadPanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                uninstallText.setVisibility(View.GONE);
                uninstallButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.GONE);
                installedButton.setVisibility(View.GONE);
                showContentView(0);
            } else if (downloadState.intValue() == 5) {
                resetProgress();
                downloadPanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                uninstallText.setVisibility(View.GONE);
                uninstallButton.setVisibility(View.GONE);
                if (isInstalled) {
                    showContentView(0);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseText.setText(getActivity().getString(2131559091));
                    if (getActivity().getPackageName().equals(appInfos.get(0).getPackageName())) {
                        pauseButton.setVisibility(View.VISIBLE);
                        pauseText.setText(getActivity().getString(2131559091));
                    } else if (!enabled) {
                        cancelButton.setEnabled(false);
                    } else {
                        cancelButton.setEnabled(true);
                    }
                } else {
                    showContentView(0);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseText.setText(getActivity().getString(2131559091));
                }

                // While the app is installing, the pause and cancel buttons give way to the
                // disabled button.
                if (downloadManager.isInstalling(appInfos.get(0).getAppId())) {
                    pauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    disabledButton.setVisibility(View.VISIBLE);
                } else {
                    disabledButton.setVisibility(View.GONE);
                }
            } else if (downloadState.intValue() == 6) {
                downloadPanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                uninstallText.setVisibility(View.GONE);
                uninstallButton.setVisibility(View.GONE);
                disabledButton.setVisibility(View.GONE);
                showContentView(0);
                // For the market's own package the resume button shows when an update exists,
                // otherwise the disabled installed button. For other packages the cancel button,
                // whose click launches the app, is shown and replaced by resume when an update
                // exists.
                if (getActivity().getPackageName().equals(appInfos.get(0).getPackageName())) {
                    resumeButton.setVisibility(View.VISIBLE);
                    resumeText.setText(2131559718);
                    if (!appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                        installedButton.setVisibility(View.VISIBLE);
                        resumeButton.setVisibility(View.GONE);
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelText.setText(getActivity().getString(2131559330));
                    if (!enabled) {
                        cancelButton.setEnabled(false);
                    } else {
                        cancelButton.setEnabled(true);
                    }
                    if (appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                        resumeButton.setVisibility(View.VISIBLE);
                        resumeText.setText(2131559718);
                        cancelButton.setVisibility(View.GONE);
                    }
                }
            } else if (downloadState.intValue() == 4 || downloadState.intValue() == 10) {
                resetProgress();
                if (isInstalled) {
                    downloadPanel.setVisibility(View.VISIBLE);
                    progressPanel.setVisibility(View.GONE);
                    uninstallText.setVisibility(View.GONE);
                    uninstallButton.setVisibility(View.GONE);
                    showContentView(0);
                    if (getActivity().getPackageName().equals(appInfos.get(0).getPackageName())) {
                        resumeButton.setVisibility(View.VISIBLE);
                        resumeText.setText(2131559718);
                        if (!appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                            resumeButton.setVisibility(View.GONE);
                            installedButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelText.setText(getActivity().getString(2131559330));
                        if (!enabled) {
                            cancelButton.setEnabled(false);
                        } else {
                            cancelButton.setEnabled(true);
                        }
                        if (appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                            resumeButton.setVisibility(View.VISIBLE);
                            resumeText.setText(2131559718);
                            cancelButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    downloadPanel.setVisibility(View.VISIBLE);
                    progressPanel.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                    uninstallText.setVisibility(View.GONE);
                    uninstallButton.setVisibility(View.GONE);
                    showContentView(0);
                }
            }
        } else if (isInstalled) {
            // 从其他渠道安装的
            downloadPanel.setVisibility(View.VISIBLE);
            // Same own-package and other-package rules as state 6, for an app installed while no
            // download is recorded.
            progressPanel.setVisibility(View.GONE);
            disabledButton.setVisibility(View.GONE);
            showContentView(0);
            if (getActivity().getPackageName().equals(appInfos.get(0).getPackageName())) {
                resumeButton.setVisibility(View.VISIBLE);
                resumeText.setText(2131559718);
                if (!appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                    resumeButton.setVisibility(View.GONE);
                    installedButton.setVisibility(View.VISIBLE);
                }
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelText.setText(getActivity().getString(2131559330));
                if (!enabled) {
                    cancelButton.setEnabled(false);
                } else {
                    cancelButton.setEnabled(true);
                }
                if (appManager.hasUpdate(packageName + "====" + appInfos.get(0).getAppVersionCode())) {
                    resumeButton.setVisibility(View.VISIBLE);
                    resumeText.setText(2131559718);
                    cancelButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }
            }
        } else {
            // Not downloaded and not installed, so only the share button is shown, with its label
            // text.
            downloadPanel.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            showContentView(0);
            shareText.setText(getActivity().getString(2131558923));
        }
    }

    /**
     * Only an installed package updates enabled; otherwise the previous value, initially true, is
     * kept.
     */
    protected void updateEnabledState() {
        AppManager appManager = AppManager.getInstance(getActivity());
        if (!appInfos.isEmpty() && appManager.isInstalled(appInfos.get(0).getPackageName())) {
            enabled = AppManager.getInstance(getActivity()).isEnabled(appInfos.get(0).getPackageName());
        }
    }

    /**
     * Zeroes both the progress and the initial progress and restores the default resources; does
     * nothing before the bar exists.
     */
    public void resetProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setInitialProgress(0);
        progressBar.setProgressBackgroundResource(2131230899);
        progressBar.setProgressResource(2131231566);
    }

    private void showOpenButton() {
        installButton.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
    }

    private void showInstallButton() {
        openButton.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each view is null-checked because this can run before the type-6 bar is built. Views are
     * re-enabled here, so a branch that wants a disabled button must disable it after this call.
     * The image buttons and disabledButton are not touched.
     */
    private void hideAllButtons() {
        if (shareButton != null) {
            shareButton.setEnabled(true);
            shareButton.setVisibility(View.GONE);
        }

        if (pauseButton != null) {
            pauseButton.setEnabled(true);
            pauseButton.setVisibility(View.GONE);
        }

        if (cancelButton != null) {
            cancelButton.setEnabled(true);
            cancelButton.setVisibility(View.GONE);
        }

        if (resumeButton != null) {
            resumeButton.setEnabled(true);
            resumeButton.setVisibility(View.GONE);
        }

        if (installedButton != null) {
            installedButton.setEnabled(true);
            installedButton.setVisibility(View.GONE);
        }

        if (uninstallText != null) {
            uninstallText.setVisibility(View.GONE);
            uninstallText.setEnabled(true);
        }

        if (uninstallButton != null) {
            uninstallButton.setVisibility(View.GONE);
            uninstallButton.setEnabled(true);
        }
    }

    /**
     * finishing is true only for state 2: a zero progress resets the bar and centre text is shown.
     * Otherwise the delta marker is restored and progress is set, animated unless initProgress is
     * true. So onDownloadProgressed, which passes false, animates, while the state callbacks,
     * which pass true, jump.
     */
    private void updateProgressState(boolean initProgress, boolean finshing) {
        if (progressBar == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        float progress = DownloadManager.getInstance(getActivity()).getDownloadProgress(
                appInfos.get(0).getAppId());

        if (finshing) {
            if (progress == 0.0f) {
                resetProgress();
            }
            progressBar.setCenterText(getActivity().getResources().getText(2131559775).toString());
        } else {
            restoreInitialProgress();
            progressBar.setProgressAnimated(progress, !initProgress);
        }
    }

    /**
     * 恢复初始进度
     */
    private void restoreInitialProgress() {
        // A positive delta initial progress enables the initial-progress marker with its
        // resources; 0 or less disables it. The method reads progressBar without a null check.
        float initialProgress = DownloadManager.getInstance(getActivity())
                .getDeltaDownloadInitialProgress(appInfos.get(0).getAppId());
        if (initialProgress > 0) {
            progressBar.setInitialProgressEnabled(true);
            progressBar.setInitialProgress(initialProgress);
            progressBar.setProgressResource(2131231566);
            progressBar.setInitialProgressResource(2131230898);
        } else {
            progressBar.setInitialProgressEnabled(false);
        }
    }

    /**
     * Reads the first app's current download state and applies it; an empty appInfos ends here.
     */
    private void refreshState(boolean initProgress) {
        if (appInfos.isEmpty()) {
            return;
        }
        long appId = appInfos.get(0).getAppId();
        Integer downloadState = DownloadManager.getInstance(getActivity()).getDownloadState(
                appId);
        Logger.d(">>>> refreshState initProgress:" + initProgress + " downloadState:"
                + downloadState + " appId:" + appId);

        applyDownloadState(downloadState, initProgress);
    }

    @Override
    public void onShareResult(int itemId, int state) {
        // Logs the share result with its state before the base class handles it.
        logClickEvent("BK_WEB_CONTENT_SHARE_OK", state);
        super.onShareResult(itemId, state);
    }

    @Override
    public void onActionItemClick(View v) {
        // The clicked view's tag carries its ActionItem. Every id other than share goes to the
        // base class, and -7 first resets initialized.
        ActionItem item = (ActionItem) v.getTag();
        if (item.getId() != 2131297526) {
            if (item.getId() == -7) {
                initialized = false;
            }
            super.onActionItemClick(v);
        } else {
            // 分享
            if (type == 5) {
                // Only type 5 logs the share click and sets the SMS text, a fixed prefix followed
                // by the custom title and the share suffix.
                logClickEvent("BK_WEB_CONTENT_SHARE", 1);
                shareHelper.setShareSMSText("@ExampleStore" + customTitle + shareSuffix);
            }
            // Pushes the fields filled by parseShareInfo into the share flow, then closes the
            // menu.
            updateShareInfo(customTitle, shareLink, shareContent, shareSuffix, shareExtra);
            hideMenu();
        }
    }

    private void logClickEvent(final String id, final int state) {
        // The path is read on the calling thread, before the Runnable runs on TaskRunner2, so the
        // log keeps the path current at click time.
        final String path = StatsReporter.getPath();
        TaskRunner2.execute(new Runnable() {
            @Override
            public void run() {
                OnlineAnalysis task = new OnlineAnalysis(AreaListWebPageActivity.this);
                task.setInput(id, state);
                task.setPath(path);
                task.send();
            }
        });
    }

    @Override
    protected String getPageUrl() {
        // Types 5 and 7 and type 6 wrap url with the stored kpsid and different final arguments;
        // every other type loads url unchanged.
        switch (type) {
            case 5:
            case 7:
                return WebPageActivity.buildWebUrl(url, AppPrefs.getInstance(this).getKpsid(), "", 10);
            case 6:
                return WebPageActivity.buildWebUrl(url, AppPrefs.getInstance(this).getKpsid(), "", 11);
            default:
                return url;
        }
    }

    @Override
    protected String initViews() {
        return title;
    }

    @Override
    public int getDefaultBottomHeight() {
        // Type 6 uses the download bar's dimension; the others use the list row's, the same one
        // loadPage sends for those types.
        if (type == 6) {
            return getDimenPixelSize(2131165823);
        }
        return getDimenPixelSize(2131165737);
    }

    @Override
    protected void loadPage(String fullUrl) {
        // Runs on the first load and again after the -7 item resets initialized.
        if (!initialized) {
            if (type == 6) {
                // After a 1000 ms delay the page receives the bar height in dp, that is pixels
                // divided by density; for example 150 px at density 3.0 sends 50.
                this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        callJs("setBottomHeight", new Object[]{
                                (int) (getDimenPixelSize(2131165823) / getResources()
                                        .getDisplayMetrics().density)});
                    }
                }, 1000L);
            } else if (!StringUtils.isEmpty(packageName)) {
                // Types other than 6 send the row height only when a package name is known.
                this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        callJs("setBottomHeight", new Object[]{
                                (int) (getDimenPixelSize(2131165737) / getResources()
                                        .getDisplayMetrics().density)});
                    }
                }, 1000L);
            }
            // Reports the page URL and the current load error code with the stats path and
            // extraInfo.
            WebLoadCompleteRequest protocol = new WebLoadCompleteRequest(this);
            protocol.setPath(StatsReporter.getPath());
            protocol.setExtra(extraInfo);
            protocol.setInput(getPageUrl(), getLoadErrorCode()).send();
            initialized = true;
        }

        // Starts once per activity: loaded is set before the download is posted, so a later
        // loadPage does not repeat it. The first app must not already be installed as checked by
        // package and version code.
        if (autoDownload && !loaded.get() && appInfos.size() > 0) {
            final AppInfo info = appInfos.get(0);
            if ((info != null)
                    && !AppManager.getInstance(getApplicationContext()).isInstalled(
                    info.getPackageName(), info.getAppVersionCode(), true)) {
                loaded.set(true);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getInstance(getApplicationContext())
                                .checkAndDownload(getActivity(), info);
                    }
                });
            }
        }
    }

    /**
     * Fills the fields from the Intent. In launch mode the app is fetched from the server instead
     * of coming from EXTRA_DATA.
     */
    @Override
    protected void initExtras() {
        Intent intent = getIntent();
        AppInfo appInfo = (AppInfo) getIntent().getParcelableExtra("EXTRA_DATA");
        if (appInfo != null) {
            Logger.e("initParams appInfo != null");
            // Type 6 gives the parcelled app display type 7 and mark type 8 before it is stored.
            if (type == 6) {
                appInfo.setDisplayType(7);
                appInfo.setMarkType(8);
                Logger.e("appInfo " + appInfo);
            }
            appInfos = new ArrayList<AppInfo>(1);
            appInfos.add(appInfo);
        }

        title = intent.getStringExtra("EXTRA_TITLE");
        url = intent.getStringExtra("EXTRA_URL");
        if (type == 5) {
            // 本地配置文件中可指定调试用的页面地址
            try {
                // A missing file, or an empty or absent K_DEV_IVW_URL, keeps the Intent's url; any
                // exception is logged and also keeps it.
                final File file = new File(StorageDirs.selectAnzhiDirectory() + "az_invoke.properties");
                if (file.exists()) {
                    final Properties properties = new Properties();
                    properties.load(new FileInputStream(file));
                    final String address = properties.getProperty("K_DEV_IVW_URL", null);
                    if (!StringUtils.isEmpty(address)) {
                        url = address;
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        shareInfo = intent.getStringExtra("EXTRA_SHARE");
        parseShareInfo(shareInfo);

        boolean launchMode = intent.getBooleanExtra("EXTRA_LAUNCH", false);
        packageName = intent.getStringExtra("EXTRA_PACKAGENAME");
        // Falls back to the parcelled app's package only when no package extra was given.
        if (StringUtils.isEmpty(packageName) && appInfo != null) {
            packageName = appInfo.getPackageName();
        }
        extraAid = intent.getLongExtra("EXTRA_EXTRA_AID", 0L);
        previewInnerId = intent.getLongExtra("EXTRA_PREVIEW_INNER_ID", 0L);
        extraInfo = intent.getStringExtra("EXTRA_EXTRA_INFO");
        autoDownload = intent.getBooleanExtra("AUTO_DOWNLOAD", false);
        anchor = intent.getBooleanExtra("EXTRA_ANCHOR", false);
        Logger.e("extraInfo:" + extraInfo);
        addParams(new Object[]{type, title, url, packageName}); // 便于崩溃日志调试

        final String pkg = packageName;
        final StringBuilder builder = new StringBuilder();
        if (launchMode) {
            // Replaces any parcelled entry with an empty list, so until the fetch completes there
            // is no first app to read.
            appInfos = new ArrayList<AppInfo>(1);
            this.runOnUi(new Runnable() {
                @Override
                public void run() {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            GetAppInfoProtocol protocol = new GetAppInfoProtocol(AreaListWebPageActivity.this);
                            protocol.setPath(path);
                            protocol.setExtra(extraInfo);
                            // The request writes its response into builder, and the callback reads
                            // builder after the request finishes, so both share that one buffer.
                            protocol.setInput(2, pkg, extraAid).setOutput(builder).request();
                        }
                    }, new AsyncCallback() {
                        @Override
                        public void onDoneInBackground() {
                            try {
                                String data = builder.toString();
                                // Parses the response into a single AppInfo; a parse exception is
                                // printed and nothing is added to appInfos.
                                final AppInfo info = AppListProtocol.parseOneAppInfoCom(new JSONArray(data));
                                if (extraInfo != null) {
                                    Logger.e("AppextraInfo:" + info.getExtraInfo());
                                    info.setExtraInfo(extraInfo);
                                }
                                if (info != null) {
                                    Logger.e("initParams appInfo != null");
                                    appInfos.add(info);
                                    AreaListWebPageActivity.this.runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On the UI thread, type 5 fills the title icon and
                                            // name, and the adapter, if one exists, gets the
                                            // updated list.
                                            if (type == 5) {
                                                loadAppIcon(info.getAppName(), info.getIconUrl());
                                            }
                                            if (appListAdapter != null) {
                                                appListAdapter.setData(appInfos);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the shareInfo field. optString yields an empty string for missing keys, and the
     * SHARE_ICON value fills both shareLink and shareExtra. Malformed JSON is ignored and leaves
     * the share fields unchanged.
     */
    protected void parseShareInfo(String data) {
        if (!StringUtils.isEmpty(shareInfo)) {
            try {
                JSONObject json = new JSONObject(shareInfo);
                if (json != null) {
                    customTitle = json.optString("POST_TITLE");
                    shareContent = json.optString("SHAREPOST");
                    shareSuffix = json.optString("SHAREURL");
                    shareExtra = shareLink = json.optString("SHARE_ICON");
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Adds two methods the page can call. Both hop to the UI thread, because JavaScript bridge
     * calls arrive on a background thread.
     */
    @Override
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new AnzhiJavaScriptInterface(this) {
            @JavascriptInterface
            public void showBottomWithAppInfo() {
                // Checked again inside the Runnable because the view may change before the posted
                // code runs.
                if (AreaListWebPageActivity.this.getBottomCustomView() != null) {
                    AreaListWebPageActivity.this.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (AreaListWebPageActivity.this.getBottomCustomView() != null) {
                                AreaListWebPageActivity.this.getBottomCustomView().setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @JavascriptInterface
            public void disableAutoHideBottom() {
                // Stops scroll-driven hiding for the rest of this activity and shows the bottom
                // view at once.
                AreaListWebPageActivity.this.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        AreaListWebPageActivity.this.autoHideBottom = false;
                        if (AreaListWebPageActivity.this.getBottomCustomView() != null) {
                            AreaListWebPageActivity.this.getBottomCustomView().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
    }

    @Override
    public String getShareText(int itemId) {
        // For type 5, items 0 and 1 get the prefixed title and suffix, items 2, 3, 4 and 6 get
        // shareContent, and any other item uses the base text. For example item 3 returns
        // shareContent. Other types use the base text for every item.
        if (5 == type) {
            if (itemId != 6) {
                switch (itemId) {
                    case 0:
                    case 1:
                        return "@ExampleStore" + customTitle + shareSuffix;
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        return super.getShareText(itemId);
                }
            }
            return shareContent;
        }
        return super.getShareText(itemId);
    }

    protected void refreshOnUiThread(final boolean initProgress) {
        // Compares the current thread with the activity's UI thread id. On the UI thread it
        // refreshes directly; otherwise it posts the refresh and checks again that the first app
        // and the activity still exist.
        if (android.os.Process.myTid() == getActivity().getThreadId()) {
            refreshState(initProgress);
        } else {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (!appInfos.isEmpty() && appInfos.get(0) != null && getActivity() != null) {
                        refreshState(initProgress);
                    }
                }
            });
        }
    }

    /**
     * Hands the reply objects to the adapter on the UI thread; the adapter must exist, so this
     * fits types other than 6.
     */
    public void updateCommentReply(final AppCommentReplyInfo appCommentReplyInfo,
                                   final WebCommentReplyInfo webCommentReplyInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appListAdapter.setReplyInfo(appCommentReplyInfo, webCommentReplyInfo);
            }
        });
    }

    @Override
    public void onTabChanged(int currentTab, int previousTab, String animate, boolean alwaysShow) {
        // Only the type-6 bar is refreshed on a tab change.
        if (type == 6) {
            refreshOnUiThread(true);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        super.onDownloadCreated(info);
        // Only a download for this page's app refreshes the bar.
        if (type == 6 && info.getAid() == appInfos.get(0).getAppId()) {
            refreshOnUiThread(true);
        }
    }

    /**
     * Fills the type-5 title with the app name and loads its icon. A null name or URL does
     * nothing, and the title views must exist. The loader checks DrawableCache first, then a local
     * file named after the URL's hashCode, then downloads the image.
     */
    public void loadAppIcon(String icon, final String imageUrl) {
        if (icon == null || imageUrl == null) {
            return;
        }
        titleText.setText(icon);
        iconView.setDefaultResource(2131231293);
        AsyncImageLoader loader = AsyncImageLoader.getInstance(this);
        loader.load(imageUrl, new AsyncImageLoader.ImageLoader() {

            @Override
            public Drawable getCachedImage(Object key) {
                return DrawableCache.getDrawable(key);
            }

            @Override
            public Drawable loadInBackground(Object key) {
                String partialUrl = String.valueOf(key.hashCode());
                Drawable smallDrawable = AsyncImageLoader.loadLocalImage(getActivity(),
                        partialUrl, false, AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
                if (smallDrawable != null) {
                    return smallDrawable;
                }
                return AsyncImageLoader.downloadImage(getActivity(), partialUrl, (String) key,
                        false, AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
            }

            @Override
            public boolean onLoadStart(Object key) {
                // Only the URL passed to this call may start loading, which filters out keys for
                // other images.
                if (key.equals(imageUrl)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadComplete(Object key, final Drawable dr) {
                // A failed load leaves the default icon. A match is put in the cache, passed to
                // recycleSmallDrawable and set as the foreground.
                if (dr == null) {
                    return;
                }
                if (key.equals(imageUrl)) {
                    DrawableCache.putSmallDrawable(key, dr);
                    DrawableCache.recycleSmallDrawable(dr);
                    iconView.setForegroundDrawable(dr);
                }
            }
        });
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int state, int reason) {
        super.onDownloadStateChanged(ids, state, reason);
        if (type == 6) {
            // With root quick install on, state 5 refreshes the bar for any id; otherwise each id
            // matching the app triggers a refresh.
            if (SettingsManager.getInstance(getActivity()).isRootQuickInstall()
                    && state == 5) {
                refreshOnUiThread(true);
                return;
            }
            for (long id : ids) {
                if (id == appInfos.get(0).getAppId()) {
                    refreshOnUiThread(true);
                }
            }
        }
    }

    @Override
    public void onDownloadProgressed(long id, long total, long cursor) {
        super.onDownloadProgressed(id, total, cursor);
        // Progress for this app refreshes with false, so the bar animates to the new value.
        if (type == 6 && id == appInfos.get(0).getAppId()) {
            refreshOnUiThread(false);
        }
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
        super.onDownloadDeleted(ids);
        // Deleting this app's download refreshes the bar, which then falls back to the installed
        // or not-installed view.
        if (type == 6) {
            for (long id : ids) {
                if (id == appInfos.get(0).getAppId()) {
                    refreshOnUiThread(true);
                }
            }
        }
    }

    @Override
    public void onPackageChanged(PackageInfo p, boolean afterDownload) {
        super.onPackageChanged(p, afterDownload);

        if (type == 6) {
            // A second callback with the same package name and version code is ignored; packages
            // other than this app are skipped too.
            if (installedPackage != null && p.packageName.equals(installedPackage.packageName)
                    && installedPackage.versionCode == p.versionCode) {
                return;
            }
            if (!appInfos.get(0).getPackageName().equals(p.packageName)) {
                return;
            }
            // enabled is updated before the refresh so cancelButton picks up the new value.
            updateEnabledState();
            if (appInfos.get(0).getPackageName().equals(p.packageName)) {
                // 重新设置按钮状态
                refreshOnUiThread(true);
            }
            // Recorded after the refresh so the next identical callback is dropped.
            installedPackage = p;
        }
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean enabled) {
        super.onPackageStateChanged(packageName, enabled);
        if (type == 6) {
            if (StringUtils.isEmpty(packageName)) {
                return;
            }

            // Clearing installedPackage for this package lets the next onPackageChanged for it run
            // even with the same version code.
            if (packageName.equals(appInfos.get(0).getPackageName())) {
                refreshOnUiThread(true);
            }

            if (installedPackage != null && packageName.equals(installedPackage.packageName)) {
                installedPackage = null;
            }
        }
    }

    @Override
    public void onInstallStart(long id) {
        // Refreshes the type-6 bar so it shows the disabled installing button.
        super.onInstallStart(id);
        if (type == 6) {
            refreshOnUiThread(true);
        }
    }

    @Override
    public void onInstallEnd(long id, boolean storeInvalidated) {
        super.onInstallEnd(id, storeInvalidated);
        // The bar is refreshed only when storeInvalidated is false.
        if (!storeInvalidated && type == 6) {
            refreshOnUiThread(true);
        }
    }

    @Override
    public void onInstallCancel(long id) {
        super.onInstallCancel(id);
        // A cancelled install refreshes the type-6 bar.
        if (type == 6) {
            refreshOnUiThread(true);
        }
    }

    @Override
    public void onItemSelected(int itemId) {

    }

    // 页面滚动超过阈值时显示底部栏，否则隐藏
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Skipped after the page disables auto-hide, and for types 5 and 7, whose bottom view is
        // not scroll-driven.
        if (!autoHideBottom) {
            return;
        }
        if (type == 5 || type == 7) {
            return;
        }
        if (scrollThreshold == -1) {
            // Half the space above the bottom view, computed once. For example, with a 1800 px
            // frame and a 150 px bar the threshold is 825: scrolling to 825 or below shows the
            // bar, and anything less hides it. A result of 0 or less is kept, and no toggling
            // happens after that.
            scrollThreshold = (getWebFrame().getHeight() - getBottomCustomView().getHeight()) / 2;
        }
        int diff2 = t - scrollThreshold;
        if (scrollThreshold > 0) {
            if (diff2 >= 0) {
                Logger.e("---onScrollScreen1---" + bottomShown);
                if (!bottomShown) {
                    // 评论栏显示时不显示底部栏
                    if (commentBar != null && commentBar.getVisibility() == View.VISIBLE) {
                        // bottomShown is left false, so a later scroll tries again once the
                        // comment bar is gone.
                        return;
                    }
                    bottomShown = true;
                    showBottomBar();
                    Logger.e("!! onScrollScreen mBottomCustomView.setVisibility(View.VISIBLE)");
                }
            } else {
                Logger.e("---onScrollScreen2---" + bottomShown);
                if (bottomShown) {
                    bottomShown = false;
                    hideBottomBar();
                    Logger.e("!! onScrollScreen mBottomCustomView.setVisibility(View.gone)");
                }
            }
        }
    }

    @Override
    protected boolean shouldShowBottomOnProgress() {
        // Returns false when a bottom view exists and type is not 5, 6 or 7, leaving its
        // visibility to the scroll logic; otherwise the base class decides.
        if (getBottomCustomView() != null && type != 6 && type != 5 && type != 7) {
            return false;
        }
        return super.shouldShowBottomOnProgress();
    }

    private void showBottomBar() {
        // Any running hide animation is cleared first. The view slides up from one view-height
        // below over 500 ms with deceleration, becomes visible when the animation starts and stays
        // in place through fillAfter.
        getBottomCustomView().clearAnimation();
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(500);
            showAnimation.setRepeatCount(0);
            showAnimation.setFillAfter(true);
            showAnimation.setInterpolator(new DecelerateInterpolator());
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getBottomCustomView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        getBottomCustomView().setAnimation(showAnimation);
        showAnimation.start();
    }

    private void hideBottomBar() {
        // Slides down by one view-height over 300 ms with acceleration and sets the view to GONE
        // when the animation ends.
        getBottomCustomView().clearAnimation();
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            hideAnimation.setDuration(300);
            hideAnimation.setRepeatCount(0);
            hideAnimation.setFillAfter(true);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getBottomCustomView().setVisibility(View.GONE);
                }
            });
        }
        getBottomCustomView().setAnimation(hideAnimation);
        hideAnimation.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        switch (requestCode) {
            // Request 27 comes from the account screen opened by a row click. On RESULT_OK the
            // phone-binding check runs, and then the reply box opens with the activity's replyInfo
            // and the adapter's reply fields.
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    MarketUtils.checkBindTel(AreaListWebPageActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ((WebPageBaseActivity) getActivity()).changeBottomViewVisible(
                                            View.VISIBLE,
                                            replyInfo,
                                            appListAdapter.replyInfo.getStatus(),
                                            appListAdapter.replyInfo.getLikes(),
                                            appListAdapter.replyInfo.getContent(),
                                            appListAdapter.replyInfo.getId(),
                                            replyInfo != null && replyInfo.getParentComment() != null ? replyInfo.getParentComment()
                                                    .getCommentId() : 0L, appListAdapter.replyInfo.getDate());
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCommentSuccess(String pageUrl, long paramaid, TaskSyncResult responseBody) {
        super.onCommentSuccess(pageUrl, paramaid, responseBody);
        // Notifies the preview comment list only when a preview id came with the Intent.
        if (previewInnerId != 0L) {
            PreviewCommentManager.getInstance(this).notifyCommentChanged(previewInnerId);
        }
    }

    /**
     * Returns this activity, so the many getActivity calls in this class refer to it directly.
     */
    private MarketBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getWebViewLayoutMode() {
        return 1;
    }

    @Override
    protected boolean canPullRefresh() {
        return true;
    }

}
