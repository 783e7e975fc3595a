/*
 * Hosts a web page inside a MarketWebViewLoadingFrame and wraps it with a title bar, an optional
 * header, a bottom comment bar and an optional custom bottom view, then passes events between the
 * page's JavaScript and native code. onCreate reads the intent headers, registers the download,
 * install and package listeners, and starts a LoadingFrame whose createContentView override calls
 * loadUrl2. The layout itself is built in initViews2, reached through createContentView3. The
 * chrome client treats the first progress report of at least 50 as "loaded", and the view client
 * handles errors, retries on a backup URL and routing of links. The comment target fields are set
 * by submitComment or changeBottomViewVisible and read by buildCommentRequest, while download,
 * install, share and login results reach the page through callJs or loadJavaScript.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketEditText;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.sina.weibo.sdk.api.TextObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AndroidVersion;
import com.priravan.market.persist.DataPref;
import unnamed.BackgroundExecutor;
import unnamed.PreviewCommentManager;
import unnamed.BubbleTagView;
import com.priravan.common.util.CommonUtils;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.net.HttpEngine;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.TaskSyncResult;
import com.priravan.market.control.ShareManager;
import unnamed.SoftCommentReplyTask;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StringUtils2;
import unnamed.TaskRunner2;
import unnamed.ThirdPartDownloadRequest;
import unnamed.TitleActionBar;

/**
 * <b>描述：WebView基类</b><br/>
 * <ul>
 * <li>
 * 此类需和{@link MarketWebViewLoadingFrame}配合使用.
 * </li>
 * <li>
 * 此类继承自{@link ActionBarActivity}
 * </li>
 * <li>实现了底部的评论栏，可通过{@link #changeBottomViewVisible}来隐藏或显示,通过实现{@link #onCommentSuccess}处理评论成功后的动作，</li>
 * <li>默认的化点击评论框会弹出键盘，并自动聚焦评论框</li>
 * <li>子类实现{@link #initViews}来返回每个页面对应的标题</li>
 * <li>子类实现{@link #loadPage}来加载页面</li>
 * </ul>
 */
public abstract class WebPageBaseActivity extends ActionBarActivity implements
        View.OnClickListener, AppManager.PackageChangeListener, MarketWebViewLoadingFrame.ReloadListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver, TitleActionBar.OnNavigationListener {

    /**
     * Extra tag attached to every comment request through setExtra; overwritten by each
     * submitComment or changeBottomViewVisible call, so a send uses whatever tag the latest of
     * those stored.
     */
    private String commentTag;
    /**
     * Reads the fields stored by the latest submitComment or changeBottomViewVisible call rather
     * than taking them as arguments, so one of those must run first. commentType 1 is a plain
     * comment on targetId, and 2 and 3 are replies filled from replyInfo. Any other type returns a
     * task whose params were never set.
     */
    private SoftCommentReplyTask buildCommentRequest(String contentTxt) {
        SoftCommentReplyTask contentTask = new SoftCommentReplyTask(this);
        AppManager am = AppManager.getInstance(this);
        String softName = "";
        Integer version = null;
        // Only sourceType 1 looks up the installed version code and app name for packageName; for
        // every other source softName stays "" and the version ends up 0.
        if (sourceType == 1) {
            version = am.getVersionCode(packageName);
            softName = am.getAppName(packageName);
        }
        // A null version, whether from the lookup or because the lookup was skipped, is sent as 0.
        if(version == null){
            version = 0;
        }
        switch (commentType) {
            case 1:
                contentTask.setParams(contentTxt, Long.valueOf(targetId), version, softName, 1, 0, sourceType);
                break;
            case 2:
            case 3: {
                // Reply level is 1 plus replyInfo's visibility, capped at 3: visibility 0 gives 1,
                // 1 gives 2, 2 gives 3, and 5 also gives 3. With no replyInfo the level stays 1.
                int replyLevel = 1;
                if (replyInfo != null) {
                    if (replyInfo.getVisibility() >= 3) {
                        replyLevel = 3;
                    } else {
                        replyLevel = 1 + replyInfo.getVisibility();
                    }
                }
                // Each argument taken from replyInfo has a default for a null replyInfo or null
                // device info: 0L for the device id, "" for the strings, false for the verified
                // flag and -1L for the comment id. A reply can therefore be sent with no reply
                // context at all.
                contentTask.setParams(contentTxt, Long.valueOf(targetId),
                        version, softName, replyLevel,
                        replyToId, replyInfo == null || replyInfo.getDeviceInfo() == null ? 0L
                                : replyInfo.getDeviceInfo().getId(),
                        replyInfo == null ? "" : replyInfo.getExtra(),
                        replyInfo == null ? "" : replyInfo.getDeviceInfo() == null ? ""
                                : replyInfo.getDeviceInfo().getAvatarUrl(),
                        replyInfo == null ? "" : replyInfo.getUserId(),
                        replyInfo == null ? ""
                                : replyInfo.getUserTag(),
                        replyInfo == null ? "" : replyInfo.getDeviceInfo() == null ? ""
                                : replyInfo.getDeviceInfo().getName(),
                        replyInfo == null ? "" : replyInfo.getUserName(), replyInfo == null ? false : replyInfo
                        .getDeviceInfo() == null ? false : replyInfo
                        .getDeviceInfo().isVerified(), replyInfo == null ? -1L : replyInfo.getCommentId(), sourceType, 4);
                break;
            }
            default:
                break;
        }
        return contentTask;
    }
    
    /**
     * Overridable hook used by the comment button path in onClick. submitComment calls
     * buildCommentRequest directly, so an override here does not change what submitComment sends.
     */
    protected SoftCommentReplyTask createCommentRequest(String contentTxt){
        return buildCommentRequest(contentTxt);
    }

    /**
     * Tells the page that a praise on targetId succeeded by calling its wapPraiseOk function with
     * that id.
     */
    public void notifyPraiseOk(long targetId) {
        callJs("wapPraiseOk", targetId);
    }
    public void notifyCommentOk() {
        callJs("wapCommentOK");
    }
    /**
     * Default action after a comment is accepted is only to notify the page. In the onClick path
     * this runs on the background executor, so an override that touches views has to post to the
     * UI thread itself.
     */
    protected void onCommentSuccess(String contentTxt, long commentId,
                                    final TaskSyncResult cb) {
        notifyCommentOk();
    }

    /**
     * Target of the next comment send; these are written by submitComment and
     * changeBottomViewVisible and read by buildCommentRequest.
     */
    private long targetId;
    private long replyToId;
    private int sourceType;
    private String packageName;
    private int commentType;
    /**
     * Stores the comment target, then sends the request on the calling thread, between showing and
     * dismissing the progress dialog. replyInfo is replaced only for reply types 2 and 3; for type
     * 1 the old value stays, but buildCommentRequest ignores it for that type. Code 200 shows a
     * toast and calls onCommentSuccess, 406 opens a dialog, and any other code shows nothing
     * beyond closing the progress dialog.
     */
    public void submitComment(final String contentTxt, final AppCommentReplyInfo info,
                              final long targetId, final int sourceType, final String packageName, final int commentType,
                              final long replyToId,final String commentTag) {
        this.targetId = targetId;
        this.replyToId = replyToId;
        this.sourceType = sourceType;
        this.packageName = packageName;
        this.commentType = commentType;
        this.commentTag = commentTag;
        switch (commentType) {
            case 2:
            case 3:
                this.replyInfo = info;
                break;
            default:
                break;
        }

        PreviewCommentManager.getInstance(this).showProgressDialog(
                WebPageBaseActivity.this);
        SoftCommentReplyTask commentTask = buildCommentRequest(contentTxt);
        commentTask.setPath(StatsReporter.getPath());
        commentTask.setExtra(this.commentTag);
        TaskSyncResult cb = new TaskSyncResult();
        StringBuilder temp = new StringBuilder();
        // prepare fills cb and temp before send. On 200 the text appended to temp is parsed with
        // Long.parseLong as the new comment id, so non-numeric text there would throw
        // NumberFormatException.
        int resultCode = commentTask
                .prepare(cb, temp).send();

        PreviewCommentManager.getInstance(this).dismissProgressDialog(
                WebPageBaseActivity.this);
        if (resultCode == 200) {
            showToast(getString(2131558771), Toast.LENGTH_SHORT);
            onCommentSuccess(contentTxt, Long.parseLong(temp.toString()), cb);

        } else if (resultCode == 406) {
            // The 406 dialog shows the text that cb.getTaskType() returns and has a single
            // positive button.
            MarketDialog.Builder contentDialoAction = new MarketDialog.Builder(
                    this);
            contentDialoAction
                    .setTextContent(cb.getTaskType())
                    .setTitle(2131558826)
                    .setPositiveButtonText(2131558755)
                    .setNegativeButtonVisible(false)
                    .setPositiveButtonListener(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Dialog id 54739763 is also used by the onClick send path, so
                                    // both dialogs register and dismiss under the same id.
                                    dismissManagedDialog(54739763);
                                }
                            });
            MarketDialog contentAction = contentDialoAction.create();

            registerDialog(54739763, contentAction);

        }
    }

    /**
     * The share fields below are written together by setShareInfo and updateShareInfo and read by
     * getShareText, getShareTitle and buildShareObject.
     */
    protected String customTitle;

    protected String shareLink;

    protected String shareContent;

    protected String shareSummary;

    protected String shareSuffix;

    protected String shareExtra;

    /**
     * Written on the UI thread by changeBottomViewVisible and read by buildCommentRequest on the
     * background executor in the onClick path; volatile makes the latest write visible to that
     * thread.
     */
    protected volatile AppCommentReplyInfo replyInfo = null;

    protected ShareManager shareHelper = null;

    protected ViewGroup pageLayout;

    protected MarketWebViewLoadingFrame webFrame;

    protected TextView titleView;

    /**
     * Bottom bar height in pixels. It is sent to the page through setBottomHeight after dividing
     * by display density, so the page gets dp: 144 px at density 3.0 becomes 48.
     */
    protected int bottomHeight;

    private AnzhiJavaScriptInterface jsInterface;

    /**
     * 0 means the page loaded cleanly; a negative WebView error code from onReceivedError blocks
     * title updates and makes back navigation leave the activity instead of walking page history.
     */
    private int loadErrorCode = 0;

    // 判断是否需要清除webview的history
    private boolean needClearHistory = false;

    // 当前页面的url
    protected String currentUrl;

    // 当前页面的初始url
    protected String sourceUrl;

    // 备用url
    private String backupUrl;

    /**
     * Set when initViews2 blocks network images; the first onPageFinished unblocks them once and
     * clears it.
     */
    private boolean blockImagesPending = false;

    /****************************************************************************************
     * <b>此常量表示从WEB（AnzhiJavaScriptInterface）发送请求的requestCode.</b><br/>
     */
    @BySDKLibInvoke
    public static final int REQUESTCODE_FROM_WEB = 0x1011;

    /**
     * Nonzero while the page reports an open floating window; back key and navigation then call
     * the page's onFloatWindowBackKeyPress instead of leaving or going back.
     */
    private int floatWindowCount = 0;

    private MyWebChromeClient chromeClient;

    /**
     * Value of the "Referer" entry of the EXTRA_HEADERS extra, or null when that extra is absent.
     */
    public String referer;

    public void setFloatWindowCount(int value) {
        this.floatWindowCount = value;
    }

    /**
     * Headers and subclass extras are read before super.onCreate. initPageLoader runs after the
     * listeners are registered, and its createContentView override calls loadUrl2 with
     * extraHeaders.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // 初始化头部参数
        readIntentHeaders();
        super.onCreate(savedInstanceState);
        registerListeners();
        initPageLoader();
        if (isTranslucentStatusEnabled()) {
            StatusBarHelper.prepare(this);
        }
        shareHelper = new ShareManager(this);
    }

    /**
     * Copy of the EXTRA_HEADERS extra, null when the intent has none; passed to loadUrl2 by every
     * page-loader run.
     */
    protected HashMap<String, String> extraHeaders;

    public HashMap<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    /**
     * Calls the page's resume hook each time the activity resumes; skipped once onDestroy has
     * cleared webFrame.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webFrame != null) {
            webFrame.callJavaScript("anzhiOnResume");
        }
    }

    /**
     * Returns null after onDestroy.
     */
    public MarketWebViewLoadingFrame getWebFrame() {
        return webFrame;

    }

    public View getBottomCustomView() {
        return bottomCustomView;
    }

    protected TitleActionBar titleBar;

    /** The page's title bar: the back and close views over the whole bar, and the title view in its middle. */
    protected class WebTitleBar extends TitleActionBar {
            public WebTitleBar() {
                super(WebPageBaseActivity.this);
            }

            @Override
            public View createView() {
                // With the action bar in use, the whole bar content is the back and close row
                // built by createCustomBottomView.
                if(isUseActionBar()){
                    return createCustomBottomView();
                }
                return super.createView();
            }

            @Override
            protected void onNavigationChanged(BubbleTagView oldView) {
                WebPageBaseActivity.this.onNavigationChanged(oldView);
            }

            @Override
            public View createTitleView() {
                // titleView is created only on this branch, so it stays null when isUseActionBar
                // is false; the methods that touch titleView check isUseActionBar or null first.
                if (isUseActionBar()) {
                    RelativeLayout layout = new RelativeLayout(
                            WebPageBaseActivity.this);
                    titleView = new TextView(WebPageBaseActivity.this);
                    titleView
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    activity.getDimenPixelSize(2131165294));
                    titleView.setMaxEms(8);
                    titleView.setSingleLine();
                    titleView.setText(getThemeString(2131559090));
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleparams
                            .addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setGravity(Gravity.CENTER); // centred within the box's padding, which keeps it clear of "Close"
                    layout.addView(titleView, titleparams);

                    return layout;
                } else {
                    return super.createTitleView();
                }
            }
    }

    @Override
    public ActionBar createActionBar() {
        // A fixed title from initViews is applied only when isTitleEnabled is false; with titles
        // enabled the page title arrives later through refreshTitle and updateTitle.
        titleBar = new WebTitleBar();
        if (!isTitleEnabled()){
            if (isUseActionBar()){
                titleView.setText(initViews());
            }else{
                titleBar.setTitle(initViews());
            }
        }
        // The refresh action is added unless the intent extra EXTRA_ACTIONBAR_REFRESH_SHOW is
        // explicitly false; it defaults to true.
        if(isUseActionBar() && getIntent().getBooleanExtra("EXTRA_ACTIONBAR_REFRESH_SHOW", true)){
            titleBar.addActionItem(createRefreshAction());
        }
        titleBar.setOnNavigationListener(this);
        titleBar.setActionVisibility(-4, View.GONE);
        titleBar.setActionVisibility(-1, View.GONE);

        return titleBar;
    }

    /**
     * Refresh action with id -7; onActionItemClick and setRefreshVisible match on that same id.
     */
    protected ActionItem createRefreshAction(){
        return new ActionItem(-7, -7, Integer.valueOf(2131231287), null, 2, null);
    }

    @Override
    public void onActionItemClick(View action) {

            // The refresh action reloads the WebView directly without going through
            // initPageLoader, so loadErrorCode is not reset here; the view client's onPageStarted
            // resets it unless an error was already handled.
            if (((ActionItem) action.getTag()).getId() == -7) {
                webFrame.getWebView().reload();
            } else {
                super.onActionItemClick(action);
            }

    }

    /**
     * Builds the left side of the title bar: an icon view that calls handleNavigateBack, which
     * steps back in page history when it can, and a text view that calls onBackClicked, which
     * leaves the activity. It also pads the title's box so the title stays clear of that text.
     */
    protected View createCustomBottomView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams cusomView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        Drawable itemLeft = getThemeDrawable(2131231304);
        itemLeft.setBounds(0, 0, itemLeft.getIntrinsicWidth(),
                itemLeft.getIntrinsicHeight());
        TextView leftTxt = new TextView(this);
        leftTxt.setCompoundDrawables(itemLeft, null, null, null);
        leftTxt.setBackgroundDrawable(getThemeDrawable(2131230807));
        // Left padding from a dimension resource and 4 dp on the right keep the icon off the bar
        // edge and close to the next view.
        leftTxt.setPadding(getDimenPixelSize(2131165290), 0,
                dpToPx(4.0F), 0);
        leftTxt.setGravity(Gravity.CENTER_VERTICAL);

        ll.addView(leftTxt, cusomView);
        leftTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleNavigateBack();
            }
        });

        TextView txt = new TextView(this);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setBackgroundDrawable(getThemeDrawable(2131230807));
        txt.setTextColor(getThemeColor(2131099679));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimenPixelSize(2131165294));
        txt.setSingleLine(true);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setText(getThemeString(2131559614));
        txt.setGravity(Gravity.CENTER_VERTICAL);
        // The title's box begins at the left view's edge, under this "Close": once laid out, its title is centred right of Close's right edge.
        ((View) titleView.getParent()).addOnLayoutChangeListener((box, l, t, r, b, ol, ot, or, ob) ->
                box.post(() -> box.setPadding(Math.max(0, txt.getRight() - box.getLeft()), 0, 0, 0)));
        // The close text always leaves the page, however deep the WebView history is.
        txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackClicked();
            }
        });
        ll.addView(txt, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ll;
    }

    /**
     * 当点击返回时调用 默认调用{@link #backAndFinish()}
     */
    protected void onBackClicked() {
        // Subclasses may override this to change what the close text does.
        backAndFinish();

    }

    /**
     * Appends the skin and source parameters to contentUrl and also updates hideNavBar through
     * parseCbmParam. Example: page.html becomes page.html?skinvc=6200&skinpkg=<skin
     * package>&azfrom=appstore&azmvc=6680, while page.html?a=1 gets "&skinvc=..." instead. A '?'
     * at index 0 does not count as a query, because the test is > 0.
     */
    protected StringBuilder buildPageUrl(final String contentUrl) {
        boolean isQuest = contentUrl != null && contentUrl.indexOf('?') > 0;

        parseCbmParam(contentUrl);

        // 在URL中增加主题包参数
        return new StringBuilder().append(contentUrl)
                .append(isQuest ? "&" : "?").append("skinvc=").append(6200)
                .append("&skinpkg=")
                .append(AppManager.getInstance(this).getSkinPackage()).append("&azfrom=")
                .append("appstore").append("&azmvc=")
                .append(6680);
    }

    /**
     * Convenience form that loads with no extra headers.
     */
    public void loadUrl3(final String aUrl, String newTitle) {
        loadUrl2(aUrl, newTitle, null);
    }

    /**
     * An empty aUrl reloads getPageUrl(), and an empty newTitle leaves the title alone. With post
     * data, currentUrl is posted as is, without the parameters from buildPageUrl or the extra
     * headers; without it, the built URL is loaded with extra unless isUrlDirectLoad is true.
     */
    public void loadUrl2(final String aUrl, String newTitle,
                         HashMap<String, String> extra) {
        if (StringUtils2.isEmpty(aUrl)) {
            currentUrl = getPageUrl();
        } else {
            currentUrl = aUrl;
        }

        if (!StringUtils2.isEmpty(newTitle))
            updateTitle(newTitle);

        byte[] postData = getPostData();

        if (webFrame != null && !TextUtils.isEmpty(currentUrl)) {
            String contentUrl = isUrlDirectLoad() ? currentUrl : buildPageUrl(
                    currentUrl).toString();

            // Marks the frame as not loaded so the chrome client treats the next progress report
            // of at least 50 as the first for this load.
            webFrame.setLoaded(false);
            if (postData == null) {
                webFrame.loadUrl(contentUrl, extra);
            } else {
                webFrame.postUrl(currentUrl, postData);
            }
        }
    }

    protected LoadingFrame pageLoader = null;

    /**
     * Also runs on every reload from the frame's error view, so each reload starts with
     * loadErrorCode reset to 0.
     */
    protected void initPageLoader() {
        loadErrorCode = 0;
        pageLoader = new LoadingFrame(this) {

            @Override
            public boolean loadContent(View view) {
                // Pull-to-refresh support is answered by the subclass through canPullRefresh.
                return canPullRefresh();
            }

            @Override
            public View createContentView() {
                // Returns no view of its own; the page content comes from webFrame, which
                // initViews2 already added to pageLayout.
                loadUrl2(null, null, extraHeaders);
                return null;
            }
        };
        pageLoader.load();
    }

    /**
     * Reads the cbm query parameter: "1" sets hideNavBar, which turns the back gesture off, and
     * "0" clears it. Any other value or no parameter keeps the current value, which starts as
     * true. Parse failures are ignored.
     */
    protected void parseCbmParam(String contentUrl) {
        Uri uri = Uri.parse(contentUrl);
        if (uri != null) {
            try {
                String str = uri.getQueryParameter("cbm");
                if (str != null && str.equals("1")) {
                    hideNavBar = true;
                } else if (str != null && str.equals("0")) {
                    hideNavBar = false;
                }
            } catch (Throwable e) {

            }
        }
    }

    protected void readIntentHeaders() {
        // Raw cast of the serializable extra. It is copied into a new typed map, and initExtras
        // runs whether or not headers were present.
        HashMap headers = (HashMap) getIntent().getSerializableExtra("EXTRA_HEADERS");
        if (headers != null) {
            extraHeaders = new HashMap<String, String>(headers);
            referer = extraHeaders.get("Referer");
        }
        initExtras();
    }

    /**
     * Called on the background executor with the WebView's current URL once progress first reaches
     * 50 for a load.
     */
    protected abstract void loadPage(final String url);

    /**
     * 是否可以上下拉刷新
     *
     * @return true表示可以上下拉刷新
     */
    protected abstract boolean canPullRefresh();

    /**
     * Used by loadUrl2 when it is given no URL, which is what every page-loader run does.
     */
    protected abstract String getPageUrl();

    /**
     * @return 页面对应的标题
     */
    protected abstract String initViews();

    protected abstract void initExtras();

    /**
     * true by default, so the back gesture is off until a URL carries cbm=0.
     */
    private boolean hideNavBar = true;

    @Override
    public boolean isBackGestureEnabled() {
        return !hideNavBar;
    }

    /**
     * Builds the whole layout, then hands back the root the base activity shows.
     */
    @Override
    public View createContentView3() {
        initViews2();
        return pageLayout;
    }

    /**
     * 用以用户对回复或评论进行时的 底部栏可见性，通过设置不可见，实现隐藏底部栏的功能。 底部栏对应的appcomment,appreply 被评论（回复）目标id
     */
    public void changeBottomViewVisible(int visibility,
                                        final AppCommentReplyInfo info, final long targetId,
                                        int sourceType, String packageName, int commentType,
                                        long replyToId,String commentTag) {
        // Marks the next focus loss of the comment box as expected, so the delayed focus check in
        // createCommentBar does not fold the bar back into the custom bottom view.
        focusConsumed = true;
        Logger2.error("!! changeBottomViewVisible visiblity " + visibility);
        this.targetId = targetId;
        this.replyToId = replyToId;
        this.sourceType = sourceType;
        this.packageName = packageName;
        this.commentType = commentType;
        this.commentTag = commentTag;
        // Type 1 focuses the box and opens the keyboard. Types 2 and 3 store replyInfo and set a
        // hint built from the replied device's name, or from "" when that name is missing; the
        // keyboard is opened only when a name exists. With no comment box, only replyInfo is
        // stored.
        switch (commentType) {
            case 1:
                if(commentEdit != null){
                    commentEdit.requestFocus();
                }
                showKeyboard(commentEdit);
                break;
            case 2:
            case 3:
                if (commentEdit == null) {
                    this.replyInfo = info;
                } else {
                    if (info == null || info.getDeviceInfo() == null
                            || StringUtils2.isEmpty(info.getDeviceInfo().getName())) {
                        this.replyInfo = info;
                        commentEdit.setHint(getString(2131559424, ""));
                        commentEdit.requestFocus();
                    } else {
                        this.replyInfo = info;
                        commentEdit.setHint(getString(2131559424,
                                this.replyInfo.getDeviceInfo().getName()));
                        commentEdit.requestFocus();
                        showKeyboard(commentEdit);
                    }

                }
                break;
            default:
                break;
        }

        if (commentBar != null) {
            commentBar.setVisibility(visibility);
        }
        // When the comment bar becomes visible its themed height replaces bottomHeight and the
        // custom bottom view is hidden, but the page is told the new height only at the next
        // onPageFinished. Any other visibility restores the default height, tells the page at once
        // in dp and shows the custom bottom view.
        if (visibility == View.VISIBLE) {
            bottomHeight = getThemeDimenPixelSize(2131166105);
            if (bottomCustomView != null) {
                bottomCustomView.setVisibility(View.GONE);
                Logger2.error("!! changeBottomViewVisible  mBottomCustomView.setVisibility(View.GONE) " + visibility);
            }
        } else {
            bottomHeight = getDefaultBottomHeight();
            callJs("setBottomHeight", (int) (bottomHeight / getResources()
                    .getDisplayMetrics().density));
            if (bottomCustomView != null) {
                bottomCustomView.setVisibility(View.VISIBLE);
                Logger2.error("!! changeBottomViewVisible mBottomCustomView.setVisibility(View.VISIBLE)");
            }
        }
    }

    private TextView wordCountView;

    private MarketEditText commentEdit;

    protected View commentBar;

    /**
     * Height used for the custom bottom view's layout params; WRAP_CONTENT unless a subclass
     * overrides it.
     */
    public int getBottomViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Subclasses return a view to enable the custom bottom bar; with null the comment bar is the
     * only bottom view.
     */
    protected View createBottomCustomView() {
        return null;
    }

    /**
     * When true, shouldOverrideUrlLoading checks the ot, title and sop query parameters to open
     * links in a new page.
     */
    protected boolean shouldInterceptUrl() {
        return false;
    }

    /**
     * 该函数的实现用以定义WebView和底部栏的布局方式
     *
     * @return integer
     *         1:title+webview+bottomview <br>
     *         0:title+bottomview+webview <br>
     * @see #initViews2()
     */
    protected int getWebViewLayoutMode() {
        // initViews2 adds the WebView only for 0 or 1; any other value leaves it out of the
        // layout.
        return 0;
    }

    /**
     * Lets a subclass keep the custom bottom view hidden when the page first reaches 50 percent
     * progress.
     */
    protected boolean shouldShowBottomOnProgress() {
        return true;
    }

    protected boolean isWebCacheEnabled() {
        return true;
    }

    /**
     * When true, the URL loads without the skin parameters and no JavaScript interface is
     * installed, so the download and install callbacks have nothing to forward to.
     */
    public boolean isUrlDirectLoad() {
        return false;
    }

    /**
     * Height of the header view in initViews2.
     */
    public int getTopHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * When false, the title comes only from initViews and page titles are ignored.
     */
    public boolean isTitleEnabled() {
        return true;
    }

    protected boolean isUseActionBar() {
        return true;
    }

    /**
     * Receives the title bar's navigation change; empty by default.
     */
    protected void onNavigationChanged(BubbleTagView view) {
    }

    protected View createHeaderView() {
        return null;
    }

    /**
     * Called on the UI thread just before the header is shown, once per load that reaches 50
     * percent progress.
     */
    protected void onHeaderAttached(View view) {
    }

    private View bottomCustomView;

    private View headerView;

    /**
     * Overridable through canGoBackInPage, which uses this to decide whether back walks page
     * history.
     */
    protected int getLoadErrorCode() {
        return loadErrorCode;
    }

    /**
     * Inflates the comment bar, wires the send button to onClick and stores the bar, count view
     * and edit box in fields. Input is capped at 300 characters and the remaining-count view
     * appears from 280.
     */
    private View createCommentBar() {
        final View commentView = this.inflateView(2131427475);
        commentView.findViewById(R.id.btn_write).setOnClickListener(this);
        wordCountView = (TextView) commentView.findViewById(R.id.txt_count);
        commentEdit = (MarketEditText) commentView.findViewById(R.id.edit_comment);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                Logger2.error("!! onFocusChange hasFocus "
                        + hasFocus + ", isConsumed " + focusConsumed);
                // The decision is delayed 300 ms and reads imeBackPressed and focusConsumed when
                // it runs, not when focus changed, so an IME back or a changeBottomViewVisible
                // call within that window affects the outcome.
                postDelayed2(new Runnable() {
                                 @Override
                                 public void run() {
                                     Logger2.error("!! onFocusChange delay  isConsumed " + focusConsumed);
                                     // Gaining focus or an IME back clears focusConsumed. A loss
                                     // nobody claimed moves focus to edit_indicator, hides the
                                     // keyboard and swaps back to the custom bottom view; a
                                     // claimed loss only clears the flag, so only one loss is
                                     // skipped.
                                     if (hasFocus || imeBackPressed){
                                         focusConsumed = false;
                                     } else {
                                         if (!focusConsumed) {
                                             commentView.findViewById(R.id.edit_indicator).requestFocus();
                                             hideKeyboard();
                                             showCustomBottomView();
                                         } else {
                                             focusConsumed = false;
                                         }
                                     }

                                 }
                             }

                        , 300L);
                // Cleared right after scheduling, so the delayed check sees only an IME back that
                // arrives during its 300 ms window.
                imeBackPressed = false;


            }
        });
        commentEdit.setPreImeBackListener(new MarketEditText.PreImeBackListener() {

            @Override
            public void onPreImeBack(TextView textView) {
                // Posted so the flag and bottom view change run after the current key handling.
                post2(new Runnable() {
                    @Override
                    public void run() {
                        imeBackPressed = true;
                        showCustomBottomView();

                    }
                });

            }
        });
        // The filter enforces the 300 limit that the counter below counts down from.
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The counter shows remaining characters from 280 up: 290 characters shows 10
                // left. Empty text leaves the counter as it was; onClick hides it after each send.
                if (s.length() >= 1) {
                    if (s.length() >= 280) {
                        wordCountView.setText(String.format(
                                getString(2131558759), 300
                                - s.length()));
                        wordCountView.setVisibility(View.VISIBLE);
                    } else {
                        wordCountView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {

            }
        });

        commentBar = commentView;
        return commentView;
    }

    /**
     * Does nothing without a custom bottom view, so the comment bar then stays as it is. Otherwise
     * it restores the default height, tells the page in dp and replaces the comment bar with the
     * custom view.
     */
    protected void showCustomBottomView() {
        if (bottomCustomView != null) {
            bottomHeight = getDefaultBottomHeight();

            callJs("setBottomHeight", (int) (bottomHeight / getResources()
                    .getDisplayMetrics().density));
            bottomCustomView.setVisibility(View.VISIBLE);

            Logger2.error("!! changeCustomBottomVisible mBottomCustomView.setVisibility(View.VISIBLE)");

            if (commentBar != null) {
                commentBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The casts pick the observer interfaces this activity implements; unregisterListeners in
     * onDestroy removes the same three registrations.
     */
    protected void registerListeners() {
        DownloadManager.getInstance(this).registerDownloadObserver((DownloadManager.DownloadObserver) this);
        AppManager.getInstance(this).addPackageChangeListener((AppManager.PackageChangeListener) this);
        DownloadManager.getInstance(this).registerInstallObserver((DownloadManager.InstallObserver) this);
    }

    protected void unregisterListeners() {
        DownloadManager.getInstance(this).unregisterDownloadObserver((DownloadManager.DownloadObserver) this);
        AppManager.getInstance(this).removePackageChangeListener((AppManager.PackageChangeListener) this);
        DownloadManager.getInstance(this).unregisterInstallObserver((DownloadManager.InstallObserver) this);
    }

    /**
     * Creates the web frame, installs the JavaScript interface unless direct load is on, blocks
     * network images, then creates the comment bar, custom bottom view and header. Children are
     * added in this order: header, WebView for mode 1, comment bar, custom bottom view, WebView
     * for mode 0, and later children of a RelativeLayout draw over earlier ones.
     */
    protected void initViews2() {
        pageLayout = new RelativeLayout(this);
        webFrame = new MarketWebViewLoadingFrame(this) {
            @Override
            public WebChromeClient getWebChromeClient() {
                // A new chrome client is created and kept in chromeClient each time the frame asks
                // for one.
                chromeClient = new MyWebChromeClient(WebPageBaseActivity.this);
                return chromeClient;
            }

            @Override
            public WebViewClient getWebViewClient() {
                return new WebPageViewClient(WebPageBaseActivity.this);
            }

            @Override
            public int getWebViewCacheMode() {
                // isWebCacheEnabled false makes every load skip the cache.
                return isWebCacheEnabled() ? WebSettings.LOAD_DEFAULT
                        : WebSettings.LOAD_NO_CACHE;
            }

            @Override
            public DownloadListener createDownloadListener(WebView webView) {
                // Uses the application context so download intents started by the listener do not
                // hold this activity.
                return new WebDownloadListener(getApplicationContext(), webView);
            }
        };

        if (!isUrlDirectLoad()) {
            jsInterface = createJavaScriptInterface();
            webFrame.setJavaScriptInterface(jsInterface);
        }

        webFrame.setOnReloadListener(this);

        // Images load automatically only where AndroidVersion allows it; otherwise onPageFinished
        // turns automatic loading on after the first page.
        if (AndroidVersion.supportsAutoImageLoad()) {
            webFrame.getWebView().getSettings().setLoadsImagesAutomatically(true);
        } else {
            webFrame.getWebView().getSettings().setLoadsImagesAutomatically(false);
        }

        // Network images stay blocked until the first onPageFinished, so text is shown before
        // images are fetched.
        webFrame.getWebView().getSettings().setBlockNetworkImage(true);
        blockImagesPending = true;


        // The return value is unused because createCommentBar also stores the view in commentBar.
        createCommentBar();

        bottomCustomView = createBottomCustomView();
        if (bottomCustomView != null) {
            // Fixed ids let the RelativeLayout rules below refer to these views.
            bottomCustomView.setId(2131298039);
        }

        headerView = createHeaderView();
        int topId = 0;
        if (headerView != null) {
            headerView.setId(2131298041);
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getTopHeight());
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The header stays hidden until a load reaches 50 percent progress and
            // onHeaderAttached has run.
            headerView.setVisibility(View.GONE);
            pageLayout.addView(headerView, headerParams);

            topId = headerView.getId();
        }

        if (getWebViewLayoutMode() == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (topId != 0) {
                params.addRule(RelativeLayout.BELOW, topId);
            }
            pageLayout.addView(webFrame, params);
        }

        if (commentBar != null) {
            RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The comment bar starts hidden and appears through changeBottomViewVisible or the
            // progress handler.
            commentBar.setVisibility(View.GONE);
            pageLayout.addView(commentBar, commentParams);
        }

        int bottomId = 0;
        if (bottomCustomView != null) {
            // With a custom bottom view the page starts with the default height reserved;
            // onPageFinished reports it.
            bottomHeight = getDefaultBottomHeight();
            RelativeLayout.LayoutParams bottomViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getBottomViewHeight());
            bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomCustomView.setVisibility(View.GONE);
            pageLayout.addView(bottomCustomView, bottomViewParams);
            bottomId = bottomCustomView.getId();
        }

        if (getWebViewLayoutMode() == 0) {
            RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // In mode 0 the WebView ends above the custom bottom view when one exists, and fills
            // the layout otherwise.
            if (bottomId != 0) {
                webLp.addRule(RelativeLayout.ABOVE, bottomId);
            }
            pageLayout.addView(webFrame, webLp);
        }
    }

    /**
     * Default bottom height in pixels from a dimension resource; converted to dp before it goes to
     * the page.
     */
    public int getDefaultBottomHeight() {
        return getDimenPixelSize(2131165308);
    }

    /**
     * Called by the frame's reload action; it rebuilds the page loader, which resets loadErrorCode
     * and reloads the page from getPageUrl.
     */
    @Override
    public void onReloadUrl() {
        initPageLoader();
    }

    /**
     * 显示loading界面。
     */
    public void showLoading() {

        if (webFrame != null) {
            if (MarketApplication.isUiThread()) {
                setTitleRes(2131559090);
            } else {
                post2(new Runnable() {
                    @Override
                    public void run() {
                        setTitleRes(2131559090);
                    }
                });
            }
            webFrame.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed first so no download or install event reaches a dying page. The
        // WebView is detached, stopped, stripped of JavaScript and clients, and destroyed;
        // webFrame is then cleared, so later callbacks stop at their null checks.
        super.onDestroy();
        unregisterListeners();
        if (webFrame != null) {
            pageLayout.removeView(webFrame);
            ViewParent vp = webFrame.getWebView().getParent();
            if (vp != null) {
                ViewGroup vg = (ViewGroup) vp;
                vg.removeView(webFrame.getWebView());
            }

            webFrame.getWebView().stopLoading();
            webFrame.getWebView().getSettings().setJavaScriptEnabled(false);
            webFrame.getWebView().setWebViewClient(null);
            webFrame.getWebView().setWebChromeClient(null);
            webFrame.getWebView().setDownloadListener(null);
            webFrame.getWebView().removeAllViews();
            webFrame.getWebView().destroy();
            webFrame = null;
        }
    }

    /**
     * 使用WebView的web页面必须创建该对象，如需自定义可重写该方法
     *
     * @return {@link AnzhiJavaScriptInterface}
     */
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        // Only used when isUrlDirectLoad is false.
        return new AnzhiJavaScriptInterface(this);
    }

    /**
     * 获取源页面url
     *
     * @return {@link String}
     */
    public String getSourceUrl() {
        // sourceUrl is never assigned in this class, so this returns null unless a subclass sets
        // it.
        return sourceUrl;
    }

    /**
     * Runs on the background executor from onReceivedError. It switches only when the failing URL
     * starts with currentUrl, currentUrl starts with getFallbackUrl() and a secondary URL exists;
     * with the default fallback "" the second test always passes. Example: currentUrl page.html
     * and failing URL page.html?skinvc=6200&... match, since only parameters were appended. The
     * secondary URL is resolved through HttpEngine, and a non-empty result triggers history
     * clearing and a reload.
     */
    protected boolean retryBackupUrl(String url) {
        Logger2.error("retryUseBakUrl: " + url + "," + currentUrl);
        boolean use = false;
        if (url.startsWith(currentUrl)) {
            String fallbackUrl = getFallbackUrl();
            String secondaryUrl = getSecondaryUrl();
            if (currentUrl.startsWith(fallbackUrl)
                    && !StringUtils2.isEmpty(secondaryUrl)) {
                backupUrl = HttpEngine.getInstance(getApplicationContext())
                        .getRedirectUrl(secondaryUrl);
                if (!StringUtils2.isEmpty(backupUrl)) {
                    use = true;
                    needClearHistory = true;
                    showLoading();
                }
            }
        }
        return use;
    }

    /**
     * Prefers the resolved backup URL and falls back to getFallbackUrl() until a retry has
     * produced one.
     */
    protected final String getRetryUrl() {
        return StringUtils2.isEmpty(backupUrl) ? getFallbackUrl() : backupUrl;
    }

    /**
     * 获取备用URL
     *
     * @return {@link String}
     */
    protected String getFallbackUrl() {
        // Empty by default; see retryBackupUrl for how the empty value matches every URL.
        return "";
    }

    /**
     * When empty, onReceivedError skips the backup retry and shows the error view at once.
     */
    protected String getSecondaryUrl() {
        return "";
    }

    public byte[] getPostData() {
        // A non-null result makes loadUrl2 POST to currentUrl instead of loading it.
        return null;
    }

    public class MyWebChromeClient extends MarketWebViewLoadingFrame.AnzhiWebChromeClient {

        private WebView currentWebView;

        public MyWebChromeClient(WebPageBaseActivity activity) {
            super(activity);
        }

        /**
         * Only the first report of at least 50 for each load does any work: it needs isLoaded
         * false and then sets it true. With reports 10, 60, 100, only 60 acts, and 100 returns
         * early.
         */
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            currentWebView = view;
            if (newProgress >= 50) {
                if (!(webFrame != null && !webFrame.isLoaded())) {
                    return;
                }

                webFrame.setLoaded(true);
                // After an error or while the network is disabled the frame is still marked
                // loaded, but the WebView is not shown, loadPage is not called and the bottom
                // views are not changed.
                if (loadErrorCode == 0 && !MarketApplication.isNetworkDisabled()) {
                    webFrame.showWebView();
                    // Clears history once after a backup-URL switch so back does not return to the
                    // failed page.
                    if (needClearHistory) {
                        webFrame.getWebView().clearHistory();
                        needClearHistory = false;
                    }

                    final String url = view.getUrl();

                    // loadPage gets the URL read on the UI thread and runs on the background
                    // executor; loadErrorCode is reset to 0 after it returns.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadPage(url);
                            loadErrorCode = 0;
                        }
                    });

                    // Posted so the bottom bar changes run on the UI thread after this callback.
                    // With a custom bottom view, that view is shown when
                    // shouldShowBottomOnProgress allows it and the comment bar is hidden; for a
                    // SpecialSubDetailNewWapActivity without one, the comment bar's themed height
                    // is taken and the bar is made INVISIBLE, keeping its space.
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomCustomView != null
                                    || WebPageBaseActivity.this instanceof SpecialSubDetailNewWapActivity){
                                if (bottomCustomView != null) {
                                    if (shouldShowBottomOnProgress())
                                        bottomCustomView.setVisibility(View.VISIBLE);
                                    commentBar.setVisibility(View.GONE);
                                } else {
                                    bottomHeight = getThemeDimenPixelSize(2131166105);
                                    if (WebPageBaseActivity.this instanceof SpecialSubDetailNewWapActivity) {
                                        commentBar.setVisibility(View.INVISIBLE);
                                    } else {
                                        commentBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            if (headerView != null) {
                                onHeaderAttached(headerView);
                                headerView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }
        }

        /**
         * Every title the page reports is passed on; refreshTitle drops it while a load error is
         * recorded.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            currentWebView = view;
            Logger2.error(this + ",onReceivedTitle() title=" + title);

            refreshTitle(title, 1);
        }

    }

    /**
     * Tracks load start, finish and errors, routes every link, and retries cache misses and failed
     * URLs.
     */
    class WebPageViewClient extends WebViewClient {
        /**
         * Once this client has shown an error, onPageStarted stops resetting loadErrorCode; a
         * fresh loader or loadPage run can still reset it.
         */
        private boolean errorHandled = false;

        public WebPageViewClient(Context context) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger2.error(",onPageStarted() " + url);

            if (!errorHandled) {
                loadErrorCode = 0;
            }
            // The refresh action is hidden while a page loads and shown again in onPageFinished.
            setRefreshVisible(false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns automatic image loading on after the first finished page for platforms where
            // initViews2 left it off.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            if (blockImagesPending) {
                view.getSettings().setBlockNetworkImage(false);
                blockImagesPending = false;
            }

            super.onPageFinished(view, url);
            Logger2.error(",onPageFinished() url=" + url);
            // Also reads the finished page's title, so it is applied even if onReceivedTitle never
            // fired.
            onPageTitleReceived(view.getTitle());
            setRefreshVisible(true);

            // Each finished page gets the current bottomHeight in dp, covering height changes made
            // while the page was loading.
            callJs("setBottomHeight",
                    (int) (bottomHeight / getResources().getDisplayMetrics().density));
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            Logger2.error("onFormResubmission() resend" + resend + ", dontResend "
                    + dontResend);
            // Form resubmission is always accepted without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            Logger2.error("doUpdateVisitedHistory() url=" + url + ", isReload "
                    + isReload);

            // Pairs with the cache-miss case in onReceivedError: when the failed URL enters
            // history it is reloaded once and then forgotten.
            if (url.equals(retryUrl)) {
                Logger2.error("onReceivedError reload  url " + view.getUrl());
                webFrame.getWebView().reload();
                retryUrl = null;
            }
        }

        /**
         * URL that failed with net::ERR_CACHE_MISS, waiting for doUpdateVisitedHistory to reload
         * it.
         */
        String retryUrl = null;

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                                    final String description, final String failingUrl) {

            // Only negative codes are recorded; a cache miss is not treated as an error and puts
            // the loading view back instead.
            if (errorCode < 0) {
                if ("net::ERR_CACHE_MISS".equals(description)) {
                    Logger2.error("errorCode " + errorCode
                            + " onReceivedError ignore ERR_CACHE_MISS! " + failingUrl);
                    // 记下失败的url，在doUpdateVisitedHistory中重新加载
                    retryUrl = failingUrl;
                    if (webFrame != null) {
                        webFrame.setLoaded(false);
                        webFrame.showLoadingView();
                    }
                    return;
                }
                loadErrorCode = errorCode;
            }

            final String url = view.getUrl();
            String secUrl = getSecondaryUrl();
            // needClearHistory true means a backup switch has just happened, so a second failure
            // shows the error view at once instead of retrying again. Without a current URL or a
            // secondary URL the error view is also shown at once.
            if (!StringUtils2.isEmpty(url) && !StringUtils2.isEmpty(secUrl)
                    && !needClearHistory) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The redirect lookup inside retryBackupUrl runs here off the UI thread;
                        // if it switches URLs the error is dropped, otherwise the error view is
                        // posted to the UI thread.
                        boolean isBackupUrl = retryBackupUrl(url);
                        if (isBackupUrl)
                            return;
                        post2(new Runnable() {
                            @Override
                            public void run() {
                                errorHandled = true;
                                WebPageViewClient.super.onReceivedError(view, errorCode, description,
                                        failingUrl);
                                Logger2.error("errorCode " + errorCode
                                        + " onReceivedError " + description + ","
                                        + failingUrl);

                                setTitleRes(2131559089);
                                if (webFrame != null) {
                                    webFrame.showErrorView();
                                }
                            }
                        });
                    }

                });
            } else {
                errorHandled = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.error("errorCode " + errorCode + " onReceivedError "
                        + description + "," + failingUrl);

                setTitleRes(2131559089);
                if (webFrame != null) {
                    webFrame.showErrorView();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时不继续加载
            if (handler != null)
                handler.cancel();
        }

        /**
         * Every URL is handled here and true is always returned, so the WebView never navigates on
         * its own. http and https are loaded back into the same WebView, and any other scheme goes
         * to an ACTION_VIEW intent.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger2.error("shouldOverrideUrlLoading " + url);

            if (shouldInterceptUrl()) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null && !uri.isOpaque()) {
                        String ot = uri.getQueryParameter("ot");
                        String title = uri.getQueryParameter("title");
                        String sop = uri.getQueryParameter("sop");
                        // With interception on, ot=1 opens the URL in a new WebPageActivity with
                        // the title parameter as its title; sop=1 also asks for portrait. Other ot
                        // values, and failures while parsing, continue with normal handling.
                        if (ot != null) {
                            if ("1".equals(ot)) {
                                Intent webIntent = new Intent(WebPageBaseActivity.this,
                                        WebPageActivity.class);
                                webIntent.putExtra("EXTRA_URL", url);
                                webIntent.putExtra("EXTRA_NEED_LOAD_BOTTOMNAV", true);
                                if (sop != null && "1".equals(sop)) {
                                    webIntent.putExtra("EXTRA_SCREEN_ORIENTATION",
                                            Configuration.ORIENTATION_PORTRAIT);
                                }
                                webIntent.putExtra("EXTRA_TITLE", title);
                                startActivity(webIntent);
                                return true;
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.logException(t);
                }
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (webView != null) {

                    try {
                        // Links with anZhiReferer=1 are loaded with a fixed Referer header; a
                        // parse failure falls back to a plain load.
                        if ("1".equals(Uri.parse(url).getQueryParameter("anZhiReferer"))) {//重定向中转的url
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", "http://www.appstore.example");
                            webView.loadUrl(url, extraHeaders);
                        } else {
                            webView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        webView.loadUrl(url);
                    }

                }
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tries once from this activity's task; on failure it retries with
                // FLAG_ACTIVITY_NEW_TASK, and a second failure is only logged.
                try {
                    startActivity(intent);
                } catch (Throwable e) {
                    Logger2.logException(e);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Throwable e1) {
                        Logger2.logException(e);
                    }

                }

            }
            return true;
        }
    }

    /**
     * Called from onPageFinished with the document title.
     */
    public void onPageTitleReceived(String newTitle) {
        refreshTitle(newTitle, 1);

    }

    /**
     * Sets the title through titleBar. An empty title, a recorded error or a disabled network
     * brings back the initViews title instead; titles are ignored entirely while isTitleEnabled is
     * false.
     */
    public void updateTitle(String newTitle) {
        if (!isTitleEnabled())
            return;
        if (!TextUtils.isEmpty(newTitle) && !(loadErrorCode < 0)
                && !MarketApplication.isNetworkDisabled()) {
            titleBar.setTitle(newTitle);
        } else {
            titleBar.setTitle(initViews());
        }
    }

    /**
     * from only selects the log message. The title changes only when it is non-empty and no error
     * is recorded, and the view is skipped when it already shows the same text.
     */
    public void refreshTitle(String newTitle, int from) {
        if (from == 0) {
            Logger2.error("refreshTitle pageLoadComple newTitle=" + newTitle);
        } else {
            Logger2.error("refreshTitle titleReciver newTitle=" + newTitle);
        }
        if (!isTitleEnabled())
            return;
        if (!TextUtils.isEmpty(newTitle) && loadErrorCode == 0) {

            if (titleView == null
                    || !titleView.getText().equals(newTitle)) {
                if (isUseActionBar()) {
                    titleView.setText(newTitle);
                } else {
                    titleBar.setTitle(newTitle);
                }
            }
        }
    }

    /**
     * Only changes the custom titleView, so without the action bar the loading and error titles
     * are not shown.
     */
    private void setTitleRes(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * The suffix is appended with no separator, so callers include any leading space themselves.
     */
    protected void appendUserAgent(String suffix) {
        if (!StringUtils2.isEmpty(suffix) && webFrame != null && webFrame.getWebView() != null) {
            webFrame.getWebView().getSettings().setUserAgentString(
                    webFrame.getWebView().getSettings().getUserAgentString() + suffix);
        }
    }

    /**
     * Empty values are ignored and the WebView keeps its current user agent.
     */
    protected void setUserAgent(String userAgent) {
        if (!StringUtils2.isEmpty(userAgent) && webFrame != null && webFrame.getWebView() != null) {
            webFrame.getWebView().getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Observer callbacks are posted to the UI thread. Only downloads the page registered through
     * the JavaScript interface are forwarded, and nothing is forwarded after onDestroy.
     */
    @Override
    public void onDownloadCreated(final DownloadInfo info) {
        post2(new Runnable() {

            @Override
            public void run() {
                if (webFrame != null && jsInterface != null
                        && jsInterface.hasRegisterDownloadObsever(info.getAid())) {
                    webFrame.loadJavaScript("javascript:onDownloadCreated(" + info.getAid()

                            + ")");
                }

            }
        });

    }

    @Override
    public void onDownloadStateChanged(final long ids[], final int newState,
                                  int oldState) {
        Logger2.error("onDownloadStateChanged newState " + newState);
        post2(new Runnable() {

            @Override
            public void run() {
                // Each id in a batch is checked and forwarded on its own, so the page sees only
                // the ids it registered.
                for (int i = 0; i < ids.length; i++) {
                    if (webFrame != null && jsInterface != null

                            && jsInterface
							.hasRegisterDownloadObsever(ids[i])) {
                        webFrame.loadJavaScript("javascript:onDownloadStateChanged("
                                + ids[i] + ", " + newState + ")");
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProgressed(final long id, final long done, final long total) {
        post2(new Runnable() {

            @Override
            public void run() {
                // Progress goes to the page only when the page asked for progress as well as
                // registering the id.
                if (webFrame != null && jsInterface != null

                        && jsInterface.hasRegisterDownloadObsever(id)

                        && jsInterface.isShowProgess()) {
                    webFrame.loadJavaScript("javascript:onDownloadProgressed(" + id
                            + ", " + done + ", " + total + ")");
                }

            }
        });

    }

    @Override
    public void onDownloadDeleted(final long[] ids) {
        post2(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < ids.length; i++) {
                    if (webFrame != null && jsInterface != null

                            && jsInterface

							.hasRegisterDownloadObsever(ids[i])) {
                        webFrame.loadJavaScript("javascript:onDownloadDeleted("
                                + ids[i] + ")");
                    }
                }
            }
        });

    }

    @Override
    public void onPackageChanged(final PackageInfo pkg, boolean added) {
        // Forwarded when the page registered an install observer for this package name.
        post2(new Runnable() {

            @Override
            public void run() {
                if (webFrame != null

                        && webFrame.getWebView() != null

                        && jsInterface != null

                        && jsInterface.hasRegisterInstallObserver(pkg.packageName)) {
                    webFrame.getWebView().loadUrl(
                            "javascript:onInstalled('" + pkg.packageName+ "')");
                }
            }

        });

    }

    /**
     * Safe to call after onDestroy: it does nothing once webFrame is null.
     */
    public void callJs(String fun, Object... params) {
        if (this.webFrame != null) {
            webFrame.callJavaScript(fun, params);
        }
    }

    /**
     * The install callbacks match on download ids registered as download observers, not on package
     * names.
     */
    @Override
    public void onInstallStart(final long id) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (webFrame != null
                        && webFrame.getWebView() != null
                        && jsInterface != null
                        && jsInterface.hasRegisterDownloadObsever(id)) {
                    webFrame.loadJavaScript("javascript:onAutoInstalling(" + id + ")");
                }
            }
        });
    }

    @Override
    public void onInstallEnd(final long id, final boolean success) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (webFrame != null
                        && webFrame.getWebView() != null
                        && jsInterface != null
                        && jsInterface.hasRegisterDownloadObsever(id)) {
                    int result = success ? 1 : 0;
                    webFrame.loadJavaScript("javascript:onAutoInstallEnd(" + id + "," + result + ")");
                }
            }
        });
    }

    @Override
    public void onInstallCancel(final long id) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (webFrame != null
                        && webFrame.getWebView() != null
                        && jsInterface != null
                        && jsInterface.hasRegisterDownloadObsever(id)) {
                    webFrame.loadJavaScript("javascript:onAutoInstallCancel(" + id + ")");
                }
            }
        });
    }

    /**
     * Set when back was pressed while the keyboard was open; read by the delayed focus check.
     */
    boolean imeBackPressed = false;

    /**
     * Set by changeBottomViewVisible so one focus loss of the comment box is not treated as
     * closing it.
     */
    boolean focusConsumed = false;

    /**
     * Back key order: an open floating window gets the key first, then page history if the page
     * loaded without error, then the base activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (floatWindowCount != 0) {
                    webFrame.callJavaScript("onFloatWindowBackKeyPress");
                    return true;
                }
                if (webFrame.getWebView().canGoBack() && canGoBackInPage()) {
                    webFrame.getWebView().goBack();
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Always reports the back action as handled, so the base bar does nothing more with it.
     */
    @Override
    public boolean handleNavigateBack() {
        onNavigate();
        return true;
    }

    public boolean canGoBackInPage() {
        // While a load error is recorded, back leaves the activity instead of walking history.
        return getLoadErrorCode() == 0;
    }

    /**
     * Same order as the back key, except that with no history left it calls backAndFinish instead
     * of the base handler.
     */
    @Override
    public void onNavigate() {
        if (floatWindowCount == 0) {

            if (webFrame != null && webFrame.getWebView().canGoBack()

                    && canGoBackInPage()) {
                webFrame.getWebView().goBack();
            } else {
                backAndFinish();
            }
        } else {
            webFrame.callJavaScript("onFloatWindowBackKeyPress");
        }

    }

    @Override
    public void backToParent() {
        // Only acts when back2Parent is set: it opens the main activity on tab 0, page 0 with a
        // forced switch, wrapped in EXTRA_MAIN_INTENT.
        if (back2Parent) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAB_INDEX", 0);
            intent.putExtra("PAGE_INDEX", 0);
            intent.putExtra("EXTRA_FORCE_SWITCH", true);
            Intent curIntent = new Intent();
            curIntent.putExtra("EXTRA_MAIN_INTENT", intent);
            MainActivity.launch(this,curIntent);

        }
    }

    /**
     * Handles file downloads started by the page: APKs are reported and queued with
     * DownloadManager, and every other file goes to an external ACTION_VIEW activity.
     */
    public static class WebDownloadListener implements DownloadListener {

        private Context context;

        private WebView webView;

        /**
         * -1 from the two-argument constructor; any positive value replaces the type derived from
         * the host.
         */
        private int forcedType = 0;

        public WebDownloadListener(Context context, WebView webView) {
            this(context, webView, -1);
        }

        public WebDownloadListener(Context context, WebView webView,
                                   int forcedType) {
            this.context = context;
            this.webView = webView;
            this.forcedType = forcedType;
        }

        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype, final long contentLength) {
            Logger2.info("Webview onDownloadStart url " + url + ", userAgent "
                    + userAgent + ", contentDisposition " + contentDisposition
                    + ", mimetype " + mimetype + ", contentLength "
                    + contentLength);
            boolean isApk = false;
            // APKs are recognised by their MIME type, or by an octet-stream URL whose last path
            // segment ends in .apk in any case: Game.APK counts. A URL that throws while parsing
            // is dropped without any action.
            if ("application/vnd.android.package-archive".equals(mimetype)) {
                isApk = true;
            } else if ("application/octet-stream".equals(mimetype)) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        String lastPath = uri.getLastPathSegment();
                        if (lastPath != null) {
                            isApk = lastPath.toLowerCase().endsWith(".apk");
                        }
                    }

                } catch (Exception e) {
                    return;
                }
            }

            if (isApk) {
                String url2 = webView.getUrl();
                // The host is taken from the page URL, or from the download URL when the page has
                // none.
                String referer = StringUtils2.isEmpty(url2) ? url : url2;
                final int type = forcedType > 0 ? forcedType : WebDownloadListener.this
                        .getDownloadType(Uri.parse(referer).getHost());
                final String path = StatsReporter.getPath();
                // The report runs on TaskRunner2, and the download is queued right away on the
                // calling thread whether or not the report succeeds.
                TaskRunner2.execute(new Runnable() {
                    @Override
                    public void run() {
                        ThirdPartDownloadRequest task = new ThirdPartDownloadRequest(
                                WebDownloadListener.this.context);
                        task.setPath(path);
                        task.setInput(
                                Integer.valueOf(type), url).send();
                    }
                });
                DownloadManager
                        .getInstance(context).checkAndNewDownloadForAPK(url,
                        contentLength, type, path);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                } catch (Throwable t) {
                    Logger2.logException(t);
                }
            }
        }

        /**
         * Market domains are checked before the secondary domains, so a host in both lists gets 2;
         * matching neither list gives 4.
         */
        private int getDownloadType(String host) {
            String[] marketDomains = DataPref.getInstance(context)
                    .getMarketDomains();
            if (marketDomains != null) {
                for (String item : marketDomains) {
                    if (StringUtils2.matches(host, item, true)) {
                        return 2;
                    }
                }
            }
            String[] secondaryDomains = DataPref.getInstance(context)
                    .getZhiyooDomains();
            if (secondaryDomains != null) {
                for (String item : secondaryDomains) {
                    if (StringUtils2.matches(host, item, true)) {
                        return 3;
                    }
                }
            }

            return 4;
        }

    }

    /**
     * The share helper sees every result. For REQUESTCODE_FROM_WEB with data, the close code
     * (cancel when missing) and session id are read and a Chinese label is picked. The page gets
     * loginComplete with sid and pid JSON when EXTRA_TYPE is 1, otherwise onLoginComplete with the
     * session id and label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUESTCODE_FROM_WEB && data != null) {

            // 设置WAP的sessionId
            closeType = AccountTransactionsActivity.CloseCode.fromCode(data.getIntExtra(
                    "WINDOW_CLOSE_STATE",
                    AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_CANCEL.getCode()));

            sessionId = data.getStringExtra("SESSION_ID");

            // 在这里需要通知前面WAP界面 刷新登录状态
            String result = "";
            // Codes not listed leave the label "", which is still sent to the page.
            switch (closeType) {
                case CLOSE_LOGIN_SUCESS:
                    result = "登录成功";
                    break;
                case CLOSE_LOGIN_CANCEL:
                    result = "取消登录";
                    break;
                case CLOSE_LOGOUT_CANCEL:
                    result = "取消注销";
                    break;
                case CLOSE_LOGIN_FAILD:
                    result = "登录失败";
                    break;
                case CLOSE_LOGIN_PRESS_BACK:
                    result = "返回键退出";
                    break;
                case CLOSE_REGISTER_SUCESS:
                    result = "注册成功";
                    break;
                case CLOSE_LOGOUT_SUCESS:
                    result = "注销成功";
                    break;
                default:
                    break;
            }
            //获取标志是哪里打开的wap页
            if(getIntent().getIntExtra("EXTRA_TYPE",0) == 1){
                JSONObject object = new JSONObject();
                try
                {
                    object.put("sid", DataPref.getInstance(this).getSID());
                    object.put("pid", DataPref.getInstance(this).getPID());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                webFrame
                        .callJavaScript(
                                "loginComplete",
                                object.toString());
            }else {
                webFrame
                        .callJavaScript(
                                "onLoginComplete",
                                sessionId,
                                result);
            }
            // Only login success and failure show a toast; the other outcomes reach the page
            // silently.
            if (closeType == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_FAILD
                    || closeType == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS)
                showToast(result, Toast.LENGTH_SHORT);
        }

    }

    /**
     * The send button ignores taps within 1000 ms of the last and empty text. The request runs on
     * the background executor, and UI changes are posted back to the UI thread. Whatever the
     * result, the custom bottom view is restored at the end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_write:
                if(commentEdit == null){
                    return;
                }
                //防重复提交
                if (CommonUtils.isDoubleClick(1000)){
                    return;
                }
                // Concatenating with "" turns the Editable into a String before the background
                // task starts, so later edits do not change what is sent.
                final String text = commentEdit.getEditableText()
                        + "";
                int len = text.length();
                if (len < 1) {
                    showToast(
                            getString(2131558767),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Records a stats event for the send attempt before the request starts.
                StatsReporter
                        .record(33882117L);

                PreviewCommentManager.getInstance(WebPageBaseActivity.this).showProgressDialog(WebPageBaseActivity.this);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SoftCommentReplyTask commentTask = createCommentRequest(text);
                        commentTask.setPath(StatsReporter.getPath());
                        commentTask.setExtra(commentTag);
                        final TaskSyncResult cb = new TaskSyncResult();
                        StringBuilder temp = new StringBuilder();
                        int resultCode = commentTask
                                .prepare(cb, temp).send();

                        PreviewCommentManager.getInstance(WebPageBaseActivity.this).dismissProgressDialog(WebPageBaseActivity.this);
                       
						post2(new Runnable() {
							@Override
							public void run() {
								wordCountView.setVisibility(View.GONE);
							}
						});
                        
                        // On 200 the box is cleared on the UI thread and onCommentSuccess runs on
                        // the background executor. On 406 the box is cleared and the dialog shown
                        // on the UI thread. Other codes only hide the counter.
                        if (resultCode == 200) {
                            showToast(getString(2131558771), Toast.LENGTH_SHORT);
                            post2(new Runnable() {
                                @Override
                                public void run() {
                                    commentEdit.setText("");
                                }
                            });
                            hideKeyboard();
                            onCommentSuccess(text, Long.parseLong(temp.toString()), cb);
                        } else if (resultCode == 406) {
                            post2(new Runnable() {
                                @Override
                                public void run() {
                                    commentEdit.setText("");
                                    hideKeyboard();
                                    MarketDialog.Builder contentDialoAction = new MarketDialog.Builder(WebPageBaseActivity.this);
                                    contentDialoAction.setTextContent(cb.getTaskType())
                                            .setTitle(2131558826)
                                            .setPositiveButtonText(2131558755)
                                            .setNegativeButtonVisible(false)
                                            .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dismissManagedDialog(54739763);

                                                }
                                            });
                                    MarketDialog contentAction = contentDialoAction.create();

                                    registerDialog(54739763, contentAction);
                                }
                            });


                        }

                        post2(new Runnable() {
                                  @Override
                                  public void run() {
                                      showCustomBottomView();
                                  }
                              }
                        );
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Ignored without the action bar, because the refresh action is only added there.
     */
    public void setRefreshVisible(boolean isVisible) {
        if(isUseActionBar()){
            titleBar.showAction(-7, isVisible);
        }
    }
   
    private AccountTransactionsActivity.CloseCode closeType;

    private String sessionId;

    @Override
    public void onPackageStateChanged(String key, boolean enabled) {

    }

    /**
     * Requires shareHelper, which onCreate creates.
     */
    protected final void closeShare() {
        shareHelper.close();
    }

    /**
     * This overload leaves any earlier shareSummary in place, so a summary from a previous call
     * still replaces shareContent in buildShareObject.
     */
    public void setShareInfo(String title, String url, String content,
                             String suffix, String extra) {
        customTitle = title;
        this.shareLink = url;
        this.shareContent = content;
        this.shareSuffix = suffix;
        this.shareExtra = extra;

        shareHelper.setShareParams(title, shareLink, content,

                suffix, extra, this, this);
    }

    public void setShareInfo(String title, String url, String content,
                             String suffix, String extra, String summary) {
        customTitle = title;
        this.shareLink = url;
        this.shareContent = content;
        this.shareSuffix = suffix;
        this.shareExtra = extra;
        // A non-empty summary replaces shareContent in the text that buildShareObject composes.
        shareSummary = summary;

        shareHelper.setShareParams(title, shareLink, content,

                suffix, extra, this, this);
    }

    /**
     * Stores the values like setShareInfo but starts sharing at once.
     */
    public void updateShareInfo(String title, String url, String content,
                                String suffix, String extra) {

        customTitle = title;
        this.shareLink = url;
        this.shareContent = content;
        this.shareSuffix = suffix;
        this.shareExtra = extra;

        shareHelper.share(title, shareLink, content,
                suffix, extra, this, this);

    }

    @Override
    public String getShareText(int type) {
        // Type 1 uses the composed text from buildShareObject, types 2, 3, 4 and 6 the raw
        // content, and other types the base class.
        switch (type) {
            case 1:
                return buildShareObject().text;
            case 2:
            case 3:
            case 4:
            case 6:
                return shareContent;
            default:
                return super.getShareText(type);
        }

    }

    @Override
    public String getShareTitle(int type) {
        switch (type) {
            case 1:
                return buildShareObject().title;
            case 2:
            case 3:
            case 4:
            case 6:
                // customTitle wins, otherwise the current page title is used.
                if (!StringUtils2.isEmpty(customTitle))
                    return customTitle;
                if (isUseActionBar()) {
                    return titleView.getText() + "";
                } else {
                    return titleBar.getTitleString();
                }
            default:
                return super.getShareTitle(type);
        }

    }

    /**
     * The text is summary or content followed by the suffix, with no separator. Example: summary
     * "S", suffix " #x" gives "S #x"; without the action bar and with customTitle "T" it gives "TS
     * #x" and title "T".
     */
    private TextObject buildShareObject() {
        TextObject obj = new TextObject();
        if (isUseActionBar()) {
            obj.title = titleView.getText() + "";
            obj.text = (StringUtils2.isEmpty(shareSummary) ? shareContent

                    : shareSummary)

                    + shareSuffix;
        } else {
            if (!StringUtils2.isEmpty(customTitle)) {
                obj.title = customTitle;
                obj.text = customTitle
                        + (StringUtils2.isEmpty(shareSummary) ? shareContent
                        : shareSummary)

                        + shareSuffix;
            } else {
                obj.title = titleBar.getTitleString();
                obj.text = (StringUtils2.isEmpty(shareSummary) ? shareContent
                        : shareSummary)

                        + shareSuffix;
            }
        }
        return obj;
    }

	@Override
	public void onShareResult(int res, int type) {
		// Results 1 to 3 go to the page; the base class is called for every result.
		switch(res){
            case 1:
            case 2:
            case 3:
            notifySharedResult(res,type);
            break;
            default:
            break;
        }
		super.onShareResult(res, type);
	}
	
	public void notifySharedResult(int res,int type){
        if(webFrame!=null){
            // Sends {"appType": type, "resultType": res} as a JSON string to the page's
            // onSharedResult.
            JSONObject object = new JSONObject();
            try {
                object.put("appType", type);
                object.put("resultType", res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webFrame.callJavaScript("onSharedResult", object.toString());
        }
    }

    /******************************************************************************************
     * <b>描述：设置webview的代理</b><br/>
     *
     * @param ctx
     * @param host
     * @param port
     * @return
     */
    @BySDKLibInvoke
    public static boolean setProxy(WebView ctx, String host, int port) {
        // Only API level 13 and below are handled; newer levels return false and change nothing.
        if (Build.VERSION.SDK_INT <= 13) {
            return setProxyLegacy(ctx, host, port);
        }
        return false;
    }


    /**
     * Reaches the WebView networking singleton by reflection, reads its mRequestQueue and writes
     * the HttpHost into that queue's mProxyHost field. A failed lookup at any step returns false.
     */
    private static boolean setProxyLegacy(WebView ctx, String host, int port) {
        Logger2.info("Setting proxy with <= 3.2 API.");
        HttpHost proxyServer = new HttpHost(host, port);
        Class netClass;
        Object webViewCoreNetwork;
        try {
            netClass = Class.forName("android.webkit.Network");
            if (netClass == null) {
                Logger2.error("failed to get class for android.webkit.Network");
                return false;
            }
            Method method = netClass.getMethod("getInstance", Context.class);
            if (method == null) {
                Logger2.error("failed to get getInstance method");
            }
            webViewCoreNetwork = method.invoke(netClass, ctx.getContext());
        } catch (Exception e) {
            Logger2.error("error getting network: " + e);
            return false;
        }
        if (webViewCoreNetwork == null) {
            Logger2.error("error getting network: network is null");
            return false;
        }
        Object requestQueueObject;
        try {
            Field requestQueueField = netClass
                    .getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValue(requestQueueField,
                    webViewCoreNetwork);
        } catch (Throwable e) {
            Logger2.error("error getting field value");
            return false;
        }
        if (requestQueueObject == null) {
            Logger2.error("Request queue is null");
            return false;
        }
        Field proxyHostField;
        try {
            Class requestQueueClass = Class
                    .forName("android.net.http.RequestQueue");
            proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Throwable e) {
            Logger2.error("error getting proxy host field");
            return false;
        }

        // The field's accessible flag is restored in finally even if the write throws.
        boolean temp = proxyHostField.isAccessible();
        try {
            proxyHostField.setAccessible(true);
            proxyHostField.set(requestQueueObject, proxyServer);
        } catch (Throwable e) {
            Logger2.error("error setting proxy host");
        } finally {
            proxyHostField.setAccessible(temp);
        }

        Logger2.info("Setting proxy with <= 3.2 API successful!");
        return true;
    }

    /**
     * Temporarily makes the field accessible, reads it and restores the previous flag.
     */
    private static Object getFieldValue(Field field, Object obj)
            throws IllegalArgumentException, IllegalAccessException {
        boolean temp = field.isAccessible();
        field.setAccessible(true);
        Object ret = field.get(obj);
        field.setAccessible(temp);
        return ret;
    }

}
