/*
 * Shows a forum post as paged web content, with a bottom bar for replying, page picking,
 * favoriting, praising and sharing, or, in style 1, a product bar with comment, buy and apply
 * buttons. The paging base class calls hooks such as onPostInfo with the post's metadata JSON,
 * which fills ids, share fields and product state and builds the action bar once. Actions that
 * need an account go to AccountTransactionsActivity with a request code, and onActivityResult or a
 * registered listener resumes them, usually by reloading the page and finishing the work on the
 * next onPostInfo. Network calls for session login, favorites, praise and app info run on
 * BackgroundExecutor and come back to the UI thread through post2 or runOnUiThread. favId and
 * pendingRunnable are guarded by the activity's own monitor, while pendingTask is volatile and
 * shared between worker threads and the timeout runnable.
 */
package com.priravan.market.ui.zhiyoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.MarketDialog;
import unnamed.LoadingDialog;
import unnamed.Base64Util;
import unnamed.WheelArrayAdapter;
import com.priravan.market.ui.widget.wheelview.OnWheelChangedListener;
import com.priravan.market.net.protocol.zhiyoo.ZanProtocol;
import com.priravan.market.ui.widget.zhiyoo.ReplyPostLayout;
import unnamed.MarketUtils;
import unnamed.ViewUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.StatsReporter;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.DraftManger;
import com.priravan.market.model.zhiyoo.FavoriteInfo;
import unnamed.ProtocolRequest;
import unnamed.AddFavProtocol;
import unnamed.DelFavProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooLoginProtocol;
import com.priravan.market.net.protocol.GetAppInfoProtocol;
import unnamed.AppPrefs;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import unnamed.NavigationTitleBar;
import unnamed.TabBadgeView;

/**
 * Besides being the activity, the class is its own listener for action items, view clicks, the
 * praise animation, overflow menu items, finished draft posts, and title bar double taps and back
 * navigation.
 */
public class PostDetailsActivity extends WebPagePagingActivity implements ActionBar.OnActionItemClickListener, View.OnClickListener, Animation.AnimationListener, ActionBarActivity.OnMenuItemClickListener, DraftManger.SendPostObserver, NavigationTitleBar.OnDoubleClickListener, NavigationTitleBar.OnNavigationListener {

    /**
     * Wheel adapter for the page picker; a new one is built each time the picker opens, and the
     * wheel's change listener moves its highlight.
     */
    private PageAdapter pageAdapter;

    /**
     * Vertical padding in pixels applied above and below each label in
     * PageAdapter.configureTextView.
     */
    private int itemPadding = 4;

    /**
     * Shows "current/total" in the default bottom bar; it stays null in style 1, so setTitleRes
     * does nothing there.
     */
    private TextView pageIndicator;

    /**
     * Bound only in the default style; clicks arrive at onClick under R.id.comment.
     */
    private TextView replyButton;

    /**
     * Bound to R.id.bottom_share; clicks start the praise flow in buildShareObject, and the view
     * is disabled once the praise animation ends or onZanChecked reports true.
     */
    private ImageView favoriteIcon;

    /**
     * Bound to R.id.extra2 in the default style; its clicks toggle the favorite.
     */
    private ImageView favoriteButton;

    /**
     * Panel hidden by showReplyInput while the reply editor is open; it is also handed to
     * replyPanel.initDataFromIdInfo.
     */
    private LinearLayout bottomBar;

    /**
     * Cleared at the end of each add-favorite request.
     */
    private boolean loadingFavorite = false;

    /**
     * False until the first onPostInfo; it gates the title bar's reload click and makes
     * updateActionBar run only once.
     */
    private boolean loaded;

    /**
     * Style 1 only; hidden whenever buyUrl is empty.
     */
    private TextView buyLinkView;

    /**
     * Style 1 only; its label and enabled state come from productState and applyState in
     * updateApplyButton.
     */
    private TextView applyButton;

    /**
     * Filled from BUY_URL and opened in a web page by the buy button.
     */
    private String buyUrl;

    /**
     * The favorite request now running on a worker thread; volatile because favoriteTimeout reads
     * and aborts it from the UI thread, and it also stops a second request of the same type from
     * starting.
     */
    private volatile ProtocolRequest pendingTask;

    /**
     * From APPLY_STATE, keeping its old value when the key is missing; a RESULT_OK for request
     * 3841 forces it to 2.
     */
    private int applyState;

    /**
     * From PRODUCT_STATE, 0 when missing; any value below 1 leaves the apply button untouched.
     */
    private int productState;

    /**
     * From FREE_APPLY; when empty, showTipPopup shows no tip.
     */
    private String freeApplyText;

    /**
     * Tip popup below the share item in style 1; kept so that a later call can dismiss it.
     */
    private PopupWindow popupWindow;

    private volatile boolean busy = false;

    /**
     * Returned by isDestroyed on platforms before API 17, where Activity.isDestroyed is not
     * available.
     */
    private boolean destroyedFlag;

    /**
     * Either 0 or 1, toggled by the medal menu item and returned by getCaretype, so the reload
     * after a toggle uses the new mode.
     */
    private int menuMode = 0;

    /**
     * Created in both styles of createBottomCustomView and added at index 0 of the bottom frame;
     * it holds the reply editor and is told about destroy, back navigation and activity results
     * for request 1.
     */
    private ReplyPostLayout replyPanel;

    /**
     * 1 while the picker overlay is attached to the window manager, 0 after removal; the back-key
     * handler removes the overlay only when this is 1, so it is not removed twice.
     */
    private int pickerShowing = 0;

    private RelativeLayout pickerCloseArea;

    /**
     * One label per page; index i holds the label for page i + 1.
     */
    private String[] pageLabels;

    /**
     * From ALLOWPOST, which defaults to 1, so only an explicit 0 forbids posting; when false the
     * comment button shows the forbidden toast.
     */
    private boolean allowPost = true;

    /**
     * Set when login for request 8 succeeds; the next onPostInfo opens the reply editor and clears
     * it, if posting is allowed.
     */
    private boolean pendingReply = false;

    /**
     * Set when login for request 7 succeeds and cleared by the next onPostInfo that allows
     * posting.
     */
    private boolean pendingComment = false;

    /**
     * Taken in onCreate before super.onCreate; hideKeyboard2 uses it.
     */
    private InputMethodManager inputMethodManager;

    private WheelView pageWheel;

    /**
     * Stored when the picker opens so that the confirm, cancel and back handlers remove the
     * overlay from the same manager that added it.
     */
    private WindowManager windowManager;

    /**
     * Root of the picker overlay; it overrides key dispatch so Back closes the picker.
     */
    private RelativeLayout popupRoot;

    private RelativeLayout pickerLayout;

    /**
     * Read from the POST_INFO extra in initExtras; its url and infoId feed paging, favorites,
     * praise, reply matching and finish, and onPostInfo overwrites its title and infoId.
     */
    private CommonInfo postInfo;

    /**
     * Screen size in pixels, captured in onCreate from the default display.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Reply text kept by buildCommentRequest so it can be sent once login for request 7 returns.
     */
    private String pendingReplyText;

    /**
     * Share fields filled by onPostInfo and handed to setShareInfo by share().
     */
    private String shareUrl;

    private String sharePostText;

    private String sinaShareText;

    private String shareIcon;

    /**
     * From REQUIRE_REFRESH, which defaults to 1; when true, a successful reply always moves to
     * page 1.
     */
    private boolean requireRefresh;

    /**
     * Post ids parsed in onPostInfo and 0 before then; the comment button and the default
     * action-item branch both require them to be nonzero.
     */
    private long fid;

    private long tid;

    private String postTitle;

    /**
     * Action of the launching intent, forwarded to replyPanel with the post data.
     */
    private String intentAction;

    private String threadFromId;

    /**
     * From the extraIscomment extra; isBestReplyEnabled returns it.
     */
    public boolean isComment;

    /**
     * Integer.MIN_VALUE means no vote was made; finish sends a result only when this is -1 or
     * more, so a vote parsed from "3" by onVote2 returns choiceID 3 to the caller.
     */
    private int choiceId = Integer.MIN_VALUE;

    /**
     * A double tap on the title scrolls the current page's web view to its top, since pageUp(true)
     * jumps to the top rather than one screen.
     */
    @Override
    public void onDoubleClick() {
        pagerView.getCurrentView().getWebView().pageUp(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opens a stats session under the same id that onDestroy passes to StatsReporter.leave.
        StatsReporter.record(1342439424L);
        // Registration lets onSendPostFinish hear about replies sent through DraftManger;
        // onDestroy unregisters it.
        DraftManger.getInstance(getApplicationContext()).registerSendPostObserver(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        intentAction = getIntent().getAction();
        // Screen size and the input service are set before super.onCreate, so they are already
        // present if the base class calls back into this class while building its views.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        super.onCreate(savedInstanceState);
        // Reset after super.onCreate, so onPostInfo treats its next call as the first.
        loaded = false;

        // Read after super.onCreate, so getThreadFromId returns null to any call made during the
        // base setup.
        threadFromId = getIntent().getStringExtra("threadFromId");
        isComment = getIntent().getBooleanExtra("extraIscomment", false);
    }

    /**
     * Empty, so the user-page and medal link hooks that call it do nothing.
     */
    private void ignoreLink() {
    }

    /**
     * Empty override; the message is discarded.
     */
    @Override
    protected void loadPage(String message) {
    }

    @Override
    protected String getThreadFromId() {
        return threadFromId;
    }

    @Override
    public boolean isTitleEnabled() {
        return false;
    }

    @Override
    public ActionBar createActionBar() {
        // The base bar is cast to NavigationTitleBar; once the post has loaded, tapping the bar
        // goes back to page 1 and reloads it.
        NavigationTitleBar actionBar = (NavigationTitleBar) super.createActionBar();
        setMenuListener(this);
        actionBar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Before the first onPostInfo, bar taps are ignored.
                    if (loaded) {
                        switchToPage(1, false);
                        reloadCurrentPage();
                    }
                }

            });

        return actionBar;
    }

    /**
     * Called once, under the activity lock, from onPostInfo. Bookmark and share items are added in
     * every mode; mode 1 also sets the product title and shows the tip popup, and other modes add
     * an overflow item with the medal and ordering sub-items.
     */
    private void updateActionBar(int mode) {
        final NavigationTitleBar actionBar = (NavigationTitleBar) getMarketActionBar();
        actionBar.addActionItem(R.id.action_item_bookmark, R.drawable.abs__ic_menu_bookmark_add, null);
        actionBar.addActionItem(R.id.action_item_share, R.drawable.abs__ic_menu_share, null);
        if (mode == 1) {
            actionBar.setTitle(R.string.cornerpost);
            // The tip is placed 500 ms later, using the share item's position in the window at
            // that moment.
            postDelayed2(new Runnable() {
                    public void run() {
                        showTipPopup(actionBar.getItemView(R.id.action_item_share));
                    }
                }, 500L);
        } else {
            actionBar.addActionItem(R.id.action_item_ext, R.drawable.abs__ic_more, null);
            actionBar.addSubItem(R.id.action_item_ext, R.id.action_item_medal, null,
                getString(R.string.medal));
            // This sub-item carries the ordering toggle handled under R.id.action_item_jump in
            // onMenuItemClick; its first title is the same string used there when switching to
            // order 2.
            actionBar.addSubItem(R.id.action_item_ext, R.id.action_item_jump, null,
                getString(2131558818));
            setMenuListener(this);
            // Navigation events come back to onNavigate, which lets the reply panel handle Back.
            actionBar.setOnNavigationListener(this);
        }
    }

    /**
     * Builds the bar by styleType, sets the fields for that style and leaves the others null; the
     * caller places the returned frame at the bottom.
     */
    @Override
    protected View createBottomCustomView() {
        FrameLayout bottomBar;
        // Style 1 binds comment, buy and apply and has no page indicator, favorite or share views.
        if (styleType == 1) {
            bottomBar = (FrameLayout) inflateView(R.layout.bottom_bar_cornerpost);
            replyPanel = new ReplyPostLayout(this);
            // Index 0 puts the reply panel first in the FrameLayout, so it is drawn beneath the
            // bar panel.
            bottomBar.addView(replyPanel, 0);
            this.bottomBar = (LinearLayout) bottomBar.findViewById(R.id.bottom_bar_panel);
            bottomBar.findViewById(R.id.comment).setOnClickListener(this);
            buyLinkView = (TextView) bottomBar.findViewById(R.id.buy);
            buyLinkView.setOnClickListener(this);
            applyButton = (TextView) bottomBar.findViewById(R.id.apply);
            applyButton.setOnClickListener(this);
        } else {
            // The default style binds praise, comment, page jump, favorite (extra2) and share
            // (execute).
            bottomBar = (FrameLayout) inflateView(R.layout.bottom_bar);
            replyPanel = new ReplyPostLayout(this);
            bottomBar.addView(replyPanel, 0);
            this.bottomBar = (LinearLayout) bottomBar.findViewById(R.id.bottom_bar_panel);
            favoriteIcon = (ImageView) bottomBar.findViewById(R.id.bottom_share);
            replyButton = (TextView) bottomBar.findViewById(R.id.comment);
            pageIndicator = (TextView) bottomBar.findViewById(R.id.jump);
            favoriteIcon.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            pageIndicator.setOnClickListener(this);
            // Fills the page indicator now, before any page-change callback arrives.
            setTitleRes(getDisplayedPage());
            favoriteButton = (ImageView) bottomBar.findViewById(R.id.extra2);
            bottomBar.findViewById(R.id.extra2).setOnClickListener(this);
            bottomBar.findViewById(R.id.execute).setOnClickListener(this);
        }
        addIgnoredView(replyPanel);
        return bottomBar;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate before the base teardown.
        DraftManger.getInstance(getApplicationContext()).unregisterSendPostObserver(this);
        if (replyPanel != null) {
            replyPanel.onActivityDestroy();
        }
        // Closes the stats session opened in onCreate, then flushes and resets the reporter.
        StatsReporter.leave(1342439424L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
    }

    @Override
    public boolean isItemEnabled(ActionItem item) {
        return item.isEnabled();
    }

    @Override
    protected String getPageUrl() {
        // Null when the intent carried no POST_INFO; openInZhiyoo passes this value to
        // Base64Util.encode.
        if (postInfo != null) {
            return postInfo.getPostUrl();
        } else {
            return null;
        }
    }

    @Override
    protected String initViews() {
        return "";
    }

    @Override
    protected boolean isUseActionBar() {
        return false;
    }

    /**
     * Empty content is ignored. A logged-in user's reply goes straight to the panel; otherwise the
     * text is kept and login starts with request 7, whose result sends the kept text.
     */
    @Override
    protected void buildCommentRequest(String content) {
        if (!StringUtils.isEmpty((CharSequence) content)) {
            pendingReplyText = content;
            if (!AppPrefs.getInstance(this).isAnonymous()) {
                StatsReporter.recordClick(this, 1342439433);
                replyPanel.ReplySomeoneAfterLogin(pendingReplyText);
            } else {
                startActivityForResult(new Intent(this,
                        AccountTransactionsActivity.class), 7);
            }
        }
    }

    /**
     * The argument is the chosen option id as a decimal string; "12" sets choiceId to 12, while a
     * non-numeric value leaves choiceId as it was.
     */
    @Override
    protected void onVote2(String json) {
        try {
            int optId;
            optId = Integer.valueOf(json);
            choiceId = optId;
        } catch (NumberFormatException e) {
            // 此处不处理
        }
    }

    /**
     * Reads CURIMAGE and the ALLIMAGE array and opens the image preview even after a JSON error,
     * with whatever was read; when ALLIMAGE is missing, the current image is kept and the list
     * stays empty.
     */
    @Override
    protected void onImageClick(String json) {
        if (json != null) {
            String mCurrent = "";
            ArrayList<String> imgAll = new ArrayList<String>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                mCurrent = jsonObject.optString("CURIMAGE");
                JSONArray jsonArray = jsonObject.getJSONArray("ALLIMAGE");
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgAll.add((String) jsonArray.opt(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent galleryIntent = new Intent(PostDetailsActivity.this,
                    PostImagePreviewActivity.class);
            // The POSTDETAILS action, CURRENT and ALLIMG are the extras PostImagePreviewActivity
            // receives.
            galleryIntent.setAction("POSTDETAILS");
            galleryIntent.putExtra("CURRENT", mCurrent);
            galleryIntent.putStringArrayListExtra("ALLIMG", imgAll);
            startActivity(galleryIntent);
        }
    }

    /**
     * Called with the post's metadata JSON. It fills the share fields, settles any reply request
     * left pending after login, refreshes the action bar once, records the post in TablePostLoaded,
     * and finally runs a runnable parked by runAfterLogin.
     */
    @Override
    protected void onPostInfo(JSONObject json) {

        if (null == json) {
            return;
        }
        String mUserId = json.optString("USER_ID");
        // FID and TID become the ids that the comment button and the default action items check.
        fid = Long.parseLong(json.optString("FID"));
        tid = Long.parseLong(json.optString("TID"));
        postTitle = json.optString("POST_TITLE");
        // The page's title and TID replace the intent's values in postInfo, so favorites, praise
        // and reply matching use the ids from the page.
        postInfo.setTitle(postTitle);
        postInfo.setInfoId(tid);
        sharePostText = json.optString("SHAREPOST");
        sinaShareText = json.optString("SINASHARE");
        shareUrl = json.optString("SHAREURL");
        // A missing ALLOWPOST counts as 1, allowed; only 0 forbids.
        allowPost = json.optInt("ALLOWPOST", 1) != 0;
        freeApplyText = json.optString("FREE_APPLY");
        if (allowPost) {
            // A reply requested before login (request 8) opens the editor once the page confirms
            // posting is allowed; the flag is cleared right away so a later onPostInfo does not
            // reopen it.
            if (pendingReply) {
                post2(new Runnable() {

                        public void run() {
                            showReplyInput();
                        }

                    });
                pendingReply = false;
            } else if (pendingComment) {
                pendingComment = false;
            }
        } else {
            // When posting is forbidden, pendingReply and pendingComment are left as they were.
            showCurrentToast(
                getText(R.string.forbidden), Toast.LENGTH_LONG);
        }

        shareIcon = json.optString("SHARE_ICON");
        // Only a REQUIRE_REFRESH value other than 1 turns the refresh off; a missing key counts as
        // 1.
        requireRefresh = json.optInt("REQUIRE_REFRESH", 1) == 1;
        // The check and set under the lock make updateActionBar add its items only on the first
        // onPostInfo; calls after a reload skip it.
        synchronized (this) {
            if (!loaded) {
                loaded = true;
                updateActionBar(styleType);
            }
        }
        // Style 1 refreshes the buy link and apply button from this JSON; other styles refresh the
        // page indicator, whose page count may have changed.
        if (styleType == 1) {
            buyUrl = json.optString("BUY_URL");
            parseProductState(json);
            updateBuyLink();
            updateApplyButton();
        } else {
            setTitleRes(getDisplayedPage());
        }
        replyPanel.initDataFromIdInfo(bottomBar, postInfo, json,
            intentAction);
        loaded = true;
        // The post is recorded as loaded only when it has a title and a non-blank url; the date is
        // stored as epoch milliseconds in text.
        if (postInfo != null && postTitle.length() > 0
                && !StringUtils.isBlank(postInfo.getPostUrl(), true)) {
            FavoriteInfo item = new FavoriteInfo();
            item.setId(postInfo.getInfoId());
            item.setTitle(postTitle);
            item.setDate("" + System.currentTimeMillis());
            item.setUrlPost(postInfo.getPostUrl());
            item.setFavId(1L);
            TablePostLoaded.getInstance(PostDetailsActivity.this).add(item);
        }
        // Dismisses loading dialog 2, which runAfterLogin shows while it waits for this callback.
        dismissManagedDialog(2);
        // The parked action is taken and cleared under the same lock runAfterLogin and its
        // 60-second timeout use, so it runs at most once, and always on the UI thread.
        synchronized (this) {
            if (pendingRunnable != null) {
                final Runnable pending = pendingRunnable;
                pendingRunnable = null;
                runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pending.run();
                        }
                    });
            }
        }
    }

    /**
     * The page is zero-based and shown one-based, so index 0 of 5 pages displays as 1/5 followed
     * by the page suffix.
     */
    public void setTitleRes(int page) {
        if (pageIndicator != null) {
            pageIndicator.setText((page + 1) + "/" + getPageCount() + "页");
        }
    }

    @Override
    protected void onPageIndexChanged(int index) {
        setTitleRes(index);
    }

    @Override
    protected void onPostInfoLoaded() {
        if (styleType == 1) {
            post2(new Runnable() {

                    public void run() {
                        TabBadgeView tagIcon = getTitleBar().findActionView(R.id.action_item_bookmark);
                        // getCurrentUrl is true when favId is positive, that is, when the post is
                        // already a favorite.
                        if (getCurrentUrl()) {
                            tagIcon.setTagIcon(R.drawable.abs__ic_menu_bookmark_add_selected);
                        } else {
                            tagIcon.setTagIcon(R.drawable.abs__ic_menu_bookmark_add);
                        }
                    }
                });
        } else {
            refreshActionBarIcon();
        }
    }

    @Override
    protected void onZanChecked(boolean isChecked) {
        // A true value disables the praise icon on the UI thread; false leaves it unchanged.
        if (isChecked) {
            post2(new Runnable() {

                    public void run() {
                        favoriteIcon.setEnabled(false);
                    }
                });
        }
    }

    /**
     * Opens the recommended post from POST_URL as a new details screen with
     * FLAG_ACTIVITY_CLEAR_TOP; an empty url is ignored and bad JSON is only logged.
     */
    @Override
    protected void onVideoRecommend(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String postUrl = jsonObject.optString("POST_URL");
            if (!StringUtils.isEmpty((CharSequence) postUrl)) {
                MarketUtils.startPostDetails(PostDetailsActivity.this, postUrl, null, -1, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onExperienceReport() {
        // Takes the same path as the apply button.
        openInZhiyoo();
    }

    @Override
    protected void onUserPageClick(String url) {
        ignoreLink();
    }

    @Override
    protected void onMedalDetailClick(String url) {
        ignoreLink();
    }

    /**
     * Handles overflow sub-items and the bookmark; both the order and medal toggles refuse to run
     * offline and rename their item to match the new state.
     */
    @Override
    public void onMenuItemClick(ActionItem item) {
        switch (item.getId()) {
            case R.id.action_item_bookmark:
                toggleFavorite();
                break;
            case R.id.action_item_jump:
                if (MarketApplication.isNetworkDisabled()) {
                    showToastText(getString(2131558772), Toast.LENGTH_SHORT);
                    return;
                }
                StatsReporter.record(1342439429L);
                // Switches between orders 2 and 1 for all pages; the call passes true as its
                // second argument.
                if (getOrderType() == 2) {
                    setOrderTypeForAll(1, true);
                    item.setTitle(getString(R.string.order_lz));
                } else {
                    setOrderTypeForAll(2, true);
                    item.setTitle(getString(2131558818));
                }
                break;
            case R.id.action_item_medal:
                if (MarketApplication.isNetworkDisabled()) {
                    showToastText(getString(R.string.no_reslove), Toast.LENGTH_SHORT);
                    return;
                }
                StatsReporter.record(1342439426L);
                // Flips menuMode, which getCaretype reports, then returns to page 1 and reloads so
                // the new mode applies from the start.
                if (menuMode == 0) {
                    menuMode = 1;
                    item.setTitle(getString(R.string.medal_no));
                } else {
                    menuMode = 0;
                    item.setTitle(getString(R.string.medal));
                }
                switchToPage(1, false);
                reloadCurrentPage();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle extras) {
        if (id != 2) {
            return super.onCreateDialog(id, extras);
        }
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading_please_wait));
        return loadingDialog;
    }

    /**
     * Updates the bookmark icon and, when an overflow adapter exists, reloads its items from the
     * ext item's sub-items, whose titles onMenuItemClick may have changed.
     */
    private void refreshActionBarIcon() {
        post2(new Runnable() {

                public void run() {
                    TabBadgeView tagIcon = getTitleBar().findActionView(R.id.action_item_bookmark);
                    if (getCurrentUrl()) {
                        tagIcon.setTagIcon(R.drawable.abs__ic_menu_bookmark_add_selected);
                    } else {
                        tagIcon.setTagIcon(R.drawable.abs__ic_menu_bookmark_add);
                    }
                }
            });
        if (getMarketActionBar() != null && adapter != null) {
            post2(new Runnable() {

                    public void run() {
                        ActionItem item = getMarketActionBar().getActionItem(R.id.action_item_ext);
                        if (item != null) {
                            adapter.setItems(item.getSubItems());
                        }
                    }
                });
        }
    }

    @Override
    public void onSendPostFinish(int resultCode, int id, String message) {
        // Reacts only to a 200 result for draft type 2 whose message is this post's id; replies to
        // other posts are ignored.
        if (resultCode == 200 && id == 2 && StringUtils.toLong(message) == postInfo.getInfoId()) {
            // One second later the reply count goes up, replyCount - 1 is stored for the post, and
            // the page count is recomputed before choosing where to go.
            postDelayed2(new Runnable() {

                    @Override
                    public void run() {
                        incrementReplyCount();
                        Logger.debug("-----mTotalReplyCount" + replyCount);
                        AppManager.getInstance(PostDetailsActivity.this).setReplyCount(postInfo.getInfoId(), replyCount - 1);
                        int pageCount = computePageCount(true);
                        // Page 1 is shown when a refresh is required, in order 1, or when there is
                        // a single page; in order 2 with several pages the last page is shown.
                        // With requireRefresh true, order 2 and 4 pages, both branches run:
                        // changePage(1) and then changePage(4).
                        if (requireRefresh
                                || getOrderType() == 1
                                || pageCount == 1) {
                            changePage(1);
                        }
                        if (getOrderType() == 2 && pageCount > 1) {
                            changePage(pageCount);
                        }
                    }
                }, 1000L);
        }
    }

    @Override
    protected boolean canPullRefresh() {
        // With no session, a login request runs synchronously on the calling thread;
        // pull-to-refresh defers to the base class only with an existing session or a 200 login.
        if (ZhiyooLoginProtocol.getEncryption() != null
                || new ZhiyooLoginProtocol(this)
                        .request() == 200) {
            return super.canPullRefresh();
        }
        return false;
    }

    @Override
    public void reloadCurrentPage() {
        if (ZhiyooLoginProtocol.getEncryption() == null) {
            // a session has to exist before the page is reloaded
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // On any result other than 200 the page is not reloaded.
                    if (new ZhiyooLoginProtocol(PostDetailsActivity.this).request() == 200) {
                        post2(new Runnable() {

                            @Override
                            public void run() {
                                // The qualified super call reaches the base implementation; a
                                // plain call from here would re-enter this override.
                                PostDetailsActivity.super.reloadCurrentPage();
                            }
                        });
                    }
                }
            });
        } else {
            super.reloadCurrentPage();
        }
    }

    /**
     * Hides the keyboard and passes the share fields to the share helper, with shareIcon given for
     * both icon slots, marked as a forum share.
     */
    private void share() {
        StatsReporter.recordClick(this, 1342439431);
        hideKeyboard2();
        setShareInfo(postTitle, shareIcon, sharePostText, shareUrl, shareIcon, sinaShareText);
        shareHelper.setFromBBS(true);
        shareHelper.getSharedExtraList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The apply button opens the post in the external app, or offers to download it.
            case R.id.apply:
                openInZhiyoo();
                break;
            case R.id.buy:
                MarketUtils.openWebPage(PostDetailsActivity.this, buyUrl, "");
                break;
            case R.id.extra2:
                toggleFavorite();
                break;
            case R.id.execute:
                share();
                break;
            case R.id.bottom_share:
                // Praise and page-jump taps within one second of a previous tap are dropped.
                if (ViewUtils.isFastDoubleClick(1000)) {
                    return;
                }
                buildShareObject();
                break;
            case R.id.jump:
                if (ViewUtils.isFastDoubleClick(1000)) {
                    return;
                }
                showPagePicker();
                break;
            // Checks run in order: posting forbidden, then missing ids or no network, then the
            // fast-tap guard, then login; an anonymous user is sent to login with request 8.
            case R.id.comment:
                if (!allowPost) {
                    showCurrentToast(
                        getText(R.string.forbidden), Toast.LENGTH_LONG);
                } else if (fid == 0 || tid == 0
                        || MarketApplication.isNetworkDisabled()) {
                    showCurrentToast(
                        getText(2131559219),
                        Toast.LENGTH_LONG);
                } else {
                    if (ViewUtils.isFastDoubleClick(1000)) {
                        return;
                    }
                    if (AppPrefs.getInstance(this).isAnonymous()) {
                        startActivityForResult(new Intent(this,
                                AccountTransactionsActivity.class), 8);
                    } else {
                        showReplyInput();
                        StatsReporter.recordClick(this, 1342439428);
                    }
                }
                break;

            case R.id.btnConfirm: {
                // The overlay is removed only if it is still shown; the wheel's zero-based index
                // then becomes a one-based page, so item 2 selects page 3.
                if (popupRoot != null && popupRoot.isShown()) {
                    windowManager.removeView(popupRoot);
                    pickerShowing = 0;
                }
                selectPage(pageWheel.getCurrentItem() + 1);
                break;
            }
            case R.id.btnCancel:
            // Cancel and the area around the wheel close the picker without changing page.
            case R.id.pickerCloseArea: {
                if (popupRoot != null && popupRoot.isShown()) {
                    windowManager.removeView(popupRoot);
                    pickerShowing = 0;
                }
                break;
            }
        }
    }

    /**
     * Opens a full-screen translucent overlay with a page wheel through the WindowManager, only
     * when there is more than one page; the confirm, cancel and Back handlers remove it.
     */
    private void showPagePicker() {
        if (getPageCount() > 1) {
            StatsReporter.recordClick(this, 1342439430);
            windowManager = this.getWindowManager();

            WindowManager.LayoutParams param = new WindowManager.LayoutParams();

            param.type = 99;
            param.format = PixelFormat.TRANSLUCENT;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            param.height = WindowManager.LayoutParams.MATCH_PARENT;
            param.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pickerLayout = (RelativeLayout) inflater.inflate(R.layout.pager_picker, null);
            // The overlay's root handles Back itself: ACTION_DOWN with no repeat starts tracking,
            // and a tracked, uncanceled ACTION_UP removes the overlay while pickerShowing is 1.
            popupRoot = new RelativeLayout(this) {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        // Without a dispatcher state, Back gets the default handling and the
                        // overlay stays.
                        if (state == null) {
                            return super.dispatchKeyEvent(event);
                        }
                        KeyEvent.DispatcherState KD = null;
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                if (event.getRepeatCount() == 0) {
                                    KD = getKeyDispatcherState();
                                    if (KD != null) {
                                        KD.startTracking(event, this);
                                    }
                                    return true;
                                }
                                break;
                            case KeyEvent.ACTION_UP:
                                KD = getKeyDispatcherState();
                                if (KD != null && KD.isTracking(event) && !event.isCanceled()
                                        && pickerShowing == 1) {
                                    windowManager.removeView(this);
                                    pickerShowing = 0;
                                    return true;
                                }
                                break;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            popupRoot.addView(pickerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // pickerShowing is set only after the overlay is attached, which is when the Back
            // handler may remove it.
            windowManager.addView(popupRoot, param);
            pickerShowing = 1;
            pickerCloseArea = (RelativeLayout) pickerLayout.findViewById(R.id.pickerCloseArea);
            pickerCloseArea.setOnClickListener(this);
            pageWheel = (WheelView) pickerLayout.findViewById(R.id.pageWheel);
            pageWheel.setVisibleItems(5);
            pageWheel.setIsForum(true);
            // Each wheel change moves the adapter's highlight and redraws the wheel so the colors
            // update.
            pageWheel.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        if (pageAdapter != null) {
                            pageAdapter.setSelectedPage(newValue);
                            pageWheel.invalidateWheel(true);
                        }
                    }
                });
            TextView btnCancel = (TextView) pickerLayout.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            TextView btnConfirm = (TextView) pickerLayout.findViewById(R.id.btnConfirm);
            btnConfirm.setOnClickListener(this);
            pageLabels = new String[getPageCount()];
            for (int i = 0; i < getPageCount(); i++) {
                pageLabels[i] = "第" + (i + 1) + "页";
            }

            // The adapter and wheel both start at the displayed page, the same zero-based index
            // setTitleRes shows plus one.
            pageAdapter = new PageAdapter(this, pageLabels, getDisplayedPage());
            pageAdapter.setTextSize(20);

            pageWheel.setViewAdapter(pageAdapter);
            pageWheel.setCurrentItem(getDisplayedPage());
        }
    }

    private void showReplyInput() {
        // The editor opens only after checkBindTel runs the callback: it shows the input part,
        // hides the bottom bar and the choose part, then focuses the field and shows the keyboard.
        MarketUtils.checkBindTel(this, new Runnable() {

                public void run() {
                    replyPanel.input_part.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    replyPanel.hideAllChild(replyPanel.choose_part);
                    replyPanel.reply_input.requestFocus();
                    showKeyboardWithRetry(replyPanel.reply_input, true);
                }
            });
    }

    private void hideKeyboard2() {
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * If the external app is installed, the post url is Base64-encoded into its custom-scheme uri
     * and opened in a new task; otherwise its info is fetched in the background and a dialog
     * offers to run or download it.
     */
    public void openInZhiyoo() {
        AppManager appManager = AppManager.getInstance(this);
        if (appManager.isInstalled("com.zhiyoo")) {
            String url = getPageUrl();

            Uri uri = Uri.parse("zhiyoo://details?posturl=" + Base64Util.encode(url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            showManagedDialog(2);
            BackgroundExecutor.execute(new Runnable() {

                public void run() {
                    GetAppInfoProtocol task = new GetAppInfoProtocol(PostDetailsActivity.this);
                    task.setPath(StatsReporter.getPath());
                    final AppInfo appInfo = new AppInfo();
                    int responseCode = task.setInput(Integer.valueOf(2), "com.zhiyoo").setOutput(appInfo).request();
                    // The loading dialog is dismissed whatever the response code.
                    dismissManagedDialog(2);
                    if (200 == responseCode) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Integer state = DownloadManager.getInstance(PostDetailsActivity.this).getDownloadState(appInfo.getAid());
                                // Download state 5 sets the flag named installed, which makes the
                                // positive button call installDownloaded; any other state, or
                                // none, starts a download and shows the add-task toast.
                                final boolean installed = state != null && state.intValue() == 5;
                                new MarketDialog.Builder(PostDetailsActivity.this)
                                        .setTextContent(R.string.zhiyoo_not_installed)
                                        .setPositiveButtonText(installed ? R.string.app_run : R.string.app_download).setPositiveButtonListener(
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (installed) {
                                                        DownloadManager.getInstance(PostDetailsActivity.this).installDownloaded(appInfo, false, false);
                                                    } else {
                                                        DownloadManager.getInstance(PostDetailsActivity.this).checkAndDownload(PostDetailsActivity.this, appInfo);
                                                        showToast(R.string.add_task, Toast.LENGTH_LONG);
                                                    }
                                                }

                                            }).setNegativeButtonText(R.string.cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }

                                        }).create().show();
                            }
                        });
                    } else {
                        showToast(2131559323, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    @Override
    public void onActionItemClick(View actionView) {
        if (actionView == null) {
            return;
        }
        if (!(actionView.getTag() instanceof ActionItem)) {
            return;
        }
        switch (((ActionItem) actionView.getTag()).getId()) {
            case R.id.action_item_bookmark:
                toggleFavorite();
                break;
            case R.id.action_item_ext:
                StatsReporter.recordClick(this, 1342439432);
                super.onActionItemClick(actionView);
                break;
            case R.id.action_item_share:
                share();
                break;
            default:
                if (fid != 0 && tid != 0) {
                    super.onActionItemClick(actionView);
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // The Menu key opens the overflow as if it had been tapped and is consumed; Home hides the
        // keyboard and is passed on.
        if (i == KeyEvent.KEYCODE_MENU) {
            onActionItemClick(getMarketActionBar().findActionView(R.id.action_item_ext));
            return true;
        } else if (i == KeyEvent.KEYCODE_HOME) {
            hideKeyboard2();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onNavigate() {
        // Back goes to the reply panel whenever it exists, which is after createBottomCustomView
        // has run; otherwise the screen finishes.
        if (replyPanel != null) {
            replyPanel.pressBack();
        } else {
            finish();
        }
    }

    @Override
    protected int getCaretype() {
        return menuMode;
    }

    @Override
    public void buildShareObject() {
        if (MarketApplication.isNetworkDisabled()) {
            showToast(2131559219, Toast.LENGTH_SHORT);
            return;
        }
        // A logged-out state is sent to AccountTransactionsActivity first, request 10, and this
        // method runs again from onActivityResult.
        if (AppPrefs.getInstance(this).isAnonymous()) {
            startActivityForResult(new Intent(this,
                    AccountTransactionsActivity.class), 10);
        } else {
            // For a logged-in user, the animation starts on the icon with this activity as
            // listener, so onAnimationEnd disables it; the praise request then runs in the
            // background.
            Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.experience_anim);
            animation.setAnimationListener(this);
            favoriteIcon.startAnimation(animation);
            StatsReporter.record(1342439427L);
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    ZanProtocol task = new ZanProtocol(PostDetailsActivity.this);
                    task.setPath(StatsReporter.getPath());
                    long id = postInfo.getInfoId();
                    StringBuilder response = new StringBuilder();
                    String uid = AppPrefs.getInstance(PostDetailsActivity.this).getUID();
                    int responseCode = task.setInput(id, uid).setOutput(response).request();
                    if (responseCode == 200) {
                        // A response body of "1" marks the post as praised and "0" as not; on 200
                        // the page reloads on the UI thread and a success toast shows.
                        AppManager.getInstance(PostDetailsActivity.this).setPraised(id, Integer.parseInt(response.toString()) == 1);
                        post2(new Runnable() {

                                @Override
                                public void run() {
                                    reloadCurrentPage();
                                }
                            });
                        showToast(R.string.experience_success, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs first for every code and result; the branches below act only
        // on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                replyPanel.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 7) {
                // Request 7 came from buildCommentRequest: the page reloads and the kept reply
                // text is sent.
                pendingComment = true;
                reloadCurrentPage();
                replyPanel.ReplySomeoneAfterLogin(pendingReplyText);
            } else if (requestCode == 8) {
                // Request 8 came from the comment button; the reload's onPostInfo opens the editor
                // through pendingReply.
                pendingReply = true;
                reloadCurrentPage();
            } else if (requestCode == 10) {
                // Request 10 came from buildShareObject, which is called again now that the user
                // is logged in.
                reloadCurrentPage();
                buildShareObject();
            } else if (requestCode == 11) {
                reloadCurrentPage();
            } else if (requestCode == 3841) {
                // After request 3841 the state becomes 2, which disables the apply button with
                // product state 2 and also with 3.
                applyState = 2;
                updateApplyButton();
            }
        }
    }

    /**
     * PRODUCT_STATE falls back to 0 and APPLY_STATE to its current value, so a JSON without
     * APPLY_STATE keeps the state set after request 3841.
     */
    private void parseProductState(JSONObject json) {
        productState = json.optInt("PRODUCT_STATE");
        applyState = json.optInt("APPLY_STATE", applyState);
    }

    private void updateBuyLink() {
        if (buyLinkView != null) {
            buyLinkView.setVisibility(StringUtils.isEmpty((CharSequence) buyUrl) ? View.GONE : View.VISIBLE);
        }
    }

    private void updateApplyButton() {
        // Nothing changes while productState is below 1. State 2 enables the button for apply
        // states 1 or 4, state 3 only for apply state 3, and state 4 always; any other value
        // disables it with the no-apply text. For example, product 2 with apply 4 shows the
        // enabled free-apply text.
        if (applyButton != null && productState >= 1) {
            switch (productState) {
                case 2:
                    if (applyState == 1 || applyState == 4) {
                        applyButton.setEnabled(true);
                        applyButton.setText(R.string.status_free_apply);
                    } else {
                        applyButton.setEnabled(false);
                        applyButton.setText(R.string.status_apply_free);
                    }
                    break;
                case 3:
                    if (applyState == 3) {
                        applyButton.setEnabled(true);
                        applyButton.setText(R.string.status_after_apply);
                    } else {
                        applyButton.setEnabled(false);
                        applyButton.setText(R.string.status_apply_end);
                    }
                    break;
                case 4:
                    applyButton.setEnabled(true);
                    applyButton.setText(R.string.status_go_apply);
                    break;
                default:
                    applyButton.setEnabled(false);
                    applyButton.setText(R.string.status_no_apply);
                    break;
            }
        }
    }

    private void showTipPopup(View v) {
        // With no tip text or a destroyed activity, any shown popup is dismissed and nothing new
        // is shown.
        if (StringUtils.isEmpty((CharSequence) freeApplyText) || isDestroyed()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } else {
            TextView tv = new TextView(this);
            tv.setText(freeApplyText);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(R.dimen.text_small));
            tv.setTextColor(getThemeColor(R.color.light_blue_500));
            tv.setSingleLine(true);
            tv.setBackgroundResource(R.drawable.popup_background);
            tv.setGravity(Gravity.CENTER);
            PopupWindow window = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow = window;
            int[] location = new int[2];
            getTitleBar().getLocationInWindow(location);
            // The popup's top sits just below the title bar. With RIGHT gravity the x offset
            // counts from the right edge: for a 1080 px bar, an anchor at x 900 that is 120 px
            // wide, and a 32 px margin, 1080 - 900 - 60 - 32 = 88, placing the popup's right edge
            // at 992, the anchor's center plus the margin.
            int marginTop = location[1] + getTitleBar().getHeight();
            v.getLocationInWindow(location);
            int marginRight = getTitleBar().getWidth() - location[0] - v.getWidth() / 2
                    - getThemeDimenPixelSize(R.dimen.activity_horizontal_margin);
            window.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, marginRight, marginTop);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The praise icon is disabled when its animation ends, whatever the request's result.
        favoriteIcon.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public boolean isDestroyed() {
        // API 17 and later use the platform's flag; older versions return destroyedFlag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroyedFlag;
    }

    /**
     * Posted 30 seconds after a favorite request starts; if that request is still pending it is
     * aborted, the loading dialog closes and the same toast shows for adding and removing. If the
     * request already finished, pendingTask is null and nothing happens.
     */
    private Runnable favoriteTimeout = new Runnable() {

        public void run() {
            if (pendingTask != null) {
                pendingTask.abort();
                dismissManagedDialog(2);
                if (pendingTask instanceof AddFavProtocol) {
                    showToastText(getString(2131559219), Toast.LENGTH_LONG);
                } else if (pendingTask instanceof DelFavProtocol) {
                    showToastText(getString(2131559219), Toast.LENGTH_LONG);
                }
                pendingTask = null;
            }
        }

    };

    private void toggleFavorite() {
        // Fast repeat taps are dropped; a favorited post, with favId above 0, is removed, and any
        // other post is added through ensureBottomView.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (getCurrentUrl()) {
            removeFavorite();
        } else {
            ensureBottomView();
        }
    }

    protected boolean getCurrentUrl() {
        // Returns whether the post is a favorite, not a url.
        return favId > 0;
    }

    protected void ensureBottomView() {
        // Adds the post to favorites after login, showing loading dialog 2 while the request runs
        // on a worker thread.
        requireLoginThen(R.id.action_item_bookmark, new Runnable() {

                public void run() {
                    showManagedDialog(2);
                    BackgroundExecutor.execute(new Runnable() {

                            public void run() {
                                // Skips the request when there is no postInfo or an add is already
                                // in flight.
                                if (postInfo != null
                                        && (pendingTask == null || !(pendingTask instanceof AddFavProtocol))) {
                                    StatsReporter.record(1342439425L);
                                    AddFavProtocol task = new AddFavProtocol(PostDetailsActivity.this);
                                    task.setPath(StatsReporter.getPath());
                                    pendingTask = task;
                                    // The timeout is armed before the blocking request, so
                                    // favoriteTimeout can abort a request that hangs.
                                    postDelayed2(favoriteTimeout, 30000L);
                                    final Map<String, String> ext = new HashMap<String, String>(2);
                                    // The output map may carry MSG, a server message for the
                                    // toast, and FAV_ID, the new favorite's id.
                                    int responseCode = task.setArgs(postInfo.getInfoId()).setOutput(ext).request();
                                    String mess = null;
                                    if (ext.size() > 0) {
                                        mess = ext.get("MSG");
                                    }
                                    pendingTask = null;
                                    // On 200 the screen returns result 564, stores FAV_ID and
                                    // refreshes the icon; on 2002 the post also counts as a
                                    // favorite with the returned FAV_ID, and the toast shows MSG
                                    // or the repeat text.
                                    if (responseCode == 200) {
                                        setResult(564);
                                        favId = Long.valueOf(ext.get("FAV_ID"));
                                        setFavId(Long.valueOf(ext.get("FAV_ID")));
                                        runOnUiThread(new Runnable() {

                                                public void run() {
                                                    onPostInfoLoaded();
                                                }
                                            });
                                        showToast(R.string.favorite_success, Toast.LENGTH_LONG);
                                    } else if (responseCode == 2002) {
                                        favId = Long.valueOf(ext.get("FAV_ID"));
                                        setFavId(Long.valueOf(ext.get("FAV_ID")));
                                        runOnUiThread(new Runnable() {

                                                public void run() {
                                                    onPostInfoLoaded();
                                                }
                                            });
                                        if (mess == null) {
                                            mess = getThemeString(R.string.error_folvorait_repeat);
                                        }
                                        showToastText(mess, Toast.LENGTH_LONG);
                                    } else {
                                        if (mess == null) {
                                            mess = getThemeString(R.string.error_folvorait_repeat);
                                        }
                                        showToastText(mess, Toast.LENGTH_LONG);
                                    }
                                    dismissManagedDialog(2);
                                    loadingFavorite = false;
                                }
                            }
                        });
                }
            });
    }

    protected void removeFavorite() {
        // Removes the favorite by its stored id after login; the icon is refreshed whether or not
        // the request succeeds.
        requireLoginThen(R.id.action_item_bookmark, new Runnable() {

                public void run() {
                    showManagedDialog(2);
                    BackgroundExecutor.execute(new Runnable() {

                            public void run() {
                                if (postInfo != null
                                        && (pendingTask == null || !(pendingTask instanceof DelFavProtocol))) {
                                    StatsReporter.record(1342439434L);
                                    DelFavProtocol task = new DelFavProtocol(PostDetailsActivity.this);
                                    task.setPath(StatsReporter.getPath());
                                    pendingTask = task;
                                    postDelayed2(favoriteTimeout, 30000L);
                                    int responseCode = task.setArgs(getFavId()).request();
                                    pendingTask = null;
                                    if (responseCode == 200) {
                                        // On success the screen returns result 565 and favId
                                        // becomes -1, so getCurrentUrl turns false.
                                        setResult(565);
                                        setFavId(-1);
                                        showToast(R.string.remove_favorite_success, Toast.LENGTH_LONG);
                                    } else {
                                        showToast(R.string.favorite_remove_failure, Toast.LENGTH_LONG);
                                    }
                                    dismissManagedDialog(2);
                                    runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                onPostInfoLoaded();
                                            }
                                        });
                                }
                            }
                        });
                }
            });
    }

    /**
     * Uses the activity's monitor, the same lock onPostInfo and runAfterLogin use.
     */
    private void setFavId(long id) {
        synchronized (this) {
            favId = id;
        }
    }

    protected long getFavId() {
        synchronized (this) {
            return favId;
        }
    }

    /**
     * Action waiting for the next onPostInfo after a login; onPostInfo runs and clears it, or
     * runAfterLogin's 60-second timeout drops it.
     */
    private Runnable pendingRunnable;

    public void requireLoginThen(final int requestCode, final Runnable action) {
        // Must be called on the main thread; comparing the activity's thread id with the caller's
        // thread id throws IllegalStateException otherwise.
        if (getThreadId() != android.os.Process.myTid()) {
            throw new IllegalStateException("请在主线程调用这个方法");
        }

        // The branch follows isAnonymous() as it stands: a true value routes through
        // AccountTransactionsActivity first, a false value runs the action directly.
        if (AppPrefs.getInstance(this).isAnonymous()) {
            // The one-shot listener resumes the action only for this request code with RESULT_OK;
            // it removes itself after any result and reports whether the code matched.
            addActivityResultListener(new PreferenceManager.OnActivityResultListener() {

                @Override
                public boolean onActivityResult(int code, int resultCode, Intent data) {
                    boolean result = code == requestCode;
                    if (result && resultCode == Activity.RESULT_OK) {
                        runAfterLogin(requestCode, action, false);
                    }
                    removeActivityResultListener(this);
                    return result;
                }
            });
            startActivityForResult(new Intent(this, AccountTransactionsActivity.class), requestCode);
        } else {
            runAfterLogin(requestCode, action, true);
        }
    }

    /**
     * With result true, meaning no login was needed, the action runs at once. Otherwise the
     * loading dialog shows, the action is parked, and the page reloads so onPostInfo can run it.
     */
    protected void runAfterLogin(int requestCode, final Runnable action, boolean result) {
        if (!result) {
            showManagedDialog(2);
            synchronized (this) {
                pendingRunnable = action;
                // The timeout drops the action only if the same runnable is still parked. For
                // example, if login returns and onPostInfo arrives 3 s later, the action runs; if
                // no onPostInfo comes within 60 s, the dialog closes and the action is dropped.
                final int hash = pendingRunnable.hashCode();
                postDelayed2(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (PostDetailsActivity.this) {
                            if (pendingRunnable == null || hash != pendingRunnable.hashCode()) {
                                return;
                            }
                            pendingRunnable = null;
                            dismissManagedDialog(2);
                        }
                    }
                }, 60000L);
            }
            reloadCurrentPage();
        } else {
            action.run();
        }
    }

    @Override
    protected boolean isBestReplyEnabled() {
        return isComment;
    }

    /**
     * Builds the web request body as "BBSCookie=" plus the stored cookie, when there is one, and
     * CRLF, encoded in the platform's default charset; with no cookie it is "BBSCookie=\r\n", 12
     * bytes.
     */
    @Override
    public byte[] getPostData() {
        StringBuilder result = new StringBuilder();
        result.append("BBSCookie=");
        String zhiyooCookie = AppPrefs.getInstance(this).getZhiyooCookie();
        if (!StringUtils.isEmpty((CharSequence) zhiyooCookie)) {
            result.append(zhiyooCookie);
        }
        result.append("\r\n");
        Logger.debug("getPostData data length " + result.length());
        return result.toString().getBytes();
    }

    @Override
    protected void createCommentBar() {
        if (replyPanel != null) {
            // Only hides the reply panel's input field; the panel exists once
            // createBottomCustomView has run.
            replyPanel.hideInputEditText();
        }
    }

    /**
     * Wheel adapter that colors the selected page's label dark and all others light gray.
     */
    class PageAdapter extends WheelArrayAdapter<String> {

        private int selectedPage;
        /**
         * Index most recently passed to getItem, stored before super.getItem so configureTextView
         * can compare it with selectedPage.
         */
        int position;

        public PageAdapter(Context context, String[] items, int current) {
            super(context, items);
            selectedPage = current;
        }

        public void setSelectedPage(int page) {
            selectedPage = page;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            if (selectedPage == position) {
                textView.setTextColor(0xff1d1d1d);
            } else {
                textView.setTextColor(0xffababab);
            }
            textView.setPadding(0, itemPadding, 0, itemPadding);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            View v = super.getItem(index, cachedView, parent);
            return v;
        }
    }

    @Override
    protected void initExtras() {
        // POST_INFO becomes postInfo, and its url is handed to setParams only when the extra is
        // present.
        postInfo = (CommonInfo) getIntent().getParcelableExtra("POST_INFO");
        if (postInfo != null) {
            setParams(new Object[]{postInfo.getPostUrl()});
        }
    }

    @Override
    public void finish() {
        // A vote sends RESULT_OK with TID and choiceID; without one, choiceId is still
        // Integer.MIN_VALUE and any earlier result, such as 564 or 565 from favorites, is kept.
        if (choiceId >= -1) {
            Intent intent = new Intent();
            intent.putExtra("TID", postInfo.getInfoId());
            intent.putExtra("choiceID", choiceId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
